/*
 * Holds the success flag and full body text of one HTTP reply; this class never changes them after
 * construction.
 */
package yk.ykandroid.NetWork.Http;

import yk.ykandroid.NetWork.base.Impl.AbstractResponse;

public class HttpResponse extends AbstractResponse {
    protected boolean successful;
    protected String response;

    public HttpResponse(boolean successful, String response) {
        this.successful = successful;
        this.response = response;
    }

    @Override
    public boolean isSuccessful() {
        return this.successful;
    }

    @Override
    public String getResponse() {
        return this.response;
    }
}
