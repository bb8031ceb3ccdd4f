/*
 * Draws the periodic table as a grid of image tiles on a custom View and maps touches back to
 * elements. The constructor loads the elements and cuts one resource bitmap into a list of tiles
 * whose index ranges are named by the IMGOFFSET constants. onSizeChanged sets the scale and the
 * table offset, and onDraw places each element at its grid position, choosing a tile and labels
 * from the current view mode and filters. The public setters change mode or filter state and,
 * except for a few, redraw only when the value differs. Touch handling and the getElementFrom...
 * methods turn view points or grid steps back into elements.
 */
package com.misalia.pte.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.PSEApplication;

import de.quararo.pte.R;

import java.util.ArrayList;

public class PseView extends View {
	// PSE view modes
	public static final int PSE_VIEW_MODE_NORMAL = 0;
	public static final int PSE_VIEW_MODE_ATOMIC_RADIUS = 1;
	public static final int PSE_VIEW_MODE_ELECTRONEGATIVITY = 2;
	public static final int PSE_VIEW_MODE_RELATIVE_ATOMIC_MASS = 3;
	public static final int PSE_VIEW_MODE_STATE_OF_AGGREGATION = 4;
	public static final int PSE_VIEW_MODE_CLASSIFICATION = 5;
	public static final int PSE_VIEW_MODE_DISCOVERY = 6;
	public static final int PSE_VIEW_MODE_POSITION = 7;
	public static final int PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING = 8;

	// PSE_VIEW_MODE_DISCOVERY modes
	public static final int PSE_VIEW_DISCOVERY_MODE_NORMAL = 0; // all elements stay as in PSE_VIEW_MODE_NORMAL
	public static final int PSE_VIEW_DISCOVERY_MODE_YEAR = 1;
	public static final int PSE_VIEW_DISCOVERY_MODE_PICTURE = 2;

	/**
	 * Temperature passed to aggregateStateForTemperature in the state-of-aggregation mode; init
	 * sets it to 20.
	 */
	public int mTemperatureFilter;

	/**
	 * Element under the finger at the last down or move event. onTouchEvent compares against it so
	 * the touch listener fires only on a change, and hands it to the click listener on release.
	 */
	private PseElement currentPseElement;

	// Constants
	private static final int IMGOFFSET_ELEMENTS = 0;
	/**
	 * Start indices into elementImages, matching the order in which init appends tiles: 0–11 base
	 * tiles, 12–31 the electronegativity scale, 32–35 aggregate states, 36–43 mass ranges, 44–54
	 * class-filter tiles and 55–58 property and group filter tiles.
	 */
	private static final int IMGOFFSET_ELECTRONEGATIVITY = 12;
	private static final int IMGOFFSET_MASSRANGEFILTER = 36;
	private static final int IMGOFFSET_STATEOFAGGREATION = 32;
	private static final int IMGOFFSET_CLASSFILTER = 44;
	private static final int IMGOFFSET_PROPERTYFILTER = 55;

	public static float IMG_WIDTH = 38; // each element will have the same width

	private static float GAP; // the vertical gap between the main table and the rows below it

	public static float ELEMENT_SPACE; // symmetrical space between all elements

	// Paints
	private Paint circlePaint;
	private Paint textPaint;
	private Paint indexPaint;
	private Paint smallPaint;
	private Paint largePaint;
	private int scaleMarginBottom;
	/**
	 * Ratio of the view width to MainPSEActivity.WIDTH, set in onSizeChanged. onDraw scales the
	 * canvas by it, and getElementFromPoint divides touch coordinates by it.
	 */
	private float scale;

	// various stuff
	private Context mContext;

	private TouchElementListener mTouchElementListener = null;
	private ClickElementListener mClickElementListener = null;

	// overwrite these offsets in order to move the whole table by a certain number of pixels
	public PointF offset = null;
	/**
	 * Top-left corner of the cell being drawn. It is rewritten for every element in onDraw and
	 * read by the index-label and triangle helpers, so those helpers give correct positions only
	 * inside that loop.
	 */
	private PointF loc;
	private Rect rc1;
	private Rect rc2;

	// Offset where the base view is drawn. When the layout is changed in any way, new offsets are needed.
	// The current one is stored in [offset] the base one in [staticOffset]
	public PointF staticOffset;
	/**
	 * Width seen by the last landscape onSizeChanged; a smaller new width selects the shifted
	 * offset.
	 */
	private int oldw = 0;
	/**
	 * Column labels I–VIII and row labels 1–7, handed out in turn by drawBitmapForIndexNumbers.
	 */
	private final String spalten[] = { "I", "II", "III", "IV", "V", "VI", "VII", "VIII" };
	private final String zeilen[] = { "1", "2", "3", "4", "5", "6", "7" };
	private double maxAtomicRadius = 0;
	private double maxRelativeAtomicMass = 0;
	private Paint bitmapPaint;
	private RectF indexNumberRect;
	private PointF indexPoint;
	/**
	 * Text insets relative to the cell. This initializer runs while IMG_WIDTH still holds its
	 * earlier static value, so init and onDraw recompute both after IMG_WIDTH is set.
	 */
	float padding = IMG_WIDTH / 12.6f;
	float padding2 = IMG_WIDTH / 7.6f;
	private Rect elementImageRect;
	private RectF elementImageRect2;
	private Paint colorPaint;
	private RectF triangleRect;
	/**
	 * Cycling positions into zeilen and spalten; they persist across draws and are not reset per
	 * frame.
	 */
	private int rowIndex = 0;
	private int columnIndex = 0;
	private Rect discovererImageRect;
	/**
	 * Vertical mirror, built in init by scaling y by -1.
	 */
	private Matrix reflextionMatrix;
	/**
	 * All elements from the application's parser, including any Curiositum; the lookup loops read
	 * the first 119 entries.
	 */
	private PseElement[] elements;
	public ArrayList<Bitmap> elementImages;

	private int mPseViewMode = PSE_VIEW_MODE_NORMAL;
	private int mPseElementPropertyFilter;
	private int mPseElementClassFilter;
	private int mPseElementGroupFilter;
	/**
	 * When non-null, the normal-mode branch of onDraw draws elements missing from this list with
	 * tile 0; null shows every element in its class tile.
	 */
	public ArrayList<PseElement> mVisibleAtomicElements;
	private int mPseElementMassRangeFilter;
	private int mDiscoveryYearFilter;
	private int mDiscoveryMode;
	private PseElement selectedElement;// this element will be drawn in white
										// in PSE_VIEW_MODE_POSITION

