package de.daldazo.servicenative.utils;

import android.content.Context;
import android.graphics.Bitmap;

import de.daldazo.servicenative.graphics.BitmapFactory;

public class BitmapUtils {

	private static final int BLUR_RADIUS_DIP = 8;

	/** Share of the brightness the darkened image keeps, in percent. */
	private static final int DARKEN_PERCENT = 60;

	/**
	 * Creates a new bitmap of the given size from the source: cropped to fill it, blurred and darkened.
	 * The source is left as it is.
	 */
	public static Bitmap createDarkenBlurImage(Context context, Bitmap src, int width, int height) {
		Bitmap cropped = BitmapFactory.createCroppedBitmap(src, width, height);
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
		int[] pixels = new int[width * height];
		scaled.getPixels(pixels, 0, width, 0, 0, width, height);
		if (scaled != src) {
			scaled.recycle();
		}
		if (cropped != src && cropped != scaled) {
			cropped.recycle();
		}

		int radius = Math.max(1, Utils.dipToPx(context, BLUR_RADIUS_DIP));
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, width, height, radius, true);
			boxBlur(pixels, width, height, radius, false);
		}
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = ((p >> 16) & 0xff) * DARKEN_PERCENT / 100;
			int g = ((p >> 8) & 0xff) * DARKEN_PERCENT / 100;
			int b = (p & 0xff) * DARKEN_PERCENT / 100;
			pixels[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * One pass of a box blur along the rows (horizontal) or the columns, with a running sum.
	 */
	private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		int step = horizontal ? 1 : width;
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			int start = horizontal ? l * width : l;
			int r = 0, g = 0, b = 0, count = 0;
			for (int i = -radius; i < length + radius; i++) {
				int in = i + radius;
				if (in < length) {
					int p = pixels[start + in * step];
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				int out = i - radius - 1;
				if (out >= 0) {
					int p = pixels[start + out * step];
					r -= (p >> 16) & 0xff;
					g -= (p >> 8) & 0xff;
					b -= p & 0xff;
					count--;
				}
				if (i >= 0 && i < length) {
					line[i] = 0xff000000 | ((r / count) << 16) | ((g / count) << 8) | (b / count);
				}
			}
			for (int i = 0; i < length; i++) {
				pixels[start + i * step] = line[i];
			}
		}
	}
}
