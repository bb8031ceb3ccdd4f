/*
 * Holds the data for one chemical element and turns it into what the screens show. The static
 * fromJson builds an instance from one JSON object, picking each localized text by a language tag
 * and leaving unknown numbers as NaN. It then derives the element class from the chemical series
 * and the grid cell from period and group. Display helpers read these fields together with an
 * Android Context to resolve strings, drawables and colour resources, and several of them cache
 * their first result in fields. Discoverer portraits are cycled by calling
 * setNextDiscovererImageIndex and then getNextDiscovererImage.
 */
package com.misalia.pte.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.misalia.pte.Utils;

import de.quararo.pte.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and are filled directly by fromJson. Most derived values are computed on
 * demand, but some are cached, so changing a field later does not refresh what was already cached.
 */
public class PseElement {

    /**
     * Codes accepted by hasProperty. Codes 1 to 3 are answered from aggregateState, and codes 4 to
     * 15 each map to one boolean flag.
     */
    public static final int PSE_ELEMENT_PROPERTY_NONE = 0;
    public static final int PSE_ELEMENT_PROPERTY_SOLID = 1;
    public static final int PSE_ELEMENT_PROPERTY_FLUID = 2;
    public static final int PSE_ELEMENT_PROPERTY_GASEOUS = 3;
    public static final int PSE_ELEMENT_PROPERTY_NATURAL = 4;
    public static final int PSE_ELEMENT_PROPERTY_SYNTHETIC = 5;
    public static final int PSE_ELEMENT_PROPERTY_RADIOACTIVE = 6;
    public static final int PSE_ELEMENT_PROPERTY_ANISOTOPIC = 7;
    public static final int PSE_ELEMENT_PROPERTY_ISOTOPIC = 8;
    public static final int PSE_ELEMENT_PROPERTY_LIFE_PROCESS = 9;
    public static final int PSE_ELEMENT_PROPERTY_PURE_ELEMENT = 10;
    public static final int PSE_ELEMENT_PROPERTY_FERROMAGNETIC = 11;
    public static final int PSE_ELEMENT_PROPERTY_METAL = 12;
    public static final int PSE_ELEMENT_PROPERTY_LIGHT_METAL = 13;
    public static final int PSE_ELEMENT_PROPERTY_HEAVY_METAL = 14;
    public static final int PSE_ELEMENT_PROPERTY_NOBLE_METAL = 15;

    /**
     * Values of aggregateState. fromJson sets them from aggregateStateKey, and
     * aggregateStateForTemperature returns them.
     */
    public static final int PSE_ELEMENT_AGGREGATE_STATE_NONE = 0;
    public static final int PSE_ELEMENT_AGGREGATE_STATE_SOLID = 1;
    public static final int PSE_ELEMENT_AGGREGATE_STATE_FLUID = 2;
    public static final int PSE_ELEMENT_AGGREGATE_STATE_GASEOUS = 3;

    /**
     * Buckets returned by pseElementMassRange, where RANGE_1 is the largest share and RANGE_7 any
     * known share at or below the smallest threshold.
     */
    public static final int PSE_ELEMENT_MASS_RANGE_NONE = 0;
    public static final int PSE_ELEMENT_MASS_RANGE_1 = 1;
    public static final int PSE_ELEMENT_MASS_RANGE_2 = 2;
    public static final int PSE_ELEMENT_MASS_RANGE_3 = 3;
    public static final int PSE_ELEMENT_MASS_RANGE_4 = 4;
    public static final int PSE_ELEMENT_MASS_RANGE_5 = 5;
    public static final int PSE_ELEMENT_MASS_RANGE_6 = 6;
    public static final int PSE_ELEMENT_MASS_RANGE_7 = 7;

    /**
     * Values of pseElementClass, set by setChemicalSeries and mapped to text by
     * pseElementClassDisplay and to a colour resource by pseElementClassColor.
     */
    public static final int PSE_ELEMENT_CLASS_NONE = 0;
    public static final int PSE_ELEMENT_CLASS_NONMETALS = 1;
    public static final int PSE_ELEMENT_CLASS_INSERT_GASES = 2;
    public static final int PSE_ELEMENT_CLASS_ALKALI_METALS = 3;
    public static final int PSE_ELEMENT_CLASS_ALCALI_EARTH_METALS = 4;
    public static final int PSE_ELEMENT_CLASS_SEMIMETALLICS = 5;
    public static final int PSE_ELEMENT_CLASS_HALOGENS = 6;
    public static final int PSE_ELEMENT_CLASS_OTHER_METALS = 7;
    public static final int PSE_ELEMENT_CLASS_TRANSITION_METALS = 8;
    public static final int PSE_ELEMENT_CLASS_LANTHANIDES = 9;
    public static final int PSE_ELEMENT_CLASS_ACTINIDES = 10;

    public static final int PSE_ELEMENT_GROUP_NONE = 0;
    public static final int PSE_ELEMENT_GROUP_1 = 1;
    public static final int PSE_ELEMENT_GROUP_2 = 2;
    public static final int PSE_ELEMENT_GROUP_3 = 3;
    public static final int PSE_ELEMENT_GROUP_4 = 4;
    public static final int PSE_ELEMENT_GROUP_5 = 5;
    public static final int PSE_ELEMENT_GROUP_6 = 6;
    public static final int PSE_ELEMENT_GROUP_7 = 7;
    public static final int PSE_ELEMENT_GROUP_8 = 8;
    public static final int PSE_ELEMENT_GROUP_9 = 9;
    public static final int PSE_ELEMENT_GROUP_10 = 10;
    public static final int PSE_ELEMENT_GROUP_11 = 11;
    public static final int PSE_ELEMENT_GROUP_12 = 12;
    public static final int PSE_ELEMENT_GROUP_13 = 13;
    public static final int PSE_ELEMENT_GROUP_14 = 14;
    public static final int PSE_ELEMENT_GROUP_15 = 15;
    public static final int PSE_ELEMENT_GROUP_16 = 16;
    public static final int PSE_ELEMENT_GROUP_17 = 17;
    public static final int PSE_ELEMENT_GROUP_18 = 18;

