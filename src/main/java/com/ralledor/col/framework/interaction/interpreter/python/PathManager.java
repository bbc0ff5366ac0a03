/*
 * Singleton that reports the application root directory. It reads the directory from the
 * deployment environment utility on every getDirectory call.
 */
package com.ralledor.col.framework.interaction.interpreter.python;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

public final class PathManager {
    public static final PathManager INSTANCE = new PathManager();
    private PathManager() {
    }
    public static PathManager getInstance() {
        return INSTANCE;
    }

    public String getDirectory() {
        return DefaultEnvUtil.getAppRoot();
    }


}
