package com.telnovel.palmplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.EncryptionProgramVer6_4_3;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests of pages and media need besides AppTestSupport: a host for a tab page as its
 * pager shows it, finding what the user reads on screen, and an item lying downloaded on the phone
 * as the download engine leaves it.
 */
public final class PageTestSupport {

    private PageTestSupport() {
    }

    /** Shows a tab page the way its pager does: added to the hosting screen, then made the visible page. */
    public static FragmentActivity show(Fragment page) {
        FragmentActivity host = host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        return host;
    }

    /** A screen of the app's own that another screen is opened from. */
    public static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The last screen of the given kind the app was asked to open, passing over others it opened
     * meanwhile (e.g. the hot-launch ad of a test's first screen); null when there is none.
     */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent found = null;
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /** The shown text views under root whose text is exactly text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    public static boolean shows(View root, String text) {
        return !texts(root, text).isEmpty();
    }

    /**
     * Whether the text is on screen or in a row the user reaches by scrolling one of the shown
     * lists: each row of a list is drawn as the list draws it and looked at.
     */
    public static boolean listed(View root, String text) {
        return shows(root, text) || inRows(root, text);
    }

    private static boolean inRows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                View row = list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(i);
                if (row == null) {
                    RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
                    if (holder.itemView.getParent() != null) {
                        continue; // a header view the list holds itself
                    }
                    adapter.onBindViewHolder(holder, i);
                    row = holder.itemView;
                }
                if (contains(row, text)) {
                    return true;
                }
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (contains(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (inRows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A user's tap on the shown text: it reaches the nearest view around it that answers taps. */
    public static void tap(View root, String text) {
        View view = texts(root, text).get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A user's tap on the part (the view with the given id) of the list row that shows the text. */
    public static void tapIn(View root, String text, int id) {
        View row = texts(root, text).get(0);
        while (!(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
    }

    /** A user's tap on the row of a list that shows the text. */
    public static void tapRow(View root, String text) {
        View row = texts(root, text).get(0);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** What the phone's media players are asked to play from now on, in order (each a 10 s track). */
    public static List<DataSource> played() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        return played;
    }

    /**
     * The phone's storage as a fresh start of the app finds it: mounted and nothing downloaded (the
     * download managers otherwise keep what earlier tests in the JVM left them).
     */
    public static void freshStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadStatusManager.newInstance(RuntimeEnvironment.getApplication());
        DownloadManager.newInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * An item of the catalog as the download engine leaves it when its file is complete: a free one
     * activated in the downloaded folder, a paid one waiting for activation (a paid video stored
     * encrypted with its price).
     */
    public static FileDownloadInfo downloaded(String detailType, String itemID, String name, int price,
                                              String packageName) throws IOException {
        CommonInfo<?> info = new CommonInfo<>();
        info.itemID = itemID;
        info.name = name;
        info.detailType = detailType;
        info.size = 4096;
        info.packageName = packageName;
        info.version = "VIDEO".equals(detailType) ? 1 : 0;
        info.setPrice(price);
        FileDownloadInfo item = new FileDownloadInfo(info);
        item.downloadedSize = item.sourceSize;
        item.isActived = price <= 0;
        item.downloadStatus = price <= 0 ? 4 : 10;
        File file = new File(FilePathManager.getDownloadedFilePath(item));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[(int) item.sourceSize]);
        if (price > 0 && item.isVideoFrom_Ver6_5()) {
            EncryptionProgramVer6_4_3.encryption(file, item.type, price);
        }
        DownloadManager.getInstance().addDownloadedaddInfo(item);
        return item;
    }
}
