/*
 * A secondary window that shows one class as source and as bytecode in two tabs, with a class tree
 * panel above them. showClass is the main entry point. It stores the paths, reads the class file
 * again and looks for the source again only when the class, package or class path changed or no
 * source was found before. It then picks the tab, clears the tree, sets the title, loads the
 * source lines for the source panel, and fills the bytecode panel only while the frame is visible;
 * load fills it later otherwise. The constructor builds actions before the menu and panels before
 * the layout, because each later step uses objects the earlier one made.
 */
package com.zendeno.frontend.classviewer;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.window.WindowBase;
import com.A.A.B.chooser.NameUtils;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ShortcutMenu;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.gjt.jclasslib.structures.ClassFile;

public class ClassViewer extends WindowBase
{
    /**
     * Used both for the F1 binding on the root pane and for the Help menu action, so both open the
     * same help topic.
     */
    private static final String HELP_KEY = "zendeno.views.classViewer";

    private static final Icon closeIcon = FrontendView.CLOSE_ICON;
    private static final ImageIcon smallSourceIcon = FrontendApplication.getImageIcon("source_16.png");
    private static final ImageIcon largeSourceIcon = FrontendApplication.getImageIcon("source_32.png");

    /**
     * Static, so all viewer windows share one cascade through getCascade.
     */
    private static BaseFrame.Cascade cascade = new BaseFrame.Cascade();
    
    private final static int preferredWidth = 700;
    private final static int preferredHeight = 1000;

    private FrontendView owner;

    private ClassTreePanel toolBar;
    private SourceViewer sourcePanel;
    private BytecodeViewer bytecodePanel;
    private JTabbedPane tabs;

    /**
     * Lines of the outer class's source file, filled by showClass; getSourceLines returns this
     * array itself.
     */
    private String[] sourceLines;
    private ViewerAction closeAction;
    private ViewerAction helpAction;

    private String className;
    private String packageName;
    private SourceLocation sourceFile;
    private ClassFile classFile;
    private List<String> sourcePath;
    private List<String> classPath;

    public ClassViewer(FrontendView owner)
    {
        this.owner = owner;
        
        createActions();
        createMenuBar();
        createTabs();
        initLayout();
        installCloseHandler();
    }

    @Override
    protected boolean isSecondaryWindow()
    {
        return true;
    }

    @Override
    public BaseFrame.Cascade getCascade()
    {
        return cascade;
    }

    @Override
    public Icon getFrameIcon()
    {
        return smallSourceIcon;
    }

    @Override
    public List<? extends Image> getFrameIconImages()
    {
        return Arrays.asList(smallSourceIcon.getImage(), largeSourceIcon.getImage());
    }

    @Override
    public WindowBase getOwnerWindow()
    {
        return owner;
    }

    public String[] getSourceLines()
    {
        return sourceLines;
    }

    public ClassFile getClassFile()
    {
        return classFile;
    }

    public List<String> getSourcePath()
    {
        return sourcePath;
    }

    public List<String> getClassPath()
    {
        return classPath;
    }

    public String getClassName()
    {
        return className;
    }

    public SourceLocation getSourceFile()
    {
        return sourceFile;
    }

    public BytecodeViewer getBytecodePanel()
    {
        return bytecodePanel;
    }

    public SourceViewer getSourcePanel()
    {
        return sourcePanel;
    }

    /**
     * @param packageName package of the class.
     * @param className name of the inner class. (E.g. "ClassViewer" or "ClassViewer$Blubb")
     * @param method method to jump to.
     * @param methodDescriptor method descriptor of the method to jump to.
     * @param sourcePath the source path.
     * @param classPath the class path.
     * @param showBytecode true iff the bytecode panel should be shown.
     */
    public void showClass(String packageName, String className, String method, String methodDescriptor, List<String> sourcePath, List<String> classPath, boolean showBytecode)
    {
        // The old class path is kept before it is overwritten so the reload test below can compare
        // old and new.
        List<String> previousClassPath = this.classPath;
        this.classPath = classPath;
        this.sourcePath = sourcePath;

        // A nested class such as "ClassViewer$Blubb" is declared in the outer class's source file,
        // so the source is looked up as "ClassViewer".
        String outerClassName = className;
        int index = className.indexOf('$');
        if (index > -1) {
            outerClassName = className.substring(0, index);
        }

        // The class path test handles null on either side. Because sourceFile == null forces this
        // branch, a class whose source was not found is read and searched again on every call.
        if (!className.equals(this.className) || !packageName.equals(this.packageName)
                || (classPath == null ? previousClassPath != null : !classPath.equals(previousClassPath))
                || sourceFile == null) {
            this.className = className;
            this.packageName = packageName;
            // The frame is passed as dialog parent so read errors are shown to the user; a null
            // result still lets locate search the source roots.
            classFile = SourceLocation.readClassFile(packageName, className, classPath, getFrame());
            sourceFile = SourceLocation.locate(packageName, outerClassName, sourcePath, classPath, classFile);
        }

        String qualifiedClassName = NameUtils.getQualifiedName(packageName, className);

        if (showBytecode) {
            tabs.setSelectedComponent(bytecodePanel);
        }
        else {
            tabs.setSelectedComponent(sourcePanel);
        }

        // The tree is cleared first and told the method last, after both panels hold the new
        // class.
        toolBar.clearTree();
        updateTitle(qualifiedClassName);

        if (sourceFile != null) {
            try {
                // The outer class name is passed because that names the .java file.
                sourceLines = readSourceLines(sourceFile, packageName, outerClassName);
            }
            catch (IOException e) {
                // On a read failure the user is told which location failed and the panel gets an
                // empty line array.
                FrontendApplication.showMessage(getFrame(), "An error occurred while reading\n" +
                        sourceFile.toString(), JOptionPane.OK_OPTION);
                sourceLines = new String[0];
            }
        }
        sourcePanel.showSource(sourceFile);

        // While the frame is hidden the bytecode panel is left alone; load fills it once the frame
        // is visible, but with no method to jump to.
        if (isVisible()) {
            bytecodePanel.showClassFile(classFile, method, methodDescriptor);
        }

        toolBar.showMethod(method, methodDescriptor);
    }

