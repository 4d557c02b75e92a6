package com.zendeno.frontend.compare;

import com.ui.widgets.CompactTextArea;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A page of the comparison wizard that belongs to one comparison. init creates the components;
 * the layout, the listeners and onShow follow when the wizard shows the page for the first time,
 * so pages that are only filled from the command line are never laid out.
 */
public abstract class WizardPage extends JPanel implements ActionListener
{
    protected static final int INDENT = 20;
    protected static final int LABEL_GAP = 20;

    private ComparisonBase owner;
    private PageValidator validator;
    private boolean built;

    protected WizardPage(ComparisonBase owner, String name)
    {
        this.owner = owner;
        // The name is the page's card name and the key that selectPage and isPageCompleted look
        // for.
        setName(name);
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    public abstract String getTitle();

    protected String getDescription()
    {
        return null;
    }

    /**
     * Creates the components.
     */
    protected void init()
    {
        createComponents();
    }

    protected void setupPage()
    {
        init();
    }

    protected void buildPanel()
    {
        init();
    }

    protected void createComponents()
    {
        initComponents();
    }

    protected void initComponents()
    {
    }

    protected void layoutComponents(GridBagConstraints constraints)
    {
        addComponents(constraints);
    }

    protected void addComponents(GridBagConstraints constraints)
    {
    }

    protected void addListeners()
    {
    }

    /**
     * Called once, when the page is shown for the first time.
     */
    protected void onShow()
    {
    }

    /**
     * Called whenever the page becomes the current page of the wizard.
     */
    protected void onActivate()
    {
        // Subclasses override onActivated for work on every visit and onShow for the first one.
        onActivated();
    }

    protected void onActivated()
    {
    }

    /**
     * Called when the wizard opens, to take over the current selection in the comparison window.
     */
    public void updateSelection()
    {
    }

    /**
     * Called when the page is left and before the settings are collected; false keeps the wizard on
     * the page.
     */
    public boolean resetScopeDefault()
    {
        // Accepts by default; AnalysisTask also calls this from isPageCompleted, not just when
        // leaving the page.
        return true;
    }

    /**
     * Called when the page becomes current after the compared snapshots were chosen.
     */
    public void selectHeapSnapshotIfNeeded()
    {
    }

    /**
     * Stores the choices of this page in the comparison context.
     */
    public void putSettings(ComparisonContext context)
    {
        addResultParameters(context);
    }

    public void addResultParameters(ComparisonContext context)
    {
    }

    /**
     * Adds the command line options of this page.
     */
    public void addSettings(List<Descriptor2> descriptors)
    {
        addParameters(descriptors);
    }

    public void addParameters(List<Descriptor2> descriptors)
    {
    }

    /**
     * Sets the choices of this page from command line options; false if an option is invalid.
     */
    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format)
    {
        return true;
    }

    protected PageValidator createValidator()
    {
        return null;
    }

    public PageValidator getValidator()
    {
        // Created once; if createValidator returns null, it is asked again on each call.
        if (validator == null)
        {
            validator = createValidator();
        }
        return validator;
    }

    /**
     * Pages whose content does not fill the height get a filler below it.
     */
    protected boolean isFilterable()
    {
        return true;
    }

    protected int getColumns()
    {
        return 1;
    }

    public void actionPerformed(ActionEvent event)
    {
    }

    public ComparisonBase getOwner()
    {
        return owner;
    }

    public ComparisonBase getComparison()
    {
        return owner;
    }

    public ComparisonBase getContext()
    {
        return owner;
    }

    public AnalysisTask getAnalysisTask()
    {
        // The owning comparison must have its task set, or the calls below that use it fail.
        return owner.getOwner();
    }

    public AnalysisTask getWizardTask()
    {
        return getAnalysisTask();
    }

    protected AnalysisTask createAnalysisTask()
    {
        return getAnalysisTask();
    }

    /**
     * True if snapshot pages take the first snapshots of the window instead of the selected ones.
     */
    protected boolean usesAllSnapshots()
    {
        // True in the command line export.
        return getAnalysisTask().usesAllSnapshots();
    }

    public void showError(String message)
    {
        getAnalysisTask().showValidationError(message, null);
    }

    public void reportError(String message)
    {
        showError(message);
    }

    /**
     * Lays the page out, adds the listeners and calls onShow, the first time only.
     */
    public void build()
    {
        if (built)
        {
            return;
        }
        // Set before laying out, so a call from inside layoutComponents or onShow does not build
        // the page twice.
        built = true;
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Full-width rows span all of the page's columns.
        constraints.gridwidth = getColumns();
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(5, 0, 0, 0);
        // An optional bold description takes the first row.
        String description = getDescription();
        if (description != null)
        {
            JLabel label = new JLabel(description);
            label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
            add(label, constraints);
            constraints.gridy++;
        }
        layoutComponents(constraints);
        if (isFilterable())
        {
            constraints.gridx = 0;
            // Resets the column and span, which layoutComponents may have changed, so the filler
            // covers the full width.
            constraints.gridwidth = getColumns();
            // The filler takes the spare height and keeps the rows at the top.
            constraints.weighty = 1.0;
            constraints.fill = GridBagConstraints.BOTH;
            add(new JPanel(), constraints);
        }
        addListeners();
        // Last, so onShow runs with the components laid out and the listeners attached.
        onShow();
    }

    protected CompactTextArea addText(String text, GridBagConstraints constraints)
    {
        CompactTextArea textArea = new CompactTextArea(text);
        add(textArea, constraints);
        // Each text takes a row of its own.
        constraints.gridy++;
        return textArea;
    }

    protected CompactTextArea addParagraph(String text, GridBagConstraints constraints)
    {
        return addText(text, constraints);
    }

    protected CompactTextArea addDescription(String text, GridBagConstraints constraints)
    {
        return addText(text, constraints);
    }

    /**
     * A row with a label in the first column and the component in the second; a null label leaves
     * the first column empty.
     */
    protected void addRow(String label, JComponent component, GridBagConstraints constraints)
    {
        // The caller's span, fill and weight are saved here and restored after the row.
        int gridwidth = constraints.gridwidth;
        int fill = constraints.fill;
        double weightx = constraints.weightx;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        if (label != null)
        {
            add(new JLabel(label + ":"), constraints);
        }
        constraints.gridx = 1;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // A 5 pixel gap between the label and the component, removed again afterwards.
        constraints.insets.left += 5;
        add(component, constraints);
        constraints.insets.left -= 5;
        constraints.gridx = 0;
        // Later full rows span at least the two columns of this row: a gridwidth of 1 becomes 2,
        // while 3 stays 3.
        constraints.gridwidth = Math.max(gridwidth, 2);
        constraints.fill = fill;
        constraints.weightx = weightx;
        constraints.gridy++;
    }

    protected void addLabeledComponent(String label, JComponent component, GridBagConstraints constraints)
    {
        addRow(label, component, constraints);
    }

    protected void addLabeled(String label, JComponent component, GridBagConstraints constraints)
    {
        addRow(label, component, constraints);
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
