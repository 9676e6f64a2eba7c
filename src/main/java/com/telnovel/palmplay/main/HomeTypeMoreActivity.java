/*
 * Opens one of five feature list fragments, chosen by the category subtype. The static helpers map
 * a category ID to a fragment class. They put the IDs and page names in a "bundle" extra, and put
 * the fragment's simple class name in an extra keyed by this activity's simple name. Then they
 * start the activity. onCreate reads that name back, builds the matching fragment, hands it the
 * bundle and shows it, or finishes if nothing matches.
 */
package com.telnovel.palmplay.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.telnovel.palmplay.base.BaseContainerNoTitleFragmentActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.v6_3.EbookFeaturesFragment;
import com.telnovel.palmplay.category.v6_3.MusicFeaturesFragment;
import com.telnovel.palmplay.category.v6_3.MusicSingerFeaturesFragment;
import com.telnovel.palmplay.category.v6_3.SoftFeaturesFragment;
import com.telnovel.palmplay.category.v6_3.VideoFeaturesFragment;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manager.AtyManager;

public class HomeTypeMoreActivity extends BaseContainerNoTitleFragmentActivity {

    public static final String KEY_CATEGORYID = "categoryID";
    public static final String KEY_NAME = "name";
    public static final String KEY_RANKID = "rankID";

    /**
     * The fragment receives the "bundle" extra as its arguments, and a "subject" list view event
     * is logged with the rank ID; without that extra neither happens, but the fragment is still
     * shown.
     */
    private void showFragmentFromIntent(Fragment fragment) {
        Bundle extras = this.getIntent().getBundleExtra("bundle");

        if (extras != null) {
            fragment.setArguments(extras);
            FirebaseAnalyticsTools firebaseAnalyticsTools = new FirebaseAnalyticsTools(this);
            firebaseAnalyticsTools.pvListEvent("subject",extras.getString(KEY_RANKID));
        }
        replaceContentFragment(fragment);
    }

    /**
     * Writes nothing when the intent is null, when rankID or categoryID is empty, or when the
     * subtype has no mapping.
     */
    public static void putRankFragmentParamByType(final Intent intent, String categoryID, String name, String rankID, String fromPage, String lastPage) {
        if(intent==null||TextUtils.isEmpty(rankID) || TextUtils.isEmpty(categoryID)){
            return;
        }
        Class rankFragmentClz=null;
        // For example, a categoryID with subtype 2 gives MusicFeaturesFragment, while subtypes 0,
        // 6 and 7 all share SoftFeaturesFragment; any other value leaves the class null.
        switch (DetailType.getSubType(categoryID)) {
            case 0:
            case 6:
            case 7:
                rankFragmentClz=SoftFeaturesFragment.class;
                break;
            case 2:
                rankFragmentClz=MusicFeaturesFragment.class;
                break;
            case 3:
                rankFragmentClz=VideoFeaturesFragment.class;
                break;
            case 11:
                rankFragmentClz=EbookFeaturesFragment.class;
                break;
            case 12:
                rankFragmentClz=MusicSingerFeaturesFragment.class;
                break;
        }

        if (rankFragmentClz != null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_CATEGORYID,categoryID);
            bundle.putString(KEY_NAME,name);
            bundle.putString(KEY_RANKID, rankID);
            bundle.putString("fromPage", fromPage);
            bundle.putString("lastPage", lastPage);
            intent.putExtra("bundle", bundle);
            // The simple name written here is what onCreate compares against to pick which
            // fragment to build.
            intent.putExtra(HomeTypeMoreActivity.class.getSimpleName(),rankFragmentClz.getSimpleName());
        }
    }

    public static void switcToRankFragmentByType(Context context, String categoryID, String name, String rankID, String fromPage, String lastPage) {
        if(context==null||TextUtils.isEmpty(rankID) || TextUtils.isEmpty(categoryID)){
            return;
        }
        final Intent intent = new Intent(context, HomeTypeMoreActivity.class);
        putRankFragmentParamByType(intent, categoryID, name, rankID, fromPage, lastPage);
        // Starts only if the mapping set the fragment name, so an unmapped subtype opens nothing.
        if(intent.getStringExtra(HomeTypeMoreActivity.class.getSimpleName()) != null)
        context.startActivity(intent);
    }

    public static void switcToRankFragmentByTypeMultiIntents(Context context, String categoryID, String name, String rankID, String fromPage, String lastPage) {
        if(context==null||TextUtils.isEmpty(rankID) || TextUtils.isEmpty(categoryID)){
            return;
        }
        final Intent intent = new Intent(context, HomeTypeMoreActivity.class);
        putRankFragmentParamByType(intent, categoryID, name, rankID, fromPage, lastPage);
        if(intent.getStringExtra(HomeTypeMoreActivity.class.getSimpleName()) != null) {
            // When AtyManager returns no MainActivity, MainActivity is started first in the same
            // call, so it sits beneath this screen and back navigation returns to it.
            if(AtyManager.getAtyManager().getActivity(MainActivity.class) != null) {
                context.startActivity(intent);
            }else{
                Intent mainIntent= new Intent(context, MainActivity.class);
                context.startActivities(new Intent[]{mainIntent,intent});
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        bindBackButton();

        // Each branch returns after showing its fragment; reaching the end means the name was
        // missing or unknown.
        String extra=this.getIntent().getStringExtra(HomeTypeMoreActivity.class.getSimpleName());
        if((! TextUtils.isEmpty(extra))) {
            if(extra.equals(SoftFeaturesFragment.class.getSimpleName())) {
            showFragmentFromIntent(new SoftFeaturesFragment());
            return;
            }
            if(extra.equals(VideoFeaturesFragment.class.getSimpleName())) {
                showFragmentFromIntent(new VideoFeaturesFragment());
                return;
            }
            if(extra.equals(MusicFeaturesFragment.class.getSimpleName())) {
                showFragmentFromIntent(new MusicFeaturesFragment());
                return;
            }
            if(extra.equals(EbookFeaturesFragment.class.getSimpleName())) {
                showFragmentFromIntent(new EbookFeaturesFragment());
                return;
            }
            if(extra.equals(MusicSingerFeaturesFragment.class.getSimpleName())) {
                showFragmentFromIntent(new MusicSingerFeaturesFragment());
                return;
            }

        }
        // Closes the screen instead of leaving it open with no content.
        finish();

    }
}
