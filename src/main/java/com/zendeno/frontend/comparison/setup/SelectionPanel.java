package com.zendeno.frontend.comparison.setup;

import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.compare.PageValidator;
import com.zendeno.frontend.comparison.wizard.SnapshotPair;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.window.ui.SelectionComponent;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Options page that selects what is compared in each of the two snapshots, like a thread or a
 * class. The selector of the second snapshot can be switched off; the second selection is then the
 * first one looked up in the second snapshot.
 *
 * @param <T> the type of a selection
 * @param <S> the snapshot data a selector is filled from
 */
public abstract class SelectionPanel<T, S> extends ComparisonPanel
{
    /**
     * Assigned by initComponents while the super constructor runs. An initializer here would run
     * after that and clear the selector again.
     */
    private SelectionComponent<T> firstSelector;
    private SelectionComponent<T> secondSelector;
    private boolean twoModels;
    /**
     * This initializer runs only after the super constructor returns, so while init() builds the
     * page this still reads false. The constructor then sets it from twoModels anyway.
     */
    private boolean secondEnabled = true;
    /**
     * Carries twoModels into the super constructor's init(), which runs addComponents before any
     * field of this class is assigned.
     */
    private static final ThreadLocal<Boolean> PENDING_TWO_MODELS = new ThreadLocal<Boolean>();

    protected SelectionPanel(ComparisonBase comparison, boolean twoModels)
    {
        // withTwoModels runs while the argument is evaluated, so the thread-local is set before
        // the super constructor builds the page.
        super(withTwoModels(comparison, twoModels));
        // Cleared right after construction, so a later panel on this thread does not see a stale
        // value.
        PENDING_TWO_MODELS.remove();
        this.twoModels = twoModels;
        secondEnabled = twoModels;
        // Runs again now that secondEnabled holds its real value. The call made during
        // construction saw false.
        refreshSelection();
    }

    private static ComparisonBase withTwoModels(ComparisonBase comparison, boolean twoModels)
    {
        PENDING_TWO_MODELS.set(twoModels);
        return comparison;
    }

    protected abstract String getItemName(boolean plural);

    protected abstract String getTargetDescription(boolean plural);

    /**
     * The first selection looked up in the second snapshot.
     */
    protected abstract T buildSelection();

    protected abstract SelectionComponent<T> createModel();

    protected abstract T getEmptyValue();

    /**
     * Fills the selector from the snapshot data and returns its selection in the new data.
     */
    protected abstract T resolveSelection(S data, SelectionComponent<T> selector);

    /**
     * Selects a value given as text on the command line; null for the default.
     */
    protected abstract boolean setTargetValue(String value, SelectionComponent<T> selector);

    protected abstract void appendHint(StringBuffer buffer);

    /**
     * True if both selectors hold the same selection.
     */
    protected abstract boolean hasSameValue();

    @Override
    public String getTitle()
    {
        String item = getItemName(false);
        // getItemName(false) must not be empty, or charAt(0) throws. For example, "thread" gives
        // "Thread selection".
        return Character.toUpperCase(item.charAt(0)) + item.substring(1) + " selection";
    }

    @Override
    protected String getDescription()
    {
        return "Choose the " + getTargetDescription(true) + " that should be compared";
    }

    @Override
    protected void initComponents()
    {
        super.initComponents();
        firstSelector = createModel();
        secondSelector = createModel();
    }

    @Override
    protected void addListeners()
    {
        super.addListeners();
        addSelectorListener(firstSelector.getComponent());
        addSelectorListener(secondSelector.getComponent());
    }

