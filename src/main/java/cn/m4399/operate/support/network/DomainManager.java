/*
 * A process-wide table that rewrites platform urls to the address now chosen for their domain, and
 * moves that choice on when requests fail. names, hosts and current are parallel arrays indexed by
 * domain, read and replaced under the instance lock. Until init runs the table is empty and every
 * url passes through unchanged.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.HostSwitcher;
import cn.m4399.operate.Logger;

/**
 * The host table of Sdk.Options.setHosts: hostNames[i] is a platform domain, hosts[i] the
 * addresses (scheme, host and port) its requests go to, the current one first.
 */
public class DomainManager {
    private static final DomainManager INSTANCE = new DomainManager();

    private String[] names = new String[0];
    private String[][] hosts = new String[0][];
    /**
     * current[i] is the index into hosts[i] of the address in use; init resets every domain to its
     * first address.
     */
    private int[] current = new int[0];
    private HostSwitcher.Listener listener;

    public static DomainManager getInstance() {
        return INSTANCE;
    }

    /**
     * hosts needs a non-empty row for every name, since lookups index hosts[i] by the same i as
     * names[i].
     */
    synchronized void init(String[][] hosts, String[] names, HostSwitcher.Listener listener) {
        this.hosts = hosts;
        this.names = names;
        this.current = new int[names.length];
        this.listener = listener;
    }

    /**
     * A named domain gives its current address; a url on a named domain is moved to that address.
     * Anything else is returned as it is.
     */
    public synchronized String lookupUrl(String url) {
        for (int i = 0; i < names.length; i++) {
            // Only https urls on a name are rewritten; an http url on the same domain passes
            // through unchanged.
            String base = "https://" + names[i];
            if (url.equals(names[i])) {
                return hosts[i][current[i]];
            }
            if (isOn(url, base)) {
                return hosts[i][current[i]] + url.substring(base.length());
            }
        }
        return url;
    }

    /**
     * The domain did not answer: its requests go to its next address, and the listener hears of
     * it. A domain with one address stays where it is.
     */
    public void reportDomain(String domain, Object cause) {
        reportDomain(domain, null, cause);
    }

    /**
     * As above, for a request to failedUrl: the domain moves on only while that is on its current
     * address, so requests that fail together move it once.
     */
    public void reportDomain(String domain, String failedUrl, Object cause) {
        String address;
        synchronized (this) {
            int i = indexOf(domain);
            // Unknown domains and domains with a single address are left alone, and the listener
            // is not told.
            if (i < 0 || hosts[i].length < 2) return;
            // If another failure has already moved the domain, failedUrl is on the old address and
            // this report is ignored.
            if (failedUrl != null && !isOn(failedUrl, hosts[i][current[i]])) return;
            // The index goes round: with three addresses it moves 0, 1, 2, then back to 0.
            current[i] = (current[i] + 1) % hosts[i].length;
            address = hosts[i][current[i]];
        }
        // Logging and the listener run after the lock is released, so other threads can look up
        // urls while the listener runs.
        Logger.warn("%s failed (%s), switched to %s", domain, cause, address);
        if (listener != null) listener.onSwitched(domain, address);
    }

    private static boolean isOn(String url, String base) {
        return url.equals(base) || url.startsWith(base + "/") || url.startsWith(base + "?");
    }

    private int indexOf(String domain) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(domain)) return i;
        }
        return -1;
    }
}
