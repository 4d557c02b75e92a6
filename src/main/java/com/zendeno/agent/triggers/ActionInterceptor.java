package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.actions.TriggerAction;
import com.zendeno.agent.triggers.actions.EnterAction;
import com.zendeno.agent.triggers.actions.ExitMarker;
import com.zendeno.agent.triggers.actions.InvokeInterceptorAction;
import com.zendeno.agent.triggers.actions.NoOpAction;
import com.zendeno.api.agent.interceptor.InterceptionMethod;
import com.zendeno.api.agent.interceptor.Interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * This interceptor executes triggers actions.
 */
public class ActionInterceptor extends Interceptor {
    /**
     * Indexes line up with exitActions for enter actions, which get a no-op partner on the exit
     * side.
     */
    private TriggerAction[] enterActions;
    private TriggerAction[] exitActions;
    private Interceptor[] interceptors;
    private boolean ignoreRecursiveCalls;

    private boolean enabled;

    /**
     * Mutable holder so the per-thread depth can be changed without replacing the thread-local
     * value.
     */
    static class RecursionCounter {
        int count;
    }

    /**
     * Keeps track of the recursion depth for every thread.
     */
    private ThreadLocal depth = new ThreadLocal() {
        protected Object initialValue() {
            return new RecursionCounter();
        }
    };

    /**
     * Constructor.
     * @param actions List with actions.
     * @param ignoreRecursiveCalls true for recursion handling.
     */
    public ActionInterceptor(List actions, boolean ignoreRecursiveCalls) {
        this.ignoreRecursiveCalls = ignoreRecursiveCalls;

        List enterActionList = new ArrayList();
        List exitActionList = new ArrayList();
        List interceptorList = new ArrayList();

        // Actions before the first exit marker run on enter and those after it run on exit;
        // interceptor actions ignore the marker.
        boolean enter = true;
        for (int i = 0; i < actions.size(); i++) {
            TriggerAction action = (TriggerAction) actions.get(i);

            // Split up the actions contained in this chain according to the exit marker
            if (action instanceof InvokeInterceptorAction) {
                Interceptor interceptor = ((InvokeInterceptorAction) action).getInterceptor();
                if (interceptor != null) {
                    interceptorList.add(interceptor);
                }
            } else if (action instanceof ExitMarker) {
                enter = false;
            } else if (action instanceof EnterAction) {
                // Enter action: enter action is executed on enter, no-op on exit
                enterActionList.add(action);
                // The placeholder keeps the exit list the same length as the enter list for enter
                // actions.
                exitActionList.add(new NoOpAction());
            } else {
                if (enter) {
                    enterActionList.add(action);
                } else {
                    exitActionList.add(action);
                }
            }
        }

        this.enterActions = (TriggerAction[]) enterActionList.toArray(new TriggerAction[enterActionList.size()]);
        this.exitActions = (TriggerAction[]) exitActionList.toArray(new TriggerAction[exitActionList.size()]);
        this.interceptors = (Interceptor[]) interceptorList.toArray(new Interceptor[interceptorList.size()]);
    }

    /**
     * Set whether this interceptor is currently enabled.
     * @param enabled true if the interceptor is enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    public void interceptionEnter(Object object, String className, String methodName, String signature, Object[] parameters) {
        try {
            // The depth is counted before the enabled check, so enter and exit stay balanced even
            // while the chain is disabled.
            if (!shouldRunEnter()) {
                return;
            }
            if (enabled && TriggerManager.globalEnabled) {
                for (int i = 0; i < enterActions.length; i++) {
                    // Any exception stops the remaining actions and interceptors for this event
                    // and is swallowed so the profiled method is unaffected.
                    enterActions[i].execute();
                }
                for (int i = 0; i < interceptors.length; i++) {
                    interceptors[i].interceptionEnter(object, className, methodName, signature, parameters);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * {@inheritDoc}
     */
    public void interceptionExit(Object object, String className, String methodName, String signature, Object returnValue) {
        try {
            if (!shouldRunExit()) {
                return;
            }
            if (enabled && TriggerManager.globalEnabled) {
                // On exit the nested interceptors run before the exit actions, mirroring the enter
                // order in reverse.
                for (int i = 0; i < interceptors.length; i++) {
                    interceptors[i].interceptionExit(object, className, methodName, signature, returnValue);
                }
                for (int i = 0; i < exitActions.length; i++) {
                    exitActions[i].execute();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * {@inheritDoc}
     */
    public void interceptionExceptionExit(Object object, String className, String methodName, String signature, Throwable exceptionObject) {
        try {
            // Exception exits count as exits too; without this the depth would never return to
            // zero after a throw.
            if (!shouldRunExit()) {
                return;
            }
            if (enabled && TriggerManager.globalEnabled) {
                for (int i = 0; i < interceptors.length; i++) {
                    interceptors[i].interceptionExceptionExit(object, className, methodName, signature, exceptionObject);
                }
                for (int i = 0; i < exitActions.length; i++) {
                    exitActions[i].execute();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called on each exit and exception exit event to implement recursion handling.
     * @return true if the chain of interceptor should be executed.
     */
    private boolean shouldRunExit() {
        // For nested calls on the same thread, only the outermost call runs the chain; for example
        // depths 1,2,1,0 run enter at 1 and exit at 0.
        if (ignoreRecursiveCalls) {
            RecursionCounter counter = (RecursionCounter) depth.get();
            counter.count--;
            return counter.count == 0;
        } else {
            return true;
        }
    }

    /**
     * Called on each enter event to implement recursion handling.
     * @return true if the chain of interceptor should be executed.
     */
    private boolean shouldRunEnter() {
        if (ignoreRecursiveCalls) {
            RecursionCounter counter = (RecursionCounter) depth.get();
            counter.count++;
            return counter.count == 1;
        } else {
            return true;
        }
    }

    /**
     * Return a list with interceptor for this kind of interception.
     * @return this method always returns null.
     */
    public InterceptionMethod[] getInterceptionMethods() {
        return null;
    }

    /**
     * Return the interception description displayed in the UI.
     * @return this method always returns null.
     */
    public String getInterceptionDescription() {
        return null;
    }

    public Interceptor[] getInterceptors() {
        return interceptors;
    }

}
