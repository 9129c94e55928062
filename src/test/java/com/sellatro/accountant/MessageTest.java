/*
 * Robolectric tests of the message center and the work-order (ticket) screens: reading, trashing
 * and deleting messages, refused search ranges, ticket paging and search, creating a ticket
 * through each validation refusal, and replying to, rating, closing and deleting a ticket. Most
 * results are checked twice, on screen and in the stub server's stored JSON through stored(key,
 * id), so a passing test shows the app both displayed and sent each change. tickets(n) replaces
 * the stored tickets before a screen loads them. workOrders and open reach those screens through
 * the company list's feedback menu.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sellatro.accountant.login.ChooseCompany;
import com.sellatro.accountant.main.MainActivity;
import com.sellatro.accountant.messages.CheckOrder;
import com.sellatro.accountant.messages.MessageCenter;
import com.sellatro.accountant.messages.MessageDigital;
import com.sellatro.accountant.messages.NewWorkOrder;
import com.sellatro.accountant.messages.WorkOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Stub.server();
	}

	private static View row(ListView list, int i) {
		// Builds the row straight from the adapter with no recycled view, so it can be read or
		// clicked without a layout pass; each call makes a new view.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		// Searches the window's decor view, so any view in the activity's window can be read by
		// id.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void confirm() {
		// Presses the positive button of the latest AlertDialog; this throws if no dialog was
		// shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private JSONObject stored(String key, int id) throws Exception {
		// Returns the server's stored item with that id, or null once it has been deleted, as the
		// delete tests assert.
		return server.find(server.data.getJSONArray(key), "id", id);
	}

	/** Picks a month in the year-month picker that `field` opens. */
	private static void month(Activity screen, int field, int year, int month) {
		// Both pickers are set directly and then confirmed with ymsure, so the field receives the
		// chosen year and month.
		Stub.tap(screen.findViewById(field));
		View picker = Stub.popup();
		((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(year);
		((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(month);
		picker.findViewById(R.id.ymsure).performClick();
	}

	private static void kind(MessageCenter center, int id) {
		// messageType opens a popup of message kinds; clicking the given id switches the list to
		// that kind.
		center.findViewById(R.id.messageType).performClick();
		Stub.popup().findViewById(id).performClick();
	}

	/** The work orders, opened from the company list's feedback menu. */
	private static WorkOrder workOrders() throws InterruptedException {
		ChooseCompany choose = Stub.login("13800000000", "123456");
		choose.findViewById(R.id.workOrder).performClick();
		Stub.popup().findViewById(R.id.xxsytw).performClick();
		WorkOrder orders = Stub.next(choose, WorkOrder.class);
		// Lets the ticket list load before the caller reads it.
		Stub.settle();
		return orders;
	}

	/** Replaces the accountant's tickets with `n` made now. */
	private void tickets(int n) throws Exception {
		JSONArray tickets = new JSONArray();
		for (int i = 1; i <= n; i++) {
			// Ticket i gets id i, accountant 1, type 111 and a problem text ending in i; status,
			// flag and rating start at 0 with no replies.
			tickets.put(new JSONObject().put("id", i).put("accountantId", 1).put("problem", "问题" + i)
					.put("ticketTypeId", 111).put("timeStamp", System.currentTimeMillis()).put("status", 0)
					.put("flag", 0).put("eveluation", 0).put("replies", new JSONArray()));
		}
		// Replaces the whole ticket list, so any tickets already stored are dropped.
		server.data.put("tickets", tickets);
	}

	@Test
	public void readingAMessageMarksItReadAndLowersTheUnreadCount() throws Exception {
		MainActivity main = Stub.mainActivity(0);
		// The default data holds three unread messages.
		assertEquals("3", text(main, R.id.unreadCount));
		main.findViewById(R.id.tab_setting).performClick();
		Stub.tap(main.findViewById(R.id.messageCenter));
		MessageCenter center = Stub.next(main, MessageCenter.class);
		ListView list = (ListView) center.findViewById(R.id.messageListView);
		Stub.waitFor(() -> list.getAdapter().getCount() == 3);
		((CheckBox) center.findViewById(R.id.choose)).setChecked(true);
		assertEquals(2, list.getAdapter().getCount());
		kind(center, R.id.unreadMessages);
		// The unread kind narrows that to one message.
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.title).performClick();
		MessageDigital digital = Stub.next(center, MessageDigital.class);
		assertEquals("12月单据上传提醒", text(digital, R.id.theme));
		assertEquals("00000001", text(digital, R.id.number));
		assertEquals("(小算盘：)\t\t晨光商贸已上传12月的单据，请及时处理。", text(digital, R.id.message));
		// Opening the message shows its details and sets its status on the server to "2".
		assertEquals("2", stored("messages", 1).getString("status"));
		digital.findViewById(R.id.back).performClick();
		// The result is handed back with receiveResult; with its only unread message read, the
		// filtered list becomes empty.
		shadowOf(center).receiveResult(new Intent(center, MessageDigital.class), Activity.RESULT_OK,
				shadowOf(digital).getResultIntent());
		Stub.waitFor(() -> list.getAdapter().getCount() == 0);
		// Runs the main screen's onStart again so both unread badges refresh from 3 to 2.
		new Instrumentation().callActivityOnStart(main);
		assertEquals("2", text(main, R.id.unreadCount));
		assertEquals("2", text(main, R.id.unreadMsgCount));
	}

	@Test
	public void trashThenDeleteFromTheTrash() throws Exception {
		ChooseCompany choose = Stub.login("13800000000", "123456");
		Stub.tap(choose.findViewById(R.id.messageCenter));
		MessageCenter center = Stub.next(choose, MessageCenter.class);
		ListView list = (ListView) center.findViewById(R.id.messageListView);
		Stub.waitFor(() -> list.getAdapter().getCount() == 3);
		// Trashing the first message sets its server status to "3" and lowers the stored
		// unReadNums to 2.
		row(list, 0).findViewById(R.id.delete).performClick();
		confirm();
		Stub.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("3", stored("messages", 1).getString("status"));
		assertEquals(2, center.getSharedPreferences("userInfo", 0).getInt("unReadNums", 0));
		kind(center, R.id.trash);
		// The trash kind lists two messages, with the one just trashed first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("12月单据上传提醒", text(row(list, 0), R.id.title));
		// Deleting from the trash asks for a permanent delete and removes the message from the
		// server.
		row(list, 0).findViewById(R.id.delete).performClick();
		assertEquals("亲爱的会计哥（姐），您确定彻底删除这条消息么？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		Stub.waitFor(() -> list.getAdapter().getCount() == 1);
		assertNull(stored("messages", 1));
	}

	@Test
	public void wrongRangesAndTheCompanyFilterWithoutACompanyAreRefused() throws Exception {
		ChooseCompany choose = Stub.login("13800000000", "123456");
		Stub.tap(choose.findViewById(R.id.messageCenter));
		MessageCenter center = Stub.next(choose, MessageCenter.class);
		ListView list = (ListView) center.findViewById(R.id.messageListView);
		Stub.waitFor(() -> list.getAdapter().getCount() == 3);
		((CheckBox) center.findViewById(R.id.choose)).setChecked(true);
		// Opened from the company list, no company is chosen, so the company filter is refused.
		Stub.toast("亲爱的会计哥(姐)，您还没有选择公司呢，无法进行公司筛选~");
		// A start month after the end month is refused.
		month(center, R.id.startTime, 2026, 12);
		month(center, R.id.endTime, 2026, 11);
		Stub.tap(center.findViewById(R.id.search));
		Stub.toast("亲爱的会计哥（姐），请您输入正确的时间范围（如2016-03 至 2016-04）！");
		// A valid range with no messages in it gives a toast and an empty list.
		month(center, R.id.startTime, 2025, 1);
		month(center, R.id.endTime, 2025, 3);
		Stub.tap(center.findViewById(R.id.search));
		Stub.toast("亲爱的会计哥（姐），没有满足您的搜索条件的消息呢！");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void twentyOneTicketsMakeTwoPagesAndTwentyMakeOne() throws Exception {
		tickets(21);
		WorkOrder orders = workOrders();
		ListView list = (ListView) orders.findViewById(R.id.workOrderData);
		// 21 tickets at 20 per page make two pages, newest first, so ticket 21 heads page 1.
		assertEquals("共  21 条，每页显示：20条。", text(orders, R.id.total));
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("00000021", text(row(list, 0), R.id.order));
		orders.findViewById(R.id.nextPage).performClick();
		assertEquals("2", text(orders, R.id.currentPage));
		// Page 2 holds only ticket 1.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("00000001", text(row(list, 0), R.id.order));
		// Cancelling ticket 1 removes it from the server and lowers the total to 20.
		row(list, 0).findViewById(R.id.cancle).performClick();
		confirm();
		Stub.waitFor(() -> "共  20 条，每页显示：20条。".equals(text(orders, R.id.total)));
		assertNull(stored("tickets", 1));
		// With 20 tickets left there is one page, so nextPage is refused and the page picker's
		// maximum is 1.
		orders.findViewById(R.id.nextPage).performClick();
		Stub.toast("亲爱的会计哥（姐），这已经是最后1页了呢！");
		assertEquals("1", text(orders, R.id.currentPage));
		orders.findViewById(R.id.currentPage).performClick();
		assertEquals(1, ((NumberPicker) Stub.popup().findViewById(R.id.picker)).getMaxValue());
	}

	@Test
	public void searchByNumberAndRefusedDateRange() throws Exception {
		tickets(21);
		WorkOrder orders = workOrders();
		ListView list = (ListView) orders.findViewById(R.id.workOrderData);
		((EditText) orders.findViewById(R.id.order)).setText("99");
		Stub.tap(orders.findViewById(R.id.search));
		Stub.toast("亲爱的会计哥（姐），没有符合您搜索条件的数据呢");
		assertEquals(0, list.getAdapter().getCount());
		((EditText) orders.findViewById(R.id.order)).setText("2");
		Stub.tap(orders.findViewById(R.id.search));
		// Only one of the 21 tickets matches "2", so tickets 12, 20 and 21 do not match; the
		// search does not match substrings.
		Stub.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("00000002", text(row(list, 0), R.id.order));
		orders.findViewById(R.id.startTime).performClick();
		((DatePicker) Stub.popup().findViewById(R.id.date)).updateDate(2099, 0, 1);
		Stub.popup().findViewById(R.id.sure).performClick();
		assertEquals("2099-01-01", text(orders, R.id.startTime));
		Stub.tap(orders.findViewById(R.id.search));
		Stub.toast("亲爱的会计哥（姐），请您输入正确的时间范围（如2016-03-04 至 2016-04-04）！");
	}

	/** Taps save on the new work order and waits for its refusal. */
	private static void refused(NewWorkOrder order, String message) throws InterruptedException {
		Stub.tap(order.findViewById(R.id.saveWorkOrder));
		Stub.toast(message);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void createATicketAfterEachRefusal() throws Exception {
		WorkOrder orders = workOrders();
		Stub.tap(orders.findViewById(R.id.workOrderAdd));
		NewWorkOrder order = Stub.next(orders, NewWorkOrder.class);
		Stub.settle();
		// Saving without a type is the first refusal.
		refused(order, "亲爱的会计哥（姐），请选择工单的类型！");
		order.findViewById(R.id.typeLayout).performClick();
		View types = Stub.popup();
		NumberPicker parent = (NumberPicker) types.findViewById(R.id.parentPicker);
		NumberPicker child = (NumberPicker) types.findViewById(R.id.childPicker);
		assertEquals("财务问题", text(types, R.id.first));
		parent.setValue(2);
		// setValue does not notify the listener, so the change from 0 to 2 is passed to it by hand
		// to update the description.
		shadowOf(parent).getOnValueChangeListener().onValueChange(parent, 0, 2);
		assertEquals("发票开具与认证相关的问题", text(types, R.id.dis));
		types.findViewById(R.id.sure).performClick();
		// A parent type with no sub-type leaves a placeholder that saving refuses.
		assertEquals("暂无", text(order, R.id.type));
		refused(order, "亲爱的会计哥（姐），暂无该工单类型呢，请您选择已有的类型！");
		order.findViewById(R.id.typeLayout).performClick();
		types = Stub.popup();
		parent = (NumberPicker) types.findViewById(R.id.parentPicker);
		child = (NumberPicker) types.findViewById(R.id.childPicker);
		parent.setValue(2);
		shadowOf(parent).getOnValueChangeListener().onValueChange(parent, 0, 2);
		// Switching to the second list shows one parent, 账号问题, with two sub-types; sub-type 1
		// gives the combined label.
		types.findViewById(R.id.second).performClick();
		assertEquals(0, parent.getMaxValue());
		assertEquals("账号问题", parent.getDisplayedValues()[0]);
		assertEquals(1, child.getMaxValue());
		child.setValue(1);
		types.findViewById(R.id.sure).performClick();
		assertEquals("账号问题-密码找回", text(order, R.id.type));
		refused(order, "亲爱的会计哥（姐），请填写工单的问题描述！");
		((EditText) order.findViewById(R.id.discrbtion)).setText("登录后看不到公司");
		((EditText) order.findViewById(R.id.phone)).setText("1380000");
		refused(order, "亲爱的会计哥（姐），请输入正确的手机号(11位)！");
		((EditText) order.findViewById(R.id.phone)).setText("13800000000");
		((EditText) order.findViewById(R.id.email)).setText("");
		refused(order, "亲爱的会计哥（姐），请填写您的常用邮箱，方便我们及时通知您！");
		((EditText) order.findViewById(R.id.email)).setText("kuaiji.example.com");
		refused(order, "BOSS，请输入正确的邮箱(如：123456789@qq.com)！");
		((EditText) order.findViewById(R.id.email)).setText("kuaiji@example.com");
		refused(order, "亲爱的会计哥（姐），请选择工单的短信接收提醒！");
		order.findViewById(R.id.timeLayout).performClick();
		((NumberPicker) Stub.popup().findViewById(R.id.picker)).setValue(1);
		Stub.popup().findViewById(R.id.sure).performClick();
		assertEquals("每日：9:00~18:00", text(order, R.id.time));
		// Two tickets exist before saving, so the new ticket becomes ticket 3.
		assertEquals(2, server.data.getJSONArray("tickets").length());
		Stub.tap(order.findViewById(R.id.saveWorkOrder));
		WorkOrder again = Stub.next(order, WorkOrder.class);
		Stub.settle();
		JSONObject saved = stored("tickets", 3);
		// The chosen sub-type is stored as type 212, and reminder picker value 1 as notifyType 1.
		assertEquals(212, saved.getInt("ticketTypeId"));
		assertEquals(1, saved.getInt("notifyType"));
		View first = row((ListView) again.findViewById(R.id.workOrderData), 0);
		assertEquals("00000003", text(first, R.id.order));
		assertEquals("密码找回", text(first, R.id.type));
		// The new ticket heads the list as unhandled, with its sub-type name.
		assertEquals("未处理", text(first, R.id.status));
	}

	@Test
	public void aBrokenTypeListIsReported() throws Exception {
		// A type list whose only entry has just an id makes opening the type picker fail with a
		// toast.
		server.data.put("ticketClasses", new JSONArray().put(new JSONObject().put("id", 1)));
		WorkOrder orders = workOrders();
		Stub.tap(orders.findViewById(R.id.workOrderAdd));
		NewWorkOrder order = Stub.next(orders, NewWorkOrder.class);
		Stub.settle();
		order.findViewById(R.id.typeLayout).performClick();
		Stub.toast("获取数据失败");
	}

	/** Opens the ticket at that row of the work orders. */
	private CheckOrder open(int row) throws Exception {
		// Sets every stored ticket's timestamp to now before the list loads.
		for (int i = 0; i < server.data.getJSONArray("tickets").length(); i++) {
			server.data.getJSONArray("tickets").getJSONObject(i).put("timeStamp", System.currentTimeMillis());
		}
		WorkOrder orders = workOrders();
		row((ListView) orders.findViewById(R.id.workOrderData), row).findViewById(R.id.check).performClick();
		CheckOrder check = Stub.next(orders, CheckOrder.class);
		Stub.settle();
		return check;
	}

	@Test
	public void replyThenRateAndCloseATicket() throws Exception {
		// Row 1 is ticket 1, since the list is newest first.
		CheckOrder check = open(1);
		assertEquals("00000001", text(check, R.id.order));
		assertEquals(0xff6699ff, ((TextView) check.findViewById(R.id.text1)).getCurrentTextColor());
		View record = ((ViewGroup) check.findViewById(R.id.recordLayout)).getChildAt(0);
		// A ticket without replies shows the noRecord view.
		assertEquals(View.VISIBLE, record.findViewById(R.id.noRecord).getVisibility());
		Stub.tap(check.findViewById(R.id.submit));
		Stub.toast("亲爱的会计哥（姐），请您填写留言信息！");
		((EditText) check.findViewById(R.id.message)).setText("请尽快处理");
		// A non-empty reply is stored on the server, sets the ticket's flag to 1, and is listed
		// under the sender's name.
		Stub.tap(check.findViewById(R.id.submit));
		Stub.toast("亲爱的会计哥（姐），提交成功，马上为您刷新数据！");
		record = ((ViewGroup) check.findViewById(R.id.recordLayout)).getChildAt(0);
		assertEquals("小王:", text(record, R.id.name));
		assertEquals("请尽快处理", text(record, R.id.msg));
		assertEquals(1, stored("tickets", 1).getInt("flag"));
		assertEquals("请尽快处理", stored("tickets", 1).getJSONArray("replies").getJSONObject(0).getString("message"));
		// Closing an unrated ticket is refused.
		Stub.tap(check.findViewById(R.id.close));
		Stub.toast("亲爱的会计哥（姐），请您对这个工单做个评价吧！");
		check.findViewById(R.id.evaluationLayout).performClick();
		assertEquals("评价打分", text(Stub.popup(), R.id.title));
		((NumberPicker) Stub.popup().findViewById(R.id.picker)).setValue(3);
		Stub.popup().findViewById(R.id.sure).performClick();
		Stub.tap(check.findViewById(R.id.close));
		Stub.toast("亲爱的会计哥（姐），操作成功，这个工单已经成功关闭了！");
		assertEquals(4, stored("tickets", 1).getInt("status"));
		assertEquals(80, stored("tickets", 1).getInt("eveluation"));
		assertEquals(0xff6699ff, ((TextView) check.findViewById(R.id.text5)).getCurrentTextColor());
		// A closed ticket refuses both new replies and new ratings.
		Stub.tap(check.findViewById(R.id.submit));
		Stub.toast("亲爱的会计哥（姐），您的工单已关闭，不能继续留言了呢！");
		check.findViewById(R.id.evaluationLayout).performClick();
		Stub.toast("亲爱的会计哥（姐），您的工单已关闭，不可再评价呢！");
	}

	@Test
	public void closingKeepsTheStoredRating() throws Exception {
		// A stored rating of 70 is shown as its label when the ticket opens.
		stored("tickets", 1).put("eveluation", 70);
		CheckOrder check = open(1);
		assertEquals("一般", text(check, R.id.evaluation));
		Stub.tap(check.findViewById(R.id.close));
		Stub.toast("亲爱的会计哥（姐），操作成功，这个工单已经成功关闭了！");
		// Closing without a new rating keeps 70.
		assertEquals(70, stored("tickets", 1).getInt("eveluation"));
	}

	@Test
	public void aTicketsRepliesThenDeleteIt() throws Exception {
		CheckOrder check = open(0);
		// Row 0 is ticket 2, whose first reply comes from platform support.
		assertEquals("00000002", text(check, R.id.order));
		View record = ((ViewGroup) check.findViewById(R.id.recordLayout)).getChildAt(0);
		assertEquals("平台客服:", text(record, R.id.name));
		// Deleting returns to WorkOrder and removes ticket 2 from the server.
		Stub.tap(check.findViewById(R.id.delete));
		confirm();
		Stub.next(check, WorkOrder.class);
		assertNull(stored("tickets", 2));
	}
}
