// Stand-in for ksoap2's SoapEnvelope (org.ksoap2.SoapEnvelope): the SOAP 1.1 envelope with the
// outgoing body (bodyOut) and the parsed incoming body (bodyIn).
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract and stream-based here; ksoap2's SoapEnvelope is a concrete class that writes to an
 * XmlSerializer and parses from an XmlPullParser.
 */
public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/**
	 * Writes the whole envelope (UTF-8 XML) with bodyOut in its body.
	 */
	public abstract void write(OutputStream out) throws IOException;

	/**
	 * Reads a whole envelope and sets bodyIn from the first element of its body; a SOAP fault
	 * throws an IOException with the fault code and text.
	 */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