    /**
     * Factor that turns an ionization energy in eV per atom into kJ per mole, used by
     * getIonizationEnergyKj.
     */
    private static final float IONISATION_ENERGY_TO_KJ = 96.485306f;

    /**
     * Used only by getRoundedRelativeAtomicMass. The pattern gives at least one integer digit and
     * exactly three decimals, with the separator taken from the default locale.
     */
    private final DecimalFormat threeDecimals = new DecimalFormat("#0.000");
    public String designation;
    public String classification;
    public String classificationKey;
    public String meltingPointUnit;
    public String boilingPointComment;
    public String boilingPointUnit;
    public String countryWhereDiscovered;
    public String merckInside;
    public String merckProducts;
    public String shortDescription;
    public String useInDailyLife;
    public String meltingPointComment;
    public String latinName;
    public String structureType;
    public String halfLife;
    public String superlative;
    public String relativeAtomicMassComment;
    public String percentageMassUnit;
    public String percentageMassCore;
    public String atomicRadiusUnit;
    /**
     * File name including its extension. getElementDrawable strips the last four characters to get
     * the drawable name.
     */
    public String pictureElement;
    public String percentageMassCoreHtml;
    public String standardPotentialHtml;
    public String electronConfigurationHtml;
    public String groundStateHtml;
    /**
     * Null when the JSON has no discoverer list for the language. The discoverer methods below
     * handle null and empty arrays.
     */
    public Discoverer[] discoverers;
    public String standardPotential;
    public int positionMass;
    public double atomicRadius;
    public double density;
    public String densityUnit;
    public double meltingPoint;
    public double boilingPoint;
    public double electronegativity;
    public double electronegativityPauling;
    public String electroNegativityComment;
    private String chemicalSeries;
    public boolean naturalElement;
    public boolean syntheticElement;
    public boolean radioactiveElement;
    public boolean anisotopicElement;
    public boolean isotopicElement;
    public boolean lifeProcessElement;
    public boolean pureElement;
    public boolean ferromagneticElement;
    public boolean metal;
    public boolean lightMetal;
    public boolean heavyMetal;
    public boolean nobleMetal;
    public String yearOfDiscoveryDisplay;
    /**
     * One of the PSE_ELEMENT_AGGREGATE_STATE_* values, taken from the JSON key rather than
     * computed from the melting and boiling points.
     */
    public int aggregateState;

    public String mineralHardness;

    public String isotopicComposition;
    public int isotopicCompositionCount;
    public String aggregateStateDisplay;
    public String oxidationStates;
    public String electronConfiguration;
    public String groundState;
    public String basicState;

    /**
     * Cache filled on the first call to gridTextLine(Context) and then returned unchanged.
     */
    public String[] gridTextLine;
    public int period;
    public int group;

    public String symbol;
    public int atomicNumber;

    /**
     * Zero-based column and row in the table grid, set by checkPosition.
     */
    public int xPos;
    public int yPos;

    public double relativeAtomicMass;
    public String relativeAtomicMassDisplay;

    public double percentageMass;
    public String percentageMassDisplay;
    public int pseElementClass;
    /**
     * Cache for pseElementClassIIDisplay. Null means not built yet, and an empty string is a valid
     * cached result.
     */
    private String pseElementClassIIDisplay;
    /**
     * Cached flag count, where 0 also means not yet counted, so an element with no flags is
     * recounted on every call.
     */
    private int pseElementClassIIDisplayCount;
    public int yearOfDiscovery;

    /**
     * Stored in eV. It stays NaN when unknown, and that NaN carries through the kJ conversion.
     */
    private double ionizationEnergy;
    /**
     * Index into discoverers of the portrait to show next, or -1 when no discoverer has an image.
     */
    public int nextDiscovererImageIndex;
    /**
     * Built once in the constructor, so getAtomicNumber does not rebuild the string on each call.
     */
    private final String atomicNumberStr;

    public String getChemicalSeries(){
        return this.chemicalSeries;
    }

