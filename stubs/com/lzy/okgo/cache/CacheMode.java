// Stand-in for the unserved library OkGo (com.lzy.okgo): only the members this app calls, written from its callers.
package com.lzy.okgo.cache;

/** Cache policies. There is no cache layer here: every mode just fetches from the network. */
public enum CacheMode {
    DEFAULT,
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE,
    IF_NONE_CACHE_REQUEST,
    FIRST_CACHE_THEN_REQUEST
}
