/*
 * Tree node for one device model element, holding a name, file path, properties, protocol, model
 * messages, a parameter map, data type, an error code and a support flag. setChildren, addChild
 * and addChildren each set the parent of every child they attach to this node. Lists and the map
 * are created on the first add, so getters can return null before that. errorCode starts at
 * ErrorCode.SUCCESS and isSupport at true.
 */
package com.ralledor.col.framework.interaction.inf;

import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;
import com.ralledor.col.framework.modelsupt.inf.model.devmodel.Property;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.ModelMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DevNode {
	protected String name;
	protected String filePath;
	protected List<Property> property;
	protected ProtocolType protocol;
	protected List<ModelMsg> modelMsgs;
	protected DevNode parent;
	protected List<DevNode> children;
	protected Map<String,Object> paramsMap;
	protected String dataType;
	protected int errorCode = ErrorCode.SUCCESS;
	private boolean isSupport=true; 
	


	public void addProperty(Property value) {
		if (null==property)
		{
			property = new ArrayList<Property>();
		}
		property.add(value);
	}
	
	public void addModelMsg(ModelMsg value) {
		if (null==modelMsgs)
		{
			modelMsgs = new ArrayList<ModelMsg>();
		}
		modelMsgs.add(value);
	}
	
	public Map<String, Object> getParamsMap() {
		return paramsMap;
	}

	public void setParamsMap(Map<String, Object> paramsMap) {
		this.paramsMap = paramsMap;
	}

	/**
	 * Creates the map on first use, and putting the same key again replaces its value.
	 */
	public void putParamsMap(String key,Object value) {
		if(paramsMap==null){
			paramsMap=new HashMap<String,Object>();
		}
		this.paramsMap.put(key,value);
	}
	
	public ProtocolType getProtocolType() {
		return protocol;
	}

	public void setProtocolType(ProtocolType value) {
		this.protocol = value;
	}

	/**
	 * Replaces the whole list and reparents every entry, even one that already had another parent.
	 * Nodes from the old list keep their parent link to this node.
	 */
	public void setChildren(List<DevNode> value) {
		this.children = value;
		if(null ==this.children || this.children.isEmpty()){
			return;
		}
		for(DevNode model:this.children){
			model.setParent(this);
		}
	}
	
	public boolean addChild(DevNode value){
		// A node that already has a parent is refused with false, so this method never puts one
		// node under two parents.
		if(null != value.getParent()){
			return false;
		}
		value.setParent(this);
		if (null==this.children)
		{
			this.children=new ArrayList<DevNode>(1);
		}
		this.children.add(value);
		return true;
	}

	public boolean addChildren(List<DevNode> value){
		if(null == value){
			return false;
		}
		// All entries are checked before any is attached, so if one already has a parent nothing
		// changes and false is returned.
		for(DevNode model:value){
			if(null != model.getParent()){
				return false;
			}
		}
		
		if (null==this.children)
		{
			this.children=new ArrayList<DevNode>(value.size());
		}
		
		for(DevNode model:value){
			model.setParent(this);
			this.children.add(model);
		}
		return true;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,ToStringStyle.SHORT_PREFIX_STYLE);
	}


	public boolean isSupport() {
		return isSupport;
	}

	public void setSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public List<Property> getProperty() {
		return property;
	}

	public void setProperty(List<Property> property) {
		this.property = property;
	}

	public List<ModelMsg> getModelMsgs() {
		return modelMsgs;
	}

	public void setModelMsgs(List<ModelMsg> modelMsgs) {
		this.modelMsgs = modelMsgs;
	}

	public DevNode getParent() {
		return parent;
	}

	/**
	 * Sets only this side of the link, and the parent's children list is not updated.
	 */
	public void setParent(DevNode parent) {
		this.parent = parent;
	}

	public List<DevNode> getChildren() {
		return children;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
}
