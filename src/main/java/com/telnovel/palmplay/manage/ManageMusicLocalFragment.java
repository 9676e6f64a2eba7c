package com.telnovel.palmplay.manage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragment;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.customview.CommonPopupWindow;
import com.telnovel.palmplay.customview.PopMenuItemSelectedListener;
import com.telnovel.palmplay.db.MusicListDBHelper;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manage.adapter.ManageMusicListAdapter;
import com.telnovel.palmplay.manager.ObserverManage;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.music.LocalMusicManage;
import com.telnovel.palmplay.music.MusicMessage;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Local tab of the music manager: the songs on the phone and the downloaded ones. A tap plays
 * the list through MusicManage; songs still to be paid for play a preview of
 * MUSIC_TRY_PERCENT and then offer the purchase. Each row's menu sets a ringtone or deletes.
 */
public class ManageMusicLocalFragment extends BaseFragment {

    public static final float MUSIC_TRY_PERCENT = ManageUnInstallUnActiveFragment.MUSIC_TRY_PERCENT;
    /**
     * Request code of the write-settings permission screen, answered through the activity.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 20;

    private final int[] menuTextIds = {R.string.text_set_as_ringtone, R.string.text_delete};
    private final int[] menuIconIds = {R.drawable.selector_btn_ringtone_bg, R.drawable.selector_download_btn_delete};

    private Activity activity;
    private ListView listView;
    private TextView countText;
    private ManageMusicListAdapter adapter;
    private MusicPlayerUtil musicPlayerUtil;
    private CommonPopupWindow popupWindow;
    private IMessenger messenger;
    private String ringtonePath;
    /**
     * The song whose preview is playing, or null.
     */
    private MusicInfo previewInfo;

