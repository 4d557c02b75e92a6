/*
 * Builds the named ActionType groups that TriggerType combines to decide which actions each
 * trigger type may hold.
 */
package com.zendeno.frontend.trigger3;

import java.util.EnumSet;

public abstract class ActionSets {
    public static final EnumSet<ActionType> METHOD_ACTIONS = EnumSet.of(ActionType.WAIT_FOR_FINISH, ActionType.PRINT_METHOD_INVOCATION,
            ActionType.INVOKE_INTERCEPTOR, ActionType.OVERRIDE_THREAD_STATUS);

    public static final EnumSet<ActionType> WAIT_ACTIONS = EnumSet.of(ActionType.WAIT_FOR_FINISH);

    /**
     * WAIT_FOR_FINISH is already in METHOD_ACTIONS, so this union equals METHOD_ACTIONS and the
     * complement below holds the other 13 types.
     */
    public static final EnumSet<ActionType> METHOD_AND_WAIT_ACTIONS = union(METHOD_ACTIONS, WAIT_ACTIONS);

    public static final EnumSet<ActionType> OTHER_ACTIONS = EnumSet.complementOf(METHOD_AND_WAIT_ACTIONS);

    private ActionSets() {
    }

    /**
     * Returns a new set each call; a null varargs array yields an empty set.
     */
    public static EnumSet<ActionType> union(EnumSet... sets) {
        EnumSet result = EnumSet.noneOf(ActionType.class);
        if (sets != null) {
            for (EnumSet set : sets) {
                result.addAll(set);
            }
        }
        return result;
    }

}
