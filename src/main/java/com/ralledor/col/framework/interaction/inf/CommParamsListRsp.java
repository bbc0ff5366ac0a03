/*
 * Wraps a list of CommParameter entries. The list is held by reference and is null until set.
 */
package com.ralledor.col.framework.interaction.inf;

import java.util.List;

public class CommParamsListRsp {
    private List<CommParameter> commParamsList;

    public List<CommParameter> getCommParamsList() {
        return commParamsList;
    }

    public void setCommParamsList(List<CommParameter> commParamsList) {
        this.commParamsList = commParamsList;
    }
}
