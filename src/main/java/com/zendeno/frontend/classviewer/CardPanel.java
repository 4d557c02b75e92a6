/*
 * A panel that switches between two cards: a white card with an error icon and a message
 * explaining why the panel can't be used, and a content card that a subclass supplies. The
 * constructor runs fixed build steps, and subclasses add their own work through the before and
 * after hooks. The panel starts on the message card, and the subclass calls showContent or
 * showDisabled to switch.
 */
package com.zendeno.frontend.classviewer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * An abstract panel which has two cards. The first card shows a message
 * describing why the panel cannot be used. The second card shows content.
 */
public abstract class CardPanel extends JPanel
{
    private final static Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon");

    /**
     * Keys that CardLayout uses to find each card; add and show must use the same string.
     */
    private static final String DISABLED_CARD = "disabled";
    private static final String CONTENT_CARD = "content";

    private ClassViewer classViewer;
    private CardLayout cardLayout;
    private JPanel messagePanel;
    private JLabel messageLabel;

    public CardPanel(ClassViewer classViewer)
    {
        super();
        this.classViewer = classViewer;
        // The hooks and the abstract methods run inside this constructor, before any subclass
        // field initializer or constructor body has run.
        beforeBuild();
        // This must run before buildLayout, which adds the label created here.
        createMessagePanel();
        buildLayout();
        afterBuild();
    }
    
    protected ClassViewer getClassViewer()
    {
        return classViewer;
    }

    protected void beforeBuild()
    {
        // hook for subclasses
    }

    protected void createMessagePanel()
    {
        messagePanel = new JPanel(new GridBagLayout());
        messagePanel.setBackground(Color.white);
        messageLabel = new JLabel(getMessage(), errorIcon, SwingConstants.LEFT);
        messageLabel.setIconTextGap(12);
    }

    protected void buildLayout()
    {
        setLayout(cardLayout = new CardLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        // With no weights set, GridBagLayout keeps its single cell centred, so the message sits in
        // the middle of the white panel.
        messagePanel.add(messageLabel, c);
        add(messagePanel, DISABLED_CARD);
        add(createContentPanel(), CONTENT_CARD);
        cardLayout.show(this, DISABLED_CARD);
    }

    protected void afterBuild()
    {
    }

    protected void showDisabled()
    {
        cardLayout.show(this, DISABLED_CARD);
    }

    protected void showContent()
    {
        cardLayout.show(this, CONTENT_CARD);
    }

    protected abstract String getMessage();
    protected abstract JPanel createContentPanel();
}
