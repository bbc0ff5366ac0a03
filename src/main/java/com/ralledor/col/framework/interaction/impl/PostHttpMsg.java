/*
 * POST variant of HttpMsg, which leaves URL building to BaseUtil.getValueByMap with the caller's
 * parameter map and the message's request template.
 */
package com.ralledor.col.framework.interaction.impl;

import com.ralledor.col.framework.interaction.inf.HttpMsg;
import com.ralledor.col.framework.interaction.util.BaseUtil;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Msg;

import java.util.Map;

public class PostHttpMsg implements HttpMsg{

	@Override
	public String getHttpUrl(Msg msg, Map<String, String> params) {
		return BaseUtil.getValueByMap(params, msg.getReq());		
	}
	
	
}
