/*
 * Holds a discoverer's name, comment and drawable name, and lazily loads and caches the portrait
 * as a Bitmap. The image field is looked up by name as a drawable resource, and placeholder
 * drawables stand in when it is absent or not found. getDiscovererImage and
 * getDiscovererImageDetails share one cache field, so whichever runs first fixes the bitmap both
 * return until recycle clears it. getSmallDiscovererImage builds its square thumbnail from that
 * same bitmap.
 */
package com.misalia.pte.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;

import com.misalia.pte.Views.PseView;

public class Discoverer {

	public String name;
	/**
	 * Drawable resource name looked up with getIdentifier; null or empty means no portrait.
	 */
	public String image;
	public String comment;

	private Bitmap discovererImage;
	private Bitmap smallDiscovererImage; // only for Thumbnail

	public void checkData() {
		
		if (image != null && image.length() > 0) {

		}

	}

	public String localFilename() {
		return null;
	}

	public Bitmap getDiscovererImage(Context context) {
		
		if (discovererImage == null) {
			if (image != null && image.length() > 0) {
				// getIdentifier returns 0 when no drawable has this name, which selects the
				// placeholder below.
				int discoImage = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
				
				if(discoImage != 0)
					discovererImage = BitmapFactory.decodeResource(context.getResources(), discoImage);
				else{
					int noPersonImg = context.getResources().getIdentifier("img_list_no_person", "drawable", context.getPackageName());
					discovererImage = BitmapFactory.decodeResource(context.getResources(), noPersonImg);
				}
			}
			else if(image == null || image.length() <= 0){
				// A missing name uses a different placeholder from a name that does not resolve.
				int noPersonImgBg = context.getResources().getIdentifier("img_list_no_person_bg", "drawable", context.getPackageName());
				discovererImage = BitmapFactory.decodeResource(context.getResources(), noPersonImgBg);
			}
		}

		return discovererImage;
	}

	/**
	 * Unlike getDiscovererImage, placeholders here are tinted with color through a
	 * LightingColorFilter, which multiplies each RGB channel by the matching channel of color. A
	 * portrait that resolves is returned untinted.
	 */
	public Bitmap getDiscovererImageDetails(Context context, int color, int reserved) {
		
		if (discovererImage == null) {
			if (image != null && !TextUtils.isEmpty(image)) {
				int discoImage = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
				
				if(discoImage != 0)
					discovererImage = BitmapFactory.decodeResource(context.getResources(), discoImage);
				else{
					int noPersonImgFrame = context.getResources().getIdentifier("img_list_no_person_frame", "drawable", context.getPackageName());
					
	                BitmapFactory.Options opts = new BitmapFactory.Options();
                    // ARGB_8888 keeps full colour and alpha for the tint.
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
	                
					Bitmap personBitmap = BitmapFactory.decodeResource(context.getResources(), noPersonImgFrame, opts);
					// The copy drops the last pixel column and row, then is drawn onto itself
					// through the tinting paint.
					Bitmap resultTinte = Bitmap.createBitmap(personBitmap, 0, 0, personBitmap.getWidth() - 1, personBitmap.getHeight() - 1);
					
					Paint p = new Paint();
					ColorFilter filter = new LightingColorFilter(color, 0);
				    p.setColorFilter(filter);
					Canvas canvas = new Canvas(resultTinte);
					canvas.drawBitmap(resultTinte, 0, 0 , p);
					
					discovererImage = resultTinte;
				}
			}
			else{
				int noPersonImgFrame = context.getResources().getIdentifier("img_list_no_person_frame", "drawable", context.getPackageName());
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				discovererImage = BitmapFactory.decodeResource(context.getResources(), noPersonImgFrame, opts);
				
				Bitmap resultTinte = Bitmap.createBitmap(discovererImage, 0, 0, discovererImage.getWidth() - 1, discovererImage.getHeight() - 1);
				
				Paint p = new Paint();
				ColorFilter filter = new LightingColorFilter(color, 1);
			    p.setColorFilter(filter);
				Canvas canvas = new Canvas(resultTinte);
				canvas.drawBitmap(resultTinte, 0, 0 , p);
				
				discovererImage = resultTinte;
			}
		}

		return discovererImage;
	}
	
	/**
	 * Returns a new bitmap borderWidth larger on each side, filled with color, with the source
	 * drawn at the inset; e.g. 100x100 with width 4 gives 108x108.
	 */
	private Bitmap addBorderToBitmap(Bitmap resource, int borderWidth, int color) {

	    Bitmap dstBitmap = Bitmap.createBitmap(
	                                    resource.getWidth() + borderWidth * 2,
	                                    resource.getHeight() + borderWidth * 2,
	                                    resource.getConfig()
	                                    );
	    Canvas canvas = new Canvas(dstBitmap);
	    canvas.drawColor(color);
	    canvas.drawBitmap(resource, borderWidth, borderWidth, null);
	    return dstBitmap;
	}

	/**
	 * Crops a vertically centred square as wide as the portrait and scales it to PseView.IMG_WIDTH
	 * on each side; e.g. 200x300 starts at y 50 and takes 200x200. The offset stays zero or more
	 * only for images at least as tall as they are wide.
	 */
	public Bitmap getSmallDiscovererImage(Context context) {

		if (smallDiscovererImage == null) {
			getDiscovererImage(context);
			if (discovererImage != null) {
				Bitmap bm = Bitmap.createBitmap(discovererImage, 0,
						(discovererImage.getHeight() - discovererImage.getWidth()) / 2,
						discovererImage.getWidth(), discovererImage.getWidth());
				smallDiscovererImage = Bitmap.createScaledBitmap(bm, (int) PseView.IMG_WIDTH,
						(int) PseView.IMG_WIDTH, false);
				// createBitmap and createScaledBitmap may return their input, so the intermediate
				// crop is only recycled when it is neither the cached source nor the thumbnail.
				if (bm != discovererImage && bm != smallDiscovererImage)
					bm.recycle();
			}
		}

		return smallDiscovererImage;
	}

	/**
	 * Recycled bitmaps are skipped, so repeated calls only recycle each bitmap once. The next
	 * request decodes the images again.
	 */
	public void recycle() {
		// Clean up image cache
		if (discovererImage != null && !discovererImage.isRecycled()) {
			discovererImage.recycle();
		}
		if (smallDiscovererImage != null && !smallDiscovererImage.isRecycled()) {
			smallDiscovererImage.recycle();
		}
		discovererImage = null;
		smallDiscovererImage = null;
	}
}
