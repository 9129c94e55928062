/*
 * STAND-IN: part of the replacement backend server (see StubServer): the accountant's profile
 * (stored in the accountant record that /accountant/getAccountantInfo returns), the area list
 * of the data file and the session company's data and rates.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileApi {

	/** The number of accountant types, ids 1..11 in the app's fixed order. */
	private static final int TYPES = 11;

	private static final String[] RATES = { "sdssl", "yjcswhjsssl", "jyffjsl", "dfjyffjsl", "cbjzb" };

	static void register(StubServer s) {
		s.post("/accountant/getAddress", c -> s.data.getJSONArray("areas"));
		s.post("/accountant/saveAccountantInfo", c -> {
			JSONObject a = c.session.accountant;
			if (!a.getString("id").equals(c.body.optString("id"))) {
				throw new StubServer.Refused("只能修改自己的资料");
			}
			Object[] area = { area(s, c, "provence", "1", "0"), null, null };
			area[1] = area(s, c, "city", "2", area[0]);
			area[2] = area(s, c, "zone", "3", area[1]);
			int max = c.body.optInt("maxCompanyNumber");
			int limit = (a.optInt("ranking", 1) - 1) * 2 + 4;
			if (max < 1 || max > limit) {
				throw new StubServer.Refused("最大服务公司数量应在1到" + limit + "之间");
			}
			if (!c.body.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new StubServer.Refused("邮箱格式不正确");
			}
			JSONArray types = new JSONArray();
			JSONArray sent = c.body.optJSONArray("accountantClass");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				int id = sent.getJSONObject(i).optInt("id");
				if (id < 1 || id > TYPES) {
					throw new StubServer.Refused("会计类型不存在");
				}
				types.put(new JSONObject().put("id", id));
			}
			JSONArray qualifications = new JSONArray();
			sent = c.body.optJSONArray("qualifications");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject q = s.find(s.data.getJSONArray("accountantQualifications"), "id",
						sent.getJSONObject(i).optString("id"));
				if (q == null) {
					throw new StubServer.Refused("会计资质不存在");
				}
				qualifications.put(new JSONObject(q.toString()));
			}
			for (String key : new String[] { "nick_name", "realName", "identityCard", "address", "email", "adeptJobs" }) {
				a.put(key, c.body.optString(key));
			}
			a.put("provence", area[0]);
			a.put("city", area[1]);
			a.put("zone", area[2]);
			a.put("maxCompanyNumber", max);
			a.put("accountantClass", types);
			a.put("qualifications", qualifications);
			return JSONObject.NULL;
		});
		s.post("/commons/companyInformation/getEditCompany", c -> {
			JSONObject company = c.company();
			JSONObject result = new JSONObject();
			for (String key : new String[] { "name", "description", "type", "address", "startPeriod" }) {
				result.put(key, company.get(key));
			}
			for (String key : RATES) {
				result.put(key, company.getDouble(key));
			}
			return result;
		});
		s.post("/commons/companyInformation/saveEditCompany", c -> {
			JSONObject company = c.company();
			double[] rates = new double[RATES.length];
			for (int i = 0; i < RATES.length; i++) {
				rates[i] = c.body.optDouble(RATES[i]);
				if (!(rates[i] > 0 && rates[i] < 100)) {
					throw new StubServer.Refused("税率应大于0且小于100");
				}
			}
			for (int i = 0; i < RATES.length; i++) {
				company.put(RATES[i], rates[i] / 100);
			}
			return JSONObject.NULL;
		});
	}

	/**
	 * The id of the area sent under `key` (JSON null when the app sends "null"), which must be of
	 * that level and lie in `parent`.
	 */
	private static Object area(StubServer s, StubServer.Call c, String key, String level, Object parent)
			throws JSONException, StubServer.Refused {
		String id = c.body.optString(key, "null");
		if (id.equals("null") || id.isEmpty()) {
			return JSONObject.NULL;
		}
		JSONObject area = s.find(s.data.getJSONArray("areas"), "id", id);
		if (area == null || !area.getString("level").equals(level)
				|| !area.getString("parent_id").equals(String.valueOf(parent))) {
			throw new StubServer.Refused("工作区域不存在");
		}
		return id;
	}
}
