/*
 * STAND-IN: part of the replacement backend server (see StubServer): the company's books,
 * computed from its chart of accounts and its saved vouchers.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Books {

	/** The chart of accounts, each parent's opening balance the sum of its children's. */
	static JSONArray subjects(JSONObject company) throws JSONException {
		JSONArray stored = company.getJSONArray("subjects");
		JSONArray result = new JSONArray();
		for (int i = 0; i < stored.length(); i++) {
			JSONObject subject = new JSONObject(stored.getJSONObject(i).toString());
			subject.put("qcye", openingBalance(stored, subject));
			result.put(subject);
		}
		return result;
	}

	/** A subject's own opening balance, or the sum of its children's. */
	static double openingBalance(JSONArray subjects, JSONObject subject) throws JSONException {
		double sum = 0;
		boolean parent = false;
		for (int i = 0; i < subjects.length(); i++) {
			JSONObject child = subjects.getJSONObject(i);
			if (child.getString("parentId").equals(subject.getString("id"))) {
				parent = true;
				sum += openingBalance(subjects, child);
			}
		}
		return parent ? sum : subject.optDouble("qcye", 0);
	}
}
