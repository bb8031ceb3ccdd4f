package com.misalia.pte.Animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SkewAnimation extends Animation {
		private final float mFromWidth;
		private final float mToWidth;

		private final float mFromDegrees;
		private final float mToDegrees;

		private Camera mCamera;

		/**
		 * This uses the same offsets as MoveAnimation, and the Y rotation is non-zero only at the
		 * offset end, so the view turns while it slides.
		 */
		public SkewAnimation(float fromWidth, float toWidth) {

			if (fromWidth > toWidth) {
				mFromDegrees = 0;
				mToDegrees = getDegree(toWidth, fromWidth);

				mFromWidth = 0;
				mToWidth = fromWidth - toWidth;
			} else {
				// getDegree always receives the smaller width first, so its ratio is at most 1 and
				// acos stays defined for positive widths.
				mFromDegrees = getDegree(fromWidth, toWidth);
				mToDegrees = 0;

				mFromWidth = toWidth - fromWidth;
				mToWidth = 0;
			}
		}
		
		/**
		 * Exact float matches take the fixed angle from the table. Any other pair uses the
		 * formula, so 300 of 600 gives acos(0.5) = 60°, halved to 30°.
		 */
		private float getDegree(float width, float maxWidth) {
			if (maxWidth == 320f && width == 140f) {
				return 51.7f;
			} else if (maxWidth == 400f && width == 220f) {
				return 38.5f;
			} else if (maxWidth == 480f && width == 240f) {
				return 40.0f;
			} else if (maxWidth == 800f && width == 400f) {
				return 27.0f;
			} else if (maxWidth == 800f && width == 440f) {
				return 26.5f;
			} else if (maxWidth == 1024f && width == 664f) {
				return 16.0f;
			} else if (maxWidth == 1280f && width == 800f) {
				return 14.5f;
			} else if (maxWidth == 1280f && width == 920f) {
				return 10.0f;
			} else if (maxWidth == 1280f && width == 960f) {
				return 8.0f;
			} else if (maxWidth == 1280f && width == 1040f) {
				return 5.5f;
			} else if (maxWidth == 1280f && width == 840f) {
				return 13.0f;
			} else if (maxWidth == 1196f && width == 716f) {
				return 17.0f;
			} 

			// half of the angle whose cosine is width / maxWidth
			return (float) Math.toDegrees(Math.acos(width / maxWidth)) / 2.0f;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			final float degrees = mFromDegrees
					+ ((mToDegrees - mFromDegrees) * interpolatedTime);
			final float width = mFromWidth
					+ ((mToWidth - mFromWidth) * interpolatedTime);

			final Camera camera = mCamera;
			final Matrix matrix = t.getMatrix();

			// save and restore keep one frame's rotation from stacking onto the next.
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix); // Camera Matrix Transformation
			// The transform is now held in the matrix and can be used to modify points or other matrices. The resulting matrix will not include any scaling for pixel density of the display or any additional translation added for the center of the view. Those operations must be added separately before and after this method respectively if you need them
			camera.restore();

			matrix.preTranslate(0, 0);
			matrix.postTranslate(width, 0);
		}
	}
