/*
 * A string-to-string map with a timestamp in seconds, which toString writes out as a JSON object.
 */
package com.taltavik.gamemanager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBlob
{
	public Map<String, String> values;
	public boolean dirty = false;
	public long timestamp;

	public DataBlob()
	{
		values = new HashMap<String, String>();
		updateTimestamp();
	}

	public long updateTimestamp()
	{
		// Seconds since the epoch, also written into the map under timestamp so that the JSON
		// output carries it.
		timestamp = System.currentTimeMillis() / 1000L;
		values.put("timestamp", ""+timestamp);
		return timestamp;
	}

	@Override
	public String toString()
	{
		JSONObject json = new JSONObject();
		Object[] keys = values.keySet().toArray();

		for (int i = 0; i < keys.length; i++)
		{
			// A failed put is printed and that key is left out, while the rest still go in.
			try {
				json.put((String)keys[i], values.get(keys[i]));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json.toString();
	}
}
