/*
 * Tests a course's order list, where a waiting order shows confirm and cancel buttons. It also
 * tests the direct order status API and the path from an order's detail to its course's detail.
 * Stored statuses read as 5 while waiting, 2 after confirming and 3 after cancelling, and only an
 * order at 5 may change.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.organ.course.order.CourseOrdersActivity;
import com.zalvoria.app_teacher.pages.organ.course.order.OrderDetailActivity;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.course.CourseKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A course's orders: confirming or cancelling them, an order's detail and the course's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CourseOrdersTest {

	/**
	 * Fresh per test, so the order statuses start over each time.
	 */
	private StandInServer server;
	/**
	 * A bare opener for the orders screen, whose intent next reads.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private CourseOrdersActivity openOrders() throws Exception {
		CourseOrdersActivity.showMyOrdersActivity(host, "co1");
		CourseOrdersActivity orders = next(host, CourseOrdersActivity.class);
		// Course co1 has three orders; row 0 is od2 and row 1 is od1.
		rows(orders, R.id.order_listview, 3);
		return orders;
	}

	private String status(String orderId) {
		// Status is stored as a string.
		return server.find("orders", "id", orderId).optString("orderStatus");
	}

	/** Taps the row's button and answers its confirm. */
	private void act(CourseOrdersActivity orders, int position, int button, final String orderId) throws Exception {
		View row = row(orders, R.id.order_listview, position);
		// The button asks for confirmation in an alert dialog first.
		row.findViewById(button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the server's status has left 5 and the row has hidden its buttons, so both
		// the save and the row refresh are done.
		StandIn.idleUntil(() -> !status(orderId).equals("5") && row.findViewById(R.id.item_order_list_button_layout).getVisibility() == View.GONE);
	}

	@Test
	public void confirmAndCancelChangeTheOrderAndItsRow() throws Exception {
		CourseOrdersActivity orders = openOrders();
		View first = row(orders, R.id.order_listview, 0);
		assertEquals("小雨妈妈|少儿美术|订单总价：¥1200|待确认", text(first, R.id.item_nickname) + "|" + text(first, R.id.item_course_title)
				+ "|" + text(first, R.id.item_course_price) + "|" + text(first, R.id.item_course_status));
		// Row 2's order is not waiting, so its buttons are hidden.
		assertEquals(View.GONE, row(orders, R.id.order_listview, 2).findViewById(R.id.item_order_list_button_layout).getVisibility());

		act(orders, 0, R.id.item_order_list_confirm_button, "od2");
		// Confirming stores 2 and relabels the row.
		assertEquals("2|已完成", status("od2") + "|" + text(first, R.id.item_course_status));
		act(orders, 1, R.id.item_order_list_cancel_button, "od1");
		// Cancelling stores 3.
		assertEquals("3|已取消", status("od1") + "|" + text(row(orders, R.id.order_listview, 1), R.id.item_course_status));
	}

	@Test
	public void onlyAWaitingOrderChangesState() {
		// Called directly and synchronously; od3 is already at 2, so the change is refused with a
		// message and nothing is stored.
		DataResult done = ApiOrder.updateOrderStatus("od3", 3, null);
		assertTrue(done.hasError);
		assertEquals("订单已处理", done.message);
		assertEquals("2", status("od3"));
		// Setting a waiting order to 5 again is refused too, leaving 5.
		assertTrue(ApiOrder.updateOrderStatus("od2", 5, null).hasError);
		assertEquals("5", status("od2"));
	}

	@Test
	public void orderDetailLeadsToTheCourseDetail() throws Exception {
		CourseOrdersActivity orders = openOrders();
		// Row 1 is od1; its detail is checked once loading reveals the content.
		tap(orders, R.id.order_listview, 1);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		StandIn.idleUntil(() -> detail.findViewById(R.id.order_detail_content).getVisibility() == View.VISIBLE);
		assertEquals("20240301001|乐乐妈妈|少儿美术|待确认", text(detail, R.id.order_detail_no) + "|" + text(detail, R.id.order_detail_user)
				+ "|" + text(detail, R.id.order_detail_course_title) + "|" + text(detail, R.id.order_detail_status));

		// The course part of the order detail opens that course's detail.
		detail.findViewById(R.id.order_detail_course).performClick();
		CourseDetailActivity course = next(detail, CourseDetailActivity.class);
		StandIn.idleUntil(() -> course.findViewById(R.id.course_detail_content).getVisibility() == View.VISIBLE);
		assertEquals("少儿美术|1200|阳光路8号", text(course, R.id.course_detail_name) + "|" + text(course, R.id.course_detail_price)
				+ "|" + text(course, R.id.course_detail_address));
		((TopTitleView) course.findViewById(R.id.course_detail_title_view)).getGoBackButton().performClick();
		// Each back button finishes its screen.
		assertTrue(course.isFinishing());

		((TopTitleView) detail.findViewById(R.id.order_detail_title)).getGoBackButton().performClick();
		assertTrue(detail.isFinishing());
	}
}
