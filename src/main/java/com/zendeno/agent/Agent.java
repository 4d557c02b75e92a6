/*
 * Runtime side of the profiling agent, set up in a static initializer that, unless zendeno.noload
 * is set, loads the native library, registers the interception methods of built-in and custom
 * interceptors with native code, and starts daemon threads for native communication and trigger
 * setup. Launchers then call setInitFromLauncher, initFromMainClass or init, and executeMain,
 * which may run the application's main method on a new thread named "main". Native code refers to
 * interceptors by ID: built-ins have fixed negative IDs, and custom interceptors are held in two
 * shared maps. CPU and allocation recording share one call-tree flag, and getComponentType
 * classifies servlet, JSP and EJB classes by walking their type hierarchy.
 */
package com.zendeno.agent;

import com.zendeno.agent.triggers.MethodInterceptor;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.actions.HprofHeapdumpAction;
import com.zendeno.api.agent.interceptor.InterceptionMethod;
import com.zendeno.api.agent.interceptor.Interceptor;
import com.zendeno.api.agent.interceptor.InterceptorProvider;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * ZendeNo's runtime library, which is loaded as an agent.
 *
 */
public class Agent implements AgentCallbacks {
    private static final String SAMPLER_THREAD_NAME = "_zendeno_sampler";
    private static final String COMM_THREAD_NAME = "_zendeno_comm_java";

    private static final String CLASS_SERVLET = "javax.servlet.http.HttpServlet";
    private static final String INTERFACE_JSP = "javax.servlet.jsp.HttpJspPage";

    private static final String INTERFACE_EJB_LOCAL_OBJECT = "javax.ejb.EJBLocalObject";
    private static final String INTERFACE_EJB_OBJECT = "javax.ejb.EJBObject";
    private static final String INTERFACE_EJB_LOCAL_HOME = "javax.ejb.EJBLocalHome";
    private static final String INTERFACE_EJB_HOME = "javax.ejb.EJBHome";

    private static final String ENVNAME_ZENDENO_JVMTI = "ZENDENO_JVMTI";

    private static final String INTERCEPTOR_PROPERTY_NAME = "zendeno.interceptorProvider";

    /**
     * Set by initFromMainClass; together with _isInitFromLauncher it decides whether that call
     * runs init.
     */
    private static boolean _isInitFromMainClass = false;
    private static boolean _isInitFromLauncher = false;
    /**
     * Two-way maps between custom interceptors and their Integer IDs; interceptorToId also holds
     * trigger method interceptors, which get no entry in idToInterceptor.
     */
    private static HashMap idToInterceptor = new HashMap();
    private static HashMap interceptorToId = new HashMap();
    /**
     * Next sequential ID for custom interceptors that are not AnnotationInterceptors; it starts at
     * 1, so it stays clear of the fixed negative built-in IDs in getInterceptor.
     */
    private static int nextInterceptorId = 1;

    /**
     * Built-in interceptors, which native code reaches through the fixed negative IDs in
     * getInterceptor.
     */
    private static Interceptor jdbcInterceptor = new JdbcInterceptor(),
            jmsInterceptor = new JmsInterceptor(),
            jndiInterceptor = new JndiInterceptor(),
            urlInterceptor = new ServletInterceptor(),
            classInterceptor = new ShutdownInterceptor(),
            exceptionalMethodInterceptor = new ExceptionalMethodInterceptor(),
            triggerInterceptor = MethodInterceptor.getInstance(),
            threadInterceptor = new ThreadInterceptor();

    /**
     * True once executeMain has started a new main thread, or from the start in JVMTI mode;
     * executeMain then starts no further thread.
     */
    private static boolean newMainThreadCreated = false;
    /**
     * Kept apart from the allocation flag because call-tree recording stays on while either CPU or
     * allocation recording is active.
     */
    private static boolean cpuRecording = false;
    private static boolean jvmtiUsed = false;

    /**
     * Delay for registering the controller MBean. With a delay of 0 the MBean is registered in init.
     */
    static final int MBEAN_DELAY = Integer.getInteger("zendeno.mBeanDelay", 10).intValue();

