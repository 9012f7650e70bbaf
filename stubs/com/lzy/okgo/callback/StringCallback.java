// Stand-in for the unserved library OkGo (com.lzy.okgo): only the members this app calls, written from its callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/** A callback whose body is the response text. Only onSuccess must be written. */
public abstract class StringCallback implements Callback<String> {
    @Override
    public void onStart() {
    }

    @Override
    public abstract void onSuccess(Response<String> response);

    @Override
    public void onError(Response<String> response) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
