/*
 * Groups the creation date and the per-section Version records (elements, glossary, two imprints,
 * two come2 pages) read from one JSON object; the constructor fills every field at once, and the
 * setters let callers replace single entries afterwards.
 */
package com.misalia.pte.Model;

import org.json.JSONObject;

public class Versions {
    private String createDate;
    /**
     * One record per content section, each built from the sub-object of the same name in the JSON.
     */
    private Version elements, glossary, imprintMerck, imprintEMD, come2merck, come2emd;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Version getElements() {
        return elements;
    }

    public void setElements(Version elements) {
        this.elements = elements;
    }

    public Version getGlossary() {
        return glossary;
    }

    public void setGlossary(Version glossary) {
        this.glossary = glossary;
    }

    public Version getImprintMerck() {
        return imprintMerck;
    }

    public Version getImprintEMD() {
        return imprintEMD;
    }

    public void setImprintMerck(Version imprint) {
        this.imprintMerck = imprint;
    }

    public void setImprintEMD(Version imprint) {
        this.imprintEMD = imprint;
    }

    public Version getCome2merck() {
        return come2merck;
    }

    public void setCome2merck(Version come2merck) {
        this.come2merck = come2merck;
    }

    public Version getCome2emd() {
        return come2emd;
    }

    public void setCome2emd(Version come2emd) {
        this.come2emd = come2emd;
    }

    /**
     * Missing keys are not errors here: optString yields an empty date string and optJSONObject
     * yields null, which is passed straight to the Version constructor for each absent section.
     */
    public Versions(JSONObject versionJson) {
        createDate = versionJson.optString("createDate");
        elements = new Version(versionJson.optJSONObject("elements"));
        glossary = new Version(versionJson.optJSONObject("glossary"));
        imprintMerck = new Version(versionJson.optJSONObject("imprintMerck"));
        imprintEMD = new Version(versionJson.optJSONObject("imprintEMD"));
        come2merck = new Version(versionJson.optJSONObject("come2merck"));
        come2emd = new Version(versionJson.optJSONObject("come2emd"));
    }
}
