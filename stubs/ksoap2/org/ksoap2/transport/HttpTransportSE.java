/* Stand-in for the ksoap2 HttpTransportSE: posts a SOAP 1.1 envelope over HTTP and reads the reply. */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Sends envelope.bodyOut and fills envelope.bodyIn; a Fault throws SoapFault, another non-200 IOException. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] data = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    envelope.parseResponse(in);
                }
                return;
            }
            // The server sends a Fault with status 500; parseResponse throws it as SoapFault.
            InputStream error = connection.getErrorStream();
            if (error != null) {
                try (InputStream in = error) {
                    envelope.parseResponse(in);
                } catch (XmlPullParserException notSoap) {
                    // Not a SOAP body: report the status below.
                }
            }
            throw new IOException("HTTP " + status);
        } finally {
            connection.disconnect();
        }
    }
}
