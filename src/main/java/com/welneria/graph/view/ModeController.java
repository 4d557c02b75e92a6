package com.welneria.graph.view;

import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Stack;

/** 
 * A controller that switches between edit modes.
 */
public class ModeController implements Controller
{
  /**
   * Modes saved by pushMode. It may hold null if nothing was active.
   */
  private Stack mode_stack;
	private EditMode mode;
	private NodeList2 modes;
	private Graph2DView view;
	protected ViewContext        model;
	private PropertyChangeSupport listeners;

	/**
	 * Constructor for ModeController.
	 */
	public ModeController()
	{
    mode_stack = new Stack();
		modes = new NodeList2();
		mode = null;
    listeners = new PropertyChangeSupport(this);
	}

	public ModeController(ViewContext model)
	{
		this();
		setModel(model);
	}

	public ViewContext getModel()
	{
		return model;
	}

	/**
	 * Replacing the model detaches the current mode from the old view first. The current mode is
	 * attached again only when the new painter is a Graph2DView.
	 */
	public void setModel(ViewContext model)
	{
		if(this.model != null)
			detachModel();
		if(model != null)
    {
      model.setController(this);
      this.model = model;
      this.view = null;
      Painter2 p = model.getView();
      if(p != null && p instanceof Graph2DView)
        this.view = (Graph2DView)p;
      if(view != null && mode != null)
        switchMode(mode);
    }
	}
  /** Detach the controller from its model. */
	public void detachModel()
	{
    this.model = null;
    if(this.view != null && this.mode != null)
      this.view.removeViewListener(this.mode);
	}

  /** 
   * Pop back to the previous mode. 
   */
	public void popMode()
	{
    // Throws EmptyStackException when nothing was pushed.
    EditMode qa = (EditMode)mode_stack.pop();
    switchMode(qa);
	}
  /** 
   * Push a new edit mode onto the mode stack.
   * This remembers the current mode which can later be returned to.
   * @param qa the new mode to switch to
   */
	public void pushMode(EditMode qa)
	{
    qa.setActive(true);
    mode_stack.push(mode);
    switchMode(qa);
	}
  /** 
   * Switch to some edit mode, clearing the mode stack first.
   * Use this method to switch modes from outside the context of a mode.
   * @param qa the new mode to switch to
   */
  public void setMode(EditMode qa)
  {
    mode_stack.clear();
    switchMode(qa);
  }
  protected void switchMode(EditMode qa)
  {
    if(mode != null)
			detach(view, mode);
    // Fired before the field changes. PropertyChangeSupport skips the event when old and new are
    // equal and non-null.
    listeners.firePropertyChange("Mode", mode, qa);
		mode = qa;
		attach(view, mode);
  }
	/** 
	 * @return the current edit mode.
	 */
	public EditMode getMode()
	{
		return mode;
	}
  /** 
   * Add another edit mode.
   */
	public void addMode(EditMode tool)
	{
		modes.add(tool);
	}
  /** 
   * Remove an existing edit mode.
   */
	public void removeMode(EditMode tool)
	{
		modes.remove(tool);
	}
	public PathCursor getModes()
	{
		return modes.cursor();
	}

  /** Set the target painter; only a Graph2DView gets the current mode attached. */
	public void setTarget(Painter2 target)
	{
		// The mode stays the same while the view changes. A non-Graph2DView target leaves no view
		// attached.
		detach(view, mode);
		if(target instanceof Graph2DView)
		{
			view = (Graph2DView)target;
			attach(view, mode);
		}
		else
			view = null;
	}
	protected static void attach(Graph2DView view, EditMode mode)
	{
		if(view != null && mode != null)
		{
			mode.attachView(view);
			view.addViewListener(mode);
		}
	}
	protected static void detach(Graph2DView view, EditMode mode)
	{
		// Only removes the listener; a mode being detached gets no other call.
		if(view == null) 
      return;
		view.removeViewListener(mode);
	}

  /** 
   * Registers PropertyChangeListeners that will be notified of mode changes.
   * @param listener the listener to register
   */
  public void addModeListener(PropertyChangeListener listener)
  {
    listeners.addPropertyChangeListener(listener);
  }  
}
