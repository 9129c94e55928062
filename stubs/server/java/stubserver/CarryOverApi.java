/*
 * STAND-IN: part of the replacement backend server (see StubServer): the period-end carry-over (结转):
 * the amounts to carry at a period end, an unsaved draft voucher of each kind (saved through
 * saveVoucher like any voucher) and the saved carry-over voucher of a kind, all computed from the
 * company's subjects, saved vouchers and rates (cbjzb, sdssl, yjcswhjsssl, jyffjsl, dfjyffjsl).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.YearMonth;

class CarryOverApi {

	static void register(StubServer s) {
		s.post("/accountant/qmcsje", c -> amounts(c.company(), period(c)));
		s.post("/accountant/jzxscbToVoucher", c -> costOfSales(s, c.company(), period(c)));
		s.post("/accountant/jtzjToVoucher", c -> {
			JSONObject company = c.company();
			String expense = Books.subjectByCode(company, "4101") != null ? "4101" : "5602";
			return draft(company, period(c), "4", pair(company, "计提折旧", expense, "1602", depreciation(company, period(c))));
		});
		s.post("/accountant/jzsyToVoucher", c -> draft(c.company(), period(c), "2", profitAndLoss(c.company(), period(c))));
		s.post("/accountant/jtsdsToVoucher", c -> draft(c.company(), period(c), "10",
				pair(c.company(), "计提所得税", "5801", "222103", incomeTax(c.company(), period(c)))));
		s.post("/accountant/nzJzlrToVoucher", c -> draft(c.company(), period(c), "3",
				pair(c.company(), "结转本年利润", "3103", "3104", Books.balance(c.company(), "3103", period(c)))));
		s.post("/accountant/getVoucherByPzlx", c -> {
			for (JSONObject v : Books.vouchers(c.company(), period(c))) {
				if (v.optString("pzlx").equals(c.body.optString("pzlx"))) {
					return Books.voucherView(s, c.company(), v);
				}
			}
			throw new StubServer.Refused("该期间没有这类结转凭证");
		});
	}

	private static String period(StubServer.Call c) throws StubServer.Refused {
		String period = c.body.optString("requestPeriod");
		if (!period.matches("\\d{4}-(0[1-9]|1[0-2])")) {
			throw new StubServer.Refused("期间有误");
		}
		return period;
	}

	/** The period-end amounts (qmcsje); qmth (no meaning known) is 0. */
	private static JSONObject amounts(JSONObject company, String period) throws JSONException {
		double vat = vat(company, period);
		JSONObject result = new JSONObject();
		result.put("jzxscb", costToCarry(company, period));
		result.put("jtgz", Books.balance(company, "2211", period));
		result.put("jtzj", depreciation(company, period));
		double amortised = Books.turnover(company, "1801", Books.previous(period), Books.previous(period), true)[1];
		result.put("txdtfy", Math.min(amortised, Math.max(0, Books.balance(company, "1801", period))));
		result.put("jtsj", Books.round2(vat * (company.optDouble("yjcswhjsssl") + company.optDouble("jyffjsl")
				+ company.optDouble("dfjyffjsl"))));
		result.put("jzwjzzs", Math.max(0, Books.balance(company, "222101", period)));
		result.put("jzsy", profit(company, period));
		result.put("jzwfplr", Books.balance(company, "3103", period));
		result.put("jtsds", incomeTax(company, period));
		result.put("qmth", 0);
		return result;
	}

	/**
	 * Cost of sales still to carry: the month's 5001 revenue times the cost ratio cbjzb, less the cost
	 * already in 5401 this month, no more than the 1405 stock balance; not below 0.
	 */
	private static double costToCarry(JSONObject company, String period) throws JSONException {
		double cost = Books.round2(Books.amount(company, "5001", period, period, false) * company.optDouble("cbjzb"))
				- Books.amount(company, "5401", period, period, false);
		return Books.round2(Math.max(0, Math.min(cost, Books.balance(company, "1405", period))));
	}

	/** Depreciation: last month's accrual (credit turnover of 1602). */
	private static double depreciation(JSONObject company, String period) throws JSONException {
		return Books.turnover(company, "1602", Books.previous(period), Books.previous(period), true)[1];
	}

	/** VAT of the month: 222101's credit-less-debit turnover, its transfer-out 22210103 left out. */
	private static double vat(JSONObject company, String period) throws JSONException {
		double[] all = Books.turnover(company, "222101", period, period, true);
		double[] out = Books.turnover(company, "22210103", period, period, true);
		return Math.max(0, Books.round2(all[1] - all[0] - out[1] + out[0]));
	}

	/** Profit to close: the credit-side balances of the P&L subjects (5xxx) at the period end, summed. */
	private static double profit(JSONObject company, String period) throws JSONException {
		double sum = 0;
		JSONArray subjects = company.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			String code = subjects.getJSONObject(i).getString("code");
			sum += code.length() == 4 && code.startsWith("5") ? Books.balanceOn(company, code, period, "2") : 0;
		}
		return Books.round2(sum);
	}

	/** Income tax still to accrue: the year's total profit (at least 0) times sdssl, less the year's 5801. */
	private static double incomeTax(JSONObject company, String period) throws JSONException {
		double profit = LedgerApi.incomeStatement(company, period).getJSONObject(29).getDouble("bnljje");
		String start = period.substring(0, 4) + "-01";
		return Books.round2(Math.max(0, profit) * company.optDouble("sdssl") - Books.amount(company, "5801", start, period, false));
	}

	/** The draft cost-of-sales voucher: Dr 5401 / Cr 1405, with the stock's quantity at its unit price. */
	private static JSONObject costOfSales(StubServer s, JSONObject company, String period) throws JSONException {
		double cost = costToCarry(company, period);
		JSONArray entrys = pair(company, "结转销售成本", "5401", "1405", cost);
		JSONObject stock = leaf(company, "1405");
		double quantity = stock == null ? 0 : LedgerApi.quantity(s, company, "1405", period);
		if (entrys.length() > 0 && "1".equals(stock.optString("sldj")) && quantity != 0) {
			double price = Math.round(Books.balance(company, "1405", period) / quantity * 1e6) / 1e6;
			entrys.getJSONObject(1).put("amount", Books.round2(cost / price)).put("unitPrice", price);
		}
		return draft(company, period, "5", entrys);
	}

	/**
	 * The draft P&L voucher: each P&L leaf with a balance closed (revenues debited, expenses credited),
	 * against 3103 (credited with the revenues, debited with the expenses).
	 */
	private static JSONArray profitAndLoss(JSONObject company, String period) throws JSONException {
		JSONArray debits = new JSONArray();
		JSONArray credits = new JSONArray();
		double[] sums = new double[2];
		JSONArray subjects = company.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			JSONObject subject = subjects.getJSONObject(i);
			String code = subject.getString("code");
			if (!code.startsWith("5") || leaf(company, code) != subject) {
				continue;
			}
			double debit = Books.normal(subject, Books.balance(company, code, period));
			if (debit < 0) {
				debits.put(entry(subject, "结转损益", -debit, 0));
				sums[0] -= debit;
			} else if (debit > 0) {
				credits.put(entry(subject, "结转损益", 0, debit));
				sums[1] += debit;
			}
		}
		JSONObject profit = leaf(company, "3103");
		if (sums[0] != 0) {
			debits.put(entry(profit, "结转损益", 0, Books.round2(sums[0])));
		}
		if (sums[1] != 0) {
			debits.put(entry(profit, "结转损益", Books.round2(sums[1]), 0));
		}
		for (int i = 0; i < credits.length(); i++) {
			debits.put(credits.get(i));
		}
		return debits;
	}

	/** Dr debitCode / Cr creditCode an amount (the sides swapped if negative); none for 0 or a missing subject. */
	private static JSONArray pair(JSONObject company, String brief, String debitCode, String creditCode, double amount)
			throws JSONException {
		JSONObject debit = leaf(company, amount < 0 ? creditCode : debitCode);
		JSONObject credit = leaf(company, amount < 0 ? debitCode : creditCode);
		JSONArray entrys = new JSONArray();
		if (amount != 0 && debit != null && credit != null) {
			entrys.put(entry(debit, brief, Math.abs(amount), 0));
			entrys.put(entry(credit, brief, 0, Math.abs(amount)));
		}
		return entrys;
	}

	/** The subject of a code, or the first child down to a leaf (which holds the code's entries); null if none. */
	private static JSONObject leaf(JSONObject company, String code) throws JSONException {
		JSONObject subject = Books.subjectByCode(company, code);
		JSONArray subjects = company.getJSONArray("subjects");
		for (int i = 0; subject != null && i < subjects.length(); i++) {
			if (subjects.getJSONObject(i).getString("parentId").equals(subject.getString("id"))) {
				return leaf(company, subjects.getJSONObject(i).getString("code"));
			}
		}
		return subject;
	}

	/** A draft entry in the shape SingleVoucher reads. */
	private static JSONObject entry(JSONObject subject, String brief, double jfje, double dfje) throws JSONException {
		JSONObject dto = new JSONObject();
		for (String key : new String[] { "id", "code", "fullName", "direction" }) {
			dto.put(key, subject.get(key));
		}
		dto.put("unit", "1".equals(subject.optString("sldj")) ? subject.get("unit") : JSONObject.NULL);
		JSONObject entry = new JSONObject();
		entry.put("brief", brief);
		entry.put("subjectdto", dto);
		entry.put("jfje", Books.round2(jfje));
		entry.put("dfje", Books.round2(dfje));
		entry.put("xjllOpt", JSONObject.NULL);
		entry.put("assist_account", "[]");
		entry.put("amount", JSONObject.NULL);
		entry.put("unitPrice", JSONObject.NULL);
		return entry;
	}

	/** An unsaved voucher of a kind, dated at the period end, numbered next in the period. */
	private static JSONObject draft(JSONObject company, String period, String pzlx, JSONArray entrys) throws JSONException {
		double jf = 0, df = 0;
		for (int i = 0; i < entrys.length(); i++) {
			jf += entrys.getJSONObject(i).getDouble("jfje");
			df += entrys.getJSONObject(i).getDouble("dfje");
		}
		JSONObject voucher = new JSONObject();
		voucher.put("id", JSONObject.NULL);
		voucher.put("number", VoucherApi.nextNumber(company, period));
		voucher.put("tzrq", YearMonth.parse(period).atEndOfMonth().toString());
		voucher.put("pzlx", pzlx);
		voucher.put("jfhjje", Books.round2(jf));
		voucher.put("dfhjje", Books.round2(df));
		voucher.put("entrys", entrys);
		return voucher;
	}
}
