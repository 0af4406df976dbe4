package cn.m4399.operate;

/**
 * Extra params the game sends with an authentication.
 */
public class AuthOptions extends KeyValueMap<String, String> {
}
