// Stand-in for okhttputils' string callback: the two methods this app overrides,
// called on the Android main thread with the id given to the builder.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    /** The call failed, or answered with a non-2xx status. {@code call} is null if the request could not be built. */
    public abstract void onError(Call call, Exception e, int id);

    /** The response body of a successful (2xx) call. */
    public abstract void onResponse(String response, int id);
}
