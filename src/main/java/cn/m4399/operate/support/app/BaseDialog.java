package cn.m4399.operate.support.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResUtil;

/**
 * A dialog whose layout may hold a title (m4399_id_tv_dialog_title) and two buttons
 * (m4399_id_btn_dialog_positive, m4399_id_btn_dialog_negative); a button without text is hidden.
 * Subclasses bind the rest in the hooks initData, then initView.
 */
public class BaseDialog extends AbsDialog {

    public BaseDialog(Context context, AbsDialog.Builder builder) {
        super(context, builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder.title != null) setText(ResUtil.getViewId("m4399_id_tv_dialog_title"), builder.title);
        bindButton(ResUtil.getViewId("m4399_id_btn_dialog_positive"), builder.positiveText,
                builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(ResUtil.getViewId("m4399_id_btn_dialog_negative"), builder.negativeText,
                builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        initData();
        initView();
    }

    private void bindButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        if (findViewById(id) == null) return;
        setVisible(id, text != null);
        setText(id, text);
        setOnClick(id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    public static class Config extends AbsDialog.Builder {
    }
}
