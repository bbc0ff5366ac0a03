package com.ralledor.col.framework.modelsupt.inf.model.msgadapter;

/**
 * A message attached to a whole device model (DevNode.modelMsgs).
 */
public class ModelMsg {
}
