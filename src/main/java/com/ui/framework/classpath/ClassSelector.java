package com.ui.framework.classpath;

import com.app.ui.classpath.ClassFilter2;

/**
 * Picks the classes a class search dialog lists.
 */
public abstract class ClassSelector implements ClassFilter2 {
}
