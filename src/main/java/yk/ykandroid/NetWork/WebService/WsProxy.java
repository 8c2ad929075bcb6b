/*
 * Calls a SOAP 1.1 operation with ksoap2. Parameters become properties of a request object named
 * by namespace and method. The envelope is posted to the configured url under the action
 * namespace+method. The reply's succeed flag picks whether jsonResult or exception text goes into
 * the WsResponse. The call blocks the calling thread.
 */
package yk.ykandroid.NetWork.WebService;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import yk.ykandroid.NetWork.base.Impl.AbstractProxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

public class WsProxy extends AbstractProxy {
    protected String nameSpace;
    protected String method;
    protected String url;

    /**
     * Values are read once. WsProxyFactory supplies nameSpace and url, while method comes from the
     * caller; missing ones become "".
     */
    public WsProxy(ProxyConfiguration config) {
        super(config);
        this.nameSpace = config.getAttr("nameSpace");
        this.method = config.getAttr("method");
        this.url = config.getAttr("url");
    }

    @Override
    public void request(Map<String, String> params) {
        this.request(params, defaultCallback);
    }

    @Override
    public void request(Map<String, String> params, RequestCallback callback) {
        SoapObject rpc = new SoapObject(nameSpace, method);
        if (params != null) {
            for (String key : params.keySet()) {
                // Properties are added in the map's iteration order, which for a HashMap is
                // unspecified.
                rpc.addProperty(key, params.get(key));
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // dotNet mode makes ksoap2 serialize the body in the form .NET services expect.
        envelope.dotNet = true;
        HttpTransportSE ht = new HttpTransportSE(this.url);
        // Plain concatenation: nameSpace "ns/" and method "Get" give "ns/Get".
        String action = nameSpace + method;
        try {
            ht.call(action, envelope);
            // When the reply has no result object, onError is told so.
            if (envelope.getResponse() != null) {
                SoapObject soapObject = (SoapObject) envelope.getResponse();
                // Boolean.valueOf is true only for "true" in any letter case; any other text takes
                // the failure branch.
                boolean ret = Boolean.valueOf(soapObject.getProperty("succeed").toString());
                Response response = null;
                if (ret) {
                    response = new WsResponse(ret, soapObject.getProperty("jsonResult").toString());
                } else {
                    response = new WsResponse(ret, soapObject.getProperty("exception").toString());
                }
                callback.onResponse(this, response);
            } else {
                callback.onError(this, new Exception("服务无返回结果"));
            }
        } catch (Exception e) {
            // Transport, parsing and cast errors all end here, and so does any runtime exception
            // thrown by onResponse.
            callback.onError(this, e);
        }
    }
}