    /**
     * Stores the raw series and sets pseElementClass from it. Each branch accepts either a short
     * code, matched in upper case anywhere in the string, or the long hyphenated name. The first
     * branch that matches wins, so the order of the branches decides the class for any string that
     * contains more than one code. For example, "nonmetals" upper-cased contains "NM" and becomes
     * NONMETALS. The input must not be null, because toUpperCase is called on it.
     */
    public void setChemicalSeries(String serie){
        this.chemicalSeries = serie;
        if(serie.toUpperCase().contains("NM") || serie.contains("nonmetals"))
            pseElementClass = PSE_ELEMENT_CLASS_NONMETALS;
        else if(serie.toUpperCase().contains("AM") || serie.contains("alkali-metals"))
            pseElementClass = PSE_ELEMENT_CLASS_ALKALI_METALS;
        else if(serie.toUpperCase().contains("AEM") || serie.contains("alkaline-earth-metals"))
            pseElementClass = PSE_ELEMENT_CLASS_ALCALI_EARTH_METALS;
        else if(serie.toUpperCase().contains("TM") || serie.contains("transition-metals"))
            pseElementClass = PSE_ELEMENT_CLASS_TRANSITION_METALS;
        else if(serie.toUpperCase().contains("SM") || serie.contains("semimetallics"))
            pseElementClass = PSE_ELEMENT_CLASS_SEMIMETALLICS;
        else if(serie.toUpperCase().contains("OM") || serie.contains("other-metals"))
            pseElementClass = PSE_ELEMENT_CLASS_OTHER_METALS;
        else if((serie.toUpperCase().contains("H") && !serie.contains("lanthanides")) || serie.contains("halogens"))
            pseElementClass = PSE_ELEMENT_CLASS_HALOGENS;
        else if(serie.toUpperCase().contains("IG") || serie.contains("inert-gases"))
            pseElementClass = PSE_ELEMENT_CLASS_INSERT_GASES;
        else if(serie.toUpperCase().contains("L") || serie.contains("lanthanides"))
            pseElementClass = PSE_ELEMENT_CLASS_LANTHANIDES;
        else if(serie.toUpperCase().contains("A") || serie.contains("actinides"))
            pseElementClass = PSE_ELEMENT_CLASS_ACTINIDES;
        else
        {
            // An unmatched series leaves the class as NONE, so it shows no class text and the none
            // colour, and the value is logged for diagnosis.
            this.pseElementClass = PSE_ELEMENT_CLASS_NONE;
            Log.e(getClass().getName(), "Unknown chemicalSeries: " + serie);
        }
    }

    /**
     * Answers a filter question for one property code. Solid, fluid and gaseous are compared
     * against aggregateState, the other codes return their flag directly, and NONE or any unknown
     * code returns false.
     */
    public boolean hasProperty(int inProp)
    {
        switch(inProp)
        {
            case PSE_ELEMENT_PROPERTY_SOLID:
                return aggregateState == PSE_ELEMENT_AGGREGATE_STATE_SOLID;
            case PSE_ELEMENT_PROPERTY_FLUID:
                return aggregateState == PSE_ELEMENT_AGGREGATE_STATE_FLUID;
            case PSE_ELEMENT_PROPERTY_GASEOUS:
                return aggregateState == PSE_ELEMENT_AGGREGATE_STATE_GASEOUS;
            case  PSE_ELEMENT_PROPERTY_NATURAL:
                return naturalElement;
            case  PSE_ELEMENT_PROPERTY_SYNTHETIC:
                return syntheticElement;
            case  PSE_ELEMENT_PROPERTY_RADIOACTIVE:
                return radioactiveElement;
            case  PSE_ELEMENT_PROPERTY_ANISOTOPIC:
                return anisotopicElement;
            case  PSE_ELEMENT_PROPERTY_ISOTOPIC:
                return isotopicElement;
            case  PSE_ELEMENT_PROPERTY_LIFE_PROCESS:
                return lifeProcessElement;
            case PSE_ELEMENT_PROPERTY_PURE_ELEMENT:
                return pureElement;
            case PSE_ELEMENT_PROPERTY_FERROMAGNETIC:
                return ferromagneticElement;
            case PSE_ELEMENT_PROPERTY_METAL:
                return metal;
            case PSE_ELEMENT_PROPERTY_LIGHT_METAL:
                return lightMetal;
            case PSE_ELEMENT_PROPERTY_HEAVY_METAL:
                return heavyMetal;
            case PSE_ELEMENT_PROPERTY_NOBLE_METAL:
                return nobleMetal;
            default:
                return false;
        }
    }

    /**
     * Resolves the element photo by resource name, for example "sample.png" becomes the drawable
     * "sample". A null or empty name, or a name with no matching drawable (getIdentifier returns
     * 0), falls back to the placeholder photo. The name must be at least four characters long,
     * because the extension is cut by length alone.
     */
    public Drawable getElementDrawable(final Context context) {
        if(pictureElement != null && pictureElement.length() > 0) {
            String name = pictureElement.substring(0, pictureElement.length() - ".xxx".length());
            int elementResId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if(elementResId != 0)
                return context.getResources().getDrawable(elementResId);
        }
        int resId = context.getResources().getIdentifier("img_detail_no_element_photo", "drawable", context.getPackageName());
        return context.getResources().getDrawable(resId);
    }

    /**
     * Returns a new Point, so changing it does not move the element.
     */
    public Point position()
    {
        return new Point(xPos, yPos);
    }

    /**
     * Returns the portrait at nextDiscovererImageIndex when the index is in range and that
     * discoverer has an image. In every other case, including index -1 and a null array, it
     * returns the image of a blank Discoverer.
     */
    public Bitmap getNextDiscovererImage(final Context context) {
        if(   discoverers != null
           && nextDiscovererImageIndex >= 0 && nextDiscovererImageIndex < discoverers.length) {
            Discoverer ret = discoverers[nextDiscovererImageIndex];
            if(ret.getSmallDiscovererImage(context) != null)
                return ret.getSmallDiscovererImage(context);
        }
        return new Discoverer().getSmallDiscovererImage(context);
    }

