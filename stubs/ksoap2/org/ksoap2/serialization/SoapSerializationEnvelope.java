/* Stand-in for the ksoap2 SoapSerializationEnvelope: writes a SoapObject as a SOAP 1.1 request and reads the reply. */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Accepted for the caller; the request format is the same either way. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The reply's result element as a SoapObject, or null when there is none. */
    public Object getResponse() throws SoapFault {
        return bodyIn;
    }

    @Override
    public byte[] createRequestData() {
        SoapObject rpc = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        sb.append('<').append(rpc.name).append(" xmlns=\"").append(escape(rpc.namespace)).append("\">");
        for (Map.Entry<String, Object> p : rpc.properties.entrySet()) {
            sb.append('<').append(p.getKey()).append('>');
            if (p.getValue() != null) {
                sb.append(escape(p.getValue().toString()));
            }
            sb.append("</").append(p.getKey()).append('>');
        }
        sb.append("</").append(rpc.name).append("></soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        bodyIn = null;
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        // Elements are matched by local name, whatever their prefix.
        while (p.next() != XmlPullParser.START_TAG || !"Body".equals(p.getName())) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
        if (p.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        if ("Fault".equals(p.getName())) {
            SoapObject fault = (SoapObject) read(p, new SoapObject(p.getNamespace(), p.getName()));
            Object faultString = fault.properties.get("faultstring");
            throw new SoapFault(faultString != null ? faultString.toString() : "SOAP Fault");
        }
        // This reads the first child of the response element, so bodyIn holds the single result,
        // not the response element that ksoap2 keeps there.
        if (p.nextTag() == XmlPullParser.START_TAG) {
            bodyIn = read(p, new SoapObject(p.getNamespace(), p.getName()));
        }
    }

    /**
     * Reads the current element up to its end tag: child elements go into a SoapObject (the given
     * one, or a new one), otherwise the element's text is returned.
     */
    private static Object read(XmlPullParser p, SoapObject object) throws IOException, XmlPullParserException {
        String namespace = p.getNamespace();
        String name = p.getName();
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = p.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (type == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String child = p.getName();
                object.addProperty(child, read(p, null));
            }
        }
        return object != null ? object : text.toString();
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
