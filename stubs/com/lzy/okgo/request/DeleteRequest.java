// Stand-in for the unserved library OkGo (com.lzy.okgo): only the members this app calls, written from its callers.
package com.lzy.okgo.request;

/** A DELETE request. */
public final class DeleteRequest<T> extends BaseRequest<T, DeleteRequest<T>> {
    public DeleteRequest(String url) {
        // Params go in the query with no body, unlike OkGo, whose DELETE sends them as a form like
        // POST.
        super(url, "DELETE", false);
    }
}
