/*
 * Robolectric tests that drive the bill-group, photo, comment and voucher screens against a stub
 * server, checking both what the screens show and what the server's stored JSON becomes. setUp
 * builds a server and a main activity before each test. Helpers walk from the finance page to the
 * group list, open a row's menu or photos, tick grid cells and read rows back as plain strings.
 * Pictures are matched by pixel size and one sampled colour, so assertions can tell which bill's
 * image reached a thumbnail or a full-size page.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sellatro.accountant.download.BillGroup;
import com.sellatro.accountant.download.PhotoActivity;
import com.sellatro.accountant.download.ShowBigImage;
import com.sellatro.accountant.download.SlidingLayout;
import com.sellatro.accountant.finance.CheckVoucher;
import com.sellatro.accountant.finance.SubjectChioce;
import com.sellatro.accountant.finance.Voucher;
import com.sellatro.accountant.main.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BillTest {

	/** The colours of the seeded bills' pictures (data/bills/*.png and .jpg). */
	private static final int RED_101 = 0xFFE53935, GREEN_102 = 0xFF43A047, BLUE_103 = 0xFF1E88E5;

	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Tests seed extra groups, bills and vouchers by writing straight into server.data before
		// opening any screen.
		server = Stub.server();
		main = Stub.mainActivity(0);
	}

	/** The stored bill group with that id. */
	private JSONObject group(int id) throws Exception {
		// listAddRenameAndDeleteAGroup expects this to be null once a group has been deleted.
		return server.find(server.data.getJSONArray("billGroups"), "id", id);
	}

	/** The ids of a stored group's bills. */
	private List<String> bills(JSONObject group) throws Exception {
		List<String> ids = new ArrayList<>();
		// The order follows the stored array, so assertions on these lists also check where moved
		// bills were put.
		for (int i = 0; i < group.getJSONArray("bills").length(); i++) {
			ids.add(group.getJSONArray("bills").getJSONObject(i).getString("id"));
		}
		return ids;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Answers the latest dialog with 确定 and forgets it. */
	private static void confirm(String message) throws InterruptedException {
		AlertDialog dialog = Stub.dialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		// The positive button is clicked on the dialog itself; ShadowAlertDialog.reset then clears
		// Robolectric's record of it so later lookups see only newer dialogs, and idling the main
		// looper runs the work the click posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bill-group screen as the finance page opens it, its list loaded. */
	private BillGroup groups() throws Exception {
		Stub.tap(main.findViewById(R.id.editVoucher));
		BillGroup groups = Stub.next(main, BillGroup.class);
		Stub.settle();
		return groups;
	}

	private static View row(Activity groups, int row) {
		return ((ViewGroup) groups.findViewById(R.id.billGroupLayout)).getChildAt(row);
	}

	/** Each listed group as "flag name count". */
	private static List<String> listed(Activity groups) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) groups.findViewById(R.id.billGroupLayout)).getChildCount(); i++) {
			View row = row(groups, i);
			// Joins the flag, name and count texts with single spaces, for example 未处理 第1组 2 for
			// an unhandled group named 第1组 that holds two bills.
			rows.add(text(row.findViewById(R.id.billGroupFlag)) + " " + text(row.findViewById(R.id.billGroupName)) + " "
					+ text(row.findViewById(R.id.billGroupAmount)));
		}
		return rows;
	}

	/** Taps an item of a row's menu. */
	private static void menu(Activity groups, int row, int item) {
		row(groups, row).findViewById(R.id.billGroupMenu).performClick();
		Stub.popup().findViewById(item).performClick();
	}

	/** Opens the photos of the group at that row. */
	private static PhotoActivity photos(BillGroup groups, int row) throws Exception {
		row(groups, row).findViewById(R.id.billgroupItemLayout).performClick();
		return Stub.next(groups, PhotoActivity.class);
	}

	private static Bitmap bitmap(View view) {
		Drawable d = ((ImageView) view).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Whether a picture shows a server image of that size and colour. */
	private static boolean shows(View view, int width, int colour) {
		Bitmap b = view == null ? null : bitmap(view);
		// Height must be four thirds of the width and pixel (2,2) must match: 60 wide for a grid
		// thumbnail and 120 for a full-size page, so a placeholder or the wrong bill fails.
		return b != null && b.getWidth() == width && b.getHeight() == width * 4 / 3 && b.getPixel(2, 2) == colour;
	}

	/** The thumbnail in a grid's cell. */
	private static View cell(GridView grid, int position) {
		// Null until the grid has laid out that cell, so waitFor conditions can poll it before
		// layout without a NullPointerException.
		return grid.getChildAt(position) == null ? null : grid.getChildAt(position).findViewById(R.id.photo);
	}

	/** The page of a pager's current item (laid out side by side, one pager width each). */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit at multiples of the pager width, so the page whose left edge equals
			// currentItem times that width is the visible one; while the width is 0 no page
			// matches.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth() && pager.getWidth() > 0) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Ticks or unticks a cell of the grid in select mode: by the cell itself or by its box. */
	private static void tick(PhotoActivity photos, int position, boolean box) {
		View cell = ((GridView) photos.findViewById(R.id.photo_wall)).getChildAt(position);
		(box ? cell.findViewById(R.id.checkBox) : cell).performClick();
	}

	private static void edit(PhotoActivity photos) throws InterruptedException {
		photos.findViewById(R.id.edit).performClick();
		GridView grid = (GridView) photos.findViewById(R.id.photo_wall);
		Stub.waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.checkBox).isShown());
	}

	/** Picks a row of the group list that moveBtn opens. */
	private static void moveTo(PhotoActivity photos, int row) {
		ListView list = (ListView) Stub.popup().findViewById(R.id.groupList);
		// Idles the main looper so the popup's list lays out its rows before getChildAt(row) is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(row), row, 0);
	}

	@Test
	public void listAddRenameAndDeleteAGroup() throws Exception {
		BillGroup groups = groups();
		assertEquals(Arrays.asList("未处理 第1组 2"), listed(groups));
		// With only the seeded group present, adding proposes 第2组 as the next name.
		Stub.tap(groups.findViewById(R.id.billGroupAdd));
		assertEquals("新增分组", text(Stub.popup().findViewById(R.id.billGroupOperationTitle)));
		assertEquals("第2组", text(Stub.popup().findViewById(R.id.billGroupNameEdit)));
		((EditText) Stub.popup().findViewById(R.id.message)).setText("差旅");
		Stub.popup().findViewById(R.id.sure).performClick();
		Stub.toast("保存成功！");
		Stub.settle();
		// The new group is listed ahead of 第1组 and is stored as id 6 with the current period, the
		// accountant type and the note typed into the message field.
		assertEquals(Arrays.asList("未处理 第2组 0", "未处理 第1组 2"), listed(groups));
		JSONObject made = group(6);
		assertEquals("[\"2026-11\",\"accountant\",\"差旅\"]", new JSONArray().put(made.get("period"))
				.put(made.get("type")).put(made.get("note")).toString());
		// Editing the first row shows the stored note, and the new name is written back to the
		// same stored object held in made.
		menu(groups, 0, R.id.billGroupEdit);
		assertEquals("差旅", text(Stub.popup().findViewById(R.id.message)));
		((EditText) Stub.popup().findViewById(R.id.billGroupNameEdit)).setText("差旅费");
		Stub.popup().findViewById(R.id.sure).performClick();
		Stub.settle();
		assertEquals("差旅费", made.getString("name"));
		assertEquals("未处理 差旅费 0", listed(groups).get(0));
		// An empty accountant-made group is removed from the store entirely, unlike the
		// customer-made group in refusedGroupChanges.
		menu(groups, 0, R.id.billGroupCancel);
		confirm("亲，您确定删除该分组么？");
		Stub.toast("操作成功！");
		Stub.settle();
		assertEquals(Arrays.asList("未处理 第1组 2"), listed(groups));
		assertNull(group(6));
	}

	@Test
	public void refusedGroupChanges() throws Exception {
		JSONArray stored = server.data.getJSONArray("billGroups");
		// Seeds an empty customer-made group with id 6 and a done accountant group with id 7, so
		// each refusal path has a target.
		stored.put(new JSONObject("{id:6,companyId:1,name:'第2组',period:'2026-11',status:'0',done:'N',type:'customer',"
				+ "note:null,voucherId:null,bills:[]}"));
		stored.put(new JSONObject("{id:7,companyId:1,name:'第3组',period:'2026-11',status:'0',done:'Y',type:'accountant',"
				+ "note:null,voucherId:null,bills:[]}"));
		BillGroup groups = groups();
		// The list shows ids 7, 6 and 1 in that order, which fixes the row indexes the menu calls
		// below rely on.
		assertEquals(Arrays.asList("已处理 第3组 0", "未处理 第2组 0", "未处理 第1组 2"), listed(groups));
		Stub.tap(groups.findViewById(R.id.billGroupAdd));
		// With three groups stored, the proposed name moves on to 第4组.
		assertEquals("第4组", text(Stub.popup().findViewById(R.id.billGroupNameEdit)));
		((EditText) Stub.popup().findViewById(R.id.billGroupNameEdit)).setText("");
		Stub.popup().findViewById(R.id.sure).performClick();
		// An empty name and then an existing name are each refused with a toast, and the same
		// popup stays open for the next attempt.
		assertEquals("组名不可为空！", ShadowToast.getTextOfLatestToast());
		((EditText) Stub.popup().findViewById(R.id.billGroupNameEdit)).setText("第1组");
		Stub.popup().findViewById(R.id.sure).performClick();
		Stub.toast("组名“第1组”已经存在了！");
		// Row 0 is done, row 1 has no bills and row 2 still holds bills, so each menu action here
		// meets a different refusal and the list keeps its three rows.
		menu(groups, 0, R.id.billGroupCancel);
		assertEquals("该组已经处理，无法删除！", ShadowToast.getTextOfLatestToast());
		menu(groups, 0, R.id.makeVoucher);
		assertEquals("亲，该单据组已经被处理过了呢！", ShadowToast.getTextOfLatestToast());
		menu(groups, 1, R.id.makeVoucher);
		assertEquals("亲，该组还没有单据呢，无法制作凭证！", ShadowToast.getTextOfLatestToast());
		menu(groups, 2, R.id.billGroupCancel);
		assertEquals("亲，该组还有单据未处理呢，请将该组单据移动至其他组后再删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, listed(groups).size());
		// an empty group the customer made is locked, no longer listed, rather than deleted
		menu(groups, 1, R.id.billGroupCancel);
		confirm("亲，您确定删除该分组么？");
		Stub.toast("操作成功！");
		Stub.settle();
		assertEquals(Arrays.asList("已处理 第3组 0", "未处理 第1组 2"), listed(groups));
		// The stored group is kept and flagged, so group(6) still finds it.
		assertTrue(group(6).getBoolean("locked"));
	}

	@Test
	public void otherPeriodsAreShownButNotChanged() throws Exception {
		BillGroup groups = groups();
		Stub.tap(groups.findViewById(R.id.changePeriodLayout));
		((NumberPicker) Stub.popup().findViewById(R.id.monthPicker)).setValue(10);
		Stub.popup().findViewById(R.id.ymsure).performClick();
		Stub.settle();
		assertEquals("2026-10", text(groups.findViewById(R.id.currrentPeriod)));
		assertEquals(Arrays.asList("未处理 补传单据 1"), listed(groups));
		assertFalse(groups.findViewById(R.id.billGroupAdd).isShown());
		assertFalse(groups.findViewById(R.id.noImageVoucher).isShown());
		menu(groups, 0, R.id.makeVoucher);
		assertEquals("亲，只能处理当前作账期间的单据呢！", ShadowToast.getTextOfLatestToast());
		menu(groups, 0, R.id.billGroupCancel);
		assertEquals("亲，只能对当前作账期间的组进行操作哟！", ShadowToast.getTextOfLatestToast());
		PhotoActivity photos = photos(groups, 0);
		assertFalse(photos.findViewById(R.id.editLayout).isShown());
		assertFalse(photos.findViewById(R.id.checkVoucher).isShown());
		Stub.tap(groups.findViewById(R.id.changePeriodLayout));
		((NumberPicker) Stub.popup().findViewById(R.id.monthPicker)).setValue(9);
		Stub.popup().findViewById(R.id.ymsure).performClick();
		// A period with no groups is reported by a toast and leaves the list empty.
		Stub.toast("您没有需要处理的单据组呢！");
		Stub.settle();
		assertEquals(0, listed(groups).size());
	}

	@Test
	public void photosOfAGroupOpenFullSizeAndSwipe() throws Exception {
		PhotoActivity photos = photos(groups(), 0);
		assertEquals("第1组", text(photos.findViewById(R.id.photoTitle)));
		assertEquals("制作凭证", text(photos.findViewById(R.id.checkVoucher)));
		GridView grid = (GridView) photos.findViewById(R.id.photo_wall);
		// Both thumbnails must be the 60-pixel-wide decodes of bills 101 and 102, not the
		// placeholder.
		Stub.waitFor(() -> shows(cell(grid, 0), 60, RED_101) && shows(cell(grid, 1), 60, GREEN_102));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShowBigImage big = Stub.next(photos, ShowBigImage.class);
		ViewPager pager = (ViewPager) big.findViewById(R.id.bigImageView);
		Stub.waitFor(() -> shows(page(pager), 120, RED_101));
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		// A one-finger swipe from 90% to 10% of the width in eight 20 ms steps; the wait below
		// requires it to move the pager to page 1 with bill 102 shown.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		Stub.waitFor(() -> pager.getCurrentItem() == 1 && shows(page(pager), 120, GREEN_102));
	}

	@Test
	public void aMissingPictureOrAnEndedSessionIsReported() throws Exception {
		// Adds a third bill to group 1; opening it full size must end in the network-error toast.
		group(1).getJSONArray("bills").put(new JSONObject("{id:106,filename:'c1g1b106',message:null}"));
		PhotoActivity photos = photos(groups(), 0);
		GridView grid = (GridView) photos.findViewById(R.id.photo_wall);
		Stub.waitFor(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Stub.next(photos, ShowBigImage.class);
		Stub.toast("网络请求错误，请稍后再试！");
		// Replacing the saved sid in the userInfo preferences makes the next full-size load end in
		// the re-login dialog instead of a picture.
		main.getSharedPreferences("userInfo", 0).edit().putString("sid", "GONE").commit();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Stub.next(photos, ShowBigImage.class);
		assertEquals("亲爱的会计哥（姐），由于您长时间未操作，身份验证过期，请您重新登录！", shadowOf(Stub.dialog()).getMessage());
	}

	@Test
	public void aLongPressStartsSelectingWithoutOpeningThePicture() throws Exception {
		PhotoActivity photos = photos(groups(), 0);
		GridView grid = (GridView) photos.findViewById(R.id.photo_wall);
		Stub.waitFor(() -> grid.getChildCount() == 2);
		View cell = grid.getChildAt(0);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the looper for a second before ACTION_UP lets the long-press timeout fire, so the
		// release is not taken as a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		Stub.settle();
		assertEquals("取消编辑", text(photos.findViewById(R.id.edit)));
		// No activity was started, so the press did not also open the full-size picture.
		assertNull(shadowOf(photos).getNextStartedActivity());
	}

	@Test
	public void moveBillsToANewGroup() throws Exception {
		BillGroup groups = groups();
		PhotoActivity photos = photos(groups, 0);
		edit(photos);
		tick(photos, 0, false);
		assertEquals("选中1张", text(photos.findViewById(R.id.countText)));
		photos.findViewById(R.id.moveBtn).performClick();
		// Row 0 of the target list leads to creating a group, whose name field proposes 第2组.
		moveTo(photos, 0);
		assertEquals("第2组", text(Stub.popup().findViewById(R.id.billGroupNameEdit)));
		Stub.popup().findViewById(R.id.sure).performClick();
		Stub.toast("移动成功！");
		// After the move, the photo screen opens a fresh BillGroup list, where bill 101 now sits
		// in the new group with id 6.
		BillGroup again = Stub.next(photos, BillGroup.class);
		Stub.settle();
		assertEquals(Arrays.asList("未处理 第2组 1", "未处理 第1组 1"), listed(again));
		assertEquals(Arrays.asList("102"), bills(group(1)));
		assertEquals(Arrays.asList("101"), bills(group(6)));
	}

	@Test
	public void tickingAndUntickingKeepsTheChoiceAndItsCountInStep() throws Exception {
		PhotoActivity photos = photos(groups(), 0);
		TextView count = (TextView) photos.findViewById(R.id.countText);
		View move = photos.findViewById(R.id.moveBtn), discard = photos.findViewById(R.id.cancleBtn);
		edit(photos);
		assertEquals("选中0张", text(count));
		assertFalse(move.isShown() || discard.isShown());
		// Mixes cell clicks and checkbox clicks; each toggle must change the count by one, and
		// both buttons show only while the count is above zero.
		tick(photos, 0, false);
		tick(photos, 1, true);
		assertEquals("选中2张", text(count));
		tick(photos, 0, false);
		assertEquals("选中1张", text(count));
		assertTrue(move.isShown() && discard.isShown());
		tick(photos, 1, true);
		assertEquals("选中0张", text(count));
		assertFalse(move.isShown() || discard.isShown());
		// Ticks bill 102 again and discards it; it joins group 2, the invalid group, ahead of bill
		// 103 that is already there.
		tick(photos, 1, false);
		discard.performClick();
		confirm("亲爱的会计哥(姐)，您确定这些单据是无效的，并将它们移到无效单据组里么？");
		Stub.toast("移动成功！");
		assertEquals(Arrays.asList("101"), bills(group(1)));
		assertEquals(Arrays.asList("103", "102"), bills(group(2)));
	}

	@Test
	public void discardedBillsAreRestoredFromTheInvalidGroup() throws Exception {
		BillGroup groups = groups();
		Stub.tap(groups.findViewById(R.id.invalid));
		PhotoActivity photos = Stub.next(groups, PhotoActivity.class);
		assertEquals("无效单据", text(photos.findViewById(R.id.photoTitle)));
		assertFalse(photos.findViewById(R.id.checkVoucher).isShown());
		GridView grid = (GridView) photos.findViewById(R.id.photo_wall);
		// The invalid group's grid must show bill 103's picture before select mode begins.
		Stub.waitFor(() -> shows(cell(grid, 0), 60, BLUE_103));
		edit(photos);
		tick(photos, 0, false);
		// Here moveBtn reads 恢复至 and the discard button stays hidden, as ImageGridViewAdapter
		// hides cancleBtn in every mode but 1.
		assertEquals("恢复至", text(photos.findViewById(R.id.moveBtn)));
		assertFalse(photos.findViewById(R.id.cancleBtn).isShown());
		photos.findViewById(R.id.moveBtn).performClick();
		moveTo(photos, 1);
		confirm("您确定要将这些单据放到“第1组”中？");
		Stub.toast("移动成功！");
		// Restored bills are appended to group 1 after its own two.
		assertEquals(Arrays.asList("101", "102", "103"), bills(group(1)));
		assertEquals(0, bills(group(2)).size());
	}

	@Test
	public void movingBillsOutOfOrIntoADoneGroupWarnsFirst() throws Exception {
		group(1).put("done", "Y");
		server.data.getJSONArray("billGroups").put(new JSONObject("{id:6,companyId:1,name:'第2组',period:'2026-11',"
				+ "status:'0',done:'Y',type:'accountant',note:null,voucherId:null,bills:[]}"));
		// Row 1 is group 1 because the new group 6 is listed first.
		PhotoActivity photos = photos(groups(), 1);
		edit(photos);
		tick(photos, 1, false);
		photos.findViewById(R.id.moveBtn).performClick();
		// Two confirmations come in order: the first for leaving a done group, then one for
		// entering another done group.
		confirm("亲爱的会计哥(姐)，组“第1组”已经被处理过了，移动单据可能造成数据错误，是否继续操作？");
		moveTo(photos, 1);
		confirm("组“第2组”已经被处理过了，您确定要将这些单据放到“第2组”中？");
		Stub.toast("移动成功！");
		assertEquals(Arrays.asList("102"), bills(group(6)));
	}

	@Test
	public void commentsOnABill() throws Exception {
		PhotoActivity photos = photos(groups(), 0);
		GridView grid = (GridView) photos.findViewById(R.id.photo_wall);
		Stub.waitFor(() -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShowBigImage big = Stub.next(photos, ShowBigImage.class);
		big.findViewById(R.id.checkMsg).performClick();
		Stub.settle();
		View pop = Stub.popup();
		// Bill 101 starts without comments, so the empty-state view is shown.
		assertTrue(pop.findViewById(R.id.noMsg).isShown());
		pop.findViewById(R.id.sendMsg).performClick();
		assertEquals("亲，不能发送空留言呢", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.editMsg)).setText("请补一张发票原件");
		pop.findViewById(R.id.sendMsg).performClick();
		Stub.toast("留言成功！");
		// The sent comment appears at once, with the sender's name line followed by the message.
		assertEquals(Arrays.asList("会计 000001", "请补一张发票原件"), names(pop));
		JSONArray stored = server.data.getJSONArray("billComments");
		JSONObject saved = stored.getJSONObject(stored.length() - 1);
		assertEquals(101, saved.getInt("billId"));
		// Only the timestamp's format is checked, since its value depends on the clock.
		assertTrue(saved.getString("timeStamp").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		((ViewPager) big.findViewById(R.id.bigImageView)).setCurrentItem(1);
		big.findViewById(R.id.checkMsg).performClick();
		Stub.settle();
		assertEquals(Arrays.asList("客户 000003", "这两张是同一笔采购", "会计 000001", "好的，合并入账"), names(Stub.popup()));
	}

	/** The names and messages of a comment pop-up, in order. */
	private static List<String> names(View pop) {
		List<String> texts = new ArrayList<>();
		ViewGroup rows = (ViewGroup) pop.findViewById(R.id.billsMsgLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// A row may hold one or both name and message pairs; ids not found are skipped, so the
			// result alternates name and message.
			for (int id : new int[] { R.id.name1, R.id.msg1, R.id.name2, R.id.msg2 }) {
				if (rows.getChildAt(i).findViewById(id) != null) {
					texts.add(text(rows.getChildAt(i).findViewById(id)));
				}
			}
		}
		return texts;
	}

	/** Fills a voucher row: brief, the first subject found, an amount. */
	private static void fill(Voucher voucher, int row, String search, int amountField, String amount) throws Exception {
		View item = ((ViewGroup) voucher.findViewById(R.id.addVoucherTable)).getChildAt(row);
		((EditText) item.findViewById(R.id.briefEdit)).setText("购买办公用品");
		item.findViewById(R.id.subjectBtn).performClick();
		SubjectChioce choice = Stub.next(voucher, SubjectChioce.class);
		((EditText) choice.findViewById(R.id.subjectSearch)).setText(search);
		((ListView) choice.findViewById(R.id.subjectChioceListView1)).performItemClick(null, 0, 0);
		// Robolectric does not deliver the chooser's result on its own, so its result intent is
		// fed back to the voucher as an OK result.
		shadowOf(voucher).receiveResult(new Intent(voucher, SubjectChioce.class), Activity.RESULT_OK,
				shadowOf(choice).getResultIntent());
		((EditText) item.findViewById(amountField)).setText(amount);
	}

	@Test
	public void makeAVoucherBesideTheGroupsPictures() throws Exception {
		BillGroup groups = groups();
		menu(groups, 0, R.id.makeVoucher);
		Voucher voucher = Stub.next(groups, Voucher.class);
		// Waits for the loaded voucher number before any other field is read.
		Stub.waitFor(() -> "记字 1 号".equals(text(voucher.findViewById(R.id.addVoucherCount))));
		assertEquals("第1组", text(voucher.findViewById(R.id.voucherBillGroupName)));
		SlidingLayout panes = (SlidingLayout) voucher.findViewById(R.id.slidingLayout);
		// Each click flips the sliding panes, and isLeftLayoutVisible reflects the request at
		// once, before the scroll animation ends.
		voucher.findViewById(R.id.change).performClick();
		assertFalse(panes.isLeftLayoutVisible());
		voucher.findViewById(R.id.change).performClick();
		assertTrue(panes.isLeftLayoutVisible());
		GridView grid = (GridView) voucher.findViewById(R.id.voucherGridView);
		// The voucher screen carries its own thumbnail grid, full-size pager and comment button
		// beside the form.
		Stub.waitFor(() -> shows(cell(grid, 1), 60, GREEN_102));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ViewPager pager = (ViewPager) voucher.findViewById(R.id.bigImageView);
		Stub.waitFor(() -> shows(page(pager), 120, GREEN_102));
		voucher.findViewById(R.id.checkMsg).performClick();
		Stub.settle();
		assertEquals("这两张是同一笔采购", names(Stub.popup()).get(1));
		// Equal debit and credit amounts of 300 on two rows must let the voucher save and close
		// the screen.
		fill(voucher, 0, "管理费用", R.id.jfEdit, "300");
		fill(voucher, 1, "2241", R.id.dfEdit, "300");
		voucher.findViewById(R.id.addVoucherSave).performClick();
		Stub.waitFor(voucher::isFinishing);
		JSONObject saved = server.data.getJSONArray("companies").getJSONObject(0).getJSONArray("vouchers").getJSONObject(0);
		// Saving links both ways: the voucher stores groupId 1, and the group becomes done and
		// holds the voucher's id.
		assertEquals(1, saved.getInt("groupId"));
		assertEquals("Y", group(1).getString("done"));
		assertEquals(saved.get("id"), group(1).get("voucherId"));
		groups = groups();
		assertEquals("已处理", text(row(groups, 0).findViewById(R.id.billGroupFlag)));
		PhotoActivity photos = photos(groups, 0);
		assertEquals("查看凭证", text(photos.findViewById(R.id.checkVoucher)));
		photos.findViewById(R.id.checkVoucher).performClick();
		Stub.settle();
		assertEquals("记字1号", text(Stub.popup().findViewById(R.id.jzh)));
		ViewGroup entries = (ViewGroup) Stub.popup().findViewById(R.id.entryLayout);
		// Row 0 is the debit entry, row 1 is the credit entry, and row 2 names the linked bill
		// group.
		assertEquals("5602  管理费用", text(entries.getChildAt(0).findViewById(R.id.subject)));
		assertEquals("贷方金额", text(entries.getChildAt(1).findViewById(R.id.direction)));
		assertEquals("第1组", text(entries.getChildAt(2).findViewById(R.id.bills)));
	}

	@Test
	public void editingAGroupsVoucherReopensItBesideThePictures() throws Exception {
		// Seeds a saved voucher with id 7 for group 1 and marks the group done with that voucher,
		// so the voucher list offers it for modification.
		server.data.getJSONArray("companies").getJSONObject(0).getJSONArray("vouchers").put(new JSONObject(
				"{id:7,number:1,period:'2026-11',tzrq:'2026-11-05',pzlx:'1',enclosure:0,jfhjje:500,dfhjje:500,"
						+ "creater_name:'1',groupId:1,entrys:[{brief:'购买办公用品',subjectId:'1037',jfje:500,dfje:0,"
						+ "xjllId:null,assistIds:[],amount:0,unitPrice:0},{brief:'购买办公用品',subjectId:'1014',jfje:0,"
						+ "dfje:500,xjllId:null,assistIds:['3'],amount:0,unitPrice:0}]}"));
		group(1).put("done", "Y").put("voucherId", 7);
		Stub.tap(main.findViewById(R.id.handleCertificate));
		CheckVoucher check = Stub.next(main, CheckVoucher.class);
		// The operation button exists only after the voucher list has loaded, so the test waits
		// for it to be found.
		Stub.waitFor(() -> check.findViewById(R.id.voucherOperation) != null);
		check.findViewById(R.id.voucherOperation).performClick();
		Stub.popup().findViewById(R.id.modifyVoucher).performClick();
		Voucher voucher = Stub.next(check, Voucher.class);
		assertEquals("修改凭证", text(voucher.findViewById(R.id.voucherName)));
		assertEquals("第1组", text(voucher.findViewById(R.id.voucherBillGroupName)));
		GridView grid = (GridView) voucher.findViewById(R.id.voucherGridView);
		Stub.waitFor(() -> shows(cell(grid, 0), 60, RED_101));
		View row = ((ViewGroup) voucher.findViewById(R.id.addVoucherTable)).getChildAt(0);
		((EditText) row.findViewById(R.id.jfEdit)).setText("450");
		row = ((ViewGroup) voucher.findViewById(R.id.addVoucherTable)).getChildAt(1);
		((EditText) row.findViewById(R.id.dfEdit)).setText("450");
		voucher.findViewById(R.id.addVoucherSave).performClick();
		Stub.waitFor(voucher::isFinishing);
		JSONObject saved = server.data.getJSONArray("companies").getJSONObject(0).getJSONArray("vouchers").getJSONObject(0);
		assertEquals(450, saved.getDouble("jfhjje"), 0);
		assertEquals(1, saved.getInt("groupId"));
		assertEquals(7, group(1).getInt("voucherId"));
	}
}
