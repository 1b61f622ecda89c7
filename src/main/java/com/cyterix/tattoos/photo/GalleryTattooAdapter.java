/*
 * Supplies thumbnail views for a gallery of tattoo drawables and turns a tap on one into a new
 * movable image. The constructor fills the static resource-id array, and getCount and getView read
 * from it. Each getView call also installs the click listener on
 * ImageSorterActivity.galleryTattoo. On a click, that listener detaches
 * ImageSorterActivity.imageSorter from ImageSorterActivity.frame_layout, hands the chosen bitmap
 * to its setPinchWidget, and attaches the view again.
 */
package com.cyterix.tattoos.photo;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryTattooAdapter extends BaseAdapter {
	/**
	 * Set to the position of the latest view built by getView.
	 */
	int pos;
	private Context mContext;

	public GalleryTattooAdapter(Context c) {
		// The array is static, so every adapter instance shares it and a new instance replaces it.
		// getCount and getView depend on a constructor having run first.
		tattos = new Integer[] { R.drawable.anims_1, R.drawable.anims_2,
			R.drawable.anims_3, R.drawable.anims_4 ,R.drawable.anims_5 ,R.drawable.anims_6,R.drawable.anims_7,
			R.drawable.anims_8,R.drawable.anims_9,R.drawable.anims_10,
			R.drawable.anims_11,R.drawable.anims_12,R.drawable.anims_13,
			R.drawable.anims_14,R.drawable.anims_15,R.drawable.anims_16,
			R.drawable.anims_17,R.drawable.anims_18,R.drawable.anims_19,
			R.drawable.anims_20,R.drawable.anims_21,R.drawable.anims_22,
			R.drawable.anims_23,R.drawable.anims_24,R.drawable.anims_25,
			R.drawable.anims_26,R.drawable.anims_27,R.drawable.anims_28,
			R.drawable.anims_29,R.drawable.anims_30,R.drawable.anims_31,R.drawable.anims_32,R.drawable.anims_33,R.drawable.anims_34,R.drawable.anims_35,
			R.drawable.anims_36,R.drawable.anims_37,R.drawable.anims_38,
			R.drawable.anims_39,R.drawable.anims_40,R.drawable.anims_41,
			R.drawable.anims_42,R.drawable.anims_43,

			R.drawable.z071, R.drawable.z71, R.drawable.z072, R.drawable.z72,
			R.drawable.z073, R.drawable.z73, R.drawable.z074, R.drawable.z74,
			R.drawable.z075, R.drawable.z75, R.drawable.z076, R.drawable.z76,
			R.drawable.z77, R.drawable.z78, R.drawable.z79, R.drawable.z80,
			R.drawable.z81, R.drawable.z82, R.drawable.z83, R.drawable.z84,
			R.drawable.z85, R.drawable.z86, R.drawable.z87, R.drawable.z88,
			R.drawable.z89,R.drawable.z90, R.drawable.z91, R.drawable.z92,
			R.drawable.z93, R.drawable.z94, R.drawable.z95, R.drawable.z96,
			R.drawable.z97, R.drawable.z98, R.drawable.z99, R.drawable.z100 };
		mContext = c;
	}

	public int getCount() {
		return tattos.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh 70x70 ImageView on every call instead of reusing convertView. The drawable is
	 * stretched to fill it over the border background.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);
		i.setImageResource(tattos[position]);
		i.setLayoutParams(new Gallery.LayoutParams(70, 70));
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setBackgroundResource(R.drawable.border);
		pos = position;

		// The gallery's click listener is replaced on every call, so only the last one set is
		// active. It reads the clicked position from its own argument, not from the enclosing
		// getView.
		ImageSorterActivity.galleryTattoo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// The view is removed before setPinchWidget and added back afterwards, so
						// it ends up as the frame layout's last, topmost child.
						ImageSorterActivity.frame_layout
								.removeView(ImageSorterActivity.imageSorter);
						// getItem returns the position itself, so the cast gives back the index
						// into tattos.
						Object item = getItem(position);

						int value = tattos[(Integer) item];

						Resources myResourcesObject = v.getResources();
						Drawable myDrawable = myResourcesObject
								.getDrawable(value);
						// This cast requires every listed drawable to be a bitmap resource.
						BitmapDrawable bd = (BitmapDrawable) myDrawable;
						Bitmap tattooBitmap = bd.getBitmap();
						ImageSorterActivity.imageSorter
								.setPinchWidget(tattooBitmap);
						ImageSorterActivity.frame_layout
								.addView(ImageSorterActivity.imageSorter);
					}
				});

		return i;
	}

	/** Tattoo drawables shown in the gallery; filled by the constructor */
	public static Integer[] tattos;


	public int getItemViewType(int position) {
		return 0;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void registerDataSetObserver(DataSetObserver observer) {

	}

	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	public boolean hasStableIds() {
		return false;
	}

	public int getViewTypeCount() {
		return 0;
	}

	public boolean isEmpty() {
		return false;
	}
}
