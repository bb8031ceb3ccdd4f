/*
 * Renders an enlarged element tile into one offscreen HEIGHT×HEIGHT bitmap and shows it as the
 * image. The drawing order is: the class-coloured background, then the atomic number at the top
 * right and the symbol above the two-thirds line, then a four-row table of labels and values below
 * that line. Each text is drawn twice, in black and then in white one pixel away, to give a
 * shadow. init must run first, since it decodes the backgrounds and creates the canvas.
 * setPseElement redraws the whole tile only when the element changes. recycle frees the bitmaps,
 * after which setPseElement cannot draw again.
 */
package com.misalia.pte.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.PseElement;

import de.quararo.pte.R;

public class ZoomElementView extends ImageView {

    private PseElement pseElement;

	private Context mContext;

	/**
	 * Backgrounds indexed by pseElementClass, from 1 to 10. Slot 0 is never filled.
	 */
	private Bitmap[] bitmaps;
	private Paint mPaint, mPaintSmall, mPaintLarge, mDashPaint;
	private Rect mSrcRect, mDestRect;
	/**
	 * A single backing bitmap shared by every element. Each redraw paints over it and hands the
	 * same object to setImageBitmap.
	 */
	private Bitmap bitmap = null;
	private Canvas canvas;


	/**
	 * The loop starts at 1 because slot 0 holds no bitmap. Afterwards both bitmap and bitmaps are
	 * null.
	 */
	public void recycle(){
		bitmap.recycle();
		bitmap = null;
		for(int i=1; i<bitmaps.length; i++){
			bitmaps[i].recycle();
			bitmaps[i] = null;
		}
		bitmaps = null;
	}
	
	public ZoomElementView(Context context) {
		super(context);
		init(context);
	}

	public ZoomElementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomElementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		this.setScaleType(ScaleType.FIT_CENTER);
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		mPaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSmall.setTypeface(Typeface.DEFAULT_BOLD);
		mPaintSmall.setTextAlign(Paint.Align.RIGHT);
		
		mPaintLarge = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLarge.setTypeface(Typeface.DEFAULT_BOLD);
		
		mDashPaint = new Paint();
	    // Dashes are 2 units on and 2 units off. A stroke width of 0 draws hairlines.
	    mDashPaint.setPathEffect(new DashPathEffect(new float[] { 2, 2}, 0));
	    mDashPaint.setStrokeWidth(0);


		// indexed by element class
		bitmaps = new Bitmap[11];

