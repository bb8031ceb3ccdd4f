/*
 * Loads a localized info page from a JSON file: the constructor reads the file, takes a version
 * number and creation date, then picks the sub-object for the current app language and copies its
 * title, subtitle, content and footer texts into fields that the getters return. Every failure is
 * logged or printed and leaves the affected fields at their defaults instead of throwing.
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

public class ComeToMerckParser {

    private String parsedLanguage = null;

    public double version = 0;
    public Date createDate = null;

    private String title;
    private String subtitle;
    private String content;
    private String footerTitle;
    private String footerContent;


	public ComeToMerckParser(Context context, File file) {
        
		parsedLanguage = MainPSEActivity.getLanguage();

        JSONObject json = Utils.getJsonObjectFromFile(file, context);
        if (json == null) {
            Log.e("ERROR", "No come2Merck in " + file.getName());
            return;
        }

        // A file without a version key reports 0.1.
        version = json.optDouble("version", 0.1);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d H:m:s.S");
        try {
            // A missing date gives an empty string, which fails to parse and leaves createDate
            // null.
            createDate = dateFormat.parse(json.optString("createDate", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // getString throws on the first missing key, so the texts after it stay null as well.
            JSONObject come2merckObj = json.getJSONObject(parsedLanguage);
            title = come2merckObj.getString("title");
            subtitle = come2merckObj.getString("subtitle");
            content = come2merckObj.getString("content");
            footerTitle = come2merckObj.getString("footerTitle");
            footerContent = come2merckObj.getString("footerContent");
        } catch (JSONException e){
            e.printStackTrace();
        }
	}

    public static ComeToMerckParser createInstance(Context context, File file){
        return new ComeToMerckParser(context, file);
    }

    public String getLanguage() { return parsedLanguage; }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getFooterTitle() {
        return footerTitle;
    }

    public String getFooterContent() {
        return footerContent;
    }
}
