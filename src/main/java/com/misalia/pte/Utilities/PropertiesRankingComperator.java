/*
 * Orders PseElement objects by the property that compareString names. compareString is matched
 * against grid column header strings loaded from the app's resources, and the first header that
 * equals it picks the field. The ascending flag only swaps the two operands. Double fields map NaN
 * to 0 before Double.compare. A compareString that matches no header makes every pair compare
 * equal, so a stable sort keeps the existing order.
 */
package com.misalia.pte.Utilities;

import android.content.Context;

import com.misalia.pte.Model.PseElement;

import de.quararo.pte.R;

import java.util.Comparator;

public class PropertiesRankingComperator implements Comparator<PseElement>{
	
	/**
	 * When false, every branch compares rhs against lhs, which reverses the order.
	 */
	private final boolean ascending;
	/**
	 * Must be non-null, because each comparison calls equals on it. It must also equal one of the
	 * header resource strings in the current locale to have any effect.
	 */
	private final String compareString;
	/**
	 * Used only to resolve header strings, and this happens again on every compare call.
	 */
	private final Context context;

	public PropertiesRankingComperator(String compareString, Context context, boolean ascending) {
		this.compareString = compareString;
		this.context = context;
		this.ascending = ascending;
	}
	@Override
	public int compare(PseElement lhs, PseElement rhs) {
		// Header resources are fetched and checked in this fixed order on each comparison. If two
		// headers resolve to the same text, the earlier branch wins.
		if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader2))){
			return ascending ? Integer.compare(lhs.atomicNumber, rhs.atomicNumber) : Integer.compare(rhs.atomicNumber, lhs.atomicNumber);
		}
		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader3))){
			if(ascending){
				// String.compareTo is case-sensitive and needs non-null designations on both
				// elements.
				return lhs.designation.compareTo(rhs.designation);
			}
			else{
				return rhs.designation.compareTo(lhs.designation);
			}
		}
		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader1))){
			if(ascending){
				return lhs.symbol.compareTo(rhs.symbol);
			}
			else{
				return rhs.symbol.compareTo(lhs.symbol);
			}
		}
		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader4))){
			// A missing mass (NaN) is ranked as 0, so when ascending it sorts among the smallest
			// values: NaN against 2.5 gives -1.
			double lvalue = Double.isNaN(lhs.relativeAtomicMass) ? 0 : lhs.relativeAtomicMass;
			double rvalue = Double.isNaN(rhs.relativeAtomicMass) ? 0 : rhs.relativeAtomicMass;
			return ascending ? Double.compare(lvalue, rvalue) : Double.compare(rvalue, lvalue);
		}
		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader5)) || compareString.equals(context.getResources().getString(R.string.GridColumnHeader5_F))){
			double lvalue = Double.isNaN(lhs.density) ? 0 : lhs.density;
			double rvalue = Double.isNaN(rhs.density) ? 0 : rhs.density;
			return ascending ? Double.compare(lvalue, rvalue) : Double.compare(rvalue, lvalue);
		}
		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader6)) || compareString.equals(context.getResources().getString(R.string.GridColumnHeader6_F))){
			// Melting points use the same NaN-to-0 rule, so a missing value ties with a real value
			// of exactly 0.
			double lvalue = Double.isNaN(lhs.meltingPoint) ? 0 : lhs.meltingPoint;
			double rvalue = Double.isNaN(rhs.meltingPoint) ? 0 : rhs.meltingPoint;
			return ascending ? Double.compare(lvalue, rvalue) : Double.compare(rvalue, lvalue);
		}
		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader7)) || compareString.equals(context.getResources().getString(R.string.GridColumnHeader7_F))){
			double lvalue = Double.isNaN(lhs.boilingPoint) ? 0 : lhs.boilingPoint;
			double rvalue = Double.isNaN(rhs.boilingPoint) ? 0 : rhs.boilingPoint;
			return ascending ? Double.compare(lvalue, rvalue) : Double.compare(rvalue, lvalue);
		}

		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader8))){
			double lvalue = Double.isNaN(lhs.electronegativity) ? 0 : lhs.electronegativity;
			double rvalue = Double.isNaN(rhs.electronegativity) ? 0 : rhs.electronegativity;
			return ascending ? Double.compare(lvalue, rvalue) : Double.compare(rvalue, lvalue);
		}

		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader8_1))){
			double lvalue = Double.isNaN(lhs.electronegativityPauling) ? 0 : lhs.electronegativityPauling;
			double rvalue = Double.isNaN(rhs.electronegativityPauling) ? 0 : rhs.electronegativityPauling;
			return ascending ? Double.compare(lvalue, rvalue) : Double.compare(rvalue, lvalue);
		}

		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader9))){
			double lvalue = Double.isNaN(lhs.percentageMass) ? 0 : lhs.percentageMass;
			double rvalue = Double.isNaN(rhs.percentageMass) ? 0 : rhs.percentageMass;
			return ascending ? Double.compare(lvalue, rvalue) : Double.compare(rvalue, lvalue);
		}
		
		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader9_1))){
	
			// positionMass is an int, so it needs no NaN handling.
			return ascending ? Integer.compare(lhs.positionMass, rhs.positionMass) : Integer.compare(rhs.positionMass, lhs.positionMass);
		}
		else if(compareString.equals(context.getResources().getString(R.string.GridColumnHeader10))){
			return ascending ? Integer.compare(lhs.yearOfDiscovery, rhs.yearOfDiscovery) : Integer.compare(rhs.yearOfDiscovery, lhs.yearOfDiscovery);
		}

		// Reached only when compareString matches no header.
		return 0;
	}

}
