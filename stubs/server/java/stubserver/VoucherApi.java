/*
 * STAND-IN: part of the replacement backend server (see StubServer): vouchers (kept per company in
 * company.vouchers, see Books), closing and reopening the current period.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.YearMonth;
import java.util.List;

class VoucherApi {

	/** pzlx of the carry-over vouchers, by the key getCountOfJzpz answers for them */
	private static final String[][] CARRY_OVERS = { { "countOfXscb", "5" }, { "countOfJtzj", "4" },
			{ "countOfSunYi", "2" }, { "countOfJtsds", "10" }, { "countOfLrfp", "3" } };

	static void register(StubServer s) {
		s.post("/accountant/getVoucherMaxNumber", c -> nextNumber(c.company(), c.company().getString("curPeriod")));
		s.post("/accountant/getVoucherData", c -> {
			JSONArray result = new JSONArray();
			for (JSONObject v : Books.vouchers(c.company(), c.body.optString("requestMonth"))) {
				result.put(Books.voucherView(s, c.company(), v));
			}
			return result;
		});
		s.post("/accountant/saveVoucher", c -> save(s, c));
		s.post("/accountant/deleteVoucher", c -> {
			JSONObject company = c.company();
			JSONObject request = c.body.optJSONObject("voucher");
			JSONArray vouchers = company.getJSONArray("vouchers");
			for (int i = 0; request != null && i < vouchers.length(); i++) {
				JSONObject v = vouchers.getJSONObject(i);
				if (v.getString("id").equals(request.optString("id"))) {
					open(company, v.getString("period"));
					vouchers.remove(i);
					JSONObject groupDto = request.optJSONObject("groupDto");
					Object groupId = groupDto != null ? groupDto.opt("id") : v.opt("groupId");
					JSONObject group = groupId == null ? null : BillApi.group(s, company, groupId);
					if (group != null) {
						group.put("done", groupDto != null ? groupDto.optString("done", "N") : "N");
						group.put("voucherId", JSONObject.NULL);
					}
					return JSONObject.NULL;
				}
			}
			throw new StubServer.Refused("凭证不存在");
		});
		s.post("/accountant/getCountOfJzpz", c -> {
			List<JSONObject> vouchers = Books.vouchers(c.company(), c.body.optString("requestPeriod"));
			JSONObject result = new JSONObject();
			for (String key : new String[] { "countOfJtgz", "countOfTxdtfy", "countOfJtsj", "countOfWjzzs" }) {
				result.put(key, 0);
			}
			for (String[] kind : CARRY_OVERS) {
				int count = 0;
				for (JSONObject v : vouchers) {
					count += kind[1].equals(v.optString("pzlx")) ? 1 : 0;
				}
				result.put(kind[0], Math.min(count, 1));
			}
			return result;
		});
		s.post("/accountant/checkOut", c -> {
			JSONObject company = c.company();
			String period = c.body.optString("requestPeriod");
			if (!period.equals(company.getString("curPeriod"))) {
				throw new StubServer.Refused("请先完成" + company.getString("curPeriod") + "的结账！");
			}
			if (!uploaded(s, company, period)) {
				throw new StubServer.Refused(period + "的单据还没有上传完毕，还不能结账呢！");
			}
			company.put("curPeriod", YearMonth.parse(period).plusMonths(1).toString());
			JSONObject result = new JSONObject();
			result.put("response", "success");
			result.put("msg", "结账成功！");
			result.put("curPeriod", company.get("curPeriod"));
			return result;
		});
		s.post("/accountant/reCheckOut", c -> {
			JSONObject company = c.company();
			String period = c.body.optString("requestPeriod");
			String current = company.getString("curPeriod");
			if (!period.matches("\\d{4}-\\d{2}") || period.compareTo(current) >= 0
					|| period.compareTo(company.getString("startPeriod")) < 0) {
				throw new StubServer.Refused(period + "尚未结账");
			}
			if (!period.substring(0, 4).equals(current.substring(0, 4))) {
				throw new StubServer.Refused("亲，只能反结账当年的凭证哟！");
			}
			company.put("curPeriod", period);
			return "success";
		});
	}

	/** Saves a new voucher (no id) or changes a stored one; answers its id. */
	private static Object save(StubServer s, StubServer.Call c) throws Exception {
		JSONObject company = c.company();
		JSONObject body = c.body;
		JSONArray vouchers = company.getJSONArray("vouchers");
		JSONObject v;
		if (body.optString("id").isEmpty()) {
			String tzrq = body.optString("tzrq");
			if (!tzrq.matches("\\d{4}-\\d{2}-\\d{2}")) {
				throw new StubServer.Refused("凭证日期有误");
			}
			open(company, tzrq.substring(0, 7));
			v = new JSONObject();
			v.put("id", StubServer.nextId(vouchers));
			v.put("period", tzrq.substring(0, 7));
			v.put("tzrq", tzrq);
			v.put("creater_name", c.session.accountant.get("id").toString());
			v.put("groupId", JSONObject.NULL);
		} else {
			v = c.server().find(vouchers, "id", body.optString("id"));
			if (v == null) {
				throw new StubServer.Refused("凭证不存在");
			}
			open(company, v.getString("period"));
			String xgrq = body.optString("xgrq");
			if (xgrq.startsWith(v.getString("period") + "-") && xgrq.length() == 10) {
				v.put("tzrq", xgrq);
			}
		}
		JSONArray entrys = new JSONArray();
		JSONArray sent = body.optJSONArray("entrys");
		double jf = 0, df = 0;
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject e = sent.getJSONObject(i);
			JSONObject subject = Books.subject(company, e.optJSONObject("subject") == null ? ""
					: e.getJSONObject("subject").optString("id"));
			if (subject == null) {
				throw new StubServer.Refused("分录行" + (i + 1) + "科目不存在");
			}
			JSONObject entry = new JSONObject();
			entry.put("brief", e.optString("brief"));
			entry.put("subjectId", subject.get("id"));
			entry.put("jfje", Books.round2(number(e, "jfje")));
			entry.put("dfje", Books.round2(number(e, "dfje")));
			JSONObject xjllOpt = e.optJSONObject("xjllOpt");
			entry.put("xjllId", xjllOpt == null ? JSONObject.NULL : xjllOpt.optString("id"));
			JSONArray assistIds = new JSONArray();
			JSONArray assists = e.optJSONArray("assistAccounts");
			for (int j = 0; assists != null && j < assists.length(); j++) {
				assistIds.put(assists.getJSONObject(j).optString("id"));
			}
			entry.put("assistIds", assistIds);
			entry.put("amount", number(e, "amount"));
			entry.put("unitPrice", number(e, "unitPrice"));
			jf += entry.getDouble("jfje");
			df += entry.getDouble("dfje");
			entrys.put(entry);
		}
		if (entrys.length() == 0) {
			throw new StubServer.Refused("凭证没有分录");
		}
		if (Books.round2(jf) != Books.round2(df)) {
			throw new StubServer.Refused("亲，借贷不平衡哟！");
		}
		v.put("number", body.optInt("number", nextNumber(company, v.getString("period"))));
		v.put("pzlx", body.optString("pzlx", "1"));
		v.put("enclosure", body.optInt("enclosure"));
		v.put("jfhjje", Books.round2(jf));
		v.put("dfhjje", Books.round2(df));
		v.put("entrys", entrys);
		JSONObject group = body.optJSONObject("group");
		if (group != null && BillApi.group(s, company, group.optString("id")) != null) {
			JSONObject stored = BillApi.group(s, company, group.optString("id"));
			stored.put("done", group.optString("done", stored.optString("done", "N")));
			stored.put("voucherId", v.get("id"));
			v.put("groupId", stored.get("id"));
		}
		if (c.server().find(vouchers, "id", v.get("id")) == null) {
			vouchers.put(v);
		}
		for (int i = 0; i < entrys.length(); i++) {
			Books.subject(company, entrys.getJSONObject(i).get("subjectId")).put("referenced", "1");
		}
		return v.get("id");
	}

	/** The next voucher number of a period. */
	static int nextNumber(JSONObject company, String period) throws JSONException {
		int max = 0;
		for (JSONObject v : Books.vouchers(company, period)) {
			max = Math.max(max, v.optInt("number"));
		}
		return max + 1;
	}

	/** Refuses a change to the vouchers of any period but the current one. */
	private static void open(JSONObject company, String period) throws Exception {
		String current = company.getString("curPeriod");
		if (period.compareTo(current) < 0) {
			throw new StubServer.Refused(period + "已结账，不能修改凭证");
		}
		if (!period.equals(current)) {
			throw new StubServer.Refused("只能处理当前作账期间" + current + "的凭证");
		}
	}

	/**
	 * Whether a period's bills are all uploaded: the company's uploads have moved on, i.e. it has a
	 * bill group of a later period.
	 */
	private static boolean uploaded(StubServer s, JSONObject company, String period) throws JSONException {
		for (JSONObject g : BillApi.groups(s, company)) {
			if (g.optString("period").compareTo(period) > 0) {
				return true;
			}
		}
		return false;
	}

	/** A number sent as text ("1000.0", "1.2345678E7") or as a number; 0 when absent or not a number. */
	private static double number(JSONObject o, String key) {
		try {
			return Double.parseDouble(o.optString(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
