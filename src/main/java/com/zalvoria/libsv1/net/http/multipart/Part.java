package com.zalvoria.libsv1.net.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** One part of a multipart/form-data body. */
public abstract class Part {

	/**
	 * Headers, boundaries and text values are all written in UTF-8.
	 */
	static final Charset UTF8 = Charset.forName("UTF-8");

	protected final String mName;

	protected Part(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** The part's Content-Disposition and Content-Type lines. */
	protected abstract String getHeaders();

	protected abstract byte[] getData();

	/** Writes the part after its boundary line. */
	public void writeTo(OutputStream out, String boundary) throws IOException {
		// Boundary line, headers, then the empty line that ends the headers.
		out.write(("--" + boundary + "\r\n" + getHeaders() + "\r\n").getBytes(UTF8));
		out.write(getData());
		// The CRLF after the body comes before the next boundary line.
		out.write("\r\n".getBytes(UTF8));
	}

	/** Writes all parts and the closing boundary. */
	public static void writeAll(Part[] parts, OutputStream out, String boundary) throws IOException {
		for (Part part : parts) {
			part.writeTo(out, boundary);
		}
		// The closing boundary ends with "--"; with no parts only this line is written.
		out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
	}
}
