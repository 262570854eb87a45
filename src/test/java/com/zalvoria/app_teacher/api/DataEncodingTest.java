package com.zalvoria.app_teacher.api;

import android.os.Bundle;
import android.os.Parcel;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.net.http.multipart.FilePart;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.net.http.multipart.StringPart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataEncodingTest {

	@Test
	public void envelopeIsReadWithTypedValuesAndNesting() throws Exception {
		DataResult result = DataResult.fromJSON(new JSONObject("{\"hasError\":false,\"message\":\"ok\","
				+ "\"detailinfo\":{\"count\":3,\"flag\":\"1\",\"list\":[{\"id\":\"a\"}],\"gone\":null},"
				+ "\"items\":[{\"id\":1},{\"id\":2}]}"));
		assertEquals("ok", result.message);
		assertEquals(3, result.detailinfo.getInt("count"));
		assertTrue(result.detailinfo.getBool("flag"));
		assertEquals("a", result.detailinfo.getDataItemArray("list").getItem(0).getString("id"));
		assertEquals("", result.detailinfo.getString("gone"));
		assertNull(result.detailinfo.getDataItemArray("count"));
		assertEquals(2, result.getItem(1).getInt("id"));

		DataResult empty = DataResult.fromJSON(new JSONObject("{\"hasError\":true,\"message\":\"no\"}"));
		assertTrue(empty.hasError);
		assertEquals(0, empty.getItemsCount());
		assertTrue(empty.detailinfo.isEmpty());
	}

	@Test
	public void resultSurvivesAParcelAndCopiesCompareByContent() {
		DataResult result = new DataResult();
		result.message = "m";
		result.detailinfo.setString("k", "v");
		DataItem row = new DataItem();
		row.setString("imgUrl", "http://x/1.png");
		result.addItem(row);

		Bundle bundle = new Bundle();
		bundle.putParcelable("r", result);
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle read = parcel.readBundle(DataResult.class.getClassLoader());
		assertEquals(result, read.getParcelable("r"));

		DataResult copy = result.makeCopy().syncItemsDataFromKey("imgUrl", "url");
		assertEquals("http://x/1.png", copy.getItem(0).getString("url"));
		assertEquals("", result.getItem(0).getString("url"));
		assertFalse(copy.equals(result));
	}

	@Test
	public void formAndMultipartBodiesAreEncoded() throws Exception {
		DataItem post = new DataItem();
		post.setString("name", "王 老师&1=2");
		post.setString("skipped", null);
		post.setInt("n", 5);
		assertEquals("name=%E7%8E%8B%20%E8%80%81%E5%B8%88%261%3D2&n=5", new String(post.toUriBytes(), "UTF-8"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Part.writeAll(new Part[] {new StringPart("title", "园"), new FilePart("image", new byte[] {1, 2}, null)}, out, "B");
		assertEquals("--B\r\nContent-Disposition: form-data; name=\"title\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n园\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n\u0001\u0002\r\n--B--\r\n", out.toString("UTF-8"));
	}
}
