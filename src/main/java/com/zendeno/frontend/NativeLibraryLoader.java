package com.zendeno.frontend;

import com.ui.platform.Platform;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Platform loader that loads the ZendeNo shared libraries.
 */
public class NativeLibraryLoader implements Platform.Loader {

    private static final String NATIVE_LIB_NAME = "libjprofiler.jnilib";

	/**
	 * Static, so the libraries are loaded once per JVM however many loaders call load().
	 */
	private static boolean loaded = false;

	public void load() {
		File nativeDir = Platform.getNativeDir();

		if (!loaded) {
			if (Platform.isMac()) {
				// on the Mac only a single library is loaded
				System.load(new File(nativeDir, NATIVE_LIB_NAME).getAbsolutePath()); 
			}
			else {
				// The other platform libraries are loaded before the ZendeNo ones, since the
				// ZendeNo libraries may link against them.
				loadPrimaryLibraries(nativeDir);
				loadZendeNoLibraries(nativeDir);
			}

			loaded = true;
		}
	}

	private static boolean isZendeNoLibrary(String name, boolean excludeTiLibrary) {
		if ((name.indexOf("zendeno") > -1 || name.indexOf("jpwutil") > -1 || name.indexOf("winutil") > -1)
		 && !(excludeTiLibrary && name.indexOf("jprofilerti") != -1)) {
			return true;
		}
		return false;
	}
	
	private static void loadPrimaryLibraries(File dir) {
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only files whose names contain the current platform tag are loaded.
				return (name.indexOf(Platform.getPlatformTag()) > -1
				 && isZendeNoLibrary(name, false) == false);
			}
		});
		loadLibraries(files);
	}
	
	private static void loadZendeNoLibraries(File dir) {
		File[] zendenoFiles = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return (name.indexOf(Platform.getPlatformTag()) > -1
				 && isZendeNoLibrary(name, true));
			}
		});
		loadLibraries(zendenoFiles);
	}
	
	private static void loadLibraries(File[] files) {
		if (files == null) return; // no native directory (not an installation)
		for (int i = 0; i < files.length; i++) {
			try {
				// A library that fails to link is reported and skipped, and loading goes on with
				// the rest.
				System.load(files[i].getAbsolutePath());
			}
			catch (UnsatisfiedLinkError ex) {
				System.err.println("Unsatified link in NativeLibraryLoader: " + files[i].getAbsolutePath() + " reason:" + ex.getMessage());
			}
		}
	}
	
}
