package com.zalvoria.libsv2.util.qupai.utils;

/** File name helpers of the recorder. */
public class FileUtils {

	/** The text with every character but letters, digits, '_' and '-' removed, for use as a file name. */
	public static String deleteSpecialChar(String text) {
		// Example: "a b/c.mp4" becomes "abcmp4". The dot goes too, so add any extension after
		// this.
		return text.replaceAll("[^A-Za-z0-9_-]", "");
	}
}
