/*
 * STAND-IN: part of the replacement backend server (see StubServer): the companies' bill groups.
 * They are kept in the top-level "billGroups" array (seeded from data/bills.json), each with its
 * companyId: {id, companyId, name, period, status "0" valid / other = the invalid-bills group,
 * done "Y"/"N", type ("accountant" = made by the accountant), note, voucherId, bills [{id, filename,
 * message}]}. Group ids are unique over all companies.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
		s.post("/accountant/getGroup", c -> {
			JSONObject g = group(s, c.company(), c.body.optString("id"));
			if (g == null) {
				throw new StubServer.Refused("单据组不存在");
			}
			return view(g);
		});
	}

	/** The company's bill groups (the stored objects), in stored order. */
	static List<JSONObject> groups(StubServer s, JSONObject company) throws JSONException {
		JSONArray all = s.data.optJSONArray("billGroups");
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).optString("companyId").equals(company.getString("id"))) {
				result.add(all.getJSONObject(i));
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
