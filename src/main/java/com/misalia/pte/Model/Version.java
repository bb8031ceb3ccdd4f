package com.misalia.pte.Model;

import org.json.JSONObject;

/**
 * The version and size in KB of one data file, read from the file's own JSON or from its entry in
 * versions.json. A null object, as for a file that is not there, gives version 0 and size 0.
 */
public class Version {
    private double version;
    private float size;

    public Version(JSONObject json) {
        if (json != null) {
            version = json.optDouble("version", 0);
            size = (float) json.optDouble("size", 0);
        }
    }

    public double getVersion() {
        return version;
    }

    public float getSize() {
        return size;
    }

    /**
     * Nothing is newer than a version that has not been read yet (null).
     */
    public boolean isNewerThen(Version other) {
        return other != null && version > other.version;
    }
}
