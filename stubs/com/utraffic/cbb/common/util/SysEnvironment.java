package com.utraffic.cbb.common.util;

/**
 * Stand-in for the platform's environment: the var path comes from the system property
 * col.varPath (default the temp directory).
 */
public final class SysEnvironment {
    private SysEnvironment() {
    }

    public static String getVarPath() {
        return System.getProperty("col.varPath", System.getProperty("java.io.tmpdir"));
    }
}
