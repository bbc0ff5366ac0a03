/*
 * Turns a message and its parameters into a request URL, and HttpMsgMgr picks the implementation.
 */
package com.ralledor.col.framework.interaction.inf;

import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Msg;

import java.util.Map;

public interface HttpMsg  {
	String getHttpUrl(Msg msg,Map<String, String> params);
}
