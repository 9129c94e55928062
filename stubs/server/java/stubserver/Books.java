/*
 * STAND-IN: part of the replacement backend server (see StubServer): the company's books,
 * computed from its chart of accounts and its saved vouchers.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Balances and turnovers (balance, turnover, amount) are of a subject code and its descendants (codes
 * that start with it); a balance is + on the code's normal side (direction "1" debit, "2" credit) and
 * starts from the chart's opening balances (qcye, as of the books' start). Only leaves hold a qcye and
 * entries: LedgerApi gives a subject's first child its balance and entries (and keeps the chart in code
 * order); quantities at a period end: LedgerApi.quantity; the reports: LedgerApi.trialBalance etc.
 *
 * A stored voucher (company.vouchers):
 * {id, number, period "yyyy-MM", tzrq "yyyy-MM-dd", pzlx "1" (5/4/2/10/3 carry-over), enclosure,
 *  jfhjje, dfhjje, creater_name (maker's accountant id), groupId (bill group id or null),
 *  entrys: [{brief, subjectId, jfje, dfje, xjllId (cash-flow item id or null), assistIds [id],
 *  amount, unitPrice (0 = none)}]}; amounts are numbers rounded to cents.
 */
class Books {

	/** The chart of accounts, each parent's opening balance the sum of its children's. */
	static JSONArray subjects(JSONObject company) throws JSONException {
		JSONArray stored = company.getJSONArray("subjects");
		JSONArray result = new JSONArray();
		for (int i = 0; i < stored.length(); i++) {
			JSONObject subject = new JSONObject(stored.getJSONObject(i).toString());
			subject.put("qcye", openingBalance(stored, subject));
			result.put(subject);
		}
		return result;
	}

	/** A subject's own opening balance, or the sum of its children's. */
	static double openingBalance(JSONArray subjects, JSONObject subject) throws JSONException {
		double sum = 0;
		boolean parent = false;
		for (int i = 0; i < subjects.length(); i++) {
			JSONObject child = subjects.getJSONObject(i);
			if (child.getString("parentId").equals(subject.getString("id"))) {
				parent = true;
				sum += openingBalance(subjects, child);
			}
		}
		return parent ? sum : subject.optDouble("qcye", 0);
	}

