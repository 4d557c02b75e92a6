/*
 * Panel that keeps an editable list of MethodRef triggers, each made of a class name, a method
 * name and a signature. The Add button opens a popup with four sources: the session classpath, a
 * chosen JAR or class file, the classes of a running profiling session, or manual entry. The first
 * two read class files with jclasslib and show a class picker, then a method picker; the third
 * picks from profiled class and method data. Every path ends in addMethod, which refuses
 * duplicates, then appends and selects the entry and marks the host dirty.
 */
package com.zendeno.frontend.trigger.methods;

import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.methods.MethodRef;
import com.zendeno.frontend.ui.CallTreeSelector;
import com.zendeno.frontend.tree.view.Icons;
import com.zendeno.frontend.views.selection.SelectionDialog;
import com.app.ui.classpath.ClassEntry;
import com.app.ui.classpath.ClassPathRoot;
import com.app.ui.classpath.JarEntry;
import com.app.ui.classpath.ClassPickerDialog;
import com.ui.widgets.AbstractListPanel;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.FileChooser;
import com.ui.widgets.FileNameFilter;
import com.ui.widgets.YesNo;
import com.ui.widgets.ConfirmChoice;
import com.app.ui.menu.MenuBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;

/**
 * Implements TreeRoots so the profiled-class SelectionDialog can be given this panel as its source
 * of class trees and class lookup.
 */
