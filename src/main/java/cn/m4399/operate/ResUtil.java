/*
 * Resolves resources by name at runtime through getIdentifier against the package of the context
 * from Sdk, so ids need no generated R fields. The typed getters wrap getResId and differ only in
 * resource type; a missing name yields 0. Display metrics come from the top activity's display
 * when one exists, else from the app resources, and screen sizes and dp/px conversions build on
 * them.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import cn.m4399.operate.provider.Provider;

public class ResUtil {

    private static Context getAppContext() {
        return Sdk.getContext();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * getIdentifier returns 0 for an unknown name or type, and callers receive that 0 as is.
     */
    private static int getResId(String resName, String type) {
        return getResources()
                .getIdentifier(resName, type, getAppContext().getPackageName());
    }

    public static int getAnimId(String anim) {
        return getResId(anim, "anim");
    }

    public static int getArrayId(String array) {
        return getResId(array, "array");
    }

    public static int getColorId(String color) {
        return getResId(color, "color");
    }

    public static int getDimenId(String dimen) {
        return getResId(dimen, "dimen");
    }

    public static int getDimenOffset(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }

    public static int getDrawableId(String drawable) {
        return getResId(drawable, "drawable");
    }

    public static int getLayoutId(String layout) {
        return getResId(layout, "layout");
    }

    public static int getStringId(String id) {
        return getResId(id, "string");
    }

    public static int getStyleId(String style) {
        return getResId(style, "style");
    }

    public static int getViewId(String id) {
        return getResId(id, "id");
    }

    public static String getStringValue(int id) {
        return getAppContext().getString(id);
    }

    public static String getFormattedString(int id, Object... args) {
        return getAppContext().getString(id, args);
    }

    private static Activity getTopActivity() {
        return Provider.getInstance().getActivity();
    }

    public static DisplayMetrics getDisplayMetrics() {
        if (null == getTopActivity()) {
            return getResources().getDisplayMetrics();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getTopActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to nearest: at density 3, 46px gives 15.33 + 0.5 = 15.83, so 15, and 47px gives
     * 16.17, so 16.
     */
    public static int pxToDp(float pxValue) {
        final float density = getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * Truncates toward zero after multiplying by density: 10dp at density 2.75 is 27.5, so 27, and
     * -4dp is -11.
     */
    public static int dpToPx(float dpValue) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getDisplayMetrics());
    }
}
