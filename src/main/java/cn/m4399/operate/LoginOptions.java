/*
 * Options passed when launching login; the account defaults to an empty string.
 */
package cn.m4399.operate;

public class LoginOptions {
    /** The account the login traces are filed under. */
    public String account = "";
}
