/*
 * Reads a state-list XML resource and picks the drawable for the unchecked and checked states,
 * falling back to caller-supplied defaults. parse walks every start tag, and the two read helpers
 * scan that tag's attributes.
 */
package cn.m4399.operate;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * State 资源文件的解析器.
 */
class StateDrawableParser {
    String normalDrawable;
    String checkedDrawable;

    private String readCheckedState(XmlResourceParser parser) {
        final int count = parser.getAttributeCount();

        for (int i = 0; i < count; ++i) {
            if ("state_checked".equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return "";
    }

    private String readDrawable(XmlResourceParser parser,
                                String defaultValue) {
        final int count = parser.getAttributeCount();

        for (int i = 0; i < count; ++i) {
            if ("drawable".equals(parser.getAttributeName(i))) {
                // getAttributeResourceValue yields 0 when the attribute isn't a resource
                // reference, and AttrStyle.resolve receives that along with the default.
                return AttrStyle.resolve(
                        parser.getAttributeResourceValue(i, 0), defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * Tags without state_checked are skipped, and a state that never appears keeps its previous
     * value; any exception resets both fields to the defaults. The later of two tags with the same
     * state wins.
     */
    void parse(int resId, String defaultNormal, String defaultChecked) {
        try (XmlResourceParser parser = ResUtil.getResources().getXml(resId)) {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String checked = readCheckedState(parser);
                    if ("false".equals(checked)) {
                        normalDrawable = readDrawable(parser, defaultNormal);
                    } else if ("true".equals(checked)) {
                        checkedDrawable = readDrawable(parser, defaultChecked);
                    }
                }
                parser.next();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Update from default style.
            normalDrawable = defaultNormal;
            checkedDrawable = defaultChecked;
        }
    }
}
