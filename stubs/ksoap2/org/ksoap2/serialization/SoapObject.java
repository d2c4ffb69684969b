// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element of a SOAP message: its namespace, its name and its child elements as ordered
 * properties. A property's value is a String (a text element), a nested SoapObject, or for an
 * empty element an empty SoapObject named "anyType".
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
