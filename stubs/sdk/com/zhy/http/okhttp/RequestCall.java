// Stand-in for okhttputils' request call: builds the okhttp3 multipart POST, runs it
// asynchronously and hands the outcome to the StringCallback on the Android main thread.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class RequestCall {
    private final PostFormBuilder builder;

    RequestCall(PostFormBuilder builder) {
        this.builder = builder;
    }

    public void execute(final StringCallback callback) {
        final Request request;
        try {
            // A missing or malformed url reaches onError here, on the main thread with a null
            // call; okhttputils instead throws from build() when the url is null.
            request = buildRequest();
        } catch (RuntimeException e) {
            // bad url, header or missing parts: reported like a failed call
            deliverError(callback, null, e);
            return;
        }
        OkHttpUtils.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        deliverError(callback, call, new IOException("HTTP " + r.code() + " " + r.message()));
                        return;
                    }
                    deliverResponse(callback, r.body().string());
                } catch (IOException e) {
                    deliverError(callback, call, e);
                }
            }
        });
    }

    private Request buildRequest() {
        // The body is always multipart/form-data here, even when no file was added; okhttputils
        // sends a url-encoded form in that case.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : builder.params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (PostFormBuilder.FilePart part : builder.files) {
            String type = URLConnection.guessContentTypeFromName(part.file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            body.addFormDataPart(part.name, part.filename, RequestBody.create(mediaType, part.file));
        }
        Request.Builder request = new Request.Builder().url(builder.url).tag(builder.tag);
        for (String[] header : builder.headers) {
            request.addHeader(header[0], header[1]);
        }
        // the multipart body's own Content-Type (with its boundary) replaces any header given
        return request.post(body.build()).build();
    }

    private void deliverError(final StringCallback callback, final Call call, final Exception e) {
        if (callback == null) {
            return;
        }
        final int id = builder.id;
        OkHttpUtils.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    private void deliverResponse(final StringCallback callback, final String response) {
        if (callback == null) {
            return;
        }
        final int id = builder.id;
        OkHttpUtils.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response, id);
            }
        });
    }
}
