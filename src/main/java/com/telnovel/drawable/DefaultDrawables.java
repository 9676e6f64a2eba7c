/*
 * Chooses placeholder artwork and colours for list items, and caches the drawables it loads.
 * getDefaultBg maps an item type and index to one of six layer-list resources. getDefaultDrawable
 * and loadDefaultImage look that resource up in one shared LruCache keyed by the resource id as a
 * string, and load and store it on a miss. The cache weighs its entries in kilobytes through
 * sizeOf and bitmapSizeKb. A static colorIndex rotates through six background colours for
 * setDefaultBackgroundColor and nextColorIndex.
 */
package com.telnovel.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.hzay.market.R;

import java.util.Random;

/**
 * 默认图片背景
 */
public final class DefaultDrawables {
	/**
	 * Colour resources picked by index; this array's length of six also bounds colorIndex,
	 * nextColorIndex and randomIndex.
	 */
	private static final int[] defaultColors = {
		R.color.def_bg_color_01,
		R.color.def_bg_color_02,
		R.color.def_bg_color_03,
		R.color.def_bg_color_04,
		R.color.def_bg_color_05,
		R.color.def_bg_color_06
	};
	
	/**
	 * Each per-type array from here on holds six layer-list ids, and getDefaultBg picks one as
	 * itemIndex modulo the array length.
	 */
	private static final int[] appDefaultBgs = {
		R.drawable.layer_list_app_default_01_bg,
		R.drawable.layer_list_app_default_02_bg,
		R.drawable.layer_list_app_default_03_bg,
		R.drawable.layer_list_app_default_04_bg,
		R.drawable.layer_list_app_default_05_bg,
		R.drawable.layer_list_app_default_06_bg
	};
	
	private static final int[] videoDefaultBgs = {
		R.drawable.layer_list_video_default_01_bg,
		R.drawable.layer_list_video_default_02_bg,
		R.drawable.layer_list_video_default_03_bg,
		R.drawable.layer_list_video_default_04_bg,
		R.drawable.layer_list_video_default_05_bg,
		R.drawable.layer_list_video_default_06_bg
	};
	
	private static final int[] musicDefaultBgs = {
		R.drawable.layer_list_music_default_01_bg,
		R.drawable.layer_list_music_default_02_bg,
		R.drawable.layer_list_music_default_03_bg,
		R.drawable.layer_list_music_default_04_bg,
		R.drawable.layer_list_music_default_05_bg,
		R.drawable.layer_list_music_default_06_bg
	};
	
	private static final int[] singerDefaultBgs = {
		R.drawable.layer_list_singer_default_01_bg,
		R.drawable.layer_list_singer_default_02_bg,
		R.drawable.layer_list_singer_default_03_bg,
		R.drawable.layer_list_singer_default_04_bg,
		R.drawable.layer_list_singer_default_05_bg,
		R.drawable.layer_list_singer_default_06_bg
	};
	
	private static final int[] singerOvalDefaultBgs = {
		R.drawable.layer_list_singer_oval_default_01_bg,
		R.drawable.layer_list_singer_oval_default_02_bg,
		R.drawable.layer_list_singer_oval_default_03_bg,
		R.drawable.layer_list_singer_oval_default_04_bg,
		R.drawable.layer_list_singer_oval_default_05_bg,
		R.drawable.layer_list_singer_oval_default_06_bg
	};
	
	private static final int[] ebookDefaultBgs = {
		R.drawable.layer_list_ebook_default_01_bg,
		R.drawable.layer_list_ebook_default_02_bg,
		R.drawable.layer_list_ebook_default_03_bg,
		R.drawable.layer_list_ebook_default_04_bg,
		R.drawable.layer_list_ebook_default_05_bg,
		R.drawable.layer_list_ebook_default_06_bg
	};
	
	private static final int[] imageFileDefaultBgs = {
		R.drawable.layer_list_imagefile_default_01_bg,
		R.drawable.layer_list_imagefile_default_02_bg,
		R.drawable.layer_list_imagefile_default_03_bg,
		R.drawable.layer_list_imagefile_default_04_bg,
		R.drawable.layer_list_imagefile_default_05_bg,
		R.drawable.layer_list_imagefile_default_06_bg
	};
	