public class TriggerMethodChooser extends AbstractListPanel<MethodRef> implements CallTreeSelector.TreeRoots {
    private static final String wizardHelpKey = "zendeno.sessions.triggers.wizard";
    private static final KeyStroke editAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK);
    private static final Icon editIcon = FrontendApplication.getIconFromSubdirectory("edit_16.png");

    /**
     * Orders class-file methods by name, then by descriptor, so overloads sit together; if
     * jclasslib cannot resolve a name or descriptor, the pair counts as equal and gets no defined
     * order.
     */
    private static final Comparator<? super MethodInfo> methodInfoComparator = new Comparator<MethodInfo>() {
        public int compare(MethodInfo methodInfo, MethodInfo methodInfo1) {
            try {
                int result = methodInfo.getName().compareTo(methodInfo1.getName());
                if (result == 0) {
                    result = methodInfo.getDescriptor().compareTo(methodInfo1.getDescriptor());
                }
                return result;
            } catch (InvalidByteCodeException e) {
                return 0;
            }
        }
    };

    /**
     * Same ordering for profiled methods: name first, then signature, so two methods named run are
     * ordered by their signature strings.
     */
    private static final Comparator<? super MethodInfo2> methodComparator = new Comparator<MethodInfo2>() {
        public int compare(MethodInfo2 m1, MethodInfo2 m2) {
            int result = m1.getMethodName().compareTo(m2.getMethodName());
            if (result == 0) {
                result = m1.getMethodSignature().compareTo(m2.getMethodSignature());
            }

            return result;
        }
    };

    /**
     * The pickers and choosers below start null, are built on first use and are reused on every
     * later search.
     */
    private ClassPickerDialog classChooser;
    private ClassPickerDialog jarClassChooser;
    private FileChooser fileChooser;
    private SelectionDialog profiledClassDialog;
    private MethodListPanel methodSelectDialog;
    private ProfiledMethodDialog profiledMethodDialog;
    private EditMethodDialog manualEditDialog;
    private JPopupMenu popupMenu2;
    private JMenuItem searchClasspathItem;
    private JMenuItem searchJarItem;
    private JMenuItem searchProfiledItem;
    private JMenuItem enterManuallyItem;
    private JMenuItem editItem;
    private TriggerMethodHost host;
    /**
     * Decides whether the edit button, the edit toolbar item and editing through editItem are
     * offered.
     */
    private boolean editable;
    /**
     * Static, so every chooser shares the last directory opened; it seeds a file chooser only when
     * that chooser is first created, and is updated after each approved choice whose path could be
     * made canonical.
     */
    private static String lastDirectory = "";

    public TriggerMethodChooser(TriggerMethodHost host) {
        this(host, true);
    }

    public TriggerMethodChooser(TriggerMethodHost host, boolean editable) {
        // The host must also be a Component, because it is cast to one for the superclass;
        // otherwise construction fails with ClassCastException.
        super((Component) host);
        this.host = host;
        this.editable = editable;

        // shouldInitialize returns false, so initialization runs here instead, after host and
        // editable are assigned, because createWidgets, populateToolbar and hasEditButton read
        // them.
        initialize();
    }

    @Override
    protected boolean shouldInitialize() {
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Routes the popup entries and the edit item to their handlers; any other source goes to
        // the superclass.
        Object src = evt.getSource();

        if (src == searchClasspathItem) {
            searchConfiguredClasspath();
        } else if (src == searchJarItem) {
            searchJarOrClassFile();
        } else if (src == searchProfiledItem) {
            searchProfiledClasses();
        } else if (src == enterManuallyItem) {
            enterMethodManually();
        } else if (src == editItem) {
            editSelectedTrigger();
        } else {
            super.actionPerformed(evt);
        }
    }

    @Override
    protected boolean hasEditButton() {
        return editable;
    }

    @Override
    protected void handleDoubleClick() {
        onEdit();
    }

    /**
     * The three TreeRoots methods read the current session's profiling data on each call, so they
     * follow whatever session the host returns at that moment.
     */
    public PackageNode getClassRoot() {
        return getSession().getProfilingData().getClassTreeRoot();
    }

    public PackageNode getArrayRoot() {
        return getSession().getProfilingData().getSecondaryClassTreeRoot();
    }

    public ClassLookup<ClassInfo> getLookup() {
        return getSession().getProfilingData().getClassLookup();
    }

    @Override
    protected ListCellRenderer createCellRenderer() {
        return new MethodIconRenderer();
    }

    @Override
    protected String getItemName(boolean plural) {
        return plural ? "methods" : "method";
    }

    @Override
    protected void createWidgets() {
        super.createWidgets();
        // The add popup holds the four search sources; editItem is kept out of it and is reached
        // through the toolbar and the Alt+E binding instead.
        popupMenu2 = new JPopupMenu();
        searchClasspathItem = new JMenuItem("Search in configured classpath");
        popupMenu2.add(searchClasspathItem);
        searchJarItem = new JMenuItem("Search in other JAR or class files");
        popupMenu2.add(searchJarItem);
        searchProfiledItem = new JMenuItem("Search in profiled classes");
        popupMenu2.add(searchProfiledItem);
        enterManuallyItem = new JMenuItem("Enter manually (advanced)");
        popupMenu2.add(enterManuallyItem);
        editItem = new JMenuItem("Edit (advanced)", editIcon);
        editItem.setAccelerator(editAccelerator);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        searchClasspathItem.addActionListener(this);
        searchJarItem.addActionListener(this);
        searchProfiledItem.addActionListener(this);
        enterManuallyItem.addActionListener(this);
        editItem.addActionListener(this);
    }

    @Override
    protected void registerShortcuts() {
        super.registerShortcuts();
        // Binds using the accelerator's own key code and modifiers, so changing editAccelerator
        // changes both the menu hint and the binding.
        DialogKeyBinder.bindKey(1, editItem, this, this, editAccelerator.getKeyCode(), editAccelerator.getModifiers());
    }

    @Override
    protected void onAdd() {
        JButton button = getAddButton();
        // Button coordinates are relative to its parent, so showing the popup on the parent at the
        // button's x and bottom edge places it just below the Add button.
        popupMenu2.show(button.getParent(), button.getX(), button.getY() + button.getHeight());
    }

    private void searchConfiguredClasspath() {
        // With no classpath entries there is nothing to browse, so the user is offered the JAR or
        // class file search instead; either way this search ends here.
        if (getClassPath().isEmpty()) {
            if (FrontendApplication.showConfirm(this,
                    "The classpath of the current session is empty.\n\nWould you like to search in other JAR or class files?",
                    YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE).isYes()) {
                searchJarOrClassFile();
            }
            return;
        }
        ClassPathRoot classPath = ProfilingSession.toPathTree(getClassPath());
        if (classChooser == null) {
            classChooser = ClassPickerDialog.create(host.getOwnerDialog(), "Classes found in the configured classpath:", false,
                    wizardHelpKey);
        }
        ClassFile classFile = selectClassFile(classPath, classChooser);
        if (classFile == null) {
            return;
        }
        addMethodFromClassFile(classFile);
    }

    private void addMethodFromClassFile(ClassFile classFile) {
        MethodInfo methodInfo = selectMethod(classFile);
        if (methodInfo == null) {
            return;
        }
        try {
            // Class files store names with slashes, so com/foo/Bar becomes com.foo.Bar; the method
            // name and the descriptor, for example (I)V, are passed on as read.
            addMethod(classFile.getThisClassName().replace('/', '.'), methodInfo.getName(), methodInfo.getDescriptor());
        } catch (InvalidByteCodeException e) {
            FrontendApplication.showMessage(this, "Internal error while analyzing the selected method.", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    protected void populateToolbar(MenuBuilder builder) {
        // The edit item comes first only for editable panels; add, a separator, remove and remove
        // all follow in that order.
        if (editable) {
            builder.addItemLast(editItem, MenuBuilder.PRIORITY_MEDIUM);
        }
        builder.addItemLast(getAddMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        builder.addItemLast(getRemoveMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
        builder.addItemLast(getRemoveAllMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
    }

    private ClassFile selectClassFile(ClassPathRoot classPath, ClassPickerDialog picker) {
        // Blocks while the picker is shown; a null class name means the user closed it without
        // choosing.
        picker.setClassPath(classPath);
        picker.setVisible(true);
        String className = picker.getSelectedClassName();
        if (className == null) {
            return null;
        }
        ClassEntry entry = picker.getClassFinder().findClass(className);
        if (entry == null) {
            FrontendApplication.showMessage(this, "Class file for \"" + className + "\" could not be found.", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        ClassFile classFile;
        try {
            // Any read failure, not only I/O errors, is reported to the user and ends the search
            // with null.
            classFile = entry.readClassFile();
        } catch (Exception e) {
            e.printStackTrace();
            FrontendApplication.showMessage(this, "Error reading the class file for \"" + className + "\".", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        if (classFile == null) {
            FrontendApplication.showMessage(this, "Internal error while reading the class file for \"" + className + "\".", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // ACC_INTERFACE: ask again for a concrete class
        if ((classFile.getAccessFlags() & 0x200) != 0) {
            FrontendApplication.showMessage(this, "Methods of interfaces cannot be intercepted. Please select a concrete class.",
                    JOptionPane.ERROR_MESSAGE);
            // Shows the same picker again with the same classpath; this repeats until a
            // non-interface class is picked or the picker is closed without a choice, which
            // returns null.
            return selectClassFile(classPath, picker);
        }
        return classFile;
    }

    private MethodInfo selectMethod(ClassFile classFile) {
        List<MethodInfo> list = new ArrayList<>();
        // Only methods with a body are offered; constructors and static initialisers stay in the
        // list under their class-file names such as <init>.
        for (MethodInfo methodInfo : classFile.getMethods()) {
            // skip abstract methods (ACC_ABSTRACT)
            if ((methodInfo.getAccessFlags() & 0x400) == 0) {
                list.add(methodInfo);
            }
        }
        Collections.sort(list, methodInfoComparator);
        if (methodSelectDialog == null) {
            methodSelectDialog = new MethodListPanel(host.getOwnerDialog());
        }
        // The reused dialog gets a fresh, sorted list on every call.
        methodSelectDialog.setItems(list);
        methodSelectDialog.setVisible(true);
        if (!methodSelectDialog.isConfirmed()) {
            return null;
        }
        // A confirmed dialog is taken to have a selection; the native warning below does not stop
        // the method from being returned.
        MethodInfo methodInfo = methodSelectDialog.getSelectedValue();
        // ACC_NATIVE
        if ((methodInfo.getAccessFlags() & 0x100) != 0) {
            FrontendApplication.showMessage(this,
                    "Note: The selected method is native. Intercepting native methods works with Java 6\nand higher only. For lower Java versions, this method will not be intercepted.",
                    JOptionPane.WARNING_MESSAGE);
        }
        return methodInfo;
    }

    private void searchJarOrClassFile() {
        if (fileChooser == null) {
            fileChooser = createFileChooser();
        }
        // Any result other than 0 from the open dialog ends the search without changes.
        if (fileChooser.showOpenDialog(this) != 0) {
            return;
        }
        File selectedFile = fileChooser.getSelectedFile();
        File canonicalFile;
        try {
            // The canonical form is what containsFile compares against classpath entries, which it
            // also makes canonical; if the file cannot be resolved, the search stops silently.
            canonicalFile = selectedFile.getCanonicalFile();
        } catch (IOException e) {
            return;
        }
        lastDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
        ClassFile classFile;
        // Only a name ending in .class, in any letter case, is read as a class file; every other
        // choice, whatever its extension, is treated as a JAR archive.
        if (canonicalFile.getPath().toLowerCase().endsWith(".class")) {
            classFile = readClassFile(canonicalFile);
            if (classFile == null) {
                return;
            }
            // Only CANCEL aborts; YES and NO both go on to method selection, for a class file with
            // the file already read, for a JAR after its classes are browsed.
            if (askAddClassDirectory(canonicalFile, classFile) == ConfirmChoice.CANCEL) {
                return;
            }
        } else {
            if (askAddJarFile(canonicalFile) == ConfirmChoice.CANCEL) {
                return;
            }
            classFile = selectClassFromJar(canonicalFile);
            if (classFile == null) {
                return;
            }
        }
        addMethodFromClassFile(classFile);
    }

    /**
     * Works out the classpath root that a loose class file belongs to and offers to add it. It
     * returns the user's YES or CANCEL, or NO when the directories do not match the package, the
     * root is already listed or the class name cannot be read.
     */
    private ConfirmChoice askAddClassDirectory(File file, ClassFile classFile) {
        try {
            String[] packageParts = classFile.getThisClassName().split("/");
            File parentFile = file.getParentFile();
            // walk up the directories of the class's package to find the classpath root
            boolean packageMatches = true;
            // Starts at the last package segment, skipping the class name itself. For com/foo/Bar
            // in /x/com/foo/Bar.class, foo and then com match, and parentFile ends at /x; a class
            // with no package leaves the file's own directory as the root.
            for (int i = packageParts.length - 2; i >= 0; i--) {
                String part = packageParts[i];
                if (!parentFile.getName().equals(part)) {
                    packageMatches = false;
                    break;
                }
                parentFile = parentFile.getParentFile();
            }
            if (packageMatches) {
                List<String> list = getClassPath();
                if (!containsFile(list, parentFile)) {
                    ConfirmChoice answer = FrontendApplication.showConfirm(this,
                            "<html>Would you like to add the directory<br><br><b>" + parentFile.getPath()
                            + "</b><br><br>to the classpath of the current session?", ConfirmChoice.YES, ConfirmChoice.CANCEL, JOptionPane.QUESTION_MESSAGE);
                    if (answer == ConfirmChoice.YES) {
                        // The path is appended to the list object the host returned from
                        // getClasspath.
                        list.add(parentFile.getPath());
                    }
                    return answer;
                }
            }
        } catch (InvalidByteCodeException e) {
            e.printStackTrace();
        }
        return ConfirmChoice.NO;
    }

    /**
     * Offers to add a JAR to the session classpath unless an entry already resolves to the same
     * canonical file; it returns YES, CANCEL or NO with the same meaning as askAddClassDirectory.
     */
    private ConfirmChoice askAddJarFile(File file) {
        List<String> list = getClassPath();
        if (!containsFile(list, file)) {
            ConfirmChoice answer = FrontendApplication.showConfirm(this,
                    "<html>Would you like to add the JAR file<br><br><b>" + file.getPath()
                    + "</b><br><br>to the classpath of the current session?", ConfirmChoice.YES, ConfirmChoice.CANCEL, JOptionPane.QUESTION_MESSAGE);
            if (answer == ConfirmChoice.YES) {
                list.add(file.getPath());
                // The extended list is handed back to the host, which holds the classpath.
                setClassPath(list);
            }
            return answer;
        }
        return ConfirmChoice.NO;
    }

    /**
     * Compares canonical files, so relative paths or . and .. segments that name the same file
     * count as equal; an entry that cannot be made canonical is skipped rather than failing the
     * check.
     */
    private boolean containsFile(List<String> list, File file) {
        for (String path : list) {
            try {
                if (!new File(path).getCanonicalFile().equals(file)) {
                    continue;
                }
                return true;
            } catch (IOException e) {}
        }
        return false;
    }

    private FileChooser createFileChooser() {
        FileChooser chooser = new FileChooser(lastDirectory);
        chooser.setDialogTitle("Choose class file or JAR file");
        chooser.addChoosableFileFilter(new FileNameFilter("class", "class files"));
        chooser.addChoosableFileFilter(new FileNameFilter("jar", "JAR files"));
        // The combined filter is selected as the default; the two single-type filters stay
        // available in the filter list.
        chooser.setFileFilter(new FileNameFilter(new String[]{"class", "jar"}, "class files and JAR files"));
        return chooser;
    }

    private ClassFile readClassFile(File file) {
        try {
            // Any exception, including for a file that is not a class file, becomes a user message
            // and a null result.
            return ClassFileReader.readFromFile(file);
        } catch (Exception e) {
            FrontendApplication.showMessage(this, "The selected file is not a valid class file.", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    private ClassFile selectClassFromJar(File file) {
        // Builds a one-entry classpath holding only the chosen JAR, so the picker lists just its
        // classes.
        ClassPathRoot classPath = new ClassPathRoot();
        JarEntry entry = new JarEntry();
        entry.setPath(file.getPath());
        classPath.addEntry(entry);
        if (jarClassChooser == null) {
            jarClassChooser = ClassPickerDialog.create(host.getOwnerDialog(), "Classes found in the selected JAR archive:", false,
                    wizardHelpKey);
        }
        return selectClassFile(classPath, jarClassChooser);
    }

    private void searchProfiledClasses() {
        SessionWindow session = getSession();
        // Without a session there is no profiling data to search; the same warning is shown when
        // the class tree is missing or has no children.
        if (session == null) {
            showProfiledClassesUnavailable();
            return;
        }
        PackageNode root = session.getProfilingData().getClassTreeRoot();
        if (root != null && root.getChildCount() != 0) {
            if (profiledClassDialog == null) {
                // This panel is passed to the dialog; as a TreeRoots its methods supply the
                // session's class trees and lookup.
                profiledClassDialog = new SelectionDialog(host.getOwnerDialog(), this, true);
            }
            profiledClassDialog.setVisible(true);
            if (profiledClassDialog.isConfirmed()) {
                addProfiledMethod(profiledClassDialog.getSelection().getClasses());
            }
            return;
        }
        showProfiledClassesUnavailable();
    }

    private void showProfiledClassesUnavailable() {
        FrontendApplication.showMessage(this,
                "Information about profiled classes is not available.\n\nPlease run the session and try again while the profiling session is active.",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * The array is never empty when a method comes back, since selectProfiledMethod finds no
     * methods for an empty array, so classes[0] below is safe to read.
     */
    private void addProfiledMethod(HeapObjectRef[] classes) {
        MethodInfo2 method = selectProfiledMethod(classes);
        if (method == null) {
            return;
        }
        // Uses the selected class that owns the chosen method for the name.
        HeapObjectRef owner = classes[0];
        // Falls back to the first selected class when no selection resolves to the method's owning
        // class; the match compares ClassInfo ids, not object identity.
        for (HeapObjectRef classReference : classes) {
            ClassInfo classInfo = getLookup().getById(classReference.getObjectId());
            if (classInfo != null && classInfo.getId() == method.getOwningClass().getId()) {
                owner = classReference;
                break;
            }
        }
        // The class name comes from the reference's label resolved through the lookup, while the
        // method name and signature come from the profiled method.
        addMethod(owner.getLabel(getLookup()), method.getMethodName(), method.getMethodSignature());
    }

    /**
     * Single entry point for new triggers: a method equal to an existing one by MethodRef.equals
     * only brings up the host's duplicate warning; otherwise it is appended and selected, and the
     * host is marked dirty.
     */
    private void addMethod(String className, String methodName, String methodSignature) {
        MethodRef method = new MethodRef();
        method.setClassName(className);
        method.setMethodName(methodName);
        method.setSignature(methodSignature);
        if (containsMethod(method)) {
            FrontendApplication.showMessage(this, host.getDuplicateMessage(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        appendItem(method);
        setSelectedItem(method);
        markModified();
    }

    private boolean containsMethod(MethodRef method) {
        for (MethodRef existing : getItems()) {
            if (existing.equals(method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the methods of the first selected class that has any in the profiling data,
     * scanning the whole method map once per class. With A and B selected where only B has
     * recorded methods, B's are listed; if A has some, B is never looked at.
     */
    private MethodInfo2 selectProfiledMethod(HeapObjectRef[] classes) {
        SectionPanel profilingData = getSession().getProfilingData();
        ClassLookup<ClassInfo> classLookup = profilingData.getClassLookup();
        // The raw collection is cast element by element below, so every value in the method map
        // must be a MethodInfo2.
        Collection methods = profilingData.getMethods().values();
        List<MethodInfo2> list = new ArrayList<>();
        for (HeapObjectRef classReference : classes) {
            ClassInfo classInfo = classLookup.getById(classReference.getObjectId());
            if (classInfo != null) {
                for (MethodInfo2 method : (Collection<MethodInfo2>) methods) {
                    if (method.getOwningClass().getId() == classInfo.getId()) {
                        list.add(method);
                    }
                }
                if (!list.isEmpty()) {
                    break;
                }
            }
        }
        // Covers an empty selection, classes missing from the lookup and classes with no recorded
        // methods alike.
        if (list.isEmpty()) {
            FrontendApplication.showMessage(this,
                    "Method information for the selected class is not available.\n\nPlease try the other search options instead.",
                    JOptionPane.WARNING_MESSAGE);
            return null;
        }
        Collections.sort(list, methodComparator);
        if (profiledMethodDialog == null) {
            profiledMethodDialog = new ProfiledMethodDialog(host.getOwnerDialog());
        }
        profiledMethodDialog.setItems(list);
        profiledMethodDialog.setVisible(true);
        if (!profiledMethodDialog.isConfirmed()) {
            return null;
        }
        return profiledMethodDialog.getSelectedValue();
    }

    private void enterMethodManually() {
        ensureManualEditDialog();
        // Clears the reused dialog's fields, since it may still hold values from an earlier add or
        // edit.
        manualEditDialog.setFieldValues("", "", "");
        manualEditDialog.setVisible(true);
        if (!manualEditDialog.isConfirmed()) {
            return;
        }
        // The entered values go through addMethod, so duplicates are refused here as well.
        addMethod(manualEditDialog.getClassName(), manualEditDialog.getMethodName(), manualEditDialog.getSignature());
    }

    private void ensureManualEditDialog() {
        if (manualEditDialog == null) {
            manualEditDialog = new EditMethodDialog(host.getOwnerDialog());
        }
    }

    /**
     * Classpath and session are fetched from the host on every call; nothing is cached in this
     * panel.
     */
    private List<String> getClassPath() {
        return host.getClasspath();
    }

    private void setClassPath(List<String> list) {
        host.setClasspath(list);
    }

    private SessionWindow getSession() {
        return host.getSession();
    }

    private void editSelectedTrigger() {
        // Editing applies only to exactly one selected row; with none or several the action does
        // nothing.
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) {
            return;
        }
        MethodRef method = getItems().get(selectedIndices[0]);
        ensureManualEditDialog();
        manualEditDialog.setFieldValues(method.getClassName(), method.getMethodName(), method.getSignature());
        manualEditDialog.setVisible(true);
        if (!manualEditDialog.isConfirmed()) {
            return;
        }
        // Dirty is set only when at least one of the three fields changed; confirming without
        // changes leaves the host's flag untouched.
        if (!method.getClassName().equals(manualEditDialog.getClassName())
                || !method.getMethodName().equals(manualEditDialog.getMethodName())
                || !method.getSignature().equals(manualEditDialog.getSignature())) {
            markModified();
        }
        // The MethodRef object in the list is changed in place rather than replaced, and
        // refreshItem is then called with it.
        method.setClassName(manualEditDialog.getClassName());
        method.setMethodName(manualEditDialog.getMethodName());
        method.setSignature(manualEditDialog.getSignature());
        refreshItem(method);
    }

    /**
     * The edit button, the edit menu item and a double click edit the selected method, if editing
     * is offered.
     */
    @Override
    protected void editItem() {
        if (editable) {
            editSelectedTrigger();
        }
    }

    /**
     * Shows the methods of a method list, see getSelectedMethods.
     */
    public void loadMethods(List<MethodRef> methods) {
        // Copies the given list, so later changes to the caller's list do not reach the panel; the
        // MethodRef objects themselves are shared and may be edited in place.
        setItems(new ArrayList<MethodRef>(methods));
    }

    /**
     * All methods in the list, in list order.
     */
    public List<MethodRef> getSelectedMethods() {
        // Returns a new list on each call, so callers may change it freely; its elements are the
        // same MethodRef objects the panel edits.
        return new ArrayList<MethodRef>(getItems());
    }

    public void markModified() {
        // Only ever sets the flag to true; this panel never clears it.
        host.setDirty(true);
    }

    /**
     * Shows each entry with the text DefaultListCellRenderer derives from the value and the same
     * method icon on every row.
     */
    private static class MethodIconRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setIcon(Icons.methodIcon);
            return this;
        }
    }

}
