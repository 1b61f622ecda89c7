/*
 * Holds one gesture's state. On the first finger down it asks the canvas for the object under that
 * finger and records the object's values and the touch as the gesture's start. On every move it
 * hands the canvas those start values, changed by how far the fingers have moved since then.
 * PointInfo is a snapshot of at most two fingers taken from each MotionEvent, and PositionAndScale
 * carries an object's values in both directions. Only the values the canvas flags as changeable
 * are ever altered.
 */
package com.cyterix.tattoos.photo;

import android.view.MotionEvent;

/**
 * Turns a view's touch events into drags, pinches and rotations of the object under the first
 * finger. One finger moves the object's centre by the finger's displacement; with two, its scale
 * follows the ratio of the fingers' distance to their distance at the gesture's start and its
 * angle turns with the line between them. A finger added or lifted mid-gesture starts the
 * gesture afresh from the object's current values, so the object does not jump.
 */
public class MultiTouchController<T> {

	/** The view whose objects are dragged; the controller reads and sets them through it. */
	public interface MultiTouchObjectCanvas<T> {
		/** The object under the touch point, or null when there is none. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Fills objPosAndScaleOut with the object's values and the flags of what may change. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/**
		 * This receives the moved values on every ACTION_MOVE in the same reused PositionAndScale
		 * instance, so a canvas that keeps them must copy the numbers.
		 */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale,
				PointInfo touchPoint);

		/** Called with null when a touch starts on no object and when the last finger lifts. */
		void selectObject(T obj, PointInfo touchPoint);

