/*
 * Workbench preference page that edits the values EclipsePlugin reads: the ZendeNo executable
 * path, the window-opening mode and the two JRE option flags. createContents builds the three
 * groups and then calls init to copy stored values into the controls, because the workbench's own
 * init call can come before any control exists. performOk writes the controls back through
 * savePreferences and asks the plugin to save its preferences. The page's store is the plugin's
 * store, so the "zendenoExecutable" key is the same one loadZendenoExecutable reads. Editing the
 * path here leaves the "timestamp" key untouched, so a bundled file whose timestamp differs from
 * the stored one can later replace it.
 */
package com.zendeno.integrations.eclipse;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the ZendeNo executable path, the window-opening mode and the two JRE
 * option flags. All values are stored in the plugin's preference store.
 */
public class PreferencePage extends org.eclipse.jface.preference.PreferencePage
        implements IWorkbenchPreferencePage
{
    /**
     * Created in createContents; all are null before that, which is why init checks executableText
     * first.
     */
    private Text executableText;
    private Button browseButton;
    private Button askEachTimeButton;
    private Button reuseLastWindowButton;
    private Button alwaysNewWindowButton;
    private Button useJvmpiButton;
    private Button useInterpretedButton;

    /**
     * Groups stack top to bottom in call order inside a single-column grid with no margins.
     */
    protected Control createContents(Composite parent)
    {
        // Composite for the whole page
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        createExecutableGroup(composite);
        createNewWindowGroup(composite);
        createJreOptionsGroup(composite);

        // pseudo-widget that takes up the remaining space at the bottom
        Composite spaceFiller = new Composite(composite, SWT.NONE);
        // Absorbs leftover height so the groups stay packed at the top.
        GridData spaceFillerData = new GridData(GridData.FILL_VERTICAL);
        spaceFiller.setLayoutData(spaceFillerData);

        // Fills the freshly built controls from the store.
        init(null);

        return composite;
    }

    /**
     * The two checkboxes map to USE_JVMPI_PREF and USE_INTERPRETED_PREF in init and
     * savePreferences.
     */
    private void createJreOptionsGroup(Composite composite)
    {
        Group group = new Group(composite, SWT.SHADOW_IN);
        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        rowLayout.spacing = 5;
        group.setLayout(rowLayout);
        applyHorizontalFill(group);
        group.setText("JRE options");

        useJvmpiButton = new Button(group, SWT.CHECK);
        useJvmpiButton.setText("Use deprecated JVMPI for Java 1.5");

        useInterpretedButton = new Button(group, SWT.CHECK);
        useInterpretedButton.setText("Profile in interpreted mode");
    }

    /**
     * Two-column grid: the label spans both columns on row one, then the text field takes the
     * spare width and the browse button sits at the end of row two.
     */
    private void createExecutableGroup(Composite composite)
    {
        Composite selectExecutableComposite = new Composite(composite, SWT.NONE);
        applyHorizontalFill(selectExecutableComposite);
        GridLayout outerCompositeLayout = new GridLayout();
        outerCompositeLayout.marginHeight = 0;
        outerCompositeLayout.marginWidth = 0;
        outerCompositeLayout.numColumns = 2;
        selectExecutableComposite.setLayout(outerCompositeLayout);

        Label label = new Label(selectExecutableComposite, SWT.LEFT);
        label.setText("ZendeNo executable:");
        GridData labelData = new GridData();
        labelData.horizontalAlignment = SWT.BEGINNING;
        labelData.horizontalSpan = 2;
        label.setLayoutData(labelData);

        executableText = new Text(selectExecutableComposite, SWT.SINGLE | SWT.BORDER);
        GridData executableData = new GridData();
        executableData.horizontalAlignment = SWT.FILL;
        executableData.grabExcessHorizontalSpace = true;
        executableData.verticalAlignment = GridData.CENTER;
        executableData.grabExcessVerticalSpace = false;
        executableText.setLayoutData(executableData);

        browseButton = new Button(selectExecutableComposite, 0);
        GridData buttonData = new GridData();
        buttonData.grabExcessHorizontalSpace = false;
        buttonData.horizontalAlignment = GridData.END;
        browseButton.setLayoutData(buttonData);
        browseButton.setText("Browse ...");
        browseButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                browseForExecutable();
            }
        });
    }

    /**
     * The three radio buttons share one group, so SWT keeps at most one of them selected.
     */
    private void createNewWindowGroup(Composite composite)
    {
        Group group = new Group(composite, SWT.SHADOW_IN);
        applyHorizontalFill(group);
        group.setText("Open new window in ZendeNo");
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        group.setLayout(rowLayout);

        askEachTimeButton = new Button(group, SWT.RADIO);
        askEachTimeButton.setText("Ask each time");

        alwaysNewWindowButton = new Button(group, SWT.RADIO);
        alwaysNewWindowButton.setText("Always new window");

        reuseLastWindowButton = new Button(group, SWT.RADIO);
        reuseLastWindowButton.setText("Reuse last window");
    }

    /**
     * The layout data is GridData, so the composite's parent must use a GridLayout, as the page
     * composite does.
     */
    private void applyHorizontalFill(Composite composite)
    {
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        composite.setLayoutData(gridData);
    }

    public void init(IWorkbench iWorkbench)
    {
        if (executableText == null)
        {
            // init() may be invoked before the preference controls are created
            return;
        }

        IPreferenceStore iPreferenceStore = getPreferenceStore();
        // A missing key reads as the store's empty default.
        String persistedText = iPreferenceStore.getString("zendenoExecutable");
        if (persistedText != null)
        {
            executableText.setText(persistedText);
        }

        int openNewWindowPref = iPreferenceStore.getInt(EclipsePlugin.OPEN_NEW_WINDOW_PREF);
        // 0 means the preference was never set; example: a fresh workspace selects "Ask each
        // time".
        if (openNewWindowPref == 0)
        {
            openNewWindowPref = EclipsePlugin.ASK_EACH_TIME;
        }
        askEachTimeButton.setSelection(openNewWindowPref == EclipsePlugin.ASK_EACH_TIME);
        alwaysNewWindowButton.setSelection(openNewWindowPref == EclipsePlugin.ALWAYS_NEW_WINDOW);
        reuseLastWindowButton.setSelection(openNewWindowPref == EclipsePlugin.REUSE_LAST_WINDOW);

        boolean useJvmpi = iPreferenceStore.getBoolean(EclipsePlugin.USE_JVMPI_PREF);
        useJvmpiButton.setSelection(useJvmpi);
        boolean useInterpreted = iPreferenceStore.getBoolean(EclipsePlugin.USE_INTERPRETED_PREF);
        useInterpretedButton.setSelection(useInterpreted);
    }

    /**
     * Shares the plugin's store so both classes read and write the same keys.
     */
    protected IPreferenceStore doGetPreferenceStore()
    {
        return EclipsePlugin.getDefault().getPreferenceStore();
    }

    public boolean performOk()
    {
        savePreferences();
        // Saving the plugin's preferences writes them out so loadZendenoExecutable sees the edited
        // path after a restart.
        EclipsePlugin.getDefault().savePluginPreferences();
        return true;
    }

    protected void performDefaults()
    {
        // Reloads the currently stored values into the controls through init.
        init(null);
    }

    private void savePreferences()
    {
        IPreferenceStore iPreferenceStore = getPreferenceStore();
        iPreferenceStore.setValue("zendenoExecutable", executableText.getText());

        // Preset so the stored mode is ASK_EACH_TIME when no radio button is selected.
        int openNewWindow = EclipsePlugin.ASK_EACH_TIME;
        if (askEachTimeButton.getSelection())
        {
            openNewWindow = EclipsePlugin.ASK_EACH_TIME;
        } else if (alwaysNewWindowButton.getSelection())
        {
            openNewWindow = EclipsePlugin.ALWAYS_NEW_WINDOW;
        } else if (reuseLastWindowButton.getSelection())
        {
            openNewWindow = EclipsePlugin.REUSE_LAST_WINDOW;
        }
        iPreferenceStore.setValue(EclipsePlugin.OPEN_NEW_WINDOW_PREF, openNewWindow);

        iPreferenceStore.setValue(EclipsePlugin.USE_JVMPI_PREF, useJvmpiButton.getSelection());
        iPreferenceStore.setValue(EclipsePlugin.USE_INTERPRETED_PREF, useInterpretedButton.getSelection());
    }

    private void browseForExecutable()
    {
        FileDialog fileDialog = new FileDialog(browseButton.getShell());
        // The filter is an exact file name, so only the ZendeNo launcher for the current OS is
        // listed.
        if (System.getProperty("os.name").toLowerCase().startsWith("win"))
        {
            fileDialog.setFilterExtensions(new String[]{"zendeno.exe"});
        } else
        {
            fileDialog.setFilterExtensions(new String[]{"zendeno"});
        }
        // The dialog starts at the current field text; a cancelled dialog returns null and leaves
        // the field unchanged.
        fileDialog.setFilterPath(executableText.getText());
        String path = fileDialog.open();
        if (path != null)
        {
            executableText.setText(path);
        }
    }
}
