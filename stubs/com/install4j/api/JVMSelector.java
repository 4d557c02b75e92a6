/* Stands in for the installer runtime's JVMSelector (the maker's installer, not to be used): the JVMs this machine names (JAVA_HOME and the running one). */
package com.install4j.api;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class JVMSelector {
    private JVMSelector() {
    }

    public static JVMLocation[] getJVMLocations() {
        Set<File> homes = new LinkedHashSet<File>();
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null && javaHome.length() > 0) homes.add(new File(javaHome).getAbsoluteFile());
        homes.add(new File(System.getProperty("java.home")).getAbsoluteFile());
        JVMLocation[] locations = new JVMLocation[homes.size()];
        int i = 0;
        for (File home : homes) locations[i++] = new JVMLocation(home);
        return locations;
    }

    public static class JVMLocation {
        private final File javaHome;

        public JVMLocation(File javaHome) {
            this.javaHome = javaHome;
        }

        public File getJavaHome() {
            return javaHome;
        }
    }
}
