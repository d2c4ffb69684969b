package com.dorlaren.findatherapist;

import java.io.IOException;
import java.net.URI;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One SOAP 1.1 call (.NET style) of a web method: build the request, add its parameters, then
 * send it and read the reply. All SOAP calls of the app go through here.
 */
public class WebService {

    String namespace, url, soapAction, methodName;

    public WebService(String namespace, String url, String soapAction, String methodName) {
        this.namespace = namespace;
        this.url = serverUrl(url);
        this.soapAction = soapAction;
        this.methodName = methodName;
    }

    /**
     * With the JVM system property server.url set (never on a phone), the call goes to that
     * scheme, host and port with its own path kept; unset, the given address stays.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI base = URI.create(server), own = URI.create(url);
        return base.getScheme() + "://" + base.getRawAuthority() + own.getRawPath()
                + (own.getRawQuery() == null ? "" : "?" + own.getRawQuery());
    }

    public SoapObject getSoapRequest() {
        return new SoapObject(namespace, methodName);
    }

    public SoapObject setParameter(SoapObject request, String name, Object value) {
        return request.addProperty(name, value);
    }

    public SoapSerializationEnvelope getEnvelope(SoapObject request) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        return envelope;
    }

    /** Sends the call; returns the reply's response element (the method's result is property 0). */
    public SoapObject getResponse(SoapSerializationEnvelope envelope) throws IOException {
        new HttpTransportSE(url).call(soapAction, envelope);
        return (SoapObject) envelope.bodyIn;
    }

    /** Sends the call; returns the method's result as text, or null when there is none. */
    public String getResponseString(SoapSerializationEnvelope envelope) throws IOException {
        new HttpTransportSE(url).call(soapAction, envelope);
        Object response = envelope.getResponse();
        return response == null ? null : response.toString();
    }
}
