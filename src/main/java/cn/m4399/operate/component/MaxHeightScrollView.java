/*
 * Caps a ScrollView's measured height at a pixel size read from a dimen resource; until a positive
 * cap is set, it measures exactly like a plain ScrollView.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView no taller than a dimen.
 */
public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int dimenResId) {
        maxHeight = getResources().getDimensionPixelSize(dimenResId);
        // The new cap only applies on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // AT_MOST lets content be shorter than the cap but never taller; e.g. a 300px cap with
            // 500px of content measures 300 and scrolls the rest.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