    /**
     * Moves nextDiscovererImageIndex to the next discoverer that has an image, wrapping round to
     * the start. With three discoverers where only index 0 has an image and the index is 1: the
     * first loop tries 2 and fails, then the second loop starts at 0 and stops there. If no
     * discoverer has an image the index becomes -1. A single discoverer is fixed at 0 without
     * checking for an image.
     */
    public void setNextDiscovererImageIndex(final Context context) {
        if(discoverers == null)
            nextDiscovererImageIndex = -1;
        else if(discoverers.length == 0)
            nextDiscovererImageIndex = -1;
        else if(discoverers.length == 1)
            nextDiscovererImageIndex = 0;
        else {
            // Starts from the entry after the current one so that repeated calls rotate through
            // the portraits instead of staying on one.
            nextDiscovererImageIndex = nextDiscovererImageIndex + 1;
            for (; nextDiscovererImageIndex < discoverers.length; ++nextDiscovererImageIndex) {
                Bitmap bmp = discoverers[nextDiscovererImageIndex].getSmallDiscovererImage(context);
                if (bmp != null)
                    return;
            }
            // The wrap-around scan starts at 0 and can land on the same index it began from, when
            // that is the only discoverer with an image.
            nextDiscovererImageIndex = 0;
            for(; nextDiscovererImageIndex < discoverers.length; ++nextDiscovererImageIndex){
                Bitmap bmp = discoverers[nextDiscovererImageIndex].getSmallDiscovererImage(context);
                if(bmp != null)
                    return;
            }
            // -1 tells getNextDiscovererImage to use the placeholder portrait.
            nextDiscovererImageIndex = -1;
        }
    }

    /**
     * Maps the stored aggregateState, not a computed one, to a localized word. NONE and any other
     * value show the no-data text.
     */
    public String aggregateStateDisplay(Context context)
    {
        switch (aggregateState)
        {
            case PSE_ELEMENT_AGGREGATE_STATE_GASEOUS:
                return context.getString(R.string.gas);
            case PSE_ELEMENT_AGGREGATE_STATE_FLUID:
                return context.getString(R.string.fluid);
            case PSE_ELEMENT_AGGREGATE_STATE_SOLID:
                return context.getString(R.string.solid);
            default:
                return context.getString(R.string.NoData);
        }
    }

    /**
     * Joins the discoverer names with newlines and no trailing newline, and returns an empty
     * string when discoverers is null.
     */
    public String discoverersDisplay()
    {
        String ret = "";
        if(discoverers != null)
        {
            for (int i = 0; i < discoverers.length; ++i) {
                ret += discoverers[i].name;
                if (i < discoverers.length - 1)
                    ret += "\n";
            }
        }
        return ret;
    }

    /**
     * Derives the zero-based grid cell. Elements from 113 upward are placed on row 6 starting at
     * column 12, so 113 lands at (12, 6) and 118 at (17, 6). Group-3 elements of periods 6 and 7
     * go to the detached rows 7 and 8, counted from 57 and 89, so 60 lands at (6, 7). Every other
     * element uses period - 1 and group - 1, so period 2, group 14 gives (13, 1). Period and group
     * must be set before the call.
     */
    public void checkPosition()
    {
        if(atomicNumber >= 113){
            yPos = 6;
            xPos = 12 + atomicNumber - 113;
        }
        else if( (period == 6 || period == 7) && group == 3 ){
            yPos = period + 1;
            if(period == 6)
                xPos = 3 + (atomicNumber - 57);
            else
                xPos = 3 + (atomicNumber - 89);
        }
        else {
            yPos = period - 1;
            xPos = group - 1;
        }
    }

    public void checkData()
    {
        if(pictureElement != null)
            pictureElement.length();
    }

    /**
     * Predicts the state at a temperature given in the same unit as meltingPoint and boilingPoint.
     * Boiling is tested first, so anything at or above the boiling point is gaseous. With melting
     * 1000 and boiling 3000, a temperature of 2000 is fluid and 500 is solid. If the melting point
     * is NaN and the boiling point is not reached, the result is NONE.
     */
    public int aggregateStateForTemperature(int temperature)
    {
        if(!Double.isNaN(boilingPoint) && temperature >= boilingPoint)
            return PSE_ELEMENT_AGGREGATE_STATE_GASEOUS;
        else if(!Double.isNaN(meltingPoint))
        {
            if(temperature >= meltingPoint)
                return PSE_ELEMENT_AGGREGATE_STATE_FLUID;
            else
                return PSE_ELEMENT_AGGREGATE_STATE_SOLID;
        }
        else
            return PSE_ELEMENT_AGGREGATE_STATE_NONE;
    }

    /**
     * Buckets percentageMass with strict greater-than thresholds, so 0.005 gives RANGE_3 and
     * exactly 0.01 also gives RANGE_3. NaN fails every comparison and reaches the isNaN test,
     * which returns NONE. Zero or negative known values give RANGE_7.
     */
    public int pseElementMassRange()
    {
        if(percentageMass > 1)
            return PSE_ELEMENT_MASS_RANGE_1;
        else if(percentageMass > 0.01)
            return PSE_ELEMENT_MASS_RANGE_2;
        else if(percentageMass > 0.001)
            return PSE_ELEMENT_MASS_RANGE_3;
        else if(percentageMass > 0.0001)
            return PSE_ELEMENT_MASS_RANGE_4;
        else if(percentageMass > 0.000001)
            return PSE_ELEMENT_MASS_RANGE_5;
        else if(percentageMass > 0.0000000001)
            return PSE_ELEMENT_MASS_RANGE_6;
        else if(!Double.isNaN(percentageMass))
            return PSE_ELEMENT_MASS_RANGE_7;
        else
            return PSE_ELEMENT_MASS_RANGE_NONE;
    }

