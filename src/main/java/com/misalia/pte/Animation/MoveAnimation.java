/*
 * Slides the animated view horizontally by the difference between two widths, with no rotation or
 * scaling. The constructor turns the widths into start and end offsets. initialize creates the
 * Camera. applyTransformation, which the framework calls on each frame after initialize, writes
 * the current offset into the frame's matrix.
 */
package com.misalia.pte.Animation;

import android.annotation.SuppressLint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MoveAnimation extends Animation {
		private final float mFromWidth;
		private final float mToWidth;

		private Camera mCamera;

		public MoveAnimation(float fromWidth, float toWidth) {
			// Either branch keeps the offset non-negative. Widths 320 to 140 slide from 0 to 180,
			// and widths 140 to 320 slide from 180 back to 0.
			if (fromWidth > toWidth) {
				mFromWidth = 0;
				mToWidth = fromWidth - toWidth;
			} else {
				mFromWidth = toWidth - fromWidth;
				mToWidth = 0;
			}
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();
		}

		@SuppressLint("NewApi")
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			final float width = mFromWidth
					+ ((mToWidth - mFromWidth) * interpolatedTime);

			final Camera camera = mCamera;
			final Matrix matrix = t.getMatrix();

			camera.save();

			camera.getMatrix(matrix);
			camera.restore();

			matrix.preTranslate(0, 0);
			matrix.postTranslate(width, 0);
		}
	}
