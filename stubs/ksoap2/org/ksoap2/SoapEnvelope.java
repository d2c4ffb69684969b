// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2;

/** The SOAP envelope versions; only SOAP 1.1 is spoken. */
public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The body read from the reply: the SoapObject of the method's response element. */
    public Object bodyIn;
    /** The body to send: the SoapObject of the method call. */
    public Object bodyOut;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
