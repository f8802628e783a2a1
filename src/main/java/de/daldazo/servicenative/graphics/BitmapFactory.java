package de.daldazo.servicenative.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;

import java.io.ByteArrayInputStream;

/**
 * Extends the platform factory, so its static decode methods, such as decodeStream, can be called
 * through this class.
 */
public class BitmapFactory extends android.graphics.BitmapFactory {

	/**
	 * Scales while keeping the aspect ratio so the result covers the box. One side equals the box
	 * and the other is at least as large. For example, 400x200 into 100x100 gives 200x100. The box
	 * height must not be 0.
	 */
	public static Bitmap createMinSizeBitmap(Bitmap inBitmap, int bbWidth, int bbHeight) {
		float bbRatio = (float) bbWidth / (float) bbHeight;
		float bitmapRatio = (float) inBitmap.getWidth() / (float) inBitmap.getHeight();
		Bitmap retVal = null;

		if (bitmapRatio > bbRatio) {
			// source image is wider than the box
			int desiredWidth = (int) ((float) bbHeight / (float) inBitmap.getHeight() * (float) inBitmap.getWidth());
			retVal = Bitmap.createScaledBitmap(inBitmap, desiredWidth, bbHeight, true);
		} else {
			// source image is taller than (or as wide as) the box
			int desiredHeight = (int) ((float) bbWidth / (float) inBitmap.getWidth() * (float) inBitmap.getHeight());
			retVal = Bitmap.createScaledBitmap(inBitmap, bbWidth, desiredHeight, true);
		}

		return retVal;
	}

	/**
	 * Scales to cover the box, then crops the overflow from the centre. For example, 200x100 in a
	 * 100x100 box gives x = 100 - 50 = 50, and the middle 100x100 is kept.
	 */
	public static Bitmap createCroppedBitmap(Bitmap inBitmap, int bbWidth, int bbHeight) {
		Bitmap tmp = createMinSizeBitmap(inBitmap, bbWidth, bbHeight);

		Bitmap retVal = null;

		// After covering the box, only one side can overflow, so at most one branch crops.
		if (tmp.getHeight() > bbHeight) {
			// we're higher than the max, so crop height
			int y = (tmp.getHeight() / 2) - (bbHeight / 2);

			retVal = Bitmap.createBitmap(tmp, 0, y, tmp.getWidth(), bbHeight);
		} else if (tmp.getWidth() > bbWidth) {
			// we're wider than the max, so crop width
			int x = (tmp.getWidth() / 2) - (bbWidth / 2);

			retVal = Bitmap.createBitmap(tmp, x, 0, bbWidth, tmp.getHeight());
		} else {
			// just return what we've got since we're less than the max
			retVal = tmp;
		}

		return retVal;
	}

	/**
	 * Scales while keeping the aspect ratio so the result fits inside the box. One side equals the
	 * box and the other is not larger. For example, 400x200 into 100x100 gives 100x50. A null
	 * input returns null.
	 */
	public static Bitmap createBoxedBitmap(Bitmap inBitmap, int bbWidth, int bbHeight) {
		if(inBitmap == null) {
			return null;
		}
		
		float bbRatio = (float) bbWidth / (float) bbHeight;
		float bitmapRatio = (float) inBitmap.getWidth() / (float) inBitmap.getHeight();
		
		int desiredWidth;
		int desiredHeight;
		if (bitmapRatio > bbRatio) {
			desiredWidth = bbWidth;
			desiredHeight = (int) ((float) bbWidth / (float) inBitmap.getWidth() * (float) inBitmap.getHeight());
		} else {
			desiredHeight = bbHeight;
			desiredWidth = (int) ((float) bbHeight / (float) inBitmap.getHeight() * (float) inBitmap.getWidth());
		}
		
		return Bitmap.createScaledBitmap(inBitmap, desiredWidth, desiredHeight, true);
	}
	
	/**
	 * Combines foreground and background image
	 * 
	 * @param backgroundImage The background image, doesn't require powers of two
	 * @param foregroundImage The foreground image, doesn't require powers of two
	 * @return Bitmap The combined bitmaps or any bitmap that isn't null
	 */
	public static Bitmap combineImages(Bitmap backgroundImage, Bitmap foregroundImage) {
		Bitmap result = null;
		if(backgroundImage == null && foregroundImage == null) {
			result = null;
		}
		else if(backgroundImage == null) {
			result = foregroundImage;
		}
		else if(foregroundImage == null) {
			result = backgroundImage;
		}
		else {
			// A mutable background is drawn on in place and returned, so the caller's bitmap is
			// changed.
			if(backgroundImage.isMutable()) {
				result = backgroundImage;
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(foregroundImage, 0, 0, null);
			}
			else {
				// Otherwise a new bitmap takes the larger width and height of the two. Both images
				// are drawn at the top-left origin. ARGB_4444 keeps only 4 bits per channel.
				int width = Math.max(backgroundImage.getWidth(), foregroundImage.getWidth());
				int height = Math.max(backgroundImage.getHeight(), foregroundImage.getHeight());
				result = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(backgroundImage, 0, 0, null);
				canvas.drawBitmap(foregroundImage, 0, 0, null);
			}
		}
		return result;
	}
	
	/**
	 * Base64.decode throws IllegalArgumentException on malformed input. decodeStream returns null
	 * when the bytes are not an image.
	 */
	public static Bitmap decodeBase64(String thumb) {
		byte[] bytes = Base64.decode(thumb, Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		return decodeStream(bais);
	}
}
