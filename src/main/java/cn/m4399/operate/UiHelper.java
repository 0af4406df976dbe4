/*
 * Hides the loading dialog of Provider's current activity before a notice shows.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.LoadingDialog;

class UiHelper {

    /** Clears the top activity for a notice: its loading goes. */
    static void prepare() {
        LoadingDialog.hide(Provider.getInstance().getActivity());
    }
}
