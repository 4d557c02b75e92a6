/*
 * Connects to an IDE plugin on the local machine over TCP and exchanges serialized Java objects
 * with it. It turns the plugin's requests into profiling sessions or snapshot loads shown in a
 * session window. connect opens the socket and object streams, runs a version handshake, then
 * reads requests until the stream fails, and closes the socket in every case. Each request first
 * picks a window in prepareWindow, which shares the window field with getParentFrame. Replies such
 * as navigation and cancel requests go back through the same output stream.
 */
package com.zendeno.frontend.ide.integration;

import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.jvm.JvmChecker;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.sessiondialogs.StartupException;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;
import com.zendeno.integrations.protocol.AbstractRequest;
import com.zendeno.integrations.protocol.CancelRequest;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.LoadSnapshotRequest;
import com.zendeno.integrations.protocol.NavigationRequest;
import com.zendeno.integrations.protocol.ProfilingRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;
import com.zendeno.integrations.protocol.ShowErrorRequest;
import com.ui.platform.TextUtil;
import com.ui.widgets.BaseFrame;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class IdeSocketClient {
    private int port;
    private static final String JAVA_LIBRARY_PATH_ARG = "-Djava.library.path=";
    /**
     * Set from the plugin's answer during the handshake; false until then or when the handshake
     * fails.
     */
    private boolean profilingEnabled = false;
    private boolean tracingEnabled = false;

    private Socket socket;
    private ObjectInputStream input;
    private ObjectOutputStream output;
    /**
     * When true, the next request may reuse the application's initial window; cleared once any
     * request has chosen a window.
     */
    private boolean newWindowPending;
    /**
     * Window that handled the latest request, also used as parent for message dialogs; null before
     * the first request.
     */
    private SessionWindow window;

    public IdeSocketClient(int port, boolean newWindowPending) {
        this.port = port;
        this.newWindowPending = newWindowPending;
    }

    public void connect() {
        try {
            // InetAddress.getByName(null) gives the loopback address, so only a plugin on this
            // machine is reached.
            socket = new Socket(InetAddress.getByName(null), port);
            // The ObjectInputStream constructor blocks until it has read the peer's stream header,
            // so the plugin must create its output stream before waiting on its own input.
            input = new ObjectInputStream(socket.getInputStream());
            output = new ObjectOutputStream(socket.getOutputStream());
            // Requests are only read after the plugin's protocol version matches; dispatchRequests
            // only ends by an exception, after which the finally block closes the socket.
            if (handshake()) {
                dispatchRequests();
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
        } catch (ClassNotFoundException e) {
            e.printStackTrace(System.err);
        } finally {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the IDE to show the source (or, with bytecode, the bytecode) of a method, as answer to
     * the given profiling request of the IDE.
     */
    public void sendNavigationRequest(String packageName, String className, String methodName, String[] parameterTypes,
    		String methodSignature, AbstractProfilingRequest request, boolean bytecode) {
    	// The IDE request's id goes with the reply so the plugin can match it to the request it
    	// sent.
    	send(new NavigationRequest(packageName, className, methodName, parameterTypes, methodSignature, request.getId(), bytecode));
    }

    /**
     * Sends a cancel for the request's id; for a remote request it also connects to the agent at
     * the session's host and port and sends it a KILL once connected.
     */
    public void sendCancelRequest(ProfilingSession profilingSession, AbstractProfilingRequest request) {
        send(new CancelRequest(request.getId()));
        if (request instanceof RemoteProfilingRequest) {
            new RemoteSessionListener(profilingSession).start();
        }
    }

    public boolean isProfilingEnabled() {
        return profilingEnabled;
    }

    public boolean isTracingEnabled() {
        return tracingEnabled;
    }

    /**
     * The plugin's version arrives as an Integer and is answered with TRUE or FALSE. On a match,
     * two Booleans follow in a fixed order, profiling then tracing. Any read or write failure is
     * reported to the user as a version mismatch.
     */
    private boolean handshake() {
        try {
            Integer pluginVersion = (Integer) input.readObject();
            if (pluginVersion.intValue() != Connector.PROTOCOL_VERSION) {
                output.writeObject(Boolean.FALSE);
                showVersionMismatch();
                return false;
            } else {
                output.writeObject(Boolean.TRUE);
                profilingEnabled = (Boolean) input.readObject();
                tracingEnabled = (Boolean) input.readObject();
                return true;
            }
        } catch (IOException e) {
            showVersionMismatch();
            return false;
        } catch (ClassNotFoundException e) {
            showVersionMismatch();
            return false;
        }
    }

    private void showVersionMismatch() {
        // Deferred with invokeLater so the dialog is shown on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FrontendApplication.showMessage(getParentFrame(), "The plugin version of the IDE integration does not match with\n" +
                        "the version of ZendeNo. Please update the IDE-Integration\n" +
                        "by choosing Session->IDE integrations from the main menu.",
                        JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    private void send(AbstractRequest request) {
        // Does nothing before connect has created the socket; write failures are dropped, so
        // callers get no sign that a message was lost.
        if (socket == null) return;

        try {
            output.writeObject(request);
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Loops until readObject throws, for example at end of stream when the plugin closes; request
     * types other than these four are read and skipped.
     */
    private void dispatchRequests() throws IOException, ClassNotFoundException {
        while (true) {
            AbstractRequest abstractRequest = (AbstractRequest) input.readObject();
            if (abstractRequest instanceof ProfilingRequest) {
                handleProfiling((ProfilingRequest) abstractRequest);
            } else if (abstractRequest instanceof RemoteProfilingRequest) {
                handleRemoteProfiling((RemoteProfilingRequest) abstractRequest);
            } else if (abstractRequest instanceof LoadSnapshotRequest) {
                handleLoadSnapshot((LoadSnapshotRequest) abstractRequest);
            } else if (abstractRequest instanceof ShowErrorRequest) {
                handleShowError((ShowErrorRequest) abstractRequest);
            }
        }
    }

    private void handleProfiling(final ProfilingRequest request) {
        ProfilingSession profilingSession = buildSession(request);
        startSession(request, profilingSession);
    }

    private void handleRemoteProfiling(final RemoteProfilingRequest request) {
        ProfilingSession profilingSession = buildRemoteSession(request);
        startSession(request, profilingSession);
    }

    private void handleLoadSnapshot(final LoadSnapshotRequest request) {
        prepareWindow(request);
        window.loadSnapshotRequest(request, this);
    }

    /**
     * A null session, as buildSession returns for an unusable Java home, still prepares and
     * activates a window but starts nothing.
     */
    private void startSession(AbstractProfilingRequest request, ProfilingSession profilingSession) {
        prepareWindow(request);
        if (profilingSession != null) {
            window.startRequestedSession(profilingSession, request, this);
        }
    }

    /**
     * The candidate is the initial window while newWindowPending is set, otherwise the active
     * window. It is kept if it exists, is reusable, and either this is that pending request or the
     * IDE did not ask for a new window. Otherwise a new window is created. For example, with
     * pending false and isNewWindow() true, a new window is always created.
     */
    private void prepareWindow(AbstractProfilingRequest request) {
        FrontendApplication profilerEngine = FrontendApplication.getInstance();
        if (newWindowPending) {
            window = profilerEngine.getInitialWindow();
        } else {
            window = profilerEngine.getActiveSessionWindow();
        }

        if ((newWindowPending || !request.isNewWindow()) && window != null && window.isReusable()) {
            // Use the current window
        } else {
            window = profilerEngine.createWindow(false);
        }
        // Only the first request after construction can take the initial window.
        newWindowPending = false;
        window.setActive(true);
    }

    private void handleShowError(final ShowErrorRequest request) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FrontendApplication.showMessage(getParentFrame(), request.getMessage(), JOptionPane.WARNING_MESSAGE);
            }
        });
    }

    /**
     * Copies the request's launch settings into a session with defaults and moves
     * -Djava.library.path entries from the VM arguments into the session's library path. A null
     * working directory selects the default one. Shows an error and returns null when the Java
     * home cannot be matched or registered.
     */
    private ProfilingSession buildSession(ProfilingRequest request) {
        ProfilingSession profilingSession = new ProfilingSession();
        profilingSession.initDefaults();
        profilingSession.setName(request.getSessionName());
        profilingSession.setSourcePath(toPathList(request.getSourcePath()));
        profilingSession.setClassPath(toPathList(request.getClassPath()));
        profilingSession.setMainClassOrJar(request.getMainClassOrJar());
        profilingSession.setArguments(request.getArguments());
        profilingSession.setVmParameters(buildJvmArguments(request.getJVMArguments(), profilingSession));
        if (request.getWorkingDirectory() == null) {
            profilingSession.setUseDefaultWorkingDirectory(true);
        } else {
            profilingSession.setUseDefaultWorkingDirectory(false);
            profilingSession.setWorkingDirectory(request.getWorkingDirectory().toString());
        }
        // The returned configuration id, not the path itself, is stored as the session's JVM id.
        String javaHomePath = findOrRegisterJvm(request.getJavaHome());
        if (javaHomePath == null) {
            FrontendApplication.showMessage(getParentFrame(), "The directory " + request.getJavaHome() + "\nis not a usable Java home directory.", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        profilingSession.setJvmId(javaHomePath);
        return profilingSession;
    }

    private BaseFrame getParentFrame() {
        return window == null ? null : window.getFrame();
    }

    /**
     * The host is only set when the request gives one, so otherwise the value from initDefaults
     * stays; unlike buildSession, this never returns null.
     */
    private ProfilingSession buildRemoteSession(RemoteProfilingRequest request) {
        ProfilingSession profilingSession = new ProfilingSession();
        profilingSession.initDefaults();
        profilingSession.setSessionType(SessionType.REMOTE);
        profilingSession.setName(request.getSessionName());
        profilingSession.setSourcePath(toPathList(request.getSourcePath()));
        profilingSession.setClassPath(toPathList(request.getClassPath()));
        profilingSession.setPort(request.getPort());
        if (request.getHost() != null) {
            profilingSession.setHost(request.getHost());
        }
        return profilingSession;
    }

    /**
     * Example with ':' as path separator: "-Xmx512m -Djava.library.path=/a:/b" adds /a and /b to
     * the session's library path and returns "\"-Xmx512m\" ".
     */
    private String buildJvmArguments(String s, ProfilingSession profilingSession) {
        ArrayList list = new ArrayList();
        TextUtil.splitWords(list, s);
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            String argument = (String) iterator.next();
            if (argument.startsWith(JAVA_LIBRARY_PATH_ARG)) {
                String jlp = argument.substring(JAVA_LIBRARY_PATH_ARG.length());
                StringTokenizer tokenizer = new StringTokenizer(jlp, File.pathSeparator);
                while (tokenizer.hasMoreTokens()) {
                    profilingSession.getLibraryPath().add(tokenizer.nextToken());
                }

                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is being walked.
                iterator.remove();
            }
        }

        StringBuffer buffer = new StringBuffer();
        Iterator itArgs = list.iterator();
        while (itArgs.hasNext()) {
            String arg = (String) itArgs.next();
            // Each remaining argument is wrapped in double quotes and followed by a space, so the
            // result ends with a space, or is empty when no arguments remain.
            buffer.append('\"');
            buffer.append(arg);
            buffer.append('\"');
            buffer.append(' ');
        }
        return buffer.toString();
    }

    private List<String> toPathList(File[] paths) {
        String[] pathStrings = new String[paths.length];
        for (int i = 0; i < pathStrings.length; i++) {
            pathStrings[i] = paths[i].toString();
        }

        // Copied into an ArrayList because the list from Arrays.asList has a fixed size.
        return new ArrayList<String>(Arrays.asList(pathStrings));
    }


    /**
     * Canonical paths are compared, so different spellings of the same directory match an existing
     * configuration and return its id. Configurations whose home cannot be canonicalized are
     * skipped. Otherwise a new configuration is created, given a fresh id, appended and saved.
     * Returns null when the directory cannot be canonicalized or is not a usable JVM.
     */
    private String findOrRegisterJvm(File homeDir) {
        File homeDirCan;
        try {
            homeDirCan = homeDir.getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        List jvmConfigurations = applicationContext.getProfilerSettings().getJvmConfigurations();
        Iterator it = jvmConfigurations.iterator();
        while (it.hasNext()) {
            JavaVmConfig jvmConfiguration = (JavaVmConfig) it.next();
            File testHomeDir;
            try {
                testHomeDir = new File(jvmConfiguration.getJavaHome()).getCanonicalFile();
            } catch (IOException e1) {
                continue;
            }
            if (homeDirCan.equals(testHomeDir)) {
                return jvmConfiguration.getId();
            }
        }

        JavaVmConfig newConfig;
        try {
            // The directory as given, not its canonical form, becomes the new configuration's Java
            // home.
            newConfig = createJvm(homeDir);
        } catch (StartupException e) {
            return null;
        }
        newConfig.setId(applicationContext.nextJvmId());
        jvmConfigurations.add(newConfig);
        applicationContext.saveSettings();
        return newConfig.getId();
    }

    /**
     * A directory named jre, in any case, is first tried as its parent, the JDK root; if that
     * fails, the directory itself must exist and pass validation.
     */
    private JavaVmConfig createJvm(File tentativeJavaHomeDir) throws StartupException {
        JavaVmConfig javaVmConfiguration = new JavaVmConfig();
        if (tentativeJavaHomeDir.getName().equalsIgnoreCase("jre")) {

            //This might be a JRE dir as part of a JDK install
            File tentativeJDKRoot = tentativeJavaHomeDir.getParentFile();
            javaVmConfiguration.setJavaHome(tentativeJDKRoot.toString());
            if (validateJvm(javaVmConfiguration).isValid()) {
                return javaVmConfiguration;
            }
        }

        //Otherwise check that the directory itself is a valid JVM home
        if (!tentativeJavaHomeDir.isDirectory()) {
            throw new StartupException(tentativeJavaHomeDir.toString() + " cannot be found");
        }

        javaVmConfiguration.setJavaHome(tentativeJavaHomeDir.toString());
        if (validateJvm(javaVmConfiguration).isValid()) {
            return javaVmConfiguration;
        }
        throw new StartupException(tentativeJavaHomeDir.toString() + " is not a usable JVM");
    }

    private JvmChecker validateJvm(JavaVmConfig javaVmConfiguration) {
        JvmChecker checker = new JvmChecker(javaVmConfiguration);
        checker.setAllowAnyDir(true);
        // Runs the check on the calling thread and returns the checker so callers can read
        // isValid.
        checker.run();
        return checker;
    }

    /**
     * Connects to a remote session's agent only to end it: on CONNECTION_ESTABLISHED it sends KILL
     * asynchronously, and it ignores every other event.
     */
    public static class RemoteSessionListener implements AgentComListener {
        private ProfilingSession profilingRequest;
        private AgentConnection connection;

        public RemoteSessionListener(ProfilingSession profilingRequest) {
            this.profilingRequest = profilingRequest;
        }

        public void agentComEvent(AgentComEvent e) {
            if (e.getType() == AgentComEvent.AgentComEventType.CONNECTION_ESTABLISHED) {
                connection.sendCommandAsync(RequestType.KILL);
            }
        }

        public void start() {
            profilingRequest.prepareConnection();
            connection = AgentConnector.createRemoteConnection(profilingRequest.getHost(), profilingRequest.getPort(), 1,
                    profilingRequest.getConnectionSettings(), this);
            connection.start();
        }
    }

}
