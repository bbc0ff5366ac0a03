/*
 * Hands out one shared SLF4J logger, named after this class, to code that has no logger of its
 * own.
 */
package com.ralledor.col.framework.interaction.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    private LogUtil() {

    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
