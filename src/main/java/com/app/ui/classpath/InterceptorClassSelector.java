package com.app.ui.classpath;

import com.ui.framework.classpath.ClassSelector;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

import java.io.IOException;
import java.util.List;

/**
 * Selects the classes that can serve as interceptors: public, concrete classes that one of the
 * filters matches, looked up in the class path of the search dialog.
 */
public class InterceptorClassSelector extends ClassSelector {
    private static final int ACC_PUBLIC = 0x0001, ACC_INTERFACE = 0x0200, ACC_ABSTRACT = 0x0400;

    private final ClassSearchDialog owner;
    private final List<ClassFilter<?>> filters;

    public InterceptorClassSelector(ClassSearchDialog owner, List<ClassFilter<?>> filters) {
        this.owner = owner;
        this.filters = filters;
    }

    public boolean accept(ClassEntry classEntry) throws IOException {
        ClassFile classFile;
        try {
            classFile = classEntry.loadClassFile();
        } catch (InvalidByteCodeException e) {
            return false;
        }
        int flags = classFile.getAccessFlags();
        if ((flags & ACC_PUBLIC) == 0 || (flags & (ACC_INTERFACE | ACC_ABSTRACT)) != 0) return false;
        for (ClassFilter<?> filter : filters) {
            if (filter.matches(classFile, owner.getClassPath())) return true;
        }
        return false;
    }
}
