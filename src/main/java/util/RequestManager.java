/*
 * Sends HTTP requests with OkHttp and hands the reply text back on the main thread. One shared
 * instance holds the client and a Handler on the main looper. requestAsyn queues the call.
 * OkHttp's callback thread reads the body, and successCallBack or failedCallBack post the outcome
 * to the caller's ReqCallBack.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import myapp.MyApp;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求:OkHttp 异步请求,结果回到主线程
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    /**
     * volatile lets getInstance read it outside the lock once it has been set.
     */
    private static volatile RequestManager mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler okHttpHandler;

    private RequestManager(Context context) {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // Posting through this Handler is what moves results off OkHttp's worker thread.
        okHttpHandler = new Handler(context.getMainLooper());
    }

    /**
     * Only the first call's context is used; its application context is kept, not the activity
     * passed in.
     */
    public static RequestManager getInstance(Context context) {
        RequestManager inst = mInstance;
        if (inst == null) {
            synchronized (RequestManager.class) {
                inst = mInstance;
                if (inst == null) {
                    inst = new RequestManager(context.getApplicationContext());
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    public <T> Call requestAsyn(String actionUrl, int requestType, Map<String, String> paramsMap, final ReqCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder().url(actionUrl).addHeader("User-Agent", MyApp.RequestVersion);
        // With no parameters, no body is set and the request stays a GET; any parameter turns it
        // into a form POST.
        if (paramsMap != null && !paramsMap.isEmpty()) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // Null values are sent as empty fields.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            builder.post(body.build());
        }
        Call call = mOkHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString());
                failedCallBack("访问失败", callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read for every reply, also for error codes. Non-2xx replies report
                // 服务器错误, network failures 访问失败.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    // The result handed on is the body text itself.
                    successCallBack((T) body, callBack);
                } else {
                    failedCallBack("服务器错误", callBack);
                }
            }
        });
        return call;
    }

    private <T> void successCallBack(final T result, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callBack is accepted: the request still runs and its outcome is dropped.
                if (callBack != null) {
                    callBack.onReqSuccess(result);
                }
            }
        });
    }

    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }
}
