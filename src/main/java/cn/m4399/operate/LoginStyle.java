/*
 * Immutable pair of resource ids: a layout parsed for text styles and a drawable for the check
 * box's two states.
 */
package cn.m4399.operate;

/**
 * The game's look for the login page: a layout whose views (by id) give the texts' styles, and a
 * state drawable for the terms check box.
 */
public class LoginStyle {
    public final int layout;
    public final int checkBox;

    public LoginStyle(int layout, int checkBox) {
        this.layout = layout;
        this.checkBox = checkBox;
    }
}