		/**
		 * It is called only on ACTION_DOWN over an object, always with true, and before the
		 * gesture's start values are read from that object.
		 */
		void selectObjectOnFront(T obj, PointInfo touchPoint, boolean isFrontLayerOnly);
	}

	private final MultiTouchObjectCanvas<T> objectCanvas;
	/**
	 * This is refilled from every event before the switch, so startGesture and movedPosAndScale
	 * always see the current event's fingers.
	 */
	private final PointInfo currPt = new PointInfo();
	/**
	 * This is a copy of currPt taken at the gesture's start, and it is what every move is measured
	 * from.
	 */
	private final PointInfo startPt = new PointInfo();
	private final PositionAndScale startPosAndScale = new PositionAndScale();
	/**
	 * It is reused as the output of every move rather than allocated per event.
	 */
	private final PositionAndScale newPosAndScale = new PositionAndScale();
	private T selectedObject;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	/**
	 * It returns true for every handled action, even a down on empty space, so the view keeps
	 * receiving the rest of the gesture; other actions return false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		currPt.set(event, action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			if (selectedObject == null) {
				objectCanvas.selectObject(null, currPt);
			} else {
				objectCanvas.selectObjectOnFront(selectedObject, currPt, true);
				startGesture();
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// This re-bases the gesture so the object does not jump. After a pinch with the
			// midpoint at (150,150), lifting the second finger leaves currPt at the remaining
			// finger (150,110). Measured against the old start, that would shift the object by 40.
			// After re-basing, a move to (160,120) shifts the centre by exactly (10,10).
			if (selectedObject != null)
				startGesture();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (selectedObject != null)
				objectCanvas.setPositionAndScale(selectedObject, movedPosAndScale(), currPt);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing this makes later moves do nothing until a new ACTION_DOWN finds an object.
			selectedObject = null;
			objectCanvas.selectObject(null, currPt);
			return true;
		default:
			return false;
		}
	}

	private void startGesture() {
		// The object's values and startPt are taken at the same moment, so right after a start
		// every delta is zero.
		objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
		startPt.set(currPt);
	}

	/** The start values moved by the fingers since the gesture's start, as the flags allow. */
	private PositionAndScale movedPosAndScale() {
		PositionAndScale s = startPosAndScale;
		boolean multi = currPt.isMultiTouch();
		// For example, fingers 40 apart at the start and 80 apart now give a ratio of 2, so the
		// scale doubles.
		float ratio = multi ? ratio(currPt.getDistance(), startPt.getDistance()) : 1;
		float ratioX = multi ? ratio(currPt.getSpanX(), startPt.getSpanX()) : 1;
		float ratioY = multi ? ratio(currPt.getSpanY(), startPt.getSpanY()) : 1;
		// With fingers at (130,150) and (170,150) the start angle is 0. Moving them to (150,110)
		// and (150,190) gives atan2(80,0) = π/2, so the object turns a quarter turn.
		float turn = multi ? currPt.getAngle() - startPt.getAngle() : 0;
		// The centre follows the finger, or with two fingers their midpoint. A pinch that keeps
		// the midpoint fixed therefore leaves the centre where it is.
		newPosAndScale.set(s.xOff + currPt.x - startPt.x, s.yOff + currPt.y - startPt.y,
				s.updateScale, s.updateScale ? s.scale * ratio : s.scale,
				s.updateScaleXY, s.updateScaleXY ? s.scaleX * ratioX : s.scaleX,
				s.updateScaleXY ? s.scaleY * ratioY : s.scaleY,
				s.updateAngle, s.updateAngle ? s.angle + turn : s.angle);
		return newPosAndScale;
	}

	private static float ratio(float now, float atStart) {
		// A zero start length, such as two fingers at one point or a zero span along one axis,
		// gives a ratio of 1 instead of dividing by zero.
		return atStart == 0 ? 1 : now / atStart;
	}

	/** The touch as it is now: up to two fingers, and their midpoint. */
	public static class PointInfo {
		private int numPoints;
		private final float[] xs = new float[2], ys = new float[2];
		private float x, y;
		private boolean down;

		/** Reads the event's fingers, leaving out the one that ACTION_POINTER_UP lifts. */
		private void set(MotionEvent event, int action) {
			// On ACTION_POINTER_UP the event still reports the finger that is lifting, so it is
			// skipped and numPoints counts only the fingers that remain.
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			numPoints = 0;
			// Any fingers beyond the first two that are read are ignored.
			for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
				if (i != lifted) {
					xs[numPoints] = event.getX(i);
					ys[numPoints++] = event.getY(i);
				}
			}
			x = isMultiTouch() ? (xs[0] + xs[1]) / 2 : xs[0];
			y = isMultiTouch() ? (ys[0] + ys[1]) / 2 : ys[0];
			// This is false only for the last lift or a cancel; ACTION_POINTER_UP keeps it true.
			down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public void set(PointInfo other) {
			numPoints = other.numPoints;
			// The coordinates are copied, not the arrays, so startPt keeps its values when currPt
			// is refilled by later events.
			System.arraycopy(other.xs, 0, xs, 0, 2);
			System.arraycopy(other.ys, 0, ys, 0, 2);
			x = other.x;
			y = other.y;
			down = other.down;
		}

		/** The finger, or with two the midpoint between them */
		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		/** Each finger's x; with one finger only the first counts */
		public float[] getXs() {
			// This returns the internal array, which the next event overwrites.
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public boolean isMultiTouch() {
			return numPoints == 2;
		}

		public boolean isDown() {
			return down;
		}

		private float getSpanX() {
			// The spans are absolute, so fingers crossing over each other never give a negative
			// scale ratio.
			return Math.abs(xs[1] - xs[0]);
		}

		private float getSpanY() {
			return Math.abs(ys[1] - ys[0]);
		}

		private float getDistance() {
			return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
		}

		/** Angle of the line from the first finger to the second, in radians */
		private float getAngle() {
			return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}
	}

	/** An object's centre, scale and angle (radians), with flags of which scale and angle apply. */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		/**
		 * The argument order pairs each flag with the value it governs; scaleX and scaleY share
		 * the updateScaleXY flag.
		 */
		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle,
				float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}
}
