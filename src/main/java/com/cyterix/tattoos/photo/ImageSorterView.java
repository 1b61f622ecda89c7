/*
 * A custom view keeps an ordered list of bitmap images that the user drags, scales and rotates by
 * touch. Touch events go to a MultiTouchController, which calls back into
 * getDraggableObjectAtPoint, getPositionAndScale, setPositionAndScale and the select methods to
 * find, read and update an image's pose. List order is draw order: onDraw paints from first to
 * last and hit testing walks from last to first, so selecting an image moves it to the end. Each
 * inner Img stores a centre, scale and angle plus an axis-aligned box that draw and containsPoint
 * use. load must give an Img its bitmap before any setPos call.
 */
package com.cyterix.tattoos.photo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.cyterix.tattoos.photo.MultiTouchController.MultiTouchObjectCanvas;
import com.cyterix.tattoos.photo.MultiTouchController.PointInfo;
import com.cyterix.tattoos.photo.MultiTouchController.PositionAndScale;

import java.util.ArrayList;

/**
 * View holding images that can be dragged, scaled and rotated with
 * MultiTouchController.
 */
public class ImageSorterView extends View implements
		MultiTouchObjectCanvas<ImageSorterView.Img> {
	/**
	 * Copy of the latest touch passed to the select and setPositionAndScale callbacks; the debug
	 * overlay in onDraw reads it.
	 */
	private PointInfo currTouchPoint;
	/** Constants defining the interpretation of multi-touch info. */
	private static final int UI_MODE_ROTATE = 1;
	/**
	 * The modes are bit flags tested with &. mUIMode starts and stays at rotate only, so
	 * anisotropic scaling is off.
	 */
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
	/** Current mode of the UI as determined by the multi-touch. */
	private int mUIMode = UI_MODE_ROTATE;
	public MultiTouchController<Img> mMultiTouchController;
	private Img mPinchWidget;

	
	/** The collection of image which the user can drag around */
	public ArrayList<Img> mImages = new ArrayList<Img>();

	/** Drawing tools */
	private Paint mLinePaintSingleTouch;
	private boolean mShowDebugInfo = false;
	private Paint mLinePaintMultiTouchCoords, mLinePaintMultiTouchCenter,
			mLinePaintCrossHairs;

	/** Sizing variables */
	private int mWidth, mHeight;
	/**
	 * Static and set only by the one-argument constructor, so it holds the context of the last
	 * view built that way. init uses the per-instance mContext instead.
	 */
	static Context context;

	/** Constructor required to use this view in xml layout */

	public ImageSorterView(Context context, AttributeSet attrs, int defStyle) {
		// Every constructor chains here, so mContext is set and init runs once per view.
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public ImageSorterView(Context context) {
		this(context, null);
		ImageSorterView.context = context;
	}

	public ImageSorterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Context mContext;

	/** Initialize the view */
	private void init() {

		mLinePaintSingleTouch = new Paint();
		mShowDebugInfo = false;
		mLinePaintMultiTouchCoords = new Paint();
		mLinePaintMultiTouchCenter = new Paint();
		mLinePaintCrossHairs = new Paint();
		// Debug marks: one finger green, each of two fingers yellow, their midpoint red, and
		// cyan cross-hairs through the touch.
		mLinePaintSingleTouch.setColor(Color.GREEN);
		mLinePaintMultiTouchCoords.setColor(Color.YELLOW);
		mLinePaintMultiTouchCenter.setColor(Color.RED);
		mLinePaintCrossHairs.setColor(Color.CYAN);
		mLinePaintCrossHairs.setStrokeWidth(3);

		mContext.getResources();

		mMultiTouchController = new MultiTouchController<Img>(this);
		currTouchPoint = new PointInfo();
		mUIMode = UI_MODE_ROTATE;

	}

	public void setPinchWidget(Bitmap bmp) {
		// The new image is inserted at index size-1, just below the current topmost image, or at 0
		// when the list is empty. With three images, the new one lands at index 2 and the old top
		// moves to 3, so it stays on top.
		int lastIndex = mImages.size() - 1;
		if (lastIndex < 0)
			lastIndex = 0;

		mPinchWidget = new Img(bmp);
		mImages.add(lastIndex, mPinchWidget);
		// load must come before any setPos, because the Img constructor leaves the bitmap unset
		// and setPos reads its size.
		mImages.get(lastIndex).load(bmp);
	}

	
	
	public Img selectedImg;

	public void removeDrawable(Img myimg) {
		int countImg = mImages.size();
		for (int i = 0; i < countImg; i++) {
			// Img does not override equals, so only the same instance matches. Breaking after the
			// removal stops the loop from indexing the shortened list.
			if (mImages.get(i).equals(myimg)) {
				mImages.get(i).unload();
				mImages.remove(myimg);
				break;
			}
		}
	}

	

	public void toggleShowDebugInfo() {
		mShowDebugInfo = !mShowDebugInfo;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		mHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * Drops each image's bitmap but keeps the Img objects in the list, so their poses survive and
	 * draw simply skips them.
	 */
	public void unloadImages() {

		int countImg = mImages.size();
		for (int i = 0; i < countImg; i++) {
			mImages.get(i).unload();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int countImg = mImages.size();
		for (int i = 0; i < countImg; i++) {
			mImages.get(i).draw(canvas);
		}

		// The overlay draws only while a touch is down. With two fingers, it circles each finger
		// and marks the getX/getY point with a smaller red circle.
		if (mShowDebugInfo && currTouchPoint.isDown()) {
			float x = currTouchPoint.getX(), y = currTouchPoint.getY();
			canvas.drawLine(0, y, mWidth, y, mLinePaintCrossHairs);
			canvas.drawLine(x, 0, x, mHeight, mLinePaintCrossHairs);
			if (currTouchPoint.isMultiTouch()) {
				for (int i = 0; i < 2; i++)
					canvas.drawCircle(currTouchPoint.getXs()[i], currTouchPoint.getYs()[i], 30,
							mLinePaintMultiTouchCoords);
				canvas.drawCircle(x, y, 12, mLinePaintMultiTouchCenter);
			} else {
				canvas.drawCircle(x, y, 30, mLinePaintSingleTouch);
			}
		}

		// Requesting another draw at the end of every onDraw makes the view redraw continuously,
		// not only after a pose changes.
		invalidate();
	}

	/** Pass touch events to the MT controller */
	public boolean onTouchEvent(MotionEvent event) {
		return mMultiTouchController.onTouchEvent(event);
	}

	/**
	 * Get the Drawable at the touched position in z order topmost first.
	 * Return the selected image else return null.
	 */

	public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
		float x = touchPoint.getX();
		float y = touchPoint.getY();
		int n = mImages.size();
		Img im;
		// Walks from the end of the list, which is the topmost drawn image, so overlapping images
		// resolve to the one on top. Returns null when no image contains the point.
		for (int i = n - 1; i >= 0; i--) {
			im = mImages.get(i);
			if (im.containsPoint(x, y)) {
				return im;
			}
		}
		return null;
	}

	/** Get the image's drawing position */
	public void getPositionAndScale(Img img,
			PositionAndScale objPosAndScaleOut) {

		// With mUIMode 1, (1 & 2) == 0 is true, so uniform scaling and rotation are enabled and
		// per-axis scaling is not. Img keeps a single scale factor, so the averaged scale and both
		// axis scales all equal it.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(img.getScaleFactor() + img.getScaleFactor()) / 2,
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
				img.getScaleFactor(), img.getScaleFactor(),
				(mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
	}

	/**
	 * Set the image draw position and/or scale and/or rotation.
	 */

	public boolean setPositionAndScale(Img img,
			PositionAndScale newImgPosAndScale, PointInfo touchPoint) {

		currTouchPoint.set(touchPoint);

		// Img.setPos always returns true, so every update triggers a redraw.
		boolean ok = img.setPos(newImgPosAndScale, mUIMode,
				UI_MODE_ANISOTROPIC_SCALE, touchPoint.isMultiTouch());

		if (ok) {
			invalidate();
		}
		return ok;
	}

	public void selectObject(Img obj, PointInfo touchPoint) {

		currTouchPoint.set(touchPoint);
		if (obj != null) {
			// Removing and then appending moves the image to the end of the list, so it is drawn
			// last and is first for hit tests.
			mImages.remove(obj);
			mImages.add(obj);
		}
		invalidate();
	}

	@Override
	public void selectObjectOnFront(Img obj, PointInfo touchPoint,
			boolean isFrontLayerOnly) {
		currTouchPoint.set(touchPoint);
		if (obj != null) {
			mImages.remove(obj);
			mImages.add(obj);
		}
		invalidate();

		int countImg = mImages.size();
		int lastIndex = countImg - 1;
		// selectedImg becomes whatever image is now last, which is obj when obj is non-null.
		selectedImg = mImages.get(lastIndex);
	}

	/**
	 * Handles a drawable
	 */
	class Img {

		private Bitmap mImage;
		private String resId;
		private boolean firstLoad;
		/**
		 * Pixel margin used to place new images away from the display edges and to pull reloaded
		 * off-screen images back.
		 */
		private static final float SCREEN_MARGIN = 100;
		private static final long serialVersionUID = 1L;

		/** image position and scale */
		private float mCenterX = 0, mCenterY = 0, mScaleFactor = 1.0f, mAngle = 0.0f;
		/** Bounding box in screen coords */
		private float mMinX, mMinY, mMaxX, mMaxY;
		private int mDisplayWidth;
		private int mDisplayHeight;
		private int width;
		private int height;

		public Img() {

		}

		public Img(Bitmap bmp) {
			// Only the bitmap's string form and the screen size are recorded here; load attaches
			// the bitmap itself, and firstLoad makes that first load pick a random pose.
			resId = bmp.toString();

			firstLoad = true;
			getMetrics();
		}

		public void init(Resources res) {

			getMetrics();
			float cx = mCenterX;
			float cy = mCenterY;
			// A zero centre coordinate counts as unset and is replaced by the display centre; for
			// example, x becomes 540 on a 1080-pixel-wide display. The res argument is not read,
			// and a bitmap must already be loaded.
			if (cx == 0)
				cx = mDisplayWidth * 0.5f;
			if (cy == 0)
				cy = mDisplayHeight * 0.5f;
			setPos(cx, cy, mScaleFactor, mScaleFactor, mAngle);
		}

		/** Free the memory used by the image */

		public void unload() {
			this.mImage = null;
		}

		private void getMetrics() {
			Resources res = getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			// Landscape takes the longer side as the width and portrait takes the shorter, so the
			// values follow the current orientation whichever way the metrics report them.
			mDisplayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
					.max(metrics.widthPixels, metrics.heightPixels) : Math
					.min(metrics.widthPixels, metrics.heightPixels);
			mDisplayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
					.min(metrics.widthPixels, metrics.heightPixels) : Math
					.max(metrics.widthPixels, metrics.heightPixels);
		}

		/** Set the position and scale of an image in screen coordinates */

		public boolean setPos(PositionAndScale newImgPosAndScale, int uiMode,
				int anisotropicScaleMode, boolean isMultitouch) {

			float newCenterX = newImgPosAndScale.getXOff();
			float newCenterY = newImgPosAndScale.getYOff();
			// With two fingers the centre stays put, so a pinch only scales and rotates the image.
			// A single finger moves the image to the controller's offsets.
			if(isMultitouch)
			{
				newCenterX = mCenterX; newCenterY = mCenterY;
		}
			// When the anisotropic bit is set, per-axis scales are used. With mode 1 and flag 2
			// the test is 0, so getScale is used for both axes.
			return setPos(newCenterX, newCenterY, (uiMode & anisotropicScaleMode) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
					(uiMode & anisotropicScaleMode) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),newImgPosAndScale.getAngle());
		}

		
		private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
			// The half-sizes use integer division before scaling. A 100x60 bitmap at scale 2
			// centred at (300, 400) gives a box of 200..400 by 340..460. Only scaleX is stored, so
			// scaleY shapes the box but not mScaleFactor.
			float ws = (mImage.getWidth() / 2) * scaleX;
			float hs = (mImage.getHeight() / 2) * scaleY;

			float newMinX = centerX - ws;
			float newMinY = centerY - hs;
			float newMaxX = centerX + ws;
			float newMaxY = centerY + hs;
			
			mCenterX = centerX;
			mCenterY = centerY;
			mScaleFactor = scaleX;
			mAngle = angle;
			mMinX = newMinX;
			mMinY = newMinY;
			mMaxX = newMaxX;
			mMaxY = newMaxY;
			return true;
		}

		/** Check if scrnX, scrnY is inside the bounds of the image */
		public boolean containsPoint(float scrnX, float scrnY) {

			// Tests the unrotated box, so on a rotated image, points outside the drawn shape but
			// inside the box still count as hits.
			return (scrnX >= mMinX && scrnX <= mMaxX && scrnY >= mMinY && scrnY <= mMaxY);
		}

		/** Draw the image to the screen */

		public void draw(Canvas canvas) {

			float centerX = (mMaxX + mMinX) / 2.0f;
			float centerY = (mMaxY + mMinY) / 2.0f;

			// save and restore keep this image's rotation from carrying over to images drawn after
			// it.
			canvas.save();
			canvas.translate(centerX, centerY);
			// The image rotates about its box centre so it turns in place. The angle is stored in
			// radians, so pi/2 becomes 90 degrees.
			canvas.rotate(mAngle * 180.0f / (float) Math.PI);
			canvas.translate(-centerX, -centerY);

			// An unloaded image keeps its pose but draws nothing.
			if (mImage != null) {
				Rect src = new Rect(0, 0, mImage.getWidth(),
						mImage.getHeight());
				Rect dst = new Rect((int) mMinX, (int) mMinY, (int) mMaxX,
						(int) mMaxY);
				canvas.drawBitmap(mImage, src, dst, null);
			}
			canvas.restore();

		}

		public void load(Bitmap bmp) {
			getMetrics();
			setImage(bmp);
			this.width = bmp.getWidth();
			this.height = bmp.getHeight();
			float x, y;
			float Sc = 0.0f;
			float an = 0.0f;

			if (firstLoad) {

				// A first load picks a random centre at least SCREEN_MARGIN from each edge. The
				// scale is 0.2 plus a random fraction of 0.3 times the ratio of display size to
				// bitmap size: for a 1920-pixel display side and a 200-pixel bitmap side the ratio
				// is 9.6, so the scale falls between 0.2 and 3.08.
				x = SCREEN_MARGIN + (float) (Math.random() * (mDisplayWidth - 2 * SCREEN_MARGIN));
				y = SCREEN_MARGIN + (float) (Math.random() * (mDisplayHeight- 2 * SCREEN_MARGIN));
				Sc = (float) ((float) Math.max(mDisplayWidth, mDisplayHeight)
						/ Math.max(width, height) * Math.random() * 0.3 + 0.2);

				firstLoad = false;

			} else {
				// A reload keeps the previous pose, but on any axis where the box lies wholly past
				// the margin line, the centre moves onto that line. For example, an mMaxX of 50
				// sets x to 100.
				x = mCenterX;
				y = mCenterY;
				Sc = mScaleFactor;
				 an = mAngle;

				// Fix position 

				if (mMaxX < SCREEN_MARGIN)
					x = SCREEN_MARGIN;
				else if (mMinX > mDisplayWidth - SCREEN_MARGIN)
					x = mDisplayWidth - SCREEN_MARGIN;

				if (mMaxY < SCREEN_MARGIN)
					y = SCREEN_MARGIN;
				else if (mMinY > mDisplayHeight - SCREEN_MARGIN)
					y = mDisplayHeight - SCREEN_MARGIN;

			}

			// Sc is passed for both axes, so the box always uses one uniform scale.
			setPos(x, y, Sc, Sc, an);

		}

		public void setCenterX(float mCenterX) {
			this.mCenterX = mCenterX;
		}

		public float getCenterX() {
			return mCenterX;
		}

		public float getCenterY() {
			return mCenterY;
		}

		public void setCenterY(float mCenterY) {
			this.mCenterY = mCenterY;
		}

		public float getScaleFactor() {
			return mScaleFactor;
		}

		public void setScaleFactor(float mScaleFactor) {
			this.mScaleFactor = mScaleFactor;
		}

		public float getAngle() {
			return mAngle;
		}

		public void setAngle(float mAngle) {
			this.mAngle = mAngle;
		}

		public float getMinX() {
			return mMinX;
		}

		public float getMaxX() {
			return mMaxX;
		}

		public float getMinY() {
			return mMinY;
		}

		public float getMaxY() {
			return mMaxY;
		}

		public Bitmap getImage() {
			return mImage;
		}

		public void setImage(Bitmap mImage) {
			this.mImage = mImage;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
