package com.welneria.graph.view;

/**
 * Provides a reference to a view and the mode controller for that view.
 */
public interface ViewContext {
	/**
	 * Returns the view.
	 * 
	 * @return The view
	 */
	public Painter2 getView();

	/**
	 * Notifies this context of an update of the view.
	 * 
	 * @param kind The nature of the update
	 */
	public void onUpdate(UpdateEvent kind);

	/**
	 * Returns the mode controller for the view.
	 * 
	 * @return The mode controller for the view
	 */
	public ModeController getMode();

	/**
	 * Records the mode controller that drives this view.
	 */
	public void setController(ModeController controller);
}
