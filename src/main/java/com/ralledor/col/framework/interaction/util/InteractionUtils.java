package com.ralledor.col.framework.interaction.util;

import java.util.Collection;
import java.util.Map;

/**
 * Eagerly created singleton offering emptiness checks where null counts as empty.
 */
public final class InteractionUtils {
    private static InteractionUtils instance=new InteractionUtils();

    private InteractionUtils(){

    }

    public static InteractionUtils getInstance(){
        return instance;
    }

    /**
     * check the set list is Empty
     *
     * @param set set list
     * @return null or empty return true, else false
     */
    public boolean isEmpty(final Collection<?> set) {
        return null == set || set.isEmpty();
    }

    /**
     * check the map is Empty
     *
     * @param map  Map
     * @return     null or empty return true, else false
     * */
    public boolean isEmpty(final Map<?,?> map) {
        return null == map || map.isEmpty();
    }
}
