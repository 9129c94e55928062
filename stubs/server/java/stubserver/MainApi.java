/*
 * STAND-IN: part of the replacement backend server (see StubServer): the company's progress per
 * period, kept in the top-level "progress" object under "<companyId>:<period>" as the seven step
 * flags ("1" done). (Minimal: the step updates that closing and reopening a period make.)
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

class MainApi {

	/** The progress flags of steps 1..7 */
	static final String[] STEPS = { "sfscwbqdj", "sfclwdjz", "sfjz", "sbsfzzwc", "sfqrsbbsj", "sfwcsb", "wssbkksfcg" };

	static void register(StubServer s) {
		s.post("/accountant/updateGsmqjd", c -> {
			int step = c.body.optInt("flag");
			if (step < 1 || step > STEPS.length) {
				throw new StubServer.Refused("进度步骤有误");
			}
			JSONObject progress = progress(s, c.company(), c.body.optString("requestPeriod"));
			progress.put(STEPS[step - 1], "1".equals(c.body.optString("sfwcjd")) ? "1" : "0");
			return progress;
		});
	}

	/** The stored progress of a company's period (all steps "0" at first). */
	static JSONObject progress(StubServer s, JSONObject company, String period) throws JSONException {
		if (!s.data.has("progress")) {
			s.data.put("progress", new JSONObject());
		}
		String key = company.get("id") + ":" + period;
		JSONObject all = s.data.getJSONObject("progress");
		if (!all.has(key)) {
			JSONObject progress = new JSONObject();
			for (String step : STEPS) {
				progress.put(step, "0");
			}
			all.put(key, progress);
		}
		return all.getJSONObject(key);
	}
}
