package com.zalvoria.libsv2.util.qupai.common;

/** The short video recorder's settings. */
public class Contant {
	/** Seconds of the longest recording. */
	public static final int DEFAULT_DURATION_LIMIT = 8;
	/** Bits a second. */
	public static final int DEFAULT_BITRATE = 2000 * 1000;
	/** No watermark file: the recorder is told position -1, so it draws none. */
	public static final String WATER_MARK_PATH = "";
}
