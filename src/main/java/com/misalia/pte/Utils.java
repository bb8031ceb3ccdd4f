/*
 * Helpers shared across the app. A singleton holds the Context and display metrics for unit
 * conversion and raw-resource loading, and static methods handle number formatting and JSON input
 * and output. getInstance returns null until createSingletonInstance has run. JSON assets live
 * under the assets folder's json/ directory. getJsonFile copies one into the app's private files
 * directory, and getJsonObjectFromFile or getJsonObjectFromAsset parse a file or asset into a
 * JSONObject, returning null on any read or parse error.
 */
package com.misalia.pte;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private final DisplayMetrics mMetrics;
    private final Context mContext;
    /**
     * Set by the first createSingletonInstance call; later calls keep that first Context.
     */
    private static Utils instance = null;

    public static synchronized Utils getInstance() {
        return instance;
    }

    public static synchronized void createSingletonInstance(
        Context context) {
        if (instance == null)
            instance = new Utils(context);
    }

    private Utils(Context context) {
        mContext = context;
        mMetrics =
            mContext.getResources().getDisplayMetrics();
    }

    /**
     * Scales the value as a scaled-pixel unit with the stored metrics, the same conversion sp2px
     * applies.
     */
    public float dip2px(float dip) {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, dip, mMetrics);
    }

    /**
     * Reads the whole raw resource in 4 KB chunks and decodes the bytes as UTF-8; any failure is
     * logged and yields null.
     */
    public String loadResToString(int resId) {
        try {
            Resources resources =
                mContext.getResources();
            InputStream inputStream =
                resources.openRawResource(resId);

            byte[] buf = new byte[4096];
            int readlen = 0;
            ByteArrayOutputStream os =
                new ByteArrayOutputStream();
            while ((readlen = inputStream.read(buf))
                != -1) {
                os.write(buf, 0, readlen);
            }
            os.close();
            inputStream.close();
            return os.toString("UTF-8");
        } catch (Exception e) {
            Log.e("Global",
                "failed to load resource to string", e);
            return null;
        }
    }

    public float sp2px(int sp) {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp, mMetrics);
    }

    public static String float2String(float f) {
        // Uses Java's default text form and drops a trailing ".0": 12.0f gives "12", 12.5f gives
        // "12.5", and 1.0E10f stays "1.0E10" because that text does not end in ".0".
        String str =
            String.format("%s", f);
        if (str.endsWith(".0"))
            str = str.substring(0, str.length() - 2);
        return str;
    }

    public static String double2String(double f) {
        // Same trimming as float2String, applied to a double.
        String str =
            String.format("%s", f);
        if (str.endsWith(".0"))
            str = str.substring(0, str.length() - 2);
        return str;
    }

    public static String streamToString(
        InputStream stream) throws IOException {
        // Lines are joined without their line breaks, so multi-line JSON collapses into one
        // string; decoding uses the reader's default charset.
        StringBuilder buf = new StringBuilder();
        String line;
        BufferedReader in =
            new BufferedReader(
                new InputStreamReader(stream));
        while ((line = in.readLine()) != null)
            buf.append(line);
        in.close();
        return buf.toString();
    }

    public static JSONObject getJsonObjectFromAsset(
        String filename, Context context) {
        // Asset paths are relative to the assets folder, so "elements.json" is read from
        // json/elements.json.
        String fileUrl = "json/" + filename;
        InputStream stream;
        JSONObject jsonObject = null;
        try {
            AssetManager am =
                context.getResources().getAssets();
            stream = am.open(fileUrl);
            if (stream != null) {
                String jsonString =
                    Utils.streamToString(stream);
                jsonObject =
                    new JSONObject(jsonString);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject getJsonObjectFromFile(
        File file, Context context) {
        InputStream stream;
        JSONObject jsonObject = null;
        try {
            stream = new FileInputStream(file);
            if (stream != null) {
                String jsonString =
                    Utils.streamToString(stream);
                jsonObject =
                    new JSONObject(jsonString);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static File getJsonFile(Context context,
        String fileName) {
        return getJsonFile(context, fileName, false);
    }

    private static void copyFileFromAsset(
        Context context, String fileUrl, File toFile) {
        // A missing asset fails at am.open, before the output file is created, so nothing is
        // written and nothing is deleted.
        InputStream stream;
        OutputStream outputStream = null;
        AssetManager am =
            context.getResources().getAssets();
        try {
            stream = am.open(fileUrl);
            if (stream != null) {
                outputStream =
                    new FileOutputStream(toFile);
                copyFile(stream, outputStream);
                stream.close();
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A copy that broke off is not kept, so the next call copies again.
            if (outputStream != null) toFile.delete();
        }
    }

    private static void copyFile(InputStream is,
        OutputStream os) throws IOException {
        // Copies in 1 KB chunks until read returns -1; the caller closes both streams.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) != -1)
            os.write(buffer, 0, length);
    }

    public static void saveJsonFile(Context context,
        JSONObject jsonObject, String fileName) {
        // A null object is ignored. Otherwise the file in private storage is replaced, not
        // appended to, with the UTF-8 JSON text.
        if (jsonObject != null) {
            try {
                FileOutputStream outputStream =
                    context.openFileOutput(fileName,
                        Context.MODE_PRIVATE);
                outputStream.write(jsonObject
                    .toString().getBytes(
                        "UTF-8"));
                outputStream.close();
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The asset is copied only when no local copy exists or force is true. Otherwise the existing
     * copy is returned as it is. A failed copy is logged and a partly written file deleted, and the
     * File is returned anyway.
     */
    public static File getJsonFile(Context context,
        String fileName, boolean force) {
        // The copy lives in getFilesDir(), the same place saveJsonFile writes, under the same file
        // name as the asset.
        File filesDir = context.getFilesDir();
        File jsonFile = new File(filesDir, fileName);
        if (!jsonFile.exists() || force) {
            copyFileFromAsset(context, "json/"
                + fileName, jsonFile);
        }
        return jsonFile;
    }
}
