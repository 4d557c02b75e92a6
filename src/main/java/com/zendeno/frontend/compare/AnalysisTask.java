package com.zendeno.frontend.compare;

import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.compare.wizard.SegmentCoordinates;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.comparison.wizard.SnapshotPair;
import com.zendeno.frontend.comparison3.ComparisonAction;
import com.zendeno.frontend.snapshots.ComparisonFrontend;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.ThemedDialog;

/**
 * The comparison wizard of a group of comparisons, like the memory comparisons. Its first page
 * chooses one comparison of the group, the pages of that comparison follow, and finishing the
 * wizard runs the comparison and adds it to the comparison window. The command line export drives
 * the same wizard without showing it.
 */
public abstract class AnalysisTask
{
    public static final String CHOOSE_COMPARISON_PAGE = "chooseComparison";
    public static final String DIALOG_COMPLETED = "dialogCompleted";

    private String title;
    private ComparisonFrontend frontend;
    private ComparisonAction action;
    private List<ComparisonBase> comparisons;
    private ComparisonBase reference;
    private int pageIndex;
    private List<Runnable> postActions = new ArrayList<Runnable>();

    private JDialog dialog;
    private JPanel cards;
    private DefaultListModel pageTitles;
    private JList pageList;
    private JLabel errorLabel;
    private JButton backButton;
    private JButton nextButton;
    private JButton finishButton;
    private ButtonGroup choiceGroup;
    private List<JRadioButton> choiceButtons;

    protected AnalysisTask(String title, ComparisonFrontend frontend, ComparisonAction action)
    {
        this.title = title;
        this.frontend = frontend;
        this.action = action;
    }

    public String getTitle()
    {
        return title;
    }

    public String getName()
    {
        return title;
    }

    protected String getDescription()
    {
        return getDetailText();
    }

    protected String getDetailText()
    {
        return null;
    }

    protected List<ComparisonBase> createSubGroups()
    {
        return createComparisons();
    }

    protected List<ComparisonBase> createComparisons()
    {
        return new ArrayList<ComparisonBase>();
    }

    public ComparisonAction getAction()
    {
        return action;
    }

    /**
     * The comparison window.
     */
    public ComparisonFrontend getContext()
    {
        return frontend;
    }

    public List<ComparisonBase> getComparisons()
    {
        if (comparisons == null)
        {
            // Built once on first use, and its order is the order of the radio buttons. If
            // createSubGroups returns null, it is asked again on each call.
            comparisons = createSubGroups();
        }
        return comparisons;
    }

    public void initialize()
    {
        getComparisons();
    }

    public ComparisonBase getReference()
    {
        return reference;
    }

    public void setReference(ComparisonBase reference)
    {
        this.reference = reference;
    }

    /**
     * The two snapshots chosen for the current comparison.
     */
    public SnapshotPair getSnapshots()
    {
        // Needs a reference; before one is chosen this throws NullPointerException.
        return reference.getSnapshotPair();
    }

    /**
     * True if the snapshot pages take the first snapshots of the window instead of the selected
     * ones, as the command line export does.
     */
    public boolean usesAllSnapshots()
    {
        return FrontendApplication.getInstance().isExportMode();
    }

    /**
     * The pages after the first one: those of the current comparison.
     */
    private List<WizardPage> getPages()
    {
        // Without a chosen comparison, only the choice page exists.
        return reference == null ? new ArrayList<WizardPage>() : reference.getPages();
    }

    public void reset()
    {
        pageIndex = 0;
    }

    public void selectPage(String name)
    {
        // pageIndex 0 is the choice page, and page i of getPages() has index i + 1.
        if (CHOOSE_COMPARISON_PAGE.equals(name))
        {
            pageIndex = 0;
            return;
        }
        List<WizardPage> pages = getPages();
        // No break, so with duplicate names the last match wins; an unknown name leaves pageIndex
        // unchanged.
        for (int i = 0; i < pages.size(); i++)
        {
            if (name.equals(pages.get(i).getName()))
            {
                pageIndex = i + 1;
            }
        }
    }

    /**
     * True if all pages from the current one up to the named one accept their input;
     * DIALOG_COMPLETED stands for the end of the wizard.
     */
    public boolean isPageCompleted(String name)
    {
        if (reference == null)
        {
            showValidationError("Please choose a comparison.", null);
            return false;
        }
        List<WizardPage> pages = getPages();
        // Starts at the current page (list index pageIndex - 1, clamped to 0 on the choice page)
        // and never re-checks earlier pages. An unknown name checks every remaining page and then
        // returns true.
        for (int i = Math.max(0, pageIndex - 1); i < pages.size(); i++)
        {
            WizardPage page = pages.get(i);
            if (!accepts(page))
            {
                return false;
            }
            if (name.equals(page.getName()))
            {
                return true;
            }
        }
        return true;
    }

