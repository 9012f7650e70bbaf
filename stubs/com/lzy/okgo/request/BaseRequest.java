// Stand-in for the unserved library OkGo (com.lzy.okgo): only the members this app calls, written from its callers.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * One HTTP call being set up. Params go in the query string, except for methods with a body (POST, PUT),
 * which send them as a url-encoded form unless isSpliceUrl(true). The call runs on OkHttp's dispatcher;
 * the callback is told on the main thread.
 */
public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {
    private final String url;
    private final String method;
    private final boolean hasBody;
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean spliceUrl;

    BaseRequest(String url, String method, boolean hasBody) {
        this.url = url;
        this.method = method;
        this.hasBody = hasBody;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** Sets a param; a null value leaves it out. */
    public R params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return self();
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    /** Accepted for the call form; there is no cache, so every mode fetches. */
    public R cacheMode(CacheMode mode) {
        return self();
    }

    /** true: params go in the query string even for POST/PUT. */
    public R isSpliceUrl(boolean splice) {
        this.spliceUrl = splice;
        return self();
    }

    okhttp3.Request build() {
        boolean inQuery = spliceUrl || !hasBody;
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (inQuery) {
                urlBuilder.addQueryParameter(p.getKey(), p.getValue());
            } else {
                form.add(p.getKey(), p.getValue());
            }
        }
        RequestBody body = hasBody ? form.build() : null;
        return new okhttp3.Request.Builder().url(urlBuilder.build()).method(method, body).build();
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart();
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        OkGo.getInstance().getOkHttpClient().newCall(build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, null, 0, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Every status outside 200 to 299 is an error here, while OkGo fails only on
                    // 404 and 5xx and converts other bodies as successes.
                    if (!response.isSuccessful()) {
                        deliver(main, callback, null, response.code(),
                                new IOException("HTTP " + response.code()));
                    } else {
                        deliver(main, callback, callback.convertResponse(response), response.code(), null);
                    }
                } catch (Throwable t) {
                    deliver(main, callback, null, response.code(), t);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(Handler main, final Callback<T> callback, T body, int code, final Throwable error) {
        final Response<T> result = new Response<>(body, code, error);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
                callback.onFinish();
            }
        });
    }
}
