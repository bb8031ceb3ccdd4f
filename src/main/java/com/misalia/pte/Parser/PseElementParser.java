/*
 * Builds the element table for the current app language: it first fills an array with placeholder
 * elements numbered 1 to 118, overwrites them with entries parsed from the elements JSON, indexes
 * every element that has a symbol by that symbol, and finally, if a curiositum file exists, places
 * that extra entry in front. The formula parser looks symbols up in this map.
 */
package com.misalia.pte.Parser;

import android.content.Context;
import android.util.Log;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.PseElement;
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

public class PseElementParser {

    private PseElement[] elements;
    private final HashMap<String, PseElement> elementsMap;
    private String parsedLanguage   = null;

    private final static int MAX_ELEMENTS = 118;

    static public final int MAX_PSE_ELEMENTS = 119;

    static public final int MAX_USED_PSE_ELEMENTS = 119;

    private final static boolean CELEBRATE_350 = true;
    public boolean developer;


    public Date createDate = null;

    private PseElementParser(Context context, File file) {

        parsedLanguage = MainPSEActivity.getLanguage();
        // Placeholders make sure each of the 118 slots holds an object even if the JSON is missing
        // or short; slot i holds atomic number i+1.
        elements = new PseElement[MAX_ELEMENTS];
        for (int i = 1; i <= MAX_ELEMENTS;i++) {
            elements[i-1] = new PseElement(i);
        }

        elementsMap = new HashMap<String, PseElement>();

        JSONObject json = Utils.getJsonObjectFromFile(file, context);

        if (json == null) {
            Log.e("ERROR", "No elements in " + file.getAbsolutePath());
            return;
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d H:m:s.S");
        try {
            createDate = dateFormat.parse(json.optString("createDate", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            JSONArray elementsArray = json.optJSONArray("elements");
            for (int i = 0; i < elementsArray.length(); i++) {
                JSONObject elementObj = elementsArray.getJSONObject(i);
                PseElement element = PseElement.fromJson(elementObj, parsedLanguage);
                // Entries are placed by array position, not by atomic number; an entry with a
                // non-positive atomic number keeps the placeholder. Any exception, such as more
                // than 118 entries, ends the loop and keeps what was parsed so far.
                if (element.atomicNumber > 0) elements[i] = element;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (PseElement element : elements) {
            // Placeholders without a symbol are left out of the map; a repeated symbol keeps the
            // later element.
            if (element.symbol != null) elementsMap.put(element.symbol, element);
        }

        // Curiositum
        File curiositumFile = Utils.getJsonFile(context, "curiositum.json");
        if (curiositumFile == null || !curiositumFile.exists()) {
            return;
        }

        json = Utils.getJsonObjectFromFile(curiositumFile, context);

        if(json != null) {
            try {
                JSONObject curiositumJsonObj = json.getJSONObject(MainPSEActivity.getLanguage());
                Curiositum curiositum = Curiositum.createCuriositum(curiositumJsonObj);

                // The new array has one slot more than the 118 elements, so index 0 takes the
                // curiositum and the elements shift to indices 1 to 118.
                PseElement[] pseElements = new PseElement[MAX_USED_PSE_ELEMENTS];
                pseElements[0] = curiositum;

                System.arraycopy(elements, 0, pseElements, 1, elements.length);
                elements = pseElements;
                elementsMap.put(curiositum.symbol, curiositum);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public PseElement[] getElements() {
        return elements;
    }

    public HashMap<String, PseElement> getElementsMap() {
        return elementsMap;
    }

    public String getLanguage() { return parsedLanguage; }

    static public PseElementParser createInstance(Context context, File file){
        return new PseElementParser(context, file);
    }
}
