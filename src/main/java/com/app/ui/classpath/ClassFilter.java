package com.app.ui.classpath;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Matches classes against a type: the type itself, or (SUPERCLASS) the classes that extend it,
 * however far up. Superclasses are looked up in the class source the class came from.
 */
public class ClassFilter<T> {
    public enum MatchType {
        EXACT,
        SUPERCLASS
    }

    private final Class<T> type;
    private final MatchType matchType;

    public ClassFilter(Class<T> type, MatchType matchType) {
        this.type = type;
        this.matchType = matchType;
    }

    @SafeVarargs
    public static List<ClassFilter<?>> of(ClassFilter<?>... filters) {
        return Arrays.asList(filters);
    }

    /**
     * Whether the class matches; superclasses that the source lacks end the search.
     */
    public boolean matches(ClassFile classFile, ClassSource source) throws IOException {
        String target = type.getName().replace('.', '/');
        try {
            if (matchType == MatchType.EXACT) return target.equals(classFile.getThisClassName());
            ClassFinder finder = new ClassFinder(source);
            ClassFile current = classFile;
            for (int depth = 0; current != null && depth < 100; depth++) {
                String superName = current.getSuperClassName();
                if (superName == null) return false;
                if (superName.equals(target)) return true;
                ClassEntry superEntry = finder.findClass(superName);
                current = superEntry == null ? null : superEntry.loadClassFile();
            }
            return false;
        } catch (InvalidByteCodeException e) {
            return false;
        }
    }
}
