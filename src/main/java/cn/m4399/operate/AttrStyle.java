/*
 * Base for styles read from layout XML. A subclass claims a tag id with matches, and applyAttrs
 * passes each of that tag's attributes to onAttr. The static parsers turn attribute strings into
 * ints, pixel sizes, colours and text, and fall back to a default on any value they cannot read.
 */
package cn.m4399.operate;

import android.content.res.XmlResourceParser;
import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styles read from a layout XML: the attributes of the tag whose id {@link #matches} reach
 * {@link #onAttr}. Sizes on a virtual screen VIRTUAL_SCREEN_W wide scale to the real one.
 */
abstract class AttrStyle {
    static final int VIRTUAL_SCREEN_W = 720;
    /**
     * Matches a leading signed decimal, such as "-12.5" in "-12.5dp"; the unit after it is
     * ignored.
     */
    private static final Pattern NUMBER = Pattern.compile("^-?[0-9]*\\.?[0-9]+");

    boolean matches(int id) {
        return false;
    }

    /**
     * @param res the attribute's resource id, 0 when it is no reference
     */
    void onAttr(String key, String value, int res) {
    }

    void applyAttrs(XmlResourceParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // getAttributeResourceValue gives 0 for an attribute that is not a reference, which is
            // what onAttr's res expects.
            onAttr(parser.getAttributeName(i), parser.getAttributeValue(i), parser.getAttributeResourceValue(i, 0));
        }
    }

    private static Double number(String value) {
        Matcher m = value == null ? null : NUMBER.matcher(value);
        // Null for a null value or one that does not start with a number, such as "wrap".
        return m != null && m.find() ? Double.parseDouble(m.group()) : null;
    }

    static int parseInt(String value, int def) {
        Double n = number(value);
        // Decimals truncate, so "3.7" gives 3.
        return n == null ? def : n.intValue();
    }

    /** dp (or px) to px; def is in dp. */
    static int parseDimension(String value, int def) {
        Double n = number(value);
        if (n == null) return ResUtil.dpToPx(def);
        // "16dp" and "16" both go through dpToPx(16), while "16px" gives 16 directly. A missing
        // value gives dpToPx(def).
        return value.endsWith("px") ? n.intValue() : ResUtil.dpToPx(n.floatValue());
    }

    static int parseColor(String value, int def) {
        try {
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A literal, a string reference ("@id"), or the string defResId when empty. */
    static String parseText(String value, int defResId) {
        if (value == null || value.isEmpty()) return ResUtil.getStringValue(defResId);
        // The part after @ is read as a number. If it cannot be read, defResId is used as the id
        // instead.
        if (value.startsWith("@")) return ResUtil.getStringValue(parseInt(value.substring(1), defResId));
        return value;
    }

    /** The name of resource resId, or def when it is 0. */
    static String resolve(int resId, String def) {
        return resId == 0 ? def : ResUtil.getResources().getResourceEntryName(resId);
    }
}
