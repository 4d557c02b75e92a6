/*
 * Carries a source and a flag; ClassPickerDialog.onRescan treats true as a request to rebuild its
 * tree model.
 */
package com.app.ui.classpath;

import java.util.EventObject;

public class RescanEvent extends EventObject {
   private boolean rescan;

   public RescanEvent(Object source, boolean rescan) {
      super(source);
      this.rescan = rescan;
   }

   public boolean getRescan() {
      return rescan;
   }
}
