package com.zendeno.frontend.views.card;

import com.veltelin.wizard.widgets.PhaseCardLayout;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.FrontendApplication;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.EventQueue;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Has a single panel containing multiple "cards" as a child.
 * By default an "Empty Card" is shown.
 */
public abstract class CardPanelView<F extends FrontendView> extends DockableView<F> {

  private static final String EMPTY_CARD = "emptyCard";
  private JPanel cardPanel;
  private CardLayout cardLayout;
  // panel to show when there is nothing to display
  private RecordNoticePanel emptyPanel;
  /**
   * Starts as EMPTY_CARD, which layoutComponents registers. Until then getCurrentCard returns
   * null.
   */
  private String currentCard = EMPTY_CARD;
  private Map<String, AbstractCardPanel> cards = new HashMap<>();

  public CardPanelView(ComparisonSettings<F> config) {
    super(config);
  }

  public CardPanelView(ComparisonSettings<F> config, TreeModelHolder<F> tree) {
    super(config, tree);
  }

  //ViewCallbacks
  @Override
  public void hideView() {
    super.hideView();
    // The empty panel's action is fitAction in ActionCardView, so this also enables the matching
    // menu and toolbar entries. These callbacks need buildComponents to have created emptyPanel.
    emptyPanel.getAction().setEnabled(!isBusy());
  }

  @Override
  public void resetView() {
    super.resetView();
    emptyPanel.getAction().setEnabled(false);
    showEmptyCard();
  }

  @Override
  public void showView() {
    super.showView();
    emptyPanel.getAction().setEnabled(!isBusy());
  }

  @Override
  public void startView() {
    super.startView();
    // Needs layoutComponents to have registered the current card, or getCurrentCard returns null.
    refreshCurrentCard();
  }

  protected void refreshCurrentCard() {
    getCurrentCardPanel().refresh();
  }

  public boolean isCacheable() {
    return true;
  }

  //implementation

  @Override
  public JMenuItem[] getMenuItems() {
    JMenuItem[] menus = getCurrentCardPanel().getMenuItems();
    // A null from the card means it has no items of its own, so the view's defaults are used.
    if (menus != null)
      return menus;
    return super.getMenuItems();
  }

  @Override
  public AbstractButton[] getButtons() {
    AbstractButton[] buttons = getCurrentCardPanel().getToolbarButtons();
    if (buttons != null)
      return buttons;
    return super.getButtons();
  }

  // Name of items being viewed, displayed in empty panel
  public String getItemName() {
    return "statistics";
  }

  // Is item name plural - changes the wording of the empty panel
  public boolean isPlural() {
    return false;
  }

  // returns name of visible Card
  protected String getCurrentCardName() {
    return currentCard;
  }

  protected AbstractCardPanel getCurrentCardPanel() {
    return cards.get(currentCard);
  }

  /**
   * The name is both the layout key and the map key. showCard and getCurrentCard agree only while
   * the two match.
   */
  protected void addCard(AbstractCardPanel card, String name) {
    cardPanel.add(card, name);
    cards.put(name, card);
  }

  // show a card by name, on the event dispatch thread
  protected void showCard(final String name) {
    // currentCard changes only when this runs. Off the event thread, getCurrentCardName returns
    // the old name until the queued task executes.
    Runnable r = new Runnable() {
      public void run() {
        cardLayout.show(cardPanel, name);
        currentCard = name;
      }
    };
    if (EventQueue.isDispatchThread()) {
      r.run();
    } else {
      FrontendApplication.runOnEventThread(r);
    }
  }

  /**
   * Shows the empty card - with the message indicating there's nothing there
   */
  protected void showEmptyCard() {
    showCard(EMPTY_CARD);
  }

  /**
   * Create the panel to display when there is nothing to show
   */
  protected abstract RecordNoticePanel createEmptyPanel();

  /**
   * Whether the view is busy; the empty panel's action stays disabled while it is
   */
  protected boolean isBusy() {
    return false;
  }

  @Override
  protected void buildComponents() {
    super.buildComponents();
    cardLayout = new PhaseCardLayout();
    cardPanel = new JPanel(cardLayout);
    emptyPanel = createEmptyPanel();
  }

  @Override
  protected void layoutComponents() {
    super.layoutComponents();

    // The empty card is registered first, so the initial currentCard resolves to a real card.
    addCard(emptyPanel, EMPTY_CARD);
    JPanel topPanel = getTopPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(cardPanel, BorderLayout.CENTER);
  }

}
