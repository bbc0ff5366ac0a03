package com.ralledor.col.framework.modelsupt.inf.model.schema;

/**
 * The mapping schema of a collection; its coltype tells what is collected.
 */
public class Mappingschema {
    /**
     * Collection types; NE is the collection of a network element.
     */
    public enum ColType {
        NE
    }

    private ColType coltype;

    public ColType getColtype() {
        return coltype;
    }

    public void setColtype(ColType coltype) {
        this.coltype = coltype;
    }
}
