/*
 * Process-wide singleton holding the state face verification was set up with. init stores the
 * client and asks the handler for the face SDK's options, which getOptions later returns. Until
 * init runs, getClient and getOptions return null.
 */
package cn.m4399.operate;

import android.content.Context;
import android.os.Bundle;

import cn.m4399.operate.provider.Provider;

/**
 * What face verification was initialized with: the client and the face SDK's options.
 */
class FaceVerifyEnv {
    private static final FaceVerifyEnv INSTANCE = new FaceVerifyEnv();
    private FvClient client;
    private Bundle options;

    static FaceVerifyEnv getInstance() {
        return INSTANCE;
    }

    void init(Context context, FvClient client, FvInitHandler handler) {
        this.client = client;
        this.options = handler.onInit(context, client);
    }

    FvClient getClient() {
        return client;
    }

    Bundle getOptions() {
        return options;
    }

    /**
     * Builds a new map on each call, so callers can add their own params without changing the
     * provider's.
     */
    KeyValueMap<String, String> baseParams() {
        KeyValueMap<String, String> params = new KeyValueMap<>();
        params.putAll(Provider.getInstance().getBaseParams());
        return params;
    }

    /**
     * Uses the client stored by init, so init must run first.
     */
    void requestTicket(FaceVerifyOrder order, ResultCallback<FaceVerifyTicket> callback) {
        new FaceVerifyClient().requestVerifyResult(client, order, callback);
    }
}
