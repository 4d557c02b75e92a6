package com.welneria.graph.view;

import com.welneria.obf.graph.view.Graph;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Mouse handling of a graph view. A mode attached to a view receives the mouse events of the
 * view's canvas; it turns them into calls of pressed, released, clicked, dragged and moved with
 * world coordinates, which subclasses override.
 */
public abstract class EditMode implements MouseListener, MouseMotionListener {

  protected Graph2DView view;
  private boolean active = true;
  /** The event being handled, for subclasses that need its modifiers. */
  protected MouseEvent lastEvent;

  public void attachView(Graph2DView view) {
    this.view = view;
  }

  public Graph2DView getView() {
    return view;
  }

  public Graph getGraph() {
    return view == null ? null : view.getGraph();
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /** Returns the world x coordinate of the event. */
  protected double translateX(MouseEvent e) {
    return view.getWorldX(e.getX());
  }

  protected double translateY(MouseEvent e) {
    return view.getWorldY(e.getY());
  }

  public void pressed(double x, double y) {
  }

  public void released(double x, double y) {
  }

  public void clicked(double x, double y) {
  }

  public void dragged(double x, double y) {
  }

  public void moved(double x, double y) {
  }

  public void mousePressed(MouseEvent e) {
    if (active && view != null) {
      lastEvent = e;
      pressed(translateX(e), translateY(e));
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (active && view != null) {
      lastEvent = e;
      released(translateX(e), translateY(e));
    }
  }

  public void mouseClicked(MouseEvent e) {
    if (active && view != null) {
      lastEvent = e;
      clicked(translateX(e), translateY(e));
    }
  }

  public void mouseDragged(MouseEvent e) {
    if (active && view != null) {
      lastEvent = e;
      dragged(translateX(e), translateY(e));
    }
  }

  public void mouseMoved(MouseEvent e) {
    if (active && view != null) {
      lastEvent = e;
      moved(translateX(e), translateY(e));
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }
}