    /**
     * Runs the comparison that the wizard set up for the given comparison kind.
     */
    public Comparison showDialog(ComparisonBase selection) throws ProfileException
    {
        // Set first, so getReference and getSnapshots refer to this comparison while it is created
        // and computed.
        setReference(selection);
        Comparison comparison = selection.newComparison();
        comparison.compute(null);
        return comparison;
    }

    public void showValidationError(String message, Component focusComponent)
    {
        // A validator that failed without reporting leaves the previous message on the label.
        if (message == null)
        {
            return;
        }
        // In the visible dialog the message goes to the error label; otherwise, as in the command
        // line export or with the dialog closed, it goes to stderr.
        if (dialog != null && dialog.isVisible())
        {
            errorLabel.setText(message);
            if (focusComponent != null)
            {
                focusComponent.requestFocusInWindow();
            }
        }
        else
        {
            System.err.println(message);
        }
    }

    /**
     * Runs the step in the background; the post actions run on the event thread when it is done.
     */
    public void addStep(final SegmentCoordinates step)
    {
        // The wait cursor is set on the calling thread before the step starts.
        setBusy(true);
        Thread thread = new Thread("Comparison analysis")
        {
            @Override
            public void run()
            {
                try
                {
                    step.execute(AnalysisTask.this);
                }
                finally
                {
                    // In finally, so the cursor is reset and the post actions run even if the step
                    // throws.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            setBusy(false);
                            // Copied and cleared first, so an action that adds another post action
                            // leaves it for the next step and does not change the list being
                            // looped over.
                            List<Runnable> actions = new ArrayList<Runnable>(postActions);
                            postActions.clear();
                            for (Runnable action : actions)
                            {
                                action.run();
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    public void runInBackground(SegmentCoordinates step)
    {
        addStep(step);
    }

    public void addPostAction(Runnable postAction)
    {
        // Runs once, after the next step finishes, and is then dropped.
        postActions.add(postAction);
    }

    public void whenFinished(Runnable postAction)
    {
        addPostAction(postAction);
    }

    private void setBusy(boolean busy)
    {
        if (dialog != null)
        {
            dialog.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Shows the wizard; finishing it runs the chosen comparison.
     */
    public void display(Window owner)
    {
        // Rebuilt when the owner changes, because a dialog is bound to the window it was created
        // for.
        if (dialog == null || dialog.getOwner() != owner)
        {
            createDialog(owner);
        }
        for (ComparisonBase comparison : getComparisons())
        {
            // Every comparison is prepared again each time the wizard opens.
            comparison.prepare();
        }
        if (reference == null)
        {
            // Defaults to the first comparison; at least one comparison is needed here.
            reference = getComparisons().get(0);
        }
        // The reference must be one of getComparisons(), or indexOf gives -1 and get throws.
        choiceButtons.get(getComparisons().indexOf(reference)).setSelected(true);
        // Always starts again on the choice page, even after a Cancel part way through.
        reset();
        showPage();
        dialog.setVisible(true);
    }

    private void createDialog(Window owner)
    {
        // The owner must be a BaseFrame; any other Window throws ClassCastException.
        dialog = new ThemedDialog((BaseFrame)owner)
        {
            protected int getBaseWidth()
            {
                return 750;
            }

            protected int getBaseHeight()
            {
                return 520;
            }
        };
        dialog.setTitle(title + " Comparison");
        // Modal, so display blocks in setVisible until Finish or Cancel hides the dialog.
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        cards = new JPanel(new CardLayout());
        cards.add(createChoicePage(), CHOOSE_COMPARISON_PAGE);
        pageTitles = new DefaultListModel();
        pageList = new JList(pageTitles);
        pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The sidebar only shows progress; pages are changed only with Back and Next.
        pageList.setEnabled(false);
        JScrollPane sidebar = new JScrollPane(pageList);
        sidebar.setPreferredSize(new Dimension(180, 300));

        // A single space keeps the label's height when there is no message, so the layout does not
        // jump.
        errorLabel = new JLabel(" ");
        errorLabel.setForeground(java.awt.Color.red);
        backButton = new JButton("< Back");
        nextButton = new JButton("Next >");
        finishButton = new JButton("Finish");
        JButton cancelButton = new JButton("Cancel");
        backButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Back does not validate the page being left.
                pageIndex--;
                showPage();
            }
        });
        nextButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Next moves on only when the current page accepts its input.
                if (leavePage())
                {
                    pageIndex++;
                    showPage();
                }
            }
        });
        finishButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                finish();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel only hides the dialog, so the dialog and the chosen reference are kept
                // for the next display.
                dialog.setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(errorLabel, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.EAST);
        south.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));

