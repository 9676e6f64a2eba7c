/*
 * Shows the local APK file list and lets the user select files and delete them. onCreateView
 * builds the views and a ManagerApkFilesAdapter, then hands list and button clicks to that
 * adapter. The adapter calls back through an IMessenger, and the fragment then redraws the
 * select-all and clean controls from the adapter's selection totals. Deletion results that arrive
 * as main-thread events are passed to the adapter's cleanWithEvent, and the adapter's onCreate and
 * onDestroy follow the fragment's lifecycle.
 */
package com.telnovel.palmplay.manage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.manage.adapter.ManagerApkFilesAdapter;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.List;

public class ManageApkFilesFragment extends BaseEventFragment implements View.OnClickListener {

    private ListView listView;
    TextView selectAllView;
    TextView cleanView;

    ManagerApkFilesAdapter adapter;

    public static Fragment newInstance() {
        ManageApkFilesFragment fragment = new ManageApkFilesFragment();
        return fragment;
    }

    /**
     * Returns false, so this fragment asks for no disconnected-network toast when it resumes.
     */
    public boolean isToastNetworkDisConnectedWhenResume() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_manage_apk_files, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);
        cleanView = (TextView) view.findViewById(R.id.tv_clean);

        view.findViewById(R.id.no_contents_btn).setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        cleanView.setOnClickListener(this);

        // The adapter gets the list and the no-contents layout. It is only created here, so
        // adapter stays null until the view exists, which is why onEventMainThread checks it for
        // null.
        adapter = new ManagerApkFilesAdapter(getActivity(), listView, view.findViewById(R.id.no_contents_layout));
        adapter.onCreate();
        listView.setOnItemClickListener(adapter.getOnItemClickListener());
        adapter.setIMessenger(new IMessenger() {

            @Override
            public void onMessenger(Object... obj) {
                // items[0] is the number of selected files and items[1] is their total size. With
                // none selected, the button shows the plain clean text on grey. Otherwise, for
                // example with 2 selected, {$target2Name} becomes 2 and {$targetName} becomes
                // FileUtils.getSizeName of the size.
                long[] items = adapter.getSelectedCountAndSize();
                if (null != items && items.length >= 2) {
                    if (items[0] == 0) {
                        cleanView.setText(R.string.clean);
                        cleanView.setBackgroundResource(R.color.color_palmplay_DBDBDB);
                    } else {
                        cleanView.setBackgroundResource(R.color.color_f35858);
                        String format = getActivity().getString(R.string.text_clean)
                                .replace("{$targetName}", FileUtils.getSizeName(items[1]))
                                .replace("{$target2Name}", String.valueOf(items[0]));
                        cleanView.setText(format);
                    }
                }

                // Select-all counts as active when every row is selected, for example 5 of 5. An
                // empty list with nothing selected also matches, because 0 == 0.
                boolean isAllSelected = items[0] == adapter.getCount();
                Drawable drawable = getActivity().getResources().getDrawable(isAllSelected ? R.drawable.account_choice_pressed : R.drawable.account_choice_normal);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first. Without this the bounds stay empty and the icon does not
                // show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                selectAllView.setCompoundDrawables(drawable, null, null, null);

                selectAllView.setText(isAllSelected ? R.string.deselect_all : R.string.select_all);
            }
        });

        return view;
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(IAction.ACTION_APKFILE_UI_DELETE)) {
            if (adapter != null) {
                // If reading the list throws, the error is logged and null is passed on. The long
                // keyed by the adapter's simple class name defaults to -1 when it is absent.
                List size = null;
                try {
                    size = event.getList(IAction.ACTION_APKFILE_UI_DELETE);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                adapter.cleanWithEvent(event.getLong(ManagerApkFilesAdapter.class.getSimpleName(), -1), size);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreateView having already created the adapter.
        adapter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Select-all and clean are handled by the adapter, which then reports back through the
        // messenger set in onCreateView. The empty-state button opens the home page.
        switch (v.getId()) {

            case R.id.tv_select_all:
                adapter.setSelectAll();
                break;

            case R.id.tv_clean:
                adapter.cleanSelected();
                break;

            case R.id.no_contents_btn:
                CommonUtils.goToHomePage(getActivity(), false);
                break;
        }
    }
}