    /**
     * Returns the localized class name, or an empty string for NONE and any unknown value.
     */
    public String pseElementClassDisplay(Context context)
    {
        switch (pseElementClass)
        {
            case PSE_ELEMENT_CLASS_NONMETALS:
                return context.getString(R.string.Nonmetals);
            case PSE_ELEMENT_CLASS_INSERT_GASES:
                return context.getString(R.string.Inert_gases);
            case PSE_ELEMENT_CLASS_ALKALI_METALS:
                return context.getString(R.string.Alkali_metals);
            case PSE_ELEMENT_CLASS_ALCALI_EARTH_METALS:
                return context.getString(R.string.Alkaline_earth_metals);
            case PSE_ELEMENT_CLASS_SEMIMETALLICS:
                return context.getString(R.string.Semimetallics);
            case PSE_ELEMENT_CLASS_HALOGENS:
                return context.getString(R.string.Halogens);
            case PSE_ELEMENT_CLASS_OTHER_METALS:
                return context.getString(R.string.Other_metals);
            case PSE_ELEMENT_CLASS_TRANSITION_METALS:
                return context.getString(R.string.Transition_metals);
            case PSE_ELEMENT_CLASS_LANTHANIDES:
                return context.getString(R.string.Lanthanides);
            case PSE_ELEMENT_CLASS_ACTINIDES:
                return context.getString(R.string.Actinides);
            default:
                return "";
        }
    }

    /**
     * Returns a colour resource id, not a colour value, so callers must resolve it through the
     * resources. -1 is returned only for a value outside the defined classes.
     */
    public int pseElementClassColor() {
        switch (pseElementClass) {
            case PSE_ELEMENT_CLASS_NONE:
                return R.color.none;
            case PSE_ELEMENT_CLASS_NONMETALS:
                return R.color.non_metal;
            case PSE_ELEMENT_CLASS_INSERT_GASES:
                return R.color.noble_gas;
            case PSE_ELEMENT_CLASS_ALKALI_METALS:
                return R.color.alkali_metal;
            case PSE_ELEMENT_CLASS_ALCALI_EARTH_METALS:
                return R.color.alkaline_earth_metal;
            case PSE_ELEMENT_CLASS_SEMIMETALLICS:
                return R.color.metalloid;
            case PSE_ELEMENT_CLASS_HALOGENS:
                return R.color.halogen;
            case PSE_ELEMENT_CLASS_OTHER_METALS:
                return R.color.other_metal;
            case PSE_ELEMENT_CLASS_TRANSITION_METALS:
                return R.color.transition_metal;
            case PSE_ELEMENT_CLASS_LANTHANIDES:
                return R.color.lanthanide;
            case PSE_ELEMENT_CLASS_ACTINIDES:
                return R.color.actinide;
            default:
                return -1;
        }
    }

    /**
     * Joins the localized labels for the natural, synthetic, radioactive and anisotopic flags with
     * newlines, in that fixed order. The result is built once with the first Context passed in,
     * and later flag changes or locale changes are not reflected.
     */
    public String pseElementClassIIDisplay(Context context)
    {
        if(pseElementClassIIDisplay == null) {
            String ret = "";
            if (naturalElement)
                ret += context.getString(R.string.NaturalElement);
            if (syntheticElement) {
                if (ret.length() > 0)
                    ret += "\n";
                ret += context.getString(R.string.SyntheticElement);
            }
            if (radioactiveElement) {
                if (ret.length() > 0)
                    ret += "\n";
                ret += context.getString(R.string.RadioactiveElement);
            }
            if (anisotopicElement) {
                if (ret.length() > 0)
                    ret += "\n";
                ret += context.getString(R.string.AnisotopicElement);
            }
            pseElementClassIIDisplay = ret;
        }
        return pseElementClassIIDisplay;
    }

    /**
     * Counts how many of the same four flags are set, which matches the number of lines that
     * pseElementClassIIDisplay produces.
     */
    public int pseElementClassIIDisplayCount()
    {
        if(pseElementClassIIDisplayCount == 0)
        {
            if(naturalElement)
                ++pseElementClassIIDisplayCount;
            if(syntheticElement)
                ++pseElementClassIIDisplayCount;
            if(radioactiveElement)
                ++pseElementClassIIDisplayCount;
            if(anisotopicElement)
                ++pseElementClassIIDisplayCount;
        }
        return pseElementClassIIDisplayCount;
    }

    /**
     * Builds the ten text columns of the list view: symbol, number, name, mass, density, melting
     * point, boiling point, electronegativity, mass share and year. Unknown numbers show "-". A
     * negative year gets the localized BC suffix appended to yearOfDiscoveryDisplay. The array is
     * built once and cached in the public field.
     */
    public String[] gridTextLine(Context context) {
        if(gridTextLine == null) {
            gridTextLine = new String[10];
            gridTextLine[0] = symbol;
            gridTextLine[1] = "" + atomicNumber;
            gridTextLine[2] = designation;
            gridTextLine[3] = Double.isNaN(relativeAtomicMass) ? "-" : "" + relativeAtomicMass;
            gridTextLine[4] = Double.isNaN(density) ? "-" : "" + density;
            gridTextLine[5] = Double.isNaN(meltingPoint) ? "-" : "" + meltingPoint;
            gridTextLine[6] = Double.isNaN(boilingPoint) ? "-" : "" + boilingPoint;
            gridTextLine[7] = Double.isNaN(electronegativity) ? "-" : "" + electronegativity;
            gridTextLine[8] = percentageMassDisplay == null ? "-" : percentageMassDisplay;
            gridTextLine[9] = yearOfDiscoveryDisplay + (yearOfDiscovery < 0 ? context.getString(R.string.BC) : "");
        }
        return gridTextLine;
    }

