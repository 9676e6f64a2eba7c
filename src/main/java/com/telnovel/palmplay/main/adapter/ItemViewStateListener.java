package com.telnovel.palmplay.main.adapter;

import com.telnovel.palmplay.model.v6_3.RankModel;

/**
 * Lets a row's view holder read the list of the adapter that holds it.
 */
public interface ItemViewStateListener {

	int getDataSize();

	RankModel getItem(int position);

	Object getItemObj(int position);

	int getItemViewType(int position);
}
