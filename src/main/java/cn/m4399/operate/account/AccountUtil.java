/*
 * kickOut logs the code and activity, replaces Provider's user with an empty UserModel, then shows
 * the toast text.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Logger;
import cn.m4399.operate.Toasts;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.provider.UserModel;

public class AccountUtil {

    /** Signs the user out, telling why. */
    public static void kickOut(Activity activity, int code, String toast) {
        Logger.warn("kick out (%d) over %s", code, activity);
        // A fresh UserModel rather than null, so later reads of the user still have an object to
        // read.
        Provider.getInstance().setUser(new UserModel());
        Toasts.showText(toast);
    }
}
