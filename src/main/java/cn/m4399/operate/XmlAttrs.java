/*
 * Reads a compiled XML layout resource with a pull parser and lets an AttrStyle pick tags by their
 * id and apply their attributes.
 */
package cn.m4399.operate;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

final class XmlAttrs {

    /** The android:id of the parser's current tag, 0 without one. */
    static int getId(XmlResourceParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // Matches the attribute by its local name "id" in any namespace and returns the first
            // match's resource value, or 0 when that value is not a resource reference.
            if ("id".equals(parser.getAttributeName(i))) return parser.getAttributeResourceValue(i, 0);
        }
        return 0;
    }

    /** Applies the layout's attributes to style; a layout that cannot be read leaves it as it is. */
    static void apply(int layout, AttrStyle style) {
        // try-with-resources closes the parser on every path, including an exception.
        try (XmlResourceParser parser = ResUtil.getResources().getXml(layout)) {
            // Walks every event up to END_DOCUMENT, so every matching tag is applied, in document
            // order.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && style.matches(getId(parser))) {
                    style.applyAttrs(parser);
                }
                parser.next();
            }
        } catch (Exception e) {
            Logger.warn("style %d: %s", layout, e);
        }
    }
}