    /**
     * Each getGroupNProducts lazily creates its list on first access, so callers always get a
     * non-null, mutable list that they share with this element.
     */
    public ArrayList<ProductItem> getGroup1Products()
    {
        if(group1Products == null)
            group1Products = new ArrayList<>();
        return group1Products;
    }
    public ArrayList<ProductItem> getGroup2Products()
    {
        if(group2Products == null)
            group2Products = new ArrayList<>();
        return group2Products;
    }
    public ArrayList<ProductItem> getGroup3Products()
    {
        if(group3Products == null)
            group3Products = new ArrayList<>();
        return group3Products;
    }
    public ArrayList<ProductItem> getGroup4Products()
    {
        if(group4Products == null)
            group4Products = new ArrayList<>();
        return group4Products;
    }
    private ArrayList<ProductItem> group1Products;
    private ArrayList<ProductItem> group2Products;
    private ArrayList<ProductItem> group3Products;
    private ArrayList<ProductItem> group4Products;

    /**
     * Numeric fields that can be unknown start as NaN, so "not given" can be told apart from zero.
     * The text fields that display code concatenates directly start as empty strings.
     */
    public PseElement(int atomicNumber){
        super();
        this.atomicNumber = atomicNumber;
        atomicNumberStr = "" + atomicNumber;

        this.pseElementClass = PSE_ELEMENT_CLASS_NONE;
        this.percentageMass = Double.NaN;
        this.relativeAtomicMass = Double.NaN;
        this.atomicRadius = Double.NaN;
        this.meltingPoint = Double.NaN;
        this.boilingPoint = Double.NaN;
        this.electronegativity = Double.NaN;
        this.ionizationEnergy = Double.NaN;
        this.nextDiscovererImageIndex = 0;

        densityUnit = "";
        basicState = "";
        electronConfiguration = "";
        oxidationStates = "";
        percentageMassDisplay = "";
    }

    @Override
    public String toString() {
        return symbol + " - " + designation;
    }

    public String getAtomicNumber() {
        return atomicNumberStr;
    }

    /**
     * Passes recycle on to each discoverer so their images can be released. It does nothing when
     * discoverers is null.
     */
    public void recycle(){
        if(discoverers != null){
            for(Discoverer discoverer : discoverers){
                discoverer.recycle();
            }
        }
    }

    /**
     * Returns null for a null object, a missing atomicNumber, or any exception during parsing. The
     * localized objects read without a null check, and the string pictureElement read with
     * getString, must therefore be present, or the whole element is dropped. Each localized text
     * is the value stored under languageTag inside its object.
     */
    public static PseElement fromJson(JSONObject json, String languageTag) {
        if(json == null)
            return null;

        PseElement element = null;
        try {
            int atomicNumber = json.optInt("atomicNumber", -1);
            if(atomicNumber == -1)
                return null;
            element = new PseElement(atomicNumber);

            element.symbol = json.optString("elementSymbol", "");
            element.latinName = json.optString("latinName", "");

            element.designation = json.optJSONObject("designation").optString(languageTag);
            element.classification = json.optJSONObject("classification").optString(languageTag);
            element.classificationKey = json.optString("classificationKey", null);
            element.setChemicalSeries(json.optString("chemicalSeries", ""));
            element.group = json.optInt("group", -1);
            element.period = json.optInt("period", -1);

            // Isotope keys are sorted by the number after the hyphen when both keys have exactly
            // one hyphen followed by digits, so "X-12" comes before "X-104". Any other pair is
            // compared as plain strings. The keys are then listed as "key: value%" lines.
            JSONObject isotopicComposition = json.optJSONObject("isotopicComposition");
            if(isotopicComposition != null){
                ArrayList<String> isotopicCompositionKeys = new ArrayList<>();
                for(int i = 0; i < isotopicComposition.length(); i++){
                    isotopicCompositionKeys.add(isotopicComposition.names().getString(i));
                }
                Collections.sort(isotopicCompositionKeys, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        String[] strings1 = o1.split("-");
                        String[] strings2 = o2.split("-");
                        if(strings1.length == 2 && strings2.length == 2){
                            if(strings1[1].matches("\\d+") && strings2[1].matches("\\d+")) {
                                return Integer.parseInt(strings1[1]) - Integer.parseInt(strings2[1]);
                            }
                        }
                        return o1.compareTo(o2);
                    }
                });

                String isotopicCompositionEntry = "";
                for(int i = 0; i < isotopicCompositionKeys.size(); i++){
                    isotopicCompositionEntry += isotopicCompositionKeys.get(i) + ": " + isotopicComposition.get(isotopicCompositionKeys.get(i)) + "%";
                    // Comparing against the object length, which equals the key count, leaves no
                    // newline after the last entry.
                    if(i + 1 != isotopicComposition.length()){
                        isotopicCompositionEntry += "\n";
                    }
                }
                element.isotopicComposition = isotopicCompositionEntry;
                element.isotopicCompositionCount = isotopicComposition.length();
            }
            element.anisotopicElement = json.optBoolean("anisotopicElement", false);
            // Natural is stored as the inverse of artificialElement, so a missing key counts as
            // natural.
            element.naturalElement = !json.optBoolean("artificialElement", false);
            element.radioactiveElement = json.optBoolean("radioactiveElement", false);

