/*
 * Static helpers for a download store client: they prune download records whose files are gone,
 * paint list rows and buttons from a numeric download status, fill price labels, and handle small
 * jobs such as toasts, media scans, channel checks and going back to the main screen. The class
 * keeps no mutable state of its own; download data lives in the DownloadManager and
 * DownloadStatusManager singletons, which are read and changed here. For row rendering,
 * checkDownloadigItemDisplay and the short checkStatusItemDisplay overload each work out a status
 * and a FileDownloadInfo, then hand off to the long checkStatusItemDisplay, which takes its button
 * text from getStatusStringResID when no CommonInfo is given.
 */
package com.telnovel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.customview.CustomStateView;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.v6_3.OnMainFragmentInteractionListener;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;

public class CommonUtils {
    public static final String APP_DIR = "Palmstore";
    /**
     * Relative path made of APP_DIR and a "crash" folder, joined with the platform separator, so
     * on Android it reads Palmstore/crash.
     */
    public static final String CRASH_DIR = APP_DIR + File.separator + "crash";
    public static final String LOG_SUFFIX = ".log";
    /**
     * Placeholder tokens that string templates carry and callers swap for real values; in this
     * class only TARGET_NAME is used, by dispPrice to insert a coin amount.
     */
    public static final String TARGET_NAME = "{$targetName}";
    public static final String TARGET_NUMBER = "{$targetNumber}";
    public static final String TARGET_SECOND_NAME = "{$target2Name}";
    public static final String TARGET_SECOND_NUMBER = "{$target2Number}";

    /**
     * Drops finished-download records whose files are no longer on disk. Each record is taken out
     * of the iterated shadow list through the iterator and also removed from the manager by
     * itemID, so both copies stay in step; removing from the list directly while iterating would
     * throw ConcurrentModificationException.
     */
    public static void checkDownloadExist() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        Iterator<FileDownloadInfo> it = downloadManager.getShadowDownloadedInfoList().iterator();

