/*
 * format swaps the positional marks in a string resource for the given texts, each wrapped in its
 * own spans.
 */
package cn.m4399.operate;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.Pair;

/**
 * Fills a string resource's %1$s, %2$s… with texts in their own styles.
 */
class StyledText {

    @SafeVarargs
    static CharSequence format(int resId, Pair<? extends CharSequence, CharacterStyle[]>... parts) {
        SpannableStringBuilder sb = new SpannableStringBuilder(ResUtil.getStringValue(resId));
        for (int i = 0; i < parts.length; i++) {
            String mark = "%" + (i + 1) + "$s";
            // The string is searched again after each replace, so positions stay correct once
            // earlier parts have changed its length.
            int at = sb.toString().indexOf(mark);
            // A part whose mark is missing is skipped; only the first occurrence of each mark is
            // replaced.
            if (at < 0) continue;
            sb.replace(at, at + mark.length(), parts[i].first);
            for (CharacterStyle style : parts[i].second) {
                // CharacterStyle.wrap makes a new span per use, so the same style objects can be
                // applied to several parts.
                sb.setSpan(CharacterStyle.wrap(style), at, at + parts[i].first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }
}
