/*
 * STAND-IN: part of the replacement backend server (see StubServer): a company's progress of a
 * month (seven steps), the app's latest version and its package (data/accountant.apk, a placeholder).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

class MainApi {

	/** The steps of a month in order: step n is STEPS[n - 1]; steps 2 and 3 follow from the books. */
	static final String[] STEPS = { "sfscwbqdj", "sfclwdjz", "sfjz", "sbsfzzwc", "sfqrsbbsj", "sfwcsb",
			"wssbkksfcg" };

	static void register(StubServer s) {
		s.post("/accountant/getGsmqjd", c -> progress(s, c.company(), c.body.optString("requestPeriod")));
		s.post("/accountant/updateGsmqjd", c -> {
			JSONObject company = c.company();
			String period = c.body.optString("requestPeriod");
			int step = c.body.optInt("flag");
			if (step < 1 || step > STEPS.length) {
				throw new StubServer.Refused("没有这个进度");
			}
			// steps 2 and 3 are not stored: CheckVoucher sends step 3 after /checkOut has moved curPeriod
			if (step != 2 && step != 3) {
				stored(s, company, period, true).put(STEPS[step - 1], "1".equals(c.body.optString("sfwcjd")) ? "1" : "0");
			}
			return progress(s, company, period);
		});
		s.openPost("/download/app/getTheLatestVersion", c -> {
			JSONObject latest = s.data.optJSONObject("latestVersion");
			if (latest == null || !"0".equals(c.body.optString("os")) || !"0".equals(c.body.optString("type"))) {
				return JSONObject.NULL;
			}
			JSONObject result = new JSONObject(latest.toString());
			result.put("appSize", apk(s).length());
			return result;
		});
		s.get("/download/app/getApplication/android/accountant", false, c -> Files.readAllBytes(apk(s).toPath()));
	}

	/** The package the server hands out as the latest version. */
	static File apk(StubServer s) {
		return new File(s.dataDir(), "accountant.apk");
	}

	/**
	 * The seven steps of a company's month ("1" done, "0" not): the stored ones, and the two that
	 * follow from the books: step 2 when the month has bill groups and all are done, step 3 when the
	 * month lies before the company's current period (closed).
	 */
	static JSONObject progress(StubServer s, JSONObject company, String period) throws JSONException {
		JSONObject stored = stored(s, company, period, false);
		JSONObject result = new JSONObject();
		for (String step : STEPS) {
			result.put(step, "1".equals(stored.optString(step)) ? "1" : "0");
		}
		JSONArray groups = company.optJSONArray("billGroups");
		if (groups == null) {
			groups = new JSONArray();
			JSONArray all = s.data.optJSONArray("billGroups");
			for (int i = 0; all != null && i < all.length(); i++) {
				if (all.getJSONObject(i).optString("companyId").equals(company.optString("id"))) {
					groups.put(all.get(i));
				}
			}
		}
		int count = 0;
		boolean done = true;
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			if ("0".equals(g.optString("status", "0")) && period.equals(g.optString("period")) && !g.optBoolean("locked")) {
				count++;
				done &= "Y".equals(g.optString("done"));
			}
		}
		result.put("sfclwdjz", count > 0 && done ? "1" : "0");
		result.put("sfjz", period.compareTo(company.getString("curPeriod")) < 0 ? "1" : "0");
		return result;
	}

	/** The stored steps of a company's month; a new empty record if none (kept when `keep`). */
	private static JSONObject stored(StubServer s, JSONObject company, String period, boolean keep)
			throws JSONException {
		if (!s.data.has("monthProgress")) {
			s.data.put("monthProgress", new JSONArray());
		}
		JSONArray all = s.data.getJSONArray("monthProgress");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.optString("companyId").equals(company.optString("id")) && period.equals(p.optString("period"))) {
				return p;
			}
		}
		JSONObject p = new JSONObject();
		p.put("companyId", company.get("id"));
		p.put("period", period);
		if (keep) {
			all.put(p);
		}
		return p;
	}
}
