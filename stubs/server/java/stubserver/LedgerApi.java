/*
 * STAND-IN: part of the replacement backend server (see StubServer): the chart of accounts (add a child,
 * rename, set a unit, delete), the trial balance, general and detail ledgers, balance sheet, income and
 * cash-flow statements, all computed from the company's subjects and saved vouchers (see Books).
 * Opening quantities of quantity subjects: top-level openingQuantities [{companyId, subjectId, qcsl}].
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

class LedgerApi {

	/** Balance-sheet lines: name, then terms: a code (level-1 codes starting with it if 2 digits), #line, - subtracts. */
	private static final String[][] SHEET = { { "货币资金", "1001", "1002", "1012" }, { "短期投资", "1101" },
			{ "应收票据", "1121" }, { "应收账款", "1122" }, { "预付账款", "1123" }, { "应收股利", "1131" },
			{ "应收利息", "1132" }, { "其他应收款", "1221" }, { "存货", "14", "4001", "4401" }, { "其中：原材料", "1403" },
			{ "在产品", "4001" }, { "库存商品", "1405" }, { "周转材料", "1411" }, { "其他流动资产" },
			{ "流动资产合计", "#1", "#2", "#3", "#4", "#5", "#6", "#7", "#8", "#9", "#14" }, { "长期债券投资", "1501" },
			{ "长期股权投资", "1511" }, { "固定资产原价", "1601" }, { "减：累计折旧", "-1602" }, { "固定资产账面价值", "#18", "-#19" },
			{ "在建工程", "1604" }, { "工程物资", "1605" }, { "固定资产清理", "1606" }, { "生产性生物资产", "1621", "1622" },
			{ "无形资产", "1701", "1702" }, { "开发支出", "4301" }, { "长期待摊费用", "1801" }, { "其他非流动资产" },
			{ "非流动资产合计", "#16", "#17", "#20", "#21", "#22", "#23", "#24", "#25", "#26", "#27", "#28" },
			{ "资产总计", "#15", "#29" }, { "短期借款", "2001" }, { "应付票据", "2201" }, { "应付账款", "2202" },
			{ "预收账款", "2203" }, { "应付职工薪酬", "2211" }, { "应交税费", "2221" }, { "应付利息", "2231" },
			{ "应付利润", "2232" }, { "其他应付款", "2241" }, { "其他流动负债" },
			{ "流动负债合计", "#31", "#32", "#33", "#34", "#35", "#36", "#37", "#38", "#39", "#40" }, { "长期借款", "2501" },
			{ "长期应付款", "2701" }, { "递延收益", "2401" }, { "其他非流动负债" }, { "非流动负债合计", "#42", "#43", "#44", "#45" },
			{ "负债合计", "#41", "#46" }, { "实收资本（或股本）", "3001" }, { "资本公积", "3002" }, { "盈余公积", "3101" },
			{ "未分配利润", "3103", "3104" }, { "所有者权益（或股东权益）合计", "#48", "#49", "#50", "#51" },
			{ "负债和所有者权益（或股东权益）总计", "#47", "#52" } };

	/** The first liability line of SHEET: lines from it on are credit-side balances. */
	private static final int LIABILITIES = 31;

	/** Income-statement lines, as SHEET; a code is its turnover on its normal side. */
	private static final String[][] INCOME = { { "一、营业收入", "5001", "5051" }, { "减：营业成本", "5401", "5402" },
			{ "营业税金及附加", "5403" }, { "其中：消费税" }, { "营业税" }, { "城市维护建设税" }, { "资源税" }, { "土地增值税" },
			{ "城镇土地使用税、房产税、车船税、印花税" }, { "教育费附加、矿产资源补偿费、排污费" }, { "销售费用", "5601" },
			{ "其中：商品维修费" }, { "广告费和业务宣传费" }, { "管理费用", "5602" }, { "其中：开办费" }, { "业务招待费" },
			{ "研究费用" }, { "财务费用", "5603" }, { "其中：利息费用（收入以“-”号填列）" }, { "加：投资收益（损失以“-”号填列）", "5111" },
			{ "二、营业利润（亏损以“-”号填列）", "#1", "-#2", "-#3", "-#11", "-#14", "-#18", "#20" },
			{ "加：营业外收入", "5301" }, { "其中：政府补助" }, { "减：营业外支出", "5711" }, { "其中：坏账损失" },
			{ "无法收回的长期债券投资损失" }, { "无法收回的长期股权投资损失" }, { "自然灾害等不可抗力因素造成的损失" }, { "税收滞纳金" },
			{ "三、利润总额（亏损总额以“-”号填列）", "#21", "#22", "-#24" }, { "减：所得税费用", "5801" },
			{ "四、净利润（净亏损以“-”号填列）", "#30", "-#31" } };

	/** The cash subjects, whose entries carry the cash-flow items. */
	private static final String[] CASH = { "1001", "1002", "1012" };

	static void register(StubServer s) {
		s.post("/accountant/saveNewSubject", c -> addSubject(s, c));
		s.post("/accountant/changeSubjectName", c -> {
			JSONObject subject = subject(c, c.body.optString("id"));
			if ("0".equals(subject.optString("protoSubject"))) {
				throw new StubServer.Refused("系统科目不能修改");
			}
			String name = c.body.optString("message").trim();
			if (name.isEmpty()) {
				throw new StubServer.Refused("科目名称不可为空！");
			}
			subject.put("name", name);
			fullNames(c.company().getJSONArray("subjects"), subject);
			return "success";
		});
		s.post("/accountant/setUnitToSubject", c -> {
			JSONObject subject = subject(c, c.body.optString("subjectId"));
			if (c.body.optString("message").trim().isEmpty()) {
				throw new StubServer.Refused("亲，单位不可为空！");
			}
			subject.put("sldj", "1");
			subject.put("unit", c.body.getString("message").trim());
			return "success";
		});
		s.post("/accountant/deleteSubject", c -> deleteSubject(s, c));
		s.post("/accountant/getSubjectAmounts", c -> trialBalance(c.company(), period(c.body.optString("requestMonth"))));
		s.post("/accountant/getZongZhang", c -> generalLedger(c.company(), c.body.optString("requestYear"),
				c.body.optString("subjectCode")));
		s.post("/accountant/getMxZhang", c -> detailLedger(s, c.company(), period(c.body.optString("beginPeriod")),
				period(c.body.optString("endPeriod")), c.body.optString("subjectCode")));
		s.post("/accountant/getZcfzb", c -> balanceSheet(c.company(), period(c.body.optString("requestPeriod"))));
		s.post("/accountant/getLrb", c -> incomeStatement(c.company(), period(c.body.optString("requestPeriod"))));
		s.post("/accountant/getXjllb", c -> cashFlowStatement(c.company(), period(c.body.optString("requestPeriod"))));
	}

	private static String period(String period) throws StubServer.Refused {
		if (!period.matches("\\d{4}-(0[1-9]|1[0-2])")) {
			throw new StubServer.Refused("期间有误");
		}
		return period;
	}

	/** The subject of the company named by id. */
	private static JSONObject subject(StubServer.Call c, String id) throws Exception {
		JSONObject subject = Books.subject(c.company(), id);
		if (subject == null) {
			throw new StubServer.Refused("科目不存在");
		}
		return subject;
	}

	/** The subjects whose parent is that subject. */
	private static List<JSONObject> children(JSONArray subjects, JSONObject parent) throws JSONException {
		List<JSONObject> children = new ArrayList<>();
		for (int i = 0; i < subjects.length(); i++) {
			if (subjects.getJSONObject(i).getString("parentId").equals(parent.getString("id"))) {
				children.add(subjects.getJSONObject(i));
			}
		}
		return children;
	}

	/** Sets a subject's fullName from its parent's, and its descendants' in turn. */
	private static void fullNames(JSONArray subjects, JSONObject subject) throws JSONException {
		JSONObject parent = null;
		for (int i = 0; i < subjects.length(); i++) {
			if (subjects.getJSONObject(i).getString("id").equals(subject.getString("parentId"))) {
				parent = subjects.getJSONObject(i);
			}
		}
		subject.put("fullName", (parent == null ? "" : parent.getString("fullName") + "_") + subject.getString("name"));
		for (JSONObject child : children(subjects, subject)) {
			fullNames(subjects, child);
		}
	}

	/**
	 * Adds a child subject; the first child of a subject takes over its opening balance and quantity and
	 * its voucher entries. Answers the new subject's id.
	 */
	private static Object addSubject(StubServer s, StubServer.Call c) throws Exception {
		JSONObject company = c.company();
		JSONObject parent = subject(c, c.body.optString("subjectId"));
		JSONObject sent = c.body.optJSONArray("subjects") == null ? null : c.body.getJSONArray("subjects").optJSONObject(0);
		String code = sent == null ? "" : sent.optString("code");
		String name = sent == null ? "" : sent.optString("name").trim();
		if (name.isEmpty()) {
			throw new StubServer.Refused("科目名称不可为空！");
		}
		if (!code.matches(parent.getString("code") + "\\d{2}") || Books.subjectByCode(company, code) != null) {
			throw new StubServer.Refused("科目编码" + code + "有误或已存在");
		}
		JSONArray subjects = company.getJSONArray("subjects");
		List<JSONObject> siblings = children(subjects, parent);
		JSONObject subject = new JSONObject();
		subject.put("id", String.valueOf(StubServer.nextId(subjects)));
		subject.put("parentId", parent.get("id"));
		subject.put("code", code);
		subject.put("name", name);
		subject.put("direction", sent.optString("direction", parent.getString("direction")));
		subject.put("qcye", 0);
		subject.put("subjectType_id", parent.get("subjectType_id"));
		subject.put("childNumber", 0);
		subject.put("referenced", sent.optString("referenced", "0"));
		subject.put("protoSubject", "1");
		for (String key : new String[] { "assistTypeTable", "sldj", "unit" }) {
			subject.put(key, parent.opt(key));
		}
		if (siblings.isEmpty()) {
			subject.put("qcye", parent.optDouble("qcye", 0));
			parent.put("qcye", 0);
			JSONArray vouchers = company.getJSONArray("vouchers");
			for (int i = 0; i < vouchers.length(); i++) {
				JSONArray entrys = vouchers.getJSONObject(i).getJSONArray("entrys");
				for (int j = 0; j < entrys.length(); j++) {
					if (entrys.getJSONObject(j).getString("subjectId").equals(parent.getString("id"))) {
						entrys.getJSONObject(j).put("subjectId", subject.get("id"));
						subject.put("referenced", "1");
					}
				}
			}
			JSONObject quantity = quantityRecord(s, company, parent.getString("id"));
			if (quantity != null) {
				quantity.put("subjectId", subject.get("id"));
			}
		}
		parent.put("childNumber", siblings.size() + 1);
		// kept in code order: after the parent's last descendant
		JSONArray ordered = new JSONArray();
		for (int i = 0; i < subjects.length(); i++) {
			ordered.put(subjects.get(i));
			boolean last = i + 1 == subjects.length()
					|| !subjects.getJSONObject(i + 1).getString("code").startsWith(parent.getString("code"));
			if (subjects.getJSONObject(i).getString("code").startsWith(parent.getString("code")) && last) {
				ordered.put(subject);
			}
		}
		company.put("subjects", ordered);
		fullNames(ordered, subject);
		return subject.get("id");
	}

	/** Deletes a subject that is not built-in, not used and has no children; a last child hands its opening balance back. */
	private static Object deleteSubject(StubServer s, StubServer.Call c) throws Exception {
		JSONObject company = c.company();
		JSONObject subject = subject(c, c.body.optString("subjectId"));
		JSONArray subjects = company.getJSONArray("subjects");
		if ("0".equals(subject.optString("protoSubject"))) {
			throw new StubServer.Refused("系统科目不能删除");
		}
		if ("1".equals(subject.optString("referenced")) || !children(subjects, subject).isEmpty()) {
			throw new StubServer.Refused("该科目已使用或有下级科目，不能删除");
		}
		JSONObject parent = Books.subject(company, subject.get("parentId"));
		List<JSONObject> siblings = parent == null ? new ArrayList<>() : children(subjects, parent);
		if (subject.optDouble("qcye", 0) != 0 && siblings.size() > 1) {
			throw new StubServer.Refused("该科目有期初余额，不能删除");
		}
		for (int i = 0; i < subjects.length(); i++) {
			if (subjects.getJSONObject(i) == subject) {
				subjects.remove(i);
			}
		}
		if (parent != null) {
			parent.put("childNumber", siblings.size() - 1);
			if (siblings.size() == 1) {
				parent.put("qcye", subject.optDouble("qcye", 0));
				JSONObject quantity = quantityRecord(s, company, subject.getString("id"));
				if (quantity != null) {
					quantity.put("subjectId", parent.get("id"));
				}
			}
		}
		return "success";
	}

	/** The opening-quantity record of a subject, or null. */
	private static JSONObject quantityRecord(StubServer s, JSONObject company, String subjectId) throws JSONException {
		JSONArray quantities = s.data.optJSONArray("openingQuantities");
		for (int i = 0; quantities != null && i < quantities.length(); i++) {
			JSONObject q = quantities.getJSONObject(i);
			if (q.getString("companyId").equals(company.getString("id")) && q.getString("subjectId").equals(subjectId)) {
				return q;
			}
		}
		return null;
	}

	/** A code's quantity at the end of a period, + on its normal side. */
	static double quantity(StubServer s, JSONObject company, String code, String period) throws JSONException {
		double sum = 0;
		JSONArray subjects = company.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			JSONObject q = quantityRecord(s, company, subjects.getJSONObject(i).getString("id"));
			if (q != null && subjects.getJSONObject(i).getString("code").startsWith(code)) {
				sum += q.optDouble("qcsl", 0);
			}
		}
		double[] t = Books.turnover(company, code, "0000-00", period, true);
		return sum + Books.normal(Books.subjectByCode(company, code), t[2] - t[3]);
	}

	/** {debit, credit} sides of a balance: on the normal side if not negative, else on the other side. */
	private static double[] sides(String direction, double balance) {
		boolean debit = "1".equals(direction) == balance >= 0;
		return new double[] { debit ? Math.abs(balance) : 0, debit ? 0 : Math.abs(balance) };
	}

	/** The trial balance of a month: the level-1 subjects with any figure, by code. */
	static JSONArray trialBalance(JSONObject company, String period) throws JSONException {
		List<JSONObject> subjects = new ArrayList<>();
		JSONArray stored = company.getJSONArray("subjects");
		for (int i = 0; i < stored.length(); i++) {
			if (stored.getJSONObject(i).getString("code").length() == 4) {
				subjects.add(stored.getJSONObject(i));
			}
		}
		subjects.sort((a, b) -> a.optString("code").compareTo(b.optString("code")));
		JSONArray result = new JSONArray();
		for (JSONObject subject : subjects) {
			String code = subject.getString("code");
			String direction = subject.getString("direction");
			double[] opening = sides(direction, Books.balance(company, code, Books.previous(period)));
			double[] turnover = Books.turnover(company, code, period, period, true);
			double[] closing = sides(direction, Books.balance(company, code, period));
			if (opening[0] + opening[1] + turnover[0] + turnover[1] + closing[0] + closing[1] == 0) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("subject_code", code);
			row.put("subject_name", subject.get("name"));
			row.put("byjfqcye", opening[0]);
			row.put("bydfqcye", opening[1]);
			row.put("byjffse", turnover[0]);
			row.put("bydffse", turnover[1]);
			row.put("byjfqmye", closing[0]);
			row.put("bydfqmye", closing[1]);
			result.put(row);
		}
		return result;
	}

	/** The months from..to that the books have (from their start to the current period). */
	private static List<String> months(JSONObject company, String from, String to) throws JSONException {
		String first = from.compareTo(company.getString("startPeriod")) < 0 ? company.getString("startPeriod") : from;
		String last = to.compareTo(company.getString("curPeriod")) > 0 ? company.getString("curPeriod") : to;
		List<String> months = new ArrayList<>();
		for (YearMonth m = YearMonth.parse(first); m.toString().compareTo(last) <= 0; m = m.plusMonths(1)) {
			months.add(m.toString());
		}
		return months;
	}

	/** The general ledger of a code and a year: a row per month with its turnover and balance and the year's so far. */
	static JSONArray generalLedger(JSONObject company, String year, String code) throws Exception {
		JSONObject subject = Books.subjectByCode(company, code);
		JSONArray result = new JSONArray();
		if (subject == null || !year.matches("\\d{4}")) {
			return result;
		}
		double opening = Books.balance(company, code, (Integer.parseInt(year) - 1) + "-12");
		for (String month : months(company, year + "-01", year + "-12")) {
			double[] turnover = Books.turnover(company, code, month, month, true);
			double[] sofar = Books.turnover(company, code, year + "-01", month, true);
			double balance = Books.balance(company, code, month);
			JSONObject row = new JSONObject();
			row.put("period", month);
			row.put("direction", subject.get("direction"));
			row.put("bnqcye", opening);
			row.put("byjffse", turnover[0]);
			row.put("bydffse", turnover[1]);
			row.put("byqmye", balance);
			row.put("bnjffse", sofar[0]);
			row.put("bndffse", sofar[1]);
			row.put("bnqmye", balance);
			result.put(row);
		}
		return result;
	}

	/** An amount divided by a quantity, 0 without a quantity. */
	private static double price(double amount, double quantity) {
		return quantity == 0 ? 0 : Math.round(amount / quantity * 1e6) / 1e6;
	}

	/** The detail ledger of a code over the months from..to: each month's entries, turnover and balances (and quantities). */
	static JSONArray detailLedger(StubServer s, JSONObject company, String from, String to, String code) throws Exception {
		JSONObject subject = Books.subjectByCode(company, code);
		JSONArray result = new JSONArray();
		if (subject == null) {
			return result;
		}
		boolean sldj = "1".equals(subject.optString("sldj"));
		for (String month : months(company, from, to)) {
			String start = month.substring(0, 4) + "-01";
			double opening = Books.balance(company, code, Books.previous(month));
			double balance = Books.balance(company, code, month);
			double[] t = Books.turnover(company, code, month, month, true);
			double[] y = Books.turnover(company, code, start, month, true);
			double openingQuantity = sldj ? quantity(s, company, code, Books.previous(month)) : 0;
			double quantity = sldj ? quantity(s, company, code, month) : 0;
			JSONArray entries = new JSONArray();
			for (JSONObject e : Books.entries(company, month, month)) {
				if (Books.subject(company, e.get("subjectId")).getString("code").startsWith(code)) {
					JSONObject entry = new JSONObject();
					for (String key : new String[] { "number", "tzrq", "brief", "jfje", "dfje", "amount", "unitPrice" }) {
						entry.put(key, e.get(key));
					}
					entries.put(entry);
				}
			}
			JSONObject row = new JSONObject();
			row.put("direction", subject.get("direction"));
			row.put("period", month);
			row.put("byqcye", opening);
			row.put("entries", entries);
			row.put("byjffse", t[0]);
			row.put("bydffse", t[1]);
			row.put("byqmye", balance);
			row.put("bnjffse", y[0]);
			row.put("bndffse", y[1]);
			row.put("bnqmye", balance);
			row.put("sldj", sldj ? "1" : "0");
			row.put("unit", sldj ? subject.optString("unit") : "");
			row.put("byqcsl", openingQuantity);
			row.put("byqcdj", price(opening, openingQuantity));
			row.put("byjffssl", sldj ? t[2] : 0);
			row.put("byjfdj", sldj ? price(t[0], t[2]) : 0);
			row.put("bydffssl", sldj ? t[3] : 0);
			row.put("bydfdj", sldj ? price(t[1], t[3]) : 0);
			row.put("byqmsl", quantity);
			row.put("byqmdj", price(balance, quantity));
			row.put("bnjffssl", sldj ? y[2] : 0);
			row.put("bnjfdj", sldj ? price(y[0], y[2]) : 0);
			row.put("bndffssl", sldj ? y[3] : 0);
			row.put("bndfdj", sldj ? price(y[1], y[3]) : 0);
			row.put("bndj", price(balance, quantity));
			row.put("bnqmsl", quantity);
			result.put(row);
		}
		return result;
	}

	/** The figure of a code on a report's line (numbered from 1). */
	private interface Figure {
		double of(int line, String code) throws JSONException;
	}

	/** A report line's figure: its terms summed, figure(code) for a code, an earlier line for #n. */
	private static double line(int number, String[] line, double[] lines, Figure figure) throws JSONException {
		double sum = 0;
		for (int i = 1; i < line.length; i++) {
			boolean minus = line[i].startsWith("-");
			String term = minus ? line[i].substring(1) : line[i];
			double value = term.startsWith("#") ? lines[Integer.parseInt(term.substring(1)) - 1] : figure.of(number, term);
			sum += minus ? -value : value;
		}
		return Books.round2(sum);
	}

	/** A report of {name, a, b} rows from lines and a figure of a code for each column. */
	private static JSONArray report(String[][] lines, String a, Figure fa, String b, Figure fb) throws JSONException {
		double[] as = new double[lines.length];
		double[] bs = new double[lines.length];
		JSONArray result = new JSONArray();
		for (int i = 0; i < lines.length; i++) {
			as[i] = line(i + 1, lines[i], as, fa);
			bs[i] = line(i + 1, lines[i], bs, fb);
			result.put(new JSONObject().put("name", lines[i][0]).put(a, as[i]).put(b, bs[i]));
		}
		return result;
	}

	/** A code's balance at a period end as the balance sheet shows it at that line (assets debit, the rest credit). */
	private static double sheetBalance(JSONObject company, String code, String period, String side) throws JSONException {
		if (code.length() > 2) {
			return Books.balanceOn(company, code, period, side);
		}
		double sum = 0;
		JSONArray subjects = company.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			String each = subjects.getJSONObject(i).getString("code");
			sum += each.length() == 4 && each.startsWith(code) ? Books.balanceOn(company, each, period, side) : 0;
		}
		return sum;
	}

	/** The balance sheet at a period end: start-of-year (ncye) and period-end (qmye) balances. */
	static JSONArray balanceSheet(JSONObject company, String period) throws JSONException {
		String yearStart = (Integer.parseInt(period.substring(0, 4)) - 1) + "-12";
		return report(SHEET, "ncye", (line, code) -> sheetBalance(company, code, yearStart, line < LIABILITIES ? "1" : "2"),
				"qmye", (line, code) -> sheetBalance(company, code, period, line < LIABILITIES ? "1" : "2"));
	}

	/** The income statement of a month: the month's (byje) and the year's so far (bnljje), closing vouchers left out. */
	static JSONArray incomeStatement(JSONObject company, String period) throws JSONException {
		String start = period.substring(0, 4) + "-01";
		return report(INCOME, "byje", (line, code) -> Books.amount(company, code, period, period, false), "bnljje",
				(line, code) -> Books.amount(company, code, start, period, false));
	}

	/**
	 * Net cash inflow (debit less credit) of the cash entries carrying a cash-flow item in from..to.
	 */
	private static double cashFlow(JSONObject company, String item, String from, String to) throws JSONException {
		double sum = 0;
		for (JSONObject e : Books.entries(company, from, to)) {
			String code = Books.subject(company, e.get("subjectId")).getString("code");
			boolean cash = false;
			for (String each : CASH) {
				cash |= code.startsWith(each);
			}
			if (cash && item.equals(e.optString("xjllId"))) {
				sum += e.optDouble("jfje", 0) - e.optDouble("dfje", 0);
			}
		}
		return Books.round2(sum);
	}

	/** The cash at a period end: 1001+1002+1012. */
	private static double cash(JSONObject company, String period) throws JSONException {
		double sum = 0;
		for (String code : CASH) {
			sum += Books.balanceOn(company, code, period, "1");
		}
		return Books.round2(sum);
	}

	/**
	 * The cash-flow statement of a month: per activity (the top-level cash-flow items that have items) a
	 * line per item (payments, named 支付, as outflows) and the activity's net; then the net increase,
	 * the opening cash (month start, year start for bnljje) and the closing cash.
	 */
	static JSONArray cashFlowStatement(JSONObject company, String period) throws JSONException {
		String start = period.substring(0, 4) + "-01";
		JSONArray items = company.getJSONArray("cashFlowOptions");
		JSONArray result = new JSONArray();
		double[] net = new double[2];
		for (int i = 0; i < items.length(); i++) {
			JSONObject activity = items.getJSONObject(i);
			if (activity.optInt("parentId") != 0) {
				continue;
			}
			double[] sum = new double[2];
			boolean any = false;
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				if (item.optInt("parentId") != activity.optInt("id")) {
					continue;
				}
				any = true;
				double month = cashFlow(company, item.getString("id"), period, period);
				double year = cashFlow(company, item.getString("id"), start, period);
				sum[0] += month;
				sum[1] += year;
				boolean out = item.getString("name").contains("支付");
				result.put(flow(item.getString("name"), out ? -month : month, out ? -year : year));
			}
			if (any) {
				result.put(flow(activity.getString("name") + "产生的现金流量净额", sum[0], sum[1]));
				net[0] += sum[0];
				net[1] += sum[1];
			}
		}
		double[] opening = { cash(company, Books.previous(period)), cash(company, (Integer.parseInt(start.substring(0, 4)) - 1) + "-12") };
		result.put(flow("四、现金净增加额", net[0], net[1]));
		result.put(flow("加：期初现金余额", opening[0], opening[1]));
		result.put(flow("五、期末现金余额", net[0] + opening[0], net[1] + opening[1]));
		return result;
	}

	private static JSONObject flow(String name, double byje, double bnljje) throws JSONException {
		return new JSONObject().put("name", name).put("byje", Books.round2(byje)).put("bnljje", Books.round2(bnljje));
	}
}
