/*
 * Exercises the voucher flow of the company at main row 0 under Robolectric: creating a voucher
 * from the bill-group screen, choosing subjects, validating amounts, listing, editing and deleting
 * vouchers, and closing and reopening a period. Tests set up state by writing straight into
 * server.data, for example the company's "vouchers" array and the "billGroups" array. After a
 * save, they read back what the server stored. newVoucher opens an empty voucher; fill and pick
 * set a row's brief, subject and amount, with pick handing the subject screen's result back to the
 * voucher by hand. checkVoucher opens the listing, which reads the saved vouchers back from the
 * server.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellatro.accountant.download.BillGroup;
import com.sellatro.accountant.finance.CheckVoucher;
import com.sellatro.accountant.finance.DetailAccount;
import com.sellatro.accountant.finance.GeneralLedger;
import com.sellatro.accountant.finance.SingleVoucher;
import com.sellatro.accountant.finance.SubjectChioce;
import com.sellatro.accountant.finance.Voucher;
import com.sellatro.accountant.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	/** A stored voucher of company 1: 5602 debit 500, 2202 (assist item 3) credit 500. */
	private static final String VOUCHER = "{id:7,number:1,period:'2026-11',tzrq:'2026-11-05',pzlx:'1',enclosure:0,"
			+ "jfhjje:500,dfhjje:500,creater_name:'1',groupId:null,entrys:[{brief:'购买办公用品',subjectId:'1037',"
			+ "jfje:500,dfje:0,xjllId:null,assistIds:[],amount:0,unitPrice:0},{brief:'购买办公用品',subjectId:'1014',"
			+ "jfje:0,dfje:500,xjllId:null,assistIds:['3'],amount:0,unitPrice:0}]}";

	/**
	 * Holds the data the tests seed and inspect.
	 */
	private StubServer server;
	/**
	 * Opened in setUp. The test that changes subject data opens it again so the screen picks up
	 * the changed data.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Stub.server();
		// Row 0 is the company whose data company() reads at index 0 of "companies".
		main = Stub.mainActivity(0);
	}

	private JSONObject company() throws Exception {
		// The first stored company, whose vouchers, subjects and curPeriod the assertions check.
		return server.data.getJSONArray("companies").getJSONObject(0);
	}

	private JSONArray vouchers() throws Exception {
		return company().getJSONArray("vouchers");
	}

	/** Stores the voucher above with one key changed; with a bill group, the group is done by it. */
	private void seed(String key, Object value) throws Exception {
		// VOUCHER is parsed afresh on each call, so every test stores its own object. put
		// overrides one key; for example, seed("pzlx", "2") stores the same voucher with pzlx "2".
		vouchers().put(new JSONObject(VOUCHER).put(key, value));
		// With a group id, the first bill group is marked done and linked to voucher id 7, the id
		// in VOUCHER. The listing then names that group ("第1组"), and deleting the voucher can be
		// checked to release it.
		if (key.equals("groupId")) {
			server.data.getJSONArray("billGroups").getJSONObject(0).put("done", "Y").put("voucherId", 7);
		}
	}

	private static String text(View view) {
		// The view must be a TextView; other views fail the cast.
		return ((TextView) view).getText().toString();
	}

	/** A new voucher as the bill-group screen opens it. */
	private SingleVoucher newVoucher() throws Exception {
		Stub.tap(main.findViewById(R.id.editVoucher));
		BillGroup groups = Stub.next(main, BillGroup.class);
		// The current period has exactly one bill group, which shows as one child.
		Stub.waitFor(() -> ((ViewGroup) groups.findViewById(R.id.billGroupLayout)).getChildCount() == 1);
		// This button starts a voucher that has no picture attached.
		Stub.tap(groups.findViewById(R.id.noImageVoucher));
		SingleVoucher voucher = Stub.next(groups, SingleVoucher.class);
		// The heading "记字 1 号" shows that the next voucher number has loaded; it is 1 because the
		// company starts with no vouchers.
		Stub.waitFor(() -> "记字 1 号".equals(text(voucher.findViewById(R.id.addVoucherCount))));
		return voucher;
	}

	private static View row(Activity voucher, int row) {
		// Entry rows are the direct children of addVoucherTable, with index 0 as the first entry.
		return ((ViewGroup) voucher.findViewById(R.id.addVoucherTable)).getChildAt(row);
	}

	private static EditText field(Activity voucher, int row, int id) {
		return (EditText) row(voucher, row).findViewById(id);
	}

	/** Opens the subject choice of a row and searches it. */
	private SubjectChioce choice(SingleVoucher voucher, int row, String search) throws Exception {
		row(voucher, row).findViewById(R.id.subjectBtn).performClick();
		SubjectChioce choice = Stub.next(voucher, SubjectChioce.class);
		((EditText) choice.findViewById(R.id.subjectSearch)).setText(search);
		return choice;
	}

	/** Picks the first subject found (confirming its cash-flow/assist pop-up) and returns it to the voucher. */
	private void pick(SingleVoucher voucher, int row, String search) throws Exception {
		SubjectChioce choice = choice(voucher, row, search);
		((ListView) choice.findViewById(R.id.subjectChioceListView1)).performItemClick(null, 0, 0);
		// A subject with no cash-flow or assist choice makes the screen finish at once. Otherwise
		// the looper must run so the pop-up appears before it is confirmed.
		if (!choice.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Stub.popup().findViewById(R.id.subjectSure).performClick();
		}
		// Robolectric does not pass results between activities, so the choice screen's result
		// intent is handed to the voucher as RESULT_OK.
		shadowOf(voucher).receiveResult(new Intent(voucher, SubjectChioce.class), Activity.RESULT_OK,
				shadowOf(choice).getResultIntent());
	}

	/** Fills a row: brief, subject, and an amount in the debit or credit field. */
	private void fill(SingleVoucher voucher, int row, String search, int amountField, String amount) throws Exception {
		field(voucher, row, R.id.briefEdit).setText("购买办公用品");
		pick(voucher, row, search);
		// A null amount leaves the row's amount fields empty, and amountField is then ignored;
		// callers pass 0.
		if (amount != null) {
			field(voucher, row, amountField).setText(amount);
		}
	}

	/** Fills the first row with 1405 (a quantity subject): 5 at 100, 500 in the debit. */
	private void debitOf5At100(SingleVoucher voucher) throws Exception {
		fill(voucher, 0, "1405", 0, null);
		// On a quantity subject, a touch on the debit field opens the price and amount pop-up
		// instead of taking typed text.
		field(voucher, 0, R.id.jfEdit).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((EditText) Stub.popup().findViewById(R.id.priceEdit)).setText("500");
		((EditText) Stub.popup().findViewById(R.id.amountEdit)).setText("5");
		Stub.popup().findViewById(R.id.priceSure).performClick();
	}

	private CheckVoucher checkVoucher() throws Exception {
		Stub.tap(main.findViewById(R.id.handleCertificate));
		CheckVoucher check = Stub.next(main, CheckVoucher.class);
		ViewGroup list = (ViewGroup) check.findViewById(R.id.handlecertificateLinearLayout2);
		// Waits for either a listed voucher or the empty-period tip, so the helper serves periods
		// with and without vouchers.
		Stub.waitFor(() -> list.getChildCount() > 0 || check.findViewById(R.id.noVoucherTips).isShown());
		return check;
	}

	/** Taps an item of the first voucher's menu. */
	private static void menu(CheckVoucher check, int item) {
		// findViewById returns the first match, so this is the menu button of the first listed
		// voucher.
		check.findViewById(R.id.voucherOperation).performClick();
		Stub.popup().findViewById(item).performClick();
	}

	@Test
	public void listAMonthAndPickAnother() throws Exception {
		seed("groupId", 1);
		CheckVoucher check = checkVoucher();
		// The seeded voucher is listed in display order: both entries, the totals, the bill group
		// named by seed, then the creator field.
		assertEquals(Arrays.asList("记字 1 号", "2026-11-05", "...", "摘要：", "购买办公用品", "科目：", "5602  管理费用", "借方金额",
				"500.0", "摘要：", "购买办公用品", "科目：", "2202  应付账款", "贷方金额", "500.0", "借方合计：", "500.0", "贷方合计：",
				"500.0", "单据：", "第1组", "制单人：", "000001"), Stub.texts(check.findViewById(R.id.handlecertificateLinearLayout2)));
		Stub.tap(check.findViewById(R.id.handleChangeMonth));
		((NumberPicker) Stub.popup().findViewById(R.id.monthPicker)).setValue(10);
		Stub.popup().findViewById(R.id.ymsure).performClick();
		Stub.waitFor(() -> check.findViewById(R.id.noVoucherTips).isShown());
		assertEquals("2026-10", text(check.findViewById(R.id.handleMonth)));
		// An earlier, closed month offers "反结账"; the current month offers "结账".
		assertEquals("反结账", text(check.findViewById(R.id.choose)));
		assertEquals(0, ((ViewGroup) check.findViewById(R.id.handlecertificateLinearLayout2)).getChildCount());
	}

	@Test
	public void aSavedTwoRowVoucherIsListedWithItsTotals() throws Exception {
		SingleVoucher voucher = newVoucher();
		voucher.findViewById(R.id.changeMonth).performClick();
		((NumberPicker) Stub.popup().findViewById(R.id.dayPicker)).setValue(20);
		Stub.popup().findViewById(R.id.ymdsure).performClick();
		assertEquals("2026-11-20", text(voucher.findViewById(R.id.addVoucherDate)));
		debitOf5At100(voucher);
		assertEquals("数量（件）", text(row(voucher, 0).findViewById(R.id.slTitle)));
		// A credit of 300 against a debit of 500 leaves the voucher unbalanced on purpose.
		fill(voucher, 1, "2241", R.id.dfEdit, "300");
		row(voucher, 1).findViewById(R.id.controlBtn).performClick();
		// Polishing sets the row so the totals balance: with a debit total of 500, the credit
		// total becomes 500.00.
		Stub.popup().findViewById(R.id.polishing).performClick();
		assertEquals("500.00", text(voucher.findViewById(R.id.dfhjText)));
		row(voucher, 1).findViewById(R.id.controlBtn).performClick();
		// A third row is added from row 1's menu and then removed from its own menu, leaving two.
		Stub.popup().findViewById(R.id.tableadd).performClick();
		row(voucher, 2).findViewById(R.id.controlBtn).performClick();
		Stub.popup().findViewById(R.id.tablecancel).performClick();
		assertEquals(2, ((ViewGroup) voucher.findViewById(R.id.addVoucherTable)).getChildCount());
		voucher.findViewById(R.id.addVoucherSave).performClick();
		Stub.waitFor(voucher::isFinishing);
		JSONObject saved = vouchers().getJSONObject(0);
		assertEquals("2026-11-20", saved.getString("tzrq"));
		// Subject 1405 is stored by its id "1009", with the amount and unit price taken from the
		// pop-up.
		assertEquals("{\"brief\":\"购买办公用品\",\"subjectId\":\"1009\",\"jfje\":500,\"dfje\":0,\"xjllId\":null,\"assistIds\":[],"
				+ "\"amount\":5,\"unitPrice\":100}", saved.getJSONArray("entrys").getJSONObject(0).toString());
		// Saving marks the used subject as referenced.
		assertEquals("1", server.find(company().getJSONArray("subjects"), "id", "1009").getString("referenced"));
		List<String> listed = Stub.texts(checkVoucher().findViewById(R.id.handlecertificateLinearLayout2));
		// The quantity and unit price lines sit after the first entry's amount. Four extra lines
		// push the totals from index 15 to index 19.
		assertEquals(Arrays.asList("数量（件）", "5.0", "单价", "100.0"), listed.subList(9, 13));
		assertEquals(Arrays.asList("借方合计：", "500.0", "贷方合计：", "500.0"), listed.subList(19, 23));
	}

	@Test
	public void cashAndAssistSubjectsCarryTheirItems() throws Exception {
		SingleVoucher voucher = newVoucher();
		fill(voucher, 0, "1122", R.id.jfEdit, "100");
		fill(voucher, 1, "1001", R.id.dfEdit, "100");
		// An assist subject shows its chosen item after the name in the subject button.
		assertEquals("1122  应收账款-001_甲商贸有限公司", text(row(voucher, 0).findViewById(R.id.subjectBtn)));
		// A cash subject shows its chosen cash-flow type on the row.
		assertEquals("经营活动-销售产成品、商品、提供劳务收到的现金", text(row(voucher, 1).findViewById(R.id.cashType)));
		voucher.findViewById(R.id.addVoucherSave).performClick();
		Stub.waitFor(voucher::isFinishing);
		JSONArray entrys = vouchers().getJSONObject(0).getJSONArray("entrys");
		// The assist item chosen for 1122 is stored as id "1"; the cash-flow type for 1001 as
		// xjllId "4".
		assertEquals("[\"1\"]", entrys.getJSONObject(0).getJSONArray("assistIds").toString());
		assertEquals("4", entrys.getJSONObject(1).getString("xjllId"));
	}

	@Test
	public void incompleteOrUnbalancedVouchersAreNotSaved() throws Exception {
		SingleVoucher voucher = newVoucher();
		View save = voucher.findViewById(R.id.addVoucherSave);
		// Each save reports only the first problem it finds, in this order: brief, subject,
		// amount, then balance.
		save.performClick();
		assertEquals("分录行1摘要为空", ShadowToast.getTextOfLatestToast());
		field(voucher, 0, R.id.briefEdit).setText("报销");
		save.performClick();
		assertEquals("分录行1科目为空", ShadowToast.getTextOfLatestToast());
		fill(voucher, 0, "管理费用", R.id.jfEdit, "300");
		// Row 2 gets a subject but no amount, so the amount check is the one that fails.
		fill(voucher, 1, "2241", 0, null);
		save.performClick();
		assertEquals("分录行2金额录入有问题，未录入或不符合规范！", ShadowToast.getTextOfLatestToast());
		field(voucher, 1, R.id.dfEdit).setText("200");
		save.performClick();
		assertEquals("亲，借贷不平衡哟！", ShadowToast.getTextOfLatestToast());
		// Running the looper lets any delayed finish happen; the voucher must still be open and
		// nothing stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(voucher.isFinishing());
		assertEquals(0, vouchers().length());
	}

	@Test
	public void amountsFollowTheAmountPattern() throws Exception {
		SingleVoucher voucher = newVoucher();
		EditText debit = field(voucher, 0, R.id.jfEdit);
		View tips = row(voucher, 0).findViewById(R.id.wrongTips);
		// The rejected inputs have three decimals, ten digits, a leading zero and two dots. Each
		// one shows the tip and leaves the debit total at 0.00.
		for (String wrong : new String[] { "12.345", "1234567890", "01", "1.2.3" }) {
			debit.setText(wrong);
			assertTrue(wrong, tips.isShown());
			assertEquals("0.00", text(voucher.findViewById(R.id.jfhjText)));
		}
		// A minus sign and one decimal are accepted: -50.5 is totalled as -50.50 and shown in red,
		// 0xFFFF0000.
		debit.setText("-50.5");
		assertFalse(tips.isShown());
		assertEquals("-50.50", text(voucher.findViewById(R.id.jfhjText)));
		assertEquals(0xFFFF0000, debit.getCurrentTextColor());
		// Typing in the credit field clears the same row's debit field, which takes its amount out
		// of the debit total.
		field(voucher, 0, R.id.dfEdit).setText("0.25");
		assertEquals("", debit.getText().toString());
		assertEquals("0.00", text(voucher.findViewById(R.id.jfhjText)));
		assertEquals("0.25", text(voucher.findViewById(R.id.dfhjText)));
		EditText input = (EditText) voucher.findViewById(R.id.sre);
		// The calculator refuses an empty input and an input with three decimals. 100 then "+"
		// then 50 then "=" gives 150.00.
		voucher.findViewById(R.id.jia).performClick();
		assertEquals("亲，请输入金额！", ShadowToast.getTextOfLatestToast());
		input.setText("1.234");
		voucher.findViewById(R.id.jia).performClick();
		assertEquals("亲，请输入正确的金额表达式！", ShadowToast.getTextOfLatestToast());
		input.setText("100");
		voucher.findViewById(R.id.jia).performClick();
		assertEquals("100.00+", text(voucher.findViewById(R.id.bds)));
		input.setText("50");
		voucher.findViewById(R.id.deng).performClick();
		assertEquals("=150.00", text(voucher.findViewById(R.id.jg)));
	}

	@Test
	public void amountsAgainstA5xxxOr2221010xSubjectsDirectionAreWarned() throws Exception {
		SingleVoucher voucher = newVoucher();
		// Row 1 puts 2241 on the debit side, and row 2 puts a 5xxx expense subject on the credit
		// side. Only entry 2 is warned about.
		fill(voucher, 0, "2241", R.id.jfEdit, "100");
		fill(voucher, 1, "管理费用", R.id.dfEdit, "100");
		voucher.findViewById(R.id.addVoucherSave).performClick();
		AlertDialog warning = Stub.dialog();
		assertEquals("分录2金额填列的方向与科目方向不一致，可能导致财务报表数据不准确，是否继续？", shadowOf(warning).getMessage());
		// The negative button cancels the save, and the voucher stays open.
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Once row 1 holds 22210101 on the debit side, the first warning names entry 1.
		pick(voucher, 0, "22210101");
		voucher.findViewById(R.id.addVoucherSave).performClick();
		assertEquals("分录1金额填列的方向与科目方向不一致，可能导致财务报表数据不准确，是否继续？", shadowOf(Stub.dialog()).getMessage());
		// Nothing is stored while the warning is still open.
		assertEquals(0, vouchers().length());
		// The positive button saves despite the warning; 22210101 is stored by its id "1018".
		Stub.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor(voucher::isFinishing);
		assertEquals("1018", vouchers().getJSONObject(0).getJSONArray("entrys").getJSONObject(0).getString("subjectId"));
	}

	@Test
	public void subjectSearchFindsLeafSubjectsLiterally() throws Exception {
		SubjectChioce choice = choice(newVoucher(), 0, "02");
		ListView found = (ListView) choice.findViewById(R.id.subjectChioceListView1);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			names.add((String) found.getAdapter().getItem(i));
		}
		// "02" matches inside codes and names alike, and only leaf subjects are listed: the parent
		// 1002 is absent while 100201 is present.
		assertEquals(Arrays.asList("100201  银行存款_工商银行", "1602  累计折旧", "2202  应付账款", "22210102  应交税费_应交增值税_销项税额",
				"222102  应交税费_未交增值税", "5602  管理费用"), names);
		((EditText) choice.findViewById(R.id.subjectSearch)).setText("0.");
		// "0." finds nothing, so the dot is matched as a plain character, not as a pattern that
		// matches any character.
		assertEquals(0, found.getAdapter().getCount());
		choice.findViewById(R.id.subjectSearchClean).performClick();
		// Clearing the search hides the results list; choosing the profit-and-loss category shows
		// the category list instead.
		assertFalse(found.isShown());
		((RadioButton) choice.findViewById(R.id.subjectChioceProfitAndLoss)).setChecked(true);
		ListView category = (ListView) choice.findViewById(R.id.subjectChioceListView);
		assertTrue(category.isShown());
		assertEquals("5001  主营业务收入", category.getAdapter().getItem(0));
	}

	@Test
	public void theSharedSubjectPopUpSearchesEverySubject() throws Exception {
		Stub.tap(main.findViewById(R.id.zongZhang));
		GeneralLedger ledger = Stub.next(main, GeneralLedger.class);
		Stub.tap(ledger.findViewById(R.id.generalLedgerLinearLayout));
		((EditText) Stub.popup().findViewById(R.id.subjectSearch)).setText("1002");
		ListView found = (ListView) Stub.popup().findViewById(R.id.subjectChioceListView1);
		// The ledger's pop-up also lists parent subjects: "1002" finds both 1002 and 100201.
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("1002  银行存款", found.getAdapter().getItem(0));
		found.performItemClick(null, 1, 0);
		assertEquals("100201  银行存款_工商银行", text(ledger.findViewById(R.id.generalLedgerKemu)));
		Stub.settle();
	}

	@Test
	public void editAVoucherWithoutBills() throws Exception {
		// Setting pzlx to "1" stores VOUCHER with no bill group, so editing opens the plain
		// voucher screen.
		seed("pzlx", "1");
		CheckVoucher check = checkVoucher();
		menu(check, R.id.modifyVoucher);
		SingleVoucher voucher = Stub.next(check, SingleVoucher.class);
		assertEquals("修改凭证", text(voucher.findViewById(R.id.voucherName)));
		// The stored assist id "3" is shown as the item name after the subject.
		assertEquals("2202  应付账款_丙材料供应公司", text(row(voucher, 1).findViewById(R.id.subjectBtn)));
		field(voucher, 0, R.id.jfEdit).setText("800");
		field(voucher, 1, R.id.dfEdit).setText("800");
		voucher.findViewById(R.id.addVoucherSave).performClick();
		Stub.waitFor(voucher::isFinishing);
		// Editing replaces the stored voucher rather than adding a second one.
		assertEquals(1, vouchers().length());
		JSONObject saved = vouchers().getJSONObject(0);
		assertEquals(800, saved.getDouble("jfhjje"), 0);
		assertEquals(800, saved.getJSONArray("entrys").getJSONObject(1).getDouble("dfje"), 0);
		// The assist id and the date come through the edit unchanged.
		assertEquals("[\"3\"]", saved.getJSONArray("entrys").getJSONObject(1).getJSONArray("assistIds").toString());
		assertEquals("2026-11-05", saved.getString("tzrq"));
	}

	@Test
	public void editAVoucherWithBillsNamesItsGroup() throws Exception {
		seed("groupId", 1);
		CheckVoucher check = checkVoucher();
		menu(check, R.id.modifyVoucher);
		// With a bill group, editing starts the Voucher screen. The intent is only checked for its
		// group name and group data; the screen is not opened.
		Stub.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		Intent intent = shadowOf(check).getNextStartedActivity();
		assertEquals(Voucher.class.getName(), intent.getComponent().getClassName());
		assertEquals("第1组", intent.getStringExtra("groupName"));
		assertTrue(intent.getStringExtra("billGroup").contains("c1g1b102"));
	}

	@Test
	public void deleteAVoucherAndReleaseItsGroup() throws Exception {
		seed("groupId", 1);
		CheckVoucher check = checkVoucher();
		menu(check, R.id.deleteVoucher);
		// Deleting asks for confirmation first.
		assertEquals("确认删除这张凭证？", shadowOf(Stub.dialog()).getMessage());
		Stub.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> check.findViewById(R.id.noVoucherTips).isShown());
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, vouchers().length());
		// The deleted voucher's bill group is set back to not done.
		assertEquals("N", server.data.getJSONArray("billGroups").getJSONObject(0).getString("done"));
	}

	@Test
	public void closeThePeriodAndReopenIt() throws Exception {
		CheckVoucher check = checkVoucher();
		Stub.tap(check.findViewById(R.id.choose));
		// With no stored voucher, closing warns that the period has no carry-over voucher.
		assertEquals("您本月的结转损益凭证未生成，可能引起下一期间的数据不准确，是否继续？", shadowOf(Stub.dialog()).getMessage());
		Stub.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.toast("处理成功！");
		// Closing moves curPeriod on one month on the server and in the "userInfo" preferences.
		assertEquals("2026-12", company().getString("curPeriod"));
		assertEquals("2026-12", main.getSharedPreferences("userInfo", 0).getString("currentPeriod", null));
		assertEquals("反结账", text(check.findViewById(R.id.choose)));
		// Clearing the toasts stops the second wait from matching the first "处理成功！".
		ShadowToast.reset();
		Stub.tap(check.findViewById(R.id.choose));
		Stub.toast("处理成功！");
		assertEquals("2026-11", company().getString("curPeriod"));
		assertEquals("2026-11", main.getSharedPreferences("userInfo", 0).getString("currentPeriod", null));
		assertEquals("结账", text(check.findViewById(R.id.choose)));
		Stub.settle();
	}

	@Test
	public void aMonthWithItsCarryOverClosesOnlyOnceItsBillsAreUploaded() throws Exception {
		seed("pzlx", "2");
		// Removing the third stored group makes the period's bills count as not fully uploaded,
		// even though the voucher with pzlx "2" is present.
		server.data.getJSONArray("billGroups").remove(2);
		CheckVoucher check = checkVoucher();
		Stub.tap(check.findViewById(R.id.choose));
		Stub.toast("2026-11的单据还没有上传完毕，还不能结账呢！");
		assertEquals("2026-11", company().getString("curPeriod"));
		assertEquals("结账", text(check.findViewById(R.id.choose)));
	}

	@Test
	public void aSearchCutToASpaceAndAnAssistTypeWithoutItemsLeaveNoStaleChoice() throws Exception {
		// Gives 1122 a second assist type, id 9. Main is opened again so the voucher sees the
		// changed subject.
		server.find(company().getJSONArray("subjects"), "code", "1122").put("assistTypeTable", new JSONArray("[{id:'1',name:'客户'},{id:'9',name:'项目'}]"));
		main = Stub.mainActivity(0);
		SubjectChioce choice = choice(newVoucher(), 0, "1122");
		ListView found = (ListView) choice.findViewById(R.id.subjectChioceListView1);
		((EditText) choice.findViewById(R.id.subjectSearch)).setText(" ");
		// A search of a single space lists nothing rather than every subject.
		assertEquals(0, found.getCount());
		((EditText) choice.findViewById(R.id.subjectSearch)).setText("1122");
		found.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) Stub.popup().findViewById(R.id.assistType)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		Stub.popup().findViewById(R.id.subjectSure).performClick();
		assertEquals("[]", shadowOf(choice).getResultIntent().getStringExtra("assistId"));
	}

	@Test
	public void aQuantityVoucherMadeWhereDecimalsTakeACommaKeepsItsUnitPriceAndShowsInTheDetailLedger() throws Exception {
		Locale locale = Locale.getDefault();
		// Under the German locale, decimals are formatted with a comma; the saved unit price must
		// still be 100.
		Locale.setDefault(Locale.GERMANY);
		try {
			SingleVoucher voucher = newVoucher();
			debitOf5At100(voucher);
			fill(voucher, 1, "2241", R.id.dfEdit, "500");
			voucher.findViewById(R.id.addVoucherSave).performClick();
			Stub.waitFor(voucher::isFinishing);
			assertEquals(100, vouchers().getJSONObject(0).getJSONArray("entrys").getJSONObject(0).getDouble("unitPrice"), 0);
			// The detail ledger is opened directly with its subject and period extras instead of
			// through the menus.
			Intent intent = new Intent(main, DetailAccount.class).putExtra("kemu", "1405  库存商品").putExtra("riqi", "2026-11");
			ViewGroup table = (ViewGroup) Robolectric.buildActivity(DetailAccount.class, intent).setup().get()
					.findViewById(R.id.detailAccountTable);
			Stub.waitFor(() -> table.getChildCount() == 5);
			// The ledger row shows the unit price with six decimals and a dot.
			assertEquals("100.000000", text(table.getChildAt(2).findViewById(R.id.jfYeUnitPrice)));
		} finally {
			// The default locale is put back even when an assertion fails, so later tests run in
			// their usual locale.
			Locale.setDefault(locale);
		}
	}
}
