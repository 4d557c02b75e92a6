/*
 * Normalizes a snapshot file name and, if asked, numbers it so that no existing file is reused.
 */
package com.zendeno.agent.triggers.actions;

import java.io.File;

public class SnapshotFileNames {

	public static String uniqueFileName(String fileName, 
		String suffix, boolean number) {
		fileName = fileName.trim();
		// A blank or whitespace-only name becomes "dump".
		if (fileName.equals(""))
			fileName = "dump";
		if (!fileName.endsWith(suffix))
			fileName += suffix;
		// Example: "heap" with ".hprof" becomes "heap.hprof", then "heap.0.hprof"; if that file
		// exists the loop tries "heap.1.hprof", and so on.
		if (number) {
			String prefix = fileName.substring(0, fileName.length() - suffix.length());
			int i = 0;
			do {
				fileName = prefix + "." + i + suffix;
				i++;
			} while (new File(fileName).exists());
		}
		return fileName;
	}

}
