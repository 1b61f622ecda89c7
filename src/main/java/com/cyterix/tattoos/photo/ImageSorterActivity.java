/*
 * Inflates the start layout, publishes its frame, its gallery and a new ImageSorterView through
 * static fields, and then hands the gallery its adapter.
 */
package com.cyterix.tattoos.photo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Gallery;

/**
 * Start screen: the drawing area above the strip of tattoo thumbnails. The static fields are
 * read by GalleryTattooAdapter's click handler.
 */
public class ImageSorterActivity extends Activity {
	public static Gallery galleryTattoo;
	public static FrameLayout frame_layout;
	public static ImageSorterView imageSorter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		galleryTattoo = (Gallery) findViewById(R.id.galleryTattoo);
		// The view is built here but not added to any layout, and it is created before the adapter
		// is set, so all three fields hold values before a gallery click can read them.
		imageSorter = new ImageSorterView(this);
		galleryTattoo.setAdapter(new GalleryTattooAdapter(this));
	}
}
