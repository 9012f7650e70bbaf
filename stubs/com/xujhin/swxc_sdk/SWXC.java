// Stand-in for the unserved SDK com.xujhin.swxc_sdk: only the members this app calls, written from its callers.
package com.xujhin.swxc_sdk;

/** The SDK's single instance; the app only takes and keeps it. */
public final class SWXC {
    private static final SWXC INSTANCE = new SWXC();

    private SWXC() {
    }

    public static SWXC getSingleInstance() {
        return INSTANCE;
    }
}