    /**
     * Fills the bytecode panel with the class already held, once the frame is visible.
     */
    public void load()
    {
        if (isVisible()) {
            bytecodePanel.showClassFile(classFile, null, null);
        }
    }

    /**
     * The title includes the source location's path when a source was found, otherwise just the
     * class name.
     */
    public void updateTitle(String className)
    {
        if (sourceFile == null) {
            setFrameTitle(className + " - " + "ZendeNo 6.0.2");
        }
        else {
            setFrameTitle(className + " (" + sourceFile.toString() + ") - " + "ZendeNo 6.0.2");
        }
    }

    @Override
    protected int getPreferredWidth()
    {
        return preferredWidth;
    }

    @Override
    public String getViewTitle()
    {
        return getBaseTitle();
    }

    @Override
    protected int getPreferredHeight()
    {
        return preferredHeight;
    }

    /**
     * Must run before createMenuBar, which adds these actions to the menus.
     */
    public void createActions()
    {
        helpAction = new ViewerAction("Help", FrontendApplication.HELP_ICON);
        closeAction = new ViewerAction("Close window", closeIcon);
    }

    public void createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();

        JMenu viewerMenu = new ShortcutMenu("Viewer");
        // Ctrl+W closes the viewer and F1 opens help.
        viewerMenu.add(closeAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));

        JMenu helpMenu = new ShortcutMenu("Help");
        helpMenu.add(helpAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

        menuBar.add(viewerMenu);
        // The window menu from the base class sits between the Viewer and Help menus.
        menuBar.add(getWindowMenu());
        menuBar.add(helpMenu);

        setJMenuBar(menuBar);
    }

    /**
     * These panels are created before initLayout, which places toolBar and tabs in the content
     * pane.
     */
    public void createTabs()
    {
        toolBar = new ClassTreePanel(this);
        sourcePanel = new SourceViewer(this);
        bytecodePanel = new BytecodeViewer(this);

        tabs = new JTabbedPane(JTabbedPane.BOTTOM);
        tabs.addTab("Source", sourcePanel);
        tabs.addTab("Bytecode", bytecodePanel);
    }

    public void initLayout()
    {
        initialize();
        // Closing is left to the listener in installCloseHandler, which hides and then disposes
        // the frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setBounds(getDefaultBounds(false));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(toolBar, BorderLayout.NORTH);
        contentPane.add(tabs, BorderLayout.CENTER);

        FrontendApplication.registerHelpKey(getRootPane(), HELP_KEY);
    }

    private void installCloseHandler()
    {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent)
            {
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Archive case: the entry name is built as prefix + package path + class, e.g. prefix "src/",
     * package "a.b", class "C" gives "src/a/b/C.java"; the default package adds no slash. A
     * missing entry gives an empty array, and the archive is closed after the lines are read.
     * Directory case: the file that searchRoots found is read, which may sit at a shortened path
     * when parent directories were searched.
     */
    private String[] readSourceLines(SourceLocation sourceFile, String packageName, String className) throws IOException
    {
        if (sourceFile.isArchive()) {
            ZipFile sourceArchive = new ZipFile(sourceFile.getPath());
            try {
                String sourcePath = sourceFile.getEntryPrefix() + packageName.replace('.', '/') + (packageName.length() == 0 ? "" : "/") + className + ".java";
                ZipEntry sourceEntry = sourceArchive.getEntry(sourcePath);
                if (sourceEntry != null) {
                    return readLines(sourceArchive.getInputStream(sourceEntry));
                }
            }
            finally {
                sourceArchive.close();
            }
            return new String[0];
        }
        else {
            FileInputStream sourceInputStream = null;
            try {
                sourceInputStream = new FileInputStream(sourceFile.getSourceFile());
                return readLines(sourceInputStream);
            }
            finally {
                if (sourceInputStream != null) {
                    sourceInputStream.close();
                }
            }
        }
    }

    private String[] readLines(InputStream inputStream) throws IOException
    {
        LinkedList<String> sourceLinesList = new LinkedList<String>();
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.endsWith("\r") || line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            sourceLinesList.add(line);
        }
        return sourceLinesList.toArray(new String[sourceLinesList.size()]);
    }

    /**
     * One action class for both menu items, told apart by identity. Close only hides the frame,
     * while the window-closing handler also disposes it.
     */
    private class ViewerAction extends AbstractAction
    {
        public ViewerAction(String name)
        {
            super(name);
        }

        public ViewerAction(String name, Icon icon)
        {
            super(name, icon);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (this == closeAction) {
                setVisible(false);
            }
            else if (this == helpAction) {
                FrontendApplication.showHelp(
                        HELP_KEY);
            }
        }
    }
}