	private static final int[] imageDirDefaultBgs = {
		R.drawable.layer_list_imagedir_default_01_bg,
		R.drawable.layer_list_imagedir_default_02_bg,
		R.drawable.layer_list_imagedir_default_03_bg,
		R.drawable.layer_list_imagedir_default_04_bg,
		R.drawable.layer_list_imagedir_default_05_bg,
		R.drawable.layer_list_imagedir_default_06_bg
	};
	
	
	
	private static final int[] homeIcons = {
		R.drawable.ic_home_dateeveryday,
		R.drawable.ic_home_musthave
		
	};
	
	/**
	 * position must be non-negative, since a negative remainder would index outside the array.
	 * With two icons, position 5 gives 5 % 2 = 1, the second icon.
	 */
	public static int getHomeIcon(int postion){
		return homeIcons[postion%homeIcons.length];
	}
	
	
	/**
	 * Returns the bitmap's memory in whole kilobytes, rounded down, with a floor of 1 so that no
	 * entry weighs zero in the cache.
	 */
	private static int bitmapSizeKb(BitmapDrawable drawable) {
		Bitmap bitmap = drawable.getBitmap();
		int bitmapSize = 0;
		if (bitmap != null) {
			// Uses the most exact byte count the running API level offers: the allocation size
			// from KitKat, the pixel byte count from Honeycomb MR1, and row bytes times height
			// before that.
			boolean readedByteCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
			if (readedByteCount) {
				bitmapSize = bitmap.getAllocationByteCount();
			} else {
				boolean hasMeans = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
				if (hasMeans) {
					bitmapSize = bitmap.getByteCount();
				} else {
					bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
				}
			}
		}
		// Integer division: 1500 bytes becomes 1 KB, and 800 bytes becomes 0, which is then raised
		// to 1.
		bitmapSize = bitmapSize / 1024;
		if (bitmapSize == 0) {//至少1kb
			bitmapSize = 1;
		}
		return bitmapSize;
	}

	/**
	 * The capacity of 2 * 1024 is counted in the units sizeOf returns, kilobytes, so about 2 MB of
	 * drawables fit before the least recently used are evicted.
	 */
	private static LruCache<String, Drawable> drawableCache = new LruCache<String, Drawable>(2 * 1024) {
		@Override
		protected int sizeOf(String key, Drawable value) {
			// Colour drawables and any type not handled below keep this base weight of 1.
			int byteCount = 1;//每项标记为1kb,最外层的LayerDrawable
			if (value instanceof BitmapDrawable) {
				byteCount = bitmapSizeKb((BitmapDrawable) value);
			} else if (value instanceof ColorDrawable) {
				
			} else {
				// A layer list weighs 1 for itself plus the weight of each layer: bitmap layers by
				// their kilobytes, any other layer 1. Example: a 100 x 100 RGB_565 bitmap layer
				// (20000 bytes, 19 KB) and one shape layer give 1 + 19 + 1 = 21.
				if (value instanceof LayerDrawable) {
					int tmpByteCount = 0;
					LayerDrawable layerDrawable = (LayerDrawable) value;
					int layerCount = layerDrawable.getNumberOfLayers();
					for (int i = 0; i < layerCount; i++) {
						Drawable tmpDrawable = layerDrawable.getDrawable(i);
						if (tmpDrawable instanceof BitmapDrawable) {
							tmpByteCount += bitmapSizeKb((BitmapDrawable) tmpDrawable);
						} else {
							tmpByteCount++;
						}
					}
					byteCount += tmpByteCount;
				}
			}
			return byteCount;
		}
	};

	/**
	 * Shared rotation position, started at a random value; nextColorIndex advances it.
	 */
	public static int colorIndex = Math.abs(new Random().nextInt(defaultColors.length));

