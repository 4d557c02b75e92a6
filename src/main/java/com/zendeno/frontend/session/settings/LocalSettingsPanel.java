/*
 * A titled settings panel for launching a local Java program under profiling: JVM, working
 * directory, VM arguments, main class or executable JAR, program arguments and a browser URL
 * option. It extends JvmSelectionPanel and calls super first in createComponents, buildLayout and
 * addListeners. The main-class menu can search the configured class path through a MainClassPanel
 * dialog, or read a chosen JAR or class file. JAR and class files can also feed entries back into
 * the owner's class path selector and set the working directory. applySettings and loadSettings
 * map the fields to a ProfilingSession, and the static last-directory fields are shared by every
 * instance.
 */
package com.zendeno.frontend.session.settings;

import com.zendeno.frontend.sessiondialogs.AbstractSessionDialog;
import com.app.ui.classpath.ClassEntry;
import com.app.ui.classpath.ClassPathRoot;
import com.app.ui.classpath.DirectoryEntry;
import com.app.ui.classpath.JarEntry;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.sessiondialogs.ClassPathDialog;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.FileChooser;
import com.ui.widgets.FileNameFilter;
import com.ui.widgets.MessageDialogs;
import com.ui.widgets.PopupMenuButton;
import com.ui.widgets.YesNo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;

public class LocalSettingsPanel extends JvmSelectionPanel
{
    /**
     * In screencast mode the executable chooser starts in the canonical current directory;
     * otherwise lastExecDir stays null until the first browse.
     */
    static
    {
        if((LocalSettingsPanel.lastExecDir == null) && FrontendApplication.isScreencastMode())
        {
            try
            {
                lastExecDir = (new File(".")).getCanonicalFile();
            }
            catch(java.io.IOException exc)
            {
                exc.printStackTrace();
            }
        }
    }

    /**
     * A new panel assumes the startup working directory until settings are loaded or a directory
     * is chosen.
     */
    public LocalSettingsPanel(SessionPanel owner)
    {
        super(owner);
        startupDir = true;
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        Object src = ev.getSource();
        if(src == workingDirBrowse)
            browseWorkingDir();
        else
        if(src == searchClasspathItem)
            searchClasspath();
        else
        if(src == browseJarItem)
            browseJar();
        else
        if(src == browseClassItem)
            browseClassFile();
    }

    /**
     * Checks run in order and the first failure wins: a JVM must be selected, then a main class
     * entered. For a class name such as "com.acme.Main" with an empty class path, opening it as a
     * JAR fails with IOException, so the empty-class-path question decides the result.
     */
    @Override
    public boolean validateInput()
    {
        if(jvmCombo.getSelectedItem() == null)
        {
            owner.showError("Please select a Java virtual machine", jvmCombo);
            return false;
        }
        if(mainClassField.getText().trim().length() == 0)
        {
            owner.showError("Please enter the name of your main class", mainClassField);
            return false;
        }
        // addClassPathFromManifest runs only when the class path is empty and the entry does not
        // end in .jar. A yes to the question returns true without running browserUrlOption.validateInput.
        if((owner.getClassPathSelector().getClassPathSize() == 0) && !mainClassField.getText().trim().toLowerCase().endsWith(".jar") && !addClassPathFromManifest())
            return FrontendApplication.askChoiceWithSuppressKey(owner.getDisplayDialog(), "You have not entered a class path. No \"-classpath\" argument\nwill be generated. Continue?", YesNo.YES, YesNo.NO, JOptionPane.WARNING_MESSAGE, WarningType.EMPTY_CLASSPATH_WARNING).isYes();
        else
            return browserUrlOption.validateInput();
    }

