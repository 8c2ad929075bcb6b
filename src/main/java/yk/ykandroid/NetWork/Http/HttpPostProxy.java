package yk.ykandroid.NetWork.Http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;

public class HttpPostProxy extends HttpProxy {
    public HttpPostProxy(ProxyConfiguration config, OkHttpClient httpClient) {
        super(config, httpClient);
    }

    @Override
    public void request(Map<String, String> params, RequestCallback callback) {
        // The params go as a form-encoded body.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                body.add(key, params.get(key));
            }
        }

        Request request = new Request.Builder()
                .url(this.url)
                .post(body.build())
                .build();

        Call call = this.httpClient.newCall(request);
        try {
            Response response = call.execute();
            HttpResponse hr = new HttpResponse(response.isSuccessful(), response.body().string());
            callback.onResponse(this, hr);
        } catch (IOException e) {
            callback.onError(this, e);
        }
    }
}