        while (it.hasNext()) {
            FileDownloadInfo fileDownloadInfo = it.next();
            String downloadedFilePath = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
            // Group entries that are active count as present if a folder named after the itemID
            // exists under the downloaded directory, or else if their normal downloaded file path
            // exists. Every other entry is kept only when its downloaded file exists.
            if (fileDownloadInfo.isGrp && fileDownloadInfo.isActived) {
                boolean isExist = false;
                String orginalFilePath = FilePathManager.getDownloadedDirPath() + File.separator + fileDownloadInfo.itemID;

                File itemDir = new File(orginalFilePath);
                if (itemDir != null && itemDir.exists() && itemDir.isDirectory()) {
                    isExist = true;
                } else {
                    File orginalFile = new File(downloadedFilePath);
                    if (orginalFile.exists()) {
                        isExist = true;
                    }
                }
                if (isExist == false) {
                    it.remove();
                    downloadManager.removeDownloadedInfo(fileDownloadInfo.itemID);
                }

            } else {
                File file = new File(downloadedFilePath);
                boolean isExist = file.exists();
                if (isExist == false) {
                    it.remove();
                    downloadManager.removeDownloadedInfo(fileDownloadInfo.itemID);
                }
            }
        }
    }

    /**
     * 按观察者状态刷新正在下载项的显示
     */
    public static void checkDownloadigItemDisplay(Context context, FileDownloadInfo fileDownloadInfo, View layoutState, TextView tvDownload,
                                                  ProgressBar pbList, TextView tvSpeed, TextView tvPercent, boolean hasSize) {
        if (context == null || fileDownloadInfo == null) {
            return;
        }
        // The status comes from the observer's view of this record, starting from its stored
        // downloadStatus. Passing a null CommonInfo makes the shared renderer take its button text
        // from getStatusStringResID for that status and the record's type.
        int observerStatus = DownloadStatusManager.getInstance().getObserverStatus(fileDownloadInfo, fileDownloadInfo.downloadStatus);
        checkStatusItemDisplay(context, null, observerStatus, fileDownloadInfo, layoutState, tvDownload, pbList, tvSpeed, tvPercent, hasSize);
    }

    /**
     * 移除临时文件已不存在的下载中任务
     */
    public static void checkDownloadingExist() {
        // Cleans up in-progress downloads whose partial file has vanished: the record is removed
        // from the shadow list, removed from the manager, and its download is cancelled.
        DownloadManager downloadManager = DownloadManager.getInstance();
        Iterator<FileDownloadInfo> it = downloadManager.getShadowDownloadingInfoList().iterator();

        while (it.hasNext()) {
            FileDownloadInfo fileDownloadInfo = it.next();
            String downloadingTempFilePath = FilePathManager.getDownloadingTempFilePath(fileDownloadInfo);

            // Only entries that have already received bytes are checked, so an entry with
            // downloadedSize of 0 is never removed here, whether or not a temp file exists.
            if (fileDownloadInfo.downloadedSize > 0) {
                File downloadingTempFile = new File(downloadingTempFilePath);
                boolean isExist = downloadingTempFile.exists();
                if (isExist == false) {
                    it.remove();
                    downloadManager.removeDownloadingInfo(fileDownloadInfo.itemID);
                    downloadManager.cancelDownload(fileDownloadInfo.itemID);
                }
            }
        }
    }

    /**
     * update下载状态
     *
     * @param context
     * @param commonInfo
     * @param status
     * @param fileDownloadInfo
     * @param layoutState
     * @param tvActivate
     * @param pbList
     * @param tvSpeed
     * @param tvSizeInfo
     * @param hasSize
     */
    public static void checkStatusItemDisplay(Context context, CommonInfo commonInfo, int status, FileDownloadInfo fileDownloadInfo,
                                              View layoutState, TextView tvActivate, ProgressBar pbList, TextView tvSpeed,
                                              TextView tvSizeInfo, boolean hasSize) {
        // Returns without doing anything when there is no context or when both info objects are
        // null. A non-null CommonInfo sets the button text, and a non-null FileDownloadInfo sets
        // progress and size, so either one alone is enough.
        if (context == null || (commonInfo == null && fileDownloadInfo == null)) {
            return;
        }
        if (commonInfo != null) {
            tvActivate.setText(commonInfo.getStatusNameResID());
        } else {
            tvActivate.setText(CommonUtils.getStatusStringResID(status, fileDownloadInfo.type));
        }

        if (fileDownloadInfo != null) {
            // Percent is downloaded*100/source, with 0 when the source size is unknown or zero to
            // avoid dividing by zero. For example, 2,500,000 of 10,000,000 bytes gives 25.
            int percent = (int) (fileDownloadInfo.sourceSize > 0 ? (fileDownloadInfo.downloadedSize * 100 / fileDownloadInfo.sourceSize) : 0);
            pbList.setProgress(percent);
            // Builds "downloaded/total" and colors only the text before the first slash, so the
            // downloaded amount stands out from the total.
            String sizeInfo = FileUtils.getSizeName(fileDownloadInfo.downloadedSize) + "/" + FileUtils.getSizeName(fileDownloadInfo.sourceSize);
            SpannableStringBuilder sizeSpan = new SpannableStringBuilder(sizeInfo);
            int index = sizeInfo.indexOf("/");
            if (index != -1) {
                int downloadedSizeColor = context.getResources().getColor(R.color.color_0a9beb);
                sizeSpan.setSpan(new ForegroundColorSpan(downloadedSizeColor), 0, index,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvSizeInfo.setText(sizeSpan);
        }

        // Each status gets its own mix of button background, text color, progress drawable and
        // visibility of the progress area. Statuses 1, 2, 3 and 12 show the progress area; all
        // others hide it.
        switch (status) {
            case 1:
            case 2:

                layoutState.setVisibility(View.VISIBLE);
                tvActivate.setBackgroundResource(R.drawable.selector_continue_bg);
                tvActivate.setTextColor(context.getResources().getColor(R.color.color_515151));
                pbList.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_home_feature_progressbar_pause_bg));
                pbList.setSelected(false);

                // Status 1 and status 2 share the paused-style bar and differ only in the speed
                // text: waiting for 1, connecting for 2.
                if (status == 1) {
                    tvSpeed.setText(R.string.waiting);
                } else {
                    tvSpeed.setText(R.string.connecting);
                }
                break;
            case 3:


                layoutState.setVisibility(View.VISIBLE);
                tvActivate.setBackgroundResource(R.drawable.selector_continue_bg);
                tvActivate.setTextColor(context.getResources().getColor(R.color.color_515151));
                pbList.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_home_feature_progressbar_continue_bg));
                pbList.setSelected(true);
                // Status 3 shows a fixed zero speed because no transfer rate is being reported.
                tvSpeed.setText("0K/S");
                break;


            case 11:
                layoutState.setVisibility(View.GONE);
                tvActivate.setBackgroundResource(R.drawable.selector_download_btn_open_bg);
                tvActivate.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));

                break;
            case 4:
                layoutState.setVisibility(View.GONE);
                tvActivate.setBackgroundResource(R.drawable.selector_download_btn_blue);
                tvActivate.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                break;
            case 5:
                layoutState.setVisibility(View.GONE);
                tvActivate.setBackgroundResource(R.drawable.selector_download_btn_blue);
                tvActivate.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                break;
            case 6:
                layoutState.setVisibility(View.GONE);
                tvActivate.setBackgroundResource(R.drawable.selector_download_btn_open_bg);
                // Context.getColor only exists from API 23 on, so older devices go through
                // Resources.getColor, which is deprecated on newer ones.
                if (Build.VERSION.SDK_INT < 23) {
                    tvActivate.setTextColor(context.getResources().getColor(R.color.color_545454));
                } else {
                    tvActivate.setTextColor(context.getColor(R.color.color_545454));
                }
                break;

            case 12:
                layoutState.setVisibility(View.VISIBLE);
                tvActivate.setBackgroundResource(R.drawable.selector_download_btn_blue);
                tvActivate.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                pbList.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_home_feature_progressbar_network_error_bg));
                pbList.setSelected(true);
                // This runs after the size text was set above, so the network-error message and
                // its grey color replace the downloaded/total text for status 12.
                tvSizeInfo.setTextColor(context.getResources().getColor(R.color.color_747474));
                tvSizeInfo.setText(R.string.network_error);
                tvSpeed.setText("");
                break;

            default:
                layoutState.setVisibility(View.GONE);
                tvActivate.setBackgroundResource(R.drawable.selector_download_btn_blue);
                tvActivate.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                break;
        }
    }

    /**
     * update下载状态
     *
     * @param context
     * @param commonInfo
     * @param layoutState
     * @param btnDownload
     * @param pbDownload
     * @param tvSpeed
     * @param tvSize
     * @param isNew
     */
    public static void checkStatusItemDisplay(Context context, CommonInfo commonInfo, View layoutState, TextView btnDownload,
                                              ProgressBar pbDownload, TextView tvSpeed, TextView tvSize, boolean isNew) {
        // Uses the observer status stored on the CommonInfo and looks up the active download
        // record by itemID. If no record is found, the delegate leaves the progress bar and size
        // text unchanged. The isNew flag is passed through in the hasSize slot.
        if (context == null || commonInfo == null) {
            return;
        }
        int status = commonInfo.observerStatus;
        FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadingInfo(commonInfo.itemID);
        checkStatusItemDisplay(context, commonInfo, status, fileDownloadInfo, layoutState, btnDownload, pbDownload, tvSpeed, tvSize, isNew);
    }

    /**
     * update编辑view内的组件显示状态
     *
     * @param context
     * @param fileDownloadInfo
     * @param layoutState
     */
    public static void dispActive(Context context, FileDownloadInfo fileDownloadInfo, CustomStateView layoutState) {
        // Both branches make the view visible; only the active flag and the label change. With a
        // null record the label is the open text, because the app check runs only on a non-null
        // record.
        if (fileDownloadInfo != null && fileDownloadInfo.isNeedActive()) {

            layoutState.setVisibility(View.VISIBLE);
            layoutState.setIsNeedActive(true);
            layoutState.setText(context.getResources().getString(R.string.text_active));
        } else {
            layoutState.setVisibility(View.VISIBLE);
            layoutState.setIsNeedActive(false);
            int id = fileDownloadInfo != null && DetailType.isApp(fileDownloadInfo.type) ? R.string.text_install : R.string.text_open;
            layoutState.setText(context.getResources().getString(id));
        }
    }

    /**
     * Styles the download button and its progress bar for a status without touching the button
     * text. Statuses 3, 1 and 2 show the bar; 12 hides it but still marks it selected; every other
     * status hides it.
     */
    public static void dispDownload(Context context, int status, boolean isDisplayPrice, TextView btnDownload, ProgressBar pbDownload) {
        if (context == null) {
            return;
        }
        if (6 == status) {
            pbDownload.setVisibility(View.GONE);
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_open_bg);
            // Same API 23 split as in checkStatusItemDisplay for reading a color.
            if (Build.VERSION.SDK_INT < 23) {
                btnDownload.setTextColor(context.getResources().getColor(R.color.color_545454));
            } else {
                btnDownload.setTextColor(context.getColor(R.color.color_545454));
            }
        } else if (4 == status) {

            pbDownload.setVisibility(View.GONE);
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_blue);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        } else if (10 == status) {


            pbDownload.setVisibility(View.GONE);
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_active_bg);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        } else if (3 == status) {
            pbDownload.setVisibility(View.VISIBLE);
            pbDownload.setSelected(false);
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_pause_bg);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_515151));
        } else if (12 == status) {


            pbDownload.setVisibility(View.GONE);
            pbDownload.setSelected(true);
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_blue);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        } else if (1 == status || 2 == status) {
            pbDownload.setVisibility(View.VISIBLE);
            pbDownload.setSelected(false);
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_pause_bg);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_515151));
        } else if (11 == status) {
            pbDownload.setVisibility(View.GONE);
            pbDownload.setSelected(false);


            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_open_bg);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));

        } else {
            pbDownload.setVisibility(View.GONE);


            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_blue);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        }
    }

    /**
     * Works like the overload above and also drives a price view. The price view is changed only
     * when isDisplayPrice is true: it is hidden for statuses 3, 12, 1 and 2, which show the
     * progress bar, and shown for all others. When the flag is false, the price view keeps
     * whatever visibility it had.
     */
    public static void dispDownload(Context context, int status, boolean isDisplayPrice, TextView btnDownload, ProgressBar pbDownload, View tvPrice) {
        if (context == null) {
            return;
        }
        if (6 == status) {
            if (isDisplayPrice) {
                tvPrice.setVisibility(View.VISIBLE);
            }
            pbDownload.setVisibility(View.GONE);
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_open_bg);
            if (Build.VERSION.SDK_INT < 23) {
                btnDownload.setTextColor(context.getResources().getColor(R.color.color_545454));
            } else {
                btnDownload.setTextColor(context.getColor(R.color.color_545454));
            }
        } else if (4 == status) {
            if (isDisplayPrice) {
                tvPrice.setVisibility(View.VISIBLE);
            }
            pbDownload.setVisibility(View.GONE);
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_blue);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        } else if (10 == status) {
            pbDownload.setVisibility(View.GONE);
            if (isDisplayPrice) {
                tvPrice.setVisibility(View.VISIBLE);
            }
            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_active_bg);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        } else if (3 == status) {
            pbDownload.setVisibility(View.VISIBLE);
            pbDownload.setSelected(true);
            // Unlike the shorter overload, this one also swaps the progress drawable for 3, 12 and
            // 1/2, and it keeps the bar visible for 12.
            pbDownload.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_home_feature_progressbar_continue_bg));
            if (isDisplayPrice) {
                tvPrice.setVisibility(View.GONE);
            }

            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_pause_bg_eeeeee);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_515151));
        } else if (12 == status) {
            pbDownload.setVisibility(View.VISIBLE);
            pbDownload.setSelected(true);
            pbDownload.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_home_feature_progressbar_network_error_bg));
            if (isDisplayPrice) {
                tvPrice.setVisibility(View.GONE);
            }

            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_blue);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        } else if (1 == status || 2 == status) {
            pbDownload.setVisibility(View.VISIBLE);
            pbDownload.setSelected(false);
            pbDownload.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_home_feature_progressbar_pause_bg));
            if (isDisplayPrice) {
                tvPrice.setVisibility(View.GONE);
            }

            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_pause_bg_eeeeee);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_515151));
        } else if (11 == status) {
            pbDownload.setVisibility(View.GONE);
            pbDownload.setSelected(false);
            if (isDisplayPrice) {
                tvPrice.setVisibility(View.VISIBLE);
            }

            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_open_bg);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
        } else {
            pbDownload.setVisibility(View.GONE);
            if (isDisplayPrice) {
                tvPrice.setVisibility(View.VISIBLE);
            }

            btnDownload.setBackgroundResource(R.drawable.selector_download_btn_blue);
            btnDownload.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        }
    }

    /**
     * Shows a price only for records that still need activation; all others hide the price view. A
     * coin amount of 0 or less shows the free text and selects the view, so a state-based
     * background can tell free from paid.
     */
    public static void dispPrice(Context context, FileDownloadInfo fileDownloadInfo, TextView btnPrice) {
        if (fileDownloadInfo != null && fileDownloadInfo.isNeedActive()) {

            btnPrice.setVisibility(View.VISIBLE);

            if (fileDownloadInfo.getCoin(false) <= 0) {
                btnPrice.setText(R.string.text_free);
                btnPrice.setSelected(true);
            } else {
                // The price template contains the TARGET_NAME token, which is replaced by the coin
                // count; with 30 coins, "{$targetName}" becomes "30".
                btnPrice.setText(context.getString(R.string.price_palmcoin).replace(TARGET_NAME, fileDownloadInfo.getCoin(false) + ""));
                btnPrice.setSelected(false);
            }
        } else {
            btnPrice.setVisibility(View.GONE);

        }
    }

    /**
     * Unlike the record-based overload, this one always shows the price and has no null guard, so
     * commonInfo must not be null.
     */
    public static void dispPrice(Context context, CommonInfo commonInfo, TextView btnPrice) {


        if (commonInfo.getPrice(false) <= 0) {
            btnPrice.setSelected(true);
            btnPrice.setText(R.string.text_free);
        } else {
            btnPrice.setSelected(false);
            btnPrice.setText(context.getString(R.string.price_palmcoin).replace(TARGET_NAME, commonInfo.getPrice(false) + ""));
        }

        btnPrice.setVisibility(View.VISIBLE);
    }

    /**
     * Uses reflection to clear private InputMethodManager fields that hold a View belonging to
     * destContext, so that context is no longer reachable through the input method manager. Call
     * it with the context that is going away.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Fields are checked in this order. The loop stops at the first non-null View owned by
        // some other context, so later fields are left alone. A field that is missing or cannot be
        // reached throws, and that throw is printed and skipped for that field only.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }

                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，不做处理，也不再继续for循环
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Maps a status to a button string resource and falls back to the download text for any
     * unlisted status. Example: status 12 gives retry, and status 7 falls to the default download
     * text.
     */
    public static int getStatusStringResID(int status, int detailType) {
        int stringResId = R.string.text_download;
        switch (status) {
            case 1:
                stringResId = R.string.text_pause;
                break;
            case 2:
                stringResId = R.string.text_pause;
                break;
            case 3:
                stringResId = R.string.text_continue;
                break;
            case 11:
                stringResId = R.string.text_installing;
                break;

            case 4:
                // For status 4 the item type picks the label. The app check comes first, so a
                // detailType of 2 gives play only when isApp(2) is false; any other non-app type
                // gives open.
                if (DetailType.isApp(detailType)) {
                    stringResId = R.string.text_install;
                } else if (detailType == 2) {
                    stringResId = R.string.text_play;
                } else {
                    stringResId = R.string.text_open;
                }
                break;
            case 6:
                stringResId = R.string.text_open;
                break;
            case 10:
                stringResId = R.string.activate;
                break;
            case 12:
                stringResId = R.string.text_retry;
                break;
            case 5:
                stringResId = R.string.text_update;
                break;
            default:
                break;
        }
        return stringResId;
    }

    /**
     * Returns one of two fixed codes depending on the quality flag.
     */
    public static String getVideoPixelType(boolean isHighQuality) {
        if (isHighQuality) { // 高清
            return "HK";
        }

        return "MD";
    }

    /**
     * If a MainActivity is being tracked, it is cast to the fragment listener and asked to close
     * its drawer; this needs MainActivity to implement OnMainFragmentInteractionListener. If none
     * is tracked, MainActivity is started with CLEAR_TOP, so context must be non-null on that
     * path.
     */
    public static void goToHomePage(Context context, boolean isSwitchTab) {
        Activity mainActivity = AtyManager.getAtyManager().getActivity(MainActivity.class);
        if (mainActivity != null) {
            OnMainFragmentInteractionListener fListener = (OnMainFragmentInteractionListener) mainActivity;
            fListener.onCloseDrawer(isSwitchTab);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * True only when the channel type equals one of the two fixed strings. Calling equals on the
     * literals means a null channel returns false instead of throwing.
     */
    public static boolean isPreInstalledChannel() {
        String mPreInstalledChannel = "TranssionNew";
        String mPreInstalledChannelNew = "Transsion_GoNew";
        String goChannel = PalmPlayVersionManager.getChannelType();
        return mPreInstalledChannel.equals(goChannel)
                || mPreInstalledChannelNew.equals(goChannel);
    }

    /**
     * Builds a temporary CommonInfo, registers it with DownloadStatusManager, and returns whatever
     * observerStatus the registration left on it. A versionCode that does not parse leaves version
     * at its default value.
     */
    public static int queryDownloadStatus(String itemID, String shortLabel, String packageName, String versionCode,
                                          String detailType) {
        CommonInfo commonInfo = new CommonInfo();
        commonInfo.itemID = itemID;
        commonInfo.name = shortLabel;
        commonInfo.packageName = packageName;

        try {
            int code = Integer.parseInt(versionCode);
            commonInfo.version = code;
        } catch (Exception e) {
        }

        commonInfo.detailType = detailType;

        DownloadStatusManager.getInstance().registerInfoInstance(commonInfo);
        // Status 12 is reported as 3, so callers of this method never get 12.
        if (commonInfo.observerStatus == 12) {
            commonInfo.observerStatus = 3;
        }
        return commonInfo.observerStatus;
    }

    /**
     * 替换原字符串中的目标字符串，若替换字符串为空，则用空字符串替换
     *
     * @param str
     * @param targetName
     * @param replacement
     * @return
     */
    public static String replace(String str, String targetName, String replacement) {
        // An empty or null source, or a null target, is logged and returned unchanged. A null or
        // empty replacement removes the target; for example, replace("Get {$targetName}",
        // TARGET_NAME, null) returns "Get ".
        if (TextUtils.isEmpty(str) || targetName == null) {
            LogUtils.w("replace", "CommonUtils  str  " + str + "  targetName  " + replacement);
            return str;
        }
        return str.replace(targetName, TextUtils.isEmpty(replacement) ? "" : replacement);
    }

    public static void scanDownloadedFileDir(String filePath) {
        Context appContext = PalmplayApplication.getAppInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(appContext, new String[]{filePath}, null, null);
        } else {
            appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filePath)));
        }
    }

    /**
     * A null context falls back to the application instance. A null message shows the
     * network-error tip instead; an empty string is shown as given.
     */
    public static void showToastInfo(Context context, String msg) {
        if (null == context) {
            context = PalmplayApplication.getAppInstance();
        }
        if (msg == null) {
            Toast.makeText(context, R.string.tips_network_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 在WebView开始下载逻辑
     */

    public static void startDownloadingForWebView(final Activity activity,
                                                  final View startView,
                                                  final PageParamInfo pageParamInfo,
                                                  final String itemId,
                                                  final String name,
                                                  final String packageName,
                                                  final String version,
                                                  final String detailType,
                                                  final int state,
                                                  String originItemId) {
        // A null origin id becomes an empty string before it is captured. The activity and view
        // are checked before anything is posted, so nothing runs when either is null.
        final String source = originItemId == null ? "" : originItemId;
        if (activity == null || startView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Everything below runs on the UI thread because it touches views and starts or
                // changes downloads. The CommonInfo is built fresh on each call, and an
                // unparseable version leaves the default value.
                CommonInfo commonInfo = new CommonInfo();
                commonInfo.itemID = itemId;
                commonInfo.name = name;
                commonInfo.packageName = packageName;
                try {
                    int code = Integer.parseInt(version);
                    commonInfo.version = code;
                } catch (Exception e) {
                }

                // Preset status used when state is non-zero: registration is then skipped, so this
                // value alone decides which branch below runs.
                commonInfo.observerStatus = 5;

                commonInfo.detailType = detailType;
                if (0 == state) {

                    DownloadStatusManager.getInstance().registerInfoInstance(commonInfo);
                }


                // A status that counts as downloading pauses the item, status 3 resumes it, and
                // any other status starts a new download through DownloadDecorator with the origin
                // id as source.
                if (FileDownloadInfo.isDownloading(commonInfo.observerStatus)) {
                    DownloadManager.getInstance().pauseDownload(commonInfo.itemID);
                } else if (3 == commonInfo.observerStatus) {
                    DownloadUtil.resumeDownload(activity, commonInfo.itemID);
                } else {
                    DownloadDecorator.startDownloading(startView, commonInfo, source, pageParamInfo, null, null);
                }
            }
        });

    }

    /**
     * 更新SpeedInfo速度相关组件
     * <p/>
     * 此处关联下载状态无法刷新
     */
    public static void updateViewHolderProgressBar(Context context, FileDownloadInfo fileDownloadInfo, int unit,
                                                   View layoutState, ProgressBar pbList, TextView tvSpeed, TextView tvPercent) {
        // fileDownloadInfo and context must be non-null. Percent follows the same
        // downloaded*100/source rule as checkStatusItemDisplay, with 0 when the size is unknown.
        float percent = (fileDownloadInfo.sourceSize > 0 ? (fileDownloadInfo.downloadedSize * 100 / fileDownloadInfo.sourceSize) : 0);
        pbList.setProgress((int) percent);
        String sizeInfo = FileUtils.getSizeName(fileDownloadInfo.downloadedSize) + "/" + FileUtils.getSizeName(fileDownloadInfo.sourceSize);
        SpannableStringBuilder sizeSpan = new SpannableStringBuilder(sizeInfo);
        int index = sizeInfo.indexOf("/");
        if (index != -1) {
            Resources resources = context.getResources();
            int colorHighlight = resources.getColor(R.color.color_0a9beb);
            sizeSpan.setSpan(new ForegroundColorSpan(colorHighlight), 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        tvPercent.setText(sizeSpan);

        // The speed label is the size text for the given unit value followed by "/S".
        String sizeName = FileUtils.getFileSizeMapUnit(unit, false);
        tvSpeed.setText(sizeName + "/S");

        // Only GONE is switched to VISIBLE; a layout that is INVISIBLE is left as it is.
        if (View.GONE == layoutState.getVisibility()) {

            layoutState.setVisibility(View.VISIBLE);
        }
    }
}
