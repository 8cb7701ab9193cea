package com.obdanex.education.myokhttp.response;

import org.json.JSONObject;

/**
 * Answer of a MyOkHttp call, delivered on the main thread: a JSON object body, or why there is
 * none.
 */
public abstract class JsonResponseHandler {

    public abstract void onSuccess(int statusCode, JSONObject response);

    public abstract void onFailure(int statusCode, String error_msg);
}
