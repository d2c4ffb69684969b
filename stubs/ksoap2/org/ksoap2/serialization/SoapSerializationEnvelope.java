// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the outgoing SoapObject as a SOAP 1.1 envelope and reads a reply's body back into
 * SoapObjects.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET style: the call's parameters are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply's response element (the method's result), or null. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** The request document, UTF-8. */
    public byte[] write() {
        // ksoap2's write takes an XmlSerializer and writes into it; this stub builds the whole
        // request document itself and returns its bytes.
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"" + ENV + "\">"
                + "<soap:Body>");
        String tag = dotNet ? call.name : "n0:" + call.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(call.namespace)).append("\">");
        writeProperties(sb, call);
        sb.append("</").append(tag).append("></soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.names.get(i);
            Object value = object.values.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
                continue;
            }
            sb.append('<').append(name).append('>');
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value);
            } else {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** Reads a reply: bodyIn becomes the body's first element; a SOAP Fault is thrown. */
    public void parse(InputStream in) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstChild(root, "Body");
        Element response = body == null ? null : firstChild(body, null);
        if (response == null) {
            throw new IOException("SOAP reply without a body");
        }
        if (ENV.equals(response.getNamespaceURI()) && "Fault".equals(response.getLocalName())) {
            Element code = firstChild(response, "faultcode");
            Element text = firstChild(response, "faultstring");
            throw new IOException("SOAP fault " + (code == null ? "" : code.getTextContent().trim())
                    + ": " + (text == null ? "" : text.getTextContent().trim()));
        }
        bodyIn = readObject(response);
    }

    /** A text element gives its text, an empty one an empty "anyType", any other a SoapObject. */
    private static Object read(Element element) {
        if (firstChild(element, null) != null) {
            return readObject(element);
        }
        String text = element.getTextContent();
        // A text element comes back here as a plain String, where ksoap2 wraps it in a
        // SoapPrimitive whose toString gives the text.
        return text.isEmpty() ? new SoapObject(element.getNamespaceURI(), "anyType") : text;
    }

    private static SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.addProperty(n.getLocalName(), read((Element) n));
            }
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
