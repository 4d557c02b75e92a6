/*
 * Specialises the method selection dialog for jclasslib MethodInfo entries. It supplies a renderer
 * that shows each method as its name followed by readable argument types taken from its
 * descriptor, together with a method icon.
 */
package com.zendeno.frontend.trigger.methods;

import com.ui.widgets.ThemedDialog;
import com.A.A.B.quicksearch.QuickSearchListCellRenderer;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.frontend.tree.view.Icons;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;

public class MethodListPanel extends MethodSelectionDialog<MethodInfo> {
  
  private static class MethodCellRenderer extends QuickSearchListCellRenderer {
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      MethodInfo methodInfo = (MethodInfo) value;
      // Stays <error> when reading the name or descriptor throws, so the list still draws that
      // row.
      String text = "<error>";
      try {
        text = methodInfo.getName() + SignatureParser.getVerboseArguments(methodInfo.getDescriptor());
      } catch (InvalidByteCodeException e) {
        e.printStackTrace();
      }
      // The built string, not the MethodInfo, is handed to the inherited renderer, which draws
      // that text. The method icon is then set on the same component.
      super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      setIcon(Icons.methodIcon);
      return this;
    }
       
  }

  public MethodListPanel(ThemedDialog parent) {
    super(parent);
  }

  @Override
  protected ListCellRenderer createCellRenderer() {
    return new MethodCellRenderer();  
  }

}
