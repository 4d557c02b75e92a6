/*
 * Bundles the settings used for comparison views, a telemetry graph config, objects comparison,
 * allocation and CPU hotspot, and CPU and allocation call-tree settings, plus a shared
 * ConfigSection, and persists them as one XML block. saveTo appends a comparisonSettings element
 * holding a viewSettings element with every view's settings, followed by the shared section, and
 * loadFrom reads that same layout back. Listeners registered here receive change-started and
 * change-finished events only when callers fire them around a change. Several getters are aliases
 * that return the same objects.
 */
package com.zendeno.frontend.settings3;

import com.zendeno.frontend.settings2.ChangeListener2;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ConfigBase;
import com.zendeno.frontend.settings2.ConfigSection;
import com.zendeno.frontend.settings.views.SnapshotGraphConfig;
import com.zendeno.frontend.settings.hotspots.AllocationCalltreeSettings;
import com.zendeno.frontend.settings.hotspots.AllocationHotspotsSettings;
import com.zendeno.frontend.settings.hotspots.CpuCalltreeSettings;
import com.zendeno.frontend.settings.hotspots.CpuHotspotsSettings;
import com.zendeno.frontend.settings.hotspots.HotspotSettings;
import com.zendeno.frontend.settings.hotspots.ObjectsComparisonSettings;

import java.util.LinkedList;

import org.jdom.Element;

public class ComparisonSettings extends ConfigBase {
	private static final String COMPARISON_SETTINGS_TAG = "comparisonSettings";

	private static final String VIEW_SETTINGS_TAG = "viewSettings";

	private static final String TELEMETRY_TAG = "telemetry";

	private SnapshotGraphConfig telemetry;

	private ObjectsComparisonSettings primarySettings;

	private AllocationHotspotsSettings secondarySettings;

	private CpuHotspotsSettings tertiarySettings;

	private CpuCalltreeSettings filterSettings;

	private AllocationCalltreeSettings scopeSettings;

	private ConfigSection sharedSettings;

	/**
	 * Kept in registration order; each fire method notifies listeners in that order, all with one
	 * shared event.
	 */
	private LinkedList<ChangeListener2> listeners = new LinkedList<ChangeListener2>();

	public ComparisonSettings() {
		// All parts are created eagerly, so every getter returns a non-null object even before any
		// load.
		this.telemetry = new SnapshotGraphConfig("telemetry");
		this.primarySettings = new ObjectsComparisonSettings();

		this.secondarySettings = new AllocationHotspotsSettings();

		this.tertiarySettings = new CpuHotspotsSettings();

		this.filterSettings = new CpuCalltreeSettings();

		this.scopeSettings = new AllocationCalltreeSettings();

		this.sharedSettings = new ConfigSection();
	}

	public void addListener(ChangeListener2 listener) {
		this.listeners.addLast(listener);
	}

	public void removeListener(ChangeListener2 listener) {
		this.listeners.remove(listener);
	}

	public void fireChangeStarted(String type) {
		ChartEvent e = new ChartEvent(this, type);
		for (ChangeListener2 listener : this.listeners) {
			listener.onChangeStarted(e);
		}
	}

	public void fireChangeFinished(String type) {
		ChartEvent e = new ChartEvent(this, type);
		for (ChangeListener2 listener : this.listeners) {
			listener.onChangeFinished(e);
		}
	}

	public SnapshotGraphConfig getTelemetry() {
		return this.telemetry;
	}

	public ObjectsComparisonSettings getPrimarySettings() {
		return this.primarySettings;
	}

	public AllocationHotspotsSettings getSecondarySettings() {
		return this.secondarySettings;
	}

	public CpuHotspotsSettings getTertiarySettings() {
		return this.tertiarySettings;
	}

	public AllocationCalltreeSettings getScopeSettings() {
		return this.scopeSettings;
	}

	public CpuCalltreeSettings getFilterSettings() {
		return this.filterSettings;
	}

	/**
	 * The methods from here to getCalltreeSettings are aliases; each returns the same instance as
	 * one of the plain getters, so changes made through any name affect a single object.
	 */
	public SnapshotGraphConfig getTelemetryComparison() {
		return getTelemetry();
	}

	public ObjectsComparisonSettings getObjectsComparison() {
		return getPrimarySettings();
	}

	public ObjectsComparisonSettings getObjectsComparisonSettings() {
		return getPrimarySettings();
	}

	public AllocationHotspotsSettings getAllocationHotspotsComparison() {
		return getSecondarySettings();
	}

	public CpuHotspotsSettings getCpuHotspotsComparison() {
		return getTertiarySettings();
	}

	public HotspotSettings getHotspotSettings() {
		return getTertiarySettings();
	}

	public AllocationCalltreeSettings getAllocationCallTreeComparison() {
		return getScopeSettings();
	}

	public AllocationCalltreeSettings getAllocationCalltreeSettings() {
		return getScopeSettings();
	}

	public CpuCalltreeSettings getCpuCallTreeComparison() {
		return getFilterSettings();
	}

	public CpuCalltreeSettings getCalltreeSettings() {
		return getFilterSettings();
	}

	public ConfigSection getSharedSettings() {
		return this.sharedSettings;
	}

	@Override
	public void saveTo(Element parent) {
		// Does not call super.saveTo; all content lives in the new comparisonSettings element,
		// which is added to parent even if parent already holds one.
		Element viewSettingsElement = new Element("comparisonSettings");

		Element c = new Element("viewSettings");
		// All six views write into the one viewSettings element, and loadFrom hands that same
		// element to each view in the same order.
		this.telemetry.saveTo(c);
		this.primarySettings.saveTo(c);

		this.secondarySettings.saveTo(c);

		this.tertiarySettings.saveTo(c);

		this.filterSettings.saveTo(c);

		this.scopeSettings.saveTo(c);
		viewSettingsElement.addContent(c);

		this.sharedSettings.saveTo(viewSettingsElement);
		parent.addContent(viewSettingsElement);
	}

	@Override
	public void loadFrom(Element parent) {
		// getChild returns the first comparisonSettings child; without one the method returns and
		// every part keeps its current values.
		Element viewSettingsElement = parent.getChild("comparisonSettings");
		if (viewSettingsElement == null) {
			return;
		}
		Element child = viewSettingsElement.getChild("viewSettings");
		if (child != null) {
			this.telemetry.loadFrom(child);
			this.primarySettings.loadFrom(child);

			this.secondarySettings.loadFrom(child);

			this.tertiarySettings.loadFrom(child);

			this.filterSettings.loadFrom(child);

			this.scopeSettings.loadFrom(child);
		}

		// Shared settings load even when viewSettings is absent, matching saveTo, which writes
		// them beside that element rather than inside it.
		this.sharedSettings.loadFrom(viewSettingsElement);
	}
}
