/*
 * Drives the personal-data and company-data screens under Robolectric against the in-process stub
 * server, and checks both what the screens show and what the server ends up storing. Before each
 * test, setUp reloads the server's data, so accountant() always reads the seeded first accountant
 * as it was at the start. The helpers open the personal screen from the company list, pick an area
 * from three linked lists, and tick grid rows in pop-ups. Most steps pass through Stub.waitFor or
 * Stub.settle because the app answers its requests on background threads.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatro.accountant.login.ChooseCompany;
import com.sellatro.accountant.main.MainActivity;
import com.sellatro.accountant.main.ModifyCompanyInfor;
import com.sellatro.accountant.main.ModifyPersonalInfor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Stub.server hands back the same running server every time with its data read anew, so one
	 * test's saves never reach the next.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Besides the data reset, this sets Post.flag, and on the first call it also points the
		// accountant.server property at the stub.
		server = Stub.server();
	}

	private static String text(Activity screen, int id) {
		// A ClassCastException here means the id is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private JSONObject accountant() throws Exception {
		// Index 0 is the seeded accountant that the tests log in as and edit.
		return server.data.getJSONArray("accountants").getJSONObject(0);
	}

	/** The personal data, opened from the company list. */
	private static ModifyPersonalInfor open(ChooseCompany choose) throws InterruptedException {
		// Stub.tap first advances the looper 2 s, so the app's repeated-tap guard does not drop
		// this click.
		Stub.tap(choose.findViewById(R.id.personalInfor));
		ModifyPersonalInfor infor = Stub.next(choose, ModifyPersonalInfor.class);
		// Waits until no dialog shows, so the screen's loading request has answered before any
		// field is read.
		Stub.settle();
		return infor;
	}

	/** Ticks the grid rows at `rows` in the popup that `field` opens and confirms them. */
	private static void tick(Activity screen, int field, int grid, int sure, int... rows) throws InterruptedException {
		screen.findViewById(field).performClick();
		View pop = Stub.popup();
		GridView cells = (GridView) pop.findViewById(grid);
		// Waits until every adapter row has a child view; before that, getChildAt(row) could
		// return null. This relies on the whole grid fitting on screen, which is why the
		// short-screen test uses check instead.
		Stub.waitFor(() -> cells.getChildCount() == cells.getAdapter().getCount());
		for (int row : rows) {
			((CheckBox) cells.getChildAt(row).findViewById(R.id.qulificationsCheckBox)).setChecked(true);
		}
		// The confirm button's id differs between the two pop-ups (typeSure and sure), so the
		// caller passes it in.
		pop.findViewById(sure).performClick();
	}

	/** Picks 广东省 / 深圳市 / 福田区, two accountant types and two qualifications. */
	private static void fill(ModifyPersonalInfor infor) throws InterruptedException {
		infor.findViewById(R.id.area).performClick();
		View area = Stub.popup();
		((ListView) area.findViewById(R.id.firstList)).performItemClick(null, 2, 0);
		((ListView) area.findViewById(R.id.secondList)).performItemClick(null, 1, 0);
		((ListView) area.findViewById(R.id.thirdList)).performItemClick(null, 0, 0);
		// Positions 2, 1 and 0 in the three lists resolve to these names, which the picker joins
		// with " / ".
		assertEquals("广东省 / 深圳市 / 福田区", text(infor, R.id.area));
		// Rows 0 and 10 are ticked, and the field joins their names with a full-width semicolon.
		tick(infor, R.id.accountantType, R.id.typeGridView, R.id.typeSure, 0, 10);
		assertEquals("制造业会计；电力、热力、燃气及水生产业会计", text(infor, R.id.accountantType));
		// Rows 1 and 6 are ticked here, and the names are joined with 、.
		tick(infor, R.id.accountantQualifications, R.id.qulificationsGridView, R.id.sure, 1, 6);
		assertEquals("助理会计师、注册税务师", text(infor, R.id.accountantQualifications));
	}

	@Test
	public void completeTheProfileAndReadItBack() throws Exception {
		ChooseCompany choose = Stub.login("13800000000", "123456");
		Stub.settle();
		// The tip is kept from before the save so the test can show later that it changed.
		String incomplete = text(choose, R.id.companyTips);
		ModifyPersonalInfor infor = open(choose);
		assertEquals("13800000000", text(infor, R.id.accountNumber));
		assertEquals("小王", text(infor, R.id.name));
		// The seeded accountant starts with no area, which is what makes the profile incomplete.
		assertEquals("", text(infor, R.id.area));
		fill(infor);
		((EditText) infor.findViewById(R.id.name)).setText("王姐");
		infor.findViewById(R.id.save).performClick();
		// The screen only finishes after a successful save, so finishing marks that the server
		// accepted it.
		Stub.waitFor(infor::isFinishing);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zlws), ShadowToast.getTextOfLatestToast());
		JSONObject a = accountant();
		assertEquals("440000", a.getString("provence"));
		assertEquals("440304", a.getString("zone"));
		assertEquals("王姐", a.getString("nick_name"));
		// Type rows 0 and 10 are stored as ids 1 and 11.
		assertEquals("[{\"id\":1},{\"id\":11}]", a.getJSONArray("accountantClass").toString());
		// Entry 1 of the stored qualifications is the row-6 pick, so the order of the ticks is
		// kept.
		assertEquals("注册税务师", a.getJSONArray("qualifications").getJSONObject(1).getString("name"));
		// Runs the company list's onRestart, as when returning from the finished screen; the tip
		// then reads as the same resource text as the toast.
		new Instrumentation().callActivityOnRestart(choose);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zlws), text(choose, R.id.companyTips));
		assertNotEquals(incomplete, text(choose, R.id.companyTips));
		ModifyPersonalInfor again = open(choose);
		// The reopened screen shows the stored area without spaces around the slashes, unlike the
		// picker's " / ".
		assertEquals("广东省/深圳市/福田区", text(again, R.id.area));
		assertEquals("制造业会计；电力、热力、燃气及水生产业会计", text(again, R.id.accountantType));
		assertEquals("助理会计师、注册税务师", text(again, R.id.accountantQualifications));
		assertEquals("王姐", text(again, R.id.name));
	}

	private static void check(GridView cells, int position) {
		// getChildAt counts only the visible children; for example, row 10 with first visible
		// position 7 is child 3.
		View cell = cells.getChildAt(position - cells.getFirstVisiblePosition());
		((CheckBox) cell.findViewById(R.id.qulificationsCheckBox)).setChecked(true);
	}

	/**
	 * A 320×240 dp screen cannot show every type row, so the grid has to scroll.
	 */
	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void typesTickedBeforeAndAfterScrollingTheGridOfAShortScreen() throws Exception {
		ModifyPersonalInfor infor = open(Stub.login("13800000000", "123456"));
		infor.findViewById(R.id.accountantType).performClick();
		GridView cells = (GridView) Stub.popup().findViewById(R.id.typeGridView);
		// Unlike tick, this needs only some rows laid out, because row 10 is reached by scrolling.
		Stub.waitFor(() -> cells.getChildCount() > 0);
		check(cells, 0);
		cells.scrollListBy(1000);
		// Row 10 must be the last visible row and row 0 must have scrolled out, so the final text
		// shows that the first tick survived its view being recycled.
		Stub.waitFor(() -> cells.getFirstVisiblePosition() > 0 && cells.getLastVisiblePosition() == 10);
		check(cells, 10);
		Stub.popup().findViewById(R.id.typeSure).performClick();
		assertEquals("制造业会计；电力、热力、燃气及水生产业会计", text(infor, R.id.accountantType));
	}

	private static void refused(ModifyPersonalInfor infor, String message) throws InterruptedException {
		infor.findViewById(R.id.save).performClick();
		// Only the exact toast text ends the wait; the caller checks the server once at the end.
		Stub.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refusedSavesLeaveTheServerUnchanged() throws Exception {
		// The record is kept as a JSON string so that any stored change fails the last assertion.
		String before = accountant().toString();
		// Reaches the personal screen through the settings tab of the first company, rather than
		// from the company list.
		MainActivity main = Stub.mainActivity(0);
		main.findViewById(R.id.tab_setting).performClick();
		Stub.tap(main.findViewById(R.id.personalData));
		ModifyPersonalInfor infor = Stub.next(main, ModifyPersonalInfor.class);
		Stub.settle();
		// The first save is refused for the missing area, before any other field is checked.
		refused(infor, "亲爱的会计哥（姐），您的工作区域还木有选择呢，个人资料的完整性将有利于您尽快通过小师爷获取收益，请您选择工作区域！");
		fill(infor);
		((EditText) infor.findViewById(R.id.maxNumber)).setText("5");
		// At level 1, 5 exceeds the limit of 4 that the message states.
		refused(infor, "亲爱的会计哥（姐），您的段位为1，您最多只能服务4家公司呢，努力工作，早日提升您的段位吧！");
		((EditText) infor.findViewById(R.id.maxNumber)).setText("0");
		// Zero is refused on its own, so this check goes beyond the level limit.
		refused(infor, "亲爱的会计哥（姐），您的最大服务公司数量为0，这意味着您不能接到公司的代账，请您填写大于0的数字！");
		((EditText) infor.findViewById(R.id.maxNumber)).setText("3");
		((EditText) infor.findViewById(R.id.email)).setText("kuaiji.example.com");
		// An address without @ is refused once the service count is valid.
		refused(infor, "亲爱的会计哥（姐），您输入的电子邮箱不太正确呢，请您输入正确的邮箱地址（少于50字，如：user@example.com），谢谢您的配合！");
		((EditText) infor.findViewById(R.id.email)).setText("kuaiji@example.com");
		((EditText) infor.findViewById(R.id.idCard)).setText("");
		// The ID-card check only runs once the email passes.
		refused(infor, "亲爱的会计哥（姐），您还没有填写身份证号呢，个人资料不完整可能导致您无法通过审核，请您填写身份证号！");
		assertEquals(before, accountant().toString());
	}

	@Test
	public void companyDataShowsTheSessionCompanysRatesAsPercentages() throws Exception {
		// Row 1 is the second company; this screen shows the session company.
		MainActivity main = Stub.mainActivity(1);
		main.findViewById(R.id.tab_setting).performClick();
		Stub.tap(main.findViewById(R.id.companyData));
		ModifyCompanyInfor company = Stub.next(main, ModifyCompanyInfor.class);
		// The company's fields fill in from a reply, so the test waits for the name before reading
		// the rest.
		Stub.waitFor(() -> "上海启航科技有限公司".equals(text(company, R.id.companyName)));
		assertEquals("一般纳税人", text(company, R.id.companyType));
		assertEquals("2026-06", text(company, R.id.companyStartPeriod));
		assertEquals("上海市浦东新区世纪大道100号", text(company, R.id.companyAddress));
		// The rates do not share a format: some show one decimal, while the next shows two.
		assertEquals("20.0", text(company, R.id.sdssl));
		assertEquals("7.00", text(company, R.id.yjcswhjsssl));
		assertEquals("3.0", text(company, R.id.jyffjsl));
		assertEquals("2.0", text(company, R.id.dfjyfjsl));
		assertEquals("60.0", text(company, R.id.cbjzb));
		// The finish button stays hidden on this screen.
		assertEquals(View.GONE, company.findViewById(R.id.finish).getVisibility());
	}
}
