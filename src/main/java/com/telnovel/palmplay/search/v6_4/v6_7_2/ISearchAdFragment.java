package com.telnovel.palmplay.search.v6_4.v6_7_2;

import android.view.View;

/**
 * A search page that holds a loaded ad view for its list's ad row. Null until an ad has loaded.
 */
public interface ISearchAdFragment {
    View getAdsView();
}
