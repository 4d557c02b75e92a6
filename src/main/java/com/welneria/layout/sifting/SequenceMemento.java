/*
 * Declares the sequence-constraint operations and a fixed string key under which an owner graph
 * holds the constraint graph; the key is built once, when the interface is initialized.
 */
package com.welneria.layout.sifting;

/**
 * Interface class for sequence constraints management.
 */
public interface SequenceMemento {
	
	public static final Object MEMENTO_KEY = createMementoKey();

	public Object getMemento();

	public void restore();
	
	public void addBefore(Object entity, Object beforeEntity);
	
	public void addAfter(Object beforeEntity, Object afterEntity);

	public void pinFront(Object entity);
	
	public void pinBack(Object entity);

    static Object createMementoKey() {
		return "y.layout.hierarchic.incremental.SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";
	}

}