    /**
     * Reads the "Class-Path" attribute of the JAR named in the main class field. The JAR is closed
     * before the user is asked anything. It returns false when the attribute is absent, the user
     * declines or reading fails. Tokens are split on single spaces, so empty tokens from double
     * spaces are skipped. Each token resolves against the JAR's directory and is canonicalized:
     * "lib/a.jar  lib/b.jar" in /opt/app/app.jar yields /opt/app/lib/a.jar and /opt/app/lib/b.jar.
     * Tokens that fail canonicalization are reported on stderr and dropped.
     */
    private boolean addClassPathFromManifest()
    {
        java.util.jar.JarFile jarFile;
        String classPath;
        jarFile = null;
        classPath = null;
        try
        {
            try
            {
                jarFile = new JarFile(mainClassField.getText().trim());
                classPath = jarFile.getManifest().getMainAttributes().getValue("Class-Path");
            }
            finally
            {
                if(jarFile != null)
                    jarFile.close();
            }
            if(classPath == null)
                return false;
            if(FrontendApplication.askChoice(owner.getDisplayDialog(), "The selected JAR file contains a \"Class-Path\" manifest entry.\n\nWould you like to adjust your classpath accordingly?", YesNo.YES, YesNo.NO, JOptionPane.WARNING_MESSAGE) == YesNo.NO)
                return false;
        }
        catch(java.io.IOException exc)
        {
            exc.printStackTrace();
            return false;
        }
        File parentDir;
        parentDir = (new File(mainClassField.getText().trim())).getParentFile();
        String tokens[] = classPath.split(" ");
        java.util.List<File> classPathFiles = new ArrayList(tokens.length);
        for(int i = 0; i < tokens.length; i++)
        {
            String token = tokens[i];
            if(token.trim().length() > 0)
            {
                File file = new File(parentDir, token);
                try
                {
                    classPathFiles.add(file.getCanonicalFile());
                }
                catch(IOException ex)
                {
                    System.err.println(file.getPath() + " cannot be canonicalized.");
                }
            }
        }

        owner.getClassPathSelector().addClassPathEntries(classPathFiles);
        return true;
    }

    /**
     * A blank working directory, or one still showing the startup label, counts as the startup
     * directory. The browser URL option is saved only for LOCAL sessions, and the method always
     * returns true.
     */
    @Override
    public boolean applySettings(ProfilingSession settings, boolean activeSessionType)
    {
        super.applySettings(settings, activeSessionType);
        String workingDir = workingDirField.getText().trim();
        startupDir = (workingDir.length() == 0) || workingDir.equals(STARTUP_DIR_LABEL);
        settings.setStartupWorkingDirectory(startupDir);
        if(!startupDir)
            settings.setWorkingDirectory(workingDir);
        settings.setVmArguments(vmArgsField.getText().trim());
        settings.setMainClass(mainClassField.getText().trim());
        settings.setArguments(argsField.getText().trim());
        if(settings.getType() == SessionType.LOCAL)
            browserUrlOption.saveTo(settings);
        return true;
    }

    /**
     * A session using the startup directory shows STARTUP_DIR_LABEL, which applySettings maps back
     * to the startup flag.
     */
    @Override
    public void loadSettings(ProfilingSession settings)
    {
        super.loadSettings(settings);
        startupDir = settings.isStartupWorkingDirectory();
        String workingDir;
        if(startupDir)
            workingDir = STARTUP_DIR_LABEL;
        else
            workingDir = settings.getWorkingDirectory();
        workingDirField.setText(workingDir);
        vmArgsField.setText(settings.getVmArguments());
        mainClassField.setText(settings.getMainClass());
        argsField.setText(settings.getArguments());
        browserUrlOption.loadFrom(settings);
    }

    @Override
    protected void createComponents()
    {
        super.createComponents();
        workingDirBrowse = ButtonUtils.createEllipsisButton();
        workingDirField = new JTextField(" ");
        vmArgsField = new JTextField(" ");
        mainClassField = new JTextField(" ");
        JPopupMenu classMenu = new JPopupMenu();
        searchClasspathItem = classMenu.add("Search in Classpath");
        browseJarItem = classMenu.add("Browse for Executable JAR File");
        browseClassItem = classMenu.add("Browse for .class File");
        // One "..." button opens the three main-class actions as a popup menu.
        mainClassBrowse = new PopupMenuButton("...", null, classMenu);
        argsField = new JTextField(" ");
        browserUrlOption = new BrowserUrlOption(owner);
    }

