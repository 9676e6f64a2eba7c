/*
 * Sorts system messages in place by data.time, newest first. Collections.sort is stable, so
 * messages with equal times keep their existing order.
 */
package com.telnovel.util;

import com.telnovel.palmplay.setting.adapter.SystemMessageAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtils {
	
	/**
	 * 
	 * @Description: 系统消息按照时间降序
	 * @param list
	 */
	public static void sortSystemMsg(List<SystemMessageAdapter.MsgNodeDataEntity> list){
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object left, Object right) {
				final SystemMessageAdapter.MsgNodeDataEntity msg1 = (SystemMessageAdapter.MsgNodeDataEntity)left;
				final SystemMessageAdapter.MsgNodeDataEntity msg2 =(SystemMessageAdapter.MsgNodeDataEntity)right;
				// Returns -1 when left is newer, so larger times move to the front.
				return msg1.data.time == msg2.data.time ? 0 : (msg1.data.time > msg2.data.time ? -1 : 1 ) ;
			}
		});
	}
	
}
