/*
 * Shows a VIP upgrade dialog with text from UpgradeInfo and a grid of item JSON objects bound
 * through HolderAdapter. The grid starts with move events consumed so it cannot scroll; tapping
 * the equity text or spread icon runs setupViews, which hides decoration, shows the close icon,
 * sizes the grid and lets moves through. The get button and the close icon both run markVipRead,
 * which may refresh coupons, sends the read state on a background thread and dismisses the dialog.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.m4399.operate.coupon.CouponCenter;
import cn.m4399.operate.extension.person.PersonWebDialog;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.BaseDialog;
import cn.m4399.operate.support.network.HttpRequest;

class VipUpgradeDialog extends BaseDialog {
    private final boolean couponEnabled;
    private final VipData.UpgradeInfo vipInfo;
    /**
     * While false the touch listener consumes move events; setupViews sets it true for good,
     * letting the grid scroll.
     */
    private boolean scrollLocked;

    VipUpgradeDialog(Activity activity, VipData.UpgradeInfo vip, boolean couponEnabled) {
        super(activity, dialogConfig());
        this.couponEnabled = couponEnabled;
        vipInfo = vip;
        // The get button later opens the web page over this owner activity, after the dialog
        // itself is dismissed.
        setOwnerActivity(activity);
    }

    private static AbsDialog.Builder dialogConfig() {
        AbsDialog.Builder config = new AbsDialog.Builder();
        config.layout(ResUtil.getLayoutId("m4399_ope_vip_upgrade_dialog"));
        config.width(ResUtil.getDimenId("m4399_operate_vip_upgrade_dialog_width"));
        config.theme(ResUtil.getStyleId("m4399.Operate.Theme.Dialog.Content.Translucent"));
        return config;
    }

    /**
     * Leaves the height alone for fewer than 3 items; above 6 in portrait or 9 in landscape it
     * fixes 208dp or 308dp and lets the grid scroll; otherwise sums one measured item per row plus
     * 10dp.
     */
    private void adjustGridHeight(GridView gridView) {
        Adapter adapter = gridView.getAdapter();
        int totalItem = adapter == null ? 0 : adapter.getCount();

        if (totalItem < 3) {
            return;
        }

        boolean isPortrait = !ScreenManager.instance().current().isLandscape();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (isPortrait && totalItem > 6 || !isPortrait && totalItem > 9) {
            params.height = ResUtil.dpToPx(isPortrait ? 208.0F : 308.0F);
        } else {
            // 不需要滑动的情况下，加上间隔 10dp，动态设置 GridView 高度
            int columnCount = gridView.getNumColumns();
            int scrollHeight = 0;
            // Steps by column count, measuring only each row's first item: 5 items in 3 columns
            // visit 0 and 3, so with 60px items and 10dp as 20px the height is 160px.
            for (int index = 0; index < adapter.getCount(); index += columnCount) {
                View itemView = adapter
                        .getView(index, null, gridView);
                // Unspecified measure specs give each item its natural size.
                itemView.measure(0, 0);
                // 计算每一行的高度之和
                scrollHeight += itemView.getMeasuredHeight() + ResUtil.dpToPx(10);
            }
            params.height = scrollHeight;
        }
        gridView.setLayoutParams(params);
    }

    private void markVipRead() {
        if (couponEnabled) {
            CouponCenter.refresh();
        }
        // The request runs off the main thread and its response is not read; the dialog is
        // dismissed at once without waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> param = Provider.getInstance().getBaseParams();
                // Adds the current user's state to the base request parameters.
                param.put("state", Provider.getInstance().getUser().state);
                HttpRequest request = HttpRequest.create();
                request.url("https://m.api.example/openapiv2/boxVip-read.html");
                request.addParams(param);
                request.execute();
            }
        }).start();
        dismiss();
    }

    private void setupViews() {
        Stats.report(122);
        // From here on move events reach the grid.
        scrollLocked = true;
        setVisible(ResUtil.getViewId("m4399_ope_vip_upgrade_stationery_bg"), false);
        setShown(ResUtil.getViewId("m4399_ope_vip_upgrade_tv_equity"), false);
        setShown(ResUtil.getViewId("m4399_ope_vip_upgrade_iv_spread"), false);
        setVisible(ResUtil.getViewId("m4399_ope_vip_upgrade_right_silk"), false);
        setVisible(ResUtil.getViewId("m4399_ope_vip_upgrade_ll_below"), false);
        setVisible(ResUtil.getViewId("m4399_ope_vip_upgrade_iv_stroke"), false);

        setVisible(ResUtil.getViewId("m4399_ope_vip_upgrade_iv_close"), true);

        GridView gridView = findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_gridview"));
        gridView.setVerticalScrollBarEnabled(true);
        gridView.canScrollVertically(-1);
        adjustGridHeight(gridView);
    }

    @Override
    protected void initData() {

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initView() {
        setText(ResUtil.getViewId("m4399_ope_vip_upgrade_dialog_tv_title"), vipInfo.title);
        setText(ResUtil.getViewId("m4399_ope_vip_upgrade_dialog_tv_desc"), vipInfo.desc);
        setText(ResUtil.getViewId("m4399_ope_id_btn_vip_upgrade_get"), vipInfo.buttonText);

        GridView gridView = findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_gridview"));
        gridView.setVerticalScrollBarEnabled(false);

        List list = new ArrayList();
        // optJSONObject yields null for entries that are not objects, and those nulls go into the
        // list too.
        for (int i = 0; i < vipInfo.items.length(); i++) {
            list.add(vipInfo.items.optJSONObject(i));
        }
        HolderAdapter adapter = new HolderAdapter(
                gridView,
                list,
                UpgradeItemHolder.class,
                ResUtil.getLayoutId("m4399_ope_vip_upgrade_dialog_item"));
        gridView.setAdapter(adapter);

        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the move, so the grid only scrolls once scrollLocked is
                // true.
                return event.getAction() == MotionEvent.ACTION_MOVE && !scrollLocked;
            }
        });

        setOnClick(ResUtil.getViewId("m4399_ope_id_btn_vip_upgrade_get"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog first; the web page opens only when the info has a URL.
                markVipRead();
                Stats.report(123);
                if (TextUtils.isEmpty(vipInfo.url)) {
                    return;
                }
                new PersonWebDialog(getOwnerActivity(), vipInfo.url, true, View.LAYER_TYPE_HARDWARE, couponEnabled).show();
            }
        });
        setOnClick(ResUtil.getViewId("m4399_ope_vip_upgrade_iv_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markVipRead();
            }
        });
        setOnClick(ResUtil.getViewId("m4399_ope_vip_upgrade_tv_equity"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupViews();
            }
        });
        setOnClick(ResUtil.getViewId("m4399_ope_vip_upgrade_iv_spread"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupViews();
            }
        });
    }
}
