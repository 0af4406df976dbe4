/*
 * Hex-encodes an MD5 digest of a string's UTF-8 bytes.
 */
package cn.m4399.operate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex characters.
     */
    public static String digest(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02x pads each byte to two digits and treats it as unsigned, so byte -1 becomes ff
            // and 10 becomes 0a.
            for (byte b : bytes) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }
}
