/*
 * Builds a dialog from a Builder of settings. The theme goes to the Dialog constructor, and
 * onCreate applies layout, cancelable flag, width and window animation before subclasses bind
 * their views. The builder also carries a title and two button texts with listeners; this class
 * only stores them, and subclasses read them through the protected builder field.
 */
package cn.m4399.operate.support.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import cn.m4399.operate.ResUtil;

/**
 * A dialog made from a {@link Builder}: its layout, width, theme, animation and cancelable flag.
 */
public abstract class AbsDialog extends Dialog {
    protected final Builder builder;

    public AbsDialog(Context context, Builder builder) {
        // The theme has to be passed at construction because Dialog applies it there; 0 keeps the
        // context's default dialog theme.
        super(context, builder.theme);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout of 0 sets no content view, and the dialog then has no views to find by id.
        if (builder.layout != 0) setContentView(builder.layout);
        // cancelable is false unless the builder set it, so back presses and outside taps do not
        // dismiss the dialog by default.
        setCancelable(builder.cancelable);
        Window window = getWindow();
        if (window != null) {
            // A negative width is a LayoutParams constant, a positive one a dimen id.
            int width = builder.width < 0 ? builder.width : ResUtil.getResources().getDimensionPixelSize(builder.width);
            // The height always wraps the content. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // both negative, so they take the first branch unchanged.
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An animation of 0 keeps the theme's window animations.
            if (builder.animation != 0) window.setWindowAnimations(builder.animation);
        }
    }

    /**
     * Every setter returns the same builder. A builder shared by several dialogs therefore shares
     * its settings with all of them, including changes one dialog makes to it.
     */
    public static class Builder {
        int layout;
        /**
         * WRAP_CONTENT by default, which onCreate passes on unchanged.
         */
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int theme;
        boolean cancelable;
        int animation;
        CharSequence title;
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        /** A dimen id, or a LayoutParams constant such as MATCH_PARENT. */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder animation(int animation) {
            this.animation = animation;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int resId) {
            // The resource-id overloads resolve the text at once through ResUtil, so the builder
            // holds the text, not the id.
            return title(ResUtil.getStringValue(resId));
        }

        public Builder positiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // A null text is allowed here; BaseDialog hides a button whose text is null.
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder positiveButton(int resId, DialogInterface.OnClickListener listener) {
            return positiveButton(ResUtil.getStringValue(resId), listener);
        }

        public Builder negativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder negativeButton(int resId, DialogInterface.OnClickListener listener) {
            return negativeButton(ResUtil.getStringValue(resId), listener);
        }
    }
}
