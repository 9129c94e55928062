/*
 * STAND-IN: part of the replacement backend server (see StubServer): the companies' bill groups,
 * their pictures and the comments on each bill.
 * Groups are kept in the top-level "billGroups" array (seeded from data/bills.json), each with its
 * companyId: {id, companyId, name, period, status "0" valid / other = the invalid-bills group,
 * done "Y"/"N", type ("accountant" = made by the accountant), note, voucherId, bills [{id, filename,
 * message}], locked (true once the accountant dropped an empty customer-made group: no longer
 * listed)}. Group ids are unique over all companies, and so are bill ids.
 * A bill's pictures are the files data/bills/<filename>.png (thumbnail) and .jpg (full size).
 * Comments are kept in the top-level "billComments" array: {billId, companyId, accontant_id (the
 * accountant's id, null for the customer's), customer_id, message, timeStamp "yyyy-MM-dd HH:mm:ss"};
 * a company's customer (who uploads its bills) is in "billCustomers" {id, companyId, name}.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class BillApi {

	static void register(StubServer s) {
		s.post("/accountant/getGroupList", c -> {
			JSONArray result = new JSONArray();
			for (JSONObject g : groups(s, c.company())) {
				if (g.optString("period").equals(c.body.optString("requestPeriod"))) {
					result.put(view(g));
				}
			}
			return result;
		});
		s.post("/accountant/getGroup", c -> view(existing(s, c.company(), c.body.optString("id"))));
		s.post("/accountant/saveGroup", c -> {
			JSONObject company = c.company();
			JSONArray sent = c.body.optJSONArray("billGroups");
			if (sent == null || sent.length() == 0) {
				throw new StubServer.Refused("没有要保存的分组");
			}
			Object id = JSONObject.NULL;
			for (int i = 0; i < sent.length(); i++) {
				id = save(s, company, sent.getJSONObject(i));
			}
			return id;
		});
		s.post("/accountant/deleteGroups", c -> {
			List<JSONObject> groups = removable(s, c, true);
			JSONArray all = s.data.getJSONArray("billGroups");
			for (int i = all.length() - 1; i >= 0; i--) {
				if (groups.contains(all.getJSONObject(i))) {
					all.remove(i);
				}
			}
			return JSONObject.NULL;
		});
		s.post("/accountant/setGroupLocked", c -> {
			for (JSONObject g : removable(s, c, false)) {
				g.put("locked", true);
			}
			return JSONObject.NULL;
		});
		s.post("/accountant/saveEditGroups", c -> {
			JSONObject company = c.company();
			JSONArray moves = c.body.optJSONArray("list");
			if (moves == null || moves.length() == 0) {
				throw new StubServer.Refused("请选择要移动的单据");
			}
			// check every move before changing anything
			List<JSONObject[]> planned = new ArrayList<>();
			for (int i = 0; i < moves.length(); i++) {
				JSONObject move = moves.getJSONObject(i);
				JSONObject from = groupOfBill(s, company, move.optString("id"));
				if (from == null) {
					throw new StubServer.Refused("单据不存在");
				}
				JSONObject to = existing(s, company, move.optString("group_id"));
				if (!from.getString("period").equals(company.getString("curPeriod"))
						|| !to.getString("period").equals(company.getString("curPeriod"))) {
					throw new StubServer.Refused("亲，只能对当前作账期间的组进行操作哟！");
				}
				planned.add(new JSONObject[] { from, to, bill(from, "id", move.optString("id")) });
			}
			for (JSONObject[] p : planned) {
				JSONArray bills = p[0].getJSONArray("bills");
				for (int i = 0; i < bills.length(); i++) {
					if (bills.getJSONObject(i) == p[2]) {
						bills.remove(i);
						break;
					}
				}
				p[1].getJSONArray("bills").put(p[2]);
			}
			return JSONObject.NULL;
		});
		s.post("/accountant/getVoucherTable", c -> {
			JSONObject company = c.company();
			JSONObject request = c.body.optJSONObject("voucher");
			JSONObject v = request == null ? null
					: s.find(company.getJSONArray("vouchers"), "id", request.optString("id"));
			if (v == null) {
				throw new StubServer.Refused("凭证不存在");
			}
			return Books.voucherView(s, company, v);
		});
		s.post("/Customer/getAllMessages", c -> {
			JSONObject company = c.company();
			String billId = c.body.optString("id");
			if (groupOfBill(s, company, billId) == null) {
				throw new StubServer.Refused("单据不存在");
			}
			JSONArray result = new JSONArray();
			JSONArray all = s.data.optJSONArray("billComments");
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.optString("billId").equals(billId)) {
					result.put(commentView(m));
				}
			}
			return result;
		});
		s.post("/Customer/saveMessage", c -> {
			JSONObject company = c.company();
			String billId = c.body.optString("id");
			JSONObject group = groupOfBill(s, company, billId);
			if (group == null) {
				throw new StubServer.Refused("单据不存在");
			}
			String text = c.body.optString("message").trim();
			if (text.isEmpty()) {
				throw new StubServer.Refused("亲，不能发送空留言呢");
			}
			if (!s.data.has("billComments")) {
				s.data.put("billComments", new JSONArray());
			}
			JSONArray customers = s.data.optJSONArray("billCustomers");
			JSONObject customer = customers == null ? null : s.find(customers, "companyId", company.get("id"));
			JSONObject m = new JSONObject();
			m.put("billId", bill(group, "id", billId).get("id"));
			m.put("companyId", company.get("id"));
			m.put("accontant_id", c.session.accountant.get("id"));
			m.put("customer_id", customer == null ? JSONObject.NULL : customer.get("id"));
			m.put("message", text);
			m.put("timeStamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			s.data.getJSONArray("billComments").put(m);
			return commentView(m);
		});
		s.get("/accountant/getBillImage/", true, c -> picture(s, c));
		s.get("/Customer/getBillImage/", true, c -> picture(s, c));
	}

	/** The company's bill groups (the stored objects, locked ones left out), in stored order. */
	static List<JSONObject> groups(StubServer s, JSONObject company) throws JSONException {
		JSONArray all = s.data.optJSONArray("billGroups");
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (g.optString("companyId").equals(company.getString("id")) && !g.optBoolean("locked")) {
				result.add(g);
			}
		}
		return result;
	}

	/** The company's bill group with that id, or null. */
	static JSONObject group(StubServer s, JSONObject company, Object id) throws JSONException {
		for (JSONObject g : groups(s, company)) {
			if (g.optString("id").equals(String.valueOf(id))) {
				return g;
			}
		}
		return null;
	}

	/** The company's bill group with that id; refused when there is none. */
	private static JSONObject existing(StubServer s, JSONObject company, Object id) throws Exception {
		JSONObject g = group(s, company, id);
		if (g == null) {
			throw new StubServer.Refused("单据组不存在");
		}
		return g;
	}

	/** The company's group holding the bill with that id, or null. */
	private static JSONObject groupOfBill(StubServer s, JSONObject company, String billId) throws JSONException {
		for (JSONObject g : groups(s, company)) {
			if (bill(g, "id", billId) != null) {
				return g;
			}
		}
		return null;
	}

	/** The bill of a group whose `field` (id, filename) has that value, or null. */
	private static JSONObject bill(JSONObject g, String field, String value) throws JSONException {
		JSONArray bills = g.optJSONArray("bills");
		for (int i = 0; bills != null && i < bills.length(); i++) {
			if (bills.getJSONObject(i).optString(field).equals(value)) {
				return bills.getJSONObject(i);
			}
		}
		return null;
	}

	/** Creates a group (no id) of the current period, made by the accountant, or renames one; answers its id. */
	private static Object save(StubServer s, JSONObject company, JSONObject sent) throws Exception {
		String name = sent.optString("name").trim();
		if (name.isEmpty()) {
			throw new StubServer.Refused("组名不可为空！");
		}
		JSONArray all = s.data.optJSONArray("billGroups");
		if (all == null) {
			s.data.put("billGroups", all = new JSONArray());
		}
		boolean created = sent.optString("id").isEmpty();
		JSONObject g;
		if (created) {
			g = new JSONObject();
			g.put("id", StubServer.nextId(all));
			g.put("companyId", company.get("id"));
			g.put("period", company.getString("curPeriod"));
			g.put("status", "0");
			g.put("done", "N");
			g.put("type", "accountant");
			g.put("voucherId", JSONObject.NULL);
			g.put("bills", new JSONArray());
		} else {
			g = existing(s, company, sent.optString("id"));
		}
		for (JSONObject other : groups(s, company)) {
			if (other != g && other.getString("period").equals(g.getString("period"))
					&& other.getString("name").equals(name)) {
				throw new StubServer.Refused("组名“" + name + "”已经存在了！");
			}
		}
		g.put("name", name);
		String note = sent.optString("note");
		g.put("note", sent.isNull("note") || note.isEmpty() ? JSONObject.NULL : note);
		if (created) {
			all.put(g);
		}
		return g.get("id");
	}

	/**
	 * The groups of the body's idList, once each is found to be an empty group of the current period
	 * not yet done; deleting (`accountantMade`) is for groups the accountant made.
	 */
	private static List<JSONObject> removable(StubServer s, StubServer.Call c, boolean accountantMade)
			throws Exception {
		JSONObject company = c.company();
		JSONArray ids = c.body.optJSONArray("idList");
		if (ids == null || ids.length() == 0) {
			throw new StubServer.Refused("请选择要删除的分组");
		}
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject g = existing(s, company, ids.get(i));
			if (!"0".equals(g.optString("status"))) {
				throw new StubServer.Refused("无效单据组不能删除");
			}
			if (!g.getString("period").equals(company.getString("curPeriod"))) {
				throw new StubServer.Refused("亲，只能对当前作账期间的组进行操作哟！");
			}
			if ("Y".equals(g.optString("done"))) {
				throw new StubServer.Refused("该组已经处理，无法删除！");
			}
			if (g.optJSONArray("bills") != null && g.getJSONArray("bills").length() > 0) {
				throw new StubServer.Refused("亲，该组还有单据未处理呢，请将该组单据移动至其他组后再删除！");
			}
			if (accountantMade && !"accountant".equals(g.optString("type"))) {
				throw new StubServer.Refused("客户上传的分组不能删除");
			}
			result.add(g);
		}
		return result;
	}

	/** GET …/getBillImage/{filename}/{png|jpg}/{period}: the bytes of a bill's picture; null (404) if none. */
	private static byte[] picture(StubServer s, StubServer.Call c) throws Exception {
		String[] parts = c.path.split("/");
		if (parts.length != 6 || c.session.company == null || !parts[4].matches("png|jpg")) {
			return null;
		}
		for (JSONObject g : groups(s, c.session.company)) {
			if (g.getString("period").equals(parts[5]) && bill(g, "filename", parts[3]) != null) {
				File file = new File(new File(s.dataDir(), "bills"), parts[3] + "." + parts[4]);
				return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			}
		}
		return null;
	}

	/** A stored comment as the app reads it. */
	private static JSONObject commentView(JSONObject m) throws JSONException {
		JSONObject view = new JSONObject();
		for (String key : new String[] { "accontant_id", "customer_id", "message", "timeStamp" }) {
			view.put(key, m.has(key) ? m.get(key) : JSONObject.NULL);
		}
		return view;
	}

	/** A group as the app reads it, every key present. */
	static JSONObject view(JSONObject g) throws JSONException {
		JSONObject view = new JSONObject();
		view.put("id", g.get("id"));
		view.put("name", g.get("name"));
		view.put("period", g.get("period"));
		view.put("done", g.optString("done", "N"));
		view.put("status", g.optString("status", "0"));
		view.put("type", g.optString("type", "accountant"));
		for (String key : new String[] { "note", "voucherId" }) {
			view.put(key, g.isNull(key) ? JSONObject.NULL : g.get(key));
		}
		view.put("bills", g.has("bills") ? g.get("bills") : new JSONArray());
		return view;
	}
}
