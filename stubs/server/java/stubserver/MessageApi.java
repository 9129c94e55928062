/*
 * STAND-IN: part of the replacement backend server (see StubServer): the accountant's message
 * centre (messages with status 1 unread / 2 read / 3 trash) and the support tickets (work orders)
 * with their three-level classes and their replies.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MessageApi {

	static void register(StubServer s) {
		s.post("/commons/messageCenter/findMessages", c -> {
			String begin = c.body.optString("beginPeriod");
			String end = c.body.optString("endPeriod");
			JSONArray result = new JSONArray();
			for (JSONObject m : own(s, c, "messages")) {
				String period = m.getString("period");
				if (period.compareTo(begin) >= 0 && period.compareTo(end) <= 0) {
					JSONObject item = new JSONObject(m.toString());
					item.remove("accountantId");
					result.put(item);
				}
			}
			return result;
		});
		s.post("/commons/messageCenter/updateStatus", c -> {
			String status = c.body.optString("msgStatus");
			if (!status.matches("[123]")) {
				throw new StubServer.Refused("消息状态错误");
			}
			ownOne(s, c, "messages", c.body.optString("msgId"), "消息不存在").put("status", status);
			return JSONObject.NULL;
		});
		s.post("/commons/messageCenter/deleteMsg", c -> {
			JSONObject m = ownOne(s, c, "messages", c.body.optString("msgId"), "消息不存在");
			remove(s.data.getJSONArray("messages"), m);
			return JSONObject.NULL;
		});
		s.post("/commons/ticketSystem/getTicketClassTable", c -> s.data.getJSONArray("ticketClasses"));
		s.post("/commons/ticketSystem/getTicketTable", c -> {
			JSONArray result = new JSONArray();
			for (JSONObject t : own(s, c, "tickets")) {
				JSONObject item = new JSONObject();
				for (String key : new String[] { "id", "problem", "timeStamp", "status", "flag", "eveluation" }) {
					item.put(key, t.get(key));
				}
				JSONObject type = new JSONObject();
				type.put("id", t.get("ticketTypeId"));
				type.put("className", ticketClass(s, t.get("ticketTypeId")).get("className"));
				item.put("ticketType", type);
				result.put(item);
			}
			return result;
		});
		s.post("/commons/ticketSystem/createTicket", c -> {
			String problem = c.body.optString("problem");
			if (problem.trim().isEmpty() || problem.length() > 200) {
				throw new StubServer.Refused("请填写200字以内的问题描述");
			}
			Object typeId = c.body.getJSONObject("ticketType").get("id");
			if (!"3".equals(ticketClass(s, typeId).optString("level"))) {
				throw new StubServer.Refused("请选择已有的工单类型");
			}
			JSONArray tickets = s.data.getJSONArray("tickets");
			JSONObject t = new JSONObject();
			t.put("id", StubServer.nextId(tickets));
			t.put("accountantId", c.session.accountant.getInt("id"));
			t.put("problem", problem);
			t.put("privateProblem", c.body.optString("privateProblem"));
			t.put("notifyType", c.body.optInt("notifyType"));
			t.put("phone", c.body.optString("phone"));
			t.put("mail", c.body.optString("mail"));
			t.put("ticketTypeId", Integer.parseInt(typeId.toString()));
			t.put("timeStamp", System.currentTimeMillis());
			t.put("status", 0);
			t.put("flag", 0);
			t.put("eveluation", 0);
			t.put("replies", new JSONArray());
			tickets.put(t);
			return JSONObject.NULL;
		});
		s.post("/commons/ticketSystem/deleteTicket", c -> {
			JSONObject t = s.find(s.data.getJSONArray("tickets"), "id", c.body.optString("id"));
			JSONObject result = new JSONObject();
			if (t == null || t.getInt("accountantId") != c.session.accountant.getInt("id")) {
				result.put("response", "notFound");
			} else {
				remove(s.data.getJSONArray("tickets"), t);
				result.put("response", "ok");
			}
			return result;
		});
		s.post("/commons/ticketSystem/getMyReplies",
				c -> ownOne(s, c, "tickets", c.body.optString("id"), "工单不存在").getJSONArray("replies"));
		s.post("/commons/ticketSystem/replyToTicket", c -> {
			JSONObject ticket = c.body.getJSONObject("ticket");
			JSONObject t = ownOne(s, c, "tickets", ticket.optString("id"), "工单不存在");
			String message = c.body.optString("message");
			if (t.getInt("status") == 4) {
				throw new StubServer.Refused("工单已关闭，不能继续留言");
			}
			if (message.trim().isEmpty() || message.length() > 200) {
				throw new StubServer.Refused("请填写200字以内的留言");
			}
			JSONObject a = c.session.accountant;
			JSONObject author = new JSONObject();
			author.put("name", a.isNull("nick_name") ? a.getString("name") : a.getString("nick_name"));
			JSONObject reply = new JSONObject();
			reply.put("message", message);
			reply.put("timeStamp", System.currentTimeMillis());
			reply.put("accountant", author);
			reply.put("customer", JSONObject.NULL);
			reply.put("user", JSONObject.NULL);
			t.getJSONArray("replies").put(reply);
			t.put("flag", ticket.optInt("flag", 1));
			return reply;
		});
		s.post("/commons/ticketSystem/saveMyComment", c -> {
			JSONObject t = ownOne(s, c, "tickets", c.body.optString("id"), "工单不存在");
			int rating = c.body.optInt("eveluation");
			if (t.getInt("status") == 4) {
				throw new StubServer.Refused("工单已关闭");
			}
			if (rating < 50 || rating > 90 || rating % 10 != 0) {
				throw new StubServer.Refused("评价分数错误");
			}
			t.put("eveluation", rating);
			t.put("status", 4);
			JSONObject result = new JSONObject();
			result.put("response", "ok");
			return result;
		});
	}

	/** The session accountant's records of a top-level array, in stored order. */
	private static List<JSONObject> own(StubServer s, StubServer.Call c, String key) throws JSONException {
		JSONArray all = s.data.getJSONArray(key);
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.getInt("accountantId") == c.session.accountant.getInt("id")) {
				result.add(o);
			}
		}
		return result;
	}

	/** The session accountant's record with that id, or refused with `missing`. */
	private static JSONObject ownOne(StubServer s, StubServer.Call c, String key, String id, String missing)
			throws JSONException, StubServer.Refused {
		JSONObject o = s.find(s.data.getJSONArray(key), "id", id);
		if (o == null || o.getInt("accountantId") != c.session.accountant.getInt("id")) {
			throw new StubServer.Refused(missing);
		}
		return o;
	}

	private static JSONObject ticketClass(StubServer s, Object id) throws JSONException, StubServer.Refused {
		JSONObject type = s.find(s.data.getJSONArray("ticketClasses"), "id", id);
		if (type == null) {
			throw new StubServer.Refused("工单类型不存在");
		}
		return type;
	}

	private static void remove(JSONArray array, JSONObject item) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == item) {
				array.remove(i);
				return;
			}
		}
	}
}
