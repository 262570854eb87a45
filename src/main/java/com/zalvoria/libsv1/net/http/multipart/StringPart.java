/*
 * Gives a text form field its headers and its value as UTF-8 bytes for Part.writeTo.
 */
package com.zalvoria.libsv1.net.http.multipart;

/** A text field of a multipart body, in UTF-8. */
public class StringPart extends Part {

	private final String mValue;

	public StringPart(String name, String value) {
		super(name);
		// A null value is sent as an empty field, so getData never meets null.
		mValue = value == null ? "" : value;
	}

	@Override
	protected String getHeaders() {
		return "Content-Disposition: form-data; name=\"" + mName + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n";
	}

	@Override
	protected byte[] getData() {
		return mValue.getBytes(UTF8);
	}
}
