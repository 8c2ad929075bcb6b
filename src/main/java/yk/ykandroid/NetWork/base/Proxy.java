/*
 * A request endpoint; the one-argument form leaves the callback to the implementation.
 */
package yk.ykandroid.NetWork.base;

import java.util.Map;

public interface Proxy {
    void request(Map<String, String> params);

    void request(Map<String, String> params, RequestCallback callback);
}
