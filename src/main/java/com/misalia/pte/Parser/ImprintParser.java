/*
 * Reads the imprint text for the current app language from a JSON file, together with its creation
 * date; failures are logged or printed, and the affected field stays null.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ImprintParser {

    private String imprint;

    private String parsedLanguage = null;
    public Date createDate = null;

	public ImprintParser(Context context, File file) {

		parsedLanguage = MainPSEActivity.getLanguage();

        JSONObject json = Utils.getJsonObjectFromFile(file, context);

        if (json == null) {
            Log.e("ERROR", "No imprint in " + file.getAbsolutePath());
            return;
        }

        // An empty or malformed date string fails to parse and leaves createDate null.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d H:m:s.S");
        try {
            createDate = dateFormat.parse(json.optString("createDate", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // The "imprint" object maps language codes to full texts; a missing language key
            // throws JSONException, caught below, leaving imprint null.
            imprint = json.optJSONObject("imprint").getString(parsedLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

    public static ImprintParser createInstance(Context context, File file){
        return new ImprintParser(context, file);
    }

	public String getLanguage() { return parsedLanguage; }

    public String getImprint() {
        return imprint;
    }

}
