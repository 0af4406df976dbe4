/*
 * Holds process-wide SDK state in one eagerly created instance: the current activity, the user,
 * the server config and the coupon store. trackActivity seeds the activity, then follows resumes
 * and destroys across the application, so getActivity gives the most recently resumed activity, or
 * null once that one is destroyed. getBaseParams assembles the common request params from the hub
 * config, the device id, the SDK version and the current user.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

import cn.m4399.operate.EnvConfig;
import cn.m4399.operate.OperateHub;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Sdk;

/**
 * The SDK's runtime state: the game's top activity, the signed-in user and the server config.
 */
public class Provider {
    private static final Provider INSTANCE = new Provider();

    /**
     * Weak, so the SDK never keeps a finished activity alive; getActivity may return null.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    /**
     * Starts as a blank UserModel rather than null, so its fields can be read before login.
     */
    private UserModel user = new UserModel();
    private ProviderConfig config;
    private final CouponStore couponStore = new CouponStore();

    public static Provider getInstance() {
        return INSTANCE;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /** The server config, null until SDK init loaded it. */
    public ProviderConfig getConfig() {
        return config;
    }

    public void setConfig(ProviderConfig config) {
        this.config = config;
    }

    public CouponStore getCouponStore() {
        return couponStore;
    }

    public Activity getActivity() {
        return activity.get();
    }

    /**
     * Keeps activity as the top one, and every activity of its application that resumes later.
     */
    public void trackActivity(Activity top) {
        activity = new WeakReference<>(top);
        top.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity a) {
                // Each resume replaces the tracked activity, so the latest activity to resume is
                // the one returned.
                activity = new WeakReference<>(a);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity a) {
                // Clears only when the destroyed activity is the tracked one; destroying a
                // background activity leaves the current one in place.
                if (activity.get() == a) activity = new WeakReference<>(null);
            }

            @Override
            public void onActivityCreated(@NonNull Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity a) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle b) {
            }
        });
    }

    /** The platform environment the SDK runs against, from EnvConfig. */
    public String getEnv() {
        return EnvConfig.get("env", "online");
    }

    /** Made once and kept in the prefs. */
    public String getDeviceId() {
        String id = Prefs.getString("device_id", "");
        // When the prefs hold no id, a random UUID is made and stored, so later calls return the
        // same id.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            Prefs.putString("device_id", id);
        }
        return id;
    }

    /**
     * The params every platform request carries; a fresh map each call.
     */
    public HashMap<String, String> getBaseParams() {
        HashMap<String, String> params = new HashMap<>();
        // game_key is left out while the hub has no config; the other three keys are always
        // present.
        if (OperateHub.getInstance().getConfig() != null) {
            params.put("game_key", OperateHub.getInstance().getConfig().getGameKey());
        }
        params.put("device", getDeviceId());
        params.put("sdk_version", String.valueOf(Sdk.getOptions().sdkVersion));
        // Taken from the current user at call time, so it is blank before login.
        params.put("uid", user.uid);
        return params;
    }
}
