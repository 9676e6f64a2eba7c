/*
 * Supplies AppTabFragment's four pager pages in a fixed order (featured, hot, new, category), with
 * titles taken from titleResIds. getItem creates each page through its fragment's newInstance with
 * the soft type and a sub type, then attaches the download messenger, the location listener and,
 * for featured, the recycler messenger. FragmentPagerAdapter reuses fragments already in the child
 * FragmentManager without calling getItem. For that reason instantiateItem re-attaches the same
 * callbacks to every page it returns.
 */
package com.telnovel.palmplay.main.v6_3;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.configs.v6_3.FeaturedType;
import com.telnovel.palmplay.main.adapter.HomeRecyclerViewAdapter;
import com.telnovel.palmplay.main.fragment.v6_3.BaseSoftFragment;
import com.telnovel.palmplay.main.fragment.v6_3.SoftCategoryFragment;
import com.telnovel.palmplay.main.fragment.v6_3.SoftFeaturedFragment;
import com.telnovel.palmplay.main.fragment.v6_3.SoftHotNewFragment;
import com.telnovel.palmplay.main.fragment.v6_3.SoftNewFragment;
import com.telnovel.util.IMessenger;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;

public class AppUIPageAdapter extends FragmentPagerAdapter {

    /**
     * The array order fixes the page positions, and AppTabFragment relies on 0 to 3 meaning
     * featured, hot, new and category for analytics and navigation.
     */
    private int[] titleResIds = {
            R.string.text_featured, R.string.text_hot, R.string.text_new, R.string.text_category
    };
    private Context context;
    private String softType;		    //soft or game
    private IMessenger messenger;
    private OnViewLocationInScreen locationListener;

    private HomeRecyclerViewAdapter.IHomeRecyclerMessenger recyclerMessenger;

    public AppUIPageAdapter(Fragment fragment, Context context, String typeName, IMessenger messenger, OnViewLocationInScreen locationListener) {
        // The pages belong to the host fragment's child FragmentManager, so they are removed along
        // with it.
        super(fragment.getChildFragmentManager());
        this.context = context;
        softType = typeName;
        this.messenger = messenger;
        this.locationListener = locationListener;
    }


    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        BaseSoftFragment f = null;
        // Switches on the title resource rather than the index, so reordering titleResIds reorders
        // the pages. The category page gets only the location listener.
        switch(titleResIds[position]) {
            case R.string.text_category:
                SoftCategoryFragment categoryFragment = SoftCategoryFragment.newInstance(softType,SoftSubType.getCategory());
                f = categoryFragment;
                categoryFragment.setOnViewLocationInScreen(locationListener);
                break;
            case R.string.text_featured:
                // The featured flavour follows the soft type: app uses FeaturedType.APP and game
                // uses FeaturedType.GAME.
                if(!TextUtils.isEmpty(softType)) {
                    SoftFeaturedFragment tmpF = null;
                    if(softType.equals(SoftType.getTypeApp())) {
                        tmpF = SoftFeaturedFragment.newInstance(softType, SoftSubType.getFeatured(), FeaturedType.APP.getTypeName());
                    } else if(softType.equals(SoftType.getTypeGame())) {
                        tmpF = SoftFeaturedFragment.newInstance(softType, SoftSubType.getFeatured(),FeaturedType.GAME.getTypeName());
                    }
                    f = tmpF;
                    if(tmpF != null) {
                        tmpF.setIMessenger(messenger);
                        tmpF.setOnViewLocationInScreen(locationListener);
                        tmpF.setIHomeRecyclerMessenger(recyclerMessenger);

                    }
                }
                break;
            case R.string.text_hot:
                SoftHotNewFragment hotFragment = SoftHotNewFragment.newInstance(softType,SoftSubType.getHot());
                f = hotFragment;
                hotFragment.setIMessenger(messenger);
                hotFragment.setOnViewLocationInScreen(locationListener);
                break;
            case R.string.text_new:
                SoftNewFragment newFragment = SoftNewFragment.newInstance(softType,SoftSubType.getNew());
                f = newFragment;
                newFragment.setIMessenger(messenger);
                newFragment.setOnViewLocationInScreen(locationListener);
                break;
        }

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Looks up the title by position from the same array that getItem uses, so tabs and pages
        // line up.
        return context.getString(titleResIds[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // New pages get the setters twice, once in getItem and once here.
        Object item = super.instantiateItem(container, position);
        // Restored pages skip getItem, so the callbacks are attached here as well.
        if (item instanceof SoftFeaturedFragment) {
            SoftFeaturedFragment featured = (SoftFeaturedFragment) item;
            featured.setIMessenger(messenger);
            featured.setOnViewLocationInScreen(locationListener);
            featured.setIHomeRecyclerMessenger(recyclerMessenger);
        } else if (item instanceof SoftHotNewFragment) {
            SoftHotNewFragment hot = (SoftHotNewFragment) item;
            hot.setIMessenger(messenger);
            hot.setOnViewLocationInScreen(locationListener);
        } else if (item instanceof SoftNewFragment) {
            SoftNewFragment newF = (SoftNewFragment) item;
            newF.setIMessenger(messenger);
            newF.setOnViewLocationInScreen(locationListener);
        } else if (item instanceof SoftCategoryFragment) {
            ((SoftCategoryFragment) item).setOnViewLocationInScreen(locationListener);
        }
        return item;
    }

    /**
     * Takes effect for pages instantiated after the call, because getItem and instantiateItem read
     * the field at that time.
     */
    public void setIHomeRecyclerOberver(HomeRecyclerViewAdapter.IHomeRecyclerMessenger iHomeRecyclerMessenger) {
        this.recyclerMessenger = iHomeRecyclerMessenger;
    }
}
