package com.zendeno.jvmtest;

/**
 * Started in the JVM that is being checked: prints the properties that the JVM check reads, one
 * per line, in the order of the index constants.
 */
public class JVMPropertiesReporter {

    public static final int VENDOR_INDEX = 0;
    public static final int VERSION_INDEX = 1;
    public static final int ARCH_INDEX = 2;
    public static final int PROPERTY_COUNT = 3;

    /**
     * The order must match the index constants, because the reader picks each line by its index.
     */
    private static final String[] PROPERTY_NAMES = {"java.vendor", "java.version", "os.arch"};

    public static void main(String[] args) {
        for (int i = 0; i < PROPERTY_COUNT; i++) {
            // A missing property prints the line "null", which keeps the later lines at their
            // indexes.
            System.out.println(System.getProperty(PROPERTY_NAMES[i]));
        }
    }
}
