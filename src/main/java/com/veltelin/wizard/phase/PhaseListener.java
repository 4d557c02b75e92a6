/*
 * Callback through which the wizard reports each phase change or wizard event by name.
 */
package com.veltelin.wizard.phase;

public interface PhaseListener {
    void onPhaseChanged(String phase);
}
