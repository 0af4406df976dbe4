/*
 * Runs the carrier one-key login in two phases around one CmUnionPreLogin, which holds the
 * account, the config and the pre-login state. show stores the account and config on it, fetches
 * the pre-login, and builds the Page only on success. The Page reads the masked number and token
 * from that state, styles its texts from the game's layout, and picks the terms by language and
 * carrier. The hook gets a null token for a failed pre-login or a cancel, and a token after a tap
 * with the terms accepted.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import cn.m4399.operate.account.onekey.core.CarrierInfo;
import cn.m4399.operate.account.onekey.core.LoginConfig;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.BaseDialog;

/**
 * The carrier's one-key login: its pre-login, and the login page that shows the masked number,
 * the login button and the carrier's terms, styled from the game's LoginStyle.
 */
public class OneKeyLoginPage {
    /**
     * Shared by preLogin, show, the Page and the login tap, so they all see the same state.
     */
    final CmUnionPreLogin cmUnion = new CmUnionPreLogin();

    public void preLogin(String account, LoginConfig config, TokenCallback callback) {
        cmUnion.preLogin(account, config, callback);
    }

    /**
     * Shows the page once a pre-login holds; a failed pre-login goes to the hook without a page,
     * a page the user backs out of without a token.
     */
    public void show(final Activity host, String account, LoginConfig config, final LoginStyle style,
                     final LoginHook hook) {
        cmUnion.mAccount = account;
        cmUnion.mLoginConfig = config;
        cmUnion.fetchPreLogin(new ResultCallback<PreLoginState>() {
            @Override
            public void onResult(ApiResult<PreLoginState> result) {
                if (result.isSuccess()) {
                    new Page(host, style, hook).show();
                } else {
                    // No page exists on this path, so the hook is called here directly.
                    hook.onLogin(cmUnion.buildAuthResult(), null);
                }
            }
        });
    }

    /** 0 simplified Chinese, 1 traditional Chinese, 2 English: the rows of ServiceTerms. */
    static int languageIndex(Locale locale) {
        // Any language other than Chinese, even an empty one, maps to English.
        if (!"zh".equals(locale.getLanguage())) return 2;
        String country = locale.getCountry();
        // Examples: zh-Hant-SG and zh-HK give 1; zh-CN and plain zh give 0.
        boolean traditional = "Hant".equals(locale.getScript())
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
        return traditional ? 1 : 0;
    }

    private class Page extends BaseDialog {
        private final LoginStyle style;
        private final LoginHook hook;

        Page(Activity host, LoginStyle style, LoginHook hook) {
            super(host, new AbsDialog.Builder()
                    .layout(ResUtil.getLayoutId("m4399_ope_onekey_login"))
                    .width(ViewGroup.LayoutParams.MATCH_PARENT)
                    .cancelable(true));
            this.style = style;
            this.hook = hook;
            // Cancelling the dialog, such as with back, gives the hook a null token; the dismiss
            // after a successful tap does not fire this listener.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hook.onLogin(cmUnion.buildAuthResult(), null);
                }
            });
        }

        @Override
        protected void initView() {
            int lang = languageIndex(Locale.getDefault());
            // An unknown carrier shows the mobile terms, the carrier this pre-login runs on.
            final String terms = termsOf(lang)[CarrierInfo.getType().ordinal() % 3];

            TextStyleAttr phoneStyle = new TextStyleAttr();
            XmlAttrs.apply(style.layout, phoneStyle);
            TextView phone = findViewById(ResUtil.getViewId("ct_account_insensitive_phone"));
            phone.setText(cmUnion.mPreLoginState.maskedNumber);
            // The top margin is given on a virtual screen width and scaled to the real one,
            // multiplying before dividing to keep precision: 100 at a virtual width of 360 becomes
            // 300 on a 1080-pixel screen.
            styleText(phone, phoneStyle.textSize, phoneStyle.textColor);
            ((ViewGroup.MarginLayoutParams) phone.getLayoutParams()).topMargin =
                    phoneStyle.marginTop * ResUtil.getScreenWidth() / AttrStyle.VIRTUAL_SCREEN_W;

            TextAttrs loginStyle = new TextAttrs();
            XmlAttrs.apply(style.layout, loginStyle);
            TextView login = findViewById(ResUtil.getViewId("ct_account_login_text"));
            // When the layout gives no text, the button keeps its own.
            if (loginStyle.text != null) login.setText(loginStyle.text);
            styleText(login, loginStyle.textSize, loginStyle.textColor);
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) login.getLayoutParams();
            margins.leftMargin = loginStyle.marginLeft;
            margins.rightMargin = loginStyle.marginRight;

            TextStyleParser titleStyle = new TextStyleParser();
            titleStyle.parseStyle(style.layout);
            TextView title = findViewById(ResUtil.getViewId("ct_account_webview_title"));
            title.setText(ServiceTerms.termsLabels[lang]);
            styleText(title, titleStyle.textSize, titleStyle.textColor);

            setText(ResUtil.getViewId("m4399_ope_id_onekey_terms"), terms);
            StateDrawableParser box = new StateDrawableParser();
            box.parse(style.checkBox, "m4399_ope_onekey_check_normal", "m4399_ope_onekey_check_checked");
            StateListDrawable boxDrawable = new StateListDrawable();
            // The checked state must come first because a StateListDrawable uses the first entry
            // that matches, and the empty set matches every state.
            boxDrawable.addState(new int[]{android.R.attr.state_checked},
                    ResUtil.getDrawable(ResUtil.getDrawableId(box.checkedDrawable)));
            boxDrawable.addState(new int[0], ResUtil.getDrawable(ResUtil.getDrawableId(box.normalDrawable)));
            final CheckBox agreed = findViewById(ResUtil.getViewId("m4399_ope_id_onekey_check"));
            agreed.setButtonDrawable(boxDrawable);

            final String prompt = ServiceTerms.agreementPrompts[lang] + terms;
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the box unticked, the tap only shows the prompt; the dialog stays open
                    // and the hook is not called.
                    if (!agreed.isChecked()) {
                        Toasts.showText(prompt);
                        return;
                    }
                    // Both are built before resetToken runs, and the dialog is dismissed before
                    // the hook is called.
                    AuthResult result = cmUnion.buildAuthResult();
                    AuthToken token = new AuthToken(cmUnion.mPreLoginState.token, CarrierInfo.getName());
                    cmUnion.resetToken();
                    dismiss();
                    hook.onLogin(result, token);
                }
            });
        }

        private void styleText(TextView view, int sizeSp, int color) {
            // A size of 0 or less, or a color of 0, means unset and leaves the layout's own value.
            if (sizeSp > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            if (color != 0) view.setTextColor(color);
        }

        private String[] termsOf(int lang) {
            return lang == 0 ? ServiceTerms.serviceTermsZhCn : lang == 1 ? ServiceTerms.serviceTermsZhTw
                    : ServiceTerms.serviceTermsEn;
        }
    }
}
