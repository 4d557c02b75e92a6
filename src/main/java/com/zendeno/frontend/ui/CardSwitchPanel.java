package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendView;
import com.ui.widgets.ToolbarAction;
import com.veltelin.wizard.widgets.PhaseCardLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A base class for a panel that can switch between a status display and its contents.
 *
 * @param <T> the model type
 */
public class CardSwitchPanel<T extends FrontendView> extends JPanel
{
    protected static final String DISABLED_CARD = "disabled";
    protected static final String ENABLED_CARD = "enabled";
    protected static final String SPLIT_CARD = "splitPaneEnabled";
    private static final Object DIVIDER_KEY = "lastDividerLocation";

    private TreeModelHolder<T> provider;
    private T model;
    private JSplitPane splitPane;
    private JButton button;
    private JLabel label;
    private JPanel header;
    private JPanel cards;
    private CardLayout cardLayout;
    private String currentCard;
    private JPanel bottomPanel;
    private JPanel topPanel;

    public CardSwitchPanel(T model, TreeModelHolder<T> provider)
    {
        this.model = model;
        this.provider = provider;
    }

    public TreeModelHolder<T> getProvider()
    {
        return provider;
    }

    protected void setProvider(TreeModelHolder<T> provider)
    {
        this.provider = provider;
    }

    public T getModel()
    {
        return model;
    }

    /**
     * Called when the model changed.
     */
    public void refresh()
    {
        configureModel();
        update();
    }

    /**
     * Called when the panel has been enabled or disabled.
     * @param enabled
     */
    public void onEnabledChanged(boolean enabled)
    {
        // empty
    }

