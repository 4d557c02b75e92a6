package com.zendeno.api.platform.data;

import java.util.Map;

/**
 * The interceptors of the agent, by id and by description.
 */
public interface InterceptorsInfo {

    /**
     * Two maps over the same interceptors, one keyed by id and one by description.
     */
    Map<Integer, String> getIdToDescription();

    Map<String, Integer> getDescriptionToId();
}
