package com.huawei.bsp.deploy.util;

/**
 * Stand-in for the platform's deployment environment: the process name and the application root
 * come from the system properties col.processName (default "col") and col.appRoot (default the
 * working directory).
 */
public final class DefaultEnvUtil {
    private DefaultEnvUtil() {
    }

    public static String getProcessName() {
        return System.getProperty("col.processName", "col");
    }

    public static String getAppRoot() {
        return System.getProperty("col.appRoot", System.getProperty("user.dir"));
    }
}
