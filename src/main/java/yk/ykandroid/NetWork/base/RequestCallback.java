/*
 * Receives a request's outcome, each method given the proxy that made the call.
 */
package yk.ykandroid.NetWork.base;

public interface RequestCallback {
    void onError(Proxy proxy, Exception e);

    void onResponse(Proxy proxy, Response response);
}
