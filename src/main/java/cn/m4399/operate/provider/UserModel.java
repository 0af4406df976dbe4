/*
 * Plain holder of the signed-in user's identity and session fields, all public and mutable, each
 * starting as an empty string so none is null.
 */
package cn.m4399.operate.provider;

/**
 * The signed-in user; every field is empty until login sets the user.
 */
public class UserModel {
    public String uid = "";
    public String state = "";
    public String accessToken = "";
    public String avatar = "";
    public String nick = "";
    public String name = "";
    public String server = "";
    /** The vip level and score the pay page last showed, as JSON. */
    public String vipInfo = "";
}
