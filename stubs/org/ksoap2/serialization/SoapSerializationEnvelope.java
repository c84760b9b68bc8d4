// Stand-in for kSOAP2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the outgoing
// SoapObject tree as a SOAP 1.1 envelope and reads an answer envelope back into SoapObject /
// SoapPrimitive properties, or into a SoapFault.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the body's children are written in the body element's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The single property of the answer's body element (a Vector when there are several). */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) {
            return null;
        }
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    /** The request as SOAP 1.1 XML text. */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        // Only the v prefix is declared here, while kSOAP2 also declares the schema-instance and
        // schema prefixes that its type attributes use.
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject root = (SoapObject) bodyOut;
            if (dotNet) {
                sb.append('<').append(root.getName()).append(" xmlns=\"").append(escape(root.getNamespace())).append("\">");
                writeProperties(sb, root);
                sb.append("</").append(root.getName()).append('>');
            } else {
                sb.append("<n0:").append(root.getName()).append(" xmlns:n0=\"").append(escape(root.getNamespace())).append("\">");
                writeProperties(sb, root);
                sb.append("</n0:").append(root.getName()).append('>');
            }
        }
        sb.append("</v:Body>");
        sb.append("</v:Envelope>");
        return sb.toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject obj) {
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            String name = obj.getPropertyName(i);
            Object value = obj.getProperty(i);
            if (value == null) {
                // A null value goes out as an empty element, which a receiver reads as an empty
                // string, whereas kSOAP2 by default marks a null property with an xsi null
                // attribute set to true.
                sb.append('<').append(name).append(" />");
                continue;
            }
            // No xsi:type attribute is written, and every simple value goes out as its
            // String.valueOf text, while kSOAP2 types each simple value unless its implicit types
            // are switched on.
            sb.append('<').append(name).append('>');
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value);
            } else {
                sb.append(escape(String.valueOf(value)));
            }
            sb.append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads an answer envelope: bodyIn becomes the body's element, or a SoapFault. */
    public void parse(InputStream in, String encoding) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, encoding);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
            SoapFault fault = new SoapFault(version);
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object value = read(parser);
                String text = value == null ? null : value.toString();
                if (name.equals("faultcode")) fault.faultcode = text;
                else if (name.equals("faultstring")) fault.faultstring = text;
                else if (name.equals("faultactor")) fault.faultactor = text;
                else if (name.equals("detail")) fault.detail = text;
            }
            bodyIn = fault;
        } else {
            Object body = read(parser);
            if (body instanceof SoapPrimitive) {
                body = new SoapObject(parser.getNamespace(), parser.getName());
            }
            bodyIn = body;
        }
    }

    /** An element with child elements becomes a SoapObject; one with only text a SoapPrimitive. */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject obj = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (obj == null) obj = new SoapObject(namespace, name);
                String child = parser.getName();
                obj.addProperty(child, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        return obj != null ? obj : new SoapPrimitive(namespace, name, text.toString());
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }
}
