/*
 * Holds the succeed flag and, as WsProxy fills it, the jsonResult text on success or the exception
 * text on failure.
 */
package yk.ykandroid.NetWork.WebService;

import yk.ykandroid.NetWork.base.Impl.AbstractResponse;

public class WsResponse extends AbstractResponse {
    protected boolean success;
    protected String response;

    public WsResponse(boolean success, String response) {
        this.success = success;
        this.response = response;
    }

    @Override
    public boolean isSuccessful() {
        return this.success;
    }

    @Override
    public String getResponse() {
        return this.response;
    }
}
