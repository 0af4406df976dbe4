package cn.m4399.operate;

public class ItemInfo {
    /**
     * Calling either getter on this class throws NullPointerException.
     */
    public CharSequence getTitle() {
        throw null;
    }

    public String getSubtitle() {
        throw null;
    }
}
