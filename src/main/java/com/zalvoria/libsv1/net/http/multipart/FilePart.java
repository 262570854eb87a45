package com.zalvoria.libsv1.net.http.multipart;

/** A file of a multipart body; with no file name given, the part's name stands in for it. */
public class FilePart extends Part {

	private final byte[] mData;
	private final String mFileName;

	public FilePart(String name, byte[] data, String fileName) {
		super(name);
		mData = data;
		// A null file name falls back to the part's name.
		mFileName = fileName == null ? name : fileName;
	}

	@Override
	protected String getHeaders() {
		return "Content-Disposition: form-data; name=\"" + mName + "\"; filename=\"" + mFileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n";
	}

	@Override
	protected byte[] getData() {
		return mData;
	}
}