        JPanel content = new JPanel(new BorderLayout(10, 0));
        content.add(sidebar, BorderLayout.WEST);
        content.add(cards, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.setSize(750, 520);
        dialog.setLocationRelativeTo(owner);
    }

    private JComponent createChoicePage()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 0, 0, 0);
        String description = getDescription();
        panel.add(new CompactTextArea("Please choose the comparison" + (description == null ? "." : ". " + description)), c);
        c.gridy++;
        choiceGroup = new ButtonGroup();
        choiceButtons = new ArrayList<JRadioButton>();
        for (final ComparisonBase comparison : getComparisons())
        {
            JRadioButton button = new JRadioButton(comparison.getTitle());
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Switching comparison replaces the pages after the first one, so the sidebar
                    // is rebuilt.
                    reference = comparison;
                    updateSidebar();
                }
            });
            choiceGroup.add(button);
            choiceButtons.add(button);
            panel.add(button, c);
            c.gridy++;
            if (comparison.getDescription() != null)
            {
                // Indents the description under its button, then restores the inset for the next
                // row.
                c.insets.left = 20;
                panel.add(new CompactTextArea(comparison.getDescription()), c);
                c.insets.left = 0;
                c.gridy++;
            }
        }
        // The filler takes the spare height, so the choices stay at the top.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
        return panel;
    }

    private void updateSidebar()
    {
        pageTitles.clear();
        pageTitles.addElement("Choose comparison");
        for (WizardPage page : getPages())
        {
            pageTitles.addElement(page.getTitle());
        }
        // Row 0 is "Choose comparison", so sidebar rows line up with pageIndex.
        pageList.setSelectedIndex(pageIndex);
        backButton.setEnabled(pageIndex > 0);
        // With 3 pages, pageIndex runs 0..3 and Next is enabled for 0..2. Finish is never disabled
        // here.
        nextButton.setEnabled(pageIndex < getPages().size());
    }

    private void showPage()
    {
        errorLabel.setText(" ");
        String card = CHOOSE_COMPARISON_PAGE;
        if (pageIndex > 0)
        {
            WizardPage page = getPages().get(pageIndex - 1);
            // The first visit builds the page and adds it as a card under its name; later visits
            // reuse that card.
            if (page.getParent() != cards)
            {
                page.build();
                cards.add(page, page.getName());
            }
            // Runs on every visit, not just the first.
            page.onActivate();
            page.selectHeapSnapshotIfNeeded();
            card = page.getName();
        }
        ((CardLayout)cards.getLayout()).show(cards, card);
        updateSidebar();
    }

    /**
     * Checks the current page before the wizard goes on; leaving the snapshot page reads the
     * chosen snapshots.
     */
    private boolean leavePage()
    {
        if (pageIndex == 0)
        {
            // The choice page only needs a chosen comparison.
            return reference != null;
        }
        WizardPage page = getPages().get(pageIndex - 1);
        if (!accepts(page))
        {
            return false;
        }
        // Snapshots load on the event thread while the wait cursor shows. A ProfileException keeps
        // the wizard on this page with its message.
        if (page == reference.getSnapshotPage())
        {
            setBusy(true);
            try
            {
                reference.loadSnapshots();
            }
            catch (ProfileException e)
            {
                showValidationError(e.getMessage(), null);
                return false;
            }
            finally
            {
                setBusy(false);
            }
        }
        return true;
    }

    /**
     * True if the page takes its input and its validator, if any, accepts it.
     */
    private boolean accepts(WizardPage page)
    {
        if (!page.resetScopeDefault())
        {
            return false;
        }
        PageValidator validator = page.getValidator();
        return validator == null || validator.check(this);
    }

    private void finish()
    {
        // Checks every page from the current one through the last, as Next would, without showing
        // them. With 3 pages and pageIndex 0 it checks 0..3 and ends at 4.
        while (pageIndex <= getPages().size())
        {
            // the defaults a page takes when it is shown, for the pages Finish passes unseen
            if (pageIndex > 0)
            {
                getPages().get(pageIndex - 1).selectHeapSnapshotIfNeeded();
            }
            if (!leavePage())
            {
                // the page that did not take its input is shown with the message it left
                String message = errorLabel.getText();
                // showPage clears the error label, so the saved message is put back after it.
                showPage();
                errorLabel.setText(message);
                return;
            }
            pageIndex++;
        }
        // The loop ends one past the last page, and this puts pageIndex back on the last page.
        pageIndex = getPages().size();
        final Comparison comparison = reference.newComparison();
        // The dialog is hidden before the comparison runs in the comparison window.
        dialog.setVisible(false);
        frontend.runComparison(comparison);
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
