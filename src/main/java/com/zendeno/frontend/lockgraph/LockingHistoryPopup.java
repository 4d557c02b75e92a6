/*
 * Popup that shows the stack traces of one group of monitor entries taken from a MonitorGraphView.
 * The constructor builds the widgets and lays them out through overridable hooks, so subclasses
 * can change both. setContent fills the popup from an EventGroup: a group with several entries
 * gets a combo of entry times that drives the stack list, and a single entry shows its stack
 * directly. Subclasses react to links and to the Show label through onHyperlink and onShow. The
 * size at hiding is remembered, and packPopup never shrinks below it.
 */
package com.zendeno.frontend.lockgraph;

import com.ui.widgets.ActionLabel;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.HtmlTextPane;
import com.jidesoft.popup.JidePopup;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.DurationFormat;
import com.zendeno.frontend.trace.StackTraceList;
import com.zendeno.frontend.trace.StackTraces;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class LockingHistoryPopup extends JidePopup  
{
    public static final Icon LOCK_ICON = FrontendApplication.loadIcon("lock_10.png");
    
    private static final Dimension PREFERRED_SIZE = new Dimension(200, 100);
    private MonitorGraphView graph;
    private JToggleButton toggleButton;
    private HtmlTextPane hyperlinkPane;

    private JPanel detailsPanel;
    private JComboBox stackCombo;
    private ActionLabel showButton;
    private StackTraceList eventList;
    
    /**
     * Lower bound used by packPopup; hidePopupImmediately replaces it with the actual size, so a
     * resized popup reopens at least that large.
     */
    private Dimension popupSize = new Dimension(200, 200);
    private static final Dimension iconSize = new Dimension(16, 16);
    /**
     * Null until setContent runs; the combo listener and getSelectedEvent both read it.
     */
    private MonitorGraphView.EventGroup current;
    private JScrollPane scrollPane;
    
    // **************** section: Constructor, init & layout ****************

    public LockingHistoryPopup(MonitorGraphView graph)
    {
        // graph must be set before initComponents, which builds the stack list from its model. The
        // hooks run from this constructor, before any subclass fields are initialized.
        this.graph = graph;
        initComponents();
        layoutComponents();
    }
    
    /**
     * Override for custom components.
     */
    protected void initComponents() {
        // Pin button: isToggled reports it, and hiding clears it.
        toggleButton = new JToggleButton(LOCK_ICON, false);
        toggleButton.setPreferredSize(iconSize);
        ButtonUtils.lockSize(toggleButton);

        hyperlinkPane = new HtmlTextPane();
        applyColors(hyperlinkPane);
        hyperlinkPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                onHyperlink(e);
            }
        });
        
        stackCombo = new JComboBox();
        // Combo index i shows getStack(i), which lines up because setContent fills the combo from
        // group.getEvents in order.
        stackCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateList(current.getStack(stackCombo.getSelectedIndex()));
            }
        });
        stackCombo.setRenderer(new TimestampCellRenderer());
                
        // Passes the start time of the chosen entry to onShow.
        showButton = new ActionLabel("Show", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                onShow(getSelectedEvent().getTime());
            }
        });
        showButton.setBackground(getBackgroundColor());
        
        eventList = new StackTraceList(graph.getOwnerView().getModel());
        scrollPane = new JScrollPane(eventList);        
        scrollPane.setPreferredSize(PREFERRED_SIZE);
    }

    /**
     * With several entries, this returns the combo's selection, whose items are the group's
     * MonitorEntry objects; with one, it returns that entry. current must be set.
     */
    protected MonitorEntry getSelectedEvent() {
        if (current.getEventCount() > 1) {
            return (MonitorEntry)stackCombo.getSelectedItem();            
        }
        else {
            return getCurrent().getEvents().get(0);
        }
    }

    private void applyColors(JComponent component) {
        component.setForeground(getForegroundColor());
        component.setBackground(getBackgroundColor());
    }

    /**
     * Override to react to links.
     */
    protected void onHyperlink(HyperlinkEvent e) {        
    }

    /**
     * Override to react to the "Show" button for the selected event.
     */
    protected void onShow(long selectedTime) {
    }

    /**
     * Override to re-arrange components.   
     */
    protected void layoutComponents() {
        setMovable(true);
        setResizable(true);

        Container contentPane = getContentPane();
        // Rows are the title row, the growing details row, and any extra rows from
        // getExtraConstraints, which adds none here.
        contentPane.setLayout(new MigLayout("insets 0", "[grow]", "[][grow]" + getExtraConstraints()));
        contentPane.setBackground(getBackgroundColor());
        contentPane.setForeground(getForegroundColor());
        
        // top line: title label & pinning button
        contentPane.add(hyperlinkPane, "split, growx");
        contentPane.add(toggleButton, "wrap");
        
        JPanel main = new JPanel(new BorderLayout());
        detailsPanel = new JPanel(new MigLayout("insets 0", "[][grow][]"));
        detailsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        detailsPanel.add(new JLabel("Stack trace at: "));
        detailsPanel.add(stackCombo, "growx");
        detailsPanel.add(showButton);
        
        applyColors(detailsPanel);
        applyColors(main);
        main.add(detailsPanel, BorderLayout.NORTH);
        main.add(scrollPane, BorderLayout.CENTER);
        
        contentPane.add(main, "grow");
        
        setPreferredSize(popupSize);
    }

    protected Color getForegroundColor() {
        return UIManager.getColor("ToolTip.foreground");
    }

    protected Color getBackgroundColor() {
        return UIManager.getColor("ToolTip.background");
    }
    
    protected String getExtraConstraints() {
        return "";
    }

    // **************** section: Getter & Setter ****************

    protected MonitorGraphView.EventGroup getCurrent() {
        return current;
    }

    protected MonitorGraphView getGraph() {
        return graph;
    }
    
    public boolean isToggled() {
        return toggleButton.isSelected();
    }
    
    @Override
    protected void internalShowPopup(int x, int y, Component owner) {
        // Refreshes before showing, so the content matches the graph's selected group at that
        // moment.
        refresh();
        super.internalShowPopup(x, y, owner);
    }
    
    @Override
    public void packPopup() {
        // force to pack and then apply our preferred size
        setPreferredSize(null);
        // Clearing the preferred size first makes this the layout's natural size; each side is
        // then raised to at least popupSize, so a natural 180x250 with a stored 200x200 becomes
        // 200x250.
        Dimension newSize = getPreferredSize();
        newSize.width = Math.max(newSize.width, popupSize.width);
        newSize.height = Math.max(newSize.height, popupSize.height);
        setPreferredSize(newSize);        
        super.packPopup();
    }
        
    @Override
    public void hidePopupImmediately(boolean ok) {
        // Saves the current size for the next packPopup and unpins before hiding.
        popupSize = getSize();
        toggleButton.setSelected(false);
        super.hidePopupImmediately(ok);
    }
    
    // **************** section: Instance methods ****************

    /**
     * Hook for subclasses that fill the popup with content of their own; called by nothing here.
     */
    public void initContent() {
    }

    /** Shows the stack traces of this event group. */
    public void setStackTrace(MonitorGraphView.EventGroup group) {
        setContent(group);
    }

    /** True while the popup is shown. */
    public boolean isDisplayed() {
        return isPopupVisible();
    }

    /** Shows the graph's hovered group again. */
    public void updateContent() {
        refresh();
    }

    public boolean hasStackTrace() {
        return current != null;
    }

    public void refresh() {
        // setContent needs a non-null group from the graph.
        setContent(graph.getSelectedGroup());
    }
    
    /**
     * Several entries show the details panel with the combo, and selecting index 0 loads the first
     * stack. A single entry hides the panel, shows stack 0 directly and ends the label with "
     * in:". The group must not be null.
     */
    public void setContent(MonitorGraphView.EventGroup group) {
        
        current = group;
        
        String text;
        boolean multipleStacks = group.getEventCount() > 1;
        detailsPanel.setVisible(multipleStacks);
        
        if (multipleStacks) {
            text = "<html><nobr>" + group.getLabel() + "</nobr>";
            DefaultComboBoxModel model = new DefaultComboBoxModel(group.getEvents().toArray());
            stackCombo.setModel(model);
            stackCombo.setSelectedIndex(0);
        } else {
            text = "<html><nobr>" + group.getLabel() + " in:</nobr>";
            updateList(group.getStack(0));
        }
        hyperlinkPane.setText(text);        
    }
    
    private void updateList(long[] ids) {
        // Builds a fresh model each call, filled from the stack ids through
        // StackTraces.fillListFromIds.
        DefaultListModel listModel = new DefaultListModel();
        StackTraces.fillListFromIds((graph.getOwnerView().getModel()).getMainPanel(), listModel, ids);
        eventList.setModel(listModel);
    }

    private class TimestampCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Combo entries must be MonitorEntry objects; each is shown as its start time minus
            // the session timestamp, at microsecond precision.
            return super.getListCellRendererComponent(
                list,
                DurationFormat.formatDuration(
                    ((MonitorEntry)value).getTime() - 
                    graph.getOwnerView().getModel().getSessionController().getTimestamp(), 
                    true, 
                    DurationFormat.TimePrecision.MICROSECONDS),
                    index, 
                    isSelected, 
                    cellHasFocus);
        }
    }
}
