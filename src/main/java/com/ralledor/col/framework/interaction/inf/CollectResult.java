/*
 * Pairs a parent node ID with untyped collected data, so callers must know the runtime type of the
 * result they read back.
 */
package com.ralledor.col.framework.interaction.inf;

public class CollectResult {
	private String parentId;//父节点ID
	private Object collectResult;//采集结果数据
	
	
	
	
	public String getParentId() {
		return parentId;
	}
	public Object getCollectResult() {
		return collectResult;
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setCollectResult(Object collectResult) {
		this.collectResult = collectResult;
	}
}
