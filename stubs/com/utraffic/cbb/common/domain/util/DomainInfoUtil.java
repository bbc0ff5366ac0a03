package com.utraffic.cbb.common.domain.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the platform's domain information: init() reads the current scenes from the system
 * property col.currentScenes, a comma-separated list (default none).
 */
public final class DomainInfoUtil {
    private static volatile Set<String> currentScenes = Collections.emptySet();

    private DomainInfoUtil() {
    }

    public static void init() {
        Set<String> scenes = new LinkedHashSet<>();
        for (String scene : Arrays.asList(System.getProperty("col.currentScenes", "").split(","))) {
            if (!scene.trim().isEmpty()) {
                scenes.add(scene.trim());
            }
        }
        currentScenes = scenes;
    }

    public static Set<String> getCurrentScenes() {
        return currentScenes;
    }
}
