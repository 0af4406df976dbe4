/*
 * Shows the outcome of the last payment held in AppManager. When the arguments ask for a refresh
 * and the payment succeeded, it shows a processing text and polls PayStatusTask with the order id;
 * otherwise it shows the stored result straight away. Either way showStatus records the code and
 * message in AppManager's status, sets the text, then fetches and shows the platform's tips.
 */
package cn.m4399.operate.recharge.status;

import android.text.Html;
import android.view.View;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppManager;
import cn.m4399.operate.PayResult;
import cn.m4399.operate.PayStatusTask;
import cn.m4399.operate.PayTips;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.TitleBar;

/**
 * The payment's status: polls the submitted order (KEY_NEED_REFRESH), or shows why it failed,
 * then the platform's tips for that status.
 */
public class PayStatusFragment extends AbsFragment {
    private final PayTips tips = new PayTips();

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId("m4399_ope_pay_status_fragment");
    }

    @Override
    protected void initView() {
        new TitleBar(getActivity(), rootView).setTitle(ResUtil.getStringId("m4399_ope_pay_action_4399"));
        setOnClick(ResUtil.getViewId("m4399_ope_pay_status_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ApiResult<PayResult> paid = AppManager.getInstance().getPayResult();
        // Polling needs both the flag and a successful result; a failed result is shown as it is.
        if (getArguments().getBoolean("PayStatusFragment.KEY_NEED_REFRESH") && paid.isSuccess()) {
            setText(ResUtil.getViewId("m4399_ope_pay_status_text"), ResUtil.getStringId("m4399_ope_pay_status_processing_details"));
            new PayStatusTask(paid.data().orderId, new ResultCallback<Void>() {
                @Override
                public void onResult(ApiResult<Void> result) {
                    showStatus(result);
                }
            }).inquire();
        } else {
            showStatus(paid);
        }
    }

    private void showStatus(ApiResult<?> status) {
        // Recorded before the isAdded check, so AppManager holds the final status even if the
        // screen was closed while polling.
        AppManager.getInstance().getStatus().setCode(status.code());
        AppManager.getInstance().getStatus().message = status.message();
        // The poll can finish after the fragment is detached; in that case it returns before
        // touching any view.
        if (!isAdded()) return;
        setText(ResUtil.getViewId("m4399_ope_pay_status_text"), status.message());
        tips.fetchTips(new ResultCallback<PayTips.TipsModel>() {
            @Override
            public void onResult(ApiResult<PayTips.TipsModel> result) {
                String text = tips.getTipsText();
                // Checked again because the tips arrive asynchronously; the result argument is not
                // read, the text comes from the PayTips instance, and null text leaves the tips
                // view unchanged.
                if (isAdded() && text != null) {
                    setText(ResUtil.getViewId("m4399_ope_pay_status_tips"), Html.fromHtml(text));
                }
            }
        });
    }
}