		bitmaps[1] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_nonmetals_full);
		bitmaps[2] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_inertgases_full);
		bitmaps[3] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_alkalimetals_full);
		bitmaps[4] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_alkalineeearthmetals_full);
		bitmaps[5] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_semimetallics_full);
		bitmaps[6] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_halogens_full);
		bitmaps[7] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_othermetals_full);
		bitmaps[8] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_transitionmetals_full);
		bitmaps[9] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_lanthanides_full);
		bitmaps[10] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zoom_actinides_full);


		
		// The offscreen bitmap reuses the pixel config of a decoded background, and the background
		// is stretched from mSrcRect onto the full square mDestRect.
		bitmap = Bitmap.createBitmap(MainPSEActivity.HEIGHT, MainPSEActivity.HEIGHT, bitmaps[2].getConfig());
		mSrcRect = new Rect(0, 0, bitmaps[2].getHeight(), bitmaps[2].getWidth());
		mDestRect = new Rect(0, 0, MainPSEActivity.HEIGHT, MainPSEActivity.HEIGHT);
		canvas = new Canvas(bitmap);
	}

	public PseElement getPseElement() {
		return pseElement;
	}

	public void setPseElement(PseElement pElement) {
		// Passing the element already shown does nothing. Passing null clears the image with
		// resource 0 and leaves the canvas contents as they are.
		if (pseElement != pElement) {
			pseElement = pElement;
			
			if (pseElement == null) {
				this.setImageResource(0);
				return;
			} else 
			{			
				// This fully covers the previous tile, which is why no explicit clear is needed.
				// pseElementClass must be between 1 and 10, or the array lookup fails or finds
				// null.
				canvas.drawBitmap(bitmaps[pseElement.pseElementClass], mSrcRect, mDestRect, null);

				// All sizes scale with the canvas height. With a height of 300, the symbol text is
				// 120 px, the number text is 60 px and the padding is 10 px.
				mPaintLarge.setTextSize(canvas.getHeight() * 0.4f);
				
				mPaintSmall.setTextSize(canvas.getHeight() * 0.2f);
				int padding = canvas.getHeight()/30;
				
				
				
				String number = pseElement.getAtomicNumber();
				String symbol = pseElement.symbol;
				// The table starts at two-thirds of the height. With a height of 300, tableTop is
				// 199.8 and step later comes out at (300 - 199.8) / 4 = 25.05.
				float tableTop = canvas.getHeight() * 0.666f;
				
				Paint.FontMetricsInt smallMetrics = mPaintSmall.getFontMetricsInt();
				Paint.FontMetricsInt largeMetrics = mPaintLarge.getFontMetricsInt();
	
				
				mPaintSmall.setColor(Color.BLACK);
				mPaintLarge.setColor(Color.BLACK);
				// mPaintSmall is right-aligned, so the number ends 2*padding from the right edge.
				// Because ascent is negative, a baseline of padding - ascent puts the top of the
				// glyphs at padding.
				canvas.drawText(number, canvas.getWidth()-2*padding, padding-smallMetrics.ascent, mPaintSmall);
				canvas.drawText(symbol, 2*padding, tableTop-padding-largeMetrics.descent, mPaintLarge);
				// The white copies are offset by +1 in x and y, so the black copy shows as a
				// shadow to the upper left.
				mPaintSmall.setColor(Color.WHITE);
				mPaintLarge.setColor(Color.WHITE);
				canvas.drawText(number, canvas.getWidth()-2*padding+1, padding-smallMetrics.ascent+1, mPaintSmall);
				canvas.drawText(symbol, 2*padding+1, tableTop-padding-largeMetrics.descent+1, mPaintLarge);
				// middleX takes half the height, which equals half the width because the canvas is
				// square.
				float middleX = canvas.getHeight()*0.5f;
				
				mPaint.setColor(Color.argb(230, 25, 25, 25));
				// The column divider is a dark line with a light line one pixel to its right.
				canvas.drawLine(middleX, tableTop, middleX, canvas.getHeight(), mPaint);
				mPaint.setColor(Color.argb(204, 153, 153, 153));
				canvas.drawLine(middleX+1, tableTop, middleX+1, canvas.getHeight(), mPaint);
				float step = (canvas.getHeight()-tableTop)/4f; 
				mDashPaint.setColor(Color.argb(204, 25, 25, 25));
				
				// Four dashed rules at tableTop + i*step. The fourth, with i = 4, falls on the
				// bottom edge. Each rule is a dark line with a lighter line one pixel below it.
				for(int i = 1; i<5; i++){
					int lineY = (int) (i*step+tableTop);
					mDashPaint.setColor(Color.argb(204, 25, 25, 25));
					canvas.drawLine(0, lineY, canvas.getWidth(), lineY, mDashPaint);
					mDashPaint.setColor(Color.argb(204, 125, 125, 125));
					canvas.drawLine(0, lineY+1, canvas.getWidth(), lineY+1, mDashPaint);
					
				}
				
				// The table text is half a row high.
				mPaint.setTextSize(step*0.5f);
				mPaint.setColor(Color.BLACK);

				// The baseline of row k is startY + k*step, which is 0.35 of a row above that
				// row's lower rule. The black copy sits one pixel higher than the white.
				float startY = tableTop-step*0.35f;
				canvas.drawText(mContext.getString(R.string.Designation), padding, startY+step-1, mPaint);
				canvas.drawText(mContext.getString(R.string.Classification), padding, startY+2*step-1, mPaint);
				canvas.drawText(mContext.getString(R.string.Group_Period), padding, startY+3*step-1, mPaint);
				String relAtom = mContext.getString(R.string.RelativeAtomicMass);
				// This one exact label string is swapped for a shortened form. Any other label is
				// drawn unchanged.
				if (relAtom.equals("Masse atomique relative")) relAtom = "Masse atomique rel...";
				canvas.drawText(relAtom, padding, startY+4*step-1, mPaint);
				
				canvas.drawText(pseElement.designation, middleX+padding, startY+step-1, mPaint);
				canvas.drawText(pseElement.pseElementClassDisplay(mContext), middleX+padding, startY+2*step-1, mPaint);
				// Joined as "group, period", e.g. "1, 2".
				String group = pseElement.group +", " + pseElement.period;
				canvas.drawText(group, middleX+padding, startY+3*step-1, mPaint);
				canvas.drawText(pseElement.relativeAtomicMassDisplay, middleX+padding, startY+4*step-1, mPaint);
				
				
				mPaint.setColor(Color.WHITE);
				canvas.drawText(mContext.getString(R.string.Designation), padding, startY+step, mPaint);
				canvas.drawText(mContext.getString(R.string.Classification), padding, startY+2*step, mPaint);
				canvas.drawText(mContext.getString(R.string.Group_Period), padding, startY+3*step, mPaint);
				canvas.drawText(relAtom, padding, startY+4*step, mPaint);
				
				canvas.drawText(pseElement.designation, middleX+padding, startY+step, mPaint);
				canvas.drawText(pseElement.pseElementClassDisplay(mContext), middleX+padding, startY+2*step, mPaint);
				canvas.drawText(group, middleX+padding, startY+3*step, mPaint);
				canvas.drawText(pseElement.relativeAtomicMassDisplay, middleX+padding, startY+4*step, mPaint);
				
				// The same bitmap object is set again on every change.
				this.setImageBitmap(bitmap);
			}

		}

	}
}
