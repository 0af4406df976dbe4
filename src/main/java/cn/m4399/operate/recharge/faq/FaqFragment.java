/*
 * Pushes a fragment onto the current AbsActivity that shows a title bar and loads the FAQ page in
 * an AlWebView after passing its URL through DomainManager's lookup. show casts its argument, so
 * it works only from an AbsActivity.
 */
package cn.m4399.operate.recharge.faq;

import android.app.Activity;

import cn.m4399.operate.ResUtil;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.TitleBar;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.network.DomainManager;

/**
 * The recharge FAQ page, over the pay screen; back returns to it.
 */
public class FaqFragment extends AbsFragment {
    static final String FAQ_URL = "https://m.operator.example/openapiv2/pay-faq.html";

    public static void show(Activity activity) {
        ((AbsActivity) activity).startFragment(new FaqFragment(), true);
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId("m4399_ope_pay_faq_fragment");
    }

    @Override
    protected void initView() {
        new TitleBar(getActivity(), rootView).setTitle(ResUtil.getStringId("m4399_ope_pay_faq"));
        AlWebView page = findView(ResUtil.getViewId("m4399_ope_id_webview"));
        // The URL is looked up each time the view is built, so whatever domain mapping is current
        // at that moment applies.
        page.loadUrl(DomainManager.getInstance().lookupUrl(FAQ_URL));
    }
}