    public static ManageMusicLocalFragment newInstance(PageParamInfo pageParamInfo) {
        ManageMusicLocalFragment fragment = new ManageMusicLocalFragment();
        Bundle bundle = new Bundle();
        PageConstants.putPageParamInfo(bundle, pageParamInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Told whenever the local list has been reloaded.
     */
    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageParamInfo.deliverPageParamInfo(PageConstants.getPageParamInfo(getArguments()), "My_Download_Music_Local");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_manage_music_tab, container, false);
        countText = (TextView) view.findViewById(R.id.tv_music_count);
        TextView deleteView = (TextView) view.findViewById(R.id.tv_music_action);
        deleteView.setText(R.string.text_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageMusicSelectActivity.switcToMusicSelectActivity(activity, "local.detele");
            }
        });
        view.findViewById(R.id.iv_image).setBackgroundResource(R.drawable.img_no_content_folder);
        listView = (ListView) view.findViewById(R.id.lv_music);

        musicPlayerUtil = new MusicPlayerUtil(activity, new PreviewStatusListener());
        adapter = new ManageMusicListAdapter(activity, listView, view.findViewById(R.id.layout_empty_view_root), moreClickListener);
        adapter.setLocal(true);
        adapter.setPageParamInfo(pageParamInfo);
        adapter.setMusicPlayerUtil(musicPlayerUtil).setOnMusicPlayClickListener(previewClickListener);
        adapter.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... objs) {
                countText.setText(getString(R.string.text_x_songs).replace("{$targetName}", String.valueOf(adapter.getCount())));
                if (messenger != null) {
                    messenger.onMessenger(objs);
                }
            }
        });
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Preview of a song that still has to be paid for; a second tap on it stops the preview.
     */
    private final ManageMusicListAdapter.OnMusicPlayClickListener previewClickListener = new ManageMusicListAdapter.OnMusicPlayClickListener() {
        @Override
        public void onMusicPlayClick(MusicInfo music, boolean isOnClicked, int lastIndex) {
            boolean sameSong = previewInfo != null && TextUtils.equals(previewInfo.itemID, music.itemID);
            musicPlayerUtil.stopMusicTrack();
            if (sameSong || TextUtils.isEmpty(music.path)) {
                return;
            }
            previewInfo = music;
            adapter.setCurrentItemID(music.itemID, isOnClicked, lastIndex);
            musicPlayerUtil.playMusicTrack(music.path, true, true, MUSIC_TRY_PERCENT, music);
        }
    };

    private final class PreviewStatusListener implements MusicPlayerUtil.MusicPlayerStatusListener {
        @Override
        public void onResult(int status, Object object) {
            if (adapter == null) {
                return;
            }
            if (status == STATUS_PROGRESS && object instanceof Integer) {
                adapter.setCurrentProgress((Integer) object, true, listView);
            } else if (status == STATUS_STOP || status == STATUS_INTERRUPT) {
                previewInfo = null;
                adapter.resetPlayState();
                adapter.notifyDataSetChanged();
                if (status == STATUS_INTERRUPT && object instanceof MusicInfo) {
                    showPurchaseDialog((MusicInfo) object);
                }
            }
        }
    }

    /**
     * The preview has reached its limit: the rest of the song needs the purchase.
     */
    private void showPurchaseDialog(final MusicInfo music) {
        if (music.downloadInfo == null || activity == null || activity.isFinishing()) {
            return;
        }
        new CustomDialog(activity).showCheckBoxFunctionDialog(new DialogBuilder().hideTitle()
                .setMessage(getString(R.string.text_purchase_tip)).hideCheckBox()
                .setNegativeBtnText(getString(R.string.text_cancel))
                .setPositiveBtnText(getString(R.string.text_ok))
                .setPositiveBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadDecorator.clickDownloadedInfo(activity, music.downloadInfo, pageParamInfo);
                    }
                }));
    }

    private final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = listView.getPositionForView(v);
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }
            if (popupWindow == null) {
                popupWindow = new CommonPopupWindow(activity);
            }
            popupWindow.setData(menuTextIds, menuIconIds, adapter.getItem(position), menuItemListener);
            popupWindow.onShow(v);
        }
    };

    private final PopMenuItemSelectedListener menuItemListener = new PopMenuItemSelectedListener() {
        @Override
        public void onItemClicked(Object obj, String itemName) {
            final MusicInfo music = (MusicInfo) obj;
            if (music == null || itemName == null) {
                return;
            }
            if (itemName.equals(getString(R.string.text_set_as_ringtone))) {
                setRingtone(music);
            } else if (itemName.equals(getString(R.string.text_delete))) {
                new CustomDialog(activity).showCheckBoxFunctionDialog(new DialogBuilder().hideTitle()
                        .setMessage(getString(R.string.delete_content)).hideCheckBox()
                        .setNegativeBtnText(getString(R.string.text_cancel))
                        .setPositiveBtnText(getString(R.string.text_ok))
                        .setPositiveBtnOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteMusic(music);
                            }
                        }));
            }
        }
    };

    /**
     * A song still to be paid for goes to the purchase first. From Android 6 on, writing the
     * ringtone needs the write-settings permission; the ringtone is set once it is granted.
     */
    private void setRingtone(MusicInfo music) {
        if (music.downloadInfo != null && music.downloadInfo.isNeedActive()) {
            DownloadDecorator.activeDownloadedItem(activity, music.downloadInfo, null);
            return;
        }
        String path = PhoneDeviceInfo.setRingBeforeCopyFile(music.path, music.title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            ringtonePath = path;
            Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            grantIntent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(grantIntent, REQUEST_CODE_WRITE_SETTINGS);
            return;
        }
        PhoneDeviceInfo.setMyRingtone(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_WRITE_SETTINGS) {
            return;
        }
        if (Settings.System.canWrite(activity) && !TextUtils.isEmpty(ringtonePath)) {
            LogUtils.i(ManageMusicLocalFragment.class.getSimpleName(), "onActivityResult write settings granted");
            PhoneDeviceInfo.setMyRingtone(ringtonePath);
        } else {
            ToastManager.getInstance().show(activity, R.string.text_set_failed);
        }
        ringtonePath = null;
    }

    /**
     * Deletes the file with its playlist row, download record and media entry, tells the player
     * (type 26) and reloads the list.
     */
    private void deleteMusic(MusicInfo music) {
        if (!FileUtils.deleteFile(music.path)) {
            ToastManager.getInstance().show(activity, R.string.delete_file_failed);
            return;
        }
        MusicListDBHelper dbHelper = new MusicListDBHelper(activity);
        if (dbHelper.queryMusicExist(music)) {
            dbHelper.delete(music.itemID);
        }
        if (music.type == MusicInfo.NET) {
            DownloadManager.getInstance().removeDownloadedInfo(music.itemID);
        }
        LocalMusicManage.deleteMusicContentResolverInfo(music.path);
        ToastManager.getInstance().show(activity, R.string.deleting_completed);

        List<MusicInfo> deleted = new ArrayList<>();
        deleted.add(music);
        MusicMessage message = new MusicMessage();
        message.setMusicList(deleted);
        message.setType(26);
        ObserverManage.getObserver().setMessage(message);
        adapter.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        musicPlayerUtil.stopMusicTrack();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.onDestroy();
        musicPlayerUtil.releaseMusicTrack();
    }
}
