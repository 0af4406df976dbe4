/*
 * Builds the face SDK's base options from the client's id and the app's package name, with the
 * SDK's success page turned off.
 */
package cn.m4399.operate;

import android.content.Context;
import android.os.Bundle;

/**
 * Makes the face SDK's options when face verification is initialized.
 */
class FvInitHandler {

    Bundle onInit(Context context, FvClient client) {
        Bundle options = new Bundle();
        options.putString("appId", client.id);
        options.putBoolean("showSuccessPage", false);
        options.putString("packageName", context.getPackageName());
        return options;
    }
}
