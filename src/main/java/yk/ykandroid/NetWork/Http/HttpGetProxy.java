/*
 * Sends a blocking GET through the shared OkHttp client. Each parameter is URL-encoded as UTF-8
 * and appended to the configured url. The status flag and full body text are wrapped in an
 * HttpResponse for onResponse. Encoding and I/O failures go to onError.
 */
package yk.ykandroid.NetWork.Http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;

public class HttpGetProxy extends HttpProxy {
    public HttpGetProxy(ProxyConfiguration config, OkHttpClient httpClient) {
        super(config,httpClient);
    }

    @Override
    public void request(Map<String, String> params, RequestCallback callback) {
        String requestUrl = this.url;
        if (params != null) {
            String paramUrl = "";
            for (String key : params.keySet()) {
                try {
                    // Every pair, the first included, starts with "&", so the configured url has
                    // to carry the "?" already: url "p?a=1" with {b: "x y"} gives "p?a=1&b=x+y".
                    paramUrl += "&"+key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    callback.onError(this,e);
                    return;
                }
            }
            requestUrl += paramUrl;
        }

        Request request = new Request.Builder()
                .url(requestUrl)
                .build();

        Call call = this.httpClient.newCall(request);
        try {
            // execute blocks the calling thread, and the callback then runs on that same thread.
            Response response = call.execute();
            // A non-2xx status still reaches onResponse, with the flag false; only transport
            // failures reach onError.
            HttpResponse hr = new HttpResponse(response.isSuccessful(), response.body().string());
            callback.onResponse(this, hr);
        } catch (IOException e) {
            callback.onError(this, e);
        }
    }
}
