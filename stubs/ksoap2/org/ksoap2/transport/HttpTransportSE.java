// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Posts a SOAP 1.1 envelope to a URL over HTTP(S) and reads the reply into the envelope. */
public class HttpTransportSE {

    private static final int TIMEOUT_MS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.write();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            // A SOAP 1.1 fault comes with status 500; its body is read like any other reply.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream reply = in) {
                envelope.parse(reply);
            } catch (IOException e) {
                throw status < 400 ? e : new IOException("HTTP " + status + ": " + e.getMessage(), e);
            }
        } finally {
            connection.disconnect();
        }
    }
}
