/*
 * Drives the tax-return screens under Robolectric and checks what each form shows for the latest
 * period and for an earlier one. Each test opens a company's main screen by row and taps a tax
 * item. It waits until the next screen's list adapter has rows, then builds single rows through
 * that adapter and reads their cells by view id. In the tests, row 0 opens the small-scale VAT
 * screen and the A-type income tax screen, and row 1 opens the general-taxpayer VAT screen and the
 * B-type screen. The last two tests cover a company with no returns and a period whose return was
 * deleted from the server data.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sellatro.accountant.login.ChooseCompany;
import com.sellatro.accountant.main.MainActivity;
import com.sellatro.accountant.tax.SdsTax;
import com.sellatro.accountant.tax.ValueAddedTax;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaxTest {

	/**
	 * Kept so a test can edit server.data while a screen is open, as the removed-period test does.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Reassigned before every test; the tests read and change its data only through this
		// field.
		server = Stub.server();
	}

	/** Taps an item of the tax page of the company at that row; returns the screen it opens. */
	private static <T extends Activity> T open(int company, int item, Class<T> type) throws Exception {
		MainActivity main = Stub.mainActivity(company);
		// The item is a tile id of the tax page, such as R.id.valueAddedTax or
		// R.id.corporateIncomeTax.
		Stub.tap(main.findViewById(item));
		return Stub.next(main, type);
	}

	/** The list of the screen once its return has loaded (the list is made anew per period). */
	private static ListView loaded(Activity screen, int id) throws Exception {
		// The list is looked up again on each poll rather than captured once. An adapter that is
		// still null, or one with no rows, means the return has not arrived yet.
		Stub.waitFor(() -> {
			ListView list = (ListView) screen.findViewById(id);
			return list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
		// Fetched again after the wait so the caller gets the view that holds the loaded adapter.
		return (ListView) screen.findViewById(id);
	}

	/** The row the list shows at a position, as the screen's adapter makes it. */
	private static View row(ListView list, int position) {
		// Passing null as the convertView makes the adapter inflate a fresh row. Any position can
		// therefore be read whether or not it is on screen, and two reads never share a recycled
		// view.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		// The id must resolve to a TextView inside parent; a missing id fails with a
		// NullPointerException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Picks the period at that index in the screen's period popup. */
	private static void pick(Activity screen, int month, int index) {
		// Tapping the period field opens the popup that holds the picker.
		Stub.tap(screen.findViewById(month));
		// The index is a position in the picker, not a period string. In these tests index 0 moves
		// the row-0 VAT screen from 2026-10 to 2026-09, and the A-type screen to 2026-06.
		View pop = Stub.popup();
		((NumberPicker) pop.findViewById(R.id.taxPeriodPicker)).setValue(index);
		// NumberPicker.setValue fires no change listener, so the screen only learns the choice
		// when the confirm button reads the picker.
		pop.findViewById(R.id.taxPeriodSure).performClick();
	}

	@Test
	public void smallScaleVatOpensOnTheLatestReturnAndSwitchesFormsAndPeriods() throws Exception {
		ValueAddedTax vat = open(0, R.id.valueAddedTax, ValueAddedTax.class);
		// Small-scale returns use swList; general-taxpayer returns use normalZzsList.
		ListView list = loaded(vat, R.id.swList);
		View page = vat.getWindow().getDecorView();
		assertEquals("2026-10", text(page, R.id.zzsMonth));
		// On this form, adapter positions run one ahead of the printed line numbers: position 16
		// shows line "15.".
		View row15 = row(list, 16);
		assertEquals("15.", text(row15, R.id.count));
		assertEquals("4146.00", text(row15, R.id.hwbq));
		assertEquals("360.00", text(row15, R.id.fwbq));
		// The last adapter position is the footer, which holds the filing date and the two phone
		// numbers.
		View footer = row(list, list.getCount() - 1);
		assertEquals("2026-11-13", text(footer, R.id.jsrq));
		assertEquals("010-62881234", text(footer, R.id.lxdh));
		assertEquals("13912345678", text(footer, R.id.lxdh1));
		// The schedule buttons swap the contents of the same list, so the list reference taken
		// earlier stays valid until the period changes.
		vat.findViewById(R.id.schedule1).performClick();
		assertEquals(View.GONE, vat.findViewById(R.id.title).getVisibility());
		assertEquals("18460.00", text(row(list, 0), R.id.qbhssr));
		assertEquals("12000.00", text(row(list, 0), R.id.bhsxse));
		vat.findViewById(R.id.schedule2).performClick();
		assertEquals("280.00", text(row(list, 0), R.id.bqsjdjse));
		vat.findViewById(R.id.schedule3).performClick();
		assertEquals("一、减税项目", text(row(list, 0), R.id.name));
		assertEquals("280.00", text(row(list, 2), R.id.bqfse));
		assertEquals("二、免税项目", text(row(list, 3), R.id.name));
		assertEquals("免征增值税项目销售额", text(row(list, 4), R.id.title1));
		// A period change rebuilds the list, so it is loaded again. The decor view in page stays
		// valid and still shows the new period text.
		pick(vat, R.id.zzsMonth, 0);
		list = loaded(vat, R.id.swList);
		assertEquals("2026-09", text(page, R.id.zzsMonth));
		assertEquals("3795.00", text(row(list, 16), R.id.hwbq));
		assertEquals("2026-10-15", text(row(list, list.getCount() - 1), R.id.jsrq));
	}

	@Test
	public void generalTaxpayerVatShowsTheMainFormAndAttachmentsOneToNine() throws Exception {
		ValueAddedTax vat = open(1, R.id.valueAddedTax, ValueAddedTax.class);
		ListView list = loaded(vat, R.id.normalZzsList);
		// formTitle holds the header row above the list, which has one child on the main form.
		ViewGroup header = (ViewGroup) vat.findViewById(R.id.formTitle);
		assertEquals("2026-11", text(vat.getWindow().getDecorView(), R.id.zzsMonth));
		assertEquals(1, header.getChildCount());
		assertEquals("385000.00", text(row(list, 1), R.id.ybbq));
		assertEquals("135000.00", text(row(list, 1), R.id.jzjtbq));
		// Here too position and printed line differ by one: position 20 shows line "19.".
		assertEquals("19.", text(row(list, 20), R.id.count));
		assertEquals("15070.00", text(row(list, 20), R.id.jzjtbq));
		assertEquals("9900.00", text(row(list, 37), R.id.jzjtbq));
		assertEquals("2026-12-11", text(row(list, list.getCount() - 1), R.id.jsrq));
		// forms, positions, cells, shown and headers are parallel arrays indexed by attachment.
		// For example, i = 4 taps form5, reads cell je at position 2, expects "0.00", and expects
		// one header child whose sbselj reads "税额".
		int[] forms = { R.id.form1, R.id.form2, R.id.form3, R.id.form4, R.id.form5, R.id.form6, R.id.form7, R.id.form8,
				R.id.form9 };
		int[] positions = { 7, 2, 2, 0, 2, 0, 0, 3, 1 };
		int[] cells = { R.id.xxe5, R.id.se, R.id.bqfw, R.id.name, R.id.je, R.id.sbselj, R.id.dqse, R.id.title1, R.id.zzssl };
		String[] shown = { "135000.00", "19720.00", "408100.00", "增值税税控系统专用设备费及技术维护费", "0.00", "4940.00",
				"242000.00", "免征增值税项目销售额", "- -" };
		String[] headers = { null, null, null, null, "税额", "申报抵扣的固定资产进项税额累计", "税额", null, null };
		for (int i = 0; i < forms.length; i++) {
			vat.findViewById(forms[i]).performClick();
			assertEquals(shown[i], text(row(list, positions[i]), cells[i]));
			// A null header entry means the attachment shows no header row at all, so the child
			// count drops to 0.
			assertEquals(headers[i] == null ? 0 : 1, header.getChildCount());
			if (headers[i] != null) {
				assertEquals(headers[i], text(header, R.id.sbselj));
			}
		}
		// Going back to form1 must restore the main form's first section title.
		vat.findViewById(R.id.form1).performClick();
		assertEquals("一、一般计税方法计税（全部征税项目）", text(row(list, 0), R.id.name));
		// Index 0 here yields a return whose line at position 1 differs from the 2026-11 figures
		// shown earlier.
		pick(vat, R.id.zzsMonth, 0);
		list = loaded(vat, R.id.normalZzsList);
		assertEquals("360000.00", text(row(list, 1), R.id.ybbq));
		assertEquals("2026-11-12", text(row(list, list.getCount() - 1), R.id.jsrq));
	}

	@Test
	public void incomeTaxAShowsTheMainFormAttachmentsTheSmallBusinessTickAndDates() throws Exception {
		SdsTax sds = open(0, R.id.corporateIncomeTax, SdsTax.class);
		ListView list = loaded(sds, R.id.sdsList);
		View page = sds.getWindow().getDecorView();
		assertEquals("企业所得税（A类）", text(page, R.id.type));
		// On the A-type form, positions match the printed line numbers: position 9 shows "9.".
		assertEquals("9.", text(row(list, 9), R.id.sdsjbhc));
		assertEquals("36780.00", text(row(list, 8), R.id.sdsjbbqje));
		assertEquals("110450.00", text(row(list, 8), R.id.sdsjbljje));
		// "- -" is the text shown for a cell that has no value on that line.
		assertEquals("- -", text(row(list, 12), R.id.sdsjbbqje));
		assertEquals("1839.00", text(row(list, 16), R.id.sdsjbljje));
		View footer = row(list, list.getCount() - 1);
		// The footer's yes/no pair is shown as ticked and unticked for the small-business answer.
		assertTrue(((CheckBox) footer.findViewById(R.id.yes)).isChecked());
		assertFalse(((CheckBox) footer.findViewById(R.id.no)).isChecked());
		assertEquals("2026-10-20", text(footer, R.id.tbrq));
		assertEquals("2026-10-20", text(footer, R.id.slrq));
		// fb1, fb2 and fb3 switch the same list to each attachment; main switches back.
		sds.findViewById(R.id.fb1).performClick();
		assertEquals("3600.00", text(row(list, 3), R.id.sdsjbljje));
		sds.findViewById(R.id.fb2).performClick();
		// The title is hidden on the second attachment, as it is on VAT schedule 1.
		assertEquals(View.GONE, sds.findViewById(R.id.title).getVisibility());
		assertEquals("***", text(row(list, 11), R.id.fwyz));
		assertEquals("4600.00", text(row(list, 11), R.id.jqyz));
		assertEquals("4370.00", text(row(list, 12), R.id.bqnstze));
		sds.findViewById(R.id.fb3).performClick();
		assertEquals("7356.00", text(row(list, 1), R.id.sdsjbbqje));
		// Switching back to the main form first means the reloaded period is checked on main-form
		// rows.
		sds.findViewById(R.id.main).performClick();
		pick(sds, R.id.sdsMonth, 0);
		list = loaded(sds, R.id.sdsList);
		assertEquals("2026-06", text(page, R.id.sdsMonth));
		assertEquals("39600.00", text(row(list, 8), R.id.sdsjbbqje));
		assertEquals("1980.00", text(row(list, 16), R.id.sdsjbljje));
	}

	@Test
	public void incomeTaxBShowsTheOnePageReturn() throws Exception {
		SdsTax sds = open(1, R.id.corporateIncomeTax, SdsTax.class);
		ListView list = loaded(sds, R.id.sdsList);
		View page = sds.getWindow().getDecorView();
		assertEquals("企业所得税（B类）", text(page, R.id.type));
		// The B-type return has no attachments, so the attachment radio group is hidden.
		assertEquals(View.GONE, sds.findViewById(R.id.sdsRadioGroup).getVisibility());
		assertEquals("1.", text(row(list, 2), R.id.sdsjbhc));
		assertEquals("1435000.00", text(row(list, 2), R.id.sdsjbljje));
		// Only the cumulative column is shown on B-type rows; the current-period cell is GONE.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.sdsjbbqje).getVisibility());
		assertEquals("- -", text(row(list, 18), R.id.sdsjbljje));
		assertEquals("35875.00", text(row(list, 19), R.id.sdsjbljje));
		assertEquals("5875.00", text(row(list, 24), R.id.sdsjbljje));
		View footer = row(list, list.getCount() - 1);
		assertTrue(((CheckBox) footer.findViewById(R.id.no1)).isChecked());
		assertEquals("46", text(footer, R.id.cyrs));
		assertEquals("2026-10-18", text(footer, R.id.tbrq));
		pick(sds, R.id.sdsMonth, 0);
		list = loaded(sds, R.id.sdsList);
		assertEquals("260000.00", text(row(list, 2), R.id.sdsjbljje));
		assertEquals("1300.00", text(row(list, 24), R.id.sdsjbljje));
	}

	@Test
	public void aCompanyWithoutReturnsIsToldThereAreNoneYet() throws Exception {
		// Logs in as an account whose company choice starts with two companies.
		ChooseCompany choose = Stub.login("13800000000", "123456");
		ViewGroup companies = (ViewGroup) choose.findViewById(R.id.companyLayout);
		Stub.waitFor(() -> companies.getChildCount() == 2);
		// Accepting the invitation popup adds a third company; the wait on a count of 3 confirms
		// it was added.
		choose.findViewById(R.id.newMessage).performClick();
		Stub.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		Stub.popup().findViewById(R.id.agree)
				.performClick();
		Stub.waitFor(() -> companies.getChildCount() == 3);
		// Row 2 is the newly added company, which has no returns on the server.
		MainActivity main = Stub.mainActivity(2);
		Stub.tap(main.findViewById(R.id.valueAddedTax));
		// The toast comes after a server request, so it is polled rather than asserted at once.
		Stub.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("还没有“增值税”税务报表生成"));
		Stub.tap(main.findViewById(R.id.corporateIncomeTax));
		Stub.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("还没有“所得税”税务报表生成"));
		// Consumption tax makes no request: its toast is already there, and no screen is started.
		Stub.tap(main.findViewById(R.id.consumptionTax));
		assertEquals("亲，正在努力制作中！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aPeriodWhoseReturnIsGoneIsRefusedWithTheServersMessage() throws Exception {
		ValueAddedTax vat = open(0, R.id.valueAddedTax, ValueAddedTax.class);
		loaded(vat, R.id.swList);
		// Deleting the 2026-09 return after the first load lets the screen open normally, so only
		// the period switch meets the missing return.
		JSONArray returns = server.data.getJSONArray("taxReturns");
		// Walking backwards keeps the remaining indices valid after each JSONArray.remove.
		for (int i = returns.length() - 1; i >= 0; i--) {
			if ("2026-09".equals(returns.getJSONObject(i).getString("remark"))) {
				returns.remove(i);
			}
		}
		pick(vat, R.id.zzsMonth, 0);
		// The toast text is the server's refusal message.
		Stub.waitFor(() -> "申报期2026-09没有申报表".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The list is left without an adapter rather than still showing the previous period's
		// rows.
		assertNull(((ListView) vat.findViewById(R.id.swList)).getAdapter());
	}
}