    /**
     * MBean instance that registerMBean registers under the Controller object name.
     */
    private static com.zendeno.api.agent.mbean.Controller controller = new com.zendeno.api.agent.mbean.Controller();

    private static final String PROPERTY_ZENDENO_NOLOAD = "zendeno.noload";

    static {
        // With zendeno.noload set, no native library, threads or interceptor registration are
        // set up.
        if (!Boolean.getBoolean(PROPERTY_ZENDENO_NOLOAD)) {
            try {
                // System.getenv yields null when the variable is unset, and new Boolean(null) is
                // false; only a value equal to "true", ignoring case, turns JVMTI mode on. Any
                // failure while reading the environment leaves it off.
                jvmtiUsed = new Boolean(System.getenv(ENVNAME_ZENDENO_JVMTI)).booleanValue();
            } catch (Throwable exc) {
            }
            // In JVMTI mode executeMain never starts its own main thread.
            newMainThreadCreated = jvmtiUsed;
            String libraryToLoad = jvmtiUsed?"jprofilerti":"zendeno";
            // The library is loaded here only outside JVMTI mode; in JVMTI mode a library name is
            // chosen but this block does not load it.
            if (!jvmtiUsed)
                NativeLibraryLoader.loadNativeLibrary(libraryToLoad, System.getProperty("java.library.path"));
            LockManager.prepare();
            // Failures while loading a custom interceptor provider are logged inside this call,
            // not thrown, so the rest of the static setup still runs.
            registerAllAnnotationMethods();
            // Daemon thread, so the native communication loop never keeps the JVM alive; port 0
            // selects the default communication.
            Thread commThread = new Thread(COMM_THREAD_NAME) {
                {
                    setDaemon(true);
                }

                public void run() {
                    enterCommunication(AnnotationHandler.getJavaCollector(), 0);
                }
            };
            commThread.start();
            // The notice is printed only when the VM reports "mixed mode" and zendeno.monitoring
            // is not true.
            if (!Boolean.getBoolean("zendeno.monitoring") && "mixed mode".equals(System.getProperty("java.vm.info")))
                System.err.println("ZendeNo> Hotspot compiler enabled");

            // initialize the trigger mechanism in a separate daemon thread
            new Thread("_zendeno_trigger_initializer") {
                {
                    setDaemon(true);
                }

                public void run() {
                    TriggerManager.initialize();
                }
            }.start();
        }
    }

    //--- Native methods

    static native void writeData(long sessionId, byte[] data, int offset, int length);

    public static native int getSnapshotId(byte[] data, long sessionId);

    /**
     * Enters the native communication loop.
     *
     * @param javaCollector the Java collector to use
     * @param port          the port to use, 0 for the default communication
     */
    static native void enterCommunication(Object javaCollector, int port);

    private static synchronized native void agentMainThreadStarted();

    private static native String registerAnnotationMethods(String[][] methods, int kind, int interceptionType, String title);

    static native void registerComponentType(String componentName, int componentType);

    static native void registerDisplayName(String componentName, String displayName, int componentType);

    static native void addBookmark(String name);

    static native void setThreadName(Thread t, String name);

    public static native int getConfig(String[] retValue);

    public static native void setOverrideThreadStatus(int status);

    public static native void resetOverrideThreadStatus();

    static native void enterExceptionalMethod();

    static native void exitExceptionalMethod();

    //--- Other methods

    static void updateConfig() {
        TriggerManager.updateConfig();
    }

    /**
     * Registers the controller MBean with the platform MBean server on Java 1.5 and later.
     */
    static void registerMBean() {
        // Version strings are compared lexicographically: "1.4.2" sorts below "1.5" and "1.8.0"
        // above it. Below 1.5 no platform MBean server is used.
        if (System.getProperty("java.version").compareTo("1.5") >= 0) {
            try {
                MBeanServer server = ManagementFactory.getPlatformMBeanServer();
                ObjectName oname = new ObjectName("com.zendeno.api.agent.mbean:type=Controller");
                // Registration errors, such as a name that is already registered, are swallowed,
                // and the agent runs on without the MBean.
                server.registerMBean(controller, oname);
            } catch (Exception exc) {
            }
        }
    }

    static boolean isJvmtiUsed() {
        return jvmtiUsed;
    }