    /**
     * Each row puts a non-growing label in column 0 and a horizontally filling field with weight 1
     * in column 1; gridy advances once per row.
     */
    @Override
    protected void buildLayout()
    {
        super.buildLayout();
        // Replaces whatever layout super.buildLayout set.
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder("Local Settings"));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 3, 3, 3);
        add(new JLabel("Java VM:"), c);
        c.gridx = 1;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(jvmCombo, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.NONE;
        add(new JLabel("Working directory:"), c);
        c.gridx = 1;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(createFieldWithButton(workingDirField, workingDirBrowse), c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.NONE;
        add(new JLabel("VM arguments:"), c);
        c.gridx = 1;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(vmArgsField, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.NONE;
        add(new JLabel("Main class or executable JAR:"), c);
        c.gridx = 1;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(createFieldWithButton(mainClassField, mainClassBrowse), c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.NONE;
        add(new JLabel("Arguments:"), c);
        c.gridx = 1;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(argsField, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.NONE;
        add(browserUrlOption.getOpenBrowserCheckBox(), c);
        c.gridx = 1;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(browserUrlOption.getUrlField(), c);
        c.gridy++;
        c.weighty = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        // The last filler takes weighty 1 and all leftover height, so the rows stay packed at the
        // top.
        add(new JPanel(), c);
    }

    @Override
    protected void addListeners()
    {
        super.addListeners();
        searchClasspathItem.addActionListener(this);
        browseJarItem.addActionListener(this);
        browseClassItem.addActionListener(this);
        workingDirBrowse.addActionListener(this);
    }

    @Override
    protected boolean usesJvmSelector()
    {
        return true;
    }

    /**
     * The first chooser is seeded from the field text, and later ones from the shared
     * lastWorkingDir. Choosing a directory clears startupDir, though applySettings recomputes it
     * from the field anyway.
     */
    private void browseWorkingDir()
    {
        if(lastWorkingDir == null)
        {
            lastWorkingDir = new File(workingDirField.getText());
        }
        JFileChooser fc = new FileChooser(lastWorkingDir);
        fc.setFileSelectionMode(1);
        fc.setDialogTitle("Choose working directory");
        if(fc.showDialog(this, "Choose") == 0)
        {
            lastWorkingDir = fc.getCurrentDirectory();
            workingDirField.setText(fc.getSelectedFile().getAbsolutePath());
            startupDir = false;
        }
    }

    /**
     * With no class path entries there is nothing to search, so the user is told to configure one.
     * The search dialog is created once and reused. Both dialog content panes are painted
     * synchronously first, so they are redrawn before selectMainClass runs on the event thread.
     */
    private void searchClasspath()
    {
        ClassPathRoot model = buildClasspathModel();
        if(model.getEntries().size() == 0)
        {
            FrontendApplication.showMessage(owner, "Please configure your classpath first.", JOptionPane.WARNING_MESSAGE);
            mainClassBrowse.requestFocus();
            return;
        }
        if(classSearchDialog == null)
            classSearchDialog = new MainClassPanel(owner.getDisplayDialog());
        AbstractSessionDialog wizard = owner.getOwnerSessionDialog();
        JComponent contentComponent = (JComponent)wizard.getContentPane();
        contentComponent.paintImmediately(0, 0, contentComponent.getWidth(), contentComponent.getHeight());
        contentComponent = (JComponent)wizard.getHelper().getContentPane();
        contentComponent.paintImmediately(0, 0, contentComponent.getWidth(), contentComponent.getHeight());
        ClassEntry selectedEntry = classSearchDialog.selectMainClass(model);
        if(selectedEntry != null)
            mainClassField.setText(selectedEntry.getName());
    }

    /**
     * Directories become DirectoryEntry; every other path, including ones that do not exist,
     * becomes JarEntry.
     */
    private ClassPathRoot buildClasspathModel()
    {
        ClassPathRoot classPathRoot = new ClassPathRoot();
        java.util.List classPath = owner.getClassPathSelector().getClassPathFiles();
        Iterator iterator = classPath.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            File file = (File)iterator.next();
            if(file.isDirectory())
            {
                DirectoryEntry entry = new DirectoryEntry();
                entry.setPath(file.getPath());
                classPathRoot.addEntry(entry);
            } else
            {
                JarEntry entry = new JarEntry();
                entry.setPath(file.getPath());
                classPathRoot.addEntry(entry);
            }
        } while(true);
        return classPathRoot;
    }

    /**
     * On approve the shared lastExecDir moves to the chooser's directory; if the JAR is rejected,
     * focus returns to the menu button.
     */
    private void browseJar()
    {
        JFileChooser fc = new FileChooser(lastExecDir);
        fc.setDialogTitle("Choose executable jar file");
        fc.setFileFilter(new FileNameFilter(jarExtensions, "executable jar files"));
        if(fc.showOpenDialog(owner) == 0)
        {
            lastExecDir = fc.getCurrentDirectory();
            if(!loadJarFile(fc.getSelectedFile()))
                mainClassBrowse.requestFocus();
        }
    }

    private void browseClassFile()
    {
        JFileChooser fc = new FileChooser(lastExecDir);
        fc.setDialogTitle("Choose class file");
        fc.setFileFilter(new FileNameFilter(classExtensions, "class files"));
        if(fc.showOpenDialog(owner) == 0)
        {
            lastExecDir = fc.getCurrentDirectory();
            if(!loadClassFile(fc.getSelectedFile()))
                mainClassBrowse.requestFocus();
        }
    }

    /**
     * Reads the class with jclasslib and accepts it when any method is named main with descriptor
     * ([Ljava/lang/String;)V; modifiers are not checked. The internal name "com/acme/Main" becomes
     * "com.acme.Main", which fills the field before the class-path offer.
     */
    private boolean loadClassFile(File file)
    {
        String thisClassPath;
        try
        {
            ClassFile classFile = ClassFileReader.readFromFile(file);
            thisClassPath = classFile.getConstantPoolEntryName(classFile.getThisClass());
            MethodInfo methods[] = classFile.getMethods();
            boolean foundMainMethod = false;
            for(int i = 0; i < methods.length; i++)
            {
                MethodInfo methodInfo = methods[i];
                if(methodInfo.getName().equals("main") && methodInfo.getDescriptor().equals("([Ljava/lang/String;)V"))
                {
                    foundMainMethod = true;
                    break;
                }
            }

            if(!foundMainMethod)
            {
                FrontendApplication.showMessage(owner, thisClassPath + "\ndoes not have a main method.", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        catch(InvalidByteCodeException ex)
        {
            FrontendApplication.showMessage(owner, file.toString() + "\nis not a valid class file.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        catch(IOException ex)
        {
            FrontendApplication.showMessage(owner, "Error reading\n" + file.toString(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        String className = thisClassPath.replace('/', '.');
        mainClassField.setText(className);
        addParentToClasspath(className, file);
        return true;
    }

    /**
     * Walks up one directory per package segment to find the class path root. For
     * /out/com/acme/Main.class and com.acme.Main, /out/com/acme must be named acme and /out/com
     * must be named com, giving /out. A class in the default package gives its own directory. On
     * any mismatch a warning is shown and nothing is added.
     */
    private void addParentToClasspath(String className, File file)
    {
        String packageName;
        File parentDir;
        File classPathDir;
        int dotIndex = className.lastIndexOf('.');
        packageName = dotIndex != -1 ? className.substring(0, dotIndex) : "";
        parentDir = file;
        if(packageName.length() > 0)
        {
            // each package segment, innermost first, must match the next parent directory
            StringTokenizer st = new StringTokenizer(packageName, ".");
            ArrayList packageDirs0 = new ArrayList();
            // Collects the package segments in source order, so "com.acme" gives [com, acme].
            for(; st.hasMoreTokens(); packageDirs0.add(st.nextToken()));
            ArrayList packageDirs = new ArrayList();
            // Reverses the segments so they are compared innermost first while walking up the
            // parents.
            for(ListIterator iterator = packageDirs0.listIterator(packageDirs0.size()); iterator.hasPrevious();)
                packageDirs.add(iterator.previous());

            Iterator iterator = packageDirs.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                String packageDir = (String)iterator.next();
                parentDir = parentDir.getParentFile();
                if(!parentDir.getName().equals(packageDir) || !parentDir.isDirectory())
                {
                    FrontendApplication.showMessage(owner, file.toString() + "\nis not located in a proper directory.", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            } while(true);
        }
        classPathDir = parentDir.getParentFile();
        ClassPathDialog classPathSelector = owner.getClassPathSelector();
        // The root is offered only when its string is not already in the class path, and is
        // inserted at the front when askOption2 returns 0.
        if(!classPathSelector.getClassPath().contains(classPathDir.toString()) && FrontendApplication.askOption2(owner, "Include " + classPathDir.toString() + "\nin the class path?", MessageDialogs.OPTIONS, 3) == 0)
        {
            java.util.List classPath = classPathSelector.getClassPath();
            classPath.add(0, classPathDir.toString());
            classPathSelector.setClassPath(classPath);
        }
    }

    /**
     * A JAR counts as executable only when its manifest has a Main-Class attribute. The file is
     * closed in finally, and errors on close are ignored. When accepted, the JAR path becomes the
     * main class entry, its Class-Path may extend the class path, and the user may set the working
     * directory to the JAR's folder.
     */
    private boolean loadJarFile(File file)
    {
        boolean executable;
        JarFile jarFile;
        executable = false;
        jarFile = null;
        try
        {
            jarFile = new JarFile(file);
            if(jarFile.getManifest() != null && jarFile.getManifest().getMainAttributes().getValue("Main-Class") != null)
                executable = true;
        }
        catch(IOException ex)
        {
            FrontendApplication.showMessage(owner, "Error reading\n" + file.toString(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        finally
        {
            try
            {
                if(jarFile != null)
                    jarFile.close();
            }
            catch(IOException ex) { }
        }

        if(!executable)
        {
            FrontendApplication.showMessage(owner, file.toString() + "\nis not executable.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        mainClassField.setText(file.toString());
        // Reopens the JAR for its Class-Path entry; the result is ignored, so a JAR without one
        // continues silently.
        addClassPathFromManifest();
        File parentDir = file.getParentFile();
        // The question is skipped when the working directory already equals the JAR's parent path.
        if(!workingDirField.getText().trim().equals(parentDir.getPath()) && FrontendApplication.askChoice(owner, "Would you like to set the working directory to the parent directory of the executable JAR file?", YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE).isYes())
            workingDirField.setText(parentDir.getPath());
        return true;
    }

    private static final String jarExtensions[] = {
        "jar"
    };
    private static final String classExtensions[] = {
        "class"
    };
    /**
     * Shown in the working directory field when the startup directory is used.
     */
    private static final String STARTUP_DIR_LABEL = "[startup directory]";
    private static File lastWorkingDir = null;
    private static File lastExecDir;
    private JButton workingDirBrowse;
    private JTextField workingDirField;
    private JTextField vmArgsField;
    private JTextField mainClassField;
    private JMenuItem searchClasspathItem;
    private JMenuItem browseJarItem;
    private JMenuItem browseClassItem;
    private JButton mainClassBrowse;
    private JTextField argsField;
    /**
     * Mirrors the session's startup-directory flag; applySettings recomputes it from the field
     * text.
     */
    private boolean startupDir;
    /**
     * Created on first search and reused afterwards.
     */
    private MainClassPanel classSearchDialog;
    private BrowserUrlOption browserUrlOption;
}
