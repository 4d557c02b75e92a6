package com.zendeno.frontend;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.install4j.runtime.installer.platform.macos.MacFileAssociations;
import com.zendeno.frontend.window.AboutDialog;

/**
 * This class sets up some Mac specific behaviour using the Mac Application class.
 * 
 * @see com.apple.eawt.Application
 */
public class MacAppSetup {

	/**
	 * Handles the Quit and About items of the Mac application menu.
	 */
	private static class QuitAboutListener extends ApplicationAdapter {
		@Override
		public void handleQuit(ApplicationEvent event) {
			// The quit is reported as not handled, so the system does not terminate the
			// application itself; closing the main window below is left to decide whether the
			// application really exits.
			event.setHandled(false);

			FrontendApplication frontendApplication = FrontendApplication.getInstance();
			frontendApplication.closeWindow(FrontendApplication.getWindow(), false);
		}

		@Override
		public void handleAbout(ApplicationEvent event) {
			event.setHandled(true);
			// The dialog is parented to the main frame so it opens over the application window.
			AboutDialog about = new AboutDialog(FrontendApplication.getFrame());
			about.setVisible(true);
		}
	}

	/**
	 * Configures the application to work with the Mac environment. The following settings
	 * are changed:
	 * <ul>
	 * <li>The Quit and About commands are handled by the application.</li>
	 * <li>The Preferences menu item is removed.</li>
	 * <li>The About menu item is added.</li>
	 * </ul>
	 */
	public static void configureMacApplication() {
		Application app = Application.getApplication();
		app.addApplicationListener(new QuitAboutListener());
		app.removePreferencesMenuItem();
		app.addAboutMenuItem();

		// Quit is handled by the listener above
		MacFileAssociations.setHandleQuit(false);
	}

}
