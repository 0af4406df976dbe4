/*
 * Collects text style values for the view whose id resource is named ct_account_login_text. onAttr
 * maps each known attribute name to an AttrStyle parser with a per-attribute second argument and
 * ignores other names.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

final class TextAttrs extends AttrStyle {

    int marginLeft;
    int marginRight;
    String text;
    int textColor;
    int textSize;

    @Override
    void onAttr(String attrItem, String attrVal, int attrItemRes) {
        if ("layout_marginLeft".equals(attrItem)) {
            marginLeft = parseDimension(attrVal, 10);
        } else if ("layout_marginRight".equals(attrItem)) {
            marginRight = parseDimension(attrVal, 10);
        } else if ("text".equals(attrItem)) {
            text = parseText(attrVal, ResUtil.getStringId("ct_account_label_login_one_tap"));
        } else if ("textSize".equals(attrItem)) {
            textSize = parseInt(attrVal, 16);
        } else if ("textColor".equals(attrItem)) {
            textColor = parseColor(attrVal, 0xffffffff);
        }
    }

    @Override
    public boolean matches(int resId) {
        // The id is resolved on each call; if the name is missing it is 0.
        return ResUtil.getViewId("ct_account_login_text") == resId;
    }

    @NonNull
    @Override
    public String toString() {
        return "TextAttrs{" +
            "marginLeft=" + marginLeft +
            ", marginRight=" + marginRight +
            ", text='" + text + '\'' +
            ", textColor=" + textColor +
            '}';
    }
}
