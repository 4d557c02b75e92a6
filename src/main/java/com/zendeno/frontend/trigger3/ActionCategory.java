/*
 * Groups action types under fixed category labels. getLabelPair returns the category label first
 * and the action type's toString second, so RECORDING starts its pair with "Recording profiling
 * data".
 */
package com.zendeno.frontend.trigger3;

public enum ActionCategory
{
    RECORDING("Recording profiling data"),
    SAVING("Saving snapshots to disk"),
    METHOD_RELATED("Method-related actions"),
    EXECUTION("Action execution"),
    GENERAL("General");


    private String description;


    private ActionCategory(String description)
    {
        this.description = description;
    }


    public String[] getLabelPair(ActionType actionType)
    {
        return new String[]{description, actionType.toString()};
    }


    public String toString()
    {
        return description;
    }
}
