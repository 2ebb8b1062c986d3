/*
 * Stand-in for AQuery (android-query), which no registry serves in the form this code calls:
 * real HTTP requests with HttpURLConnection on a background thread, the reply handed to the
 * callback on the main thread; images fetched the same way into their ImageView.
 */
package com.androidquery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Requests go through HttpURLConnection on a shared thread pool, and the callback is posted to the
 * main thread; unlike AQuery, nothing is cached in memory or on file.
 */
public class AQuery {

    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /** The view that id() chose, which image() loads into. */
    private View view;

    public AQuery(Context context) {
    }

    public AQuery(View view) {
        this.view = view;
    }

    public AQuery id(View view) {
        this.view = view;
        return this;
    }

    /** Shows preset in the chosen ImageView, then the image at url once it has been fetched. */
    public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId, Bitmap preset, int animId) {
        // memCache, fileCache, targetWidth and animId are ignored here, whereas AQuery caches the
        // bitmap, scales it to targetWidth and animates it in.
        ImageView imageView = (ImageView) view;
        if (preset != null) imageView.setImageBitmap(preset);
        NETWORK.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) MAIN.post(() -> imageView.setImageBitmap(bitmap));
            } catch (IOException e) {
                if (fallbackId != 0) MAIN.post(() -> imageView.setImageResource(fallbackId));
            }
        });
        return this;
    }

    public <T> AQuery ajax(String url, Class<T> type, AjaxCallback<T> cb) {
        return request("GET", url, null, null, cb);
    }

    /**
     * POSTs the params as multipart/form-data (boundary "*****"): a File part carries the file's
     * name, a byte[] part the param's name, both as application/octet-stream; other values are text.
     */
    public <T> AQuery ajax(String url, Map<String, ?> params, Class<T> type, AjaxCallback<T> cb) {
        // The body is always multipart, even with only text params, whereas AQuery sends a
        // URL-encoded form unless a value is a file or bytes.
        MultipartBody.Builder form = new MultipartBody.Builder("*****").setType(MultipartBody.FORM);
        for (Map.Entry<String, ?> param : params.entrySet()) {
            Object value = param.getValue();
            if (value instanceof File) {
                form.addFormDataPart(param.getKey(), ((File) value).getName(), RequestBody.create(OCTET_STREAM, (File) value));
            } else if (value instanceof byte[]) {
                form.addFormDataPart(param.getKey(), param.getKey(), RequestBody.create(OCTET_STREAM, (byte[]) value));
            } else {
                form.addFormDataPart(param.getKey(), String.valueOf(value));
            }
        }
        MultipartBody body = form.build();
        Buffer bytes = new Buffer();
        try {
            body.writeTo(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return request("POST", url, body.contentType().toString(), bytes.readByteArray(), cb);
    }

    /** Sends the JSON text with Content-Type application/json. */
    public <T> AQuery post(String url, JSONObject params, Class<T> type, AjaxCallback<T> cb) {
        return request("POST", url, "application/json", params.toString().getBytes(StandardCharsets.UTF_8), cb);
    }

    public <T> AQuery put(String url, JSONObject params, Class<T> type, AjaxCallback<T> cb) {
        return request("PUT", url, "application/json", params.toString().getBytes(StandardCharsets.UTF_8), cb);
    }

    private <T> AQuery request(String method, String url, String contentType, byte[] body, AjaxCallback<T> cb) {
        NETWORK.execute(() -> {
            int code;
            String message;
            JSONObject json = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                for (Map.Entry<String, String> header : cb.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                code = connection.getResponseCode();
                message = connection.getResponseMessage();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? "" : read(in);
                if (code == 200) {
                    try {
                        json = new JSONObject(text);
                    } catch (Exception notAnObject) {
                        json = null;
                    }
                }
            } catch (IOException e) {
                code = -101;
                message = e.getMessage();
            }
            final AjaxStatus status = new AjaxStatus(code, message);
            final JSONObject result = json;
            // The reply is always parsed as a JSONObject and cast to T whatever type was asked
            // for, unlike AQuery, which also delivers String, JSONArray and byte[] results.
            MAIN.post(() -> cb.callback(url, (T) result, status));
        });
        return this;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
