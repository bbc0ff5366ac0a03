/*
 * Response wrapper holding one AccessObject, which stays null until set.
 */
package com.ralledor.col.framework.interaction.inf;

public class QueryAccessObjDetailsRsp {
    private AccessObject accessObject;

    public AccessObject getAccessObject() {
        return accessObject;
    }

    public void setAccessObject(AccessObject accessObject) {
        this.accessObject = accessObject;
    }
}
