package com.telnovel.palmplay.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragment;
import com.telnovel.palmplay.db.MusicListDBHelper;
import com.telnovel.palmplay.manage.adapter.ManageMusicPlayListAdapter;
import com.telnovel.palmplay.manager.ObserverManage;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.music.MusicManage;
import com.telnovel.palmplay.music.MusicMessage;
import com.telnovel.util.IMessenger;
import com.hzay.market.R;

/**
 * Playlist tab of the music manager: the songs of the playlist table (music.db). "Add" picks
 * local songs for it; each row's delete button takes a song off the playlist.
 */
public class ManageMusicPlaylistFragment extends BaseFragment {

    private ListView listView;
    private TextView countText;
    private ManageMusicPlayListAdapter adapter;

    public static Fragment newInstance(PageParamInfo pageParamInfo) {
        ManageMusicPlaylistFragment fragment = new ManageMusicPlaylistFragment();
        Bundle bundle = new Bundle();
        PageConstants.putPageParamInfo(bundle, pageParamInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageParamInfo.deliverPageParamInfo(PageConstants.getPageParamInfo(getArguments()), "My_Download_Music_Playlist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_music_tab, container, false);
        countText = (TextView) view.findViewById(R.id.tv_music_count);
        TextView addView = (TextView) view.findViewById(R.id.tv_music_action);
        addView.setText(R.string.add);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageMusicSelectActivity.switcToMusicSelectActivity(getActivity(), "playlist.add");
            }
        });
        view.findViewById(R.id.iv_image).setBackgroundResource(R.drawable.img_no_content_folder);
        listView = (ListView) view.findViewById(R.id.lv_music);
        adapter = new ManageMusicPlayListAdapter(getActivity(), listView, view.findViewById(R.id.layout_empty_view_root), removeClickListener);
        adapter.setLocal(false);
        adapter.setPageParamInfo(pageParamInfo);
        adapter.setIMessenger(new IMessenger() {
            @Override
            public void onMessenger(Object... objs) {
                countText.setText(getString(R.string.text_x_songs).replace("{$targetName}", String.valueOf(adapter.getCount())));
            }
        });
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Takes the row's song off the playlist; when the playlist is playing, the player drops it
     * too (type 3).
     */
    private final View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = listView.getPositionForView(v);
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }
            MusicInfo music = (MusicInfo) adapter.getItem(position);
            new MusicListDBHelper(getActivity()).delete(music.itemID);
            if (MusicManage.getMediaManage(getActivity()).getType() == MusicManage.TYPE_PLAYLIST) {
                MusicMessage message = new MusicMessage();
                message.setType(3);
                message.setMusicInfo(music);
                ObserverManage.getObserver().setMessage(message);
            }
            adapter.getFilterMusicData();
        }
    };

    /**
     * The player has been reset: the playing mark goes and the list is read again.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.setPlayIndexPosition(-1);
            adapter.getFilterMusicData();
        }
    }

    /**
     * The local songs have changed (e.g. deleted), so playlist entries may be gone.
     */
    public void onNotifyDataSetChange() {
        if (adapter != null) {
            adapter.getFilterMusicData();
        }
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
    public void onStop() {
        super.onStop();
        adapter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.onDestroy();
    }
}