	/** The subject of the company's chart with that id, or null. */
	static JSONObject subject(JSONObject company, Object id) throws JSONException {
		JSONArray subjects = company.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			if (subjects.getJSONObject(i).getString("id").equals(String.valueOf(id))) {
				return subjects.getJSONObject(i);
			}
		}
		return null;
	}

	/** The company's stored vouchers of a period, by number. */
	static List<JSONObject> vouchers(JSONObject company, String period) throws JSONException {
		JSONArray stored = company.getJSONArray("vouchers");
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; i < stored.length(); i++) {
			if (stored.getJSONObject(i).getString("period").equals(period)) {
				result.add(stored.getJSONObject(i));
			}
		}
		result.sort((a, b) -> Integer.compare(a.optInt("number"), b.optInt("number")));
		return result;
	}

	/**
	 * The entries of the vouchers of the periods from..to (inclusive), in period and number order;
	 * each a copy of the stored entry with its voucher's id (voucherId), number, period, tzrq and pzlx.
	 */
	static List<JSONObject> entries(JSONObject company, String from, String to) throws JSONException {
		JSONArray stored = company.getJSONArray("vouchers");
		List<JSONObject> vouchers = new ArrayList<>();
		for (int i = 0; i < stored.length(); i++) {
			String period = stored.getJSONObject(i).getString("period");
			if (period.compareTo(from) >= 0 && period.compareTo(to) <= 0) {
				vouchers.add(stored.getJSONObject(i));
			}
		}
		vouchers.sort((a, b) -> a.optString("period").equals(b.optString("period"))
				? Integer.compare(a.optInt("number"), b.optInt("number"))
				: a.optString("period").compareTo(b.optString("period")));
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject v : vouchers) {
			JSONArray entrys = v.getJSONArray("entrys");
			for (int j = 0; j < entrys.length(); j++) {
				JSONObject e = new JSONObject(entrys.getJSONObject(j).toString());
				e.put("voucherId", v.get("id"));
				for (String key : new String[] { "number", "period", "tzrq", "pzlx" }) {
					e.put(key, v.get(key));
				}
				result.add(e);
			}
		}
		return result;
	}

	/** A stored voucher in the shape the app reads (getVoucherData). */
	static JSONObject voucherView(StubServer s, JSONObject company, JSONObject v) throws JSONException {
		JSONObject view = new JSONObject();
		for (String key : new String[] { "id", "number", "tzrq", "pzlx", "jfhjje", "dfhjje", "creater_name" }) {
			view.put(key, v.get(key));
		}
		JSONObject group = v.isNull("groupId") ? null : BillApi.group(s, company, v.get("groupId"));
		JSONObject groupDto = new JSONObject();
		groupDto.put("id", group == null ? JSONObject.NULL : group.get("id"));
		groupDto.put("name", group == null ? JSONObject.NULL : group.get("name"));
		view.put("groupDto", groupDto);
		JSONArray entrys = new JSONArray();
		JSONArray stored = v.getJSONArray("entrys");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject e = stored.getJSONObject(i);
			JSONObject subject = subject(company, e.get("subjectId"));
			JSONObject dto = new JSONObject();
			for (String key : new String[] { "id", "code", "name", "fullName", "direction" }) {
				dto.put(key, subject.get(key));
			}
			dto.put("unit", "1".equals(subject.optString("sldj")) ? subject.get("unit") : JSONObject.NULL);
			JSONObject entry = new JSONObject();
			entry.put("brief", e.get("brief"));
			entry.put("subjectdto", dto);
			for (String key : new String[] { "jfje", "dfje", "amount", "unitPrice" }) {
				entry.put(key, e.get(key));
			}
			entry.put("xjllOpt", e.isNull("xjllId") ? JSONObject.NULL : new JSONObject().put("id", e.get("xjllId")));
			JSONArray assists = new JSONArray();
			JSONArray ids = e.getJSONArray("assistIds");
			for (int j = 0; j < ids.length(); j++) {
				JSONObject item = s.find(company.getJSONArray("assistAccounts"), "id", ids.get(j));
				assists.put(new JSONObject().put("id", ids.get(j)).put("name", item == null ? "" : item.get("name")));
			}
			entry.put("assist_account", assists.length() == 0 ? JSONObject.NULL : assists);
			entrys.put(entry);
		}
		view.put("entrys", entrys);
		return view;
	}

	/** The subject of the company's chart with that code, or null. */
	static JSONObject subjectByCode(JSONObject company, String code) throws JSONException {
		JSONArray subjects = company.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			if (subjects.getJSONObject(i).getString("code").equals(code)) {
				return subjects.getJSONObject(i);
			}
		}
		return null;
	}

	/** The month before a period "yyyy-MM". */
	static String previous(String period) {
		return YearMonth.parse(period).minusMonths(1).toString();
	}

	/** Whether an entry's voucher closes the books (pzlx 2 结转损益, 3 年终结转利润): left out of the income statement. */
	static boolean closing(JSONObject entry) {
		return "2".equals(entry.optString("pzlx")) || "3".equals(entry.optString("pzlx"));
	}

	/**
	 * {debit, credit, debit quantity, credit quantity} of a code's entries in the periods from..to, the
	 * closing vouchers left out unless `closings`; an entry's quantity (amount) counts on its debit side
	 * if it has a debit amount, else on its credit side.
	 */
	static double[] turnover(JSONObject company, String code, String from, String to, boolean closings)
			throws JSONException {
		Map<String, String> codes = new HashMap<>();
		JSONArray subjects = company.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			codes.put(subjects.getJSONObject(i).getString("id"), subjects.getJSONObject(i).getString("code"));
		}
		double[] sums = new double[4];
		for (JSONObject e : entries(company, from, to)) {
			String entryCode = codes.get(e.getString("subjectId"));
			if (entryCode == null || !entryCode.startsWith(code) || (!closings && closing(e))) {
				continue;
			}
			sums[0] += e.optDouble("jfje", 0);
			sums[1] += e.optDouble("dfje", 0);
			sums[e.optDouble("jfje", 0) != 0 ? 2 : 3] += e.optDouble("amount", 0);
		}
		for (int i = 0; i < 4; i++) {
			sums[i] = round2(sums[i]);
		}
		return sums;
	}

	/** A debit-minus-credit figure turned to the subject's normal side. */
	static double normal(JSONObject subject, double debitLessCredit) {
		return "1".equals(subject.optString("direction")) ? debitLessCredit : -debitLessCredit;
	}

	/** A code's balance at the end of a period (0 for a code not in the chart). */
	static double balance(JSONObject company, String code, String period) throws JSONException {
		JSONObject subject = subjectByCode(company, code);
		if (subject == null) {
			return 0;
		}
		double[] t = turnover(company, code, "0000-00", period, true);
		return round2(openingBalance(company.getJSONArray("subjects"), subject) + normal(subject, t[0] - t[1]));
	}

	/** A code's balance at the end of a period on the debit side ("1") or the credit side ("2"). */
	static double balanceOn(JSONObject company, String code, String period, String side) throws JSONException {
		JSONObject subject = subjectByCode(company, code);
		double balance = balance(company, code, period);
		return subject == null || subject.getString("direction").equals(side) ? balance : -balance;
	}

	/** A code's turnover over from..to on its normal side (what the income statement shows). */
	static double amount(JSONObject company, String code, String from, String to, boolean closings)
			throws JSONException {
		JSONObject subject = subjectByCode(company, code);
		if (subject == null) {
			return 0;
		}
		double[] t = turnover(company, code, from, to, closings);
		return round2(normal(subject, t[0] - t[1]));
	}

	/** An amount rounded to cents. */
	static double round2(double amount) {
		return Math.round(amount * 100) / 100.0;
	}
}
