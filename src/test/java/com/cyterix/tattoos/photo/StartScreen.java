/*
 * Launches the activity once and replays gallery clicks read from a system property, idling the
 * main looper after each one so their effects show in the printed count and the picture. It then
 * draws the whole decor view into an ARGB_8888 bitmap and writes it out as a PNG.
 */
package com.cyterix.tattoos.photo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Gallery;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the phone: launches ImageSorterActivity, taps the gallery
 * positions given as -Dtaps=3,10, prints how many images the drawing area holds and saves the
 * window as the screen shows it to target/screen.png. Its name keeps it out of the normal test
 * run; run it with: mvn -B test -Dtest=StartScreen -Dtaps=3,10
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
	@Test
	public void start() throws Exception {
		ImageSorterActivity activity = Robolectric.buildActivity(ImageSorterActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		Gallery gallery = ImageSorterActivity.galleryTattoo;
		// With no property the split yields one empty string, which is skipped, so no taps are
		// made. Empty entries such as "3,,10" are skipped too. A non-number throws
		// NumberFormatException and fails the run.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isBlank())
				continue;
			int position = Integer.parseInt(tap.trim());
			gallery.performItemClick(gallery.getSelectedView(), position, position);
			shadowOf(getMainLooper()).idle();
		}
		System.out.println("Images on the drawing area: " + ImageSorterActivity.imageSorter.mImages.size());

		View decor = activity.getWindow().getDecorView();
		// The decor view has a size only after setup has laid it out; createBitmap rejects a width
		// or height of zero.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory, so the target directory must already
		// exist; the stream is closed even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/screen.png");
	}
}
