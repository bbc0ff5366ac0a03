/*
 * Mutable parameter set for one device: product, version, vendor, management IP, ID and type
 * strings, plus a map of per-protocol parameters. addProtElement creates the map on first use, so
 * it stays null until the first add or an explicit set. clearProtocolMap empties the map but keeps
 * it in place.
 */
package com.ralledor.col.framework.interaction.inf;

import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CommParam {
    private static final String SPC = "SPC";
    /**
     * The string fields start as empty strings, not null.
     */
    private String productName = "";
	private String productVersion = "";
	private String vendorName = "";
	private String manageIp = "";
	private String uuid = "";
	private String type = "";
	private Map<ProtocolType,Object> protocolMap;
	
	
	
	/**
	 * Cuts the value at the first "SPC" that is not at index 0. "V1R2C3SPC200" becomes "V1R2C3",
	 * while "SPC1" or a value without the marker is kept whole.
	 */
	public void setProductVersion(String productVersion) {
	    int idx = productVersion.indexOf(SPC);
	    if (idx > 0)
	    {
	        this.productVersion=productVersion.substring(0,idx);
	    }else 
	    {
            this.productVersion=productVersion;
        }
		
	}
	/**
	 * Putting the same protocol again overwrites the earlier parameter.
	 */
	public void addProtElement(ProtocolType prot,Object param){
		if(null== protocolMap){
			protocolMap = new HashMap<ProtocolType,Object>();
		}
		protocolMap.put(prot, param);
	}
    @Override
    public String toString() {
        // Reflection-based, so every field, including the protocol map, appears in the output.
        return ToStringBuilder.reflectionToString(this,ToStringStyle.SHORT_PREFIX_STYLE);
    }
	public void clearProtocolMap(){
		if(null== protocolMap){
			return;
		}
		protocolMap.clear();
	}
	public String getProductName() {
		return productName;
	}
	public String getProductVersion() {
		return productVersion;
	}
	public String getVendorName() {
		return vendorName;
	}
	public String getManageIp() {
		return manageIp;
	}
	public String getUuid() {
		return uuid;
	}
	public String getType() {
		return type;
	}
	public Map<ProtocolType, Object> getProtocolMap() {
		return protocolMap;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}
	public void setManageIp(String manageIp) {
		this.manageIp = manageIp;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setProtocolMap(Map<ProtocolType, Object> protocolMap) {
		this.protocolMap = protocolMap;
	}
	
}
