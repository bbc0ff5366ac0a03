package com.ralledor.col.framework.modelsupt.inf.model.msgadapter;

/**
 * A parameter of an HTTP request: type "url" fills the placeholder {position} with the value that
 * paramData names.
 */
public class ReqParameter {
    private String type;
    private String position;
    private String paramData;

    public String getType() {
        return type;
    }

    public String getPosition() {
        return position;
    }

    public String getParamData() {
        return paramData;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setParamData(String paramData) {
        this.paramData = paramData;
    }
}
