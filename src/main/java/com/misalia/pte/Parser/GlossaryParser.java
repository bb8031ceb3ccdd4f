/*
 * Builds a map from glossary term name to explanation text for the current app language, read from
 * a JSON file with a version and creation date at top level and per-language arrays under
 * "glossary". Each createInstance call constructs a fresh parser.
 */
package com.misalia.pte.Parser;

import android.content.Context;
import android.util.Log;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlossaryParser {

	private String parsedLanguage   = null;
    private HashMap<String, String> items;
    private static GlossaryParser instance;

    public double version = 0.0d;
    public Date createDate = null;

	private GlossaryParser(Context context, File file) {

		parsedLanguage = MainPSEActivity.getLanguage();

        JSONObject json = Utils.getJsonObjectFromFile(file, context);

        // An unreadable file returns before items is created, so getItems then gives null rather
        // than an empty map.
        if (json == null) {
            Log.e("ERROR", "No glossary in " + file.getAbsolutePath());
            return;
        }

        items = new HashMap<>();
        version = json.optDouble("version", 0.0d);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d H:m:s.S");
        try {
            createDate = dateFormat.parse(json.optString("createDate", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

		try {
            // A language with no array throws JSONException, which is caught and leaves the map
            // empty.
            JSONArray jsonArray = json.optJSONObject("glossary").getJSONArray(parsedLanguage);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    // Entries with a repeated name overwrite the earlier text, so each term keeps
                    // its last definition.
                    items.put(obj.getString("name"), obj.getString("text"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized GlossaryParser createInstance(Context context, File file){
        return new GlossaryParser(context, file);
    }

	public String getLanguage() { return parsedLanguage; }
	
	public HashMap<String, String> getItems() {
		return items;
	}

}
