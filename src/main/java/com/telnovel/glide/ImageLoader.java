package com.telnovel.glide;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.customview.v6_3.BVRecyclerView;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.io.File;

/**
 * Image loading on Glide. Item images (icons, covers) show a default background picked by the
 * item's kind and its index in the list (DefaultDrawables) until the image arrives, and keep it
 * when the image fails.
 */
public class ImageLoader {

	private static Drawable defaultDrawable(ImageView imageView, RankItemType type, int index, boolean isOval) {
		return DefaultDrawables.getDefaultDrawable(imageView, index, type, isOval);
	}

	private static Target loadWithDefault(String url, RankItemType type, int index, boolean isOval, ImageView imageView) {
		Drawable placeholder = defaultDrawable(imageView, type, index, isOval);
		return Glide.with(imageView.getContext())
				.load(url)
				.placeholder(placeholder)
				.error(placeholder)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	public static void loadImage(String url, RankItemType type, int index, ImageView imageView) {
		loadWithDefault(url, type, index, false, imageView);
	}

	public static void loadImage(String url, RankItemType type, int index, boolean isOval, ImageView imageView) {
		loadWithDefault(url, type, index, isOval, imageView);
	}

	public static void loadImage(String url, RankItemType type, ImageView imageView) {
		loadWithDefault(url, type, DefaultDrawables.nextColorIndex(), false, imageView);
	}

	public static Target load(String url, RankItemType type, int index, ImageView imageView) {
		return loadWithDefault(url, type, index, false, imageView);
	}

	public static Target load(String url, RankItemType type, int index, boolean isOval, ImageView imageView) {
		return loadWithDefault(url, type, index, isOval, imageView);
	}

	public static Target loadIcon(String url, RankItemType type, int index, ImageView imageView) {
		return loadWithDefault(url, type, index, false, imageView);
	}

	public static void display(String url, RankItemType type, int index, ImageView imageView) {
		loadWithDefault(url, type, index, false, imageView);
	}

	public static void displayImage(String url, RankItemType type, int index, ImageView imageView) {
		loadWithDefault(url, type, index, false, imageView);
	}

	public static void displayImage(String url, RankItemType type, int index, boolean isOval, ImageView imageView) {
		loadWithDefault(url, type, index, isOval, imageView);
	}

	/** As loadImage, but the default background is shown only when showPlaceholder is set. */
	public static void loadIconWithPlaceholder(String url, RankItemType type, int index, boolean showPlaceholder, ImageView imageView) {
		if (showPlaceholder) {
			loadWithDefault(url, type, index, false, imageView);
		} else {
			Glide.with(imageView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
		}
	}

	/** A picture at a fixed size (banners, headers) with a drawable resource as placeholder. */
	public static void loadImage(String url, int width, int height, int placeholderResId, ImageView imageView, RequestListener listener) {
		Glide.with(imageView.getContext())
				.load(url)
				.placeholder(placeholderResId)
				.error(placeholderResId)
				.override(width, height)
				.centerCrop()
				.listener(listener)
				.into(imageView);
	}

	public static void displayImage(String url, int width, int height, int placeholderResId, ImageView imageView, RequestListener listener) {
		loadImage(url, width, height, placeholderResId, imageView, listener);
	}

	public static void loadImage(String url, int width, int height, ImageView imageView) {
		Glide.with(imageView.getContext()).load(url).override(width, height).centerCrop().into(imageView);
	}

	/** A picture with a drawable resource as placeholder; a local APK file shows the app's icon. */
	public static void loadImage(String url, int placeholderResId, ImageView imageView) {
		if (url != null && url.toLowerCase().endsWith(".apk") && new File(url).isFile()) {
			Glide.clear(imageView);
			displayApkIcon(url, placeholderResId, imageView);
			return;
		}
		Glide.with(imageView.getContext()).load(url).placeholder(placeholderResId).error(placeholderResId).into(imageView);
	}

	public static void loadImageWithPlaceholder(String url, int placeholderResId, ImageView imageView) {
		loadImage(url, placeholderResId, imageView);
	}

	/** A banner: the default colour (by colorIndex, negative takes the next) behind the image. */
	public static void loadImage(String url, ImageView imageView, int colorIndex) {
		DefaultDrawables.setDefaultBackgroundColor(imageView, colorIndex);
		Glide.with(imageView.getContext()).load(url).centerCrop().into(imageView);
	}

	/** The icon inside an APK file, or the placeholder when it cannot be read. */
	public static void displayApkIcon(String path, int placeholderResId, ImageView imageView) {
		Drawable icon = null;
		if (path != null && new File(path).isFile()) {
			try {
				PackageManager pm = imageView.getContext().getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(path, 0);
				if (info != null && info.applicationInfo != null) {
					ApplicationInfo appInfo = info.applicationInfo;
					appInfo.sourceDir = path;
					appInfo.publicSourceDir = path;
					icon = appInfo.loadIcon(pm);
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		if (icon != null) {
			imageView.setImageDrawable(icon);
		} else {
			imageView.setImageResource(placeholderResId);
		}
	}

	/** Returns the request builder so that the caller can add a transformation before into(). */
	public static DrawableRequestBuilder<String> load(String url, Drawable placeholder, Context context) {
		return Glide.with(context).load(url).placeholder(placeholder).error(placeholder);
	}

	public static void load(Activity activity, String url, SimpleTarget<GlideDrawable> target) {
		Glide.with(activity).load(url).into(target);
	}

	public static void loadBitmap(Activity activity, String url, SimpleTarget<Bitmap> target) {
		Glide.with(activity).load(url).asBitmap().into(target);
	}

	public static void loadImage(Context context, String url, SimpleTarget<Bitmap> target) {
		Glide.with(context).load(url).asBitmap().into(target);
	}

	/** The row's background picture, behind a default colour while it loads. */
	public static Target loadBackground(String url, final BVRecyclerView recyclerView, int colorIndex) {
		DefaultDrawables.setDefaultBackgroundColor(recyclerView, colorIndex);
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return Glide.with(recyclerView.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				recyclerView.setBackground(resource);
			}
		});
	}

	public static Target load(String url, BVRecyclerView recyclerView, int colorIndex) {
		return loadBackground(url, recyclerView, colorIndex);
	}

	/** The animated loading picture. */
	public static void showLoadingAnimation(ImageView imageView) {
		Glide.with(imageView.getContext()).load(R.mipmap.loading_default).asGif().into(imageView);
	}

	public static void startLoadingAnimation(ImageView imageView) {
		showLoadingAnimation(imageView);
	}
}
