// Stand-in for the unserved library OkGo (com.lzy.okgo): only the members this app calls, written from its callers.
package com.lzy.okgo.request;

/** A PUT request. */
public final class PutRequest<T> extends BaseRequest<T, PutRequest<T>> {
    public PutRequest(String url) {
        super(url, "PUT", true);
    }
}