            // Only "gaseous", "solid" and "liquid" are recognized, and "liquid" maps to the FLUID
            // constant. A missing key reads as an empty string and gives NONE.
            String aggregateState = json.optString("aggregateStateKey");
            if(aggregateState.compareTo("gaseous") == 0){
                element.aggregateState = PseElement.PSE_ELEMENT_AGGREGATE_STATE_GASEOUS;
            } else if (aggregateState.compareTo("solid") == 0){
                element.aggregateState = PseElement.PSE_ELEMENT_AGGREGATE_STATE_SOLID;
            } else if (aggregateState.compareTo("liquid") == 0){
                element.aggregateState = PseElement.PSE_ELEMENT_AGGREGATE_STATE_FLUID;
            } else {
                element.aggregateState = PseElement.PSE_ELEMENT_AGGREGATE_STATE_NONE;
            }
            element.aggregateStateDisplay = json.optJSONObject("aggregateState").optString(languageTag);
            // Drops a ".0" after a digit, so "6.0" is shown as "6", while "2.5" stays unchanged.
            element.mineralHardness = json.optJSONObject("mineralHardness").optString(languageTag, "").replaceAll("([0-9]{1})\\.0", "$1");
            element.pictureElement = json.getString("pictureElement");

            element.percentageMassCore = json.optString("percentageMassEarthCore");
            element.percentageMassCoreHtml = json.optString("percentageMassEarthCoreHtml", "");
            // A non-empty share is parsed into percentageMass. If it is not a number, the
            // exception rejects the whole element. An empty share leaves percentageMass as NaN.
            if(element.percentageMassCore.length() != 0){
                element.percentageMass = Double.parseDouble(element.percentageMassCore);
                element.percentageMassCoreHtml += "%";
            }
            element.positionMass = json.optInt("positionMassEarthMantle", 0);
            // A missing relativeAtomicMass, atomicRadius, electronegativity, ionizationEnergy or
            // density falls back to NaN, so the display methods show it as unknown.
            element.relativeAtomicMass = json.optDouble("relativeAtomicMass", Double.NaN);
            // Must run after relativeAtomicMass is set, because the display string is derived from
            // it and getRoundedRelativeAtomicMass later reads it.
            element.relativeAtomicMassDisplay = createRelativeAtomicMassDisplay(element);
            element.relativeAtomicMassComment = json.optJSONObject("relativeAtomicMassComment").optString(languageTag);
            element.atomicRadius = json.optDouble("atomicRadius", Double.NaN);
            element.atomicRadiusUnit = json.optString("atomicRadiusUnit", "");
            // getDouble throws when the key is missing or not numeric. The exception is swallowed
            // here, so meltingPoint keeps its NaN default and parsing continues. The boiling point
            // below is handled the same way.
            try{
                element.meltingPoint = json.getDouble("meltingPoint");
            } catch (Exception e){
                e.getStackTrace();
            }
            element.meltingPointUnit = json.optString("meltingPointUnit", "");
            element.meltingPointComment = json.optJSONObject("meltingPointComment").optString(languageTag);
            try{
                element.boilingPoint = json.getDouble("boilingPoint");
            } catch (Exception e){
                e.getStackTrace();
            }
            element.boilingPointUnit = json.optString("boilingPointUnit", "");
            element.boilingPointComment = json.optJSONObject("boilingPointComment").optString(languageTag);
            element.electronegativity = json.optDouble("electroNegativity", Double.NaN);
            element.electronegativityPauling = json.optDouble("electroNegativityPauling", Double.NaN);
            JSONObject electroNegativityComment = json.optJSONObject("electroNegativityComment");
            if(electroNegativityComment != null)
                element.electroNegativityComment = electroNegativityComment.optString(languageTag);
            JSONObject halfLife = json.optJSONObject("halfLife");
            // The half-lives for the language are joined with HTML line breaks. If the object
            // exists but has no array for the language, the result is an empty string, and if the
            // object is absent halfLife stays null.
            if(halfLife != null){
                String halfLifeString = "";
                JSONArray halfLives = halfLife.optJSONArray(languageTag);
                if(halfLives != null){
                    for(int i = 0; i < halfLives.length(); i++){
                        halfLifeString += halfLives.getString(i);
                        if(i + 1 != halfLives.length()){
                            halfLifeString += "<br />\n";
                        }
                    }
                }
                element.halfLife = halfLifeString;
            }

            element.standardPotential = json.optString("standardPotential", "");
            element.standardPotentialHtml = json.optString("standardPotentialHtml", "");

            element.structureType = json.optJSONObject("structureType").optString(languageTag);
            element.oxidationStates = json.optString("oxidationStates", "");
            element.electronConfiguration = json.optString("electronConfiguration", "");
            element.electronConfigurationHtml = json.optString("electronConfigurationHtml", "");
            element.groundState = json.optString("groundState", "");
            element.groundStateHtml = json.optString("groundStateHtml", "");
            // basicState mirrors the HTML ground state, so both fields carry the same markup.
            element.basicState = element.groundStateHtml;
            element.ionizationEnergy = json.optDouble("ionizationEnergy", Double.NaN);
            element.density = json.optDouble("density", Double.NaN);
            element.densityUnit = json.optString("densityUnit", "");
            // Rewrites "cm3" into HTML superscript, so "g/cm3" becomes
            // "g/cm<sup><small>3</small></sup>".
            if(element.densityUnit.contains("cm3"))
                element.densityUnit = element.densityUnit.replace("cm3", "cm<sup><small>3</small></sup>");
            // A missing year reads as 0. Negative values are treated as BC by gridTextLine.
            element.yearOfDiscovery = json.optInt("yearOfDiscovery");
            element.yearOfDiscoveryDisplay = json.optString("yearOfDiscoveryDisplay");

