/*
 * Holds one shared, eagerly created manager that picks the HttpMsg implementation for a message by
 * its request method, ignoring case.
 */
package com.ralledor.col.framework.interaction.impl;

import com.ralledor.col.framework.interaction.inf.HttpMsg;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Msg;

public final class HttpMsgMgr {

	private static final String GET_METHOD = "GET";
	private static final String POST_METHOD = "POST";
	private static HttpMsgMgr instance=new HttpMsgMgr();
	
	private HttpMsgMgr(){
	}


	public static HttpMsgMgr getINSTANCE() {
		return instance;
	}

	/**
	 * Returns a new instance on each call. A null message or any method other than GET or POST
	 * gives null.
	 */
	public HttpMsg getHttpMsg(Msg msg){
		if (msg==null) 
		{
			return null;
		} else if (GET_METHOD.equalsIgnoreCase(msg.getReqMethod())){
			return new GetHttpMsg();
		}else if (POST_METHOD.equalsIgnoreCase(msg.getReqMethod())){
			return new PostHttpMsg();
		}else return null;
		 
	}
}
