/*
 * Single shared wrapper that sends form or JSON POSTs asynchronously. post and postJson only build
 * the Request. enqueue runs it on OkHttp's threads, reads the whole body and sorts the outcome,
 * then posts every handler call through a main-looper Handler.
 */
package com.obdanex.education.myokhttp;

import android.os.Handler;
import android.os.Looper;

import com.obdanex.education.myokhttp.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP calls on OkHttp. Every answer reaches its handler on the main thread: a JSON
 * object body to onSuccess; a failed call, a non-2xx answer or a body that is not a JSON object
 * to onFailure.
 */
public class MyOkHttp {

    /**
     * Content type for postJson bodies, declaring the JSON text as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static MyOkHttp instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client = new OkHttpClient();

    /**
     * The method is synchronized so that two threads arriving together cannot both see null and
     * build two instances.
     */
    public static synchronized MyOkHttp getInstance() {
        if (instance == null) {
            instance = new MyOkHttp();
        }
        return instance;
    }

    /**
     * The client every call goes through; a run or a test may hand in one of its own.
     */
    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void post(String url, Map<String, ?> params, JsonResponseHandler handler) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            // String.valueOf turns each value into text, so a number 5 is sent as "5" and a null
            // value as "null".
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), handler);
    }

    public void postJson(String url, String json, JsonResponseHandler handler) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), handler);
    }

    private void enqueue(Request request, final JsonResponseHandler handler) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A transport failure has no HTTP status, so 0 is passed as the code.
                deliverFailure(handler, 0, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                String body;
                try {
                    // The body is read before the status check, so a read error still reports the
                    // HTTP code; string() consumes and closes the body.
                    body = response.body().string();
                } catch (IOException e) {
                    deliverFailure(handler, code, e.toString());
                    return;
                }
                if (!response.isSuccessful()) {
                    // A 404, for example, reaches onFailure(404, "fail status=404"), and its body
                    // is dropped.
                    deliverFailure(handler, code, "fail status=" + code);
                    return;
                }
                try {
                    // Parsing stays on the network thread. A body that is valid JSON but not an
                    // object, such as [1], fails here.
                    final JSONObject json = new JSONObject(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(code, json);
                        }
                    });
                } catch (JSONException e) {
                    deliverFailure(handler, code, "fail parse jsonobject, body=" + body);
                }
            }
        });
    }

    private void deliverFailure(final JsonResponseHandler handler, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(code, message);
            }
        });
    }
}
