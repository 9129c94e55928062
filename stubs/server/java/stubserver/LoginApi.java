/*
 * STAND-IN: part of the replacement backend server (see StubServer): accounts, sessions,
 * the SMS code service (a plain stand-in that prints the code) and the company choice.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

class LoginApi {

	private static final Random random = new Random();

	static void register(StubServer s) {
		s.openPost("/login/accountant", c -> {
			JSONObject accountant = s.find(s.data.getJSONArray("accountants"), "name", c.body.optString("name"));
			if (accountant == null || !accountant.getString("pwd").equals(c.body.optString("pwd"))) {
				throw new StubServer.Refused("用户名或密码错误");
			}
			JSONObject user = new JSONObject();
			user.put("id", accountant.get("id"));
			user.put("name", accountant.get("name"));
			user.put("amount", accountant.getJSONArray("companies").length());
			user.put("email", accountant.get("email"));
			user.put("djrq", accountant.get("djrq"));
			user.put("unReadNums", unread(s, accountant));
			JSONObject result = new JSONObject();
			result.put("sid", s.newSession(accountant));
			result.put("user", user);
			return result;
		});
		s.openPost("/aliyun/smscode", c -> {
			String code = String.format("%04d", random.nextInt(10000));
			String smsSid = UUID.randomUUID().toString();
			s.smsCodes.put(smsSid, new String[] { c.body.optString("tel"), code });
			System.out.println("SMS code for " + c.body.optString("tel") + ": " + code);
			JSONObject result = new JSONObject();
			result.put("success", "true");
			result.put("sid", smsSid);
			return result;
		});
		s.openPost("/register/accountant", c -> {
			checkCode(c);
			JSONArray accountants = s.data.getJSONArray("accountants");
			if (s.find(accountants, "name", c.body.optString("name")) != null) {
				throw new StubServer.Refused("该手机号已注册");
			}
			JSONObject accountant = new JSONObject();
			accountant.put("id", StubServer.nextId(accountants));
			accountant.put("name", c.body.getString("name"));
			accountant.put("pwd", c.body.getString("pwd"));
			accountant.put("email", c.body.optString("email"));
			accountant.put("djrq", System.currentTimeMillis());
			accountant.put("qualifications", new JSONArray());
			accountant.put("accountantClass", new JSONArray());
			accountant.put("maxCompanyNumber", 0);
			accountant.put("ranking", 1);
			accountant.put("companies", new JSONArray());
			accountants.put(accountant);
			return JSONObject.NULL;
		});
		s.openPost("/resetpwd/accountant", c -> {
			checkCode(c);
			JSONObject accountant = s.find(s.data.getJSONArray("accountants"), "name", c.body.optString("name"));
			if (accountant == null) {
				throw new StubServer.Refused("该手机号尚未注册");
			}
			accountant.put("pwd", c.body.getString("pwd"));
			return JSONObject.NULL;
		});
		s.post("/logout", c -> {
			s.sessions.remove(c.sid);
			return JSONObject.NULL;
		});
		s.post("/accountant/getAccountantInfo", c -> {
			JSONObject a = c.session.accountant;
			JSONObject result = new JSONObject();
			for (String key : new String[] { "id", "name", "nick_name", "realName", "identityCard", "email", "address",
					"adeptJobs", "provence", "city", "zone", "qualifications", "accountantClass", "maxCompanyNumber",
					"ranking", "requestion" }) {
				result.put(key, a.has(key) ? a.get(key) : JSONObject.NULL);
			}
			return result;
		});
		s.post("/accountant/getCompanies", c -> {
			JSONArray ids = c.session.accountant.getJSONArray("companies");
			JSONArray result = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject company = company(s, ids.get(i));
				JSONObject item = new JSONObject();
				for (String key : new String[] { "id", "name", "shortName", "status", "uploadPeriod", "curPeriod",
						"startPeriod" }) {
					item.put(key, company.get(key));
				}
				int[] groups = groupCounts(s, company);
				item.put("uploaded_groups", groups[0]);
				item.put("done_groups", groups[1]);
				result.put(item);
			}
			return result;
		});
		s.post("/commons/companyInformation/checkCompanyInfo", c -> {
			JSONObject company = requested(s, c);
			JSONObject result = new JSONObject();
			result.put("name", company.get("name"));
			result.put("address", company.get("address"));
			result.put("type", company.get("type"));
			result.put("djrq", company.get("djrq"));
			result.put("sdslx", company.get("sdslx"));
			return result;
		});
		s.post("/accountant/approve", c -> {
			JSONObject company = requested(s, c);
			c.session.accountant.getJSONArray("companies").put(company.get("id"));
			c.session.accountant.put("requestion", JSONObject.NULL);
			return "已同意";
		});
		s.post("/accountant/dissent", c -> {
			requested(s, c);
			c.session.accountant.put("requestion", JSONObject.NULL);
			return "已拒绝";
		});
		s.post("/accountant/setSelectedCompany", c -> {
			String id = c.body.optString("companyId");
			JSONArray ids = c.session.accountant.getJSONArray("companies");
			for (int i = 0; i < ids.length(); i++) {
				if (ids.get(i).toString().equals(id)) {
					c.session.company = company(s, id);
					return JSONObject.NULL;
				}
			}
			throw new StubServer.Refused("您没有该公司的记账权限");
		});
		s.post("/accountant/getCashFlowOption", c -> c.company().getJSONArray("cashFlowOptions"));
		s.post("/accountant/getAssistantAccount", c -> c.company().getJSONArray("assistAccounts"));
		s.post("/accountant/getAllSubjects", c -> Books.subjects(c.company()));
	}

	/** The number of the accountant's unread messages (status 1). */
	static int unread(StubServer s, JSONObject accountant) throws JSONException {
		JSONArray messages = s.data.optJSONArray("messages");
		int count = 0;
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (m.optInt("accountantId") == accountant.getInt("id") && "1".equals(m.optString("status"))) {
				count++;
			}
		}
		return count;
	}

	/** {bill groups uploaded, of them done} of the company's upload period. */
	static int[] groupCounts(StubServer s, JSONObject company) throws JSONException {
		int[] counts = new int[2];
		for (JSONObject g : BillApi.groups(s, company)) {
			if ("0".equals(g.optString("status", "0")) && company.getString("uploadPeriod").equals(g.optString("period"))) {
				counts[0]++;
				if ("Y".equals(g.optString("done"))) {
					counts[1]++;
				}
			}
		}
		return counts;
	}

	static JSONObject company(StubServer s, Object id) throws StubServer.Refused {
		JSONObject company = s.find(s.data.optJSONArray("companies"), "id", id);
		if (company == null) {
			throw new StubServer.Refused("公司不存在");
		}
		return company;
	}

	/** The company of the accountant's pending request named by the body's id. */
	private static JSONObject requested(StubServer s, StubServer.Call c) throws StubServer.Refused {
		Object requestion = c.session.accountant.opt("requestion");
		if (requestion == null || requestion == JSONObject.NULL
				|| !requestion.toString().equals(c.body.optString("id"))) {
			throw new StubServer.Refused("该请求已处理");
		}
		return company(s, requestion);
	}

	private static void checkCode(StubServer.Call c) throws StubServer.Refused {
		String[] sent = c.sid == null ? null : c.server().smsCodes.get(c.sid);
		if (sent == null || !sent[0].equals(c.body.optString("name")) || !sent[1].equals(c.body.optString("salt"))) {
			throw new StubServer.Refused("验证码错误");
		}
		c.server().smsCodes.remove(c.sid);
	}
}
