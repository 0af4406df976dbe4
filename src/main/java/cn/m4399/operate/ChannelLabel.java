/*
 * Shows a channel's label text in a container, and hides the container when the label is null or
 * empty.
 */
package cn.m4399.operate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A channel's label, such as a discount, beside its name; hidden without one.
 */
class ChannelLabel {

    void show(FrameLayout container, PayChannel channel) {
        boolean shown = channel.label != null && !channel.label.isEmpty();
        container.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (!shown) return;
        // The container's first child is reused as the text view, so repeated calls do not stack
        // views. A new view is made only for an empty container.
        TextView text = container.getChildCount() > 0 ? (TextView) container.getChildAt(0) : new TextView(container.getContext());
        if (text.getParent() == null) container.addView(text);
        text.setText(channel.label);
    }
}
