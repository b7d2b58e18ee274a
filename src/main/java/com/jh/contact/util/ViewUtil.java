package com.jh.contact.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers of the chat component.
 */
public class ViewUtil {

	/**
	 * Writes to dest a JPEG of the picture at srcPath that fits maxWidth x maxHeight and takes at
	 * most maxSizeKB (the quality is lowered step by step, down to 10).
	 */
	public static void zoomImage(String srcPath, int maxWidth, int maxHeight, int maxSizeKB, File dest) {
		// This first pass reads only the size, so the picture is never decoded at full resolution.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size while one more halving would still reach maxWidth or maxHeight.
		// For example, 4000x3000 into 800x800 gives 4, which decodes at 1000x750.
		while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
				|| bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("not a picture: " + srcPath);
		}
		// The scale is capped at 1, so small pictures are never enlarged. In the example above the
		// scale is min(800/1000, 800/750) = 0.8, giving 800x600. Math.max keeps each side at least
		// one pixel.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80, ... down to 10. At 10 the result is written even if it is still
		// over maxSizeKB. Integer division lets up to 1023 bytes over the limit pass.
		while (out.size() / 1024 > maxSizeKB && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		try (FileOutputStream file = new FileOutputStream(dest)) {
			out.writeTo(file);
		} catch (IOException e) {
			// A write failure comes out as an unchecked exception, not as IOException.
			throw new IllegalStateException(e);
		}
	}
}
