/*
 * Plain JSON-bound holder for a device's custom attribute record, with unknown keys ignored. It
 * holds IDs, a host name, first- and second-level protocols, a class name and ID, an attribute
 * description and a last-change time. It only stores and returns values, without parsing or
 * checking any of them.
 */
package com.ralledor.col.framework.interaction.inf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 北向接口获取的自定义属性信息
 * */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommParamModel {
	/**设备名称*/
	private String hostName;
	/**唯一ID*/
	private String systemId;
	/**一级协议*/
	private String protocol;
	/**自定义的类名称*/
	private String className;
	/**设备类的逻辑ID*/
	private int classId;
	/**属性的二级协议*/
	private String ciClass;
	/**自定义属性描述*/
	private String paramInfo;
	/**最后修改时间*/
	private String lastModified;
	/**
	 * Kept as a separate string beside systemId and id, with no comparison or link between the
	 * three in this class.
	 */
	private String nativeId;
	/**唯一ID*/
	private String id;

	public String getHostName() {
		return hostName;
	}
	public String getSystemId() {
		return systemId;
	}
	public String getProtocol() {
		return protocol;
	}
	public String getClassName() {
		return className;
	}
	public int getClassId() {
		return classId;
	}
	public String getCiClass() {
		return ciClass;
	}
	public String getParamInfo() {
		return paramInfo;
	}
	public String getLastModified() {
		return lastModified;
	}
	public String getNativeId() {
		return nativeId;
	}

	public String getId() {
		return id;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	/**
	 * classId is a primitive int, so a missing JSON key leaves it at 0.
	 */
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public void setCiClass(String ciClass) {
		this.ciClass = ciClass;
	}
	public void setParamInfo(String paramInfo) {
		this.paramInfo = paramInfo;
	}
	/**
	 * The time is kept as raw text and never parsed here, so its format is whatever the source
	 * sends.
	 */
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	public void setNativeId(String nativeId) {
		this.nativeId = nativeId;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
