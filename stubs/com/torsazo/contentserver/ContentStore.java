// Stands in for the app's content server: its content store, a folder of JSON files a user fills,
// one file per collection (<name>.json holds a JSON array of objects; a missing file is an empty one).
package com.torsazo.contentserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ContentStore {
	final File dir;

	ContentStore(File dir) {
		this.dir = dir;
	}

	/** Read afresh on every call, so edits made while the server runs are seen. */
	JSONArray load(String name) throws IOException, JSONException {
		File f = new File(dir, name + ".json");
		return f.exists() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONArray();
	}

	void save(String name, JSONArray items) throws IOException, JSONException {
		dir.mkdirs();
		// org.json writes "/" as "\/"; the plain form keeps the files easy to edit by hand.
		Files.write(new File(dir, name + ".json").toPath(), items.toString(2).replace("\\/", "/").getBytes("UTF-8"));
	}

	/** Appends item to the collection, giving it the next free "id" when it has none. */
	JSONObject add(String name, JSONObject item) throws IOException, JSONException {
		JSONArray items = load(name);
		if (!item.has("id")) {
			long max = 0;
			for (int i = 0; i < items.length(); i++) {
				max = Math.max(max, items.getJSONObject(i).optLong("id"));
			}
			item.put("id", max + 1);
		}
		items.put(item);
		save(name, items);
		return item;
	}

	static List<JSONObject> list(JSONArray items) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			found.add(items.getJSONObject(i));
		}
		return found;
	}

	/** The items whose field reads as value (fields and values compared as text). */
	static List<JSONObject> where(JSONArray items, String field, String value) throws JSONException {
		List<JSONObject> found = list(items);
		for (Iterator<JSONObject> it = found.iterator(); it.hasNext(); ) {
			if (!it.next().optString(field).equals(value)) {
				it.remove();
			}
		}
		return found;
	}

	static JSONObject first(JSONArray items, String field, String value) throws JSONException {
		List<JSONObject> found = where(items, field, value);
		return found.isEmpty() ? null : found.get(0);
	}
}
