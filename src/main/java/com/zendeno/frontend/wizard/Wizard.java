/*
 * Drives the integration wizard through four fixed steps (choose integration, local or remote,
 * JVM, startup mode), then through the screens supplied by the selected ReferenceSelection.
 * onPhaseChanged, the PhaseListener callback, activates the matching step. When the JVM step is
 * entered from the platform step, it also records the remote platform and the integration. On
 * "defineRest" it asks the integration for its screens and rebuilds the phases to include them.
 * currentStep keeps the previously handled phase so these transitions can be told apart. Modes 103
 * to 105 skip the fixed steps entirely; 101, 102 and 106 start at a later fixed step.
 */
package com.zendeno.frontend.wizard;


import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.ui.platform.Platform3;
import com.veltelin.wizard.phase.PhaseListener;
import com.veltelin.wizard.phase.WizardPanel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.I.A.remote.AppserverStep;
import com.zendeno.frontend.I.A.remote.PlatformStep;
import com.zendeno.frontend.I.A.remote.JvmSelection;
import com.zendeno.frontend.I.A.remote.StartupStep;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.jvm.JvmInterface;
import com.zendeno.frontend.settings2.jvm.JvmRegistry;

import java.util.ArrayList;
import java.util.List;

public class Wizard extends WizardPanel implements PhaseListener {
	public static final String STEP_CHOOSE_APPSERVER = "chooseAppserver";
	public static final String STEP_PLATFORM = "platform";
	public static final String STEP_JVM_VERSION = "jvmVersion";
	public static final String STEP_STARTUP_MODE = "startupMode";
	public static final String TITLE = "Integration Wizard";

	private static final int WIDTH3 = 650;
	private static final int HEIGHT3 = 450;

	private static final String HELP_ID = "zendeno.setup";

	private AppserverStep appserverStep;
	private PlatformStep platformStep;
	private JvmSelection jvmStep;
	private StartupStep startupStep;
	/**
	 * The integration in use. In rest mode it comes from the mode. Otherwise it is taken from the
	 * appserver step when the JVM step is entered from the platform step. cancel clears it.
	 */
	private ReferenceSelection config;
	private WizardScreen[] screens;
	/**
	 * Name of the last phase onPhaseChanged handled. It is empty before any phase, which the
	 * startup-mode branch checks.
	 */
	protected String currentStep = "";
	/**
	 * buildPhases re-adds panels only once this is true, after init2 has created all four steps.
	 */
	private boolean initialized = false;
	private Platform3 remoteSession;
	/**
	 * Integration code from the constructor: any value above 0 preselects an integration, and 101
	 * to 106 also choose the first phase.
	 */
	private int mode;
	private boolean restMode;

	public Wizard(int mode) {
		super(null, TITLE);
		this.mode = mode;
		init2();

		// modes 103 to 105 show only the screens of the given integration
		restMode = mode == 103
			|| mode == 104
			|| mode == 105;

		// A positive mode preselects an integration. In rest mode it becomes config directly;
		// otherwise it is selected in the appserver step.
		if (mode > 0) {
			if (restMode) {
				config = ReferenceSelection.forType(mode);
			} else {
				appserverStep.selectIntegration(mode);
			}
		}

		// With no fixed steps to pass through, the integration's screens are loaded at once
		// through the defineRest branch, and currentStep is left empty as at a fresh start.
		if (restMode) {
			onPhaseChanged("defineRest");
			this.currentStep = "";
		}
	}

	@Override
	protected int getPreferredWidth() {
		return WIDTH3;
	}

	@Override
	protected int getPreferredHeight() {
		return HEIGHT3;
	}

	/**
	 * Shows the wizard in a window of its own, as the integration program does.
	 */
	public void start() {
		showInFrame(null);
	}

	/**
	 * Makes the named phase the current one, for example to send the user back to a screen whose
	 * input was refused.
	 */
	public void goTo(String phase) {
		selectPhase(phase);
	}

	public ReferenceSelection getConfig() {
		return config;
	}

	public ReferenceSelection getSelectedConfig() {
		return appserverStep.getSelectedIntegration();
	}

	public Platform3 getRemoteSession() {
		return remoteSession;
	}

	public StartupMode getStartupMode() {
		return startupStep.getStartupMode();
	}

	public JvmSelection getJvmStep() {
		return jvmStep;
	}

	public boolean isRestMode() {
		return restMode;
	}

    public boolean isConfigReady() {
		return config.isOnlineSupported();
	}



	@Override
	protected String getFirstPhase() {
		// Example: mode 101 starts at the platform step with currentStep set as if the appserver
		// step had been passed. Modes 102 and 106 start at the JVM step as if coming from the
		// platform step, so onPhaseChanged reads the remote platform and integration there.
		if (mode == 103
			|| mode == 104
			|| mode == 105) {
			return screens[0].getName();
		} else if (mode == 102 || mode == 106) {
			currentStep = STEP_PLATFORM;
			return STEP_JVM_VERSION;
		} else if (mode == 101) {
			currentStep = STEP_CHOOSE_APPSERVER;
			return STEP_PLATFORM;
		}
		return super.getFirstPhase();
	}

