/*
 * A rectangular drawable filled with a left-to-right linear gradient from StartColor to EndColor.
 */
package com.misalia.pte.Utilities;

import android.graphics.drawable.GradientDrawable;

public class ShadowGenerator extends GradientDrawable
{
    public ShadowGenerator(int StartColor, int EndColor)
    {
        super(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{StartColor, EndColor });
            setShape(GradientDrawable.RECTANGLE);
    }
}
