package com.zendeno.frontend.trigger3;

/**
 * Java version or JVM that a trigger or action requires.
 */
public enum JavaTarget {
    /**
     * toString gives the label shown to users; the enum name is not.
     */
    JAVA14("Java 1.4+"),
    JAVA5("Java 5+"),
    JAVA6("Java 6+"),
    SUN_JVM("Sun JVM");

    private String label;
    
    JavaTarget(String label) {
        this.label = label;
    }
    
    @Override
    public String toString() {
        return label;
    }

}
