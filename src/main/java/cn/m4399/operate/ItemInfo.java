/*
 * Holds a title and subtitle, set directly by package code.
 */
package cn.m4399.operate;

public class ItemInfo {
    CharSequence title;
    String subtitle;

    public CharSequence getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