            JSONObject discovererInfo = json.optJSONObject("discovererInfo");
            if(discovererInfo != null){
                JSONArray discoverersJson = discovererInfo.optJSONArray(languageTag);
                if(discoverersJson != null){
                    ArrayList<Discoverer> discoverers = new ArrayList<>();
                    for(int i = 0; i < discoverersJson.length(); i++){
                        JSONObject discovererJson = discoverersJson.getJSONObject(i);
                        Discoverer discoverer = new Discoverer();
                        discoverer.name = discovererJson.optString("name");
                        discoverer.comment = discovererJson.optString("info");
                        // Turns the image path into a resource-style name by removing hyphens and
                        // ".jpg" and turning slashes into underscores, so "img/name-x.jpg" becomes
                        // "img_namex".
                        discoverer.image = discovererJson.optString("imageName").replace("-", "").replace(".jpg", "").replace("/", "_");
                        discoverers.add(discoverer);
                    }
                    element.discoverers = discoverers.toArray(new Discoverer[discoverers.size()]);
                }
            }
            element.countryWhereDiscovered = json.optJSONObject("countryWhereDiscovered").optString(languageTag);
            element.merckInside = json.optJSONObject("merckInside").optString(languageTag);
            element.merckProducts = json.optJSONObject("merckProducts").optString(languageTag);
            element.shortDescription = json.optJSONObject("shortDescription").optString(languageTag);
            // superlative is the only one of these localized objects that may be missing; it then
            // stays null.
            if(json.optJSONObject("superlative") != null) {
                element.superlative = json.optJSONObject("superlative").optString(languageTag);
            }
            element.useInDailyLife = json.optJSONObject("useInDailyLife").optString(languageTag);

            element.syntheticElement = json.optBoolean("syntheticElement", false);
            element.isotopicElement = json.optBoolean("isotopicElement", false);
            element.lifeProcessElement = json.optBoolean("lifeProcessElement", false);
            element.pureElement = json.optBoolean("pureElement", false);
            element.ferromagneticElement = json.optBoolean("ferromagneticElement", false);
            element.metal = json.optBoolean("metalElement", false);
            element.lightMetal = json.optBoolean("lightMetalElement", false);
            element.heavyMetal = json.optBoolean("heavyMetalElement", false);
            element.nobleMetal = json.optBoolean("nobleMetalElement", false);

            // Runs last, because the position needs group and period, which are read earlier, and
            // checkData needs pictureElement.
            element.checkPosition();
            element.checkData();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return element;
    }

    /**
     * get the ionization energy of this element in eV
     * @return ionization energy of the element in eV
     */
    public double getIonizationEnergyEv(){
        return ionizationEnergy;
    }

    /**
     * get the ionization energy of this element in kJ/mol
     * @return ionization energy of the element in kJ/mol
     */
    public double getIonizationEnergyKj(){
        // Example: 13.6 eV gives about 1312.2 kJ/mol.
        return ionizationEnergy * IONISATION_ENERGY_TO_KJ;
    }

    public String getIonizationEnergyKjWithUnit(){
        double ionizationKJ = getIonizationEnergyKj();
        // Uses Locale.US so the decimal separator is always a point, and gives one decimal place,
        // or "-" when the energy is unknown.
        return Double.isNaN(ionizationKJ) ? "-" : String.format(Locale.US,"%.1f kj/mol", ionizationKJ);
    }

    public String getIonizationEnergyEvWithUnit(){
        double ionizationEv = getIonizationEnergyEv();
        return Double.isNaN(ionizationEv) ? "-" : String.format("%s eV", Utils.double2String(ionizationEv));
    }

    /**
     * returns the file name of the associated picture; the drawable name is this without its extension.
     * can be null if there is no picture.
     * @return name of picture (null not excluded)
     */
    public String getPictureElement() {
        return pictureElement;
    }

    /**
     * Gives "_" when the mass is unknown, drops the fraction of whole values so 12.0 shows as
     * "12", and otherwise uses Double.toString, so 1.008 shows as "1.008".
     */
    protected static String createRelativeAtomicMassDisplay(PseElement element){
        double relativeAtomicMass = element.relativeAtomicMass;
        if(Double.isNaN(relativeAtomicMass)){
            return "_";
        }
        if(relativeAtomicMass % 1 == 0){
            return String.valueOf(Math.round(relativeAtomicMass));
        }
        return Double.toString(element.relativeAtomicMass);
    }

    /**
     * returns the relative atomic mass with three decimals if relativeAtomicMassDisplay has more than 5 characters.
     * @return "_" if unknown, whole numbers without decimals, otherwise the (possibly rounded) display value
     */
    public String getRoundedRelativeAtomicMass(){
        // relativeAtomicMassDisplay must already be set, as fromJson does, because its length
        // picks the branch below. For example, 15.9994 has a seven-character display, so it is
        // formatted to "15.999", while "1.008" has five characters and is returned unchanged.
        double relativeAtomicMass = this.relativeAtomicMass;
        if(Double.isNaN(relativeAtomicMass)){
            return "_";
        }
        if(relativeAtomicMass % 1 == 0){
            return String.valueOf(Math.round(relativeAtomicMass));
        }
        if(relativeAtomicMassDisplay.length() > 5){
            return threeDecimals.format(this.relativeAtomicMass);
        } else {
            return relativeAtomicMassDisplay;
        }
    }
}