	public PseView(Context context) {
		super(context);
		init(context);
	}

	public PseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		elements = PSEApplication.fromContext(context).getPseElementParser().getElements();
		setBackgroundColor(Color.TRANSPARENT);

		// The cell size is the smaller of a width-based and a height-based bound, each divided,
		// raised by one and then reduced by a sixteenth. Example: WIDTH 1280 gives 64, then 65,
		// then 65 - 4 = 61; HEIGHT 720 gives 60, then 61, then 61 - 3 = 58. IMG_WIDTH becomes 58
		// and GAP about 8.29.
		int IMG_SIZE_MAX_ON_SCREEN_WIDTH = MainPSEActivity.WIDTH / 20;
		IMG_SIZE_MAX_ON_SCREEN_WIDTH = IMG_SIZE_MAX_ON_SCREEN_WIDTH + 1;
		IMG_SIZE_MAX_ON_SCREEN_WIDTH = IMG_SIZE_MAX_ON_SCREEN_WIDTH - IMG_SIZE_MAX_ON_SCREEN_WIDTH / 16;

		int IMG_SIZE_MAX_ON_SCREEN_HEIGTH = MainPSEActivity.HEIGHT / 12;
		IMG_SIZE_MAX_ON_SCREEN_HEIGTH = IMG_SIZE_MAX_ON_SCREEN_HEIGTH + 1;
		IMG_SIZE_MAX_ON_SCREEN_HEIGTH = IMG_SIZE_MAX_ON_SCREEN_HEIGTH - IMG_SIZE_MAX_ON_SCREEN_HEIGTH / 16;

		// IMG_WIDTH, GAP and ELEMENT_SPACE are static, so constructing another PseView overwrites
		// them for every instance.
		PseView.IMG_WIDTH = IMG_SIZE_MAX_ON_SCREEN_WIDTH < IMG_SIZE_MAX_ON_SCREEN_HEIGTH ? IMG_SIZE_MAX_ON_SCREEN_WIDTH
				: IMG_SIZE_MAX_ON_SCREEN_HEIGTH;

		GAP = IMG_WIDTH / 7.0f; // the vertical gap between the main table and the rows below it
		ELEMENT_SPACE = 2.0f; // symmetrical space between all elements
		final float totalWidth = (IMG_WIDTH + ELEMENT_SPACE) * 20.0f;
		// Initial horizontal centering over 20 cells. staticOffset refers to this same PointF.
		// onSizeChanged assigns new PointF objects to offset instead of changing this one, so
		// staticOffset keeps the starting value.
		offset = new PointF((MainPSEActivity.WIDTH - totalWidth) * 0.5f, 0.0f);
		staticOffset = offset;
		mPseViewMode = PSE_VIEW_MODE_NORMAL;
		// Default filters: year 2010 shows every element whose yearOfDiscovery is up to 2010, and
		// temperature 20 feeds the aggregate-state lookup.
		mDiscoveryYearFilter = 2010;
		mTemperatureFilter = 20;
		Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

		colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorPaint.setStyle(Style.FILL);
		colorPaint.setColor(0xccffffff);

