// Stand-in for the unserved library OkGo (com.lzy.okgo): only the members this app calls, written from its callers.
package com.lzy.okgo.request;

/** A POST request. */
public final class PostRequest<T> extends BaseRequest<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url, "POST", true);
    }
}
