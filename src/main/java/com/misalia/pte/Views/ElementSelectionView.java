/*
 * An ImageView that draws a selection-indicator bitmap on top of its normal content at the grid
 * cell of the current PseElement. init chooses a pixel scale from the isLong boolean resource.
 * onDraw turns the element's table position into pixel coordinates with that scale, where each
 * cell is 4 units wide and tall. setPseElement only stores the element, so the marker appears or
 * moves on the next draw.
 */
package com.misalia.pte.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Utils;

import de.quararo.pte.R;

public class ElementSelectionView extends ImageView {

    private PseElement mPseElement;

	private BitmapDrawable overlayImage;
	/**
	 * Pixels per unit: dip2px of 2 when isLong is set, otherwise dip2px of 1.
	 */
	private float factor = 1;
	/**
	 * Extra pixel shift added to both coordinates, which is 1 only in the isLong case.
	 */
	private int offset = 0;

    public ElementSelectionView(Context context) {
        super(context);
        init(context);
    }

    public ElementSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ElementSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
    	// The cast requires element_select_indicator to resolve to a bitmap drawable.
    	overlayImage = (BitmapDrawable)context.getResources().getDrawable(R.drawable.element_select_indicator);
    	if (this.getResources().getBoolean(R.bool.isLong)){
    		factor = Utils.getInstance().dip2px(2);
    		offset = 1;
    	} else {
    		factor = Utils.getInstance().dip2px(1);
    		offset = 0;
    	}
    	
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPseElement != null)
        {
        	Point pos = mPseElement.position();
        	// With factor 1 and a position of (2, 3): x = 2*4 + 4 = 12 and y = 3*4 + 3 = 15. If
        	// pos.y were 7, y would become 31 + 2 = 33.
        	int x = (int) ((pos.x * 4 * factor) + 4*factor);

            int y = (int) ((pos.y * 4 * factor) + 3*factor);
        	// rows below the main table are shifted down a little
        	y = (int) (pos.y > 6 ? (y + 2*factor) : y);
        
         	canvas.drawBitmap(overlayImage.getBitmap(), x+offset, y+offset, null);
        }
    }

    public void setPseElement(PseElement element)
    {
        // Nothing here requests a redraw.
        if (mPseElement != element)
        {
            mPseElement = element;
        }
    }

    public PseElement getPseElement()
    {
        return mPseElement;
    }
}