    /**
     * Called when the enabled state has to be updated.
     */
    public void update()
    {
        // Requires initialize to have run, since cardLayout, label and button are created in
        // buildComponents.
        if (provider.isAvailable(model))
        {
            cardLayout.show(cards, currentCard);
            // Reports enabled only when a content card is shown and the panel itself is enabled.
            onEnabledChanged((currentCard.equals(ENABLED_CARD) || currentCard.equals(SPLIT_CARD)) && isEnabled());
        }
        else
        {
            label.setText(provider.getUnavailableMessage(model));
            ToolbarAction action = provider.getUnavailableAction(model);
            if (action == null)
            {
                label.setIcon(provider.getUnavailableIcon(model));
                button.setVisible(false);
            }
            else
            {
                label.setIcon(null);
                button.setVisible(true);
                Icon icon = (Icon)action.getValue(Action.SMALL_ICON);
                button.setAction(action);
                button.setText(null);
                button.setToolTipText(null);
                button.setIcon(icon == null ? provider.getUnavailableIcon(model) : icon);
                ToolbarAction.applyButtonSize(false, button);
            }
            cardLayout.show(cards, DISABLED_CARD);
            onEnabledChanged(false);
            // Models are reset only for a panel on screen, so hidden panels do not clear menus or
            // session state of the shared window.
            if (isShowing())
            {
                configureModel();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // setEnabled calls update, so it must not be called before initialize has built the cards.
        super.setEnabled(enabled);
        update();
    }

    /**
     * Same as {@link #initialize(String)} with an empty name.
     */
    protected void initialize()
    {
        initialize("");
    }

    /**
     * Initialize this panel.
     */
    protected void initialize(String name)
    {
        // Order matters: beforeBuild prepares state that buildComponents uses, and
        // layoutComponents adds the components buildComponents made.
        setName(name);
        beforeBuild();
        buildComponents();
        layoutComponents();
        afterBuild();
    }

    /**
     * Return the top panel.
     */
    protected JPanel getTopPanel()
    {
        return topPanel;
    }

    /**
     * Return the panel that holds the content of this view.
     */
    protected JPanel getContentPanel()
    {
        return topPanel;
    }

    /**
     * Return the bottom panel.
     */
    protected JPanel getBottomPanel()
    {
        return bottomPanel;
    }

    /**
     * Return the split panel or null if it is not enabled.
     */
    protected JSplitPane getSplitPane()
    {
        return splitPane;
    }

    protected void addCard(JComponent component, String id)
    {
        cards.add(component, id);
    }

    /**
     * Return the id of the current card, either {@value #DISABLED_CARD}, {@value #ENABLED_CARD} or {@value #SPLIT_CARD}.
     */
    protected String getCurrentCard()
    {
        return currentCard;
    }

    /**
     * Set the current card and update enabled state.
     */
    protected void setCurrentCard(String currentCard)
    {
        this.currentCard = currentCard;
        update();
    }

    /**
     * Return if the view uses a split pane.
     * Override and return true if this is the case.
     */
    protected boolean usesSplitPane()
    {
        return false;
    }

    /**
     * Called before building the components on the panel.
     */
    protected void beforeBuild()
    {
        // empty
    }

    /**
     * Create the components on this panel.
     */
    protected void buildComponents()
    {
        header = new JPanel(new GridBagLayout());
        header.setBackground(Color.white);
        label = new JLabel(" ");
        label.setIconTextGap(8);

        button = new JButton();
        button.setVisible(false);

        header.setBorder(BorderFactory.createLoweredBevelBorder());

        topPanel = new JPanel(new BorderLayout());
        // For a split pane, topPanel sits inside the split pane; otherwise it is the content card
        // itself.
        cards = new JPanel(cardLayout = new PhaseCardLayout());
        if (usesSplitPane())
        {
            bottomPanel = new JPanel(new BorderLayout());
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, topPanel, bottomPanel);
            currentCard = SPLIT_CARD;
        }
        else
        {
            currentCard = ENABLED_CARD;
        }
    }

    /**
     * Layout the components on this panel.
     */
    protected void layoutComponents()
    {
        setLayout(new BorderLayout());
        setFocusable(false);

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        Box box = Box.createHorizontalBox();
        box.add(button);
        box.add(Box.createHorizontalStrut(5));
        box.add(label);
        header.add(box, c);
        cards.add(header, DISABLED_CARD);

        if (usesSplitPane())
        {
            cards.add(splitPane, currentCard);
        }
        else
        {
            cards.add(topPanel, currentCard);
        }
        add(cards, BorderLayout.CENTER);
    }

    /**
     * Called after components have been created and laid out.
     */
    protected void afterBuild()
    {
        // empty
    }

    /**
     * Reset the model properties
     */
    protected void configureModel()
    {
        model.setMenus(FrontendView.EMPTY_MENU_ITEMS);
        model.setButtons(FrontendView.EMPTY_BUTTONS);
        model.getSessionState().reset(null);
    }

    /**
     * Set the split enabled true or false.
     * Keep the split pane location.
     */
    protected void setSplitEnabled(boolean splitEnabled)
    {
        // Only subclasses that return true from usesSplitPane have a split pane to toggle.
        if (!usesSplitPane()) throw new AssertionError();
        if (splitEnabled)
        {
            // Both branches return early when already in the requested state, so repeated calls do
            // not remove and re-add cards.
            if (currentCard.equals(SPLIT_CARD)) return;
            cards.remove(topPanel);
            currentCard = SPLIT_CARD;
            cards.add(splitPane, SPLIT_CARD);
            cardLayout.show(cards, SPLIT_CARD);
            topPanel.setVisible(true);
            splitPane.setTopComponent(topPanel);
            // The divider location is stored only when the split is turned off; enabling before
            // any disable unboxes a null and throws.
            splitPane.setDividerLocation((Integer)splitPane.getClientProperty(DIVIDER_KEY));
        }
        else
        {
            if (currentCard.equals(ENABLED_CARD)) return;
            // Remembers the divider before topPanel is taken out, so a later enable can put it
            // back.
            splitPane.putClientProperty(DIVIDER_KEY, splitPane.getDividerLocation());
            cards.remove(topPanel);
            splitPane.setTopComponent(null);
            currentCard = ENABLED_CARD;
            cards.add(topPanel, ENABLED_CARD);
            cardLayout.show(cards, ENABLED_CARD);
        }
    }
}
