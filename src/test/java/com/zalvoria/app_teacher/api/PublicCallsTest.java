/*
 * Calls the API classes against the server from StandIn.start, which each test gets fresh through
 * setUp and tearDown. The tests cover the login token carried into a later call, errors from the
 * server, a multipart upload read back from the server's tables and files, and a failed
 * connection.
 */
package com.zalvoria.app_teacher.api;

import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.user.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	private StandInServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = StandIn.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void loginTokenIsCarriedByTheNextCall() {
		// signIn stores the user id and school id from the login answer; the home call that
		// follows is expected to succeed on that login.
		StandIn.signIn(StandIn.HEAD_TEACHER);
		assertEquals("u1", UserInfo.getUserId());
		assertEquals("s1", UserInfo.getSchoolId());

		DataResult home = ApiHome.getProviderHomePage();
		assertFalse(home.message, home.hasError);
		assertTrue(home.detailinfo.getDataItemArray("modules").size() > 0);
		assertTrue(home.getItemsCount() > 0);
	}

	@Test
	public void serverErrorsComeBackWithTheServersMessage() {
		DataResult wrong = ApiUser.login(StandIn.HEAD_TEACHER, "wrong");
		assertTrue(wrong.hasError);
		// localError false: the failure came from the server, not from the connection.
		assertFalse(wrong.localError);
		assertEquals("手机号或密码错误", wrong.message);

		// There is no signIn in this test, so the server refuses the home call with its own
		// message.
		DataResult unsigned = ApiHome.getProviderHomePage();
		assertTrue(unsigned.hasError);
		assertEquals("请先登录", unsigned.message);
	}

	@Test
	public void multipartCallStoresTheRecordWithItsFile() throws Exception {
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		DataItem child = new DataItem();
		// A name with a space and '&', and file bytes holding CRLF and a dash line, check that
		// both reach the server unchanged in a multipart body.
		child.setString("realName", "小红 & 小明");
		child.setString("courseId", "k1");
		child.setString("image", "/sdcard/photo.jpg");
		byte[] photo = "--\r\nnot a boundary\r\n".getBytes("UTF-8");

		DataResult result = ApiProvider.createChildrenInfo(child, photo);
		assertFalse(result.message, result.hasError);
		JSONObject stored = mServer.find("children", "realName", "小红 & 小明");
		assertNotNull(stored);
		assertEquals("k1", stored.getString("courseId"));
		// u2 is expected as the creator because ORGAN_TEACHER signed in.
		assertEquals("u2", stored.getString("creatorId"));
		String url = stored.getString("headImgUrl");
		// The last path segment of the stored URL names the uploaded file.
		assertArrayEquals(photo, mServer.file(url.substring(url.lastIndexOf('/') + 1)));
		assertEquals("the caller's item is left as it was", "/sdcard/photo.jpg", child.getString("image"));
	}

	@Test
	public void noServerGivesALocalErrorWithAMessage() throws IOException {
		// Binds a free port and closes it, so nothing listens there; pointing the proxy port at it
		// makes the login fail to connect.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(port));

		DataResult result = ApiUser.login(StandIn.HEAD_TEACHER, "123456");
		assertTrue(result.hasError);
		assertTrue(result.localError);
		assertEquals("网络连接失败，请检查网络", result.message);
	}
}
