/*
 * Listens for property change and vetoable change events from other objects and passes each one on
 * through the base class's fire methods, using the source given at construction. Vetoable events
 * use the two-argument fire with false.
 */
package com.welneria.obf.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * Forwards property change and vetoable change events.
 */
class PropertyChangeForwarder
	extends PropertyChangeBase
	implements PropertyChangeListener, VetoableChangeListener {
	public PropertyChangeForwarder(Object source) {
		super(source);
	}
	
	//----------------------------------------------------------------------
	// Forwarding property change events.
	//----------------------------------------------------------------------	
	public void propertyChange(PropertyChangeEvent e) {
		fire(e);
	}

	public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
		fire(e, false);		
	}
}
