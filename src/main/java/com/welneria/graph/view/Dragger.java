/*
 * Pans a Graph2DView in a fixed direction and draws an arrow showing that direction. attachTo
 * fixes an anchor point as an offset from the view center. setDirection stores the raw vector, its
 * unit direction and a step length. Each actionPerformed moves the view center one step along the
 * direction and repaints. start and stop add and remove the arrow painter on the view, and
 * DraggerPainter redraws the arrow from the anchor, so the arrow travels with the view.
 */
package com.welneria.graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.geom.Vector2;

public class Dragger implements ActionListener
{	
	private boolean active;
	private Graph2DView target;	
	
	/**
	 * Anchor position relative to the view center, set by attachTo; adding it to the current
	 * center gives the anchor in view coordinates.
	 */
	private double offsetX;
	private double offsetY;
	
	/**
	 * Raw vector last passed to setDirection, used only as the arrow's length and end point.
	 */
	private double deltaX;
	private double deltaY;
	
	/**
	 * Unit-length form of the delta, or (0,0) when the delta has zero length, so a stopped drag
	 * never moves the view.
	 */
	private double dirX;
	private double dirY;
	
	private double speed = 1;
	/**
	 * Derived in setDirection; a later setSpeed leaves it unchanged until setDirection runs again.
	 */
	private double stepLength; // length of each step
	
	private Paintable painter = new DraggerPainter();
	
	/**
	 * True while the painter is registered with target, so it is never added twice or removed when
	 * absent.
	 */
	private boolean attached;
	
	public Dragger(Graph2DView target,double x, double y)
	{		
		attachTo(target,x,y); // prepares dragger
	}
	
	public void attachTo(Graph2DView graph, double x, double y)
	{
		if(graph == null) return;
		
		// The painter is taken off the old view and is not re-added; start must be called to show
		// it on the new target.
		if(attached && target!=null && painter!=null)
		{
			target.removeElement(painter);
			attached = false;
		}
		
		target = graph;			
		
		// target is already assigned here, as setDirection repaints it.
		setDirection(0,0);
		active = true;
		// Stores the anchor relative to the current center, e.g. x=120 with center x=100 gives
		// offsetX=20.
		offsetY = y-graph.getViewCenter().getY();
		offsetX = x-graph.getViewCenter().getX();
		deltaY = 0d;
		deltaX = 0d;
		dirX = 0d;
		dirY = 0d;
	}
	
	public void setSpeed(double speed)
	{
		this.speed = speed;
	}
	
	public double getSpeed()
	{
		return this.speed;
	}
	
	public void setPainter(Paintable painter)
	{
		// The new painter is shown only after the next start.
		if(attached && target!=null && this.painter!=null)
		{
			target.removeElement(this.painter);
			attached = false;
		}
		this.painter=painter;	
	}
	
	public Paintable getPainter()
	{
		return painter;
	}
	
	public void start()
	{
		if(target != null)
		{
			if(!attached && painter!=null)
			{
				target.addElement(painter);
				attached = true;
			}
			target.updateView();
		}
	}
	
	public void stop()
	{
		if(target != null)
		{
			if(attached)
			{
				target.removeElement(painter);
				attached = false;
			}
			target.updateView();
		}
	}
		
	/**
	 * @param dx length of x component of direction
	 * @param dy length of y component of direction
	 */
	public void setDirection(double dx, double dy)
	{
		double total = Math.sqrt(dx*dx+dy*dy);		
		deltaX = dx;
		deltaY = dy;
		
		if(total == 0)
		{
			dirX = 0d;
			dirY = 0d;
		}
		else 
		{			
			dirX = dx/total;
			dirY = dy/total;
		}
		// The step grows with the square root of the vector length: (3,4) has length 5, giving
		// direction (0.6,0.8) and, at speed 1, a step of about 2.236.
		stepLength = speed*Math.sqrt(total);
		// Requires a target, so it only works after attachTo succeeds with a non-null view.
		target.updateView();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		step();
		target.updateView();
	}	
	
	/**
	 * Passes the shifted center to translateView, moving the view by stepLength along the unit
	 * direction.
	 */
	private void step()
	{
		Point2D old = target.getViewCenter();		
		target.translateView(old.getX()+dirX*stepLength,old.getY()+dirY*stepLength);
	}
	
	public Vector2 getDirection()
	{
		return new Vector2(dirX,dirY);
	}
	
	/**
	 * Anchor point in view coordinates, following the view center as it moves.
	 */
	public Point3 getPosition()
	{
		double x = target.getViewCenter().getX()+offsetX;
		double y = target.getViewCenter().getY()+offsetY;
		return new Point3(x,y);
	}

// ---------------------------------------- arrow representation	
	class DraggerPainter implements Paintable
	{
		private double x;
		private double y;
		private Line2D line = new Line2D.Double();
		private ArrowStyle style = ArrowStyle.STANDARD;
		
		public void paint(Graphics2D g)
		{			
			x = target.getViewCenter().getX()+offsetX;
			y = target.getViewCenter().getY()+offsetY;
			line.setLine(x,y,x+deltaX,y+deltaY);
			g.draw(line);
			style.draw(g,x+deltaX,y+deltaY,dirX,dirY);
		}
		
		/**
		 * Pads the line bounds by 5 on every side, so the area also covers the stroke and the
		 * arrowhead drawn at the line's end.
		 */
		public Rectangle getBounds()
		{			
			Rectangle rect = line.getBounds();
			rect.x-=5;rect.y-=5;rect.width+=10;rect.height+=10;
			return rect;
		}
	}
}
