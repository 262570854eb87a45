package com.zalvoria.libsv2.api;

import com.google.common.io.Files;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.net.http.multipart.FilePart;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.net.http.multipart.StringPart;
import com.zalvoria.libsv2.user.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of a course (type: the kind of picture). Each call answers the course's whole
 * picture list in items {id, thumbnailUrl, imgUrl}; a local file that can't be read gives a local
 * error naming it. getImageUrl and uploadImage each upload one picture on its own.
 */
public class ApiUpload {

	/**
	 * Adds one picture to the course. The server answers the whole picture list, as the class
	 * comment says.
	 */
	public static DataResult addImage(String courseId, int type, String localPath) {
		return post("common/addImage", localPath, "courseId", courseId, "type", String.valueOf(type));
	}

	public static DataResult replaceImage(String imageId, String courseId, int type, String localPath) {
		return post("common/replaceImage", localPath, "id", imageId, "courseId", courseId, "type", String.valueOf(type));
	}

	public static DataResult delImage(String imageId, String courseId, int type) {
		// A null path sends only the fields, with no "image" part.
		return post("common/delImage", null, "id", imageId, "courseId", courseId, "type", String.valueOf(type));
	}

	/**
	 * Uploads a local picture of a kind (5 news and activities, 8 a user's head); detailinfo holds its
	 * "imgUrl" and "thumbnailUrl". original is handed to the server with the picture.
	 */
	public static DataResult getImageUrl(int type, String localPath, boolean original) {
		return post("common/uploadImage", localPath, "type", String.valueOf(type), "original", String.valueOf(original));
	}

	/** Uploads a local picture of a kind, as getImageUrl does but without "original". */
	public static DataResult uploadImage(int type, String localPath) {
		return post("common/uploadImage", localPath, "type", String.valueOf(type));
	}

	/** Posts the fields (name, value pairs) and the file as the multipart "image". */
	private static DataResult post(String path, String localPath, String... fields) {
		// userId and userToken always come first and are read at each call, so a sign-in between
		// calls is picked up.
		List<Part> parts = new ArrayList<Part>(Arrays.<Part>asList(new StringPart("userId", UserInfo.getUserId()),
				new StringPart("userToken", UserInfo.getUserToken())));
		// Fields go in name, value pairs. An odd last name is dropped: five fields give two parts.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			parts.add(new StringPart(fields[i], fields[i + 1]));
		}
		if (localPath != null) {
			File file = new File(localPath);
			try {
				// The whole file is read into memory. The part is always named "image" and carries
				// the file's own name.
				parts.add(new FilePart("image", Files.toByteArray(file), file.getName()));
			} catch (IOException e) {
				// A read failure returns at once, and nothing is posted.
				return unreadable(file);
			}
		}
		return DataCenter.doFormPost(path, parts.toArray(new Part[parts.size()]), null);
	}

	/** The local error of a picture file that can't be read, naming it. */
	static DataResult unreadable(File file) {
		DataResult result = new DataResult();
		result.hasError = true;
		result.localError = true;
		result.message = "图片读取失败: " + file.getName();
		return result;
	}

	/** Uploads a local picture in place of the one at oldUrl, which the server drops. */
	public static DataResult replaceImageUrl(int type, String newLocalPath, String oldUrl) {
		return post("common/replaceImageUrl", newLocalPath, "type", String.valueOf(type), "oldUrl", oldUrl);
	}

	/** Drops an uploaded picture. */
	public static DataResult delImageUrl(String url) {
		return post("common/delImageUrl", null, "url", url);
	}
}
