package com.welneria.layout.sifting;

import java.util.Comparator;

/**
 * Holds a key that is sorted either by its natural order or by a comparator,
 * together with a weight, size bounds and placement values.
 */
public class OrderedItem implements Comparable {

	/**
	 * A null comparator means the key is ordered by its natural order.
	 */
	private Comparator comparator;
	   
	private Object key;

	private boolean enabled = true;
	
	private double weight;
	
	private double minimum;
	
	private double maximum;
	
	private double width;
	
	private double offset;
	
	private double limit;
	
	private int index = -1;
	
	/** Constructs an item to sort based on the <code>Comparable</code> key. */
	public OrderedItem(Comparable key) {
		// Null keys are rejected up front so compareTo never receives a null key.
		if (key == null)
			throw new NullPointerException();
		this.key = key;
		comparator = null;
	}
	   
	/**
	 * Constructs an item to sort based on the given key and comparator. The
	 * comparator may only be <code>null</code> if the key is
	 * <code>Comparable</code>.
	 */
	public OrderedItem(Object key, Comparator comparator) {
		if (key == null)
			throw new NullPointerException();
		// A non-Comparable key needs a comparator, because compareTo would otherwise fail with a
		// cast error.
		if (!(key instanceof Comparable)) {
			if (comparator == null)
				throw new NullPointerException();
		}
		this.key = key;
		this.comparator = comparator;
	}

	/** Returns <code>true</code> if this item is enabled. */
	public boolean isEnabled() {
		return this.enabled;
	}

	/** Enables or disables this item. */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Sets the key used for sorting. Without a comparator the key must be
	 * <code>Comparable</code>.
	 */
	public void setKey(final Object key) {
		// A comparator set later cannot be removed, since setComparator rejects null. A
		// non-Comparable key therefore stays usable.
		if ((getComparator() == null) && (!(key instanceof Comparable)))
			throw new IllegalArgumentException("Object must be Comparable if no comparator is set!");
		this.key = key;
	}
	
	/** Returns the key used for sorting. */
	public Object getKey() {
		return this.key;
	}
	
	/** Sets the weight of this item, which must lie between 0 and 1. */
	public void setWeight(final double weight) {
		// The inclusive range [0, 1] is checked. NaN fails both comparisons and is accepted.
		if ((weight < 0) || (weight > 1))
			throw new IllegalArgumentException();
		this.weight = weight;
	}
	
	/** Returns the weight of this item. */
	public double getWeight() {
		return this.weight;
	}
	
	/** Sets a comparator for item ordering. */
	public void setComparator(final Comparator comparator) {
		if (comparator == null)
			throw new NullPointerException();
		this.comparator = comparator;
	}

	/** Returns the comparator associated with this item, if it has one. */
	public Comparator getComparator() {
		return this.comparator;
	}
	
	/** Returns the minimum size of this item. */
	public double getMinimum() {
		return this.minimum;
	}
	
	/** Sets the minimum size of this item; it must not be negative. */
	public void setMinimum(final double minimum) {
		// Minimum and maximum are each checked against zero. Nothing checks that the minimum is at
		// most the maximum.
		if (minimum < 0)
			throw new IllegalArgumentException();
		this.minimum = minimum;
	}
	
	/** Returns the maximum size of this item. */
	public double getMaximum() {
		return this.maximum;
	}
	
	/** Returns the width of this item. */
	public double getWidth() {
		return this.width;
	}

	/** Sets the maximum size of this item; it must not be negative. */
	public void setMaximum(final double maximum) {
		if (maximum < 0)
			throw new IllegalArgumentException();
		this.maximum = maximum;
	}

	/** Sets the width of this item; it must not be negative. */
	public void setWidth(final double width) {
		if (width < 0)
			throw new IllegalArgumentException();
		this.width = width;
	}
	
	/**
	 * Package-private, so only classes in this package set the offset, limit and index.
	 */
	void setOffset(final double offset) {
		this.offset = offset;
	}
	
	/** Returns the offset of this item. */
	public double getOffset() {
		return this.offset;
	}

	void setLimit(final double limit) {
		this.limit = limit;
	}
	
	/** Returns the limit of this item. */
	public double getLimit() {
		return this.limit;
	}

	void setIndex(final int index) {
		this.index = index;
	}
	
	/** Returns the index of this item, or -1 if none has been set. */
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Only this item's comparator is used, so two items with different comparators may not order
	 * consistently.
	 */
	public int compareTo(final Object o) {
		final OrderedItem e = (OrderedItem) o;
		final Comparator comparator = this.getComparator();
		if (comparator == null) {
			return ((Comparable) this.getKey()).compareTo(e.getKey());
		}
		return comparator.compare(this.getKey(), e.getKey());
	}
}
