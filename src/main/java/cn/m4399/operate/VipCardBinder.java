/*
 * Binds vip and coupon data into views of a payment layout. bindVip hides the vip card when no
 * level name is known; otherwise it stores level and score on the current user as a JSON string
 * and fills the card through bindVipCard. bindVipContainer picks a description line from
 * level-table data and the user's scaled score, and hides the container when no line applies.
 * bindRetainCoupon fills a coupon row. Every view is looked up by resource name inside the given
 * parent, so each method expects those ids to exist in that layout.
 */
package cn.m4399.operate;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.recharge.status.StatusResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class VipCardBinder {

    /**
     * Save the current vip level and the score to the user.
     *
     * @param vip The vip info.
     */
    private void saveVipInfo(StatusResult.VipInfo vip) {
        // The level is read again from AppManager rather than from vip; bindVip passes that same
        // object, so both agree there. A JSONException is rethrown unchecked.
        try {
            Provider.getInstance().getUser().vipInfo =
                    new JSONStringer()
                            .object()
                            .key("level")
                            .value(AppManager.getInstance().getVip().level)
                            .key("score")
                            .value(vip.score)
                            .endObject()
                            .toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void bindVip(ViewGroup parent) {
        StatusResult.VipInfo vip = AppManager.getInstance().getVip();

        // A missing vip or an empty level name hides the whole card, and nothing is saved.
        if (vip == null || TextUtils.isEmpty(vip.levelName)) {
            parent.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_rl")).setVisibility(View.GONE);
            return;
        }

        // Save the vip level and score.
        saveVipInfo(vip);

        TextView vipTv = parent.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_level"));
        // Only levelType 2 shows the upgrade icon and switches the level text to bold 15sp; other
        // types keep the layout's style.
        if (vip.levelType == 2) {
            parent.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_upgrade_icon_iv"))
                    .setVisibility(View.VISIBLE);
            vipTv.setTextSize(15);
            vipTv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Bind vip card.
        bindVipCard(parent, vip, true);
    }

    /**
     * Disabled or null info returns before any view is touched. Otherwise desc comes from
     * levelIndex: 0 gives defaultDesc, and a value equal to the number of levels gives
     * maxLevelDesc. Any other value walks the levels above the current index. An empty or "null"
     * index, or a next level the score has not reached, leaves desc null, and the container is
     * then hidden.
     */
    public void bindVipContainer(final ViewGroup parent, final VipContainerInfo info) {
        if (info == null || !info.enabled) {
            return;
        }

        String desc = null;
        if (!TextUtils.isEmpty(info.levelIndex) && !info.levelIndex.equals("null")) {
            int index = Integer.parseInt(info.levelIndex);
            if (index == 0) {
                desc = info.defaultDesc;
            } else if (index == info.levels.length()) {
                desc = info.maxLevelDesc;
            } else {
                int userScore = AppManager.getInstance().getVip().score;
                // Scaled score compared against the level table; for example, score 50 with
                // multiplier 10 and offset 20 gives 520.
                int currentScore = userScore * info.multiplier + info.offset;
                // Levels are keyed "1" to "n" in a JSON object. desc is overwritten for each next
                // level whose score is reached, and the loop stops at the first missing or
                // unreached level. Example: index 2 with currentScore 520, where level 3 needs 300
                // and level 4 needs 600, gives desc from level 3.
                for (int i = index + 1; i <= info.levels.length(); ++i) {
                    JSONObject levelJson = info.levels.optJSONObject(String.valueOf(i));
                    if (levelJson == null || currentScore < levelJson.optInt("score")) {
                        break;
                    }
                    // With two or more score keys the format receives the first two values;
                    // otherwise it receives only the first.
                    if (info.scoreKeys.length() > 1) {
                        desc =
                                String.format(
                                        info.descFormat,
                                        levelJson.optInt(info.scoreKeys.optString(0)),
                                        levelJson.optInt(info.scoreKeys.optString(1)));
                    } else {
                        desc =
                                String.format(
                                        info.descFormat,
                                        levelJson.optInt(info.scoreKeys.optString(0)));
                    }
                }
            }
        }

        final LinearLayout vipContainer =
                parent.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_container_ll"));
        vipContainer.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        if (desc == null) {
            return;
        }

        TextView levelTv = parent.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_level"));
        // On one device brand, matched through Build.BRAND, the level text gets a trailing space,
        // as bindVipCard always adds.
        levelTv.setText("vivo".equals(Build.BRAND) ? String.format("%s ", info.level) : info.level);
        TextView descTv = parent.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_desc"));
        descTv.setText(desc);
        vipContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click only reports; info.clickable decides which event id is sent.
                        Stats.report(info.clickable ? 141 : 140);
                    }
                });
    }

    /**
     * A null coupon leaves the views untouched. iconType 0 hides the badge, though its text and
     * background are still set; 1 picks the exclusive shape and any other value the vip shape. A
     * threshold of 0 shows the no-threshold text instead of the formatted minimum.
     */
    public void bindRetainCoupon(ViewGroup parent, Coupon coupon) {
        if (coupon == null) {
            return;
        }

        TextView tvIcon =
                parent.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_coupon_tv_icon"));
        TextView tvValue =
                parent.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_coupon_tv_money"));
        TextView tvThreshold =
                parent.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_coupon_tv_min_recharge"));
        TextView tvName =
                parent.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_coupon_tv_name"));
        TextView tvDate =
                parent.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_coupon_tv_period"));

        int iconType = coupon.iconType;

        tvIcon.setVisibility(iconType == 0 ? View.GONE : View.VISIBLE);
        tvIcon.setText(coupon.iconText);
        int icon =
                ResUtil.getDrawableId(
                        iconType == 1
                                ? "m4399_ope_coupon_shape_icon_available_exclusive"
                                : "m4399_ope_coupon_shape_icon_available_vip");
        tvIcon.setBackgroundResource(icon);

        tvValue.setText(String.valueOf(coupon.money));
        tvThreshold.setText(
                coupon.threshold == 0
                        ? ResUtil.getStringValue(
                                ResUtil.getStringId("m4399_ope_pay_retain_coupon_no_threshold"))
                        : ResUtil.getFormattedString(
                                ResUtil.getStringId("m4399_ope_message_pay_success_condition"),
                                coupon.threshold));
        tvName.setText(Html.fromHtml(coupon.name));
        tvDate.setText(
                ResUtil.getFormattedString(
                        ResUtil.getStringId("m4399_ope_message_coupon_period"), coupon.period));
    }

    /**
     * Bind vip card views with the vip info.
     *
     * @param root The layout container holding the vip card.
     * @param vip Parsed vip data loaded from server.
     * @param isCurrent Whether the card shows the title or the subtitle style.
     */
    void bindVipCard(ViewGroup root, final StatusResult.VipInfo vip, boolean isCurrent) {
        TextView levelTv = root.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_level"));
        levelTv.setText(String.format("%s ", vip.levelName));

        TextView levelIntegralTv =
                root.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_level_integral"));
        TextView myIntegralTv =
                root.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_level_integral_score"));
        myIntegralTv.setText(String.valueOf(vip.score));

        TextView needScoreTv =
                root.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_level_integral_need_score"));
        needScoreTv.setText(
                ResUtil.getFormattedString(
                        ResUtil.getStringId("m4399_ope_pay_vip_info_score_prop"), vip.needScore));

        // Only the current card gets a click listener, and its event id depends on levelType. The
        // other branch shrinks the text to 24 and 10sp and tightens the margins and padding.
        if (isCurrent) {
            levelIntegralTv.setText(vip.title);
            root.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_rl"))
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Stats.report(
                                            vip.levelType == 2
                                                    ? 143
                                                    : 142);
                                }
                            });
        } else {
            levelIntegralTv.setText(vip.subtitle);
            levelTv.setTextSize(24);
            levelIntegralTv.setTextSize(10);
            myIntegralTv.setTextSize(10);
            needScoreTv.setTextSize(10);

            LinearLayout integralLl =
                    root.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_card_integral_ll"));
            LinearLayout.LayoutParams lp =
                    ((LinearLayout.LayoutParams) integralLl.getLayoutParams());
            lp.topMargin = ResUtil.dpToPx(10f);
            lp.bottomMargin = ResUtil.dpToPx(6f);
            integralLl.setLayoutParams(lp);

            LinearLayout vipInner =
                    root.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_container_inner"));
            vipInner.setPadding(
                    vipInner.getPaddingLeft(),
                    ResUtil.dpToPx(6f),
                    vipInner.getPaddingRight(),
                    ResUtil.dpToPx(10f));
        }

        ProgressBar progressBar =
                root.findViewById(ResUtil.getViewId("m4399_ope_upd_progress"));
        // Whole percentage of needScore reached, truncated; for example, score 30 with needScore
        // 120 gives 25.
        progressBar.setProgress(
                (int) (vip.score * 1.0 / vip.needScore * 100));

        final boolean landscape = !OperateHub.getInstance().getConfig().isPortrait();
        // The m4399_ope_pay_vip_card_bg drawable is used only for the current card in portrait;
        // landscape or non-current cards use the _port drawable.
        String bgName = isCurrent && !landscape ? "m4399_ope_pay_vip_card_bg" : "m4399_ope_pay_vip_card_bg_port";
        RoundedBitmapDrawable bitmapDrawable =
                RoundedBitmapDrawableFactory.create(
                        ResUtil.getResources(),
                        BitmapFactory.decodeResource(
                                ResUtil.getResources(), ResUtil.getDrawableId(bgName)));
        // The decoded bitmap is wrapped so its corners are rounded to 8dp.
        bitmapDrawable.setCornerRadius(ResUtil.dpToPx(8f));
        ImageView vipCard =
                root.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_iv_card"));
        vipCard.setBackground(bitmapDrawable);
    }
}
