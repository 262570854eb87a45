package com.zalvoria.libsv2.util.qupai.common;

/** Request codes of the recorder's screens. */
public class RequestCode {
	/** The record page; its result carries the video (see RecordResult). */
	public static final int RECORDE_SHOW = 1001;
}
