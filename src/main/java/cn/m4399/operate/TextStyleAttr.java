/*
 * Collects text size and color for the one view it matches from key-value attributes.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

/**
 * Text attributes of the <code>ct_account_insensitive_phone</code> element.
 */
final class TextStyleAttr extends AttrStyle {
    int textSize;
    int textColor;

    /**
     * Fixed at a quarter of VIRTUAL_SCREEN_W, a right shift by two, and never set by an attribute.
     */
    final int marginTop = VIRTUAL_SCREEN_W >> 2;

    @Override
    void onAttr(String key, String value, int res) {
        if ("textSize".equals(key)) {
            // Other keys are ignored; 20 and opaque black are passed as the parse defaults.
            textSize = parseInt(value, 20);
        } else if ("textColor".equals(key)) {
            textColor = parseColor(value, 0xff000000);
        }
    }

    @Override
    public boolean matches(int elementId) {
        return ResUtil.getViewId("ct_account_insensitive_phone") == elementId;
    }

    @NonNull
    @Override
    public String toString() {
        return "TextStyleAttr{" +
                "textSize=" + textSize +
                ", textColor=" + textColor +
                ", marginTop=" + marginTop +
                '}';
    }
}
