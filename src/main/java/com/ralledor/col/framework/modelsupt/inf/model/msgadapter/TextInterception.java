/*
 * Holds the two markers around the part of a reply that is kept; in CliCollectTest, "[" and "]"
 * keep "1.2.3" from "version [1.2.3] built".
 */
package com.ralledor.col.framework.modelsupt.inf.model.msgadapter;

/**
 * The markers around the part of a reply that is kept.
 */
public class TextInterception {
    private String beginning;
    private String ending;

    public String getBeginning() {
        return beginning;
    }

    public String getEnding() {
        return ending;
    }

    public void setBeginning(String beginning) {
        this.beginning = beginning;
    }

    public void setEnding(String ending) {
        this.ending = ending;
    }

    @Override
    public String toString() {
        return "[TextInterception beginning=" + beginning + ", ending=" + ending + "]";
    }
}
