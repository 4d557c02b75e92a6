package com.zendeno.agent.triggers;

import com.zendeno.agent.AnnotationInterceptor;
import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.agent.triggers.settings.Settings;
import com.zendeno.api.agent.interceptor.InterceptionMethod;
import com.zendeno.api.agent.interceptor.Interceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * This class intercepts method invocations and fires actions attached to those methods.
 */
public class MethodInterceptor extends AnnotationInterceptor {

    /**
     * Created eagerly so getInstance never returns null.
     */
    private static MethodInterceptor instance = new MethodInterceptor();

    /**
     * Active handlers, keyed by method.
     */
    private HashMap handlersByKey = new HashMap();

    /**
     * Handlers registered since the last commit.
     */
    private HashMap pendingHandlers = new HashMap();

    /**
     * Holds every chain ever registered, across commits, for getInterceptors.
     */
    private List chains = new ArrayList();

    private boolean initialized = false;

    /**
     * Reusable lookup key for every thread.
     */
    private ThreadLocal currentKey = new ThreadLocal() {
        protected Object initialValue() {
            return new MethodKey();
        }
    };

    /**
     * Return the singleton interceptor instance.
     * @return singleton interceptor instance.
     */
    public static MethodInterceptor getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    private MethodInterceptor() {
    }

    public short getKind() {
        return -7;
    }

    public InterceptionMethod[] getInterceptionMethods() {
        return null;
    }

    public void interceptionEnter(Object object, String className, String methodName, String signature, Object[] parameters) {
        // Trigger setup is deferred until the first intercepted call.
        if (!initialized) {
            TriggerManager.initialize();
            initialized = true;
        }

        // We're now in method, find out whether there is a trigger installed
        MethodKey key = (MethodKey) currentKey.get();
        key.set(className, methodName, signature);

        // handlersByKey is replaced as a whole on commit, so readers see either the old or the new
        // map.
        ActionInterceptor[] ci = (ActionInterceptor[]) handlersByKey.get(key);
        if (ci != null) {
            for (int i = 0; i < ci.length; i++) {
                ci[i].interceptionEnter(object, className, methodName, signature, parameters);
            }
        }
    }

    public void interceptionExit(Object object, String className, String methodName, String signature, Object returnValue) {
        MethodKey key = (MethodKey) currentKey.get();
        key.set(className, methodName, signature);

        ActionInterceptor[] ci = (ActionInterceptor[]) handlersByKey.get(key);
        if (ci != null) {
            for (int i = 0; i < ci.length; i++) {
                ci[i].interceptionExit(object, className, methodName, signature, returnValue);
            }
        }
    }

    public void interceptionExceptionExit(Object object, String className, String methodName, String signature, Throwable exceptionObject) {
        MethodKey key = (MethodKey) currentKey.get();
        key.set(className, methodName, signature);

        ActionInterceptor[] ci = (ActionInterceptor[]) handlersByKey.get(key);
        if (ci != null) {
            for (int i = 0; i < ci.length; i++) {
                ci[i].interceptionExceptionExit(object, className, methodName, signature, exceptionObject);
            }
        }
    }

    /**
     * This class is used for the keys of the handler map.
     */
    static class MethodKey {
        private String className;
        private String methodName;
        private String signature;

        public MethodKey(Settings s) {
            // Dotted names are turned into slash form to match the class names passed to the
            // interception callbacks.
            this.className = s.getString(TriggerKeys.CLASS_NAME).replace('.', '/');
            this.methodName = s.getString(TriggerKeys.METHOD_NAME);
            this.signature = s.getString(TriggerKeys.SIGNATURE);
        }

        public MethodKey() {
        }

        public void set(String className, String methodName, String signature) {
            this.className = className;
            this.methodName = methodName;
            this.signature = signature;
        }

        public boolean equals(Object obj) {
            // Only compares with other MethodKey objects; methodName and signature must not be
            // null, while className may be.
            MethodKey m = (MethodKey) obj;
            if (className != null) {
                if (!className.equals(m.className)) {
                    return false;
                }
            } else if (m.className != null) {
                return false;
            }
            if (!methodName.equals(m.methodName)) {
                return false;
            }
            if (!signature.equals(m.signature)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            int result = className != null ? className.hashCode() : 0;
            result = 31 * result + methodName.hashCode();
            result = 31 * result + signature.hashCode();
            return result;
        }
    }

    /**
     * Register a trigger that has been newly created with the interceptor.
     *
     * @param s GS node. Method nodes in this element will be registered.
     * @param actions chain of actions that are executed when the interceptor fires.
     * @return the trigger that enables or disables the registered chain.
     */
    public Trigger register(Settings s, List actions) throws IOException {
        ActionInterceptor chainInterceptor = new ActionInterceptor(actions, Trigger.getBooleanSetting(s, TriggerKeys.IGNORE_RECURSIVE_CALLS));
        chains.add(chainInterceptor);

        Settings methodsSettings = TriggerManager.getFirstChild((ConfigElement) s, TriggerKeys.METHODS);
        Vector methodNodes = methodsSettings.getChildren();

        // Add the newly generated interceptors to the pending handler list,
        // which becomes active on commit.
        for (int i = 0; i < methodNodes.size(); i++) {
            Settings methodSettings = (Settings) methodNodes.get(i);

            MethodKey key = new MethodKey(methodSettings);
            // New arrays are built from the pending map if the key is already pending, otherwise
            // from the active map, so earlier pending registrations are kept.
            ActionInterceptor[] oldValue = (ActionInterceptor[]) pendingHandlers.get(key);
            if (oldValue == null) {
                oldValue = (ActionInterceptor[]) handlersByKey.get(key);
            }
            ActionInterceptor[] newValue;
            if (oldValue == null) {
                newValue = new ActionInterceptor[1];
                newValue[0] = chainInterceptor;
            } else {
                // Fire triggers in the order in which they are added
                newValue = new ActionInterceptor[oldValue.length + 1];
                System.arraycopy(oldValue, 0, newValue, 0, oldValue.length);
                newValue[oldValue.length] = chainInterceptor;
            }
            // A key registered twice before a commit keeps only the last array written.
            pendingHandlers.put(key, newValue);
        }
        return new ToggleTrigger(s, chainInterceptor);
    }

    /**
     * Activate all handlers that have been registered since the last commit.
     */
    public void commit() {
        // Pending entries replace the active map completely; keys not registered since the last
        // commit lose their handlers.
        handlersByKey = pendingHandlers;
        pendingHandlers = new HashMap();
    }

    public List getInterceptors() {
        if (!initialized) {
            TriggerManager.initialize();
            initialized = true;
        }
        List result = new ArrayList();
        for (int i = 0; i < chains.size(); i++) {
            ActionInterceptor ti = (ActionInterceptor) chains.get(i);
            Interceptor[] interceptors = ti.getInterceptors();
            // Flattens the nested interceptors of all chains in registration order.
            for (int j = 0; j < interceptors.length; j++) {
                result.add(interceptors[j]);
            }
        }
        return result;
    }
}
