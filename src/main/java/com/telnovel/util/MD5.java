/*
 * Hashes a string with MD5 into 32 lowercase hex characters, returning an empty string for null or
 * empty input or when MD5 is unavailable.
 */
package com.telnovel.util;

import android.text.TextUtils;

import com.telnovel.util.log.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 获取小写32位MD5值
	 * @param param 待处理参数
	 * @return
	 */
	public static String md5Of32(String param) {		
		String result="";
		
		if (!TextUtils.isEmpty(param)) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				
				// The bytes come from the platform default charset.
				messageDigest.update(param.getBytes());
				
				byte[] digest = messageDigest.digest();
				
				StringBuffer hexString = new StringBuffer("");
				
				for (int i = 0; i < digest.length; i++) {
					int temp = digest[i];
	
					// Maps a signed byte to 0–255 and pads it to two digits, e.g. -1 becomes 255,
					// which gives "ff", and 10 gives "0a".
					if (temp < 0) {
						temp += 256;
					}
	
					if (temp < 16) {
						hexString.append("0");
					}
	
					hexString.append(Integer.toHexString(temp));
				}
				
				result=hexString.toString() ;
			} catch (NoSuchAlgorithmException e) {
                LogUtils.e(e);
			}
		}
		
		return  result;
	}
}