    public static void startOfflineListener(int port) {
        // Uses the same thread name and native loop as the default communication thread, but with
        // the given port instead of 0.
        OfflineListenerThread listenerThread = new OfflineListenerThread(COMM_THREAD_NAME, port);
        listenerThread.start();
    }

    static boolean setAllocRecording(boolean b) {
        // Call-tree recording stays on while either allocation or CPU recording is on. Turning
        // allocation on enables it, and turning allocation off disables it only if cpuRecording is
        // false. For example, with CPU on, switching allocation off leaves call-tree recording on
        // and returns true.
        InstrumentationCallee.setAllocRecording(b);
        if (b)
            InstrumentationCallee.setCallTreeRecording(true);
        else if (!cpuRecording)
            InstrumentationCallee.setCallTreeRecording(false);
        return InstrumentationCallee.isCallTreeRecording();
    }

    static boolean setCpuRecording(boolean b) {
        // Mirror of setAllocRecording: turning CPU off keeps call-tree recording on while
        // allocation recording is active. The result is the call-tree state after the change.
        cpuRecording = b;
        if (b)
            InstrumentationCallee.setCallTreeRecording(true);
        else if (!InstrumentationCallee.isAllocRecording())
            InstrumentationCallee.setCallTreeRecording(false);
        return InstrumentationCallee.isCallTreeRecording();
    }

    static boolean isCallTreeRecording() {
        return InstrumentationCallee.isCallTreeRecording();
    }

    public static boolean isCpuRecording() {
        return cpuRecording;
    }

    static String triggerHprofDump(String file, boolean liveOnlyObjects) {
        // A relative name resolves against the working directory. The absolute path is returned
        // when the dump succeeds, and null when it fails.
        File f = new File(file);
        String af = f.getAbsolutePath();
        if (HprofHeapdumpAction.dumpHeap(af, liveOnlyObjects, false))
            return af;
        return null;
    }

    static Interceptor getInterceptor(int interceptorId) {
        // Built-in interceptors have the fixed IDs -1 to -8; JmsInterceptor, for example, reports
        // -2 as its kind. Any other ID is looked up among custom interceptors, which gives null
        // when none is registered under it.
        switch (interceptorId) {
            case -1:
                return jdbcInterceptor;
            case -2:
                return jmsInterceptor;
            case -3:
                return jndiInterceptor;
            case -4:
                return urlInterceptor;
            case -5:
                return classInterceptor;
            case -8:
                return exceptionalMethodInterceptor;
            case -7:
                return triggerInterceptor;
            case -6:
                return threadInterceptor;
            default:
                return (Interceptor)idToInterceptor.get(new Integer(interceptorId));
        }
    }

    /**
     * Initializes the agent for the given main class unless zendeno.noload is set.
     *
     * @param mainClassName the main class name
     */
    public static void initFromMainClass(String mainClassName) {
        // zendeno.noload disables this call as well as the static setup, so a launcher calling it
        // does nothing.
        if (Boolean.getBoolean(PROPERTY_ZENDENO_NOLOAD))
            return;

        InstrumentationCallee.setAnnotationRecording(true);

        _isInitFromMainClass = true;
        // If setInitFromLauncher(true) ran before this call, init is left to the launcher. Setting
        // the flag after this call comes too late to stop init.
        if (!_isInitFromLauncher)
            init(mainClassName);
    }

    /**
     * Records whether the agent is initialized from the launcher and enables annotation recording.
     *
     * @param b true if the agent is initialized from the launcher
     */
    public static void setInitFromLauncher(boolean b) {
        // Annotation recording is enabled even when b is false.
        InstrumentationCallee.setAnnotationRecording(true);

        _isInitFromLauncher = b;
    }

    public static boolean isInitFromMainClass() {
        return _isInitFromMainClass;
    }

    public static void initFromController() {
    }

    //--- Initialization code

    public static Integer getInterceptorId(Interceptor interceptor) {
        // Gives null for any interceptor that was never registered here, including every built-in
        // one, whose IDs exist only in getInterceptor's switch.
        return (Integer)interceptorToId.get(interceptor);
    }

