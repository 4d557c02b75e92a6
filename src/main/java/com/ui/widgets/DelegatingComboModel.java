/*
 * Combo box model that keeps its element list in a delegate model and the selected item in a
 * private DefaultComboBoxModel. Two of these over one delegate can share the same elements and
 * still hold different selections. Reads and edits of elements go straight to the delegate, and
 * selection reads and writes touch only the local model.
 */
package com.ui.widgets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Provides a combo box model that delegates its elements to a mutable model
 * but maintains the selection locally.
 *
 */
public class DelegatingComboModel
    implements MutableComboBoxModel
{
  private MutableComboBoxModel delegate;
  /**
   * Holds no elements. It only stores the selected item and fires the change event when a new item
   * is selected.
   */
  private DefaultComboBoxModel selection;

  public DelegatingComboModel(MutableComboBoxModel delegate) {
    this.delegate = delegate;
    selection = new DefaultComboBoxModel();
  }

  /*
   * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
   */
  public void setSelectedItem(Object anObject) {
    selection.setSelectedItem(anObject);
  }

  /*
   * @see javax.swing.ComboBoxModel#getSelectedItem()
   */
  public Object getSelectedItem() {
    return selection.getSelectedItem();
  }

  /*
   * @see javax.swing.ListModel#getSize()
   */
  public int getSize() {
    return delegate.getSize();
  }

  /*
   * @see javax.swing.ListModel#getElementAt(int)
   */
  public Object getElementAt(int index) {
    return delegate.getElementAt(index);
  }

  /*
   * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
   */
  public void addListDataListener(ListDataListener l) {
    // Registers the listener with both models, so it hears element changes from the delegate and
    // selection changes from the local model. Removal below undoes both.
    delegate.addListDataListener(l);
    selection.addListDataListener(l);
  }

  /*
   * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
   */
  public void removeListDataListener(ListDataListener l) {
    delegate.removeListDataListener(l);
    selection.removeListDataListener(l);
  }

  /*
   * @see javax.swing.MutableComboBoxModel#addElement(java.lang.Object)
   */
  public void addElement(Object anObject) {
    delegate.addElement(anObject);
  }

  /*
   * @see javax.swing.MutableComboBoxModel#removeElement(java.lang.Object)
   */
  public void removeElement(Object anObject) {
    // The local selection is not touched here, so it can still name an element the delegate no
    // longer holds.
    delegate.removeElement(anObject);
  }

  /*
   * @see javax.swing.MutableComboBoxModel#insertElementAt(java.lang.Object,
   * int)
   */
  public void insertElementAt(Object anObject, int index) {
    delegate.insertElementAt(anObject, index);
  }

  /*
   * @see javax.swing.MutableComboBoxModel#removeElementAt(int)
   */
  public void removeElementAt(int index) {
    delegate.removeElementAt(index);
  }
}
