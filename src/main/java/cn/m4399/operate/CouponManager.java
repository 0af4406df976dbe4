/*
 * Fetches a coupon offer for the current user from the server and, when the request succeeds,
 * shows it in a dialog whose buttons open pages, show a toast or dismiss, and report stats.
 * requestCoupon builds the request from base params, the last pop time and a cached "connects"
 * blob. CouponInfo.isSuccess writes the server's "connects" object back to preferences, and
 * isExpired clears it once its cmd.expire time has passed. Both preference keys end with the user
 * uid, so each user keeps separate state. CouponDialog.initView renders the fields parsed by
 * CouponInfo and builds the report payload, which handleAction may extend with a "goto" field
 * before reporting.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.m4399.operate.component.MaxHeightScrollView;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.BaseDialog;
import cn.m4399.operate.support.app.LoadingDialog;
import cn.m4399.operate.support.network.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CouponManager {

    /**
     * The uid is read at call time, so the key follows whichever user is current when it is built.
     */
    private static String couponConnectsKey() {
        return "key_coupon_connects_" + Provider.getInstance().getUser().uid;
    }

    /**
     * Returns true after clearing the stored blob when the blob is empty, fails to parse, or has a
     * cmd.expire (epoch seconds) that is not after now. A blob with no cmd object or no expire
     * value never expires. Example: expire "1700" with now at 1800 s clears the blob and returns
     * true; expire "1900" keeps it and returns false.
     */
    private static boolean isExpired() {
        String connects = Prefs.getString(couponConnectsKey(), "");
        if (!TextUtils.isEmpty(connects)) {
            try {
                JSONObject connectsObj = new JSONObject(connects);
                JSONObject cmd = connectsObj.optJSONObject("cmd");
                if (cmd == null) {
                    return false;
                }

                String expiration = cmd.optString("expire");
                if (TextUtils.isEmpty(expiration)) {
                    return false;
                }

                // The server expiry is in seconds, so the millisecond clock is divided before the
                // comparison.
                long nowTime = System.currentTimeMillis() / 1000;
                if (nowTime < Long.parseLong(expiration)) {
                    return false;
                }
            } catch (JSONException e) {
                // An unparsable blob is only logged here, then treated as expired by the clear
                // below.
                e.printStackTrace();
            }
        }

        // Reached for empty, unparsable or past-due blobs; storing an empty string makes later
        // reads see no blob.
        Prefs.putString(couponConnectsKey(), "");
        return true;
    }

    /**
     * Key of the last successful pop time in epoch seconds, which is sent back as last_time.
     */
    private static String popTimeKey() {
        return "key_coupon_pop_time_" + Provider.getInstance().getUser().uid;
    }

    /**
     * Sends the coupon query and shows the dialog on success. The connects blob is attached only
     * while isExpired reports it live, and calling isExpired also wipes a stale blob as a side
     * effect. On failure the loading dialog is hidden at once; on success it stays up until the
     * coupon dialog is dismissed.
     */
    public static void requestCoupon() {
        HashMap<String, String> params = Provider.getInstance().getBaseParams();
        params.put("state", Provider.getInstance().getUser().state);
        params.put("game_key", OperateHub.getInstance().getConfig().getGameKey());
        params.put("type", String.valueOf(1));
        // Empty for a uid that has never had a successful response, since the pop time is stored
        // only in the success branch below.
        params.put("last_time", Prefs.getString(popTimeKey(), ""));
        if (!isExpired()) {
            params.put("connects", Prefs.getString(couponConnectsKey(), ""));
        }

        HttpRequest request = HttpRequest.create();
        request.url("https://m.sdk-api.example/openapiv2/gbcoupon-getNew.html");
        request.addParams(params);
        request.request(
                CouponInfo.class,
                new ResultCallback<CouponInfo>() {
                    @Override
                    public void onResult(ApiResult<CouponInfo> result) {
                        if (result.isSuccess()) {
                            // Saved as epoch seconds so the next request can send it as last_time.
                            Prefs.putString(
                                    popTimeKey(),
                                    String.valueOf(System.currentTimeMillis() / 1000));
                            // Marks this coupon id as rendered for the current uid before the
                            // dialog is built.
                            Provider.getInstance().getCouponStore().setRendered(
                                    Provider.getInstance().getUser().uid, result.data().couponId);
                            CouponDialog dialog =
                                    new CouponDialog(
                                            Provider.getInstance().getActivity(), result.data());
                            // Hiding the loading dialog on dismissal covers every path that closes
                            // the coupon dialog, whichever button or action causes it.
                            dialog.setOnDismissListener(
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            LoadingDialog.hide(Provider.getInstance().getActivity());
                                        }
                                    });
                            dialog.show();
                        } else {
                            LoadingDialog.hide(Provider.getInstance().getActivity());
                        }
                    }
                });
    }

    /**
     * couponJson is built at the end of initView and carries the report payload. Click handling
     * may add a "goto" field before reporting.
     */
    private static class CouponDialog extends BaseDialog {

        private String couponJson;
        /**
         * Parsed response that supplies every text, button action and icon the dialog shows.
         */
        private final CouponInfo coupon;

        /**
         * setOwnerActivity lets handleAction hand the same activity to the page jumpers through
         * getOwnerActivity.
         */
        private CouponDialog(Activity context, CouponInfo data) {
            super(context, createBuilder());
            coupon = data;
            setOwnerActivity(context);
        }

        /**
         * Must be static because it runs inside the super call, before any instance state exists;
         * it fixes width, translucent theme and layout by resource name.
         */
        private static Builder createBuilder() {
            final Builder builder = new Builder();
            builder.width(ResUtil.getDimenId("m4399_operate_vip_new_dialog_width"));
            builder.theme(
                    ResUtil.getStyleId("m4399.Operate.Theme.Dialog.Content.Translucent"));
            builder.layout(ResUtil.getLayoutId("m4399_ope_coupon_new_dialog"));
            return builder;
        }

        /**
         * Dispatches a func string taken from the response. Each known action does its work and
         * sets an event id, then all of them fall through to a single report carrying the current
         * couponJson. Unknown actions, including the empty string optString yields for a missing
         * func, return without reporting. The two goto cases rewrite couponJson in place, so the
         * added field stays in every later report from this dialog.
         */
        private void handleAction(String action, String url) {
            int eventId;
            switch (action) {
                case "jump-to-post-coupon":
                    try {
                        // Adds goto=box to the payload; if parsing fails only the stack trace is
                        // logged and the payload is left as it was.
                        JSONObject json = new JSONObject(couponJson);
                        json.put("goto", "box");
                        couponJson = String.valueOf(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Opens the page for this coupon id, with the two localized from-strings as
                    // jump params.
                    final PageJumper jumper = new PageJumper();
                    jumper.setId(String.valueOf(coupon.couponId));
                    JumpParams params = new JumpParams();
                    params.addParam(ResUtil.getStringValue(
                            ResUtil.getStringId("m4399_ope_coupon_new_dialog_from")));
                    params.addParam(ResUtil.getStringValue(
                            ResUtil.getStringId("m4399_ope_coupon_new_jump_to_from")));
                    jumper.setParams(params);
                    jumper.start(getOwnerActivity());

                    eventId = 36;
                    break;
                case "jump-to-game-box-activies":
                    // The target id is the url's last path segment with ".html" removed; for
                    // example a url ending in /1234.html gives 1234.
                    PageJumper boxJumper = new PageJumper();
                    boxJumper.setFrom(ResUtil.getStringId("m4399_ope_coupon_new_dialog_from"));
                    boxJumper.jumpToBox(
                            Integer.parseInt(
                                    Uri.parse(url)
                                            .getLastPathSegment()
                                            .replace(".html", "")),
                            url);
                    boxJumper.start(getOwnerActivity());
                    eventId = 37;
                    break;
                // Reports the same event id as the corner close icon wired in initData.
                case "close":
                    dismiss();
                    eventId = 38;
                    break;
                // Unlike close, this also tags the payload with goto=sdk and shows the success
                // toast before dismissing.
                case "close_get":
                    try {
                        JSONObject json = new JSONObject(couponJson);
                        json.put("goto", "sdk");
                        couponJson = String.valueOf(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Toasts.showRes(
                            ResUtil.getStringId("m4399_ope_account_coupon_dialog_get_success"));
                    dismiss();
                    eventId = 39;
                    break;
                default:
                    return;
            }

            // Reached by every recognized action; the payload includes any goto field added above.
            Stats.report(eventId, couponJson);
        }

        /**
         * Wires the four clickable views. Get and box both run the ok action, because initView
         * shows the get button for types 1 and 2 and the box button for type 3. Cancel runs the
         * cancel action, and the close icon dismisses and reports directly without going through
         * handleAction. Each listener reads couponJson only when it is clicked.
         */
        @Override
        protected void initData() {
            setOnClick(
                    ResUtil.getViewId("m4399_ope_id_btn_coupon_get"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(coupon.okFunc, coupon.okUrl);
                        }
                    });

            setOnClick(
                    ResUtil.getViewId("m4399_ope_id_btn_coupon_cancel"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(coupon.cancelFunc, coupon.cancelUrl);
                        }
                    });

            setOnClick(
                    ResUtil.getViewId("m4399_ope_id_btn_coupon_box"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(coupon.okFunc, coupon.okUrl);
                        }
                    });

            setOnClick(
                    ResUtil.getViewId("m4399_ope_id_iv_coupon_close"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            Stats.report(38, couponJson);
                        }
                    });
        }

        /**
         * Fills the views from coupon and ends by building couponJson with coupon_id, coupon_type
         * and uid. Types 1 and 2 use the single get button; type 3 uses the two-button row, a
         * yellow quota background and white quota text. Any other type leaves every button view as
         * the layout defines it.
         */
        @Override
        protected void initView() {
            Stats.report(161);

            MaxHeightScrollView maxScrollView =
                    findViewById(ResUtil.getViewId("m4399_ope_id_dialog_max_scroll"));
            maxScrollView.setMaxHeight(
                    ResUtil.getDimenId("m4399_operate_dialog_max_height"));

            setText(
                    ResUtil.getViewId("m4399_ope_id_tv_coupon_dialog_title"),
                    coupon.title);
            // The name is rendered as HTML, unlike title and desc, which are set as plain text.
            setText(
                    ResUtil.getViewId("m4399_ope_id_tv_coupon_name"),
                    Html.fromHtml(coupon.name));
            setText(
                    ResUtil.getViewId("m4399_ope_id_tv_coupon_desc"),
                    coupon.desc);
            setText(
                    ResUtil.getViewId("m4399_ope_id_tv_coupon_quota"),
                    String.valueOf(coupon.quota));

            int couponType = coupon.couponType;

            // The get button is made visible and labeled only when the response carried a btn_ok
            // object.
            if (couponType == 1 || couponType == 2) {
                if (coupon.okButton != null) {
                    setVisible(
                            ResUtil.getViewId("m4399_ope_id_btn_coupon_get"),
                            true);
                    setText(
                            ResUtil.getViewId("m4399_ope_id_btn_coupon_get"),
                            coupon.okText);
                }
            } else if (couponType == 3) {
                Button couponCancel =
                        findViewById(ResUtil.getViewId("m4399_ope_id_btn_coupon_cancel"));
                Button couponGet =
                        findViewById(ResUtil.getViewId("m4399_ope_id_btn_coupon_box"));
                // Each button in the row is filled only when its config object exists. When only
                // one exists, the other is hidden and the remaining one is re-laid out at 160 by
                // 37 dp, centered in the row, with 16sp text.
                if (coupon.cancelButton != null) {
                    setVisible(
                            ResUtil.getViewId("m4399_ope_id_rl_coupon_btn_parent"),
                            true);
                    couponCancel.setText(coupon.cancelText);

                    if (coupon.okButton == null) {
                        // 只有取消按钮
                        couponGet.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams cancelParams =
                                new RelativeLayout.LayoutParams(
                                        ResUtil.dpToPx(160f),
                                        ResUtil.dpToPx(37f));
                        cancelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        couponCancel.setLayoutParams(cancelParams);
                        couponCancel.setTextSize(16f);
                    }
                }

                if (coupon.okButton != null) {
                    setVisible(
                            ResUtil.getViewId("m4399_ope_id_rl_coupon_btn_parent"),
                            true);
                    couponGet.setText(coupon.okText);

                    if (coupon.cancelButton == null) {
                        // 只有确认按钮
                        couponCancel.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams okParams =
                                new RelativeLayout.LayoutParams(
                                        ResUtil.dpToPx(160f),
                                        ResUtil.dpToPx(37f));
                        okParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        couponGet.setLayoutParams(okParams);
                        couponGet.setTextSize(16f);
                    }
                }

                // View.setBackground exists only from API 16, so older devices keep the background
                // from the layout.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    View couponLeft =
                            findViewById(ResUtil.getViewId("m4399_ope_id_ll_coupon_quota_bg"));
                    couponLeft.setBackground(
                            ContextCompat.getDrawable(
                                    getContext(),
                                    ResUtil.getDrawableId("m4399_ope_coupon_shape_content_bg_left_yellow")));
                }

                // Both the quota text and the tv_coupon_yuan text turn white over the yellow
                // background.
                TextView value =
                        findViewById(ResUtil.getViewId("m4399_ope_id_tv_coupon_yuan"));
                ((TextView) findViewById(ResUtil.getViewId("m4399_ope_id_tv_coupon_quota")))
                        .setTextColor(
                                getContext()
                                        .getResources()
                                        .getColor(ResUtil.getColorId("m4399_ope_color_ffffff")));
                value.setTextColor(
                        getContext()
                                .getResources()
                                .getColor(ResUtil.getColorId("m4399_ope_color_ffffff")));
            }

            TextView couponIcon =
                    findViewById(ResUtil.getViewId("m4399_ope_new_coupon_icon"));
            // iconType 0 hides the badge; 1 picks the exclusive shape; any other nonzero value
            // gets the vip shape.
            int iconType = coupon.iconType;
            if (iconType == 0) {
                couponIcon.setVisibility(View.GONE);
            } else {
                couponIcon.setText(coupon.iconTitle);
                int icon =
                        ResUtil.getDrawableId(
                                iconType == 1
                                        ? "m4399_ope_coupon_shape_icon_available_exclusive"
                                        : "m4399_ope_coupon_shape_icon_available_vip");
                couponIcon.setBackgroundResource(icon);
            }

            // The close icon is shown only when config carried btn_x.
            setVisible(
                    ResUtil.getViewId("m4399_ope_id_iv_coupon_close"),
                    coupon.closeButton != null);

            // Every later report from this dialog starts from this payload; on a JSONException
            // couponJson keeps whatever value it had before.
            JSONStringer json;
            try {
                json = new JSONStringer().object();
                json.key("coupon_id").value(coupon.couponId);
                json.key("coupon_type").value(coupon.couponType);
                json.key("uid").value(Provider.getInstance().getUser().uid);
                json.endObject();
                couponJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Response model filled by parse. Missing text fields become empty strings and missing numbers
     * become 0 through the opt getters, while the button objects stay null when absent, and that
     * null is what the dialog checks to decide which buttons to show.
     */
    public static class CouponInfo implements ConfigParser {
        String title;
        String okText;
        String cancelText;
        String iconTitle;
        int iconType;
        String name;
        String desc;
        int quota;
        int couponId;
        int couponType;
        JSONObject config = null;
        JSONObject okButton = null;
        String okFunc;
        String okUrl;
        JSONObject cancelButton = null;
        String cancelFunc;
        String cancelUrl;
        JSONObject closeButton = null;

        /**
         * Stores any connects object found in the body before judging it, so the cache is
         * refreshed even when the response is not a success. Success needs a body code of 200 and
         * a result that is present and not JSON null.
         */
        @Override
        public boolean isSuccess(int code, JSONObject json) {

            JSONObject connects = json.optJSONObject("connects");
            if (connects != null) {
                Prefs.putString(couponConnectsKey(), String.valueOf(connects));
            }

            return json.optInt("code") == 200 && !json.isNull("result");
        }

        /**
         * Button name, func and url are read only when that button object exists and otherwise
         * stay null. A missing config leaves the title, every button and all their fields null.
         */
        @Override
        public void parse(JSONObject data) {
            couponId = data.optInt("id");
            quota = data.optInt("quota");
            couponType = data.optInt("type");
            name = data.optString("name");
            desc = data.optString("desc");
            config = data.optJSONObject("config");
            if (config != null) {
                title = config.optString("title");
                cancelButton = config.optJSONObject("btn_cancel");
                if (cancelButton != null) {
                    cancelText = cancelButton.optString("name");
                    cancelFunc = cancelButton.optString("func");
                    cancelUrl = cancelButton.optString("url");
                }
                okButton = config.optJSONObject("btn_ok");
                if (okButton != null) {
                    okText = okButton.optString("name");
                    okFunc = okButton.optString("func");
                    okUrl = okButton.optString("url");
                }
                closeButton = config.optJSONObject("btn_x");
            }
            iconType = data.optInt("icon_type");
            iconTitle = data.optString("icon_title");
        }
    }
}