		textPaint = new Paint();
		textPaint.setColor(getResources().getColor(R.color.grey));
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.SERIF);
		textPaint.setTextSize(IMG_WIDTH / 2.2f);

		indexPaint = new Paint();
		indexPaint.setColor(getResources().getColor(R.color.merck_purple));
		indexPaint.setTextAlign(Align.CENTER);
		indexPaint.setAntiAlias(true);
		indexPaint.setTypeface(Typeface.SERIF);
		indexPaint.setTextSize(IMG_WIDTH / 2.2f);

		smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallPaint.setTextSize(IMG_WIDTH / 3.1f);
		smallPaint.setTextAlign(Align.RIGHT);
		smallPaint.setTypeface(typeface);

		largePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		largePaint.setTextSize(IMG_WIDTH / 2.2f);
		largePaint.setTextAlign(Align.LEFT);
		largePaint.setTypeface(typeface);

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// circle in the middle of the element, indicating the atomic radius
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.WHITE);

		Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pse_elements);
		// The atlas is four tiles tall and the tiles are square, so the tile size comes from the
		// height. The loops read row 0 columns 0–11, row 3 columns 0–19, row 0 columns 12–15, row
		// 1 columns 12–19, row 1 columns 0–10 and row 2 columns 0–3, giving 59 tiles whose indices
		// the IMGOFFSET constants refer to.
		int singleImageSize = tempBitmap.getHeight() / 4;
		elementImages = new ArrayList<Bitmap>();
		for (int i = 0; i < 12; i++) {
			Bitmap b = Bitmap.createBitmap(tempBitmap, i * singleImageSize, 0, singleImageSize, singleImageSize);
			elementImages.add(b);
		}
		for (int i = 0; i < 20; i++) {
			Bitmap b = Bitmap.createBitmap(tempBitmap, i * singleImageSize, 3 * singleImageSize, singleImageSize,
					singleImageSize);
			elementImages.add(b);
		}
		for (int i = 0; i < 4; i++) {
			Bitmap b = Bitmap.createBitmap(tempBitmap, (i + 12) * singleImageSize, 0, singleImageSize, singleImageSize);
			elementImages.add(b);
		}
		for (int i = 0; i < 8; i++) {
			Bitmap b = Bitmap.createBitmap(tempBitmap, (i + 12) * singleImageSize, singleImageSize, singleImageSize,
					singleImageSize);
			elementImages.add(b);
		}
		for (int i = 0; i < 11; i++) {
			Bitmap b = Bitmap.createBitmap(tempBitmap, i * singleImageSize, singleImageSize, singleImageSize,
					singleImageSize);
			elementImages.add(b);
		}
		for (int i = 0; i < 4; i++) {
			Bitmap b = Bitmap.createBitmap(tempBitmap, i * singleImageSize, 2 * singleImageSize, singleImageSize,
					singleImageSize);
			elementImages.add(b);
		}
		// The atlas is released once all 59 tiles have been cut from it.
		tempBitmap.recycle();
		// Both maxima are computed once here, after elements is loaded, and later scale the radius
		// circles and the mass bars.
		maxAtomicRadius = getMaxValue(true);
		maxRelativeAtomicMass = getMaxValue(false);

		indexPoint = new PointF();
		indexNumberRect = new RectF();
		triangleRect = new RectF();
		loc = new PointF();

		rc1 = new Rect();
		rc2 = new Rect();

		padding = IMG_WIDTH / 12.6f;
		padding2 = IMG_WIDTH / 7.6f;
		// Source rectangle covering a whole tile. Every tile, and the blank bitmap in
		// drawIndexNumbers, is drawn through it into a destination rectangle.
		elementImageRect = new Rect(0, 0, singleImageSize, singleImageSize);
		elementImageRect2 = new RectF();
		discovererImageRect = new Rect();
		reflextionMatrix = new Matrix();
		reflextionMatrix.preScale(1.0f, -1.0f);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Table extent of 18 columns by 10 rows plus the gap, in unscaled units, used to place the
		// table.
		float totalWidth = (IMG_WIDTH + ELEMENT_SPACE) * 18.0f;
		float totalHeight = (IMG_WIDTH + ELEMENT_SPACE) * 10.0f + GAP;
		// Scale example: a view 640 pixels wide with WIDTH 1280 gives 0.5, so onDraw halves every
		// table coordinate.
		scale = (float) w / (float) MainPSEActivity.WIDTH;

		// Offsets are recomputed only in landscape. In portrait the previous offset is kept, while
		// scale still follows the new width.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// A width narrower than last time, or an open menu, moves the table by factors of 0.8
			// horizontally and 1.3 vertically instead of centering it. Otherwise the table is
			// centered and pushed down by the pse_offset_top dimension.
			if (w < this.oldw || MainPSEActivity.isMenuOpen) {
				offset = new PointF((w - totalWidth * scale) * 0.8f, (h - totalHeight * scale) * 1.3f);

			} else {
				int height = getResources().getDimensionPixelOffset(R.dimen.pse_offset_top);
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
					offset = new PointF((w - totalWidth * scale) * 0.5f, (h - totalHeight * scale) * 0.5f + height);
				} else {
					offset = new PointF((w - totalWidth * scale) * 0.5f, (h - totalHeight * scale) * 0.5f + height);
				}
			}
			this.oldw = w;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Scale is applied before translate, so offset is in unscaled table units and is also
		// multiplied by scale; getElementFromPoint and getElementLocalization rely on the same
		// order.
		canvas.scale(scale, scale);
		canvas.translate(offset.x, offset.y);
		padding = IMG_WIDTH / 12.6f;
		padding2 = IMG_WIDTH / 7.6f;

		for (int i = 0; i < elements.length; i++) {
			PseElement e = elements[i];
			// The cell pitch is IMG_WIDTH plus ELEMENT_SPACE. Rows with yPos above 6 are the two
			// separate rows and are pushed down by GAP. Example with IMG_WIDTH 58: yPos 8 lands at
			// 8 * 60 + 8.29 = 488.29.
			loc.x = e.xPos * (IMG_WIDTH + ELEMENT_SPACE);
			loc.y = e.yPos * (IMG_WIDTH + ELEMENT_SPACE);
			if (e.yPos > 6) {
				loc.y += GAP;
			}
			// The position mode leaves out the row and column labels and the grey connector, and
			// shows plain rectangles only.
			if (mPseViewMode != PSE_VIEW_MODE_POSITION) {
				drawBitmapForIndexNumbers(e, canvas);
				drawBitmapForGreyTriangle(e, canvas);
			}
			// elementImageRect2 is the shared destination rectangle for this cell. Every draw
			// helper reads it and drawElementPosition shrinks it, so it must be rebuilt before
			// each element.
			elementImageRect2.left = loc.x;
			elementImageRect2.top = loc.y;
			elementImageRect2.right = loc.x + IMG_WIDTH;
			elementImageRect2.bottom = loc.y + IMG_WIDTH;

			int elementClass = 0;
			if (mPseViewMode == PSE_VIEW_MODE_POSITION) {
				drawElementPosition(canvas, e);
			} else if (mPseViewMode == PSE_VIEW_MODE_DISCOVERY) {
				// In discovery mode only elements whose yearOfDiscovery is not after the filter
				// year get the chosen presentation; all others fall through to tile 0.
				if ((mDiscoveryMode == PSE_VIEW_DISCOVERY_MODE_NORMAL)
						&& (e.yearOfDiscovery <= mDiscoveryYearFilter)) {
					drawElement(canvas, e, loc, e.pseElementClass, false);
				} else if ((mDiscoveryMode == PSE_VIEW_DISCOVERY_MODE_PICTURE)
						&& (e.yearOfDiscovery <= mDiscoveryYearFilter)) {
					drawElementDiscoverer(canvas, e, loc);
				} else if ((mDiscoveryMode == PSE_VIEW_DISCOVERY_MODE_YEAR)
						&& (e.yearOfDiscovery <= mDiscoveryYearFilter)) {
					drawElementYearOfDiscovery(canvas, e, loc);
				} else {// element was not present at the given time of observation or if another
						// mode was set
					drawElement(canvas, e, loc, elementClass, false);
				}
			} else if (mPseViewMode == PSE_VIEW_MODE_ATOMIC_RADIUS) {
				drawElementAtomicRadius(canvas, e, loc);
			} else if (mPseViewMode == PSE_VIEW_MODE_RELATIVE_ATOMIC_MASS) {
				drawElementRelativeAtomicMass(canvas, e, loc);
			} else {
				if (mPseViewMode == PSE_VIEW_MODE_STATE_OF_AGGREGATION) {
					// Aggregate-state tiles start at 32, so a returned state of 2 selects tile 34.
					elementClass = IMGOFFSET_STATEOFAGGREATION + e.aggregateStateForTemperature(mTemperatureFilter);
				} else if (mPseViewMode == PSE_VIEW_MODE_ELECTRONEGATIVITY) {
					elementClass = IMGOFFSET_ELECTRONEGATIVITY;
					// Values from 0.86 up map onto tiles from 12 upward by rounding the distance
					// divided by the fixed step. Example: 2.2 gives (2.2 - 0.86) / 0.1705 ≈ 7.86,
					// rounded to 8, so tile 20. Lower values use tile 11, and so does NaN, because
					// comparisons with NaN are false.
					if (e.electronegativity >= 0.86) {
						// map the value onto the electronegativity colour scale
						elementClass += (int) Math.round((e.electronegativity - 0.86) / 0.17052631080150604);
					} else {
						elementClass = 11;
					}
					// The continue skips the shared drawElement call at the end, so the value text
					// replaces the atomic number.
					drawElement(canvas, e, loc, elementClass, true);
					continue;
				} else if (mPseViewMode == PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING) {
					elementClass = IMGOFFSET_ELECTRONEGATIVITY;
					// Same mapping with a 0.7 threshold. Example: 2.2 gives (2.2 - 0.7) / 0.1705 ≈
					// 8.8, rounded to 9, so tile 21.
					if (e.electronegativityPauling >= 0.7) {
						// map the value onto the electronegativity colour scale
						elementClass += (int) Math.round((e.electronegativityPauling - 0.70) / 0.17052631080150604);
					} else {
						elementClass = 11;
					}
					drawElement(canvas, e, loc, elementClass, true);
					continue;
				} else if (mPseViewMode == PSE_VIEW_MODE_CLASSIFICATION) {
					elementClass = e.pseElementClass;
					boolean lastFilterIsProperty = false;
					// A nonzero mass range filter decides alone: matching elements get tile 36
					// plus the filter value, and others get tile 11. The class, group and property
					// filters are then ignored.
					if (getPseElementMassRangeFilter() != 0) {// mass range filter has priority
						elementClass = IMGOFFSET_MASSRANGEFILTER + getPseElementMassRangeFilter();
						if (getPseElementMassRangeFilter() != e.pseElementMassRange()) {
							elementClass = 11;
						}

					} else {
						if ((mPseElementPropertyFilter != 0) && e.hasProperty(mPseElementPropertyFilter)) {
							lastFilterIsProperty = true;
						}

						// The default for the other filters is tile 55, or 56 when the element has
						// the property. A matching class filter turns this into the class tile,
						// plus 44 when the property also matches, so class 3 with the property
						// gives 47. A matching group filter gives 57 or 58. With no class, group
						// or property filter set, each element keeps its own class tile.
						elementClass = IMGOFFSET_PROPERTYFILTER + (lastFilterIsProperty ? 1 : 0);
						if (getPseElementClassFilter() != 0) {
							// class filter has priority over property filter
							if (getPseElementClassFilter() == e.pseElementClass) {
								elementClass =
										e.pseElementClass
												+ (lastFilterIsProperty ? IMGOFFSET_CLASSFILTER : IMGOFFSET_ELEMENTS);
							}
						} else if (mPseElementGroupFilter != 0) {
							// group filter has priority over property filter
							if (mPseElementGroupFilter == e.group) {
								elementClass = (lastFilterIsProperty ? 3 : 2) + IMGOFFSET_PROPERTYFILTER;
							}
						} else if (mPseElementPropertyFilter == 0) {
							elementClass = e.pseElementClass + IMGOFFSET_ELEMENTS;
						}
					}
				} else {
					// The normal mode and any mode value not handled above end here.
					elementClass = e.pseElementClass + IMGOFFSET_ELEMENTS;

					if (mVisibleAtomicElements != null) {
						if (!mVisibleAtomicElements.contains(e)) {
							elementClass = 0;
						}
					}
				}

				drawElement(canvas, e, loc, elementClass, false);
			}

		}
	}

	/**
	 * Draws the cell as a white rectangle, opaque for the selected element and translucent
	 * otherwise. The border width is one view pixel converted into table units: scale 0.5 gives
	 * round(2) = 2, and scale 1.5 gives round(0.67) = 1. Shrinking the right and bottom edges
	 * leaves that strip uncovered between neighbours.
	 */
	private void drawElementPosition(Canvas c, PseElement e) {
		boolean selected = (selectedElement != null) && (selectedElement == e);
		colorPaint.setColor(selected ? 0xffffffff : 0x88ffffff);
		int borderwidth = Math.round(1 / scale);
		elementImageRect2.right -= borderwidth;
		elementImageRect2.bottom -= borderwidth;
		c.drawRect(elementImageRect2, colorPaint);
	}

	/**
	 * Draws the tile for elementClass into the current cell, then the atomic number or
	 * electronegativity right-aligned near the top and the symbol left-aligned near the bottom.
	 * The Curiositum class constant maps to tile 56 instead of being used as an index. Text is
	 * grey on tile 0, dark on tiles from 12 except 36 and 37, and white on the rest.
	 */
	private void drawElement(Canvas c, PseElement e, PointF offset, int elementClass, boolean showElectronegativity) {
		if (elementClass == Curiositum.PSE_ELEMENT_CLASS_CURIOSITUM) {
			c.drawBitmap(elementImages.get(56), elementImageRect, elementImageRect2, bitmapPaint);
		} else {
			c.drawBitmap(elementImages.get(elementClass), elementImageRect, elementImageRect2, bitmapPaint);
		}
		String atnr = e.getAtomicNumber();
		String kuerzel = e.symbol != null ? e.symbol : "";
		if (showElectronegativity) {
			if (mPseViewMode == PSE_VIEW_MODE_ELECTRONEGATIVITY) {
				double electronegativity = e.electronegativity;

				if (electronegativity >= 0.86) {
					// The value replaces the atomic number text. Below the threshold the corner
					// stays empty, which matches tile 11 from onDraw.
					atnr = "" + electronegativity;
				} else {
					atnr = "";
				}
			} else if (mPseViewMode == PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING) {
				double electronegativityPauling = e.electronegativityPauling;

				if (electronegativityPauling >= 0.7) {
					atnr = "" + electronegativityPauling;
				} else {
					atnr = "";
				}
			}
		}

		// The offset parameter here is the cell corner that onDraw passes as loc, not the table
		// offset field. Text is anchored at the right/bottom corner of rc1 and the left/bottom
		// corner of rc2, with padding and padding2 keeping it off the edges.
		rc1.left = (int) (offset.x + padding);
		rc1.top = (int) (offset.y + 0.5f + padding);
		rc1.right = (int) (offset.x + IMG_WIDTH - padding);
		rc1.bottom = (int) (offset.y - 0.5f + IMG_WIDTH / 2 - padding2);

		rc2.left = (int) (offset.x + padding);
		rc2.top = (int) (offset.y + IMG_WIDTH / 2);
		rc2.right = (int) (offset.x + IMG_WIDTH - padding);
		rc2.bottom = (int) (offset.y + IMG_WIDTH - padding2);

		if (elementClass == 0) {
			largePaint.setColor(Color.argb(255, 135, 135, 135));
			smallPaint.setColor(Color.argb(255, 135, 135, 135));
		} else {
			if ((elementClass >= 12) && (elementClass != 36) && (elementClass != 37)) {
				largePaint.setColor(Color.argb(255, 26, 26, 26));
				smallPaint.setColor(Color.argb(255, 26, 26, 26));
			} else {
				largePaint.setColor(Color.WHITE);
				smallPaint.setColor(Color.WHITE);
			}
		}

		c.drawText(atnr, rc1.right, rc1.bottom, smallPaint);

		c.drawText(kuerzel, rc2.left, rc2.bottom, largePaint);
	}

	/**
	 * Stretches the bitmap returned by getNextDiscovererImage over the current cell rectangle,
	 * whatever its own size.
	 */
	private void drawElementDiscoverer(Canvas c, PseElement e, PointF offset) {
		Bitmap icon = e.getNextDiscovererImage(mContext);
		discovererImageRect.set(0, 0, icon.getWidth(), icon.getHeight());
		c.drawBitmap(icon, discovererImageRect, elementImageRect2, bitmapPaint);
	}

	/**
	 * Draws the class tile with the discovery year in the top corner in place of the atomic
	 * number; a Curiositum shows no year and uses tile 56. The symbol is drawn at brightness 204
	 * on tile 0, 255 on tiles 1–10 and 51 otherwise, while the year is always white.
	 */
	private void drawElementYearOfDiscovery(Canvas c, PseElement e, PointF offset) {
		int elementClass = e.pseElementClass;

		if (elementClass == Curiositum.PSE_ELEMENT_CLASS_CURIOSITUM) {
			c.drawBitmap(elementImages.get(56), elementImageRect, elementImageRect2, bitmapPaint);
		} else {
			c.drawBitmap(elementImages.get(elementClass), elementImageRect, elementImageRect2, bitmapPaint);
		}

		rc1.left = (int) (offset.x + padding);
		rc1.top = (int) (offset.y + 0.5f + padding);
		rc1.right = (int) (offset.x + IMG_WIDTH - padding);
		rc1.bottom = (int) (offset.y - 0.5f + IMG_WIDTH / 2 - padding2);

		rc2.left = (int) (offset.x + padding);
		rc2.top = (int) (offset.y + IMG_WIDTH / 2);
		rc2.right = (int) (offset.x + IMG_WIDTH - padding);
		rc2.bottom = (int) (offset.y + IMG_WIDTH - padding2);

		String atnr = e instanceof Curiositum ? "" : String.valueOf(e.yearOfDiscovery);
		String kuerzel = e.symbol != null ? e.symbol : "";
		smallPaint.setColor(Color.WHITE);
		int color = elementClass == 0 ? 204 : (elementClass < 11 ? 255 : 51);
		largePaint.setColor(Color.argb(255, color, color, color));
		c.drawText(atnr, rc1.right, rc1.bottom, smallPaint);
		c.drawText(kuerzel, rc2.left, rc2.bottom, largePaint);
	}

	/**
	 * Draws the class tile, or tile 0 when the radius is NaN, then a white circle centred in the
	 * cell. The circle's radius is the element's share of maxAtomicRadius times half the cell.
	 * Example: with IMG_WIDTH 58, an element at half the maximum gets radius 14.5, and the largest
	 * element touches the cell edges. Curiositum instances always use tile 56.
	 */
	public void drawElementAtomicRadius(Canvas c, PseElement e, PointF offset) {
		int elementClass = e.pseElementClass;
		if (Double.isNaN(e.atomicRadius)) {
			elementClass = 0;
		}
		if (e instanceof Curiositum) {
			c.drawBitmap(elementImages.get(56), elementImageRect, elementImageRect2, bitmapPaint);
		} else {
			c.drawBitmap(elementImages.get(elementClass), elementImageRect, elementImageRect2, bitmapPaint);
		}
		if (!Double.isNaN(e.atomicRadius)) {
			double scaledRadius = (e.atomicRadius / maxAtomicRadius * IMG_WIDTH / 2.0f);
			c.drawCircle(offset.x + IMG_WIDTH / 2.0f, offset.y + IMG_WIDTH / 2.0f, (float) scaledRadius, circlePaint);
		}
	}

	/**
	 * Fills the cell with the background colour, then shows the class tile only in a bar rising
	 * from the bottom, by clipping to that bar. The bar height is the mass as a share of
	 * maxRelativeAtomicMass times the cell, less 0.5; a quarter of the maximum with IMG_WIDTH 58
	 * gives 14. save and restore stop each clip from affecting later cells. A NaN mass leaves only
	 * the background.
	 */
	public void drawElementRelativeAtomicMass(Canvas c, PseElement e, PointF offset) {
		int elementClass = e.pseElementClass;
		// The cell is filled with the background colour; the shared tile 0 stays as it is.
		c.save();
		c.clipRect(elementImageRect2);
		c.drawColor(getResources().getColor(R.color.relative_atomic_mass_element_background));
		c.restore();
		if (!Double.isNaN(e.relativeAtomicMass)) {
			double scaledHeight = (e.relativeAtomicMass / maxRelativeAtomicMass * IMG_WIDTH) - 0.5;
			RectF myRect = new RectF();
			myRect.left = offset.x;
			myRect.top = offset.y + IMG_WIDTH - (float) scaledHeight;
			myRect.right = offset.x + IMG_WIDTH;
			myRect.bottom = offset.y + IMG_WIDTH;
			c.save();
			c.clipRect(myRect);
			if (elementClass == Curiositum.PSE_ELEMENT_CLASS_CURIOSITUM) {
				// the Curiositum shows the plain background
				c.drawColor(getResources().getColor(R.color.relative_atomic_mass_element_background));
			} else {
				c.drawBitmap(elementImages.get(elementClass), elementImageRect, elementImageRect2, bitmapPaint);
			}
			c.restore();
		}
	}

	/**
	 * Draws a row label in the cell left of each element in column 0, and a column label two cells
	 * above each element in row 1. Labels are taken in the order these elements appear in the
	 * elements array; rowIndex and columnIndex advance and wrap at the array lengths. The counters
	 * are not reset between frames, so each frame starts at the same label only when a pass meets
	 * a multiple of seven column-0 elements and of eight row-1 elements.
	 */
	public void drawBitmapForIndexNumbers(PseElement e, Canvas canvas) {
		if (e.xPos == 0) {
			indexNumberRect.left = loc.x - IMG_WIDTH;
			indexNumberRect.top = loc.y;
			indexNumberRect.right = loc.x;
			indexNumberRect.bottom = loc.y + IMG_WIDTH;
			indexPoint.x = (indexNumberRect.left + indexNumberRect.right) / 2;
			// The +10 in unscaled units lowers the row label baseline below the box centre; column
			// labels use the centre itself.
			indexPoint.y = (indexNumberRect.bottom + indexNumberRect.top) / 2 + 10;

			drawIndexNumbers(canvas, zeilen[rowIndex], indexPoint);
			rowIndex++;
			if (rowIndex == (zeilen.length)) {
				rowIndex = 0;
			}
		}
		if (e.yPos == 1) {
			indexNumberRect.left = loc.x;
			indexNumberRect.top = loc.y - IMG_WIDTH * 2;
			indexNumberRect.right = loc.x + IMG_WIDTH;
			indexNumberRect.bottom = loc.y - IMG_WIDTH;
			indexPoint.x = (indexNumberRect.left + indexNumberRect.right) / 2;
			indexPoint.y = (indexNumberRect.bottom + indexNumberRect.top) / 2;
			drawIndexNumbers(canvas, spalten[columnIndex], indexPoint);
			columnIndex++;
			if (columnIndex == (spalten.length)) {
				columnIndex = 0;
			}
		}
	}

	/**
	 * Fills a light grey shape in the cell-wide strip left of column 3 for rows from 5 down. Row 5
	 * gets a triangle whose slanted edge runs from the lower left to the top right. Row 6 gets a
	 * rectangle reaching GAP below the cell, and row 8 a triangle along the top and right edges.
	 * Any other row, such as 7, gets a rectangle extended by half the padding above and below.
	 */
	public void drawBitmapForGreyTriangle(PseElement e, Canvas canvas) {
		if ((e.xPos == 3) && (e.yPos > 4)) {
			// Half the padding; it also widens the strip to the left of the cell.
			float offset = (padding / 2f);
			triangleRect.left = loc.x - IMG_WIDTH - offset;
			triangleRect.top = loc.y;
			triangleRect.right = loc.x;
			triangleRect.bottom = loc.y + IMG_WIDTH;

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStrokeWidth(2);
			p.setColor(getResources().getColor(R.color.grey_light));
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			p.setAntiAlias(true);

			if (e.yPos == 5) {
				Point p1 = new Point();
				p1.x = (int) triangleRect.left;
				p1.y = (int) (triangleRect.bottom + offset);
				Point p2 = new Point();
				p2.x = (int) triangleRect.right;
				p2.y = (int) triangleRect.top;
				Point p3 = new Point();
				p3.x = (int) triangleRect.right;
				p3.y = (int) (triangleRect.bottom + offset);

				Path triangle = new Path();
				triangle.setFillType(Path.FillType.EVEN_ODD);
				triangle.moveTo(p1.x, p1.y);
				triangle.lineTo(p2.x, p2.y);
				triangle.lineTo(p3.x, p3.y);
				triangle.lineTo(p1.x, p1.y);
				triangle.close();
				canvas.drawPath(triangle, p);
			} else if (e.yPos == 6) {
				Point p1 = new Point();
				p1.x = (int) triangleRect.left;
				p1.y = (int) triangleRect.top;
				Point p2 = new Point();
				p2.x = (int) triangleRect.right;
				p2.y = (int) triangleRect.top;
				Point p3 = new Point();
				p3.x = (int) triangleRect.right;
				p3.y = (int) (triangleRect.bottom + GAP);
				Point p4 = new Point();
				p4.x = (int) triangleRect.left;
				p4.y = (int) (triangleRect.bottom + GAP);
				Path triangle = new Path();
				triangle.setFillType(Path.FillType.EVEN_ODD);
				triangle.moveTo(p1.x, p1.y);
				triangle.lineTo(p2.x, p2.y);
				triangle.lineTo(p3.x, p3.y);
				triangle.lineTo(p4.x, p4.y);
				triangle.close();
				canvas.drawPath(triangle, p);
			} else if (e.yPos == 8) {
				Point p1 = new Point();
				p1.x = (int) triangleRect.left;
				p1.y = (int) triangleRect.top;
				Point p2 = new Point();
				p2.x = (int) triangleRect.right;
				p2.y = (int) triangleRect.top;
				Point p3 = new Point();
				p3.x = (int) triangleRect.right;
				p3.y = (int) triangleRect.bottom;

				Path triangle = new Path();
				triangle.setFillType(Path.FillType.EVEN_ODD);
				triangle.moveTo(p1.x, p1.y);
				triangle.lineTo(p2.x, p2.y);
				triangle.lineTo(p3.x, p3.y);
				triangle.lineTo(p1.x, p1.y);
				triangle.close();
				canvas.drawPath(triangle, p);
			} else {
				Point p1 = new Point();
				p1.x = (int) triangleRect.left;
				p1.y = (int) (triangleRect.top - offset);
				Point p2 = new Point();
				p2.x = (int) triangleRect.right;
				p2.y = (int) (triangleRect.top - offset);
				Point p3 = new Point();
				p3.x = (int) triangleRect.right;
				p3.y = (int) (triangleRect.bottom + offset);
				Point p4 = new Point();
				p4.x = (int) triangleRect.left;
				p4.y = (int) (triangleRect.bottom + offset);
				Path triangle = new Path();
				triangle.setFillType(Path.FillType.EVEN_ODD);
				triangle.moveTo(p1.x, p1.y);
				triangle.lineTo(p2.x, p2.y);
				triangle.lineTo(p3.x, p3.y);
				triangle.lineTo(p4.x, p4.y);
				triangle.close();
				canvas.drawPath(triangle, p);
			}
		}
	}

	/**
	 * Draws an empty transparent bitmap the size of one cell into indexNumberRect, which the
	 * caller fills beforehand, then the label text at point with the centred index paint.
	 */
	public void drawIndexNumbers(Canvas canvas, String number, PointF point) {
		canvas.drawBitmap(Bitmap.createBitmap((int) IMG_WIDTH, (int) IMG_WIDTH, Config.ARGB_8888), elementImageRect,
				indexNumberRect, null);
		canvas.drawText(number, (int) point.x, (int) point.y, indexPaint);
	}

	/**
	 * Returns the largest non-NaN atomic radius (when true) or relative atomic mass (when false)
	 * among the first 119 elements, skipping Curiositum instances. Returns 0 when elements is null
	 * or has fewer than 119 entries.
	 */
	private double getMaxValue(boolean atomicRadius) {
		double value = 0;
		if ((elements == null) || (elements.length < 119)) {
			return value;
		}
		for (int i = 0; i < 119; i++) {
			PseElement e = elements[i];
			if (atomicRadius && !Double.isNaN(e.atomicRadius) && (value < e.atomicRadius)
					&& !(e instanceof Curiositum)) {
				value = e.atomicRadius;
			} else if (!atomicRadius && !Double.isNaN(e.relativeAtomicMass) && (value < e.relativeAtomicMass)
					&& !(e instanceof Curiositum)) {
				value = e.relativeAtomicMass;
			}
		}
		return value;
	}

	public void setTouchElementListener(TouchElementListener tel) {
		this.mTouchElementListener = tel;
	}

	public void setClickElementListener(ClickElementListener cel) {
		this.mClickElementListener = cel;
	}

	/**
	 * A view that is not clickable gets the default handling. Down and move hit-test the finger
	 * position and tell the touch listener only when the element under it changes, including a
	 * change to null when the finger leaves the table. Up reports the last remembered element,
	 * possibly null, to the click listener. Other actions go to the superclass and leave
	 * currentPseElement unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable())
			return super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				PseElement e = getElementFromPoint(event.getX(), event.getY());
				if (mTouchElementListener != null) {
					if (currentPseElement != e) {
						mTouchElementListener.onTouch(this, e);
					}
				}
				currentPseElement = e;
				return true;
			case MotionEvent.ACTION_UP:
				if (mClickElementListener != null) {
					mClickElementListener.onClick(this, currentPseElement);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	/**
	 * Turns view coordinates back into grid cells by undoing the scale and offset of onDraw, then
	 * returns the first element among the first 119 at that cell, or null. Each cell includes the
	 * ELEMENT_SPACE gap after it. Example with pitch 60 and GAP 8.29: a local y of 130 gives row
	 * 2, and a y of 450 lies past 7 pitches plus GAP, becomes 441.71 and gives row 7.
	 */
	public PseElement getElementFromPoint(float px, float py) {
		PseElement e = null;

		// Touch coordinates are on screen; onDraw scales the table, so they are unscaled first.
		px /= scale;
		py /= scale;
		if (px < offset.x) {
			return e;
		}
		if (py < offset.y) {
			return e;
		}

		px -= offset.x;
		py -= offset.y;

		// Points below the main table plus GAP have GAP removed so the separate rows line up with
		// their yPos; points inside the GAP band itself are not shifted.
		if (py > ((IMG_WIDTH + ELEMENT_SPACE) * 7.0f) + GAP) {
			py = py - GAP;
		}

		// The int cast truncates toward zero, which acts as flooring here because negative values
		// were rejected above.
		float cellX = (int) ((px) / (IMG_WIDTH + ELEMENT_SPACE));
		float cellY = (int) ((py) / (IMG_WIDTH + ELEMENT_SPACE));
		float x, y;
		for (int i = 0; i < 119; i++) {
			e = elements[i];
			x = e.xPos;
			y = e.yPos;
			if (cellX == x && cellY == y) {
				return e;
			}
		}

		return null;
	}

	/**
	 * Exact grid lookup by xPos and yPos, with no pixel conversion; null if no element among the
	 * first 119 sits there.
	 */
	public PseElement getElementFromPointWithoutOffset(float x, float y) {
		PseElement e = null;

		for (int i = 0; i < 119; i++) {
			e = elements[i];
			if (x == e.xPos && y == e.yPos) {
				return e;
			}
		}

		return null;
	}

	/**
	 * Finds the element for a grid step, where (x, y) is already the target cell, wrapping around
	 * the table edges instead of stopping there. Direction 0 wraps past the right edge, 1 past the
	 * top of a column, 2 past the left edge and 3 past the bottom of a column. Any other direction
	 * returns null.
	 */
	public PseElement getElementFromPointWithoutBorder(float x, float y, int direction) {
		PseElement e = null;
		PseElement neighbour = null;
		// Past column 17 the step continues at column 0 of the next row, and past row 8 it wraps
		// to row 0. If the target cell is empty, neighbour stays the first element in array order
		// lying to its right in that row, since e.yPos - y and neighbour.yPos - y are both zero.
		if (direction == 0) {
			if (x == 18) {
				x = 0;
				y++;
			}
			if (y == 9) {
				y = 0;
			}

			for (int i = 0; i < 119; i++) {
				e = elements[i];
				if (x == e.xPos && y == e.yPos) {
					return e;
				} else if ((y == e.yPos && x < e.xPos)) {
					if (neighbour == null) {
						neighbour = e;
					}
					if ((e.yPos - y) > (neighbour.yPos - y)) {
						neighbour = e;

					}
				}
			}
			return neighbour;
		}

		// y2 collects the top row of column x, and x2 the bottom row of column x - 1, or -1 if
		// that column is empty. A target one row above the top of column x moves to the bottom of
		// the column to its left, or to (17, 8) when there is none; after that only an exact match
		// counts.
		if (direction == 1) {
			float x2 = -1;
			float y2 = 100;

			for (int i = 0; i < 119; i++) {
				e = elements[i];

				if ((x == e.xPos) && (y2 > e.yPos)) {
					y2 = e.yPos;
				}
				if (((x - 1) == e.xPos) && (x2 < e.yPos)) {
					x2 = e.yPos;
				}
			}
			if (y == (y2 - 1) && x2 != -1) {
				x = x - 1;
				y = x2;
			} else if (y == (y2 - 1) && x2 == -1) {
				x = 17;
				y = 8;
			}
			for (int i = 0; i < 119; i++) {
				e = elements[i];
				if (x == e.xPos && y == e.yPos) {
					return e;
				}
			}
			return null;

		}
		if (direction == 2) {
			// A step before column 0, or to x of 2 in rows below 6, continues at column 17 of the
			// previous row, and a step before row 0 wraps to row 8. An empty target falls back to
			// the same-row element with the largest xPos below x.
			if ((x == -1) || ((x == 2) && (y > 6))) {
				x = 17;
				y--;
			}
			if (y == -1) {
				y = 8;
			}

			for (int i = 0; i < 119; i++) {
				e = elements[i];
				if (x == e.xPos && y == e.yPos) {
					return e;
				} else if ((y == e.yPos && x > e.xPos)) {
					if (neighbour == null) {
						neighbour = e;
					}
					if ((x - e.xPos) < (x - neighbour.xPos)) {
						neighbour = e;

					}
				}
			}

			return neighbour;
		}
		if (direction == 3) {

			// xneu collects the bottom row of column x (0 if empty), and yneu the top row of
			// column x + 1 (100 if empty). A target one row below the bottom of column x moves to
			// the top of the next column, or to (0, 0) when there is none.
			float xneu = 0;
			float yneu = 100;

			for (int i = 0; i < 119; i++) {
				e = elements[i];

				if ((x == e.xPos) && (xneu < e.yPos)) {
					xneu = e.yPos;
				}
				if (((x + 1) == e.xPos) && (yneu > e.yPos)) {
					yneu = e.yPos;
				}
			}
			if (y == (xneu + 1) && yneu != 100) {
				x = x + 1;
				y = yneu;
			} else if (y == (xneu + 1) && yneu == 100) {
				x = 0;
				y = 0;
			}
			for (int i = 0; i < 119; i++) {
				e = elements[i];
				if (x == e.xPos && y == e.yPos) {
					return e;
				}
			}
			return null;

		}
		return null;
	}

	/**
	 * Top-left of the element's cell in unscaled table units with the offset added, using the same
	 * GAP rule as onDraw; multiply by scale to get view pixels.
	 */
	public PointF getElementLocalization(PseElement e) {
		PointF p = new PointF(e.xPos * (IMG_WIDTH + ELEMENT_SPACE) + offset.x, e.yPos * (IMG_WIDTH + ELEMENT_SPACE)
				+ offset.y);
		if (e.yPos > 6) {
			p.y += GAP;
		}
		return p;
	}

	public float getElementWidth() {
		return IMG_WIDTH;
	}

	/**
	 * @return the pseViewMode
	 */
	public int getPseViewMode() {
		return mPseViewMode;
	}

	/**
	 * @param pseViewMode
	 *            PSE_VIEW_MODE_NORMAL, PSE_VIEW_MODE_ATOMIC_RADIUS or PSE_VIEW_MODE_ELECTRONEGATIVITY or any
	 *            other PSE_VIEW_MODE_*
	 */
	public void setPseViewMode(int pseViewMode) {
		// Redraws only on an actual change; postInvalidate can also be called from threads other
		// than the UI thread.
		if (this.mPseViewMode != pseViewMode) {
			this.mPseViewMode = pseViewMode;
			postInvalidate();
		}
	}

	public ArrayList<PseElement> getVisibleAtomicElements() {
		return mVisibleAtomicElements;
	}

	/**
	 * Redraws even when the same list is passed again, so changed list contents are picked up.
	 */
	public void setVisibleAtomicElements(ArrayList<PseElement> VisibleAtomicElements) {
		this.mVisibleAtomicElements = VisibleAtomicElements;
		postInvalidate();
	}

	/**
	 * @return the pseElementPropertyFilter
	 */
	public int getPseElementPropertyFilter() {
		return mPseElementPropertyFilter;
	}

	/**
	 * @param pseElementPropertyFilter
	 *            the pseElementPropertyFilter to set
	 */
	public void setPseElementPropertyFilter(int pseElementPropertyFilter) {
		if (this.mPseElementPropertyFilter != pseElementPropertyFilter) {
			this.mPseElementPropertyFilter = pseElementPropertyFilter;
			postInvalidate();
		}
	}

	/**
	 * @return the pseElementClassFilter
	 */
	public int getPseElementClassFilter() {
		return mPseElementClassFilter;
	}

	/**
	 * @param pseElementClassFilter
	 *            the pseElementClassFilter to set
	 */
	public void setPseElementClassFilter(int pseElementClassFilter) {
		if (this.mPseElementClassFilter != pseElementClassFilter) {
			this.mPseElementClassFilter = pseElementClassFilter;
			postInvalidate();
		}
	}

	/**
	 * @return the pseElementGroupFilter
	 */
	public int getPseElementGroupFilter() {
		return mPseElementGroupFilter;
	}

	/**
	 * @param pseElementGroupFilter
	 *            the pseElementGroupFilter to set
	 */
	public void setPseElementGroupFilter(int pseElementGroupFilter) {
		if (this.mPseElementGroupFilter != pseElementGroupFilter) {
			this.mPseElementGroupFilter = pseElementGroupFilter;
			postInvalidate();
		}
	}

	/**
	 * @return the PseElementMassRangeFilter
	 */
	public int getPseElementMassRangeFilter() {
		return mPseElementMassRangeFilter;
	}

	/**
	 * @param PseElementMassRangeFilter
	 *            the PseElementMassRangeFilter to set
	 */
	public void setPseElementMassRangeFilter(int PseElementMassRangeFilter) {
		if (this.mPseElementMassRangeFilter != PseElementMassRangeFilter) {
			this.mPseElementMassRangeFilter = PseElementMassRangeFilter;
			postInvalidate();
		}
	}

	/**
	 * @return the mode mTemperatureFilter
	 */
	public int getTemperatureFilter() {
		return mTemperatureFilter;
	}

	/**
	 * @param TemperatureFilter
	 *            the temperature filter to set
	 */
	public void setTemperatureFilter(int TemperatureFilter) {
		if (getTemperatureFilter() != TemperatureFilter) {
			this.mTemperatureFilter = TemperatureFilter;
			this.postInvalidate();
		}
	}

	/**
	 * @return the year filter
	 */
	public int getDiscoveryYearFilter() {
		return mDiscoveryYearFilter;
	}

	/**
	 * @param DiscoveryYearFilter
	 *            the DiscoveryYearFilter to set
	 */
	public void setDiscoveryYearFilter(int DiscoveryYearFilter) {
		// In discovery mode, elements discovered after this year draw as tile 0.
		if (getDiscoveryYearFilter() != DiscoveryYearFilter) {
			this.mDiscoveryYearFilter = DiscoveryYearFilter;
			this.postInvalidate();
		}
	}

	/**
	 * @return the mode mDiscoveryMode
	 */
	public int getDiscoverMode() {
		return mDiscoveryMode;
	}

	/**
	 * @param pseDiscoverMode
	 *            the discovery mode to set
	 */
	public void setDiscoverMode(int pseDiscoverMode) {
		// Takes a PSE_VIEW_DISCOVERY_MODE_* value; it matters only while the view mode is
		// PSE_VIEW_MODE_DISCOVERY.
		if (getDiscoverMode() != pseDiscoverMode) {
			this.mDiscoveryMode = pseDiscoverMode;
			this.postInvalidate();
		}
	}

	/**
	 * Releases every tile and empties the list. Drawing afterwards would throw on
	 * elementImages.get, so call this only when the view will no longer draw.
	 */
	public void recycle() {
		for (Bitmap bitmap : elementImages) {
			bitmap.recycle();
		}
		elementImages.clear();
	}

	public void setSelectedElement(PseElement e) {
		// Does not invalidate; the highlight appears at the next redraw in the position mode.
		selectedElement = e;

	}

	public PseElement getSelectedElement() {
		return selectedElement;
	}

	/**
	 * Returns the first Curiositum instance in elements, or null when there is none or elements is
	 * null or empty.
	 */
	public Curiositum getCuriositum() {
		if (elements != null && elements.length > 0) {
			for (PseElement element : elements) {
				if (element instanceof Curiositum) {
					return (Curiositum) element;
				}
			}
		}
		return null;
	}

}
