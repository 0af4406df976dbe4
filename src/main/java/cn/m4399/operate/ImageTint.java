/*
 * Tints an image view with a color filter and sets its alpha; a null view is ignored.
 */
package cn.m4399.operate;

import android.widget.ImageView;

public class ImageTint {

    /** Draws the image in color, at alpha (0 to 1). */
    public static void tint(ImageView view, int color, float alpha) {
        if (view == null) return;
        view.setColorFilter(color);
        // The cast truncates, so alpha 0.5 gives 127.
        view.setImageAlpha((int) (alpha * 255));
    }
}
