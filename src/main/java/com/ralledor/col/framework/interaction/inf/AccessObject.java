/*
 * Jackson-bound record of one managed object as received in JSON: its identity, parent link,
 * category, product and vendor details, host names, region, status, adapter type, location and
 * creation time. Deserialization fills it through the annotated setters and readers use the
 * getters, and the class does no checking or conversion of its own.
 */
package com.ralledor.col.framework.interaction.inf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are ignored, so extra fields in a payload do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessObject {
	/**
	 * Each key is named explicitly and the same name is repeated on the matching setter, so
	 * renaming a key means changing both annotations to keep them equal.
	 */
	@JsonProperty("objectId")
    private String objectId;
	@JsonProperty("parentId")
    private String parentId;
	@JsonProperty("category")
    private String category;
	@JsonProperty("vendor")
    private String vendor;
	@JsonProperty("productName")
    private String productName;
	@JsonProperty("version")
    private String version;
	@JsonProperty("name")
    private String name;
	@JsonProperty("hostName")
    private String hostName;
	@JsonProperty("slaveHostName")
	private String slaveHostName;
	/**
	 * Primitive long, so a payload without this key leaves 0, which cannot be told apart from a
	 * real 0.
	 */
	@JsonProperty("regionId")
    private long regionId;
	@JsonProperty("adminStatus")
    private String adminStatus;
	@JsonProperty("adapterType")
    private String adapterType;
	@JsonProperty("location")
    private String location;
	@JsonProperty("description")
    private String description;
	/**
	 * Untyped, so Jackson keeps whatever JSON shape arrives, such as a map for an object or a list
	 * for an array, and readers must check the runtime type.
	 */
	@JsonProperty("reserved")
    private Object reserved;
	/**
	 * Like regionId, an absent key leaves 0.
	 */
	@JsonProperty("createTime")
    private long createTime;


    public String getObjectId() {
        return objectId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCategory() {
        return category;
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

    public String getName() {
        return name;
    }

    public String getHostName() {
        return hostName;
    }

    public String getSlaveHostName() {
        return slaveHostName;
    }

    public long getRegionId() {
        return regionId;
    }

    public String getAdminStatus() {
        return adminStatus;
    }

    public String getAdapterType() {
        return adapterType;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored reference itself, so changes made through it show in this instance.
     */
    public Object getReserved() {
        return reserved;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Setter annotations mirror the field annotations one for one, and deserialization writes
     * through these setters.
     */
    @JsonProperty("objectId")
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @JsonProperty("parentId")
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @JsonProperty("category")
    public void setCategory(String category) {
        this.category = category;
    }

    @JsonProperty("vendor")
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @JsonProperty("productName")
    public void setProductName(String productName) {
        this.productName = productName;
    }

    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("hostName")
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    @JsonProperty("slaveHostName")
    public void setSlaveHostName(String slaveHostName) {
        this.slaveHostName = slaveHostName;
    }

    @JsonProperty("regionId")
    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    @JsonProperty("adminStatus")
    public void setAdminStatus(String adminStatus) {
        this.adminStatus = adminStatus;
    }

    @JsonProperty("adapterType")
    public void setAdapterType(String adapterType) {
        this.adapterType = adapterType;
    }

    @JsonProperty("location")
    public void setLocation(String location) {
        this.location = location;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("reserved")
    public void setReserved(Object reserved) {
        this.reserved = reserved;
    }

    @JsonProperty("createTime")
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
