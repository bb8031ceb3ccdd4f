/*
 * Scales and moves the animated view so that it goes from one rectangle to another. Each frame
 * gets one uniform scale and a translation in its matrix. initialize resets the row-major 3x3
 * value array to identity, and applyTransformation then overwrites only the scale and translation
 * entries on every frame.
 */
package com.misalia.pte.Animation;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ZoomAnimation extends Animation {
		private float[] trans = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

		private final RectF mFromRect;
		private final RectF mToRect;

		public ZoomAnimation(RectF from, RectF to) {
			mFromRect = from;
			mToRect = to;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);

			trans = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {

			float sx = 0, ty = 0, tx = 0;

			// For a growing rectangle, the scale rises from from.width/to.width to 1 while the
			// offset shrinks to 0. Widths 100 to 400 give a scale of 0.25 at time 0. The width of
			// mToRect must be non-zero.
			if (mFromRect.width() < mToRect.width()) {
				sx = (mFromRect.width() + (mToRect.width() - mFromRect.width())
						* interpolatedTime)
						/ mToRect.width();
				tx = (mFromRect.left - mToRect.left)
						+ (mToRect.left - mFromRect.left) * interpolatedTime;
				ty = (mFromRect.top - mToRect.top)
						+ (mToRect.top - mFromRect.top) * interpolatedTime;
			} else {
				// For a shrinking or equal rectangle, the scale falls from 1 to
				// to.width/from.width and the offset grows to the difference of the corners. The
				// width of mFromRect must be non-zero.
				sx = (mFromRect.width() + (mToRect.width() - mFromRect.width())
						* interpolatedTime)
						/ mFromRect.width();
				tx = (mToRect.left - mFromRect.left) * interpolatedTime;
				ty = (mToRect.top - mFromRect.top) * interpolatedTime;
			}

			trans[Matrix.MSCALE_X] = sx;
			trans[Matrix.MTRANS_X] = tx;
			// The vertical scale reuses the width ratio, so the aspect ratio is kept.
			trans[Matrix.MSCALE_Y] = sx;
			trans[Matrix.MTRANS_Y] = ty;

			t.getMatrix().setValues(trans);
		}
	}
