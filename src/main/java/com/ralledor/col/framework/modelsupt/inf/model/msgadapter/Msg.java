/*
 * Holds an HTTP message template. HttpMsgMgr picks a builder from reqMethod, and getHttpUrl fills
 * req from the reqParameter entries and a parameter map, as HttpMsgMgrTest shows.
 */
package com.ralledor.col.framework.modelsupt.inf.model.msgadapter;

import java.util.List;

/**
 * An HTTP message: the request template, its method (GET or POST) and its parameters.
 */
public class Msg {
    private String req;
    /**
     * The tests match this without regard to case: "get", "GET", "Post" and "POST" each get a
     * builder, while "PUT" gets none.
     */
    private String reqMethod;
    private List<ReqParameter> reqParameter;

    public String getReq() {
        return req;
    }

    public String getReqMethod() {
        return reqMethod;
    }

    public List<ReqParameter> getReqParameter() {
        return reqParameter;
    }

    public void setReq(String req) {
        this.req = req;
    }

    public void setReqMethod(String reqMethod) {
        this.reqMethod = reqMethod;
    }

    public void setReqParameter(List<ReqParameter> reqParameter) {
        this.reqParameter = reqParameter;
    }
}
