/*
 * Both entry points configure the shared DomainManager singleton. init passes it empty host tables
 * and no listener. initWithHosts passes the caller's parallel hosts and hostNames arrays and the
 * listener straight through.
 */
package cn.m4399.operate.support.network;

import android.content.Context;

import cn.m4399.operate.HostSwitcher;

/**
 * Sets the network up at SDK init.
 */
public class NetworkSetup {

    /** Requests go to the domains written in the urls. */
    public static void init(Context context) {
        DomainManager.getInstance().init(new String[0][], new String[0], null);
    }

    /**
     * Requests to hostNames[i] go to the addresses hosts[i], switched on failure with the listener
     * told.
     */
    public static void initWithHosts(Context context, String[][] hosts, String[] hostNames,
                                     String mainDir, HostSwitcher.Listener listener) {
        // hosts and hostNames are paired by index, so hosts[i] lists the addresses for
        // hostNames[i].
        DomainManager.getInstance().init(hosts, hostNames, listener);
    }
}
