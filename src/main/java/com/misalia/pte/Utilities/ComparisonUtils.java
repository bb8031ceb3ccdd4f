/*
 * Static helpers that return -1, 0 or 1 for ints, longs and booleans, and compare strings while
 * tolerating null. compareNormalized compares strings after normalizeAndConvertToUpperCase has
 * folded them, so case and the listed accents do not affect the order.
 */
package com.misalia.pte.Utilities;

import java.util.Locale;
import java.util.regex.Pattern;

public final class ComparisonUtils {
	private static final String SPECIAL_CHARS = "ÀÁÂÃÅĀÄÉÈÊËĖŌØÕÓÒÔÖŪÚÙÛÜÇĆČŚŠŸŃÑ";
	private static final Pattern SPECIAL_CHAR_PATTERN = Pattern.compile("["+SPECIAL_CHARS+"]");

	
	

    public static int compare(int lhs, int rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public static int compare(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * false sorts before true: compare(false, true) gives -1.
     */
    public static int compare(boolean lhs, boolean rhs) {
        return lhs == rhs ? 0 : (lhs ? 1 : -1);
    }

	
	
    /**
     * A null string sorts after any non-null one: compare("a", null) is -1, compare(null, "a") is
     * 1, and two nulls give 0. Non-null strings use String.compareTo, so the order is by UTF-16
     * code unit and is case-sensitive.
     */
    public static int compare(String lhs, String rhs) {
    	if(lhs==null || rhs==null) {
    		if(lhs!=null) {
    			return -1;
    		}
    		if(rhs!=null) {
    			return 1;
    		}
    		return 0;
    	}
    	
    	return lhs.compareTo(rhs);
    	
    }
    
    
    /**
     * Same null ordering as compare(String, String), but both strings are first folded, so "élan"
     * and "ELAN" compare as 0.
     */
    public static int compareNormalized(String lhs, String rhs) {
    	if(lhs==null || rhs==null) {
    		if(lhs!=null) {
    			return -1;
    		}
    		if(rhs!=null) {
    			return 1;
    		}
    		return 0;
    	}
    	
    	lhs = normalizeAndConvertToUpperCase(lhs);
    	rhs = normalizeAndConvertToUpperCase(rhs);
    	
    	return lhs.compareTo(rhs);
    	
    }
    
    /**
     * Upper-casing comes first so that lowercase accented letters become the capitals that the
     * replacement classes list, e.g. "é" becomes "É" and then "E". Null is returned unchanged.
     */
    public  static String normalizeAndConvertToUpperCase(String s) {
    	if(s!=null) {
    		s = s.toUpperCase(Locale.ENGLISH);
			// When no listed accented capital is present, the chain of replaceAll calls is
			// skipped.
			boolean needNormalize = SPECIAL_CHAR_PATTERN.matcher(s).find();
			if(needNormalize) {
				s = s.toUpperCase(Locale.ENGLISH);
			    s = s.replaceAll("[ÀÁÂÃÅĀÄ]", "A");
			    s = s.replaceAll("[ÉÈÊËĖ]", "E");
			    s = s.replaceAll("[ŌØÕÓÒÔÖ]", "O");
			    s = s.replaceAll("[ŪÚÙÛÜ]", "U");
			    s = s.replaceAll("[ÇĆČ]", "C");
			    s = s.replaceAll("[ŚŠ]", "S");
			    s = s.replace("Ÿ", "Y");
			    s = s.replaceAll("[ŃÑ]", "N");
			}
			
    		
    	}
    	return s;
    }

    
    

    private ComparisonUtils() {
        // Prevent instantiation...
    }
}
