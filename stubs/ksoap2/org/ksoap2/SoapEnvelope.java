/* Stand-in for the ksoap2 SoapEnvelope: the SOAP 1.1 envelope that the transport sends and fills. */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;

    /** The outgoing body element. */
    public Object bodyOut;
    /** The result element of the reply, or null. */
    public Object bodyIn;

    /** Only SOAP 1.1 is written, whatever the version. */
    public SoapEnvelope(int version) {
    }

    /** The request document, UTF-8. */
    public abstract byte[] createRequestData();

    /** Reads a reply document into bodyIn; a Fault in the body throws SoapFault. */
    public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
