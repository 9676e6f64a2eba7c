/*
 * Holds a current message id, a zone and a message list. toString prints the id and the list but
 * leaves out the zone.
 */
package com.telnovel.palmplay.model.keeptojosn;

import com.telnovel.palmplay.setting.MsgNodeData;

import java.util.List;

public class SystemMsgInfo {
    public String        curMsgID;
    public String        zone;
    public List<MsgNodeData> msgList;

	@Override
    public String toString() {
	    return "SystemMsgInfo [curMsgID=" + curMsgID + ", msgList=" + msgList
	            + "]";
    }

	
}