	public void onPhaseChanged(String targetPhase) {
		if (targetPhase.equals(STEP_CHOOSE_APPSERVER)) {
			appserverStep.activate();
		} else if (targetPhase.equals(STEP_PLATFORM)) {
			platformStep.activate();
		} else if (targetPhase.equals(STEP_JVM_VERSION)) {
			// The remote platform, the integration (outside rest mode) and the JVM list are
			// refreshed only when coming from the platform step. Returning from the startup step
			// just reactivates the JVM step.
			if (currentStep.equals(STEP_PLATFORM)) {
				remoteSession = platformStep.getRemotePlatform();
				if (!restMode) {
					config = appserverStep.getSelectedIntegration();
				}
				jvmStep.refreshJvms();
			}
			jvmStep.activate();
		} else if (targetPhase.equals(STEP_STARTUP_MODE)) {
			// When the startup step is shown again with integration screens loaded, those screens
			// are dropped and the phases rebuilt, so they are loaded afresh later. Otherwise the
			// phase is skipped by advancing, without updating currentStep.
			if (hasRest() || currentStep.length() > 0) {
				if (screens != null) {
					setTitle(TITLE);
					screens = null;
					rebuildPhases();
				}
				startupStep.activate();
			} else {
				advancePhase();
				return;
			}
		} else if (targetPhase.equals("defineRest")) {
			// A disabled integration loads no screens and leaves currentStep unchanged.
			if (!config.isEnabled()) {
				return;
			}
			if (restMode) {
				setTitle(config.getName());
			} else {
				// Example title: "Integration Wizard - X on Remote Y", where X is the integration
				// name and Y the remote platform's display name.
				StringBuffer strBuffer = new StringBuffer(TITLE+" - "+config.getName());
				if (remoteSession != null) {
					strBuffer.append(" on Remote ");
					strBuffer.append(remoteSession.getDisplayName());
				}
				setTitle(strBuffer.toString());
			}
			// The integration is initialised with this wizard before its screens are read. Null
			// entries are dropped, the phase list is rebuilt to include the screens, and the
			// wizard advances. currentStep is not changed here.
			config.init(this);
			screens = removeNulls(config.getChildren());
			rebuildPhases();
			advancePhase();
			return;
		} else if (screens != null) {
			try {
				// When changePhase returns false, the phase is not activated and currentStep
				// stays unchanged. An exception thrown here cancels the wizard.
				if (!config.changePhase(targetPhase, currentStep)) {
					return;
				}
			} catch (Throwable t) {
				FrontendApplication.handleError(t);
				cancel();
			}
			for (WizardScreen screen : screens) {
				if (screen.getName().equals(targetPhase)) {
					screen.activate();
				}
			}
		}
		// Reached by every branch that does not return early, so it records the phase now shown.
		currentStep = targetPhase;
	}

	public ProfilingSession getProfilingSession() {
		if (config == null) {
			return null;
		}
		return config.getSession();
	}

	public boolean isProfilingReady() {
		return config != null && config.isConfigured();
	}

	@Override
	protected void buildPhases() {
		// Tells the base class whether integration screens are missing, then adds the fixed phases
		// (except in modes 103 to 105) followed by one phase per loaded screen.
		setRest(screens==null);
		if (mode != 103
			&& mode != 104
			&& mode != 105) {
			addSimplePhase(STEP_CHOOSE_APPSERVER, "Choose wizard");
			addSimplePhase(STEP_PLATFORM, "Local or remote");
			addSimplePhase(STEP_JVM_VERSION, "Profiled JVM");
			addSimplePhase(STEP_STARTUP_MODE, "Startup mode");
		}
		if (!hasRest()) {
			for (WizardScreen screen : screens) {
				addSimplePhase(screen.getName(), screen.getTitle());
			}
		}
		// Panels are added again only after init2 has created the steps.
		if (!initialized) {
			return;
		}
		addSteps();
	}

	@Override
	protected void onShow() {
		super.onShow();
		FrontendApplication.registerHelp(getRootPane(), HELP_ID);
	}

	@Override
	public void cancel() {
		// After a cancel, getProfilingSession returns null and isProfilingReady returns false.
		config = null;
		super.cancel();
	}

	private void init2() {
		createSteps();
		initialized = true;
	}

	private void createSteps() {
		appserverStep = new AppserverStep(this);
		platformStep = new PlatformStep(this);
		jvmStep = new JvmSelection(this);
		startupStep = new StartupStep(this);
		addSteps();
	}

	private void addSteps() {
		addPanel(appserverStep);
		addPanel(platformStep);
		if (jvmStep!=null) {
			addPanel(jvmStep);
		}
		addPanel(startupStep);
		if (!hasRest()) {
			for (WizardScreen screen : screens) {
				addPanel(screen);
			}
		}
	}

	/**
	 * Returns a compact copy without null entries, or null for a null array; for example [a, null,
	 * b] becomes [a, b].
	 */
	private WizardScreen[] removeNulls(WizardScreen[] screens) {
		if (screens==null) {
			return null;
		}
		List<WizardScreen> result = new ArrayList<WizardScreen>(screens.length);
		for (WizardScreen screen : screens) {
			if (screen!=null) {
				result.add(screen);
			}
		}
		return result.toArray(new WizardScreen[result.size()]);
	}

	/**
	 * After this, addSteps leaves out the JVM panel the next time panels are added.
	 */
	public void clearJvmStep() {
		jvmStep = null;
	}

	/**
	 * True only when the JVM interface registered for the selected JVM version and mode is
	 * updatable and a remote platform has been chosen.
	 */
	public boolean isProfilingAvailable() {
		JvmInterface jvmInterface = JvmRegistry.getDefault().findInterfaceFor(jvmStep.getJvmVersion(), jvmStep.getJvmMode());
		boolean remote = remoteSession != null;
		return jvmInterface.isUpdatable() && remote;
	}
}
