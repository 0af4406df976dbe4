/*
 * Encodes strings as single-line, URL-safe Base64 of their UTF-8 bytes and back, so
 * decode(encode(s)) equals s.
 */
package cn.m4399.operate;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Keeps stored strings from being read as plain text: URL-safe Base64 of the UTF-8 bytes.
 */
public class StringCodec {

    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String decode(String s) {
        // Base64.decode throws IllegalArgumentException when the input is not valid Base64.
        return new String(Base64.decode(s, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
    }
}
