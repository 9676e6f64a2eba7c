/*
 * Supplies the fragments and titles for a ViewPager of fun tabs, using the host fragment's child
 * fragment manager. setData replaces the tab list, notifies the pager and then calls the
 * DataChangeListener. getItem builds a fragment for each tab type with the item in its arguments.
 * getItemId and getItemPosition together make the pager rebuild pages after a data change rather
 * than reuse stale ones.
 */
package com.telnovel.palmplay.main.adapter.v6_3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.main.fragment.BaseHomeFragment;
import com.telnovel.palmplay.main.fragment.BookTypeFragment;
import com.telnovel.palmplay.main.fragment.MusicTypeFragment;
import com.telnovel.palmplay.main.fragment.VideoTypeFragment;
import com.telnovel.palmplay.main.fragment.WebTypeFragment;
import com.telnovel.palmplay.model.FunTabItem;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class FunTabPageAdapter extends FragmentPagerAdapter {

    private List<FunTabItem> tabItems = new ArrayList<>();

    private String language = "default";

    private OnViewLocationInScreen onViewLocationInScreen;

    private DataChangeListener dataChangeListener;

    public FunTabPageAdapter(Fragment fragment, OnViewLocationInScreen onViewLocationInScreen, DataChangeListener dataChangeListener) {
        super(fragment.getChildFragmentManager());
        this.onViewLocationInScreen = onViewLocationInScreen;
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Empties the tab list only, so getCount returns 0 afterwards.
     */
    public void onDestory() {
        tabItems.clear();
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    /**
     * Returns the live list, so any change to it bypasses notifyDataSetChanged.
     */
    public List<FunTabItem> getData() {
        return tabItems;
    }

    /**
     * Music, video, book and URL tabs get their own fragment, with the item stored under
     * BaseHomeFragment's simple name and its url under "url". A null item or an unknown tab type
     * yields a bare Fragment without arguments, so a fragment is always returned.
     */
    @Override
    public Fragment getItem(int position) {
        FunTabItem item = tabItems.get(position);
        BaseHomeFragment fragment = null;
        boolean isPutArgs = true;
        if (item != null) {
            if (item.isTabTypeMusic()) {
                MusicTypeFragment musicFragment = new MusicTypeFragment();
                musicFragment.setOnViewLocationInScreen(onViewLocationInScreen);
                fragment = musicFragment;
            } else if (item.isTabTypeVideo()) {
                fragment = new VideoTypeFragment();
            } else if (item.isTabTypeBook()) {
                fragment = new BookTypeFragment();
            } else if (item.isTabTypeUrl()) {
                fragment = new WebTypeFragment();
            } else {
                isPutArgs = false;
            }
            if (isPutArgs) {
                Bundle args = new Bundle();
                args.putParcelable(BaseHomeFragment.class.getSimpleName(), item);
                args.putString("url", item.url);
                fragment.setArguments(args);
            }
        }
        return fragment != null ? fragment : new Fragment();
    }

    @Override
    public long getItemId(int position) {
        FunTabItem item = tabItems.get(position);
        // FragmentPagerAdapter uses this id to find an existing fragment. Tying it to type, url
        // and name means an edited tab gets a fresh fragment.
        String key = item == null ? "" : item.getTabType() + "|" + item.url + "|" + item.name;
        // The key's hash fills the upper 32 bits and the position the lower 32. For position 3,
        // the low bits are 3 whatever the hash, so two positions never share an id.
        return ((long) key.hashCode() << 32) | position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as gone on notifyDataSetChanged, so the pager asks for all pages
        // again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        FunTabItem item = tabItems.get(position) ;
        // Music, book and video titles come from string resources, and URL tabs use their own
        // name. Every other case ends as an empty string.
        if(item == null){
            title = "" ;
        } else if(item.isTabTypeMusic()){
            title = PalmplayApplication.getAppInstance().getResources().getString(R.string.music) ;
        }  else if(item.isTabTypeBook()){
            title = PalmplayApplication.getAppInstance().getResources().getString(R.string.ebook) ;
        } else if(item.isTabTypeVideo()){
            title = PalmplayApplication.getAppInstance().getResources().getString(R.string.video) ;
        } else if(item.isTabTypeUrl()){
            title = item.name ;
        }
        if(TextUtils.isEmpty(title)) {
            title = "";
        }
        return title;
    }

    public void setData(List<FunTabItem> list) {
        tabItems.clear();
        if (list != null && list.size() > 0) {
            tabItems.addAll(list);
        }
        notifyDataSetChanged();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChange();
        }
    }

    public String getTabType(int position) {
        String tabype = null;
        // An index out of range or a null entry returns an empty string instead of throwing.
        if (position >= 0 && position < tabItems.size() && tabItems.get(position) != null) {
            tabype = tabItems.get(position).getTabType();
        } else {
            tabype = "";//参数异常
        }
        return tabype;
    }

    public void setLanguage(String language) {
        this.language = TextUtils.isEmpty(language) ? "default" : language;
    }

    public interface DataChangeListener {
        void onDataChange();
    }
}
