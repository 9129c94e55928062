/*
 * STAND-IN: part of the replacement backend server (see StubServer): the tax returns the
 * company filed (VAT small-scale or general taxpayer, enterprise income tax A or B), stored per
 * company, tax and period in `taxReturns` and read back form by form. Nothing here is written.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TaxApi {

	/** The forms of each tax (szbz 1 VAT, 2 income tax), each answered by /accountant/<form>. */
	private static final String[][] FORMS = {
			{ "getZzsXgm", "getZzsXgmFbFlzl", "getZzsXgmFbSedjqk", "getQtzlZzsjmssbmxbJsxm", "getQtzlZzsjmssbmxbMsxm",
					"getZzsYbnsr", "getZzsYbnsrFb1Bqxsqkmx", "getZzsYbnsrFb2Bqjxsemx", "getZzsYbnsrFb3Ysfwkcxm",
					"getZzsYbnsrFb4Sedjqk", "getZzsYbnsrFb5Bdcfqdkjsb", "getZzsYbnsrQtzlGdzcjxqk",
					"getZzsYbnsrQtzlBqdkjxsejgmxb", "getZzsYbnsrQtzlYgzsffxcsmxb" },
			{ "getSdsQysdsyjdyjnssbbA", "getSdsQysdsyjdyjnssbbAfb1", "getSdsQysdsyjdyjnssbbAfb2",
					"getSdsQysdsyjdyjnssbbAfb3", "getSdsQysdsyjdyjnssbbB" } };

	static void register(StubServer s) {
		s.post("/accountant/getTaxRemarks", c -> {
			List<JSONObject> filed = returns(s, c, c.body.optInt("szbz"));
			filed.sort((a, b) -> a.optString("remark").compareTo(b.optString("remark")));
			JSONArray result = new JSONArray();
			for (JSONObject r : filed) {
				result.put(new JSONObject().put("remark", r.get("remark")).put("gsnsrgm", r.get("gsnsrgm")));
			}
			return result;
		});
		for (int i = 0; i < FORMS.length; i++) {
			int szbz = i + 1;
			for (String form : FORMS[i]) {
				s.post("/accountant/" + form, c -> {
					String period = c.body.optString("sbRemark");
					for (JSONObject r : returns(s, c, szbz)) {
						if (r.getString("remark").equals(period)) {
							Object stored = r.getJSONObject("forms").opt(form);
							if (stored == null) {
								throw new StubServer.Refused("该期申报表没有这张表");
							}
							return stored;
						}
					}
					throw new StubServer.Refused("申报期" + period + "没有申报表");
				});
			}
		}
	}

	/** The session company's returns of one tax. */
	private static List<JSONObject> returns(StubServer s, StubServer.Call c, int szbz)
			throws StubServer.Refused, JSONException {
		String companyId = c.company().get("id").toString();
		JSONArray all = s.data.optJSONArray("taxReturns");
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			if (r.get("companyId").toString().equals(companyId) && r.getInt("szbz") == szbz) {
				result.add(r);
			}
		}
		return result;
	}
}
