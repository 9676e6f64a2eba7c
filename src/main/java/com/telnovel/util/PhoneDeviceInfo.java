/*
 * Keeps device, network, settings and login state in static fields and provides helpers built on
 * them. newPhoneDeviceInfo should run first: it builds the single instance, whose constructor
 * stores the Context, loads three download and install flags from shared preferences, and captures
 * the language, channel, SDK level and network type. Device identifiers are read lazily or by
 * setPhoneState, gated by the isPermissions flag plus a runtime READ_PHONE_STATE check.
 * getCommonRequestParams then bundles these cached values with a signed timestamp for requests,
 * while setLoginResult and logout maintain the session fields it also sends.
 */
package com.telnovel.util;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.v6_0.LoginResult;
import com.telnovel.palmplay.network.util.RequestParams;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneDeviceInfo {

    /**
     * Set only by the constructor. Most methods here dereference it, so they depend on
     * newPhoneDeviceInfo having run first.
     */
    private static Context mContext;
    private static NetworkState mLastNetworkState = NetworkState.UNAVAILABLE;
    /**
     * The single instance created by newPhoneDeviceInfo. Its non-null value stops any later call
     * from rebuilding the instance and rereading preferences.
     */
    private static PhoneDeviceInfo mStartUpInstant = null;
    private static boolean isBackgrounder = true;
    private static int mBalance;//金币
    private static String mUid;
    private static String channel;
    private static String imei;
    private static String imsi;
    private static String lan;
    private static String offlineMac;
    private static String androidID;
    private static String netType;
    private static boolean mIsWifiAutoUpdate;
    private static boolean mIsInstallAfterDownload;
    private static boolean mIsDeleteAfterInstalled;
    private static String mSessionID;
    private static String mPhoneCpuID;
    private static String mUaName;
    public static final String UA_TECNO = "Tecno";
    public static final String UA_INFINIX = "Infinix";
    public static final String ERROR_STRING = "ERROR";
    private static boolean mIsLogin;
    private static int systemVersionCode;
    private static boolean mIsBindingDownloading;
    private static boolean routeIsOnline = false;

    /**
     * Gate for reading phone identifiers. It is set by newPhoneDeviceInfo and setPhoneState, and
     * cleared whenever the runtime READ_PHONE_STATE check fails.
     */
    private static boolean isPermissions = false;

    public PhoneDeviceInfo(Context context) {
        mContext = context;
        // These preference keys, including the spelling "atuo_install", must match the keys
        // written by the three setters below, or saved choices will not be read back.
        SharedPreferences shareParams = mContext.getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);
        mIsInstallAfterDownload = shareParams.getBoolean("atuo_install", true);
        mIsDeleteAfterInstalled = shareParams.getBoolean("delete_apkfile", false);
        mIsWifiAutoUpdate = shareParams.getBoolean("free_update", false);

        lan = mContext.getResources().getConfiguration().locale.getLanguage();
        channel = PalmPlayVersionManager.getChannelType();//相应渠道的名字
        systemVersionCode = Build.VERSION.SDK_INT;
        netType = NetworkUtils.getNetworkState(mContext).getName();

        // The network state is queried a second time here, separately from the netType lookup
        // above, and stored as the starting value for getLastNetworkState.
        setLastNetworkState(NetworkUtils.getNetworkState(mContext));
    }

    /**
     * 下载地址是否为谷歌商店详情页 market://details?id=
     */
    public static boolean isHideRate(String downUrl) {

        if (!TextUtils.isEmpty(downUrl) && downUrl.startsWith("market://details?id=")){

        }else{
            return false;
        }
        return true;
    }

    public static boolean IsWifiAutoUpdate() {
        return mIsWifiAutoUpdate;
    }

    public static boolean isDeleteAfterInstalled() {
        return mIsDeleteAfterInstalled;
    }

    public static boolean isInstallAfterDownload() {
        return mIsInstallAfterDownload;
    }

    /**
     * Reads the cached static fields directly rather than through their lazy getters. If getImei
     * or setPhoneState has not filled imei and imsi yet, they are sent as they stand, and Java
     * string concatenation puts the text "null" into signString.
     */
    public static RequestParams getCommonRequestParams() {
        RequestParams commonParams = new RequestParams();

        commonParams.put("imei", imei);
        commonParams.put("lan", lan);
        commonParams.put("curClientVersionCode", PalmPlayVersionManager.getInstance().getCurClientVersionCode());
        commonParams.put("curVersionName", PalmPlayVersionManager.getInstance().getAppVersionName());
        commonParams.put("channel", channel);
        commonParams.put("imsi", imsi);
        commonParams.put("systemVersionCode", systemVersionCode);
        commonParams.put("netType", netType);
        commonParams.put("sessionID", mSessionID);
        if (!TextUtils.isEmpty(Build.MODEL)) {
            String modelStr = Build.MODEL;
            commonParams.put("ua", modelStr);
        }
        if(!TextUtils.isEmpty(Build.BRAND)){
            commonParams.put("brand", Build.BRAND);
        }
        commonParams.put("phyID", getOfflineMac());
        commonParams.put("uid", getUid());

        // The same time value feeds both the signature and the timestamp parameter. Both must come
        // from one reading for them to correspond.
        long time = System.currentTimeMillis();
        String signString = imei + channel + time;
        String sign = MD5.md5Of32(signString);
        commonParams.put("timestamp", time);
        commonParams.put("sign", sign);

        commonParams.put("deviceNum", getAndroidId());
        commonParams.put("lastPage", "None");
        commonParams.put("curPage", "None");

        return commonParams;
    }

    public static String getNetType() {
        return netType;
    }

    public static void setNetType(String netType) {
        PhoneDeviceInfo.netType = netType;
    }

    public static Context getContext() {
        return PalmplayApplication.getAppInstance();
    }

    /**
     * Lazily loads the IMEI. An empty return is not cached, so a later call retries once the
     * permission is granted. A revoked runtime permission also clears isPermissions, so further
     * calls return "" until setPhoneState or newPhoneDeviceInfo sets the flag again.
     */
    public static String getImei() {
        if (imei == null) {
            if (!isPermissions)
                return "";
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                isPermissions = false;
                return "";
            }
            imei = telephonyManager.getDeviceId();
            // A device with no readable IMEI gets the 15-digit value derived by getDefaultDeviceID
            // instead, so callers see a non-empty string.
            if (TextUtils.isEmpty(imei)) {
                imei = getDefaultDeviceID();
            }
        }
        return imei;
    }

    /**
     * Loads the IMSI lazily using the same permission gating as getImei. An empty subscriber id is
     * stored as "", which is non-null, so it is not queried again.
     */
    public static String getImsi() {
        if (imsi == null) {
            if (!isPermissions)
                return "";
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                isPermissions = false;
                return "";
            }
            imsi = telephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = "";
            }
        }
        return imsi;
    }

    /**
     * 读取并缓存设备的ANDROID_ID
     */
    public static String getAndroidId() {
        // The value is cached only once it is non-null. With no Context yet, this returns null and
        // the next call tries again.
        if (androidID == null && mContext != null) {
            ContentResolver cResolver = mContext.getContentResolver();
            androidID = Settings.System.getString(cResolver,
                    Settings.System.ANDROID_ID);
        }
        return androidID;
    }

    /**
     * Builds 15 digits, each the length of one Build field modulo 10. It then mixes them with the
     * secure ANDROID_ID: for each position, (idChar + digitChar) % 10. For example, 'a' (97) plus
     * '3' (51) gives 148, so the digit becomes 8.
     */
    public static String getDefaultDeviceID() {
        StringBuilder defaultDeviceId = new StringBuilder();
        defaultDeviceId.append(Build.BOARD.length() % 10);
        defaultDeviceId.append(Build.BRAND.length() % 10);
        defaultDeviceId.append(Build.CPU_ABI.length() % 10);
        defaultDeviceId.append(Build.DEVICE.length() % 10);
        defaultDeviceId.append(Build.HOST.length() % 10);
        defaultDeviceId.append(Build.ID.length() % 10);
        defaultDeviceId.append(Build.MANUFACTURER.length() % 10);
        defaultDeviceId.append(Build.MODEL.length() % 10);
        defaultDeviceId.append(Build.PRODUCT.length() % 10);
        defaultDeviceId.append(Build.TAGS.length() % 10);
        defaultDeviceId.append(Build.TYPE.length() % 10);
        defaultDeviceId.append(Build.USER.length() % 10); // 12 digits

        // A single "0" keeps the string at 15 digits when SERIAL is not used.
        if (Build.VERSION.SDK_INT > 8) {
            defaultDeviceId.append(Build.SERIAL.length() % 10);
        } else {
            defaultDeviceId.append("0");
        }
        defaultDeviceId.append(Build.HARDWARE.length() % 10);

        defaultDeviceId.append(Build.FINGERPRINT.length() % 10); // 15 digits
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        int len = uuid.length();
        char[] data = defaultDeviceId.toString().toCharArray();
        int index = 0;
        // Stops at whichever is shorter, 15 or the id length. An id shorter than 15 characters
        // leaves index below 15.
        for (index = 0; index < 15 && index < len; index++) {
            data[index] = (char) ((((int) uuid.codePointAt(index)) + ((int) defaultDeviceId.toString().codePointAt(index))) % 10 + '0');
        }
        // The mixed digits are returned only if all 15 positions were mixed. Otherwise the partly
        // mixed array is discarded and the plain length digits are returned.
        if (15 == index && data != null) {
            return new String(data);
        }

        return defaultDeviceId.toString();
    }

    /**
     * Caches one of three values: UA_TECNO, UA_INFINIX or ERROR_STRING. The manufacturer is
     * checked first and the model only if the manufacturer has no match. For example, manufacturer
     * "TECNO MOBILE" yields UA_TECNO whatever the model says.
     */
    public static String getUaName() {
        if (mUaName == null) {
            String uaStr = null;
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            Pattern pattern = Pattern.compile("(Tecno|Infinix)", Pattern.CASE_INSENSITIVE);
            Matcher manufacturerMatcher = pattern.matcher(manufacturer);
            if (manufacturerMatcher.find()) {
                uaStr = manufacturerMatcher.group(0);
            } else {
                Matcher modelMatcher = pattern.matcher(model);
                if (modelMatcher.find()) {
                    uaStr = modelMatcher.group(0);
                }
            }
            if (uaStr != null) {
                Pattern tecnoPattern = Pattern.compile("Tecno", Pattern.CASE_INSENSITIVE);
                Pattern infinixPattern = Pattern.compile("Infinix", Pattern.CASE_INSENSITIVE);
                if (tecnoPattern.matcher(uaStr).find()) {
                    mUaName = UA_TECNO;
                } else if (infinixPattern.matcher(uaStr).find()) {
                    mUaName = UA_INFINIX;
                } else {
                    mUaName = ERROR_STRING;
                }
            } else {
                mUaName = ERROR_STRING;
            }
        }
        return mUaName;
    }

    /**
     * True only when an active network exists, is CONNECTED and is of type Wi-Fi. A connected
     * mobile network returns false.
     */
    public static boolean checkWifiIsAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null
                && networkInfo.getState() == NetworkInfo.State.CONNECTED
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;
    }

    /**
     * Updates the cached flag and persists it with commit, which writes synchronously before
     * returning. The constructor reads the same key on the next start.
     */
    public static void setWifiAutoUpdate(boolean autoUpdate) {
        mIsWifiAutoUpdate = autoUpdate;
        SharedPreferences shareParams = mContext.getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareParams.edit();
        editor.putBoolean("free_update", mIsWifiAutoUpdate);
        editor.commit();
    }

    /**
     * Persists under "atuo_install", the same key and spelling the constructor reads.
     */
    public static void setInstallAfterDownload(boolean installAfterDownload) {
        mIsInstallAfterDownload = installAfterDownload;
        SharedPreferences shareParams = mContext.getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareParams.edit();
        editor.putBoolean("atuo_install", mIsInstallAfterDownload);
        editor.commit();
    }

    /**
     * Persists under "delete_apkfile", which the constructor reads with a default of false.
     */
    public static void setDeleteAfterInstalled(boolean isDeleteInstalled) {
        mIsDeleteAfterInstalled = isDeleteInstalled;
        SharedPreferences shareParams = mContext.getSharedPreferences("telnovel.palmplay.share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareParams.edit();
        editor.putBoolean("delete_apkfile", mIsDeleteAfterInstalled);
        editor.commit();
    }


    public static String getOfflineMac() {
        return offlineMac;
    }

    public static void setOfflineMac(String offlineMac) {
        PhoneDeviceInfo.offlineMac = offlineMac;
    }

    /**
     * Eager counterpart of getImei and getImsi. With permissions true and READ_PHONE_STATE
     * granted, both identifiers are loaded at once. Passing false only clears the gate and leaves
     * any cached values in place.
     */
    public static void setPhoneState(boolean permissions) {
        isPermissions = permissions;
        if (permissions) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                isPermissions = false;
            } else {
                imei = telephonyManager.getDeviceId();
                imsi = telephonyManager.getSubscriberId();
                if (TextUtils.isEmpty(imei)) {
                    // Any exception from deriving the fallback id leaves imei as "". That keeps it
                    // non-null, so getImei will not retry.
                    try {
                        imei = getDefaultDeviceID();
                    } catch (Exception e) {
                        imei = "";
                    }
                }
                if (TextUtils.isEmpty(imsi)) {
                    imsi = "";
                }
            }
        }
    }
    //------------------------------------

    /**
     * 是否是黑莓手机
     */
    public static boolean isBlackBerry() {
        boolean isbBlackBerry = false;
        if (Build.BRAND.equalsIgnoreCase("BlackBerry")) {
            isbBlackBerry = true;
        }
        return isbBlackBerry;
    }

    /**
     * 网络是否连接状态，黑莓手机默认为已连接
     */
    public static boolean netWorkIsConnected() {
        // The connectivity service is looked up before the BlackBerry check. A BlackBerry brand
        // returns true without looking at networkInfo at all.
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (isBlackBerry()) {
			return true;
		} else {
			if (networkInfo != null
			        && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			    return true;
			}
		}

        return false;
    }

    /**
     * The flag is set on every call, but the instance, and with it the Context and preference
     * values, is created only on the first call.
     */
    public static void newPhoneDeviceInfo(Context context, boolean permissions) {
        isPermissions = permissions;
        if (mStartUpInstant == null)
            mStartUpInstant = new PhoneDeviceInfo(context);
    }

    public static boolean isExternalShared() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
    }

    /**
     * Reads the stored date file. A positive distance from now counts as active. Otherwise the
     * file is deleted, so a later call finds no date and returns false early.
     */
    public static boolean isActivate() {
        String date = TimeUtil.getReadFile(TimeUtil.getDateDir(mContext));
        if (date == null || date.equals("")) return false;

        if (TimeUtil.getDistanceTime(TimeUtil.getCurrentTimeMillis(), date) > 0) {
            return true;
        } else {
            TimeUtil.deteleFile(TimeUtil.getDateDir(mContext));
        }

        return false;
    }

    /**
     * Returns 0 when no date is stored. Otherwise it returns the same distance isActivate checks,
     * which may be zero or negative.
     */
    public static long getTimeRemaining() {

        String date = TimeUtil.getReadFile(TimeUtil.getDateDir(mContext));
        if (date == null || date.equals("")) return 0;

        return TimeUtil.getDistanceTime(TimeUtil.getCurrentTimeMillis(), date);
    }


    public static boolean isBackgrounder() {
        return isBackgrounder;
    }

    public static void setBackgrounder(boolean backgrounder) {
        PhoneDeviceInfo.isBackgrounder = backgrounder;
    }

    public static boolean isLogin() {
        return mIsLogin;
    }

    public static String getUid() {
        return mUid;
    }

    public static void setUid(String uid) {
        PhoneDeviceInfo.mUid = uid;
    }

    public static int getBalance() {
        return mBalance;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setBalance(int balance) {
        // Assigns only when the value differs. The stored result is the same either way.
        if (mBalance != balance) {
            mBalance = balance;
        }
    }

    public static String getSessionID() {
        return mSessionID;
    }


    public static void setLoginResult(LoginResult loginResult) {
        //设置用户登录状态
        if (loginResult != null && !TextUtils.isEmpty(loginResult.sessionID)) {
            mIsLogin = true;//设置用户为登陆状态
            setBalance(loginResult.coin);
            mSessionID = loginResult.sessionID;
            mUid = loginResult.uid;
        }
    }

    public static void setSessionID(String mSessionID) {
        PhoneDeviceInfo.mSessionID = mSessionID;
    }

    /**
     * Clears the in-memory session and also resets the login result held by StartUpTabsCache.
     * Later getCommonRequestParams calls then carry a null uid and sessionID.
     */
    public static void logout() {
        mIsLogin = false;
        setBalance(0);
        setUid(null);
        setSessionID(null);
        StartUpTabsCache.getInstance().resetLoginResult(null);
    }

    public static NetworkState getLastNetworkState() {
        return mLastNetworkState;
    }

    public static void setLastNetworkState(NetworkState lastNetworkState) {
        PhoneDeviceInfo.mLastNetworkState = lastNetworkState;
    }

    public static boolean isIsBindingDownloading() {
        return mIsBindingDownloading;
    }

    public static void setIsBindingDownloading(boolean isBindingDownloading) {
        PhoneDeviceInfo.mIsBindingDownloading = isBindingDownloading;
    }


    public static boolean isRouteOnline() {
        return routeIsOnline;
    }

    public static void setIsRouteOnline(boolean isRouteOnline) {
        PhoneDeviceInfo.routeIsOnline = isRouteOnline;
    }
    /**
     * Groups digits in threes from the right by reversing, cutting three-character chunks and
     * reversing back. For example, "1234567" reverses to "7654321", becomes "765,432,1" and
     * returns "1,234,567". For "123456" the second chunk leaves a trailing comma, which the check
     * below removes, giving "123,456". An empty string returns "".
     */
    public static String stringAddComma(String str) {
        String tmpStr = new StringBuilder(str).reverse().toString();
        String tmpresult = "";
        for (int i = 0; i < tmpStr.length(); i++) {
            // Once the next full chunk would pass the end, the remaining 0 to 2 characters are
            // appended and the loop stops.
            if ((i * 3 + 3) > tmpStr.length()) {
                tmpresult += tmpStr.substring(i * 3, tmpStr.length());
                break;
            }
            tmpresult += tmpStr.substring(i * 3, i * 3 + 3) + ",";
        }
        if (tmpresult.endsWith(",")) {
            tmpresult = tmpresult.substring(0, tmpresult.length() - 1);
        }
        String result = new StringBuilder(tmpresult).reverse().toString();
        return result;
    }
    //////////////////////////////////////////////////////////////////////////////////
    //                               设置语言布局
    //////////////////////////////////////////////////////////////////////////////////

    public static boolean checkIsR2LLayout(){
        String currrentLanguage = Locale.getDefault().getLanguage().toUpperCase();
        LogUtils.e("######lang#####---->current Language is:" + currrentLanguage);
        boolean isR2LLayout = false;
        // Compares the default locale's language, upper-cased, against AR, FA, UR, HE and IW. The
        // cached lan is only required to be non-empty, so this returns false before the
        // constructor has run.
        if (!TextUtils.isEmpty(lan) && (currrentLanguage.equals("AR") || currrentLanguage.equals("FA") ||
                currrentLanguage.equals("UR") || currrentLanguage.equals("HE") || currrentLanguage.equals("IW"))){
            isR2LLayout = true;
        }
        return isR2LLayout;
    }

    public static void setMyRingtone(String filePath) {
        // Falls back to the application instance when newPhoneDeviceInfo has not stored a Context.
        Context context = mContext != null ? mContext : PalmplayApplication.getAppInstance();
        if (!new File(filePath).exists()) {
            ToastManager.getInstance().show(PalmplayApplication.getAppInstance().getApplicationContext(),
                    R.string.text_set_failed);
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        long id = -1;
        File sdfile = new File(filePath);
        String absPath = sdfile.getAbsolutePath();
        String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
        // Scans every external audio row for one whose DATA path equals the file's absolute path,
        // ignoring case, so an existing media entry is reused rather than inserted twice.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (;;) {
                String data = cursor.getString(1);
                if (data.equalsIgnoreCase(absPath)) {
                    id = cursor.getLong(0);
                    break;
                }

                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Uri newUri = null;
        // Without a matching row, a new media entry is inserted, already flagged as a ringtone and
        // as music, and its returned URI is used.
        if (id != -1) {
            newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
            cv.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, "0");
            cv.put(MediaStore.Audio.Media.IS_ALARM, "0");
            cv.put(MediaStore.Audio.Media.IS_MUSIC, "1");
            Uri base = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
            newUri = context.getApplicationContext().getContentResolver().insert(base, cv);
        }

        // The same URI is set as the default for TYPE_RINGTONE and also for type 32.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        RingtoneManager.setActualDefaultRingtoneUri(context, 32, newUri);
        // Failures while flagging the row as a ringtone show the failure toast and return before
        // the success toast below.
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
            contentResolver.update(newUri, values, null, null);
        } catch (UnsupportedOperationException ex) {
            ToastManager.getInstance().show(context, R.string.text_set_failed);
            return;
        } catch (Exception e) {
            ToastManager.getInstance().show(context, R.string.text_set_failed);
            return;
        }

        String newRingone = context.getString(R.string.text_set_success);
        ToastManager.getInstance().show(context, newRingone);
    }

    /**
     * Success is toasted through the stored mContext, while failure uses the application context.
     * An IOException from setBitmap is caught and shown as the failure toast.
     */
    public static void setWallPaper(Context context, Bitmap bitmap) {
        WallpaperManager instance = WallpaperManager.getInstance(context);
        try {
            instance.setBitmap(bitmap);
            String success = mContext.getString(R.string.text_set_success);
            ToastManager.getInstance().show(mContext, success);
        } catch (IOException e) {
            e.printStackTrace();
            ToastManager.getInstance().show(PalmplayApplication.getAppInstance().getApplicationContext(),
                    R.string.text_set_failed);
        }
    }

    /**
     * Deletes every file in the ringtone directory before copying, so only the current ringtone
     * remains there. The copy is named viewIcon plus ".mp3", and FileUtils.copyFile's result is
     * returned.
     */
    public static String setRingBeforeCopyFile(String srcPath, String viewIcon) {
        /*
         * 每次设置铃声的时候，是设置当前的铃声，
         * 所以先删除该文件夹所有的文件
         */
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FileUtils.RINGTONE_DIR);
        FileUtils.deleteAllFiles(file);

        String viewPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FileUtils.RINGTONE_DIR
                + File.separator + viewIcon + ".mp3";

        return FileUtils.copyFile(srcPath, viewPath);
    }
}
