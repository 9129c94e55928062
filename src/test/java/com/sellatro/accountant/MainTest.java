/*
 * Robolectric tests of the main screen after login: tab and banner switching, the finance and
 * settings buttons that open other screens, the monthly progress page with its seven step icons
 * and filing confirmation, update checks with the APK download, and logging off by menu or double
 * back. Small helpers turn views into plain values (icon resource ids, text colours, the latest
 * dialog's message, the class of the started screen, the stored session id), so tests compare
 * numbers and strings. Tests that need other server data edit server.data before opening the
 * screen that loads it. Several tests also check the server side, such as the stored filing flag
 * or a removed session.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellatro.accountant.download.BillGroup;
import com.sellatro.accountant.finance.BalanceSheetActivity;
import com.sellatro.accountant.finance.BalanceTable;
import com.sellatro.accountant.finance.CarryOver;
import com.sellatro.accountant.finance.CashFlowStatement;
import com.sellatro.accountant.finance.CheckVoucher;
import com.sellatro.accountant.finance.DetailAccount;
import com.sellatro.accountant.finance.GeneralLedger;
import com.sellatro.accountant.finance.IncomeStatementActivity;
import com.sellatro.accountant.finance.SubjectPeriod;
import com.sellatro.accountant.login.ChooseCompany;
import com.sellatro.accountant.login.LoginActivity;
import com.sellatro.accountant.main.MainActivity;
import com.sellatro.accountant.main.ModifyCompanyInfor;
import com.sellatro.accountant.main.ModifyPersonalInfor;
import com.sellatro.accountant.main.OpenInterfaceActivity;
import com.sellatro.accountant.messages.MessageCenter;
import com.sellatro.accountant.messages.WorkOrder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * ARGB text colours of the selected tab label and of the others, as returned by
	 * getCurrentTextColor.
	 */
	private static final int CHOSEN = 0xff3399cc, OTHER = 0xff989898;

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Stub.server();
	}

	/**
	 * Returns the resource id that the ImageView's drawable was created from, read through its
	 * Robolectric shadow, so icons can be compared with R.drawable ids.
	 */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	/** Taps a view, then the answer of the dialog it opens. */
	private static void confirm(View view, int button) {
		Stub.tap(view);
		// The tap must already have shown the dialog; otherwise getLatestAlertDialog would be null
		// here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work the dialog button posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class of the screen that `from` started last. */
	private static String started(Activity from) {
		// getNextStartedActivity consumes the intent, so each call sees only the screen started
		// since the previous call, and throws if none was started.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The message of the latest dialog (a ProgressDialog too). */
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog was shown yet, so waitFor conditions using contains stay false
		// instead of throwing.
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	private static String sid() {
		// The session id from "userInfo", or null when none is stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("sid", null);
	}

	@Test
	public void tabsSwitchPagesAndTheBannerTurns() throws Exception {
		// A single message with status "1" makes the unread badge show 1.
		server.data.put("messages", new JSONArray("[{\"accountantId\":1,\"status\":\"1\"}]"));
		MainActivity main = Stub.mainActivity(0);
		ViewPager pages = (ViewPager) main.findViewById(R.id.id_viewpage);
		assertEquals("晨光商贸", ((TextView) main.findViewById(R.id.mainTitle)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.unreadCount)).getText().toString());
		// The settings tab is page 3; its label turns CHOSEN with icon setting1, and the finance
		// tab stays OTHER with its plain icon.
		Stub.tap(main.findViewById(R.id.tab_setting));
		assertEquals(3, pages.getCurrentItem());
		assertEquals(CHOSEN, color(main, R.id.settingText));
		assertEquals(OTHER, color(main, R.id.financeText));
		assertEquals(R.drawable.setting1, icon(main, R.id.tab_setting_img));
		assertEquals(R.drawable.finance, icon(main, R.id.tab_finance_img));
		// Changing the page without a tap must update the tabs in the same way: page 1 selects the
		// tax tab.
		pages.setCurrentItem(1);
		assertEquals(CHOSEN, color(main, R.id.taxText));
		assertEquals(OTHER, color(main, R.id.settingText));
		assertEquals(R.drawable.tax1, icon(main, R.id.tab_tax_img));
		ViewPager banner = (ViewPager) main.findViewById(R.id.tuijian_pager);
		// Moves the main looper on 10 seconds per check until the banner reaches page 3; after
		// that radio2 must be the checked indicator.
		Stub.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			return banner.getCurrentItem() == 3;
		});
		assertEquals(R.id.radio2, ((RadioGroup) main.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		Stub.tap(main.findViewById(R.id.changeCompany));
		assertEquals(ChooseCompany.class.getName(), started(main));
	}

	@Test
	public void financeButtonsOpenTheirScreens() throws Exception {
		MainActivity main = Stub.mainActivity(0);
		// Parallel to screens: the button at index i must start the screen at index i, for example
		// editVoucher opens BillGroup.
		int[] buttons = { R.id.handleCertificate, R.id.carryover, R.id.subjectPeriod, R.id.editVoucher,
				R.id.balanceTable, R.id.zongZhang, R.id.mingXiZhang, R.id.balanceSheet, R.id.incomeStatement,
				R.id.cashFlowsStatement };
		Class<?>[] screens = { CheckVoucher.class, CarryOver.class, SubjectPeriod.class, BillGroup.class,
				BalanceTable.class, GeneralLedger.class, DetailAccount.class, BalanceSheetActivity.class,
				IncomeStatementActivity.class, CashFlowStatement.class };
		for (int i = 0; i < buttons.length; i++) {
			Stub.tap(main.findViewById(buttons[i]));
			assertEquals(screens[i].getName(), started(main));
		}
	}

	@Test
	public void aCompanyChangingItsDataBlocksTheFinanceButtons() throws Exception {
		// Gives company 1 status "4" before the main screen opens; finance buttons must then
		// refuse with a toast and start nothing.
		server.find(server.data.getJSONArray("companies"), "id", 1).put("status", "4");
		MainActivity main = Stub.mainActivity(0);
		Stub.tap(main.findViewById(R.id.balanceTable));
		assertEquals("该公司正在修改数据，请耐心等待！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Opens the progress page of the company at that row, showing its latest month. */
	private static MainActivity progress(int row) throws Exception {
		MainActivity main = Stub.mainActivity(row);
		Stub.tap(main.findViewById(R.id.tab_gsjd));
		// Waits until the loading dialog closes; a dialog must have been shown, or getLatestDialog
		// would be null.
		Stub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Picks another month of the year shown on the progress page. */
	private static void pick(MainActivity main, int month) throws Exception {
		Stub.tap(main.findViewById(R.id.chooseMonth));
		View pop = Stub.popup();
		((NumberPicker) pop.findViewById(R.id.monthPicker)).setValue(month);
		pop.findViewById(R.id.ymsure).performClick();
		Stub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * steps holds seven '0' or '1' characters, one per step icon: "1011100" expects steps 1, 3, 4
	 * and 5 to show ok and the rest no.
	 */
	private static void assertSteps(Activity main, String steps) {
		int[] imgs = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7 };
		for (int i = 0; i < imgs.length; i++) {
			assertEquals("step " + (i + 1), steps.charAt(i) == '1' ? R.drawable.ok : R.drawable.no, icon(main, imgs[i]));
		}
	}

	@Test
	public void progressOfAMonthAndConfirmingTheFiling() throws Exception {
		MainActivity main = progress(0);
		// Month 10 of the shown year gives 2026-10, which has five of its seven steps done.
		pick(main, 10);
		assertEquals("2026-10", ((TextView) main.findViewById(R.id.month)).getText().toString());
		assertSteps(main, "1011100");
		View sure2 = main.findViewById(R.id.sure2), sure3 = main.findViewById(R.id.sure3);
		// With step 6 open, sure2 offers the filing confirmation and sure3 stays hidden.
		assertEquals(View.VISIBLE, sure2.getVisibility());
		assertEquals(View.GONE, sure3.getVisibility());
		// Cancelling leaves the server's sfwcsb flag at "0".
		confirm(sure2, DialogInterface.BUTTON_NEGATIVE);
		// The object is read once and checked again after the confirmation, so the server's update
		// must land in this same object.
		JSONObject stored = server.find(server.data.getJSONArray("monthProgress"), "period", "2026-10");
		assertEquals("0", stored.getString("sfwcsb"));
		// Confirming sets sfwcsb to "1", marks step 6 done, and swaps sure2 for sure3.
		confirm(sure2, DialogInterface.BUTTON_POSITIVE);
		Stub.waitFor(() -> "处理成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", stored.getString("sfwcsb"));
		assertSteps(main, "1011110");
		assertEquals(View.GONE, sure2.getVisibility());
		assertEquals(View.VISIBLE, sure3.getVisibility());
	}

	@Test
	public void billGroupsDoneAndTheMonthClosedMarkStepsTwoAndThree() throws Exception {
		JSONObject company = server.find(server.data.getJSONArray("companies"), "id", 2);
		// Company 2 gets one finished bill group for 2026-11 and an unfinished one for 2026-12.
		company.put("billGroups", new JSONArray("[{\"period\":\"2026-11\",\"done\":\"Y\"},"
				+ "{\"period\":\"2026-12\",\"done\":\"N\"}]"));
		MainActivity main = progress(1);
		// The month the page opens on shows no step done and hides sure1.
		assertSteps(main, "0000000");
		assertEquals(View.GONE, main.findViewById(R.id.sure1).getVisibility());
		pick(main, 11);
		// In 2026-11 the finished bill group turns steps 1 to 3 on and shows sure1.
		assertSteps(main, "1110000");
		assertEquals(View.VISIBLE, main.findViewById(R.id.sure1).getVisibility());
	}

	@Test
	public void checkForUpdateSaysUpToDateThenDownloadsTheNewerPackage() throws Exception {
		MainActivity main = Stub.mainActivity(0);
		Stub.tap(main.findViewById(R.id.tab_setting));
		Stub.tap(main.findViewById(R.id.checkAndUpdate));
		// With the default server version the check reports that the app is up to date.
		Stub.waitFor(() -> message().contains("已是最新版"));
		// A version code of 2 makes the next check offer version 1.1.
		server.data.put("latestVersion", new JSONObject("{\"versionName\":\"1.1\",\"versionCode\":2}"));
		Stub.tap(main.findViewById(R.id.checkAndUpdate));
		Stub.waitFor(() -> message().contains("发现新版本：1.1"));
		// Accepting downloads the package and starts an install intent once it is ready.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must be byte-for-byte the server's accountant.apk, saved in the app's
		// files directory.
		assertArrayEquals(Files.readAllBytes(new File(server.dataDir(), "accountant.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(main.getFilesDir(), new File(install.getData().getPath()).getParentFile());
	}

	@Test
	public void aNewerVersionAtStartForcesTheUpdate() throws Exception {
		server.data.put("latestVersion", new JSONObject("{\"versionName\":\"1.1\",\"versionCode\":2}"));
		// The start screen checks the version and stores the newer code in newVerCode.
		Robolectric.setupActivity(OpenInterfaceActivity.class);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
		Stub.waitFor(() -> sp.getLong("newVerCode", 0) == 2);
		Stub.mainActivity(0);
		assertTrue(message().contains("发现新版本：1.1"));
		// When opening the main screen after that, the update dialog must be shown and must not be
		// cancelable.
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
	}

	@Test
	public void logOffEndsTheSessionAndKeepsOnlyTheGuideCode() throws Exception {
		MainActivity main = Stub.mainActivity(0);
		SharedPreferences sp = main.getSharedPreferences("userInfo", 0);
		// "code" is written before logging off; afterwards it must be the only key left in
		// "userInfo".
		sp.edit().putInt("code", 1).commit();
		String sid = sid();
		Stub.tap(main.findViewById(R.id.tab_setting));
		confirm(main.findViewById(R.id.logOff), DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());
		assertEquals(1, sp.getInt("code", -1));
		assertEquals(1, sp.getAll().size());
		// The server must drop the session that was active before logoff.
		Stub.waitFor(() -> server.session(sid) == null);
	}

	@Test
	public void doubleBackClosesEveryScreenAndLogsOut() throws Exception {
		MainActivity main = Stub.mainActivity(0);
		String sid = sid();
		Stub.tap(main.findViewById(R.id.changeCompany));
		ChooseCompany choose = Stub.next(main, ChooseCompany.class);
		// The first back press only shows a toast and keeps the main screen open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press finishes both the main screen and the ChooseCompany screen it started,
		// and ends the server session.
		Stub.waitFor(() -> main.isFinishing() && choose.isFinishing() && server.session(sid) == null);
	}

	@Test
	public void settingsButtonsOpenTheirScreens() throws Exception {
		MainActivity main = Stub.mainActivity(0);
		Stub.tap(main.findViewById(R.id.tab_setting));
		Stub.tap(main.findViewById(R.id.personalData));
		assertEquals(ModifyPersonalInfor.class.getName(), started(main));
		Stub.tap(main.findViewById(R.id.companyData));
		assertEquals(ModifyCompanyInfor.class.getName(), started(main));
		Stub.tap(main.findViewById(R.id.messageCenter));
		assertEquals(MessageCenter.class.getName(), started(main));
		Stub.tap(main.findViewById(R.id.workOrder));
		// The feedback entry opens a popup menu whose xxsytw entry starts WorkOrder.
		Stub.popup()
				.findViewById(R.id.xxsytw).performClick();
		assertEquals(WorkOrder.class.getName(), started(main));
	}
}
