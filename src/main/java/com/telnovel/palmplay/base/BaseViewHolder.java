/*
 * Implements the convertView reuse pattern for list adapters. When no view is given,
 * getOrCreateViewHolder builds the holder by reflection, inflates the layout and calls init, which
 * tags the view with its holder. When a view is given, the holder is read back from that tag, so
 * only views made this way can be reused.
 */
package com.telnovel.palmplay.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.util.log.LogUtils;

public class BaseViewHolder {
    private View view;

    /**
     * @param viewHolderClass 创建一个为{@code view}持有者的实例
     * @param layoutResId     布局ID
     * @param parent          父视图
     * @return 返回 BaseViewHolder的实例对象
     */
    public static <T extends BaseViewHolder> T getOrCreateViewHolder(Class<T> viewHolderClass, int position, int layoutResId, View convertView,
                                                                     ViewGroup parent) {
        BaseViewHolder viewHolder = null;
        if (convertView == null) {
            Context context = parent.getContext();
            try {
                // newInstance needs an accessible no-argument constructor; any failure here or in
                // inflation becomes a RuntimeException.
                viewHolder = viewHolderClass.newInstance();
                // The new view is held only by the holder, so callers must take it from getView().
                convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                viewHolder.init(convertView);
            } catch (Throwable t) {
                LogUtils.e(t);
                throw new RuntimeException("Desired ViewHolder create failed", t);
            }
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
        }
        return (T) viewHolder;
    }

    /**
     * @return 返回实例的 view
     */
    public final View getView() {
        return view;
    }

    public void init(View itemView) {
        this.view = itemView;
        itemView.setTag(this);
    }
}
