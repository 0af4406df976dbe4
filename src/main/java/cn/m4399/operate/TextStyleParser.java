/*
 * Reads a layout XML resource and takes the text size and text color from the element whose id is
 * the ct_account_webview_title view id. parseXml walks every parser event until the end of the
 * document and applies the attributes of each start tag whose id matches. parseStyle wraps
 * parseXml and only prints any parse or IO error.
 */
package cn.m4399.operate;

import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TextStyleParser extends AttrStyle {
    int textSize;
    int textColor;

    @Override
    void onAttr(String key, String value, int res) {
        if ("textSize".equals(key)) {
            textSize = AttrStyle.parseInt(value, 16);
        } else if ("textColor".equals(key)) {
            textColor = AttrStyle.parseColor(value, 0xff333333);
        }
    }

    @Override
    boolean matches(int resId) {
        return ResUtil.getViewId("ct_account_webview_title") == resId;
    }

    // 解析样式布局
    void parseStyle(int resId) {
        try {
            parseXml(resId);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void parseXml(int resId) throws XmlPullParserException, IOException {
        // The try-with-resources block closes the parser even when a parse or IO error is thrown.
        try (XmlResourceParser xmlPullParser = ResUtil.getResources().getXml(resId)) {
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    int id = XmlAttrs.getId(xmlPullParser);
                    // Start tags with no id, where getId gives 0, are skipped without a match
                    // check.
                    if (id != 0) {
                        if (matches(id)) {
                            applyAttrs(xmlPullParser);
                        }
                    }
                }
                // next is called after every event, including a matched start tag, so the loop
                // always moves forward.
                xmlPullParser.next();
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "CmPrivacyActivity{"
                + "titleTvSize=" + textSize
                + ", titleTvColor=" + textColor
                + '}';
    }
}
