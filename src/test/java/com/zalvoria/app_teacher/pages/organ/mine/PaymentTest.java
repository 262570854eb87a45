/*
 * Drives the AliPay and WeChat pay helpers against switchable library answers and checks what the
 * user is shown. AliPay's result status and WXAPIFactory's installed flag and sent-request list
 * are static, so one test's changes would reach the next. tearDown resets them to status 6001, not
 * installed and no requests, which keeps each test independent of the order the tests run in.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;

import com.alipay.android.app.sdk.AliPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.organ.mine.alipay_util.AliPayUtil;
import com.zalvoria.app_teacher.pages.organ.mine.alipay_util.Result;
import com.zalvoria.app_teacher.wxapi.WxpayUtil;
import com.zalvoria.libsv1.data.model.DataResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment helpers through the stand-ins: nothing is ever paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Resets the shared static library state. Without it, a status of 9000 or an installed flag
	 * set by one test would still be in force in the next.
	 */
	@After
	public void tearDown() {
		AliPay.setResultStatus("6001");
		WXAPIFactory.setWXAppInstalled(false);
		WXAPIFactory.sentRequests().clear();
	}

	/**
	 * Starts one AliPay payment and waits until it answers with either a toast or an alert dialog.
	 * It returns the toast text, or null when only a dialog came. The toast shadow is reset first
	 * so that a toast from an earlier call is not taken as this call's answer.
	 */
	private static String pay(Activity activity) throws Exception {
		ShadowToast.reset();
		new AliPayUtil(activity, "partner=\"p\"&out_trade_no=\"od1\"").getPay();
		StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aliPayAnswersCancelledUnlessATestSaysOtherwise() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With the default status 6001, the helper answers with the 支付失败 toast.
		assertEquals("支付失败", pay(activity));
		AliPay.setResultStatus("9000");
		assertEquals("支付成功", pay(activity));
		AliPay.setResultStatus("5000");
		// Status 5000 matches no known answer, so no toast appears; the answer is a dialog whose
		// message starts with 未知错误.
		assertNull(pay(activity));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("未知错误"));
	}

	@Test
	public void resultCodeIsTheAnswersStatus() {
		// getResultCode parses the number inside the braces after resultStatus=. A string without
		// that key, or null, gives 0.
		assertEquals(6001, new Result("resultStatus={6001};memo={用户中途取消};result={}").getResultCode());
		assertEquals(0, new Result("memo={}").getResultCode());
		assertEquals(0, new Result(null).getResultCode());
	}

	@Test
	public void weChatPayNeedsTheAppAndSendsTheServersOrder() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DataResult order = new DataResult();
		order.detailinfo.setString("appid", "wx1");
		order.detailinfo.setString("prepayid", "pp1");
		new WxpayUtil(activity, order).beginToPay();
		// While the app is not installed, the helper alerts and sends no request.
		assertEquals("您没有安装微信客户端", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(WXAPIFactory.sentRequests().isEmpty());
		WXAPIFactory.setWXAppInstalled(true);
		new WxpayUtil(activity, order).beginToPay();
		// Once the app is installed, the single request carries the appid and prepayid taken from
		// the order's detailinfo.
		assertEquals("wx1|pp1", WXAPIFactory.sentRequests().get(0).appId + "|" + WXAPIFactory.sentRequests().get(0).prepayId);
	}
}
