/*
 * Edits the interceptor class name of an InvokeInterceptorCommand. renderValue fills the text
 * field from the command and reset writes the trimmed text back. The ellipsis button opens an
 * InterceptorWizard, and the class entry it returns replaces the field text.
 */
package com.zendeno.frontend.trigger.action;

import com.app.ui.classpath.ClassEntry;
import com.ui.widgets.ButtonUtils;
import com.zendeno.frontend.commands.InvokeInterceptorCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The trigger editor page for choosing a class name.
 */
public class ClassNameActionPage extends TriggerEditorBase implements ActionListener {
    private JTextField classNameField;
    private JButton browseButton;

    /**
     * Created on the first browse and kept, so later browses reuse the same finder.
     */
    private InterceptorWizard classFinder;

    public ClassNameActionPage(ActionsTablePage page) {
        super(page);
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == browseButton) onBrowse();
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        // A "className" message moves keyboard focus into the class name field, and every message
        // also reaches the base handler.
        if (message.equals("className")) classNameField.requestFocus();
    }

    @Override
    public void reset() {
        // The trimmed text is stored before the base reset runs, so " com.x.Y " is saved as
        // "com.x.Y".
        getSettings().setClassName(classNameField.getText().trim());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        InvokeInterceptorCommand action = getSettings();
        classNameField.setText(action.getClassName());
    }

    private InvokeInterceptorCommand getSettings() {
        return (InvokeInterceptorCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();

        classNameField = new JTextField();
        styleTextField(classNameField);

        browseButton = ButtonUtils.createEllipsisButton();
        styleComponent(browseButton);
    }

    @Override
    protected void installFocusListener() {
        super.installFocusListener();

        // The browse button is wired here together with the base focus listeners, and
        // actionPerformed routes its clicks to onBrowse.
        browseButton.addActionListener(this);
    }

    @Override
    protected JComponent createContent() {
        // Three columns: the label, a field that grows, and the button placed with zero gap after
        // the field.
        JPanel content = new JPanel(new MigLayout("insets 0, wrap", "[][fill, grow]0[]", "[]"));
        styleComponent(content);

        content.add(styleComponent(new JLabel("Interceptor class:")));
        content.add(classNameField);
        content.add(browseButton);
        return content;
    }

    private void onBrowse() {
        if (classFinder == null) classFinder = new InterceptorWizard(getController());

        ClassEntry entry = classFinder.buildInterceptorTree();
        // A null entry means nothing was chosen, so the field keeps its current text.
        if (entry != null) classNameField.setText(entry.getName());
    }
}
