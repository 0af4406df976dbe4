/*
 * Binds a title bar layout that the caller has already inflated. The back view calls the
 * activity's onBackPressed, so in an AbsActivity the top fragment can intercept it. Every setter
 * returns this for chaining.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ResUtil;

/**
 * The title bar of a pay screen: back, title, and an action on the right.
 */
public class TitleBar {
    private final View layout;

    public TitleBar(final Activity activity, View layout) {
        this.layout = layout;
        layout.findViewById(ResUtil.getViewId("m4399_ope_id_title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public TitleBar setTitle(int resId) {
        return setTitle(ResUtil.getStringValue(resId));
    }

    public TitleBar setTitle(CharSequence title) {
        ((TextView) layout.findViewById(ResUtil.getViewId("m4399_ope_id_title"))).setText(title);
        return this;
    }

    /** Shows the action's layout on the right; a tap on it runs listener. */
    public TitleBar setAction(int actionLayout, View.OnClickListener listener) {
        ViewGroup container = layout.findViewById(ResUtil.getViewId("m4399_ope_id_title_action"));
        // attachToRoot is true, so each call adds one more copy of the action to the container;
        // call it once per bar.
        LayoutInflater.from(container.getContext()).inflate(actionLayout, container, true);
        // The listener sits on the container, not on the inflated action view.
        container.setOnClickListener(listener);
        return this;
    }
}
