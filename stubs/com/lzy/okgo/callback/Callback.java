// Stand-in for the unserved library OkGo (com.lzy.okgo): only the members this app calls, written from its callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Receives one request's outcome. All methods but convertResponse run on the main thread, in the order
 * onStart, then onSuccess or onError, then onFinish. convertResponse runs on the HTTP thread.
 */
public interface Callback<T> {
    /**
     * OkGo's onStart takes the request; this one takes nothing.
     */
    void onStart();

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}
