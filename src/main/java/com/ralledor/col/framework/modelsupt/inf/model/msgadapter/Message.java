package com.ralledor.col.framework.modelsupt.inf.model.msgadapter;

/**
 * A request (an OID or a CLI command line, which may hold {param} placeholders), its extend
 * attributes separated by ";" (for example "reply-type:table;reply-separator:#") and the way its
 * reply is parsed.
 */
public class Message {
    private String request;
    private String extendAttr;
    private Response response;

    public String getRequest() {
        return request;
    }

    public String getExtendAttr() {
        return extendAttr;
    }

    public Response getResponse() {
        return response;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setExtendAttr(String extendAttr) {
        this.extendAttr = extendAttr;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
