/*
 * Serves the coupon selector page as its opeNativeApi bridge. sdk and user return JSON strings
 * built from Provider, the hub config and the current order; couponSelector stores the page's
 * usable coupons in AppManager, hands the chosen id back on the main thread and reports a stat;
 * couponObtain opens a coupon dialog and asks the page to refresh once it closes. The remaining
 * calls forward to Stats, DomainManager, ActionRouter and AccountUtil. Bridge calls arrive on a
 * WebView background thread, so anything touching UI goes through runOnUiThread.
 */
package cn.m4399.operate.recharge.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.AppEnv;
import cn.m4399.operate.AppManager;
import cn.m4399.operate.Coupon;
import cn.m4399.operate.OperateHub;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.Stats;
import cn.m4399.operate.account.AccountUtil;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.network.DomainManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Keeps the class and its bridge methods through code shrinking, since page script reaches them
 * only by name.
 */
@Keep
class CouponSelectorJsInterface {
    private final Activity activity;
    private final AlWebView alWebView;
    /**
     * True when the order already had a coupon id; controls whether sdk() exposes
     * activelySelectiveCouponId.
     */
    private final boolean couponSelectChanged;
    private final String activelySelectiveCouponId;
    private final ResultCallback<String> listener;
    /**
     * May be null; couponObtain checks it before use.
     */
    private final ResultCallback<Void> refreshListener;

    public CouponSelectorJsInterface(Activity activity, AlWebView alWebView,
                                     String activelySelectiveCouponId, boolean changed,
                                     ResultCallback<String> listener,
                                     ResultCallback<Void> refreshListener) {
        this.activity = activity;
        this.alWebView = alWebView;
        this.activelySelectiveCouponId = activelySelectiveCouponId;
        this.couponSelectChanged = changed;
        this.listener = listener;
        this.refreshListener = refreshListener;
    }

    @JavascriptInterface
    public void couponObtain(final String ucData) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Opens the coupon page at the URL from the server config on Provider, passing
                // along the page's ucData string.
                CouponDialog couponDialog = new CouponDialog(
                        CouponSelectorJsInterface.this.activity,
                        Provider.getInstance().getConfig().coupon.url, false, ucData, true);
                couponDialog.show();
                // Attached right after show within the same main-thread runnable, so no dismissal
                // can happen before the listener is in place.
                couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (CouponSelectorJsInterface.this.alWebView != null) {
                            // Tells the selector page to refresh whenever the coupon dialog
                            // closes, however it was closed.
                            CouponSelectorJsInterface.this.alWebView.callJs("opeApi.onRefresh");
                        }
                        if (CouponSelectorJsInterface.this.refreshListener != null) {
                            CouponSelectorJsInterface.this.refreshListener.onResult(ApiResult.SUCCESS);
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void couponSelector(String dataStr) throws JSONException {
        // Malformed dataStr throws JSONException back to the bridge before any state changes.
        final JSONObject object = new JSONObject(dataStr);
        List<Coupon> couponList = new ArrayList<>();
        JSONArray array = object.optJSONArray("useAbleList");
        // A missing or empty useAbleList leaves couponList empty, which still clears the stored
        // coupons below.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                Coupon coupon = new Coupon();
                coupon.parse(array.optJSONObject(i));
                couponList.add(coupon);
            }
        }
        // Replaces AppManager's coupons with exactly the list this page sent.
        AppManager.getInstance().getCoupons().clear();
        AppManager.getInstance().getCoupons().addAll(couponList);
        // Posted to the main thread because CouponSelectorDialog's callback writes the order and
        // dismisses the dialog.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // A missing coupon_id arrives as "" through optString.
                CouponSelectorJsInterface.this.listener.onResult(
                        new ApiResult<>(ApiResult.SUCCESS, object.optString("coupon_id")));
            }
        });
        // The stat runs right away on the bridge thread without waiting for the listener; it
        // carries best_coupon_id rather than the chosen coupon_id, and coupon_pos defaults to 0.
        JSONObject params = new JSONObject();
        params.put("coupon_id", object.optString("best_coupon_id"));
        params.put("coupon_pos", object.optInt("coupon_pos"));
        Stats.report(108, String.valueOf(params));
    }

    @JavascriptInterface
    public void forwardEvent(int event, String data) {
        // Page events go to Stats unchanged, id and payload as sent.
        Stats.report(event, data);
    }

    @JavascriptInterface
    public void kickOut(String dataStr) throws JSONException {
        // Uses Provider's tracked top activity rather than this bridge's activity, with the toast
        // text taken from the page's JSON.
        AccountUtil.kickOut(Provider.getInstance().getActivity(), 606, new JSONObject(dataStr).optString("toast"));
    }

    @JavascriptInterface
    public String lookupUrl(String domain) {
        // Lets the page resolve a URL through the same DomainManager lookup native code uses, as
        // FaqFragment does.
        return DomainManager.getInstance().lookupUrl(domain);
    }

    @JavascriptInterface
    public void performAction(String dataStr) throws JSONException {
        // Parses the page's JSON into an Action and routes it from this bridge's activity; the
        // call is not posted to the main thread.
        JSONObject object = new JSONObject(dataStr);
        ActionRouter.Action action = new ActionRouter.Action();
        action.parse(object);
        ActionRouter.route(this.activity, action);
    }

    @JavascriptInterface
    public void reportDomain(String inspectDomain, int exception) {
        DomainManager.getInstance().reportDomain(inspectDomain, exception);
    }

    @JavascriptInterface
    public String sdk() throws JSONException {
        // Built on the bridge thread from the hub config and the current order; couponId is null
        // unless the order already had a coupon when the dialog opened.
        return new JSONStringer().object()
                .key("device").value(Provider.getInstance().getDeviceId())
                .key("env").value(Provider.getInstance().getEnv())
                .key("versionName").value(AppEnv.getVersionName())
                .key("versionCode").value(AppEnv.getVersionCode())
                .key("ua").value(Sdk.getOptions().getUserAgent())
                .key("isPortrait").value(OperateHub.getInstance().getConfig().isPortrait())
                .key("couponId").value(this.couponSelectChanged ? this.activelySelectiveCouponId : null)
                .key("money").value(AppManager.getInstance().getOrder().getMoney())
                .endObject().toString();
    }

    @JavascriptInterface
    public String user() throws JSONException {
        UserModel user = Provider.getInstance().getUser();
        // Hands the current user's session fields, accessToken included, to page script;
        // accountType falls back to a default when no login type was saved.
        return new JSONStringer().object()
                .key("uid").value(user.uid)
                .key("accessToken").value(user.accessToken)
                .key("state").value(user.state)
                .key("avatar").value(user.avatar)
                .key("nick").value(user.nick)
                .key("name").value(user.name)
                .key("server").value(user.server)
                .key("accountType").value(Prefs.getString("key_login_type", "4399"))
                .endObject().toString();
    }
}
