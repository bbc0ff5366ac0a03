/*
 * Final, JSON-bound record of a controller with unknown keys ignored, holding IDs, protocol,
 * product and vendor names, version, host name, region and two timestamps. Every field is a
 * String, including regionId and the times, while AccessObject stores region and creation time as
 * longs. Values must therefore be parsed before they are compared across the two classes.
 */
package com.ralledor.col.framework.interaction.inf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 控制器型号
 * **/
@JsonIgnoreProperties(ignoreUnknown = true)	
public final class ControllerModel {

    /**
     * All fields start as null, and nothing here checks or parses them.
     */
    private String systemId;
    private String name;
    private String protocol;
    private String nativeId;
    /**
     * product and productName are separate fields with no link between them in this class.
     */
    private String product;
    private String vendor;
    private String productName;
    private String version;
    private String hostName;
    /**
     * Region kept as text, so "12" and "012" are different values here even though they are equal
     * as numbers.
     */
    private String regionId;
    /**
     * Both timestamps are raw strings, so sorting them compares text, not time, unless they are
     * parsed first.
     */
    private String lastModifyTime;
    private String createTime;
    public String getSystemId() {
        return systemId;
    }
    public String getName() {
        return name;
    }
    public String getProtocol() {
        return protocol;
    }
    public String getNativeId() {
        return nativeId;
    }
    public String getProduct() {
        return product;
    }
    public String getVendor() {
        return vendor;
    }
    public String getProductName() {
        return productName;
    }
    public String getVersion() {
        return version;
    }
    public String getHostName() {
        return hostName;
    }
    public String getRegionId() {
        return regionId;
    }
    public String getLastModifyTime() {
        return lastModifyTime;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }
    public void setProduct(String product) {
        this.product = product;
    }
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


}
