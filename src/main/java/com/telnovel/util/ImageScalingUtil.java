package com.telnovel.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.v6_0.ACache;

import java.io.File;

/**
 * 缩放及剪裁bitmap
 *
 */
public class ImageScalingUtil {

	/**
	 * CROP fills the whole destination and cuts off the overflow. FIT keeps the whole image and
	 * may shrink one destination side.
	 */
	public static enum ScalingLogic {
		CROP, FIT
	}

	/*
	 * Utility function for decoding an image file. The decoded bitmap will be
	 * optimized for further scaling to the requested destination dimensions and
	 * scaling logic.
	 * 
	 * @param file The file to decode
	 * @param dstWidth Width of destination area
	 * @param dstHeight Height of destination area
	 * @param scalingLogic Logic to use to avoid image stretching
	 * @return Decoded bitmap
	 */
	public static Bitmap decodeFile(String file, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {

		// Decode image size only
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and returns no bitmap. The sample size
		// must be known before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);

		options.inJustDecodeBounds = false;
		// BitmapFactory treats values of 1 or less as 1. For FIT, 1000x800 into 300x300 gives
		// 1000/300 = 3.
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		Bitmap unscaledBitmap = null;
		// When memory runs out, null is returned instead of an error, so callers must check the
		// result.
		try {
			// 此处要考虑是否return null？
			unscaledBitmap =  BitmapFactory.decodeFile(file, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return unscaledBitmap;
	}

	/*
	 * Utility function for decoding an image resource. The decoded bitmap will be
	 * optimized for further scaling to the requested destination dimensions and
	 * scaling logic.
	 * 
	 * @param res The resources to decode from
	 * @param rsid The id of the resource to decode
	 * @param dstWidth Width of destination area
	 * @param dstHeight Height of destination area
	 * @param scalingLogic Logic to use to avoid image stretching
	 * @return Decoded bitmap
	 */
	public static Bitmap decodeResource(Resources res, int rsid, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {

		// Decode image size only
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(res, rsid, options);

		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		Bitmap unscaledBitmap = null;
		try {
			unscaledBitmap = BitmapFactory.decodeResource(res, rsid, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}

		return unscaledBitmap;
	}

	/*
	 * Utility function for creating a scaled version of an existing bitmap
	 * 
	 * @param unscaledBitmap Bitmap to scale
	 * @param dstWidth Wanted width of destination bitmap
	 * @param dstHeight Wanted height of destination bitmap
	 * @param scalingLogic Logic to use to avoid image stretching
	 * @return New scaled bitmap object
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic, Bitmap.Config bitmapConf) {

		// srcRect picks the part of the source to draw, and dstRect picks where it lands. The new
		// bitmap is exactly dstRect's size.
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);

		Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);

		// 此处要考虑bitmap的OutOfMemory?
		Bitmap scaledBitmap = null;
		try {
			scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), bitmapConf);
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (null != scaledBitmap) {
				scaledBitmap.recycle();
				scaledBitmap = null;
				System.gc();
			}
		}
		return scaledBitmap;
	}

	/*
	 * ScalingLogic defines how scaling should be carried out if source and
	 * destination image has different aspect ratio.
	 * 
	 * CROP: Scales the image the minimum amount while making sure that at least
	 * one of the two dimensions fit inside the requested destination area.
	 * Parts of the source image will be cropped to realize this.
	 * 
	 * FIT: Scales the image the minimum amount while making sure both
	 * dimensions fit inside the requested destination area. The resulting
	 * destination dimensions might be adjusted to a smaller size than
	 * requested.
	 */

	public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		// FIT divides along the side that is relatively longer, so both sides fit. CROP divides
		// along the other side, so one side overflows and is cropped.
		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return srcWidth / dstWidth;
			} else {
				return srcHeight / dstHeight;
			}
		} else {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return srcHeight / dstHeight;
			} else {
				return srcWidth / dstWidth;
			}
		}
	}

	public static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.CROP) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			// The crop is centered. For 1000x500 into 200x200, dstAspect is 1, so the crop is 500
			// wide, left = 250, giving Rect(250, 0, 750, 500).
			if (srcAspect > dstAspect) {
				final int srcRectWidth = (int) (srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
			} else {
				final int srcRectHeight = (int) (srcWidth / dstAspect);
				final int scrRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
			}
		} else {
			return new Rect(0, 0, srcWidth, srcHeight);
		}
	}

	public static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				// For 1000x500 into 200x200, srcAspect is 2, so the target becomes Rect(0, 0, 200,
				// 100).
				return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			} else {
				return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
			}
		} else {
			return new Rect(0, 0, dstWidth, dstHeight);
		}
	}

	/**
	 * 压缩图标
	 * 
	 * @param filepathName
	 * @param maxTotalPixels
	 *            最大的像素数目
	 * @param inPreferredConfig
	 *            质量
	 * @return
	 */
	public static Bitmap getScaledBitmap(String filepathName, Bitmap.Config inPreferredConfig, long maxTotalPixels) {
		// Returns null for a missing file and also when no scaling is needed; in that case the
		// caller keeps the original.
		if (TextUtils.isEmpty(filepathName))
			return null;
		if (!new File(filepathName).exists())
			return null;

		Bitmap scaledBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepathName, options);

		int initWidth = options.outWidth;
		int initHeight = options.outHeight;
		int[] maxBits = getBitmapBytes(initWidth, initHeight, inPreferredConfig, maxTotalPixels);
		if (maxBits == null || maxBits.length != 2) {
			return null;
		}
		int maxWidth = maxBits[0];
		int maxHeight = maxBits[1];

		boolean needScale = true;
		// If getBitmapBytes did not halve the image, the original already fits the byte budget.
		if (initWidth == maxWidth || initHeight == maxHeight) {
			needScale = false;
		}

		if (!needScale) {
			return null;
		}

		Bitmap decodeBitmap = decodeFile(filepathName, maxWidth, maxHeight, ScalingLogic.FIT);
		if (null != decodeBitmap) {
			scaledBitmap = createScaledBitmap(decodeBitmap, maxWidth, maxHeight, ScalingLogic.FIT, inPreferredConfig);
			// 回收Bitmap
			decodeBitmap.recycle();

		}

		return scaledBitmap;
	}

	/**
	 * 压缩图标并保存在Cache中
	 * 
	 * @param file
	 * @param maxTotalPixels
	 *            最大的像素数目
	 * @param inPreferredConfig
	 *            质量
	 * @param key
	 * @return
	 */
	public static boolean saveScaledBitmapToCache(File file, int maxWidth, int maxHeight, Bitmap.Config inPreferredConfig, long maxTotalPixels, String key) {
		if (null == file || !file.isFile() || !file.exists())
			return false;

		String path = file.getPath();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int initWidth = options.outWidth;
		int initHeight = options.outHeight;
		int[] maxBits = getBitmapBytes(initWidth, initHeight, inPreferredConfig, maxTotalPixels);
		if (maxBits == null || maxBits.length != 2) {
			return false;
		}
		int limitWidth = maxBits[0];
		int limitHeight = maxBits[1];

		boolean needScale = true;
		// If the budget forced halving, its limits replace the caller's maxWidth and maxHeight.
		if (initWidth != limitWidth && initHeight != limitHeight) {
			needScale = true;
			maxWidth = limitWidth;
			maxHeight = limitHeight;
		} else {
			long initTotalPixels = getInitialBitmapBytes(initWidth, initHeight, inPreferredConfig);
			long maxInitTotalPixels = getInitialBitmapBytes(maxWidth, maxHeight, inPreferredConfig);
			// Otherwise the caller's size is used only when it is positive and smaller in bytes
			// than the original. If not, nothing is cached.
			if (maxInitTotalPixels < initTotalPixels && maxWidth > 0 && maxHeight > 0) {
				needScale = true;
			} else {
				needScale = false;
				maxWidth = limitWidth;
				maxHeight = limitHeight;
			}

		}

		if (!needScale) {
			return false;
		}

		Bitmap decodeBitmap = decodeFile(path, maxWidth, maxHeight, ScalingLogic.FIT);
		if (null != decodeBitmap) {
			Bitmap scaledBitmap = createScaledBitmap(decodeBitmap, maxWidth, maxHeight, ScalingLogic.FIT, inPreferredConfig);
			// 回收Bitmap
			decodeBitmap.recycle();

			if (null != scaledBitmap) {

				// The bitmap is recycled right after this put, so the cache must be done with it
				// by then.
				ACache.get(PalmplayApplication.getAppInstance().getApplicationContext()).put(key, scaledBitmap);

				// 回收Bitmap
				scaledBitmap.recycle();
				return true;
			}
		}
		return false;
	}

	/**
	 * 压缩图标并保存在Cache中
	 * 
	 * @param filepathName
	 * @param maxTotalPixels
	 *            最大的像素数目
	 * @param inPreferredConfig
	 *            质量
	 * @param key
	 * @return
	 */
	public static boolean saveScaledBitmapToCache(String filepathName, int maxWidth, int maxHeight, Bitmap.Config inPreferredConfig, long maxTotalPixels, String key) {
		boolean saveFlag = false;
		// An empty path returns false without touching the file system.
		if (TextUtils.isEmpty(filepathName)) {
			return saveFlag;
		}
		File file = new File(filepathName);
		saveFlag = saveScaledBitmapToCache(file, maxWidth, maxHeight, inPreferredConfig, maxTotalPixels, key);
		return saveFlag;
	}

	/**
	 * 根据最大总的像素数目，计算bitmap的最大宽高； int[]{width,height}
	 * 
	 * @param width
	 * @param height
	 * @param bitmapConf
	 * @param maxLimitBytes
	 * @return
	 */
	public static int[] getBitmapBytes(int width, int height, Bitmap.Config bitmapConf, long maxLimitBytes) {
		// A failed bounds decode reports -1 sizes. These are returned unchanged, and callers then
		// compare them against the original size.
		if (width < 0 || height < 0) {
			return new int[] { width, height };
		}

		long initTotalBytes = getInitialBitmapBytes(width, height, bitmapConf);
		// Each halving quarters the byte count. For 2000x1000 ARGB_8888 (8,000,000 bytes) with a
		// budget of 2,000,000, one step gives 1000x500.
		while (initTotalBytes > (maxLimitBytes)) {
			width = width / 2;
			height = height / 2;
			initTotalBytes = getInitialBitmapBytes(width, height, bitmapConf);
		}

		return new int[] { width, height };
	}

	/**
	 * Bytes per pixel: ALPHA_8 is 1, ARGB_4444 and RGB_565 are 2, ARGB_8888 is 4, and any other
	 * config is counted as 2.
	 */
	public static long getInitialBitmapBytes(int width, int height, Bitmap.Config bitmapConf) {
		long initTotalBytes = 0L;
		if (bitmapConf == Bitmap.Config.ALPHA_8) {
			initTotalBytes = width * height * 1;
		} else if (bitmapConf == Bitmap.Config.ARGB_4444 || bitmapConf == Bitmap.Config.RGB_565) {
			initTotalBytes = width * height * 2;
		} else if (bitmapConf == Bitmap.Config.ARGB_8888) {
			initTotalBytes = width * height * 4;
		} else {
			initTotalBytes = width * height * 2;
		}
		return initTotalBytes;
	}

}
