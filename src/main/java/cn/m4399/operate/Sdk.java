/*
 * Holds the process-wide SDK state: the application context, the Options given to init, an
 * optional app info provider and a lazily built thread pool. A caller first builds Options with a
 * context, which records it as appContext, then passes them to init, which sets up logging,
 * networking, the app environment and optionally crash upload once. Other helpers read the stored
 * context and options through the static getters.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.m4399.operate.support.network.Interceptor;
import cn.m4399.operate.support.network.Network;
import cn.m4399.operate.support.network.NetworkSetup;
import cn.m4399.operate.support.network.UserAgent;

public class Sdk {

    /**
     * Set only by the Options constructor, and only while still null, so the first Options built
     * decides the context.
     */
    static Context appContext;
    private static AppInfoProvider infoProvider;
    private static Options options;
    private static ExecutorService executor;

    public static int getThemeId() {
        return getOptions().themeId;
    }

    public static View inflateView(int layout) {
        return LayoutInflater.from(appContext).inflate(layout, null);
    }

    public static void init(Options options) {
        // A second init is ignored once both options and context are set; if appContext is still
        // null, init runs again and replaces the options.
        if (Sdk.options != null && appContext != null) {
            return;
        }
        Logger.info("%s", options);
        // Stored before network setup because getStorageDir is reached through getOptions and must
        // see these options.
        Sdk.options = options;
        Logger.setDebuggable(options.debuggable);
        // With no hosts configured, networking uses the plain setup; otherwise the host lists,
        // names, storage directory and switch listener are passed on.
        if (null != options.hosts) {
            NetworkSetup.initWithHosts(appContext, options.hosts, options.hostNames,
                    Sdk.getOptions().getStorageDir(), Sdk.getOptions().callback);
        } else {
            NetworkSetup.init(appContext);
        }
        AppEnv.init(appContext);

        // Crash upload stays off unless setUploadCrash(true) was called before init.
        if (options.uploadCrash) {
            CrashHandler.install();
        }
    }

    public static void setInfoProvider(AppInfoProvider provider) {
        infoProvider = provider;
    }

    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static Context getContext() {
        return appContext;
    }

    public static ExecutorService getExecutor() {
        // Built on first use with a fixed size; the same pool is returned afterwards.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(getThreadPoolSize());
        }
        return executor;
    }

    public static Network getNetwork() {
        return Network.getInstance();
    }

    public static boolean isDebug() {
        // Case-insensitive, so Debug and DEBUG also count.
        return "debug".equalsIgnoreCase(options.sdkBuildType);
    }

    public static Options getOptions() {
        // Before init, each call returns a fresh default Options, so settings made on it are not
        // kept.
        return options == null ? new Options(null) : options;
    }

    private static int getThreadPoolSize() {
        final int cpu = Runtime.getRuntime().availableProcessors();
        final int factor = 4;
        // Four threads per core, kept between 5 and 12: 1 core gives 4, raised to 5; 2 cores give
        // 8; 4 cores give 16, capped at 12.
        int threads = cpu * factor;
        if (threads < 5) return 5;
        return Math.min(threads, 12);
    }

    @NonNull
    public static AppInfoProvider getInfoProvider() {
        // Without a provider set, a fallback that returns empty strings is installed and kept
        // until setInfoProvider replaces it.
        if (null == infoProvider) infoProvider = new AppInfoProvider() {
            @Override
            public String name() {
                return "";
            }

            @Override
            public String getAppSecret() {
                return "";
            }

            @Override
            public String getAppKey() {
                return "";
            }
        };
        return infoProvider;
    }

    public interface AppInfoProvider {
        String name();

        String getAppSecret();

        String getAppKey();
    }

    public static class Options {
        public int themeId;
        /**
         * Filled through addInterceptor; the list itself can't be replaced.
         */
        public final List<Interceptor> networkInterceptors = new ArrayList<>();
        public String channel;
        public String[][] hosts;
        public String[] hostNames;
        public HostSwitcher.Listener callback;
        public String appId;
        public int requestCode;
        public String sdkName;
        public String sdkVersion;
        public String sdkBuildType;

        public boolean debuggable;

        public String authority = "";
        public boolean silent;
        public boolean uploadCrash = false;
        public int loginType;
        public int style;
        public int titleStyle;
        public int windowStyle;

        public boolean ignoreSslError = true;

        private String mainDir;

        /**
         * A null context, as getOptions passes, leaves appContext unchanged.
         */
        public Options(Context context) {
            if (Sdk.appContext == null) {
                Sdk.appContext = context;
            }
        }

        public Options setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Options setStyle(int style) {
            this.style = style;
            return this;
        }

        public Options setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public Options setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Options setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Options setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Setting hosts switches init to the host-aware network setup.
         */
        public Options setHosts(String[][] hosts, String[] hostNames, @NonNull HostSwitcher.Listener callback) {
            this.hosts = hosts;
            this.hostNames = hostNames;
            this.callback = callback;
            return this;
        }

        public Options setSdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Options addInterceptor(Interceptor interceptor) {
            networkInterceptors.add(interceptor);
            return this;
        }

        public Options setSdkVersion(String version) {
            this.sdkVersion = version;
            return this;
        }

        public Options setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Options setBuildType(String buildType) {
            this.sdkBuildType = buildType;
            return this;
        }

        public Options setUploadCrash(boolean shouldUpload) {
            this.uploadCrash = shouldUpload;
            return this;
        }

        public String getUserAgent() {
            return UserAgent.get();
        }

        public String getStorageDir() {
            // Uses the external app files directory first, and the internal files directory if
            // that is unavailable; the result is dir/sdkName. The path is cached only once the
            // directory exists, so a failed attempt returns null and is retried on the next call.
            if (TextUtils.isEmpty(mainDir)) {
                File dir = appContext.getExternalFilesDir(null);

                if (null == dir) dir = appContext.getFilesDir();
                if (FileUtils.ensureDir(dir, sdkName)) {
                    mainDir = dir.getAbsolutePath() + File.separator + sdkName;
                }
            }
            return mainDir;
        }

        public Options setThemeId(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Options setWindowStyle(int windowStyle) {
            this.windowStyle = windowStyle;
            return this;
        }

        public Options setTitleStyle(int titleStyle) {
            this.titleStyle = titleStyle;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            // Calls getUserAgent, so printing the options queries the user agent.
            return "Options{" +
                    "appContext=" + appContext +
                    ", appId='" + appId + '\'' +
                    ", authority='" + authority + '\'' +
                    ", sdkName='" + sdkName + '\'' +
                    ", sdkVersion='" + sdkVersion + '\'' +
                    ", sdkBuildType='" + sdkBuildType + '\'' +
                    ", mainDir='" + mainDir + '\'' +
                    ", userAgent='" + getUserAgent() + '\'' +
                    ", uploadCrash=" + uploadCrash +
                    ", ignoreSslError=" + ignoreSslError +
                    ", debuggable=" + debuggable +
                    '}';
        }
    }
}
