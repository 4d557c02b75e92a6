/*
 * Wizard page choosing which single value is taken from each snapshot: the current value, the
 * maximum, or the value at a named bookmark. Choosing bookmark mode before the snapshots have been
 * analyzed asks the user, then runs the owner's analysis in the background; setBookmarks fills the
 * bookmark combo and marks the snapshots as analyzed. The validator requires a bookmark in
 * bookmark mode, and addFeedParameters writes the value type and, in bookmark mode only, the
 * bookmark to the comparison context.
 */
package com.zendeno.frontend.compare.options;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.MessageDialogs;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.compare.PageValidator;
import com.zendeno.frontend.compare.wizard.SegmentCoordinates;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class ValueTypePage extends WizardPage
{
    public static final String VALUE_TYPE_KEY = "telemetryValueType";
    public static final String BOOKMARK_KEY = "bookmark";
    private static final String PAGE_NAME = ValueTypePage.class.getName();
    private static final String VALUE_TYPE_OPTION = "valuetype";
    private static final String BOOKMARK_NAME_OPTION = "bookmarkname";
    private EnumRadioGroup<TelemetryValueMode> valueTypeGroup;
    /**
     * Holds the button that was last accepted; when the user declines the analysis question, this
     * button is selected again, undoing the click.
     */
    private JRadioButton bookmarkRadio;
    /**
     * Set only by setBookmarks: true after a non-null list, false after null.
     */
    private boolean snapshotsAnalyzed = false;
    private BookmarkComboBox bookmarkCombo;
    private CompactTextArea bookmarkHint;
    
    public ValueTypePage(TelemetryComparison owner)
    {
        super(owner, PAGE_NAME);
        init();
    }

    public void addOptions(List<Descriptor2> lines)
    {
        // The option text lists all value types joined with pipes.
        lines.add(new Descriptor2(VALUE_TYPE_OPTION, AbstractGraphExporter.joinWithPipes(TelemetryValueMode.values()), "Type of the value " +
        		"that is calculated for each snapshot. Default is the current value."));
        lines.add(new Descriptor2(BOOKMARK_NAME_OPTION, "If valuetype is set to '" + TelemetryValueMode.BOOKMARK.getKey() +
                "', the name of the bookmark for which the value should be calculated."));
    }

    public boolean loadOptions(Properties properties, ExportTarget.ExportFormat format)
    {
        String valueTypeName = properties.getProperty(VALUE_TYPE_OPTION, null);
        TelemetryValueMode type = TelemetryValueMode.fromKey(valueTypeName);
        // An unknown key gives null and the load fails with a message on standard error.
        if (type != null)
        {
            if (type == TelemetryValueMode.BOOKMARK)
            {
                // if a bookmark name is specified, we should show it in the combo box
                String bookmarkName = properties.getProperty(BOOKMARK_NAME_OPTION, null);
                if (bookmarkName == null)
                {
                    System.err.println("The '" + BOOKMARK_NAME_OPTION + "' option must be specified for this value type.");
                    return false;
                }
                // The named bookmark is wrapped in a new EdgeStyle and made the combo's only
                // entry, so it can be selected without analyzing any snapshot; snapshotsAnalyzed
                // stays unchanged.
                EdgeStyle style = new EdgeStyle(BookmarkType.INTERACTIVE, 0, bookmarkName);

                LinkedList<EdgeStyle> list = new LinkedList<EdgeStyle>();
                list.add(style);
                bookmarkCombo.setBookmarks(list);
                bookmarkCombo.setSelectedItem(style);
            }
            valueTypeGroup.select(type);
            return true;
        }
        else
        {
            System.err.println("Could not find value type with name \"" + valueTypeName + "\"");
            return false;
        }
    }

    public void addFeedParameters(ComparisonContext context)
    {
        TelemetryValueMode valueType = getValueType();
        Map<String, SettingsMap> parameters = context.getParameters();
        parameters.put(VALUE_TYPE_KEY, new SettingsMap("Value type", valueType));
        if (valueType == TelemetryValueMode.BOOKMARK)
        {
            // getSelectedBookmark returns null while the placeholder is chosen; the validator
            // rejects that case in bookmark mode.
            parameters.put(BOOKMARK_KEY, new SettingsMap("Bookmark", bookmarkCombo.getSelectedBookmark()));
        }
    }
    
    public TelemetryValueMode getValueType()
    {
        return valueTypeGroup.getSelectedValue();
    }

    public void setBookmarks(LinkedList<EdgeStyle> list)
    {
        // A null list clears the combo to the placeholder and marks the snapshots as not analyzed,
        // so the next click on the bookmark button asks again.
        if (list == null)
        {
            bookmarkCombo.reset();
            snapshotsAnalyzed = false;
        }
        else
        {
            bookmarkCombo.setBookmarks(list);
            snapshotsAnalyzed = true;
        }
    }

    public void actionPerformed(final ActionEvent event)
    {
        Object source = event.getSource();
        if (valueTypeGroup.containsButton(source))
        {
            // Only a click on the bookmark button before analysis asks the user; other clicks just
            // refresh the combo's enabled state.
            if (valueTypeGroup.valueOf(source) == TelemetryValueMode.BOOKMARK && !snapshotsAnalyzed)
            {
                int answer = FrontendApplication.askOption(this, "All snapshots have to be analyzed in order to determine the suitable bookmark names.\n" +
                        "\nDo you wish to proceed?", MessageDialogs.OPTIONS, JOptionPane.QUESTION_MESSAGE);
                // On OK the analysis starts and the enable update happens in its finish callback;
                // on any other answer the previous button is reselected and the method returns
                // without recording the click.
                if (answer == JOptionPane.OK_OPTION)
                {
                    analyzeSnapshots();
                }
                else
                {
                    bookmarkRadio.setSelected(true);
                    return;
                }
            }
            else
            {
                updateBookmarkEnabled();
            }
            // The clicked button becomes the one to fall back to next time.
            bookmarkRadio = (JRadioButton) source;
        }
        else
        {
            super.actionPerformed(event);
        }
    }

    private void analyzeSnapshots()
    {
        AnalysisTask task = getWizardTask();
        SegmentCoordinates coordinates = new SegmentCoordinates() {
            public boolean execute(AnalysisTask task)
            {
                try
                {
                    // The owner's analyze runs on the background task; a ProfileException is
                    // reported as a page error, and execute still returns true.
                    ValueTypePage.this.getOwner().analyze();
                }
                catch (ProfileException e)
                {
                    reportError("Error analyzing snapshots: " + e.getMessage());
                }
                return true;
            }
        };
        task.runInBackground(coordinates);
        // Refreshes the combo's enabled state once the background analysis has ended.
        task.whenFinished(new Runnable() {
            public void run()
            {
                updateBookmarkEnabled();
            }
        });
    }

    protected PageValidator createValidator()
    {
        return new PageValidator(getName()) {
            public boolean validate(AnalysisTask task)
            {
                if (valueTypeGroup.isValueSelected(TelemetryValueMode.BOOKMARK) &&
                        bookmarkCombo.getSelectedBookmark() == null)
                {
                    reportError("Please select a bookmark.");
                    focus(bookmarkCombo);
                    return false;
                }
                return true;
            }
        };
    }

    public String getTitle()
    {
        return "Comparison type";
    }

    protected void createComponents()
    {
        super.createComponents();
        valueTypeGroup = new EnumRadioGroup<TelemetryValueMode>(TelemetryValueMode.values());
        // Starts as the group's initially selected button.
        bookmarkRadio = valueTypeGroup.getSelectedButton();
        bookmarkCombo = new BookmarkComboBox();
    }

    protected void onActivate()
    {
        super.onActivate();
        updateBookmarkEnabled();
    }

    protected void onShow()
    {
        super.onShow();
        // From the time the page is shown, the radio buttons report clicks to this page's
        // actionPerformed.
        valueTypeGroup.addActionListenerToAll(this);
    }
    
    protected void layoutComponents(GridBagConstraints c)
    {
        addText("One value is extracted from each snapshot for the comparison graph. Please select what kind of value should be compared:\n", c);
        c.fill = GridBagConstraints.NONE;
        add(valueTypeGroup.getButton(TelemetryValueMode.CURRENT), c);
        c.gridy++;
        add(valueTypeGroup.getButton(TelemetryValueMode.MAXIMUM), c);
        c.gridy++;
        add(valueTypeGroup.getButton(TelemetryValueMode.BOOKMARK), c);
        c.gridy++;
        
        // The combo and hint are indented below the bookmark button and placed with no top gap;
        // the left inset is undone afterwards and the top inset is set to 5 for later rows.
        c.insets.left += INDENT;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.top = 0;
        add(bookmarkCombo, c);
        c.gridy++;
        bookmarkHint = addText("Only bookmark names that exist in all snapshots are shown.", c);
        c.insets.top = 5;
        
        c.insets.left -= INDENT;
    }

    protected String getDescription()
    {
        return "Choose the comparison type";
    }

    private void updateBookmarkEnabled()
    {
        // The combo and its hint are enabled only in bookmark mode.
        boolean enabled = valueTypeGroup.isValueSelected(TelemetryValueMode.BOOKMARK);
        bookmarkCombo.setEnabled(enabled);
        bookmarkHint.setEnabled(enabled);
    }
}
