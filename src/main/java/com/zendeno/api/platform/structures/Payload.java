package com.zendeno.api.platform.structures;

/**
 * A payload recorded by an interceptor, for example an SQL statement.
 */
public interface Payload {

    int getType();

    String getDescription();

    /**
     * How often this payload was recorded, as an int, unlike the long values of ProfilingValue.
     */
    int getCount();
}
