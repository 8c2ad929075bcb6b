/* Stand-in for the ksoap2 SoapFault: a SOAP Fault reply, with the faultstring as message. */
package org.ksoap2;

import java.io.IOException;

/**
 * Carries only the message; ksoap2's SoapFault also has faultcode and faultstring fields.
 */
public class SoapFault extends IOException {
    public SoapFault(String faultString) {
        super(faultString);
    }
}
