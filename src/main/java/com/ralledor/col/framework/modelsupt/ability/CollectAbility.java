package com.ralledor.col.framework.modelsupt.ability;

import java.io.InputStream;

/**
 * Gives access to the parser scripts that ship with the collection ability.
 */
public final class CollectAbility {
    private CollectAbility() {
    }

    /**
     * The script at this class-path location, or null when there is none.
     */
    public static InputStream getApiPyStream(String path) {
        return CollectAbility.class.getClassLoader().getResourceAsStream(path);
    }
}
