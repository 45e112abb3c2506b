// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2.serialization.SoapSerializationEnvelope):
// writes a SoapObject as a SOAP 1.1 (section 5 encoded) body and reads the response body back into
// SoapObjects, Vectors (for SOAP arrays) and Strings.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The single value inside the response element, a Vector of them when there are several, or
	 * null when there is none.
	 */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject)) {
			return bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		if (response.getPropertyCount() == 0) {
			return null;
		}
		if (response.getPropertyCount() == 1) {
			return response.getProperty(0);
		}
		return new Vector<Object>(response.propertyValues);
	}

	@Override
	public void write(OutputStream out) throws IOException {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:c=\"").append(ENC)
				.append("\" xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD).append("\">");
		xml.append("<v:Header />");
		xml.append("<v:Body v:encodingStyle=\"").append(ENC).append("\">");
		if (bodyOut instanceof SoapObject) {
			SoapObject body = (SoapObject) bodyOut;
			writeObject(xml, body.name, body, 0);
		}
		xml.append("</v:Body></v:Envelope>");
		out.write(xml.toString().getBytes("UTF-8"));
	}

	private void writeObject(StringBuilder xml, String elementName, SoapObject object, int depth) {
		String prefix = "";
		xml.append('<');
		if (object.namespace != null && object.namespace.length() > 0) {
			prefix = "n" + depth;
			xml.append(prefix).append(':').append(elementName).append(" xmlns:").append(prefix).append("=\"")
					.append(escape(object.namespace)).append('"');
		} else {
			xml.append(elementName);
		}
		for (int i = 0; i < object.attributeNames.size(); i++) {
			Object value = object.attributeValues.get(i);
			if (value != null) {
				xml.append(' ').append(object.attributeNames.get(i)).append("=\"")
						.append(escape(value.toString())).append('"');
			}
		}
		xml.append('>');
		for (int i = 0; i < object.propertyNames.size(); i++) {
			writeValue(xml, object.propertyNames.get(i), object.propertyValues.get(i), depth + 1);
		}
		xml.append("</").append(prefix.length() > 0 ? prefix + ":" : "").append(elementName).append('>');
	}

	private void writeValue(StringBuilder xml, String elementName, Object value, int depth) {
		if (value == null) {
			xml.append('<').append(elementName).append(" i:nil=\"true\" />");
		} else if (value instanceof SoapObject) {
			writeObject(xml, elementName, (SoapObject) value, depth);
		} else if (value instanceof List<?>) {
			List<?> items = (List<?>) value;
			xml.append('<').append(elementName).append(" i:type=\"c:Array\" c:arrayType=\"d:anyType[")
					.append(items.size()).append("]\">");
			for (Object item : items) {
				writeValue(xml, "item", item, depth + 1);
			}
			xml.append("</").append(elementName).append('>');
		} else {
			xml.append('<').append(elementName).append(" i:type=\"d:").append(xsdType(value)).append("\">")
					.append(escape(value.toString())).append("</").append(elementName).append('>');
		}
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer) {
			return "int";
		} else if (value instanceof Long) {
			return "long";
		} else if (value instanceof Double) {
			return "double";
		} else if (value instanceof Float) {
			return "float";
		} else if (value instanceof Boolean) {
			return "boolean";
		}
		return "string";
	}

	private static String escape(String text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG && parser.getDepth() == 2 && "Body".equals(parser.getName())) {
				break;
			}
		}
		if (type == XmlPullParser.END_DOCUMENT) {
			throw new XmlPullParserException("No SOAP body in the response");
		}
		bodyIn = null;
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		boolean fault = "Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace());
		Object body = readElement(parser);
		// ksoap2 keeps a fault as a SoapFault, itself an IOException, in bodyIn and throws it from
		// getResponse; this stub throws from parse instead, with only the fault code and text.
		if (fault) {
			throw new IOException("SOAP fault " + propertyText(body, "faultcode") + ": " + propertyText(body, "faultstring"));
		}
		bodyIn = body;
	}

	private static String propertyText(Object object, String name) {
		if (object instanceof SoapObject) {
			SoapObject soapObject = (SoapObject) object;
			int index = soapObject.propertyNames.indexOf(name);
			if (index >= 0) {
				return String.valueOf(soapObject.propertyValues.get(index));
			}
		}
		return null;
	}

	/**
	 * Reads the element at the parser (on its start tag) up to its end tag: null for xsi:nil, a
	 * Vector for a SOAP-encoded array, a SoapObject for an element with child elements (or only
	 * attributes), else its text.
	 */
	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		boolean nil = false;
		boolean array = false;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String namespace = parser.getAttributeNamespace(i);
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			if (XSI.equals(namespace) && ("nil".equals(name) || "null".equals(name))) {
				nil = "true".equals(value) || "1".equals(value);
			} else if (XSI.equals(namespace) && "type".equals(name)) {
				array |= value.equals("Array") || value.endsWith(":Array");
			} else if ("arrayType".equals(name)) {
				array = true;
			} else if (namespace == null || namespace.length() == 0) {
				object.addAttribute(name, value);
			}
		}
		StringBuilder text = new StringBuilder();
		List<Object> children = new ArrayList<Object>();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				String childName = parser.getName();
				Object child = readElement(parser);
				object.addProperty(childName, child);
				children.add(child);
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of the response");
			}
		}
		if (nil) {
			return null;
		}
		if (array) {
			return new Vector<Object>(children);
		}
		if (!children.isEmpty() || (object.attributeNames.size() > 0 && text.toString().trim().length() == 0)) {
			return object;
		}
		// Text always comes back as a String here, whatever its xsi:type; ksoap2 turns typed xsd
		// values into Integer, Boolean and the like, and untyped ones into SoapPrimitive.
		return text.toString();
	}
}
