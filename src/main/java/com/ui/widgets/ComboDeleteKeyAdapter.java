package com.ui.widgets;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.MutableComboBoxModel;
import javax.swing.plaf.basic.ComboPopup;

/**
 * When added to an editable combo box, this adapter lets the user
 * delete the currently selected item when the DELETE key is pressed.
 */
public class ComboDeleteKeyAdapter extends KeyAdapter {

    private JComboBox m_comboBox;
    private ItemRemovalListener m_listener;
    
    /**
     * Adds a delete key adapter to this combo box. If the item is removed, 
     * the notification listener is called; <code>listener</code> can be
     * <code>null</code>.
     * @param comboBox the editable combo box
     * @param listener the listener to be notified
     */
    public static void install(JComboBox comboBox, ItemRemovalListener listener) {
        // The listener is attached to the editor component, so only editable combo boxes, which
        // supply keys through their editor, get this behaviour.
        comboBox.getEditor().getEditorComponent().addKeyListener(new ComboDeleteKeyAdapter(comboBox, listener));
    }

    /**
     * Creates an adapter that will manage an editable combo box.
     * @param comboBox the combo box
     * @param listener a listener for "removal" events. This parameter can be
     *      <code>null</code>.
     */
    public ComboDeleteKeyAdapter(JComboBox comboBox, ItemRemovalListener listener) {
        m_comboBox = comboBox;
        m_listener = listener;
    }
    
    public void keyPressed(KeyEvent evt) {
        // Items can only be removed while the popup is showing
        if (m_comboBox.isPopupVisible()) {
            if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
                // Assumes that a menu path is selected while the popup is visible; an empty path
                // would throw here.
                MenuElement path[] = MenuSelectionManager.defaultManager().getSelectedPath();
                // the last element in the array must be the popup menu
                ComboPopup popup = (ComboPopup) path[path.length - 1];
                JList list = popup.getList();
                int index = list.getSelectedIndex();

                // Throws ClassCastException if the combo box model is not a MutableComboBoxModel.
                if (index >= 0) {
                    ((MutableComboBoxModel) m_comboBox.getModel()).removeElementAt(index);
                    int removedIndex = index;
                    // Adjust the index if the last item was removed
                    if (list.getModel().getSize() == index && index > 0) index--;
                    // After the last item is removed, the selection moves up one; for example,
                    // removing index 2 of 3 selects index 1.
                    list.setSelectedIndex(index);

                    evt.consume();
                    
                    if (m_listener != null) {
                        // The listener receives the index that was removed, which
                        // may differ from the index that is selected after removal.
                        m_listener.onItemRemoved(removedIndex);
                    }
                }
                
            }
        }        
    }
    
    /**
     * Interface implemented by editors that wish to be notified when
     * an item is removed.
     */
    public interface ItemRemovalListener {
        /**
         * Called when an item is removed.
         * @param index the item index
         */
        void onItemRemoved(int index);
    }
}