    private void addSelectorListener(JComponent component)
    {
        // Selector components of any other type get no listener, so using them never reaches
        // selectSpecificTarget.
        if (component instanceof JComboBox)
        {
            ((JComboBox)component).addActionListener(this);
        }
        else if (component instanceof AbstractButton)
        {
            ((AbstractButton)component).addActionListener(this);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Sources are compared by identity with the two selector components. Every other event
        // goes to the page's own handling.
        if (event.getSource() == firstSelector.getComponent() || event.getSource() == secondSelector.getComponent())
        {
            selectSpecificTarget();
        }
        else
        {
            super.actionPerformed(event);
        }
    }

    @Override
    protected void addComponents(GridBagConstraints constraints)
    {
        super.addComponents(constraints);
        addSelectionComponents(constraints);
        // The extra indent applies only to the selector rows and is taken back below, so the rows
        // after them keep the former inset.
        constraints.insets.left += getLabelGap();
        // During construction twoModels is still false, so the value passed through the
        // thread-local decides whether a second row is shown.
        boolean two = twoModels || Boolean.TRUE.equals(PENDING_TWO_MODELS.get());
        addRow(two ? "First snapshot" : "Selection", firstSelector.getComponent(), constraints);
        if (two)
        {
            addRow("Second snapshot", secondSelector.getComponent(), constraints);
        }
        constraints.insets.left -= getLabelGap();
        // During construction secondEnabled is still false here, so the second selector starts
        // disabled until the constructor refreshes again.
        refreshSelection();
    }

    protected void addSelectionComponents(GridBagConstraints constraints)
    {
        addText("Please select the " + getTargetDescription(false) + " that should be compared:", constraints);
    }

    protected int getLabelGap()
    {
        return 0;
    }

    /** The selectors' rows have a label column and a selector column. */
    @Override
    protected int getColumns()
    {
        return 2;
    }

    public SelectionComponent<T> getFirstSelector()
    {
        return firstSelector;
    }

    public SelectionComponent<T> getSecondSelector()
    {
        return secondSelector;
    }

    public boolean isSecondEnabled()
    {
        return secondEnabled;
    }

    protected void setSecondEnabled(boolean enabled)
    {
        // The second selector can only be enabled when the panel has two models.
        secondEnabled = enabled && twoModels;
        secondSelector.getComponent().setEnabled(secondEnabled);
    }

    /**
     * Enables the selectors that are in use.
     */
    protected void refreshSelection()
    {
        firstSelector.getComponent().setEnabled(true);
        secondSelector.getComponent().setEnabled(secondEnabled);
    }

    /**
     * Called when a selector was used.
     */
    protected void selectSpecificTarget()
    {
        refreshSelection();
    }

    /**
     * True if the selection covers everything, so both sides are the same.
     */
    public boolean isAllAllocations()
    {
        return false;
    }

    public T getDefaultScope()
    {
        T selection = firstSelector.getSelection();
        // A null selection is replaced by getEmptyValue.
        return selection == null ? getEmptyValue() : selection;
    }

    public T getSelectedScope()
    {
        T selection = secondSelector.getSelection();
        return selection == null ? getEmptyValue() : selection;
    }

    public T getFirstSelection()
    {
        return getDefaultScope();
    }

    public T getSecondSelection()
    {
        // With the second selector disabled, the second selection is derived from the first by
        // buildSelection instead of being read from the selector.
        return secondEnabled ? getSelectedScope() : buildSelection();
    }

    /**
     * True if the same snapshot is compared with itself.
     */
    public boolean isSingleSnapshot()
    {
        SnapshotPair snapshots = getAnalysisTask().getSnapshots();
        // Compared by reference, so a snapshot compared with itself must appear as the same
        // instance in both places.
        return snapshots.getFirst() == snapshots.getSecond();
    }

    /**
     * Fills the first selector from the data of the first snapshot.
     */
    public void loadFromSnapshot(S data)
    {
        resolveSelection(data, firstSelector);
    }

    /**
     * Fills the second selector from the data of the second snapshot.
     */
    public void saveToSnapshot(S data)
    {
        resolveSelection(data, secondSelector);
    }

    @Override
    public void addSettings(List<Descriptor2> descriptors)
    {
        super.addSettings(descriptors);
        StringBuffer hint = new StringBuffer();
        appendHint(hint);
        // The key is "first" or "second" followed by the singular item name. For example, "thread"
        // gives "firstthread". applyProperties reads the same keys, so the two must stay in step.
        // The hint is appended to both descriptions.
        descriptors.add(new Descriptor2("first" + getItemName(false), "[" + getTargetDescription(false) + "]",
            "The " + getTargetDescription(false) + " that is compared in the first snapshot." + hint));
        if (twoModels)
        {
            descriptors.add(new Descriptor2("second" + getItemName(false), "[" + getTargetDescription(false) + "]",
                "The " + getTargetDescription(false) + " that is compared in the second snapshot. By default, the "
                    + getItemName(false) + " of the first snapshot is used." + hint));
        }
    }

    @Override
    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format)
    {
        if (!super.applyProperties(properties, format))
        {
            return false;
        }
        // A missing property passes null, which selects the default value.
        if (!setTargetValue(properties.getProperty("first" + getItemName(false), null), firstSelector))
        {
            return false;
        }
        String second = properties.getProperty("second" + getItemName(false), null);
        // The second selector is enabled only when a second value was given. Otherwise the second
        // selection follows the first through buildSelection.
        if (twoModels)
        {
            setSecondEnabled(second != null);
        }
        // Called even with one model or without a second value. In that case null selects the
        // default.
        return setTargetValue(second, secondSelector);
    }

    @Override
    protected PageValidator createValidator()
    {
        return new PageValidator(getName())
        {
            public boolean validate(AnalysisTask task)
            {
                return SelectionPanel.this.validate(this, task);
            }
        };
    }

    protected boolean validate(PageValidator validation, AnalysisTask context)
    {
        // Only a null first selection blocks the page. The empty value is accepted when it is not
        // null.
        if (getFirstSelection() == null)
        {
            validation.reportError("Please select a " + getTargetDescription(false) + ".");
            validation.focus(firstSelector.getComponent());
            return false;
        }
        // Comparing a snapshot with itself needs two different selections.
        if (isSingleSnapshot() && secondEnabled && !isAllAllocations() && hasSameValue())
        {
            validation.reportError("Please select two different " + getItemName(true) + ".");
            validation.focus(secondSelector.getComponent());
            return false;
        }
        return true;
    }
}
