/*
 * Holds static bitmaps and an image Uri shared across the app, each starting as null.
 */
package com.cyterix.tattoos.photo;

import android.graphics.Bitmap;
import android.net.Uri;

public class CommonResources
{
	public static Bitmap bmA = null;
	public static  Bitmap bmA_original = null;
	public static  Uri selectedImageUri = null;
	public static  Bitmap lastcreateimage = null;
}
