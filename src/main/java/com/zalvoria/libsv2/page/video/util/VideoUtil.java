package com.zalvoria.libsv2.page.video.util;

/** Settings of the video player. */
public class VideoUtil {

	/** The access key that Baidu issues for the player SDK; none is issued to this build. */
	public static String BVideoKey = "";
}
