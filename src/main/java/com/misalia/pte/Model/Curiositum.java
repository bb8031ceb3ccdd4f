/*
 * Builds a special table entry, the curiositum, from a JSON object and adds extra data to it: one
 * discoverer with a second info text, a discoverer text and image, and a list of named basis
 * texts. createCuriositum fills the inherited element fields, then fixes the tile at column 6, row
 * 2 and tags it with PSE_ELEMENT_CLASS_CURIOSITUM. pseElementClassColor checks that tag to pick
 * its colour.
 */
package com.misalia.pte.Model;

import de.quararo.pte.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Curiositum extends PseElement {

	public final static int PSE_ELEMENT_CLASS_CURIOSITUM = -350;
	public final static int CURIOSITUM_ATOMIC_NUMBER = 350;

	public Curiositum(int atomicNumber){
		super(atomicNumber);
	}

	/**
	 * A missing or mistyped key throws JSONException, which is printed and swallowed. The method
	 * then returns the object filled up to that key, or null if atomicNumber itself failed; later
	 * fields such as the fixed position stay unset.
	 */
	public static Curiositum createCuriositum(JSONObject curJo) {

		Curiositum c = null;
		
		try {
			c = new Curiositum(curJo.getInt("atomicNumber"));
			c.symbol = curJo.getString("elementSymbol");
			c.latinName = curJo.getString("latinName");
			c.designation = curJo.getString("designation");
			c.classificationKey = curJo.getString("classificationKey");
			// Classification reuses the raw key rather than a separate JSON field.
			c.classification = c.classificationKey;
			
			c.group = curJo.getInt("group");
			// Read as an int, so the mass is a whole number before the display text is built from
			// it.
			c.relativeAtomicMass = curJo.getInt("relativeAtomicMass");
            c.relativeAtomicMassDisplay = createRelativeAtomicMassDisplay(c);
			c.shortDescription = curJo.getString("shortDescription");
			c.yearOfDiscovery = curJo.getInt("yearOfDiscovery");
			c.yearOfDiscoveryDisplay = curJo.getString("yearOfDiscoveryDisplay");
			c.countryWhereDiscovered = curJo.getString("countryWhereDiscovered");
			c.pictureElement = curJo.getString("pictureElement");

			
			JSONObject discJo = curJo.getJSONObject("discovererInfo");
			if(discJo != null){
				CuriositumDiscoverer disc = new CuriositumDiscoverer();
				disc.name = discJo.getString("name");
				disc.image = discJo.getString("imageName");
				disc.comment = discJo.getString("info");
				disc.setInfo2(discJo.getString("info2"));
				
				c.discoverers = new Discoverer[]{disc};
			}
			
			c.setDiscovererText(curJo.getString("discovererText"));
			c.setDiscovererImage(curJo.getString("discovererImage"));
			
			JSONArray basisArray = curJo.getJSONArray("basisInfo");
			// Basis info is only set for a non-empty array; otherwise getBasisInfo returns null,
			// not an empty list. Entries keep array order.
			if(basisArray != null && basisArray.length() > 0){
				ArrayList<CuriositumBasisInfo> basisInfoList = new ArrayList<CuriositumBasisInfo>();
				for(int i=0; i<basisArray.length(); i++){
					JSONObject basisJo = basisArray.getJSONObject(i);
					if(basisJo != null){
						CuriositumBasisInfo basisInfo = new CuriositumBasisInfo(basisJo.getString("name"), basisJo.getString("text"));
						basisInfoList.add(basisInfo);
					}
				}
				c.setBasisInfo(basisInfoList);
			}
			
			c.xPos = 6;
			c.yPos = 2;
			c.pseElementClass = PSE_ELEMENT_CLASS_CURIOSITUM;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return c;
	}
	
	private ArrayList<CuriositumBasisInfo> mBasisInfo;
	private String mDiscovererText;
	private String mDiscovererImage;
	
	public ArrayList<CuriositumBasisInfo> getBasisInfo() {
		return mBasisInfo;
	}
	private void setBasisInfo(ArrayList<CuriositumBasisInfo> basisInfo) {
		this.mBasisInfo = basisInfo;
	}	
	public String getDiscovererText() {
		return mDiscovererText;
	}
	public void setDiscovererText(String discovererText) {
		this.mDiscovererText = discovererText;
	}
	public String getDiscovererImage() {
		return mDiscovererImage;
	}
	public void setDiscovererImage(String discovererImage) {
		this.mDiscovererImage = discovererImage;
	}
	
	/**
	 * Returns a colour resource id; only the curiositum class replaces the inherited mapping, with
	 * the selected bar colour.
	 */
	@Override
	public int pseElementClassColor() {
		
		if(pseElementClass == PSE_ELEMENT_CLASS_CURIOSITUM){
			return R.color.bar_color_selected;
		}
		else{
			return super.pseElementClassColor();
		}
	}

	public static class CuriositumBasisInfo{
		private String mName;
		private String mText;
		
		CuriositumBasisInfo(String name, String text){
			mName = name;
			mText = text;
		}
		
		public String getName() {
			return mName;
		}
		public String getText() {
			return mText;
		}
	}
	
	/**
	 * Discoverer with one extra text field, filled from the info2 key.
	 */
	public static class CuriositumDiscoverer extends Discoverer{
		
		public String getInfo2() {
			return mInfo2;
		}

		public void setInfo2(String info2) {
			this.mInfo2 = info2;
		}

		private String mInfo2;
	}
	
	
}
