/*
 * Shows short toasts with the SDK context, from a string resource id or from plain text.
 */
package cn.m4399.operate;

import android.widget.Toast;

public class Toasts {

    public static void showRes(int resId) {
        showText(ResUtil.getStringValue(resId));
    }

    public static void showText(String text) {
        Toast.makeText(Sdk.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
