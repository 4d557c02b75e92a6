/*
 * Filter bar for the contention table. The base panel supplies the filter mode choice and name
 * matching, and this class adds a threshold spinner in milliseconds. Any spinner change asks the
 * view to refresh its table, which rereads the mode, threshold and matchers in
 * ContentionTableModel.filterRows.
 */
package com.zendeno.frontend.views.monitors.usage;

import com.zendeno.frontend.trace.FilterPanelBase;

import java.awt.GridBagConstraints;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ThresholdFilterPanel extends FilterPanelBase {
   /**
    * Mode values follow the order of getFilterModes() and are the numbers filterRows tests.
    */
   public final static int MODE_WAITING_AND_BLOCKING = 0;
   public final static int MODE_WAITING_ONLY = 1;
   public final static int MODE_BLOCKING_ONLY = 2;

   private JSpinner thresholdSpinner;
   private MonitorContentionView view;

   public ThresholdFilterPanel(MonitorContentionView view) {
      super(view);
      this.view = view;
   }

   public int getThreshold() {
      // The cast holds because the model starts at Integer 0 with an Integer minimum and step, so
      // its values stay Integer.
      return (Integer) thresholdSpinner.getValue();
   }

   @Override
   protected String[] getFilterModes() {
      return new String[]{
         "Waiting and blocking",
         "Waiting only",
         "Blocking only"
      };
   }

   @Override
   protected String getEntityName() {
      return "monitors";
   }

   @Override
   protected void onThresholdChanged() {
      view.refreshTable();
   }

   @Override
   protected void createControls() {
      super.createControls();

      SpinnerNumberModel thresholdModel = new SpinnerNumberModel();
      // The minimum is 0 and there is no maximum. 0 means no threshold, and each arrow click moves
      // the value by 100 ms.
      thresholdModel.setMinimum(0);
      thresholdModel.setStepSize(100);
      thresholdSpinner = new JSpinner(thresholdModel);
      ((JSpinner.DefaultEditor) thresholdSpinner.getEditor()).getTextField().setColumns(4);
   }

   @Override
   protected void addListeners() {
      super.addListeners();

      thresholdSpinner.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            onThresholdChanged();
         }
      });
   }

   @Override
   protected void layoutControls(GridBagConstraints cns) {
      add(new JLabel("Threshold in ms: "), cns);
      add(thresholdSpinner, cns);
      add(Box.createHorizontalStrut(3), cns);
   }

   @Override
   protected void resetControls() {
      super.resetControls();
      // Setting 0 fires the change listener when the value differs, which refreshes the table.
      thresholdSpinner.setValue(0);
   }


}
