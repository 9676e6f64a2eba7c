/*
 * Helps the user get the reader package for the book format passed in the intent, shown as a
 * dialog-style screen. refreshView looks the reader up in BookTypeTabItemCache and picks one of
 * four states: loading, which asks the server for the reader list; query to download; downloading,
 * with a progress bar; or query to install, when a downloaded file exists on disk.
 * onEventMainThread handles the list reply by refreshing or closing, and onClick acts on the OK
 * button according to the current state. A StatusChangeListener registered in onCreate and removed
 * in onDestroy tracks progress and closes the screen when this reader's download completes or
 * fails.
 */
package com.telnovel.palmplay.alonefuction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_1.BookTypeTabItemCache;
import com.telnovel.palmplay.cache.v6_1.BookTypeTabItemCache.BookReaderInfo;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.StatusChangeListener;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import java.io.File;

public class BookReaderDownloadActivity extends BaseEventFragmentActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the book format; refreshView passes its value to
     * getBookReaderInfoByFormat.
     */
    public static final String KEY_READERFORMAT = "ReaderFormat";

    //load book reader info list
    public static final int TYPE_LOADING_READER = 1;
    //no book reader installed, query it to download
    public static final int TYPE_QUERY_TO_DOWNLOAD = 2;
    //the book reader is downloading
    public static final int TYPE_DOWNLOAING = 3;
    //the book reader is downloaded,query it to install
    public static final int TYPE_INTALL = 4;

    private TextView titleView;
    private Button backButton;

    private View waitLayout;

    private View downloadingLayout;

    private View queryLayout;

    private TextView messageView;
    private Button okButton;
    private Button cancelButton;

    private ProgressBar progressBar;

    private StatusChangeListener statusListener;
    /**
     * Re-read from the cache on each refreshView and null until the reader list has an entry for
     * readerFormat; the listener callbacks and the OK button do nothing while it is null.
     */
    private BookReaderInfo readerInfo;
    private String bookName;
    private String readerFormat;
    /**
     * Starts at 0, which matches no TYPE_ constant; refreshView sets it to one of the four states
     * in both of its branches before choosing the layout.
     */
    private int viewState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_book_reader_download);

        readerFormat = getIntent().getStringExtra(KEY_READERFORMAT);

        waitLayout = findViewById(R.id.layout_get_reader_wait);
        downloadingLayout = findViewById(R.id.layout_downloading_progress);
        titleView = (TextView)findViewById(R.id.popup_title);
        // bookName is only assigned in refreshView, so here it is still null and the title stays
        // blank until refreshView below fills it.
        titleView.setText(TextUtils.isEmpty(bookName) ? "" : bookName);
        progressBar = (ProgressBar)findViewById(R.id.update_progressbar);
        backButton = (Button)findViewById(R.id.popup_back);
        backButton.setOnClickListener(this);

        queryLayout = findViewById(R.id.layout_query_to_download);
        okButton = (Button)findViewById(R.id.btn_ok);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        messageView = (TextView)findViewById(R.id.tv_message);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Runs before the download listener is registered; onResume calls refreshView again right
        // after onCreate.
        refreshView();

        // Each callback compares the event's itemID with the current reader's, so downloads of
        // other items are ignored.
        statusListener = new StatusChangeListener() {
            //the download failed
            @Override
            public void onDownloadError(FileDownloadInfo info) {
                if (null != readerInfo && readerInfo.itemID.equals(info.itemID)) {
                    BookReaderDownloadActivity.this.finish();
                }
            }

            //update download progress
            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo info, long currentSize, long speed, int progress) {
                if (null != readerInfo && readerInfo.itemID.equals(info.itemID)) {
                    // Uses the sizes stored on info rather than the currentSize and progress
                    // arguments; updateProgress turns them into a percentage.
                    updateProgress(info.downloadedSize, info.sourceSize);
                }
            }

            //the download status changed to complete
            @Override
            public void onDownloadComplete(FileDownloadInfo info) {
                if (null != readerInfo && readerInfo.itemID.equals(info.itemID)) {
                    BookReaderDownloadActivity.this.finish();
                }
            }
        };

        // Keyed by this activity; onDestroy removes it with the same key.
        DownloadStatusManager.getInstance().putStatusChangeListener(this, statusListener);
    }

    @Override
    protected final void setStatusBar() {
    }

    @Override
    protected void onDestroy() {
        DownloadStatusManager.getInstance().removeStatusChangeListener(this);
        super.onDestroy();
    }


    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        // Only the reply to the reader-list request sent by refreshView is handled. A success that
        // still has no reader for the format shows a toast and closes, and a failure shows a
        // network error and closes.
        if (event.getAction().equals(NetworkActions.ACTION_ACTIVE_GET_BOOK_READER_LIST)) {
            BookReaderInfo readerInfo = BookTypeTabItemCache.getInstance().getBookReaderInfoByFormat(readerFormat);
            if (event.isSuccess) {
                if (null != readerInfo) {
                    // refreshView reads the cache again and stores the reader in the field; the
                    // local variable here is only used for the null test.
                    refreshView();
                } else {
                    ToastManager.getInstance().show(this, R.string.server_no_book_reader);
                    finish();
                }
            } else {
                ToastManager.getInstance().show(this, R.string.text_network_error);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the disk and the download manager each time the screen returns, so a file that
        // appeared or vanished meanwhile changes the state.
        refreshView();
    }

    /**
     * Chooses the state in priority order: no reader info sends a server request and shows
     * loading; a downloaded record whose file exists gives the install state; otherwise a
     * downloading record gives the downloading state; otherwise the download query. A downloaded
     * record whose file was deleted falls through to the download checks.
     */
    public void refreshView() {
        boolean isInstalled = false;
        boolean isDownloading = false;
        readerInfo = BookTypeTabItemCache.getInstance().getBookReaderInfoByFormat(readerFormat);
        if (null != readerInfo) {
            bookName = TextUtils.isEmpty(readerInfo.name) ? "" : readerInfo.name;
            titleView.setText(bookName);
            FileDownloadInfo info = DownloadManager.getInstance().getDownloadedInfo(readerInfo.itemID);
            if (null != info) {
                String targetPath = FilePathManager.getDownloadedFilePath(info);
                File targetFile = new File(targetPath);
                if (targetFile.exists()) {
                    isInstalled = true;
                }
            }
            if (!isInstalled) {
                FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadingInfo(readerInfo.itemID);
                if (null != downloadInfo) {
                    isDownloading = true;
                    updateProgress(downloadInfo.downloadedSize, downloadInfo.sourceSize);
                    // A download whose status equals 3 is resumed here, so merely showing the
                    // screen restarts it without a tap.
                    if (3 == downloadInfo.downloadStatus) {
                        DownloadManager.getInstance().resumeDownload(readerInfo.itemID);
                    }
                }
            }
            if (isInstalled) {
                viewState = TYPE_INTALL;
            } else if (isDownloading) {
                viewState = TYPE_DOWNLOAING;
            } else {
                viewState = TYPE_QUERY_TO_DOWNLOAD;
            }
        } else {
            // The reply arrives through onEventMainThread under this same action.
            NetworkClient.getBookReaderList(NetworkActions.ACTION_ACTIVE_GET_BOOK_READER_LIST);
            viewState = TYPE_LOADING_READER;
        }

        if (TYPE_LOADING_READER == viewState) {
            waitLayout.setVisibility(View.VISIBLE);
            downloadingLayout.setVisibility(View.GONE);
            queryLayout.setVisibility(View.GONE);
        } else if (TYPE_QUERY_TO_DOWNLOAD == viewState) {
            waitLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.GONE);
            queryLayout.setVisibility(View.VISIBLE);
            // Fills the {$targetName} placeholder of the message with the reader's name.
            String message = CommonUtils.replace(getString(R.string.no_book_reader_to_download), "{$targetName}", bookName);
            messageView.setText(message);
        } else if (TYPE_DOWNLOAING == viewState) {
            waitLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
            queryLayout.setVisibility(View.GONE);
        } else if (TYPE_INTALL == viewState) {
            waitLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.GONE);
            queryLayout.setVisibility(View.VISIBLE);
            String message = CommonUtils.replace(getString(R.string.no_book_reader_to_install), "{$targetName}", bookName);
            messageView.setText(message);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In the install state the downloaded file is handed to installSilently and the screen
            // closes; if the downloaded record is gone only the refresh below runs. In other
            // states an existing download is resumed when its status is 3, or else a new download
            // is started.
            case R.id.btn_ok:
                if (null != readerInfo) {
                    if (TYPE_INTALL == viewState) {
                        FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfo(readerInfo.itemID);
                        if (null != downloadInfo) {
                            String path = FilePathManager.getDownloadedFilePath(downloadInfo);
                            ApkInstallUtils.installSilently(path, downloadInfo.packageName);
                            finish();
                        }
                    } else {
                        FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadingInfo(readerInfo.itemID);
                        if (null != downloadInfo) {
                            if (3 == downloadInfo.downloadStatus) {
                                DownloadManager.getInstance().resumeDownload(readerInfo.itemID);
                            }
                            updateProgress(downloadInfo.downloadedSize, downloadInfo.sourceSize);
                        } else {
                            // The download is attributed to the Detail page type, with the
                            // pageParamInfo kept by the base activity.
                            DownloadDecorator.startDownloading(v, readerInfo, FromPageType.Detail.getTypeName(), pageParamInfo, null, null);
                        }
                    }
                }
                // Re-evaluates the state so the layout follows whatever the download manager now
                // reports.
                refreshView();
                break;

            case R.id.btn_cancel:
                finish();
                break;

            case R.id.popup_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Converts sizes to a 0 to 100 percentage, e.g. 250 of 1000 gives 25; the multiplication is
     * done in long before the cast. A total of 0 leaves the bar unchanged, which avoids dividing
     * by zero.
     */
    final void updateProgress(long process, long total) {
        if (0 != total) {
            int i = (int)(process * 100 / total);
            progressBar.setProgress(i);
        }
    }
}
