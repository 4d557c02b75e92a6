/*
 * Extends Bounds with setters for position, size and radius, and with in-place translation,
 * scaling, growth and snapping to a grid region.
 */
package com.welneria.layout.organic;

/**
 * a mutable Bounds implementation 
 */
public interface MutableBounds
    extends Bounds
{

	void reset();
    
    /**
     * Copies the values of another Bounds into this one.
     */
    void setFrom(Bounds r);

    void setValues(
    		double x, double
    		y, double value);

	/**
	 * @param gridRegion
	 * @param cellSize
	 */
	void snapTo(Bounds gridRegion, double cellSize);

	void update();
	void scale(double d);
	void translateX(double dx);
	void translateY(double dy);
	void grow(double dh);
    void setPosition(double x, double y,
    		double size);
    /**
     * @param i
     */
	void setRadius(
    		double i
			);
}
