/*
 * Robolectric tests that drive the launched activity through gallery clicks and synthetic
 * MotionEvents, then check the view's image list, centres, scale, angle and drawn pixels. Gallery
 * clicks go through the adapter's click handler. Touches go through the view's dispatchTouchEvent
 * and so through MultiTouchController. place sets an image's centre directly, at scale 1 and angle
 * 0, so a gesture starts from known numbers. Every test begins with a freshly launched activity.
 */
package com.cyterix.tattoos.photo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Gallery;
import com.cyterix.tattoos.photo.ImageSorterView.Img;
import com.cyterix.tattoos.photo.MultiTouchController.PointInfo;
import com.cyterix.tattoos.photo.MultiTouchController.PositionAndScale;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSorterActivityTest {
	private ImageSorterActivity activity;
	private ImageSorterView sorter;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(ImageSorterActivity.class).setup().get();
		// Running the posted main-thread work first makes the activity's state settled before any
		// assertion.
		shadowOf(getMainLooper()).idle();
		// This is read after setup, so it holds the view created by this test's onCreate.
		sorter = ImageSorterActivity.imageSorter;
	}

	private void tap(int position) {
		Gallery gallery = ImageSorterActivity.galleryTattoo;
		// The position is passed as both the position and the id of the click.
		gallery.performItemClick(gallery.getSelectedView(), position, position);
		shadowOf(getMainLooper()).idle();
	}

	private Bitmap tattoo(int position) {
		return ((BitmapDrawable) activity.getDrawable(GalleryTattooAdapter.tattos[position])).getBitmap();
	}

	/** Fingers at x0,y0[,x1,y1]; action may carry a pointer index. */
	private boolean touch(int action, float... xy) {
		// One finger per x,y pair; the pointer ids 0..n-1 equal their indices.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return sorter.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * When ORed into ACTION_POINTER_DOWN or ACTION_POINTER_UP, this names pointer index 1 as the
	 * finger going down or up, which is what getActionIndex then reads.
	 */
	private static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	private void place(Img img, float x, float y) {
		PositionAndScale at = new PositionAndScale();
		// The image is centred at x,y with uniform scale 1 and angle 0, and per-axis scaling is
		// not allowed.
		at.set(x, y, true, 1, false, 1, 1, true, 0);
		sorter.setPositionAndScale(img, at, new PointInfo());
	}

	@Test
	public void tapOnTattooAddsItsImageAboveTheDrawingArea() {
		tap(3);
		assertEquals(1, sorter.mImages.size());
		assertTrue(sorter.mImages.get(0).getImage().sameAs(tattoo(3)));
		FrameLayout frame = ImageSorterActivity.frame_layout;
		assertSame(sorter, frame.getChildAt(frame.getChildCount() - 1));

		tap(10);
		assertEquals(2, sorter.mImages.size());
		// The new image goes below the topmost one.
		assertTrue(sorter.mImages.get(0).getImage().sameAs(tattoo(10)));
		assertTrue(sorter.mImages.get(1).getImage().sameAs(tattoo(3)));
		// Each lands at a random centre of its own.
		assertNotEquals(sorter.mImages.get(0).getCenterX(), sorter.mImages.get(1).getCenterX(), 0);
	}

	@Test
	public void dragMovesTouchedTattooByFingerAndRaisesIt() {
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		tap(3);
		tap(10);
		Img bottom = sorter.mImages.get(0), top = sorter.mImages.get(1);
		place(bottom, 60, 60);
		place(top, 200, 200);
		// The scale is captured here to prove that a one-finger drag leaves it untouched.
		float scale = bottom.getScaleFactor();

		// Empty space: nothing moves, nothing is selected.
		touch(MotionEvent.ACTION_DOWN, 150, 20);
		touch(MotionEvent.ACTION_MOVE, 180, 40);
		touch(MotionEvent.ACTION_UP, 180, 40);
		assertNull(sorter.selectedImg);
		assertEquals(200, top.getCenterX(), 0);
		assertEquals(60, bottom.getCenterX(), 0);

		// The finger lands inside bottom, which is centred at (60,60), and far from top. Both
		// moves are measured from this down point, so the total (30,40) carries the centre to
		// (90,100).
		assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 70));
		touch(MotionEvent.ACTION_MOVE, 70, 100);
		touch(MotionEvent.ACTION_MOVE, 80, 110);
		touch(MotionEvent.ACTION_UP, 80, 110);
		assertEquals(90, bottom.getCenterX(), 0.01);
		assertEquals(100, bottom.getCenterY(), 0.01);
		assertEquals(scale, bottom.getScaleFactor(), 0);
		assertEquals(0, bottom.getAngle(), 0);
		assertSame(bottom, sorter.selectedImg);
		// The touched image is moved to the end of the list, which is the position the test treats
		// as raised.
		assertSame(bottom, sorter.mImages.get(1));
		assertEquals(200, top.getCenterX(), 0);
	}

	@Test
	public void twoFingersPinchAndRotateAboutTheCentreAndLiftingOneDoesNotJump() {
		tap(3);
		Img img = sorter.mImages.get(0);
		place(img, 150, 150);

		// The fingers are 40 apart and their midpoint (150,150) is the centre. The next move
		// spreads them to 80 apart, which gives scale 2.
		touch(MotionEvent.ACTION_DOWN, 130, 150);
		touch(MotionEvent.ACTION_POINTER_DOWN | SECOND, 130, 150, 170, 150);
		touch(MotionEvent.ACTION_MOVE, 110, 160, 190, 160);
		assertEquals(2, img.getScaleFactor(), 0.001);
		assertEquals(0, img.getAngle(), 0.001);

		// The midpoint is back at (150,150) and the line between the fingers is now vertical, so
		// the angle is π/2 and the centre is unchanged.
		touch(MotionEvent.ACTION_MOVE, 150, 110, 150, 190);
		assertEquals(2, img.getScaleFactor(), 0.001);
		assertEquals(Math.PI / 2, img.getAngle(), 0.001);
		assertEquals(150, img.getCenterX(), 0);
		assertEquals(150, img.getCenterY(), 0);

		// The remaining finger drags on from where the tattoo is.
		touch(MotionEvent.ACTION_POINTER_UP | SECOND, 150, 110, 150, 190);
		// The remaining finger, now at (150,110), is the new start, so moving it by (10,10) puts
		// the centre at (160,160) with the scale and angle kept.
		touch(MotionEvent.ACTION_MOVE, 160, 120);
		assertEquals(160, img.getCenterX(), 0.01);
		assertEquals(160, img.getCenterY(), 0.01);
		assertEquals(2, img.getScaleFactor(), 0.001);
		assertEquals(Math.PI / 2, img.getAngle(), 0.001);
	}

	private Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(sorter.getWidth(), sorter.getHeight(), Bitmap.Config.ARGB_8888);
		sorter.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void debugMarksShowWhileFingerIsDownAndDebugInfoIsOn() {
		tap(3);
		// Left of and above the tattoo, whose centre lands at least 100 px from each edge.
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		// The checked pixels share the finger's column (5,200) and row (250,5), away from the
		// tattoo.
		assertNotEquals(Color.CYAN, screen().getPixel(5, 200));

		sorter.toggleShowDebugInfo();
		// The marks appear on the next draw while the finger is still down, with no further touch
		// event needed.
		assertEquals(Color.CYAN, screen().getPixel(5, 200));
		assertEquals(Color.CYAN, screen().getPixel(250, 5));

		touch(MotionEvent.ACTION_UP, 5, 5);
		assertNotEquals(Color.CYAN, screen().getPixel(5, 200));
	}

	@Test
	public void unloadImagesFreesEveryBitmap() {
		tap(3);
		tap(10);
		PositionAndScale turned = new PositionAndScale();
		// The first image is turned a quarter turn before unloading, so that any leftover rotation
		// would show in the later drawing.
		turned.set(50, 50, true, 1, false, 1, 1, true, (float) Math.PI / 2);
		sorter.setPositionAndScale(sorter.mImages.get(0), turned, new PointInfo());
		sorter.unloadImages();
		for (Img img : sorter.mImages)
			assertNull(img.getImage());

		// An unloaded image's turn does not carry over to the images drawn after it.
		tap(5);
		// A new image goes just below the last entry, so index 1 is tattoo 5. Drawn unturned at
		// scale 1, its pixel is expected at its centre.
		place(sorter.mImages.get(1), 200, 200);
		assertEquals(tattoo(5).getPixel(32, 32), screen().getPixel(200, 200));
	}

	@Test
	public void removeDrawableRemovesAnyImageAndKeepsTheOthersInOrder() {
		tap(1);
		tap(2);
		tap(3);
		// The list is copied before removal, because a subList view would change along with the
		// list.
		List<Img> others = new ArrayList<Img>(sorter.mImages.subList(1, 3));
		sorter.removeDrawable(sorter.mImages.get(0));
		assertEquals(others, sorter.mImages);
	}
}
