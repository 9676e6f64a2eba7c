/*
 * Wraps an item view in a RecyclerView holder that keeps no fields and binds no data.
 */
package com.telnovel.palmplay.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyRecyclerViewHolder extends RecyclerView.ViewHolder {


    public EmptyRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
