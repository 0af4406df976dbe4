/*
 * Holds the callback type through which components learn that a domain's requests now go to
 * another address.
 */
package cn.m4399.operate;

/**
 * Host switching, see {@link cn.m4399.operate.support.network.DomainManager}.
 */
public class HostSwitcher {

    public interface Listener {
        /** The domain's requests go to address from now on. */
        void onSwitched(String domain, String address);
    }
}
