/*
 * Robolectric tests that drive the month-end carry-over screen against a stub server. Each test
 * logs in to a company row, saves vouchers through the server and opens the carry-over screen from
 * the main activity. It then taps the estimate button and checks the row amounts, colours and
 * toasts, and the vouchers the server ends up storing. The helpers share the server, main activity
 * and company-row fields, so open (or Stub.mainActivity) must run before save, company or
 * carryOver. The last two tests build the AmountOfMoney and ChooseTaxNature screens directly.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sellatro.accountant.finance.AmountOfMoney;
import com.sellatro.accountant.finance.CarryOver;
import com.sellatro.accountant.finance.ChooseTaxNature;
import com.sellatro.accountant.finance.SingleVoucher;
import com.sellatro.accountant.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CarryOverTest {

	/** A sale of 1000 with 30 VAT received in the bank, its cost of 600 and 300 of office costs. */
	private static final String[][] MONTH = { { "100201 1030 0", "5001 0 1000", "22210102 0 30" },
			{ "5401 600 0", "1405 0 600" }, { "5602 300 0", "1001 0 300" } };

	private StubServer server;
	private MainActivity main;
	/**
	 * Index into the server's companies array used by company(); open sets it, and tests that call
	 * Stub.mainActivity(0) directly rely on its default of 0.
	 */
	private int companyRow;

	@Before
	public void setUp() throws Exception {
		server = Stub.server();
	}

	private JSONObject company() throws Exception {
		// Reads the server's live data, so after a save the company's vouchers array already holds
		// what the server stored; tests read saved vouchers by index through this.
		return server.data.getJSONArray("companies").getJSONObject(companyRow);
	}

	private void save(String pzlx, String... rows) throws Exception {
		// Needs main to be set first, because the voucher is saved with that activity's session.
		Stub.saveVoucher(server, main, company(), pzlx, rows);
	}

	/** Logs in to a company, saves the vouchers and opens the carry-over screen with its rows. */
	private CarryOver open(int row, String[]... vouchers) throws Exception {
		companyRow = row;
		main = Stub.mainActivity(row);
		for (String[] voucher : vouchers) {
			// Type "1" marks an ordinary voucher; the saved profit-and-loss carry-over comes back
			// as "2" and the year-end one as "3".
			save("1", voucher);
		}
		return carryOver();
	}

	/** Opens the carry-over screen from the main screen; waits for its rows. */
	private CarryOver carryOver() throws Exception {
		Stub.tap(main.findViewById(R.id.carryover));
		CarryOver screen = Stub.next(main, CarryOver.class);
		// An ordinary month shows seven rows (indexes 0 to 6) and a December company eight, so
		// more than six rows means the list has loaded; waiting for idle also lets any pending
		// request finish.
		Stub.waitFor(() -> rows(screen).getChildCount() > 6 && Stub.idle());
		return screen;
	}

	/** Taps 测算 and waits for the amounts. */
	private static void estimate(CarryOver screen) throws Exception {
		Stub.tap(screen.findViewById(R.id.carryOver));
		// The amount column stays empty until an estimate runs (the first test asserts "" before
		// it), so a filled first amount shows the estimate has arrived.
		Stub.waitFor(() -> Stub.idle() && !text(row(screen, 0), R.id.carryje).isEmpty());
	}

	/** Makes a row's carry-over voucher and saves it as drafted. */
	private static SingleVoucher make(CarryOver screen, int row) throws Exception {
		Stub.tap(row(screen, row).findViewById(R.id.getVoucherLayout));
		SingleVoucher voucher = Stub.next(screen, SingleVoucher.class);
		// Saving finishes the voucher screen and starts MainActivity, which the next two lines
		// wait for and check.
		voucher.findViewById(R.id.addVoucherSave).performClick();
		Stub.waitFor(voucher::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(voucher).getNextStartedActivity().getComponent().getClassName());
		return voucher;
	}

	private static ViewGroup rows(Activity screen) {
		return (ViewGroup) screen.findViewById(R.id.carryOverLinearLayout1);
	}

	private static View row(Activity screen, int row) {
		return rows(screen).getChildAt(row);
	}

	/** Every row's type and amount. */
	private static List<String> amounts(Activity screen) {
		List<String> amounts = new ArrayList<>();
		for (int i = 0; i < rows(screen).getChildCount(); i++) {
			// Joins type and amount with a space, e.g. "结转损益 100", so a whole screen compares as
			// one list.
			amounts.add(text(row(screen, i), R.id.carryType) + " " + text(row(screen, i), R.id.carryje));
		}
		return amounts;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void toast(String text) throws InterruptedException {
		Stub.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the latest toast so a later call cannot match an old message.
		ShadowToast.reset();
	}

	@Test
	public void theEstimateShowsTheMonthsAmountsToCarry() throws Exception {
		CarryOver screen = open(0, MONTH);
		assertEquals("", text(row(screen, 6), R.id.carryje));
		estimate(screen);
		// The tax row's 3.6 is the 30 of VAT times the 7% + 3% + 2% rates that AmountOfMoney
		// shows, i.e. 30 × 0.12; the profit row is 1000 − 600 − 300 = 100.
		assertEquals(Arrays.asList("结转销售成本 0", "计提工资 0", "计提折旧 0", "摊销待摊费用 0", "计提税金 3.6", "结转未交增值税 30",
				"结转损益 100"), amounts(screen));
		assertEquals(1000 - 600 - 300, Double.parseDouble(text(row(screen, 6), R.id.carryje)), 0);
		// A profit shows in this colour; the loss test expects Color.RED instead.
		assertEquals(0xff009acd, ((TextView) row(screen, 6).findViewById(R.id.carryje)).getCurrentTextColor());
		assertTrue(row(screen, 6).findViewById(R.id.getVoucherLayout).isShown());
	}

	@Test
	public void theProfitAndLossVoucherIsSavedAndLeavesTheIncomeStatement() throws Exception {
		CarryOver screen = open(0, MONTH);
		JSONObject period = new JSONObject().put("requestPeriod", "2026-11");
		// Taken before carrying over, so the statement can be compared with the one taken after
		// the closing voucher is saved.
		String statement = Stub.post(server, main, "/accountant/getLrb", period);
		estimate(screen);
		// Row 2 has no subjects in use and row 4 has no voucher to make; each tap gives only a
		// toast and saves nothing.
		Stub.tap(row(screen, 2).findViewById(R.id.getVoucherLayout));
		toast("由于您没有使用相关科目，该结转类凭证暂无数据生成！");
		Stub.tap(row(screen, 4).findViewById(R.id.getVoucherLayout));
		toast("该类结转功能正在努力完成中，敬请期待！");
		SingleVoucher voucher = make(screen, 6);
		assertEquals("新增凭证", text(voucher, R.id.voucherName));
		assertEquals("2026-11-30", text(voucher, R.id.addVoucherDate));
		// Number 4 because the three MONTH vouchers took numbers 1 to 3; index 3 below is the same
		// fourth voucher.
		assertEquals("记字 4 号", text(voucher, R.id.addVoucherCount));
		JSONArray vouchers = company().getJSONArray("vouchers");
		JSONObject saved = vouchers.getJSONObject(3);
		assertEquals("2", saved.getString("pzlx"));
		// The total debit equals the income and the two costs it closes: 1000 + 600 + 300 = 1900.
		assertEquals(1000 + 600 + 300, saved.getDouble("jfhjje"), 0);
		assertEquals(5, saved.getJSONArray("entrys").length());
		assertEquals(1, new JSONObject(Stub.post(server, main, "/accountant/getCountOfJzpz", period)).getInt("countOfSunYi"));
		// The income statement is unchanged by the type "2" voucher, so closing does not empty the
		// month's figures there.
		assertEquals(statement, Stub.post(server, main, "/accountant/getLrb", period));
		assertEquals(0, new JSONObject(Stub.post(server, main, "/accountant/qmcsje", period)).getDouble("jzsy"), 0);
	}

	@Test
	public void aMadeVoucherIsViewedWithItsEntriesQuantitiesAndTotals() throws Exception {
		CarryOver screen = open(0, MONTH[0]);
		estimate(screen);
		// With only the sale saved, the cost row estimates 600; the voucher popup below shows this
		// as 6 pieces at 100 each.
		assertEquals("结转销售成本 600", amounts(screen).get(0));
		make(screen, 0);
		// The screen finished when the voucher was made, so it is opened and estimated again to
		// show the row's "查看凭证" link.
		screen = carryOver();
		estimate(screen);
		TextView view = (TextView) row(screen, 0).findViewById(R.id.hasVoucher);
		assertEquals("查看凭证", view.getText().toString());
		assertFalse(row(screen, 0).findViewById(R.id.getVoucherLayout).isShown());
		Stub.tap(view);
		// The sale is voucher 1, so the carry-over made here is number 2.
		Stub.waitFor(() -> Stub.idle() && Stub.popup().isShown() && text(Stub.popup(), R.id.jzh).equals("记字2号"));
		assertEquals(Arrays.asList("记账凭证", "记字2号", "日期：", "2026-11-30", "摘要：", "结转销售成本", "科目：", "5401  主营业务成本",
				"借方金额", "600.0", "摘要：", "结转销售成本", "科目：", "1405  库存商品", "贷方金额", "600.0", "数量（件）", "6.0", "单价",
				"100.0", "借方合计：", "600", "贷方合计：", "600", "单据：", "无", "制单人：", "1"), Stub.texts(Stub.popup()));
	}

	@Test
	public void aPastMonthShowsWhichVouchersWereMadeAndIsNotEstimated() throws Exception {
		main = Stub.mainActivity(0);
		// Saves below fall into 2026-10 between reCheckOut and checkOut; afterwards the current
		// period is 2026-11 again, as the closing toast confirms.
		Stub.post(server, main, "/accountant/reCheckOut", new JSONObject().put("requestPeriod", "2026-10"));
		save("1", MONTH[0]);
		save("2", "5001 1000 0", "3103 0 1000");
		Stub.post(server, main, "/accountant/checkOut", new JSONObject().put("requestPeriod", "2026-10"));
		CarryOver screen = carryOver();
		Stub.tap(screen.findViewById(R.id.carryOverLinearLayout));
		((NumberPicker) Stub.popup().findViewById(R.id.monthPicker)).setValue(10);
		Stub.popup().findViewById(R.id.ymsure).performClick();
		Stub.waitFor(() -> Stub.idle() && rows(screen).getChildCount() == 7 && text(row(screen, 0), R.id.hasVoucher).equals("未生成凭证"));
		assertEquals("2026-10", text(screen, R.id.carryOverMonth));
		for (int i = 0; i < 7; i++) {
			// Only row 6 has a voucher, the type "2" one saved above; a past month hides every
			// make-voucher link.
			assertEquals(i == 6 ? "查看凭证" : "未生成凭证", text(row(screen, i), R.id.hasVoucher));
			assertFalse(row(screen, i).findViewById(R.id.getVoucherLayout).isShown());
		}
		assertEquals("结转销售成本 600", amounts(screen).get(0));
		Stub.tap(screen.findViewById(R.id.carryOver));
		toast("亲，当前期间为2026-11，只能测算当前期间的金额!");
	}

	@Test
	public void aLossShowsRedAndTheCostStopsAtTheStock() throws Exception {
		// Drops the stock's opening balance to 100, so the estimated cost of 600 is held to 100.
		server.find(company().getJSONArray("subjects"), "code", "1405").put("qcye", 100);
		CarryOver screen = open(0, MONTH[0], new String[] { "5602 2000 0", "1001 0 2000" });
		estimate(screen);
		assertEquals("结转销售成本 100", amounts(screen).get(0));
		// The loss is the posted income less the posted costs, 1000 − 2000 = −1000; the unmade
		// cost estimate of 100 is not part of it.
		assertEquals("结转损益 -1000", amounts(screen).get(6));
		assertEquals(Color.RED, ((TextView) row(screen, 6).findViewById(R.id.carryje)).getCurrentTextColor());
	}

	@Test
	public void decemberAccruesIncomeTaxAndClosesTheYearsProfitOnceTheProfitAndLossIsCarried() throws Exception {
		CarryOver screen = open(1, new String[] { "100201 1000 0", "5001 0 1000" });
		// Company row 1 is in December and shows an eighth row before estimating.
		assertEquals(8, rows(screen).getChildCount());
		estimate(screen);
		make(screen, 6);
		screen = carryOver();
		estimate(screen);
		// The income-tax and year-end rows only get amounts after the profit-and-loss voucher of
		// row 6 has been made and the screen re-estimated.
		assertEquals(Arrays.asList("计提所得税 200", "年终结转利润 1000"), amounts(screen).subList(7, 9));
		make(screen, 8);
		// Index 2 follows the sale and the profit-and-loss voucher, so this is the year-end
		// voucher made from row 8.
		JSONObject saved = company().getJSONArray("vouchers").getJSONObject(2);
		assertEquals("3", saved.getString("pzlx"));
		assertEquals("2030", saved.getJSONArray("entrys").getJSONObject(1).getString("subjectId"));
		assertEquals(1000, saved.getJSONArray("entrys").getJSONObject(1).getDouble("dfje"), 0);
	}

	@Test
	public void amountOfMoneyShowsARowsCalculationAndReturnsToCarryOver() throws Exception {
		// Extra "4" opens the tax row's calculation, whose 7%, 3% and 2% rates give the 3.6
		// estimated in the first test.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmountOfMoney.class).putExtra("neirong", "4");
		AmountOfMoney money = Robolectric.buildActivity(AmountOfMoney.class, intent).setup().get();
		assertEquals(Arrays.asList("1、本期应交增值税", "0.00", "2、应交城市维护建设税税率", "7", "%", "3、教育费附加税率", "3", "%",
				"4、地方教育费附加税率", "2", "%"), Stub.texts(money.findViewById(R.id.moneyLinearLayout1)));
		money.findViewById(R.id.moneyFinish).performClick();
		assertEquals(CarryOver.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
		assertTrue(money.isFinishing());
	}

	@Test
	public void chooseTaxNatureAnswersThePickedTypeOrNull() throws Exception {
		String[] answers = new String[3];
		for (int i = 0; i < 3; i++) {
			ChooseTaxNature choose = Robolectric.buildActivity(ChooseTaxNature.class).setup().get();
			NumberPicker picker = (NumberPicker) choose.findViewById(R.id.ctnPicker);
			// Only the second pass changes the picker from 0 to 1; the third pass taps cancel
			// instead of confirm.
			if (i == 1) {
				shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);
			}
			choose.findViewById(i == 2 ? R.id.ctncancel : R.id.ctnsure).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
			answers[i] = shadowOf(choose).getResultIntent().getStringExtra("choose");
		}
		// Cancel still returns RESULT_OK, with the extra set to the text "null" rather than a null
		// reference.
		assertEquals(Arrays.asList("一般纳税人", "小规模纳税人", "null"), Arrays.asList(answers));
	}
}
