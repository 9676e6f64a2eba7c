/*
 * Reads audio media data through Android's MediaStore provider: album artwork as bitmaps, the list
 * of music files on external storage, and a media scan of a single file. It also has a helper that
 * re-decodes wrongly read text as GBK. getArtwork is the artwork entry point; it tries the album
 * art URI, then getArtworkFromFile, then a bundled default image, in that order. Static state is
 * shared by every caller: the album art base URI, one BitmapFactory.Options used for stream
 * decoding, and the last bitmap getArtworkFromFile decoded.
 */
package com.telnovel.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ImageUtil {
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	private static Bitmap mCachedBit = null;

	/**
	 * If the text cannot be encoded in GB2312 but fits ISO-8859-1, its chars are taken as Latin-1
	 * bytes and decoded as GBK, which rebuilds Chinese text that was read with the wrong charset.
	 * Text outside GBK but encodable as UTF-8 has its UTF-8 bytes decoded as GBK instead. Null,
	 * empty or GB2312-encodable text is returned unchanged.
	 */
	public static String changeStringEncode(String mString) {
		String value = mString;
		if (!TextUtils.isEmpty(value)) {
			if (!Charset.forName("GB2312").newEncoder().canEncode(value)) {
				if (Charset.forName("ISO-8859-1").newEncoder().canEncode(value)) { // 用iso-8859-1编码
					try {
						value = new String(value.getBytes("ISO-8859-1"), "GBK");
					} catch (UnsupportedEncodingException e) {
						LogUtils.e(e);
					}
				} else if (!Charset.forName("GBK").newEncoder().canEncode(value)) {
					if (Charset.forName("UTF-8").newEncoder().canEncode(value)) {
						try {
							value = new String(value.getBytes("UTF-8"), "GBK");
						} catch (UnsupportedEncodingException e) {
							LogUtils.e(e);
						}
					} else if (Charset.forName("UTF-16").newEncoder().canEncode(value)) {

					}
				}
			}
		}
		return value;
	}

	/**
	 * 计算图片适合的缩放比例
	 * 
	 * @param options
	 * @param targetSize
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int targetSize) {
		// Takes the larger of the width and height ratios to targetSize, then lowers it by one for
		// each side that would shrink below targetSize. Example: 1000x500 with target 300 gives
		// max(3, 1) = 3; 1000/3 = 333 keeps 3, but 500/3 = 166 drops it to 2. An image smaller
		// than targetSize on both sides gets 1.
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / targetSize;
		int candidateH = h / targetSize;
		int candidate = Math.max(candidateW, candidateH);
		if (candidate == 0) {
			return 1;
		}
		if (candidate > 1) {
			if ((w > targetSize) && (w / candidate) < targetSize) {
				candidate -= 1;
			}
		}
		if (candidate > 1) {
			if ((h > targetSize) && (h / candidate) < targetSize) {
				candidate -= 1;
			}
		}
		return candidate;
	}

	/**
	 * Returns the Bitmap for the given audio id.
	 * 
	 * @param context
	 * @param audioId
	 *            The audio id for which to return the artwork.
	 * @param useDefaultArtwork
	 *            Whether to use a default artwork should no artwork be found
	 *            for the given audio id.
	 * @return The Bitmap or null.
	 */
	public static Bitmap getArtwork(Context context, long audioId, long albumId, boolean useDefaultArtwork) {
		Bitmap bm = null;
		if (context == null) {
			return bm;
		}

		// Without an album id, the song's own albumart URI is tried, and the default image is used
		// only if requested. Passing -1 makes getArtworkFromFile take its song branch.
		if (albumId < 0) {
			if (audioId >= 0) {
				bm = getArtworkFromFile(context, audioId, -1);
				if (bm != null) {
					return bm;
				}
			}
			if (useDefaultArtwork) {
				bm = getDefaultArtwork(context);
			}
			return bm;
		}

		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
		if (uri != null) {
			InputStream in = null;
			try {
				in = res.openInputStream(uri);
				
				// sBitmapOptions is one static instance, so a change to it affects every later
				// call. A stream that opens but does not decode returns null here without falling
				// back to the default.
				bm = BitmapFactory.decodeStream(in, null, sBitmapOptions);
				return bm;
			} catch (FileNotFoundException ex) {
				// albumId is non-negative on this path, so getArtworkFromFile reads the album URI
				// through a file descriptor. A bitmap with no known config is copied to RGB_565.
				bm = getArtworkFromFile(context, audioId, albumId);
				if (bm != null) {
					if (bm.getConfig() == null) {
						bm = bm.copy(Bitmap.Config.RGB_565, false);
						if (bm == null && useDefaultArtwork) {
							bm = getDefaultArtwork(context);
						}
					}
				} else if (useDefaultArtwork) {
					bm = getDefaultArtwork(context);
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException ex) {
				}
			}
		}
		return bm;
	}

	/**
	 * Get album art for the specified song or album.
	 */
	private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {

		// At least one id must be non-negative. A negative albumid selects the song URI, otherwise
		// the album URI is used, and an IOException leaves the result null.
		if (albumid < 0 && songid < 0) {
			throw new IllegalArgumentException("Must specify an album or a song id");
		}

		Bitmap bm = null;
		try {

			if (albumid < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {

					FileDescriptor fd = pfd.getFileDescriptor();
					
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();

				}
			} else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");

				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();

					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();

				}

			}
		} catch (IOException ex) {

		}
		if (bm != null) {
			// Each successful decode is also kept in the static mCachedBit, replacing the previous
			// one.
			mCachedBit = bm;
		}
		return bm;
	}

	/**
	 * Returns the default artwork.
	 */
	private static Bitmap getDefaultArtwork(Context context) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// The bundled drawable is decoded as RGB_565, and the stream is closed even if decoding
		// throws.
		InputStream is = context.getResources().openRawResource(R.drawable.img_music_bottom_n);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Returns the music infos of all existing audio files on external storage, except ringtones.
	 */
	public static List<MusicInfo> getMusicInfos(Context context) {
		// Rows come sorted by title_key. Only rows whose DATA path exists on disk are kept, and
		// paths containing FileUtils.RINGTONE_DIR are left out. A null DATA becomes an empty path,
		// so File is never built from null.
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");

		List<MusicInfo> musicInfos = new ArrayList<MusicInfo>();

		if ((c != null) && c.moveToFirst()) {
			int displayNameColumn = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
			int albumColumn = c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
			int idColumn = c.getColumnIndex(MediaStore.MediaColumns._ID);
			int durationColumn = c.getColumnIndex(MediaStore.Audio.Media.DURATION);
			int sizeColumn = c.getColumnIndex(MediaStore.MediaColumns.SIZE);
			int singerNameColumn = c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
			int ColumnData = c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
			int titleColumn = c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
			int albumIdColumn = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ID);
			int dateColumn = c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);

			do {
				String displayName = c.getString(displayNameColumn);
				String title = c.getString(titleColumn);
				String album = c.getString(albumColumn);
				long id = c.getLong(idColumn);
				int duration = c.getInt(durationColumn);
				long size = c.getLong(sizeColumn);
				String singerName = c.getString(singerNameColumn);
				String data = c.getString(ColumnData);
				long albumId = c.getLong(albumIdColumn);
				long createtime = c.getLong(dateColumn);

				File myMusicFile = new File(data == null ? "" : data);
				if (myMusicFile.exists()) {

					MusicInfo musicInfo = new MusicInfo();
					musicInfo.id = id;
					musicInfo.itemID = String.valueOf(id);
					musicInfo.title = title;
					musicInfo.displayName = displayName;
					musicInfo.singer = singerName;
					musicInfo.duration = duration;
					musicInfo.size = size;
					musicInfo.path = data;
					musicInfo.album = album;

					// Each record starts with type 0, progress 0 and isActived true, and the id is
					// stored both as a number and as the string itemID.
					musicInfo.type = 0;
					musicInfo.progress = 0;
					musicInfo.albumId = albumId;
					musicInfo.createTime = String.valueOf(createtime);
					musicInfo.isActived = true;
					if (data == null || !data.contains(FileUtils.RINGTONE_DIR)) {
						musicInfos.add(musicInfo);
					}
				}
			} while (c.moveToNext());
		}
		// The cursor is closed whether or not it had rows, and an empty result gives an empty list
		// rather than null.
		if (c != null) {
			c.close();
		}

		return musicInfos;
	}

	public static void scanLocalPath(Context context, String localFilePath, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
		// Only the given path is scanned, with the audio/x-mpeg MIME type, and the listener is
		// called when the scan completes.
		MediaScannerConnection.scanFile(context, new String[] { localFilePath }, new String[] { "audio/x-mpeg" }, onScanCompletedListener);
	}
}
