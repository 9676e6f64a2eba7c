package com.telnovel.palmplay.cache.v6_0;

import android.content.Context;
import android.graphics.Bitmap;

import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A small key / value store in files under the app's cache folder (cache/ACache): strings,
 * serializable objects and bitmaps (PNG), one file per key.
 */
public class ACache {

	private static final String CACHE_DIR_NAME = "ACache";

	private static ACache instance;

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_NAME);
		if (instance == null || !instance.cacheDir.equals(dir)) {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			instance = new ACache(dir);
		}
		return instance;
	}

	/** The file of a key: the key's MD5 keeps urls and other characters out of the file name. */
	private File fileOf(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(cacheDir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			return new File(cacheDir, String.valueOf(key.hashCode()));
		}
	}

	public void put(String key, String value) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileOf(key));
			out.write(value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LogUtils.e(e);
		} finally {
			close(out);
		}
	}

	public String getAsString(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogUtils.e(e);
			return null;
		} finally {
			close(in);
		}
	}

	public void put(String key, Serializable value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			out.writeObject(value);
		} catch (IOException e) {
			LogUtils.e(e);
		} finally {
			close(out);
		}
	}

	public Object getAsObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		} finally {
			close(in);
		}
	}

	public void put(String key, Bitmap value) {
		if (value == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileOf(key));
			value.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtils.e(e);
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
	}
}
