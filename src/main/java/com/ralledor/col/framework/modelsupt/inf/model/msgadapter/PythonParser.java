package com.ralledor.col.framework.modelsupt.inf.model.msgadapter;

/**
 * A Jython script (filemapping), the "Class.method" that parses a reply, and for SNMP the
 * comma-separated names of the properties whose values are handed to it (data).
 */
public class PythonParser {
    private String filemapping;
    private String method;
    private String data;

    public String getFilemapping() {
        return filemapping;
    }

    public String getMethod() {
        return method;
    }

    public String getData() {
        return data;
    }

    public void setFilemapping(String filemapping) {
        this.filemapping = filemapping;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "[PythonParser filemapping=" + filemapping + ", method=" + method + ", data=" + data + "]";
    }
}
