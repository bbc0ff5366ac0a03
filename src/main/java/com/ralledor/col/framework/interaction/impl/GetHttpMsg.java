/*
 * Fills the placeholders of a message's request URL template with caller-supplied values, as the
 * GET variant of HttpMsg.
 */
package com.ralledor.col.framework.interaction.impl;

import com.ralledor.col.framework.interaction.inf.HttpMsg;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Msg;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.ReqParameter;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GetHttpMsg implements HttpMsg{
	private final static String REQ_PARAMETER_TYPE="url";
	private final static String REQ_POSITION_LEFT_BRACE="{";
	private final static String REQ_POSITION_RIGHT_BRACE="}";

	@Override
	public String getHttpUrl(Msg msg, Map<String, String> params) {
		// A null message or a null template gives null, and a null map returns the template
		// unchanged.
		if (msg==null) return null;
		String url=msg.getReq();
		if (null==url) return null;
		if(params==null) return url;
		String param;
		
		for (ReqParameter reqP:msg.getReqParameter()){
			if (REQ_PARAMETER_TYPE.equals(reqP.getType())){
				// A value missing from the map leaves its placeholder in place, but an empty value
				// makes the whole result null. For example, template "/dev/{id}" with position
				// "id" and value "7" gives "/dev/7", and every "{id}" is replaced.
				if(StringUtils.isNotBlank(reqP.getPosition()) && params.get(reqP.getParamData())!=null){
					param = params.get(reqP.getParamData());
					if (null!=param && !param.isEmpty()){
						url = url.replace(REQ_POSITION_LEFT_BRACE+reqP.getPosition()+REQ_POSITION_RIGHT_BRACE, param);
					}else{
						return null;
					}
				}
				
			}
		}
		return url;
	}
	
	
}