    /**
     * Prints the startup message, registers the MBean if no delay is configured and starts the sampler.
     *
     * @param mainClassName the main class name
     */
    public static void init(String mainClassName) {
        System.err.println("ZendeNo> Starting " + mainClassName + " ...");
        System.err.println("");

        // With a non-zero zendeno.mBeanDelay (10 by default) the MBean is not registered here.
        if (MBEAN_DELAY == 0) {
            registerMBean();
        }

        initTiming();
        new Sampler(SAMPLER_THREAD_NAME).startConditional();
    }

    /**
     * Register all available annotation classes with the VM.
     */
    private static void registerAllAnnotationMethods() {
        // Only these five built-ins are registered with native code; the exceptional-method,
        // trigger and thread interceptors are not.
        registerAnnotationMethods(jmsInterceptor);
        registerAnnotationMethods(jdbcInterceptor);
        registerAnnotationMethods(jndiInterceptor);
        registerAnnotationMethods(urlInterceptor);
        registerAnnotationMethods(classInterceptor);

        final String interceptorProvider = System.getProperty(INTERCEPTOR_PROPERTY_NAME);
        if (interceptorProvider != null) {
            try {
                // The provider is loaded and created through the system class loader inside a
                // privileged block, so it needs an accessible no-argument constructor. Checked
                // exceptions arrive wrapped in PrivilegedActionException and end in the catch
                // below.
                Interceptor[] interceptors = (Interceptor[])AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
                        Class clazz = Class.forName(interceptorProvider, true, ClassLoader.getSystemClassLoader());
                        InterceptorProvider provider = (InterceptorProvider)clazz.newInstance();
                        return provider.getInterceptors();
                    }
                });
                for (int i = 0; i < interceptors.length; i++) {
                    Interceptor interceptor = interceptors[i];
                    System.err.println("ZendeNo> Registering interceptor " + interceptor.getClass().getName());
                    // Kinds are handed to native code as short values. Once 32767 sequential IDs
                    // are used, every further interceptor is skipped, including those that carry
                    // their own kind.
                    if (nextInterceptorId > Short.MAX_VALUE) {
                        System.err.println("ZendeNo> Error: only " + Short.MAX_VALUE + " custom interceptors are supported");
                        continue;
                    }
                    Integer kindInteger;
                    // An AnnotationInterceptor keeps its own kind as its ID; any other interceptor
                    // takes the next sequential ID, so the first two plain ones get 1 and 2.
                    if (interceptor instanceof AnnotationInterceptor) {
                        AnnotationInterceptor annotationInterceptor = (AnnotationInterceptor)interceptor;
                        kindInteger = new Integer(annotationInterceptor.getKind());
                    } else {
                        kindInteger = new Integer(nextInterceptorId++);
                    }
                    // Both map entries must exist before the registration call, because
                    // registerAnnotationMethods(Interceptor) reads a plain interceptor's ID from
                    // interceptorToId.
                    interceptorToId.put(interceptor, kindInteger);
                    idToInterceptor.put(kindInteger, interceptor);
                    registerAnnotationMethods(interceptor);
                }
                // Trigger method interceptors are registered only when the custom provider
                // property is set, since this loop runs inside that branch.
                List methodInterceptors = MethodInterceptor.getInstance().getInterceptors();
                for (int i = 0; i < methodInterceptors.size(); i++) {
                    Interceptor interceptor = (Interceptor)methodInterceptors.get(i);
                    String desc = interceptor.getInterceptionDescription();
                    // Method interceptors without a description are not registered.
                    if (desc == null)
                        continue;
                    if (nextInterceptorId > Short.MAX_VALUE) {
                        System.err.println("ZendeNo> Error: only " + Short.MAX_VALUE + " custom interceptors are supported");
                        continue;
                    }
                    Integer kindInteger;
                    if (interceptor instanceof AnnotationInterceptor) {
                        AnnotationInterceptor annotationInterceptor = (AnnotationInterceptor)interceptor;
                        kindInteger = new Integer(annotationInterceptor.getKind());
                    } else {
                        kindInteger = new Integer(nextInterceptorId++);
                    }
                    interceptorToId.put(interceptor, kindInteger);
                    // Registered with only an ID and a description, no method list, and
                    // interception type 1.
                    registerAnnotationMethods(null, kindInteger.intValue(), 1, desc);
                }
            } catch (Exception ex) {
                // Any exception stops the remaining custom registrations; the ones already made
                // stay in place.
                System.err.println("ZendeNo> Error: could not register custom interceptors");
                System.err.println("ZendeNo> " + ex);
            }
        }
        // Closing call with no methods, kind 0, type 0 and no title, made whether or not a
        // provider is configured.
        registerAnnotationMethods(null, 0, 0, null);
    }

    /**
     * Register the annotation methods for an interceptor
     *
     * @param interceptor the interceptor
     */
    private static void registerAnnotationMethods(Interceptor interceptor) {
        InterceptionMethod[] methods = interceptor.getInterceptionMethods();
        String[][] interceptedMethods = null;
        if (methods != null) {
            // Each method becomes a triple of class name, method name and signature, the array
            // shape the native method takes.
            interceptedMethods = new String[methods.length][];
            for (int i = 0; i < methods.length; i++) {
                InterceptionMethod method = methods[i];
                interceptedMethods[i] = new String[] {method.getClassName(), method.getMethodName(), method.getMethodSignature()};
            }
        }
        short kind;
        int interceptionType;
        // AnnotationInterceptors supply their own kind and interception type. Any other
        // interceptor always uses type 1 and must already be in interceptorToId, or unboxing its
        // missing ID throws a NullPointerException.
        if (interceptor instanceof AnnotationInterceptor) {
            AnnotationInterceptor annotationInterceptor = (AnnotationInterceptor)interceptor;
            kind = annotationInterceptor.getKind();
            interceptionType = annotationInterceptor.getInterceptionType();
        } else {
            kind = ((Integer)interceptorToId.get(interceptor)).shortValue();
            interceptionType = 1;
        }
        String title = interceptor.getInterceptionDescription();
        String result;
        if (methods != null) {
            result = registerAnnotationMethods(interceptedMethods, kind, interceptionType, title);
        } else {
            result = registerAnnotationMethods(null, kind, interceptionType, title);
        }
        // The string returned by the native call is handed back so that an AnnotationInterceptor
        // can configure itself from it.
        if (interceptor instanceof AnnotationInterceptor)
            ((AnnotationInterceptor)interceptor).configure(result);
    }

    private static void initTiming() {
        // Ten enter/exit pairs, each with method ID 1 and thread and timing ID 0, pass through the
        // instrumentation callee's filter methods before init starts the sampler.
        for (int i = 0; i < 10; i++) {
            short methodID = 1;
            short threadID = 0;
            short timingID = 0;
            InstrumentationCallee.__zendeno_filter_enterMethod(methodID, threadID, timingID);
            InstrumentationCallee.__zendeno_filter_exitMethod(threadID, timingID);
        }
    }

    /**
     * Start the main class using the given args in a new thread.
     *
     * @param mainClass the main class
     * @param args      the application arguments
     * @return true if no new main thread has been started
     */
    public static boolean executeMain(Class mainClass, String[] args) {
        // A second call, or any call in JVMTI mode, starts no thread. Native code is told that the
        // main thread has started, and true tells the caller that no new thread exists.
        if (newMainThreadCreated) {
            agentMainThreadStarted();
            return true;
        }
        // The flag is set before the attempt, so after a SecurityException later calls also take
        // the branch above.
        newMainThreadCreated = true;
        try {
            // The new thread is named "main" and runs MainMethodRunner; false means the
            // application now runs on that thread.
            Thread mainRunnerThread = new Thread(new MainMethodRunner(mainClass, args), "main");
            mainRunnerThread.start();
            return false;
        } catch (SecurityException exc) {
            // If the thread cannot be created or started for security reasons, native code is
            // notified in the same way as in the first branch.
            agentMainThreadStarted();
            return true;
        }
    }

    /**
     * Invokes the static main(String[]) of the given class, even a non-public one. Anything it
     * throws is printed as a stack trace, not propagated.
     */
    private static class MainMethodRunner implements Runnable {
        private Class mainClass;
        private String[] args;

        public MainMethodRunner(Class mainClass, String[] args) {
            this.mainClass = mainClass;
            this.args = args;
        }

        public void run() {
            // The String[] class is resolved once and cached in the shared stringArrayClass field.
            final Class[] mainParamClasses = new Class[] {stringArrayClass != null?stringArrayClass:(stringArrayClass = classForName("[Ljava.lang.String;"))};
            final Object[] invokeArgs = new Object[] {args};
            try {
                Method mainMethod = (Method)AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        Method mainMethod = mainClass.getDeclaredMethod("main", mainParamClasses);
                        mainMethod.setAccessible(true);
                        return mainMethod;
                    }
                });
                // The target is null because main is static. args is wrapped in a one-element
                // array, so it is passed as the single String[] parameter rather than spread.
                mainMethod.invoke(null, invokeArgs);
            } catch (InvocationTargetException exc) {
                // Exceptions thrown by main itself are unwrapped, so their own trace is printed.
                exc.getTargetException().printStackTrace();
            } catch (final PrivilegedActionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for the String[] class, filled lazily by MainMethodRunner.
     */
    static Class stringArrayClass;

    static int getComponentType(Class c) {
        return getComponentType(c, null);
    }

    /**
     * Returns the specification component type. This only checks Servlet,
     * JSP, and EJB classes.
     *
     * @param c the class
     * @param specName a buffer for the specification component name
     * @return 0 for none, 1 for a servlet, 2 for a JSP, 3 for an EJB object, 4 for an EJB home
     */
    static int getComponentType(Class c, StringBuffer specName) {
        if (c == null) {
            return 0;
        }
        // Interfaces themselves are never classified as components.
        if (c.isInterface()) {
            return 0;
        }
        // Interfaces are checked before the superclass, and the first interface in getInterfaces
        // order that matches decides. JSP matches an interface that is or extends HttpJspPage,
        // while the EJB kinds need an interface that extends one of the EJB interfaces, not the
        // EJB interface itself.
        Class[] interfaces = c.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class intf = interfaces[i];
            if (interfaceIsOrExtends(intf, INTERFACE_JSP)) {
                return 2;
            }
            if (interfaceExtends(intf, INTERFACE_EJB_LOCAL_OBJECT)
                    || interfaceExtends(intf, INTERFACE_EJB_OBJECT)) {
                // specName is filled only for EJB results, with the name of the matching
                // interface.
                if (specName != null) {
                    specName.append(intf.getName());
                }
                return 3;
            }
            if (interfaceExtends(intf, INTERFACE_EJB_LOCAL_HOME)
                    || interfaceExtends(intf, INTERFACE_EJB_HOME)) {
                if (specName != null) {
                    specName.append(intf.getName());
                }
                return 4;
            }
        }
        Class superClass = c.getSuperclass();
        // Reaching a class with no superclass, such as Object, ends the search with 0.
        if (superClass == null) {
            return 0;
        }
        // Only superclasses are compared. For A extends B extends HttpServlet, A's superclass B
        // does not match, so the recursion on B sees HttpServlet and returns 1; HttpServlet itself
        // does not count.
        if (superClass.getName().equals(CLASS_SERVLET)) {
            return 1;
        }
        return getComponentType(superClass, specName);
    }

    /**
     * Depth-first search through superinterfaces, mutually recursive with interfaceExtends; it
     * returns true as soon as any path reaches the named interface.
     */
    private static boolean interfaceIsOrExtends(Class intf, String searchIntfName) {
        if (intf.getName().equals(searchIntfName)) {
            return true;
        }
        return interfaceExtends(intf, searchIntfName);
    }

    /**
     * Unlike interfaceIsOrExtends, it does not compare the given interface itself, only its
     * superinterfaces at any depth.
     */
    private static boolean interfaceExtends(Class intf, String searchIntfName) {
        Class[] interfaces = intf.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            if (interfaceIsOrExtends(interfaces[i], searchIntfName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints a note on how to start remote profiling.
     */
    public static void main(String args[]) {
        System.out.println("NOTE: The instructions for remote profiling have changed.");
        System.out.println("      Please see the help under remote sessions invocation table");
        System.out.println("      on how to proceed.");
    }

    private Agent() {
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so it can be used inside expressions such as MainMethodRunner's cached lookup.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
