/*
 * Stand-in for AQuery's (android-query) AjaxCallback: the request headers, and the callback that
 * receives the reply on the main thread.
 */
package com.androidquery.callback;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxCallback<T> {

    final Map<String, String> headers = new LinkedHashMap<>();

    public AjaxCallback<T> header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Called on the main thread; object is null unless the server answered 200 with a JSON object. */
    public void callback(String url, T object, AjaxStatus status) {
    }
}
