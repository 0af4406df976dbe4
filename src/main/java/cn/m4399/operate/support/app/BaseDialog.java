/*
 * Adds the common dialog widgets to AbsDialog. onCreate keeps a fixed order: AbsDialog sets the
 * content view, the title and buttons are bound from the builder, the web view is looked up and
 * given its layer type, the subclass hooks run, and the page loads last, so handlers or bridges
 * added in the hooks are in place before it starts.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResUtil;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.network.DomainManager;

/**
 * A dialog whose layout may hold a title (m4399_id_tv_dialog_title) and two buttons
 * (m4399_id_btn_dialog_positive, m4399_id_btn_dialog_negative); a button without text is hidden.
 * Subclasses bind the rest in the hooks initData, then initView. The web form loads its url, through
 * DomainManager, into the layout's AlWebView (m4399_ope_id_webview) once the hooks ran.
 */
public class BaseDialog extends AbsDialog {
    protected AlWebView webView;
    private String url;
    private int layerType;

    public BaseDialog(Context context, AbsDialog.Builder builder) {
        super(context, builder);
    }

    /**
     * @param layerType the web view's layer type, such as View.LAYER_TYPE_HARDWARE (2)
     */
    public BaseDialog(Activity owner, String url, int layerType, AbsDialog.Builder builder) {
        super(owner, builder);
        this.url = url;
        this.layerType = layerType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set only when the builder has one; a builder title requires the layout to
        // hold this view.
        if (builder.title != null) setText(ResUtil.getViewId("m4399_id_tv_dialog_title"), builder.title);
        bindButton(ResUtil.getViewId("m4399_id_btn_dialog_positive"), builder.positiveText,
                builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(ResUtil.getViewId("m4399_id_btn_dialog_negative"), builder.negativeText,
                builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        // Only the url constructor sets url, so dialogs built with the context constructor never
        // touch a web view and their layout need not have one.
        if (url != null) {
            webView = findViewById(ResUtil.getViewId("m4399_ope_id_webview"));
            // The layer type is set before the hooks and the load, so the page renders with it
            // from the start.
            webView.setLayerType(layerType, null);
        }
        initData();
        initView();
        // lookupUrl maps a platform domain to its current address, so the page follows host
        // switches that Network has reported.
        if (url != null) webView.loadUrl(DomainManager.getInstance().lookupUrl(url));
    }

    private void bindButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        // A layout without this button skips the binding, so a layout may carry none, one or both
        // buttons.
        if (findViewById(id) == null) return;
        // Visibility follows the text alone: a button with a listener but no text stays gone.
        setVisible(id, text != null);
        setText(id, text);
        setOnClick(id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing
                // here dismisses the dialog, so the listener has to do that when it should close.
                if (listener != null) listener.onClick(BaseDialog.this, which);
            }
        });
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** Shown, or gone. */
    protected void setVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shown, or invisible but keeping its room. */
    protected void setShown(int id, boolean shown) {
        findViewById(id).setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setOnClick(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }
}