	/**
	 * A negative itemIndex is folded to its absolute value, so -7 becomes 7 and selects 7 % 6 = 1,
	 * the second entry. SINGER uses the oval set only when isOval is true, and any other or null
	 * type falls back to the app set.
	 */
	public static int getDefaultBg(RankItemType rankItemType, int itemIndex,boolean isOval) {
		if (itemIndex < 0)
			itemIndex = Math.abs(itemIndex);
		int[] defaultBgs = null;
		if (rankItemType == RankItemType.VIDEO) {
			defaultBgs = videoDefaultBgs;
		} else if (rankItemType == RankItemType.MUSIC) {
			defaultBgs = musicDefaultBgs;
		} else if (rankItemType == RankItemType.SINGER) {
			if(isOval){
				defaultBgs = singerOvalDefaultBgs;
			}else{
				defaultBgs = singerDefaultBgs;
			}
		} else if (rankItemType == RankItemType.EBOOK) {
			defaultBgs = ebookDefaultBgs;
		}else if (rankItemType == RankItemType.IMAGEFILE) {
			defaultBgs = imageFileDefaultBgs;
		}else if (rankItemType == RankItemType.IMAGEDIR) {
			defaultBgs = imageDirDefaultBgs;
		} else {
			defaultBgs = appDefaultBgs;
		}
		return defaultBgs[itemIndex % defaultBgs.length];
	}

	/**
	 * Resolves the resource id for the item, then returns the cached drawable for that id, or
	 * loads it from the view's resources and caches it. While it stays cached, every caller asking
	 * for that id gets the same instance.
	 */
	public static Drawable getDefaultDrawable(View view, int itemIndex,
			RankItemType rankItemType,boolean isOval) {
		int res = getDefaultBg(rankItemType, itemIndex,isOval);
		Drawable drawable = getCachedDrawable(String.valueOf(res));
		if (drawable == null) {
			Resources resources = view.getResources();
			drawable = resources.getDrawable(res);
			cacheDrawable(String.valueOf(res), drawable);
		}
		return drawable;
	}

	/**
	 * On a miss, decodes the resource as a bitmap and caches it under its id. It sets the result
	 * on the ImageView in every case before returning it.
	 */
	public static Drawable loadDefaultImage(ImageView item_image_cover,
			final int resId) {
		Drawable drawable = getCachedDrawable(String.valueOf(resId));
		if (drawable == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			final Resources resources = item_image_cover.getResources();
			Bitmap cacheBitmap = BitmapFactory.decodeResource(resources,
					resId, opts);

			drawable = new BitmapDrawable(resources, cacheBitmap);
			cacheDrawable(String.valueOf(resId), drawable);
		}

		item_image_cover.setImageDrawable(drawable);
		return drawable;
	}

	/**
	 * Drops every cached drawable, so later lookups load again from resources.
	 */
	public static void clearCache() {
		if (drawableCache != null) {
			drawableCache.evictAll();
		}
	}

	/**
	 * The parameter hides the static field of the same name. A negative value takes the next value
	 * of the shared rotation instead, and any other value is reduced modulo six, so 8 selects
	 * colour 2.
	 */
	public static void setDefaultBackgroundColor(View view, int colorIndex) {
		if (colorIndex < 0) {
			colorIndex = nextColorIndex();
		}
		int index = colorIndex % defaultColors.length;
		int defaultColor = defaultColors[index];
		view.setBackgroundColor(view.getResources().getColor(defaultColor));
	}

	/**
	 * Null keys or drawables are skipped and not stored.
	 */
	private static void cacheDrawable(String key, Drawable drawable) {
		if (key == null || drawable == null) {
			return;
		}
		if (drawableCache != null) {
			drawableCache.put(key, drawable);
		}
	}

	/**
	 * Case-insensitive match on the whole tag: "hot" and "Hot" return true, while null, empty or
	 * "hotel" return false.
	 */
	public static boolean isHotTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return false;
		}
		if (tag.toUpperCase().equals("HOT")) {
			return true;
		}
		return false;
	}

	/**
	 * Advances and wraps the shared index: 5 becomes 6, then 6 % 6 = 0.
	 */
	public static int nextColorIndex() {
		colorIndex = colorIndex + 1;
		colorIndex = colorIndex % defaultColors.length;
		return colorIndex;
	}

	/**
	 * A random starting index in 0..5, for views that offset their placeholders from it.
	 */
	public static int randomIndex() {
		return new Random().nextInt(defaultColors.length);
	}

	/**
	 * Returns null on a miss; a hit also marks the entry as most recently used.
	 */
	private static Drawable getCachedDrawable(String key) {
		if (drawableCache != null) {
			return drawableCache.get(key);
		}
		return null;
	}
}
