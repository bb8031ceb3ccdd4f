package com.misalia.pte.Model;

import org.json.JSONObject;

/**
 * The version and size in KB of one data file, read from the file's own JSON or from its entry in
 * versions.json. A null object, as for a file that is not there, gives version 0 and size 0. The
 * version stays the number the data hold, so a whole 2 reads "2".
 */
public class Version {
    private Number version = 0;
    private float size;

    public Version(JSONObject json) {
        if (json != null) {
            Object value = json.opt("version");
            version = value instanceof Number ? (Number) value : 0;
            size = (float) json.optDouble("size", 0);
        }
    }

    public Number getVersion() {
        return version;
    }

    public float getSize() {
        return size;
    }

    /**
     * Nothing is newer than a version that has not been read yet (null).
     */
    public boolean isNewerThen(Version other) {
        return other != null && version.doubleValue() > other.version.doubleValue();
    }
}
