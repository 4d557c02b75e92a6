package com.zendeno.frontend.trace;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filter bar above a list of threads or monitors: "Show [mode] [entities] matching [name
 * filter]". The mode list and the entity name come from the subclass; the name filter is a comma
 * separated list of patterns in which '*' and '?' are wildcards. Subclasses may add controls of
 * their own (createControls/layoutControls/addListeners/resetControls).
 */
public abstract class FilterPanelBase extends JPanel {
    private final Object owner;
    private JComboBox<String> modeCombo;
    private JTextField nameField;
    private Matcher[] nameMatchers;
    private boolean resetting;

    /**
     * Runs before a subclass's own fields are set, yet calls the overridable createControls,
     * getTitle, layoutControls and addListeners. Overrides must not rely on the subclass's
     * instance fields.
     */
    protected FilterPanelBase(Object owner) {
        super(new GridBagLayout());
        this.owner = owner;
        // Must come before the adds below, which use modeCombo and nameField. An override has to
        // create both itself or call super.
        createControls();
        GridBagConstraints cns = new GridBagConstraints();
        cns.gridy = 0;
        cns.anchor = GridBagConstraints.WEST;
        cns.insets = new Insets(2, 2, 2, 2);
        add(new JLabel("Show "), cns);
        add(modeCombo, cns);
        add(new JLabel(" " + getTitle() + " matching "), cns);
        add(nameField, cns);
        add(Box.createHorizontalStrut(5), cns);
        // Subclass controls go after the strut and before the glue. Whatever an override leaves in
        // cns, apart from weightx, also applies to the glue.
        layoutControls(cns);
        // The glue takes all spare width, so the controls stay packed to the left.
        cns.weightx = 1;
        add(Box.createHorizontalGlue(), cns);
        // Listeners are attached last, so filling in the controls fires no change.
        addListeners();
    }

    public Object getOwner() {
        return owner;
    }

    // ----- hooks of the subclasses (each has a default) -----

    /** The entries of the mode chooser; by default getFilterModes(). */
    protected String[] getItems() {
        return getFilterModes();
    }

    protected String[] getFilterModes() {
        return new String[] {"All"};
    }

    /** The name of the filtered entities, e.g. "threads"; by default getEntityName(). */
    protected String getTitle() {
        return getEntityName();
    }

    protected String getEntityName() {
        return "entries";
    }

    /** The component the filter applies to; it gets the focus after a change. */
    protected JComponent getContentComponent() {
        return null;
    }

    /** Called when a filter value changed; by default onThresholdChanged(). */
    protected void refresh() {
        onThresholdChanged();
    }

    protected void onThresholdChanged() {
    }

    protected void createControls() {
        modeCombo = new JComboBox<String>(getItems());
        nameField = new JTextField(12);
    }

    protected void layoutControls(GridBagConstraints cns) {
    }

    protected void addListeners() {
        modeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireChanged();
            }
        });
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                nameChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                nameChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                nameChanged();
            }
        });
    }

    protected void resetControls() {
        modeCombo.setSelectedIndex(0);
        nameField.setText("");
        nameMatchers = null;
    }

    // ----- state -----

    /** Back to the defaults: first mode, no name filter. */
    public void reset() {
        // While the flag is set, fireChanged does nothing, so resetControls changes no refresh.
        // reset() does not refresh either; the caller has to.
        resetting = true;
        try {
            resetControls();
        }
        finally {
            // Cleared in finally: a resetControls that throws would otherwise leave every later
            // change silent.
            resetting = false;
        }
    }

    /** The index of the selected mode. */
    public int getStatusFilter() {
        return modeCombo.getSelectedIndex();
    }

    /**
     * -1 when nothing is selected, as with getStatusFilter.
     */
    public int getFilterMode() {
        return getStatusFilter();
    }

    public String getStatusText() {
        Object item = modeCombo.getSelectedItem();
        return item == null ? "" : item.toString().trim();
    }

    public String getNameFilterText() {
        return nameField.getText().trim();
    }

    /**
     * Matchers of the name filter patterns; null when no name filter is set.
     */
    public Matcher[] getNameMatchers() {
        // Text made only of commas and blanks, e.g. ", ,", gives an empty array, not null. A
        // Matcher keeps state, so these instances must not be used from several threads at once.
        return nameMatchers;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component c : getComponents()) {
            c.setEnabled(enabled);
        }
    }

    /**
     * Runs on every document edit and rebuilds all matchers from the whole text. "Main, *pool*"
     * gives two matchers, one per comma-separated part.
     */
    private void nameChanged() {
        String text = getNameFilterText();
        if (text.length() == 0) {
            nameMatchers = null;
        }
        else {
            List<Matcher> matchers = new ArrayList<Matcher>();
            for (String part : text.split(",")) {
                part = part.trim();
                if (part.length() > 0) {
                    // The input is set to "" here; a name has to be reset into the matcher before
                    // it is matched.
                    matchers.add(Pattern.compile(toRegex(part), Pattern.CASE_INSENSITIVE).matcher(""));
                }
            }
            nameMatchers = matchers.toArray(new Matcher[matchers.size()]);
        }
        fireChanged();
    }

    /** A pattern without wildcards matches names that contain it. */
    private static String toRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        boolean wildcard = pattern.indexOf('*') >= 0 || pattern.indexOf('?') >= 0;
        if (!wildcard) {
            regex.append(".*");
        }
        for (char c : pattern.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            }
            else if (c == '?') {
                regex.append('.');
            }
            else {
                // Each character is quoted one by one, so '.', '(' or '$' in a pattern are
                // literal.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        if (!wildcard) {
            regex.append(".*");
        }
        return regex.toString();
    }

    private void fireChanged() {
        // Keeps the control changes made by reset() from refreshing.
        if (resetting) {
            return;
        }
        refresh();
        // Null by default; then nothing is repainted.
        JComponent content = getContentComponent();
        if (content != null) {
            content.repaint();
        }
    }
}
