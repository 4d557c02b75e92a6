/*
 * Shows a prompt and a searchable list and lets the user pick items, optionally narrowed by a
 * filter field under the list. The constructors store their arguments and then build the UI.
 * createButtons creates the list, scroll pane, prompt label and filter, and createContent lays
 * them out. OK is enabled only while a row is selected, a double click confirms, and by default
 * hiding a shown dialog disposes it.
 */
package com.ui.widgets;

import com.A.A.B.quicksearch.SearchableList;
import com.jidesoft.list.QuickListFilterField;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ListSelectionDialog<E> extends ButtonDialog {
  private int dialogWidth;
  private int dialogHeight;
  private JList list;
  private List<E> items;
  private JScrollPane scrollPane;
  private QuickListFilterField filterField;
  private String title;
  private String prompt;
  private JLabel promptLabel;

  /**
   * Picks the constructor by owner type; any other Window, null included, raises a
   * RuntimeException.
   */
  public static <E> ListSelectionDialog create(Window owner, List<E> items, String title, String prompt,
                                               int dialogWidth, int dialogHeight) {
    if (owner instanceof BaseFrame) {
      return new ListSelectionDialog<E>((BaseFrame) owner, items, title, prompt, dialogWidth, dialogHeight);
    }
    else if (owner instanceof ThemedDialog) {
      return new ListSelectionDialog<E>((ThemedDialog) owner, items, title, prompt, dialogWidth, dialogHeight);
    }
    else {
      throw new RuntimeException("owner must be a CustomFrame or CustomDialog");
    }
  }

  protected ListSelectionDialog(BaseFrame owner, List<E> items, String title, String prompt,
                                int dialogWidth, int dialogHeight) {
    super(owner);
    init(items, title, prompt, dialogWidth, dialogHeight);
  }

  protected ListSelectionDialog(ThemedDialog owner, List<E> items, String title, String prompt,
                                int dialogWidth, int dialogHeight) {
    super(owner);
    init(items, title, prompt, dialogWidth, dialogHeight);
  }

  @Override
  protected String getHelpKey() {
    return null;
  }

  @Override
  protected String getDialogTitle() {
    return title;
  }

  @SuppressWarnings({"unchecked"})
  public E getSelectedValue() {
    return (E) list.getSelectedValue();
  }

  @SuppressWarnings({"unchecked"})
  public List<E> getSelectedValues() {
    Object[] values = list.getSelectedValues();
    List<E> result = new ArrayList<E>(values.length);
    for (Object value : values) {
      result.add((E) value);
    }
    return result;
  }

  public void setPromptText(String text) {
    promptLabel.setText(text);
  }

  @Override
  public void setVisible(boolean visible) {
    // Hiding a visible dialog hides it and then disposes it unless isDisposeOnHide returns false;
    // hiding an invisible one falls to the plain super call below.
    if (!visible && isVisible()) {
      super.setVisible(visible);
      if (isDisposeOnHide()) {
        dispose();
      }
    }
    else {
      if (visible) {
        // A fresh selection model drops any selection from a previous showing, so the selection
        // mode has to be set again on it.
        list.setSelectionModel(new DefaultListSelectionModel());
        list.setSelectionMode(getSelectionMode());
        list.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        // OK stays disabled until the selection listener sees a selected row.
        getOkButton().setEnabled(false);
        setBounds(getCenteredBounds());
      }
      super.setVisible(visible);
    }
  }

  @SuppressWarnings({"unchecked"})
  public void setItems(List<E> items) {
    // Items go into the underlying model even when a filter wraps it. The filter's display model
    // is then refreshed so that the shown rows follow.
    DefaultListModel listModel = getListModel();
    listModel.removeAllElements();
    for (Object item : items) {
      listModel.addElement(item);
    }
    if (isFilterEnabled()) {
      filterField.getDisplayListModel().refresh();
    }
  }

  protected JList getList() {
    return list;
  }

  /**
   * The items found so far.
   */
  protected ListModel getResultList() {
    return getListModel();
  }

  protected DefaultListModel getListModel() {
    // With a filter the JList holds the filter's display model, so the editable DefaultListModel
    // is taken from the filter instead.
    return filterField == null ? (DefaultListModel) list.getModel() : (DefaultListModel) filterField.getListModel();
  }

  protected int getSelectionMode() {
    return ListSelectionModel.SINGLE_SELECTION;
  }

  protected boolean isDisposeOnHide() {
    return true;
  }

  @Override
  protected int getBaseWidth() {
    return dialogWidth;
  }

  @Override
  protected int getBaseHeight() {
    return dialogHeight;
  }

  protected String getExtraRowConstraints() {
    return "[]";
  }

  protected void customizeLayout(JPanel panel) {
  }

  private void init(List<E> items, String title, String prompt, int dialogWidth, int dialogHeight) {
    // Fields are set before initDialog so that the UI-building methods see the items, title,
    // prompt and sizes; shouldBuildUi returning false skips building here.
    this.items = items;
    this.title = title;
    this.prompt = prompt;
    this.dialogWidth = dialogWidth;
    this.dialogHeight = dialogHeight;
    if (shouldBuildUi()) {
      initDialog();
    }
  }

  protected boolean shouldBuildUi() {
    return true;
  }

  @Override
  @SuppressWarnings({"unchecked"})
  protected JComponent createContent() {
    // With the filter on and the default extra constraints this gives "[][grow][][]", and with the
    // filter off "[][grow][]". Rows hold prompt, list, hint and then the filter.
    JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]",
        "[][grow]" + (isFilterEnabled() ? "[]" : "") + getExtraRowConstraints()));
    panel.add(promptLabel, "split, aligny center");
    JComponent extra = createExtraComponent();
    if (extra != null) {
      // An optional subclass component shares the prompt's row, pushed to the right.
      panel.add(extra, "gapleft push");
    }
    panel.add(scrollPane, "newline, grow, wrap");
    JLabel hint = new JLabel("Type into the list to start search");
    hint.setEnabled(false);
    panel.add(hint, "wrap");
    if (isFilterEnabled()) {
      panel.add(new JLabel("Filter: "), "split");
      panel.add(filterField, "growx, wrap");
    }

    customizeLayout(panel);

    return panel;
  }

  @Override
  @SuppressWarnings({"unchecked"})
  protected void createButtons() {
    super.createButtons();

    // The plain DefaultListModel passed here is what getListModel returns while there is no
    // filter.
    list = new SearchableList(new DefaultListModel());
    list.setSelectionMode(getSelectionMode());
    scrollPane = new JScrollPane(list);
    getOkButton().setEnabled(false);
    promptLabel = new JLabel(prompt);
    if (isFilterEnabled()) {
      // The filter wraps the original model, and the list switches to the filter's display model.
      filterField = new QuickListFilterField(list.getModel());
      list.setModel(filterField.getDisplayListModel());
    }
    // Items are loaded after the filter exists so that setItems can refresh its display model.
    if (items != null) {
      setItems(items);
    }
  }

  @Override
  protected void addListeners() {
    super.addListeners();
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Index -1 means nothing is selected, so OK follows whether a row is selected.
        getOkButton().setEnabled(list.getSelectedIndex() > -1);
      }
    });
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A double click on a selected item closes the dialog as OK does.
        if (e.getClickCount() == 2 && list.getSelectedIndex() > -1) {
          confirm();
        }
      }
    });
  }

  protected JComponent createExtraComponent() {
    return null;
  }

  protected boolean isFilterEnabled() {
    return true;
  }
}
