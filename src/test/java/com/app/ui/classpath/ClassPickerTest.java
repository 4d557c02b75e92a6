package com.app.ui.classpath;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.A.A.B.quicksearch.QuickSearchKeyListener;
import com.A.A.B.quicksearch.QuickSearchTree;
import com.jidesoft.list.QuickListFilterField;
import com.ui.widgets.BaseFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The class picker scans a class path of a directory and an archive into a tree of packages and
 * classes; typing narrows it to the first class that matches, and OK returns that class.
 */
class ClassPickerTest {
    /**
     * The only one of the three copied classes with a static main; the filtered lookup in the
     * second test expects exactly this class back.
     */
    public static class Launcher {
        public static void main(String[] args) {
        }
    }

    @TempDir
    Path dir;

    /**
     * Maps a class to its resource path. For example, com.app.ui.classpath.RescanEvent becomes
     * com/app/ui/classpath/RescanEvent.class, and a nested class keeps its '$'.
     */
    private static String resource(Class<?> c) {
        return c.getName().replace('.', '/') + ".class";
    }

    /**
     * Reads the compiled bytes from the test's own class path. getResourceAsStream returns null
     * when the resource is absent, so the later copy fails.
     */
    private static InputStream open(Class<?> c) {
        return ClassPickerTest.class.getClassLoader().getResourceAsStream(resource(c));
    }

    /** A directory with two classes and a JAR with one. */
    private ClassPathRoot classPath() throws Exception {
        Path classes = dir.resolve("classes");
        for (Class<?> c : new Class<?>[]{ClassFinder.class, Launcher.class}) {
            Path target = classes.resolve(resource(c));
            // Files.copy creates no parent directories and fails if the target exists, so the
            // package folders are made first and each test needs its own fresh @TempDir.
            Files.createDirectories(target.getParent());
            try (InputStream in = open(c)) {
                Files.copy(in, target);
            }
        }
        Path jar = dir.resolve("lib.jar");
        // The entry name is the package path, so the archive is laid out the same way as the
        // directory.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); InputStream in = open(RescanEvent.class)) {
            out.putNextEntry(new ZipEntry(resource(RescanEvent.class)));
            in.transferTo(out);
        }
        ClassPathRoot root = new ClassPathRoot();
        DirectoryEntry directory = new DirectoryEntry();
        directory.setPath(classes.toString());
        root.addEntry(directory);
        JarEntry archive = new JarEntry();
        archive.setPath(jar.toString());
        root.add(archive);
        return root;
    }

    /**
     * Depth-first search that checks a child before its descendants and returns the first instance
     * of the type, or null if there is none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static class Picker extends ClassPickerDialog {
        Picker(BaseFrame owner) {
            super(owner);
        }
    }

    @Test
    void typingInThePickerNarrowsToAClassAndOkReturnsIt() throws Exception {
        final Picker picker = new Picker(new BaseFrame.DefaultSizeWindow());
        picker.configure("Classes found in the class path:", false, "help");
        picker.setClassPath(classPath());
        // The assertions run only after invokeAndWait returns, so typing and the OK click have to
        // come from this listener while the dialog is showing.
        picker.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Deferred until the open event has been handled, so the tree is there to be
                // found.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        QuickSearchTree tree = find(picker, QuickSearchTree.class);
                        // Takes the last key listener as the quick-search one; a listener added
                        // after it breaks the cast.
                        QuickSearchKeyListener keys = (QuickSearchKeyListener) tree.getKeyListeners()[tree.getKeyListeners().length - 1];
                        // "finder" appears only in ClassFinder's name among the three classes, so
                        // the search narrows to it.
                        for (char ch : "finder".toCharArray()) {
                            keys.keyTyped(new KeyEvent(tree, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
                        }
                        picker.getRootPane().getDefaultButton().doClick();
                    }
                });
            }
        });
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                picker.setVisible(true);
            }
        });
        // The selected name uses slashes; getSelectedClassName gives a form findClass accepts and
        // that resolves to the dotted name.
        assertEquals("com/app/ui/classpath/ClassFinder", picker.getSelectedName());
        assertEquals("com.app.ui.classpath.ClassFinder", picker.getClassFinder().findClass(picker.getSelectedClassName()).getName());
    }

    @Test
    void theClassesOfAllEntriesAreFoundReadAndFiltered() throws Exception {
        ClassPathRoot root = classPath();
        List<String> names = new ArrayList<String>();
        for (ClassEntry entry : root.getClasses(null)) {
            names.add(entry.getName());
            assertTrue(entry.matchesClassFile(), entry.getName());
        }
        // Expected in entry order: the directory's two classes, then the archive's one.
        assertEquals(List.of("com.app.ui.classpath.ClassFinder", "com.app.ui.classpath.ClassPickerTest$Launcher",
                "com.app.ui.classpath.RescanEvent"), names);

        ClassEntry[] startable = root.getClasses(new ClassFinder());
        assertArrayEquals(new String[]{"com.app.ui.classpath.ClassPickerTest$Launcher"}, new String[]{startable[0].getName()});
        assertEquals(1, startable.length);

        DefaultListModel<ClassEntry> model = new DefaultListModel<ClassEntry>();
        for (ClassEntry entry : root.getClasses(null)) model.addElement(entry);
        QuickListFilterField filter = new QuickListFilterField(model);
        // "*" spans any characters and "EVENT" still matches, so case is ignored; only RescanEvent
        // contains both parts.
        filter.setText("classpath*EVENT");
        assertEquals(1, filter.getDisplayListModel().getSize());
        assertEquals("com.app.ui.classpath.RescanEvent", filter.getDisplayListModel().getElementAt(0).toString());
    }
}
