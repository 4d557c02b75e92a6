/*
 * Edits one profiling session held by an AbstractSessionDialog: its name, id, session type, JVM,
 * and class, source and native library paths, plus a panel for the chosen type. One radio group
 * switches a CardLayout among four type panels keyed by the enum name, and a second switches
 * another CardLayout among three path editors keyed by their component names. onCreated copies the
 * session into the widgets and into each panel's loadFrom; checkReady validates only the selected
 * type, then writes everything back through writePaths and each panel's saveTo. The type panels
 * receive this panel as owner and call back into showError, getSessionDialog and getDisplayDialog.
 */
package com.zendeno.frontend.session.settings;

import com.zendeno.frontend.sessiondialogs.AbstractSessionDialog;
import com.ui.platform.Platform;
import com.ui.widgets.ThemedDialog;
import com.ui.widgets.EnumRadioGroup;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.sessiondialogs.ClassPathDialog;
import com.zendeno.frontend.sessiondialogs.PathChooserDialog;
import com.zendeno.frontend.sessiondialogs.SourcePathDialog;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SessionPanel extends AbstractStartupDialog implements ActionListener
{
    /**
     * Key passed to FrontendApplication.bindSettings when the layout is built.
     */
    private static final String SETTINGS_KEY = "zendeno.sessions.application.settings";

    // instance data

    private AbstractSessionDialog sessionDialog;
    private LocalSettingsPanel localPanel;
    private RemoteSettingsPanel remotePanel;
    private AppletSettingsPanel appletPanel;
    private WebStartPanel webStartPanel;

    private JPanel cardPanel;
    private JTextField nameField;
    private JLabel idLabel;
    private EnumRadioGroup<SessionType> typeSelector;
    private JRadioButton classPathRadio;
    private JRadioButton sourcePathRadio;
    private JRadioButton nativePathRadio;

    private ButtonGroup pathButtonGroup;
    private JPanel pathCards;
    private CardLayout pathLayout;
    private ClassPathDialog classPathSelector;
    private SourcePathDialog sourcePathSelector;
    private PathChooserDialog libraryPathSelector;
    private JLabel noteLabel;
    private CardLayout typeLayout;
    /**
     * JVM list filled by JvmModelUtils.populate in onCreated and refreshPanels; checkReady reads
     * the selected entry to get the JVM id.
     */
    private DefaultComboBoxModel jvmModel;

    // constructors

    public SessionPanel(AbstractSessionDialog sessionDialog)
    {
        super(sessionDialog);
        this.sessionDialog = sessionDialog;
        // createComponents must come first, because layoutComponents adds the widgets it creates
        // and registerListeners attaches to them; cardPanel exists only after layoutComponents.
        createComponents();
        layoutComponents();
        registerListeners();
    }

    // instance methods
    
    public AbstractSessionDialog getSessionDialog() {
        return sessionDialog;
    }

    @Override
    public ThemedDialog getDisplayDialog() {
        return sessionDialog.getDisplayPanel();
    }

    public void actionPerformed(ActionEvent event)
    {
        Object src = event.getSource();
        // A type button maps back to its enum value, whose name is the card key registered in
        // createTypeCards.
        if (typeSelector.containsButton(src)) {
            showSessionType(typeSelector.valueOf(src));
        }
        else if (src == classPathRadio) {
            // Path cards are keyed by the component names set in createComponents.
            pathLayout.show(pathCards, classPathSelector.getName());
        }
        else if (src == sourcePathRadio) {
            pathLayout.show(pathCards, sourcePathSelector.getName());
        }
        else if (src == nativePathRadio) {
            pathLayout.show(pathCards, libraryPathSelector.getName());
        }

        // This runs after every event, whichever widget sent it, so the note and the native path
        // button follow the new state.
        updateControls();
    }

    private void showSessionType(SessionType sessionType) {
        typeLayout.show(cardPanel, sessionType.name());
    }

    @Override
    protected boolean checkReady()
    {
        // Validation comes first, so nothing is written into the session when any check fails.
        if (!validateInput())
            return false;

        writePaths();

        ProfilingSession s = sessionDialog.getSession();
        s.setName(nameField.getText());
        // The type must be set before the panels' saveTo calls, because RemoteSettingsPanel.saveTo
        // reads it back from the session.
        s.setSessionType(typeSelector.getSelectedValue());
        s.setLibraryPaths(libraryPathSelector.getPaths());

        JavaVmConfig jvm = (JavaVmConfig)jvmModel.getSelectedItem();
        // With no JVM selected, an empty id is stored.
        s.setJvmId(jvm == null ? "" : jvm.getId());

        // All four panels save into the same session, each told whether it is the card now
        // showing. The && chain stops at the first panel that returns false, and that result
        // becomes the result of checkReady.
        return localPanel.saveTo(s, localPanel.isShowing())
                && remotePanel.saveTo(s, remotePanel.isShowing())
                && appletPanel.saveTo(s, appletPanel.isShowing())
                && webStartPanel.saveTo(s, webStartPanel.isShowing());
    }

    private void writePaths()
    {
        ProfilingSession s = sessionDialog.getSession();
        s.setClassPath(classPathSelector.getPaths());
        s.setSourcePath(sourcePathSelector.getPaths());
    }
    
    @Override
    protected boolean isDefaultReady()
    {
        // Copies the current class and source path lists into the session before the inherited
        // check runs.
        writePaths();
        return super.isDefaultReady();
    }

    public ClassPathDialog getClassPathSelector() {
        return classPathSelector;
    }

    public boolean isLocalType() {
        return typeSelector.isValueSelected(SessionType.LOCAL);
    }

    public void resetPanels() {
        localPanel.reset();
        remotePanel.reset();
        appletPanel.reset();
        webStartPanel.reset();
    }

    public void refreshPanels() {
        localPanel.refresh();
        remotePanel.refresh();
        appletPanel.refresh();
        webStartPanel.refresh();
        JvmModelUtils.populate(jvmModel);
    }

    /** 
     * Shows the given error message and focuses on the component that was at 
     * fault. 
     */
    public void showError(String message, JComponent component)
    {
        attach();

        FrontendApplication.showMessage(getDisplayDialog(), message, JOptionPane.WARNING_MESSAGE);
        // Focus moves to the offending field after the message is shown.
        component.requestFocus();
    }

    @Override
    protected void onCreated()
    {
        // get settings from dialog

        ProfilingSession s = sessionDialog.getSession();

        // set data into components

        nameField.setText(s.getName());
        idLabel.setText(s.getId());
        classPathSelector.setPaths(s.getClassPath());
        sourcePathSelector.setPaths(s.getSourcePaths());
        libraryPathSelector.setPaths(s.getLibraryPaths());

        SessionType sessionType = s.getSessionType();
        // The card is switched here directly, along with selecting the matching type button.
        typeSelector.select(sessionType);
        showSessionType(sessionType);

        // The list is filled first so the JVM found for the stored id can then be selected in it.
        JvmModelUtils.populate(jvmModel);
        jvmModel.setSelectedItem(ApplicationContext.getInstance().getJavaSettings().findJvmConfiguration(s.getJvmId()));

        localPanel.loadFrom(s);
        remotePanel.loadFrom(s);
        appletPanel.loadFrom(s);
        webStartPanel.loadFrom(s);

        // setSelected fires no ActionEvent, so a made-up event from classPathRadio is dispatched
        // to show the class path card and run updateControls.
        classPathRadio.setSelected(true);
        actionPerformed(new ActionEvent(classPathRadio,0,null));

        updateControls();
    }

    /** Creates the components. */
    private void createComponents()
    {
        nameField = new JTextField(" ");
        idLabel = new JLabel(" ");

        typeSelector = new EnumRadioGroup<SessionType>(new SessionType[]{SessionType.LOCAL,
                                        SessionType.REMOTE,
                                        SessionType.APPLET,
                                        SessionType.WEBSTART});

        classPathRadio = new JRadioButton("Class path", true);
        sourcePathRadio = new JRadioButton("Source path");
        nativePathRadio = new JRadioButton("Native library path");

        pathButtonGroup = new ButtonGroup();
        pathButtonGroup.add(classPathRadio);
        pathButtonGroup.add(sourcePathRadio);
        pathButtonGroup.add(nativePathRadio);

        classPathSelector = new ClassPathDialog(sessionDialog.getDisplayPanel());
        // These names are the keys under which createPathCards registers each editor and
        // actionPerformed shows it.
        classPathSelector.setName("classPathSelector");
        sourcePathSelector = new SourcePathDialog(sessionDialog.getDisplayPanel());
        sourcePathSelector.setName("sourcePathSelector");
        libraryPathSelector = new PathChooserDialog(sessionDialog.getDisplayPanel());
        libraryPathSelector.setName("libraryPathSelector");

        jvmModel = new DefaultComboBoxModel();
        
        // All four type panels get this panel as owner, which they use for showError and to reach
        // the session dialog.
        localPanel = new LocalSettingsPanel(this);
        remotePanel = new RemoteSettingsPanel(this);
        webStartPanel = new WebStartPanel(this);
        appletPanel = new AppletSettingsPanel(this);
        noteLabel = new JLabel("");
    }
    
    /** Lays out the components. */
    private void layoutComponents()
    {
        FrontendApplication.bindSettings(this,SETTINGS_KEY);
        
        // One growing column and four rows, the last of which grows: the name row, the type
        // buttons, the type cards, and the path panel, which takes the spare height.
        setLayout(new MigLayout("insets 0","[grow]","[][][][grow]"));
        
        // split 4 keeps the name label, the growing name field, the "Id:" label and the id value
        // in one cell.
        add(new JLabel("Session name :"),"gapleft 10, split 4");
        add(nameField,"growx");
        add(new JLabel("Id:"));
        add(idLabel,"wrap");
        
        add(createSessionTypePanel(),"growx, wrap");
        add(cardPanel = createTypeCards(),"growx, wrap");
        add(createPathPanel(),"grow, wrap");
    }

    /** Adds all action listeners to the widgets. */
    private void registerListeners()
    {
        typeSelector.addActionListenerToAll(this); 
        classPathRadio.addActionListener(this); 
        sourcePathRadio.addActionListener(this); 
        nativePathRadio.addActionListener(this); 
    }

    /** Creates the panel for the session type. */
    private JPanel createSessionTypePanel()
    {
        JPanel panel = getOwner().createBoxPanel("Session Type", 0);

        panel.add(Box.createHorizontalGlue());
        typeSelector.addTo(panel);
        // On macOS only the WEBSTART button is taken off the panel; it stays in typeSelector, and
        // its card still exists.
        if (Platform.isMacOs())
            panel.remove(typeSelector.getButton(SessionType.WEBSTART));
        // Glue on both sides centres the type buttons.
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /** Creates the cards panel */
    private JPanel createTypeCards() {
        // Each card is registered under its SessionType name, the key showSessionType looks up.
        JPanel panel = new JPanel(typeLayout = new CardLayout());
        panel.add(localPanel, SessionType.LOCAL.name());
        panel.add(remotePanel, SessionType.REMOTE.name());
        panel.add(appletPanel, SessionType.APPLET.name());
        panel.add(webStartPanel, SessionType.WEBSTART.name());

        return panel;
    }

    /** Creates the class path panel. */
    private JPanel createPathPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Java File Path"));

        GridBagConstraints constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.WEST;
        constr.gridy = 0;
        constr.gridx = 1;
        constr.insets = new Insets(0, 3, 0, 3);
        // The note label sits at top right above the path cards, the radio box spans both rows on
        // the left, and the cards take all spare space.
        panel.add(noteLabel, constr);

        constr.gridx = 0;
        constr.gridheight = 2;
        constr.insets.bottom = 3;
        Box box = Box.createVerticalBox();
        box.add(classPathRadio);
        box.add(sourcePathRadio);
        box.add(nativePathRadio);
        panel.add(box, constr);

        constr.gridy = 1;
        constr.gridheight = 1;
        constr.gridx = 1;
        constr.weighty = 1.0;
        constr.weightx = 1.0;
        constr.fill = GridBagConstraints.BOTH;
        panel.add(createPathCards(), constr);

        return panel;
    }
    
    /** Creates the path card panel. */
    private JPanel createPathCards() {

        pathLayout = new CardLayout();
        pathCards = new JPanel(pathLayout);

        pathCards.add(classPathSelector, classPathSelector.getName());
        pathCards.add(sourcePathSelector, sourcePathSelector.getName());
        pathCards.add(libraryPathSelector, libraryPathSelector.getName());

        // The class path card shows first, matching the initial selection of classPathRadio.
        pathLayout.show(pathCards, classPathSelector.getName());

        return pathCards;
    }

    /**
     * Validates all session input fields.
     *
     * @return <code>true</code> if all input fields were correct, 
     *         <code>false</code> otherwise.
     */
    private boolean validateInput()
    {
        // The name check runs before any type check, so an empty name is reported first.
        if (nameField.getText().trim().length() == 0) {
            showError("Please enter a name for the session", nameField);
            return false;
        }

        switch (typeSelector.getSelectedValue())
        {
        case LOCAL:
            return localPanel.isInputValid();
            
        case REMOTE:
            return remotePanel.isInputValid();
            
        case APPLET:
            return appletPanel.isInputValid();
            
        case WEBSTART:
            return webStartPanel.isInputValid();
            
        default:
            return true;
        }
    }

    private void updateControls() {
        // E.g. REMOTE with the class path radio selected shows the note, while LOCAL or any other
        // path choice clears it.
        if ((typeSelector.isValueSelected(SessionType.APPLET) ||
             typeSelector.isValueSelected(SessionType.REMOTE) ||
             typeSelector.isValueSelected(SessionType.WEBSTART)) &&
            classPathRadio.isSelected()) {
            noteLabel.setText("Note: the classpath is used for the bytecode viewer only.");
        }
        else {
            noteLabel.setText("");
        }

        if (typeSelector.isValueSelected(SessionType.LOCAL)) {
            nativePathRadio.setVisible(true);
        }
        else {
            // Leaving LOCAL while the native path is selected falls back to the class path through
            // a made-up event. The nested actionPerformed calls this method again, which now finds
            // the native path unselected and so goes no deeper.
            if (nativePathRadio.isSelected()) {
                classPathRadio.setSelected(true);
                actionPerformed(new ActionEvent(classPathRadio,0,null));
            }
            nativePathRadio.setVisible(false);
        }
    }

    public DefaultComboBoxModel getJvmModel() {
        return jvmModel;
    }

    public List<String> getClassPath() {
        return classPathSelector.getPaths();
    }

    public void setClassPath(List<String> paths) {
        classPathSelector.setPaths(paths);
    }
}
