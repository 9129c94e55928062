/*
 * Robolectric tests of the ledger and report screens reached from the main activity: the subject
 * list with its add, edit, unit and delete menu, the trial balance, general and detail ledgers,
 * balance sheet, income statement and cash-flow statement. Each test saves vouchers through the
 * stub server, opens a screen and waits for its table or list to reach an exact row count. It then
 * compares every text of a row in order through Stub.texts. The helpers share server and main;
 * open sets main, so later taps on main rely on open having run first. All tests use company row
 * 0, whose opening balances total 405000 on each side.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sellatro.accountant.finance.BalanceSheetActivity;
import com.sellatro.accountant.finance.BalanceTable;
import com.sellatro.accountant.finance.CashFlowStatement;
import com.sellatro.accountant.finance.DetailAccount;
import com.sellatro.accountant.finance.GeneralLedger;
import com.sellatro.accountant.finance.IncomeStatementActivity;
import com.sellatro.accountant.finance.SubjectPeriod;
import com.sellatro.accountant.main.MainActivity;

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
public class LedgerTest {

	/** A sale of 1000 received in the bank (cash-flow item 4, sales receipts). */
	private static final String[] SALE = { "100201 1000 0 4", "5001 0 1000" };

	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Stub.server();
	}

	private JSONObject company() throws Exception {
		return server.data.getJSONArray("companies").getJSONObject(0);
	}

	private JSONObject subject(String code) throws Exception {
		// Returns null once a subject is deleted, which the delete test asserts.
		return server.find(company().getJSONArray("subjects"), "code", code);
	}

	private void save(String pzlx, String... rows) throws Exception {
		Stub.saveVoucher(server, main, company(), pzlx, rows);
	}

	/** Logs in, saves the vouchers and opens a finance screen from the main screen. */
	private <T extends Activity> T open(int button, Class<T> type, String[]... vouchers) throws Exception {
		main = Stub.mainActivity(0);
		for (String[] voucher : vouchers) {
			save("1", voucher);
		}
		// The button picks which finance screen opens; the type must match it, or Stub.next will
		// not return that activity.
		Stub.tap(main.findViewById(button));
		return Stub.next(main, type);
	}

	private static List<String> texts(Activity screen, int table, int child) {
		return Stub.texts(((ViewGroup) screen.findViewById(table)).getChildAt(child));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Waits until a table of the screen has that many rows. */
	private static void rows(Activity screen, int table, int count) throws InterruptedException {
		// Waits for an exact count, so a table still filling, or one with leftover rows, keeps the
		// test waiting.
		Stub.waitFor(() -> ((ViewGroup) screen.findViewById(table)).getChildCount() == count && Stub.idle());
	}

	/** The trial-balance rows laid out, once the list shows that many. */
	private static ListView trialBalance(BalanceTable table, int count) throws InterruptedException {
		ListView list = (ListView) table.findViewById(R.id.balanceList);
		// The adapter is still null until the first load finishes, hence the null check before its
		// count.
		Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// Lays out the rows as child views so getChildAt returns them; without this the list has
		// no children to read.
		shadowOf(list).populateItems();
		return list;
	}

	/** The subject list laid out, once it shows that many rows. */
	private static ListView subjects(SubjectPeriod screen, int count) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.subjectListView);
		Stub.waitFor(() -> list.getAdapter().getCount() == count && Stub.idle());
		shadowOf(list).populateItems();
		return list;
	}

	/** Opens a subject row's operation menu. */
	private static View menu(ListView list, int row) {
		// Row indexes count laid-out children, so the list must have been populated by subjects or
		// trialBalance first.
		list.getChildAt(row).findViewById(R.id.subjectOperation).performClick();
		return Stub.popup();
	}

	private static void toast(String text) throws InterruptedException {
		Stub.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void subjectsByClassWithTheirOpeningBalancesInBalance() throws Exception {
		SubjectPeriod screen = open(R.id.subjectPeriod, SubjectPeriod.class);
		// The asset class shows 12 subjects; each row is code and name, direction, a quantity flag
		// ("有" for 1405), opening balance and the menu button.
		ListView list = subjects(screen, 12);
		assertEquals(Arrays.asList("1002\n银行存款", "借", "", "200000.0", "操作"), Stub.texts(list.getChildAt(1)));
		assertEquals(Arrays.asList("1405\n库存商品", "借", "有", "50000.0", "操作"), Stub.texts(list.getChildAt(8)));
		View menu = menu(list, 1);
		assertEquals(Arrays.asList("新增下级"), Stub.texts(menu));
		screen.findViewById(R.id.liabilities).performClick();
		// Switching to the liabilities class rebuilds the list with 14 rows, and the list must be
		// fetched and laid out again.
		list = subjects(screen, 14);
		assertEquals(Arrays.asList("2001\n短期借款", "贷", "", "", "操作"), Stub.texts(list.getChildAt(0)));
		screen.findViewById(R.id.trialBalance).performClick();
		// The check sums every opening balance on each side; both come to 405000, so the text
		// reports them balanced.
		assertEquals("借方期初余额共计405000.00元，贷方期初余额共计405000.00元，借贷平衡！", text(Stub.popup().findViewById(R.id.subjectTipsText)));
	}

	@Test
	public void addRenameSetAUnitAndDeleteAChildSubject() throws Exception {
		SubjectPeriod screen = open(R.id.subjectPeriod, SubjectPeriod.class);
		// Row 7 is 1403, and the add dialog proposes its first child code 140301.
		menu(subjects(screen, 12), 7).findViewById(R.id.subjectAdd).performClick();
		assertEquals("140301", text(Stub.popup().findViewById(R.id.subjectCode)));
		((EditText) Stub.popup().findViewById(R.id.subjectName)).setText("钢材");
		Stub.popup().findViewById(R.id.subjectSure).performClick();
		toast("新增成功！");
		ListView list = subjects(screen, 13);
		// The child's full name is the parent's name and its own joined by "_", and the parent's
		// childNumber counts it.
		assertEquals("原材料_钢材", subject("140301").getString("fullName"));
		assertEquals(1, subject("1403").getInt("childNumber"));
		View menu = menu(list, 8);
		// The new child offers edit, delete, add child and set unit, while row 1 offered only add
		// child.
		assertEquals(Arrays.asList("编辑", "删除", "新增下级", "设置单位"), Stub.texts(menu));
		menu.findViewById(R.id.subjectEdit).performClick();
		((EditText) Stub.popup().findViewById(R.id.subjectName)).setText("圆钢");
		Stub.popup().findViewById(R.id.subjectSure).performClick();
		toast("修改成功");
		menu(subjects(screen, 13), 8).findViewById(R.id.subjectUnit).performClick();
		((EditText) Stub.popup().findViewById(R.id.subjectUnit)).setText("吨");
		Stub.popup().findViewById(R.id.sure).performClick();
		toast("保存成功！");
		// Saving a unit reloads the list, so it is re-read before checking that the row now shows
		// "有".
		list = subjects(screen, 13);
		assertEquals(Arrays.asList("140301\n圆钢", "借", "有", "", "操作"), Stub.texts(list.getChildAt(8)));
		assertEquals("原材料_圆钢", subject("140301").getString("fullName"));
		assertEquals("吨", subject("140301").getString("unit"));
		menu(list, 8).findViewById(R.id.subjectDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该科目？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功！");
		// Deleting the only child takes the list back to 12 rows and the parent's childNumber back
		// to 0.
		subjects(screen, 12);
		assertNull(subject("140301"));
		assertEquals(0, subject("1403").getInt("childNumber"));
	}

	@Test
	public void emptyNamesAndUnitsAndUnbalancedOpeningsAreShown() throws Exception {
		// Raising cash from 5000 to 6000 puts the debit side at 406000 against 405000, so the
		// check reports them unbalanced in red.
		subject("1001").put("qcye", 6000);
		SubjectPeriod screen = open(R.id.subjectPeriod, SubjectPeriod.class);
		screen.findViewById(R.id.trialBalance).performClick();
		TextView tips = (TextView) Stub.popup().findViewById(R.id.subjectTipsText);
		assertEquals("借方期初余额共计406000.00元，贷方期初余额共计405000.00元，借贷不平衡，请核对科目期初！", text(tips));
		assertEquals(Color.RED, tips.getCurrentTextColor());
		ListView list = subjects(screen, 12);
		menu(list, 7).findViewById(R.id.subjectAdd).performClick();
		Stub.popup().findViewById(R.id.subjectSure).performClick();
		assertEquals("科目名称不可为空！", ShadowToast.getTextOfLatestToast());
		menu(list, 7).findViewById(R.id.subjectUnit).performClick();
		Stub.popup().findViewById(R.id.sure).performClick();
		assertEquals("亲，单位不可为空！", ShadowToast.getTextOfLatestToast());
		// Confirming with an empty name or unit only shows a toast; the server still holds 39
		// subjects and 1403's sldj is "0".
		assertEquals(39, company().getJSONArray("subjects").length());
		assertEquals("0", subject("1403").getString("sldj"));
	}

	@Test
	public void trialBalanceOfAMonthWithItsTotalOpensALedger() throws Exception {
		BalanceTable table = open(R.id.balanceTable, BalanceTable.class, SALE);
		// Ten subjects plus the total row; columns are opening debit, opening credit, period
		// debit, period credit, closing debit and closing credit.
		ListView list = trialBalance(table, 11);
		assertEquals(Arrays.asList("1002\n银行存款", "200000.0", "", "1000.0", "", "201000.0", ""), Stub.texts(list.getChildAt(1)));
		assertEquals(Arrays.asList("1602\n累计折旧", "", "20000.0", "", "", "", "20000.0"), Stub.texts(list.getChildAt(5)));
		assertEquals(Arrays.asList("5001\n主营业务收入", "", "", "", "1000.0", "", "1000.0"), Stub.texts(list.getChildAt(9)));
		// Totals are the opening 405000 plus the sale's 1000 on each side, 406000 at close.
		assertEquals(Arrays.asList("合计", "405000.0", "405000.0", "1000.0", "1000.0", "406000.0", "406000.0"),
				Stub.texts(list.getChildAt(10)));
		// Tapping a subject row opens the general ledger for that subject, shown in the header as
		// "1002  银行存款".
		list.performItemClick(list.getChildAt(1), 1, 0);
		GeneralLedger ledger = Stub.next(table, GeneralLedger.class);
		assertEquals("1002  银行存款", text(ledger.findViewById(R.id.generalLedgerKemu)));
		assertFalse(ledger.findViewById(R.id.dropDown).isShown());
		rows(ledger, R.id.generalLedgerTable, 34);
		// Ledger amounts read debit movement, debit balance, credit movement, credit balance:
		// 200000 + 1000 = 201000 debit balance.
		assertEquals(Arrays.asList("本月合计", "发生额", "余额", "1000.00", "201000.00", "", ""),
				texts(ledger, R.id.generalLedgerTable, 32));
	}

	@Test
	public void generalLedgerOfASubjectAndYearOpensAMonthsDetail() throws Exception {
		// Moving the start period back to 2025-12 makes 2025 selectable in the year picker.
		company().put("startPeriod", "2025-12");
		GeneralLedger ledger = open(R.id.zongZhang, GeneralLedger.class, new String[] { "5602 300 0", "1001 0 300 9" });
		assertEquals("1001  库存现金", text(ledger.findViewById(R.id.generalLedgerKemu)));
		rows(ledger, R.id.generalLedgerTable, 34);
		assertEquals(Arrays.asList("期初余额", "发生额", "余额", "", "5000.00", "", ""), texts(ledger, R.id.generalLedgerTable, 0));
		assertEquals(Arrays.asList("2026-11", ""), texts(ledger, R.id.generalLedgerTable, 31));
		// The year's balance is the 5000 opening less the 300 paid out, 4700, with the 300 in the
		// credit column.
		assertEquals(Arrays.asList("本年累计", "发生额", "余额", "", "4700.00", "300.00", ""),
				texts(ledger, R.id.generalLedgerTable, 33));
		Stub.tap(ledger.findViewById(R.id.generalLedgerLinearLayout1));
		((NumberPicker) Stub.popup().findViewById(R.id.yearPicker)).setValue(2025);
		Stub.popup().findViewById(R.id.ysure).performClick();
		// 2025 holds only its December, so the table shrinks to 4 rows: opening, month header,
		// month total and year total.
		rows(ledger, R.id.generalLedgerTable, 4);
		assertEquals(Arrays.asList("2025-12", ""), texts(ledger, R.id.generalLedgerTable, 1));
		assertEquals(Arrays.asList("本月合计", "发生额", "余额", "", "5000.00", "", ""), texts(ledger, R.id.generalLedgerTable, 2));
		// Tapping the month cell opens the detail ledger for that subject, limited to that one
		// month.
		Stub.tap(((ViewGroup) ((ViewGroup) ledger.findViewById(R.id.generalLedgerTable)).getChildAt(1)).getChildAt(0));
		DetailAccount detail = Stub.next(ledger, DetailAccount.class);
		assertEquals("1001  库存现金", text(detail.findViewById(R.id.detailAccountKemu)));
		assertEquals("2025-12", text(detail.findViewById(R.id.startMonth)));
		assertEquals("2025-12", text(detail.findViewById(R.id.toMonth)));
		rows(detail, R.id.detailAccountTable, 4);
	}

	@Test
	public void detailLedgerShowsAndHidesQuantitiesAndUnitPrices() throws Exception {
		// "-" leaves the cash-flow item empty so the fifth field can give a quantity of 10; the
		// bank credit takes item 6.
		DetailAccount detail = open(R.id.mingXiZhang, DetailAccount.class, new String[] { "1405 1000 0 - 10", "100201 0 1000 6" });
		rows(detail, R.id.detailAccountTable, 4);
		// The quantity toggle stays hidden until a subject with quantities, here 1405, is chosen
		// from the search popup.
		assertFalse(detail.findViewById(R.id.entryControl).isShown());
		Stub.tap(detail.findViewById(R.id.detailAccountLinearLayout));
		((EditText) Stub.popup().findViewById(R.id.subjectSearch)).setText("1405");
		((ListView) Stub.popup().findViewById(R.id.subjectChioceListView1)).performItemClick(null, 0, 0);
		rows(detail, R.id.detailAccountTable, 5);
		// The opening 50000 at a unit price of 100 gives 500 pieces.
		assertEquals(Arrays.asList("余额", "50000.00", "", "", "单价", "100.0", "", "", "数量（件）", "500.0", ""),
				texts(detail, R.id.detailAccountTable, 0).subList(13, 24));
		// After 10 pieces for 1000, the balance is 51000 for 510 pieces, i.e. 100 each; the
		// balance price and quantity use more decimals than the movement's.
		assertEquals(Arrays.asList("凭证号：", "1", "日期：", "2026-11-15", "业务", "发生额", "1000.00", "", "", "单价", "100.0", "", "",
				"数量（件）", "10.0", "", "", "余额", "51000.00", "", "", "单价", "100.000000", "", "", "数量（件）", "510.00", ""),
				texts(detail, R.id.detailAccountTable, 2));
		Button control = (Button) detail.findViewById(R.id.entryControl);
		assertEquals("隐藏数量单价", control.getText().toString());
		// The toggle flips its label and drops the price and quantity cells from every entry row.
		control.performClick();
		assertEquals("显示数量单价", control.getText().toString());
		assertEquals(Arrays.asList("凭证号：", "1", "日期：", "2026-11-15", "业务", "发生额", "1000.00", "", "", "余额", "51000.00", ""),
				texts(detail, R.id.detailAccountTable, 2));
	}

	@Test
	public void balanceSheetOfAMonthInItsTwoHalves() throws Exception {
		BalanceSheetActivity sheet = open(R.id.balanceSheet, BalanceSheetActivity.class, SALE,
				new String[] { "5001 1000 0", "3103 0 1000" });
		// 58 rows hold both halves of the sheet; only one half is shown at a time.
		rows(sheet, R.id.balanceSheetLinearLayout1, 58);
		// Cash is 5000 of 1001 plus 200000 of 1002, 205000, rising to 206000 after the sale.
		assertEquals(Arrays.asList("1.", "货币资金", "年初", "205000.0", "期末", "206000.0"),
				texts(sheet, R.id.balanceSheetLinearLayout1, 1));
		assertEquals(Arrays.asList("20.", "固定资产账面价值", "年初", "100000.0", "期末", "100000.0"),
				texts(sheet, R.id.balanceSheetLinearLayout1, 21));
		assertEquals(Arrays.asList("30.", "资产总计", "年初", "385000.0", "期末", "386000.0"),
				texts(sheet, R.id.balanceSheetLinearLayout1, 31));
		assertFalse(((ViewGroup) sheet.findViewById(R.id.balanceSheetLinearLayout1)).getChildAt(32).isShown());
		// Switching to the rights half shows rows from 32 on and hides the assets half.
		sheet.findViewById(R.id.rights).performClick();
		assertFalse(((ViewGroup) sheet.findViewById(R.id.balanceSheetLinearLayout1)).getChildAt(31).isShown());
		// The closing voucher credits 3103 with 1000, taking undistributed profit from 50000 to
		// 51000 so both totals stay at 386000.
		assertEquals(Arrays.asList("51.", "未分配利润", "年初", "50000.0", "期末", "51000.0"),
				texts(sheet, R.id.balanceSheetLinearLayout1, 55));
		assertEquals(Arrays.asList("53.", "负债和所有者权益（或股东权益）总计", "年初", "385000.0", "期末", "386000.0"),
				texts(sheet, R.id.balanceSheetLinearLayout1, 57));
	}

	@Test
	public void incomeStatementOfAMonthAndTheYearSoFar() throws Exception {
		main = Stub.mainActivity(0);
		// The 500 sale falls into 2026-10 between reCheckOut and checkOut; the 1000 sale after it
		// falls into the current month.
		Stub.post(server, main, "/accountant/reCheckOut", new JSONObject().put("requestPeriod", "2026-10"));
		save("1", "1122 500 0", "5001 0 500");
		Stub.post(server, main, "/accountant/checkOut", new JSONObject().put("requestPeriod", "2026-10"));
		save("1", SALE);
		Stub.tap(main.findViewById(R.id.incomeStatement));
		IncomeStatementActivity statement = Stub.next(main, IncomeStatementActivity.class);
		rows(statement, R.id.incomeStatementLinearLayout1, 32);
		// The year to date is 500 + 1000 = 1500, while the month shows only 1000.
		assertEquals(Arrays.asList("1.", "一、营业收入", "本年累计", "1500.0", "本月金额", "1000.0"),
				texts(statement, R.id.incomeStatementLinearLayout1, 0));
		assertEquals(Arrays.asList("32.", "四、净利润（净亏损以“-”号填列）", "本年累计", "1500.0", "本月金额", "1000.0"),
				texts(statement, R.id.incomeStatementLinearLayout1, 31));
	}

	@Test
	public void cashFlowStatementOfAMonthFromTheCashEntriesItems() throws Exception {
		CashFlowStatement statement = open(R.id.cashFlowsStatement, CashFlowStatement.class, SALE,
				new String[] { "5602 300 0", "1001 0 300 9" });
		rows(statement, R.id.cashFlowStatementLinearLayout1, 25);
		assertEquals(Arrays.asList("1.", "销售产成品、商品、提供劳务收到的现金", "本年累计", "1000.0", "本月发生", "1000.0"),
				texts(statement, R.id.cashFlowStatementLinearLayout1, 1));
		assertEquals(Arrays.asList("6.", "支付其他与经营活动有关的现金", "本年累计", "300.0", "本月发生", "300.0"),
				texts(statement, R.id.cashFlowStatementLinearLayout1, 6));
		// Net operating cash is 1000 received less 300 paid, 700, and closing cash is 205000 + 700
		// = 205700.
		assertEquals(Arrays.asList("7.", "经营活动产生的现金流量净额", "本年累计", "700.0", "本月发生", "700.0"),
				texts(statement, R.id.cashFlowStatementLinearLayout1, 7));
		assertEquals(Arrays.asList("21.", "加：期初现金余额", "本年累计", "205000.0", "本月发生", "205000.0"),
				texts(statement, R.id.cashFlowStatementLinearLayout1, 23));
		assertEquals(Arrays.asList("22.", "五、期末现金余额", "本年累计", "205700.0", "本月发生", "205700.0"),
				texts(statement, R.id.cashFlowStatementLinearLayout1, 24));
	}

	@Test
	public void aParentSumsItsDescendantsInTheTrialBalance() throws Exception {
		BalanceTable table = open(R.id.balanceTable, BalanceTable.class,
				new String[] { "1122 1130 0", "5001 0 1000", "22210102 0 130" }, new String[] { "22210101 30 0", "100201 0 30 8" });
		ListView list = trialBalance(table, 12);
		assertEquals(Arrays.asList("2221\n应交税费", "", "", "30.0", "130.0", "", "100.0"), Stub.texts(list.getChildAt(7)));
		// The bank row sums its child 100201: 200000 − 30 = 199970.
		assertEquals(Arrays.asList("1002\n银行存款", "200000.0", "", "", "30.0", "199970.0", ""), Stub.texts(list.getChildAt(1)));
	}

	@Test
	public void aNegativeBalanceIsShownOnTheOtherSide() throws Exception {
		// Paying 6000 from 5000 of cash leaves the subject overdrawn by 1000.
		BalanceTable table = open(R.id.balanceTable, BalanceTable.class, new String[] { "5602 6000 0", "1001 0 6000 9" });
		// The 1000 shows as a credit closing balance instead of a negative debit one.
		assertEquals(Arrays.asList("1001\n库存现金", "5000.0", "", "", "6000.0", "", "1000.0"),
				Stub.texts(trialBalance(table, 11).getChildAt(0)));
		// main was set by open, so the general ledger is reached from the same main screen.
		Stub.tap(main.findViewById(R.id.zongZhang));
		GeneralLedger ledger = Stub.next(main, GeneralLedger.class);
		rows(ledger, R.id.generalLedgerTable, 34);
		assertEquals(Arrays.asList("本月合计", "发生额", "余额", "", "", "6000.00", "1000.00"), texts(ledger, R.id.generalLedgerTable, 32));
	}

	@Test
	public void theIncomeStatementLeavesOutTheClosingVouchersButNotTheOtherCarryOvers() throws Exception {
		main = Stub.mainActivity(0);
		save("1", SALE);
		// Type "5" is another carry-over and counts in the statement, giving a cost of 600 and a
		// profit of 1000 − 600 = 400.
		save("5", "5401 600 0", "1405 0 600");
		// This type "2" closing voucher reverses income and cost, yet the figures above stay, as
		// it is left out.
		save("2", "5001 1000 0", "3103 0 1000", "3103 600 0", "5401 0 600");
		Stub.tap(main.findViewById(R.id.incomeStatement));
		IncomeStatementActivity statement = Stub.next(main, IncomeStatementActivity.class);
		rows(statement, R.id.incomeStatementLinearLayout1, 32);
		assertEquals(Arrays.asList("1.", "一、营业收入", "本年累计", "1000.0", "本月金额", "1000.0"),
				texts(statement, R.id.incomeStatementLinearLayout1, 0));
		assertEquals(Arrays.asList("2.", "减：营业成本", "本年累计", "600.0", "本月金额", "600.0"),
				texts(statement, R.id.incomeStatementLinearLayout1, 1));
		assertEquals(Arrays.asList("32.", "四、净利润（净亏损以“-”号填列）", "本年累计", "400.0", "本月金额", "400.0"),
				texts(statement, R.id.incomeStatementLinearLayout1, 31));
	}

	@Test
	public void amountsOfTenMillionOrMoreAreShownInFull() throws Exception {
		BalanceSheetActivity sheet = open(R.id.balanceSheet, BalanceSheetActivity.class, new String[] { "100201 20000000 0 4", "5001 0 20000000" });
		rows(sheet, R.id.balanceSheetLinearLayout1, 58);
		// Double.toString gives 2.0205E7 for values of ten million or more; these cells are
		// expected as plain digits with no ".0", unlike the smaller 205000.0.
		assertEquals(Arrays.asList("1.", "货币资金", "年初", "205000.0", "期末", "20205000"), texts(sheet, R.id.balanceSheetLinearLayout1, 1));
		Stub.tap(main.findViewById(R.id.incomeStatement));
		IncomeStatementActivity statement = Stub.next(main, IncomeStatementActivity.class);
		rows(statement, R.id.incomeStatementLinearLayout1, 32);
		assertEquals(Arrays.asList("1.", "一、营业收入", "本年累计", "20000000", "本月金额", "20000000"),
				texts(statement, R.id.incomeStatementLinearLayout1, 0));
		Stub.tap(main.findViewById(R.id.cashFlowsStatement));
		CashFlowStatement flows = Stub.next(main, CashFlowStatement.class);
		rows(flows, R.id.cashFlowStatementLinearLayout1, 25);
		assertEquals(Arrays.asList("20000000", "本月发生", "20000000"), texts(flows, R.id.cashFlowStatementLinearLayout1, 1).subList(3, 6));
		Stub.tap(main.findViewById(R.id.balanceTable));
		// The total row holds both forms: the small opening sums end in ".0", the large ones show
		// plain digits.
		assertEquals(Arrays.asList("合计", "405000.0", "405000.0", "20000000", "20000000", "20405000", "20405000"),
				Stub.texts(trialBalance(Stub.next(main, BalanceTable.class), 11).getChildAt(10)));
	}

	@Test
	public void aTrialBalanceThatFailsToLoadKeepsItsListInStep() throws Exception {
		BalanceTable table = open(R.id.balanceTable, BalanceTable.class, SALE);
		ListView list = trialBalance(table, 11);
		// Replaces the endpoint with two rows, the second holding only a code, so the reload fails
		// partway through.
		server.post("/accountant/getSubjectAmounts", c -> new JSONArray("[{subject_code:'1001',subject_name:'库存现金',byjfqcye:5000,"
				+ "bydfqcye:0,byjffse:0,bydffse:0,byjfqmye:5000,bydfqmye:0},{subject_code:'1002'}]"));
		((TextView) table.findViewById(R.id.balanceTableMonth)).setText("2026-10");
		toast("数据加载失败了~");
		// Only the complete first row is kept, so the list count matches the rows it can open.
		assertEquals(1, list.getCount());
		list.performItemClick(null, list.getCount() - 1, 0);
		// Tapping the last row opens the ledger for 1001, showing the click maps to the row that
		// was kept.
		assertEquals("1001", shadowOf(table).getNextStartedActivity().getStringExtra("kemuCode"));
	}
}
