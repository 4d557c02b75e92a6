/*
 * Wizard page that lists every series of the chosen telemetry as checkable rows and records which
 * metrics the comparison should plot. createComponents builds the telemetry from the owner's type
 * and checks the series of its default metric, and the validator needs at least one checked row.
 * Options arrive as a comma-separated list of metric keys through loadOptions and are written out
 * by addOptions. addFeedLineTypes hands the checked metrics to the comparison context.
 */
package com.zendeno.frontend.compare.options;

import com.A.A.B.tree.CheckTree;
import com.A.A.B.tree.CheckableValue;
import com.zendeno.core.timeline.OffToggle;
import com.zendeno.core.timeline.Series;
import com.zendeno.core.charts.Metric;
import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.compare.PageValidator;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;

public class MeasurementsPage extends WizardPage
    {
        private static final String PAGE_NAME = MeasurementsPage.class.getName();
        private static final String MEASUREMENTS_KEY = "measurements";
        /**
         * Kept with its concrete type because createComponents needs its getTelemetryType.
         */
        private TelemetryComparison owner;
        private CheckTree measurementList;
        private JScrollPane scrollPane;
        /**
         * Telemetry instance created only to read its series and default metric; set in
         * createComponents.
         */
        private TelemetryBase telemetry;
        /**
         * One row per entry of allMeasurements; the check state of these rows is the page's
         * selection.
         */
        private List<CheckableValue<Series>> measurementRows;
        private ArrayList<Series> allMeasurements;
        public static final String FEED_LINE_TYPES_KEY = "feedLineTypes";
        
        public MeasurementsPage(TelemetryComparison parent)
        {
            super(parent, PAGE_NAME);
            this.owner = parent;
            init();
        }

        public void addFeedLineTypes(ComparisonContext context)
        {
            // The settings entry has a null label and holds the metrics of the checked rows.
            context.getParameters().put(FEED_LINE_TYPES_KEY, new SettingsMap(null, getSelectedMeasurements()));
        }

        public void addOptions(List<Descriptor2> lines)
        {
            // Joins the keys of all measurements, not only the checked ones, with commas; series
            // with keys a, b and c give "a,b,c".
            StringBuffer measuementString = new StringBuffer();
            for (Series s: allMeasurements)
            {
                if (measuementString.length() > 0)
                {
                    measuementString.append(',');
                }
                measuementString.append(s.getMetric().getKey());
            }
            
            lines.add(new Descriptor2(MEASUREMENTS_KEY, measuementString.toString(), "Measurements that are shown in the comparison graph. Concatenate multiple values " +
            		"with commas. The default value is '" + telemetry.getDefaultMetric().getKey() + "'."));
        }

        public boolean loadOptions(Properties properties, ExportTarget.ExportFormat format)
        {
            // Parsing happens before any row is touched, so an unknown key returns false and
            // leaves the current checks as they are.
            List<Metric> metrics = parseMeasurements(properties.getProperty(MEASUREMENTS_KEY, null));
            if (metrics == null)
            {
                return false;
            }

            // All rows are unchecked first, so only the loaded metrics end up checked.
            for (CheckableValue<Series> row: measurementRows)
            {
                row.setChecked(false, false);
            }
            for (Metric m: metrics)
            {
                selectMeasurement(m);
            }
            
            return true;
        }

        private void selectMeasurement(Metric metric)
        {
            for (CheckableValue<Series> row: measurementRows)
            {
                // Identity comparison works because findMeasurement returns the Metric object
                // taken from allMeasurements; only the first matching row is checked.
                if (row.getValue().getMetric() == metric)
                {
                    row.setChecked(true, false);
                    return;
                }
            }
        }

        private List<Metric> parseMeasurements(String measurements)
        {
            List<Metric> list = new ArrayList<Metric>();
            if (measurements == null)
            {
                // Without the option only the default metric is selected.
                list.add(telemetry.getDefaultMetric());
            }
            else
            {
                // Each comma-separated part must equal a metric key exactly, with no trimming, so
                // "a, b" looks for " b" and fails.
                for (String m: measurements.split(","))
                {
                    Metric metric = findMeasurement(m);
                    if (metric == null)
                    {
                        System.out.println("Could not find measurement with name \"" + m + "\"");
                        // One unknown name rejects the whole list.
                        return null;
                    }
                    list.add(metric);
                }
            }
            return list;
        }

        private Metric findMeasurement(String name)
        {
            for (Series s: allMeasurements)
            {
                Metric metric = s.getMetric();
                if (metric.getKey().equals(name))
                {
                    return metric;
                }
            }
            return null;
        }

        public String getTitle()
        {
            return "Compared measurements";
        }

        protected String getDescription()
        {
            return "Choose what measurements should be compared";
        }

        protected PageValidator createValidator()
        {
            return new PageValidator(getName()) {
                public boolean validate(AnalysisTask task)
                {
                    // Finishing with no checked row is refused and focus goes to the tree.
                    if (CheckableValue.valuesOfChecked(measurementRows).isEmpty())
                    {
                        reportError("Please select at least one measurement.");
                        focus(measurementList);
                        return false;
                    }
                    return true;
                }
            };
        }

        protected void createComponents()
        {
            super.createComponents();
            
            measurementList = new CheckTree();
            scrollPane = new JScrollPane(measurementList);
            
            telemetry = owner.getTelemetryType().createTelemetry(OffToggle.getInstance());
            allMeasurements = new ArrayList<Series>(telemetry.getSeriesMap().values());
            ArrayList<Series> checkedList = new ArrayList<Series>(1);
            // The default series is looked up in the series map by the default metric's index, so
            // it starts as the only checked row.
            checkedList.add(telemetry.getSeriesMap().get(telemetry.getDefaultMetric().getIndex()));
            measurementRows = CheckableValue.createItems(allMeasurements, checkedList, measurementList);
            measurementList.setItems(measurementRows);
        }

        protected void layoutComponents(GridBagConstraints c)
        {
            addText("There are several separate measurements for the selected telemetry. Please select which measurements should be compared:\n", c);
            // Only the scroll pane gets vertical weight, so it takes up the page's extra height.
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
            add(scrollPane, c);
            c.gridy++;
        }

        protected boolean isFilterable()
        {
            return false;
        }

        private List<Metric> getSelectedMeasurements()
        {
            List<Series> selectedSeries = CheckableValue.valuesOfChecked(measurementRows);
            List<Metric> selectedMetrics = new ArrayList<Metric>(selectedSeries.size());
            for (Series s: selectedSeries)
            {
                selectedMetrics.add(s.getMetric());
            }
            return selectedMetrics;
        }
    }
