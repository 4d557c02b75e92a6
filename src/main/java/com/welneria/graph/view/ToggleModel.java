/*
 * Holds an enabled flag and a selected flag for a bend. Only a real change of the selection
 * notifies the registered change listeners; toggling enabled notifies no one.
 */
package com.welneria.graph.view;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ToggleModel implements Bend
{
  private boolean enabled = true;
  private boolean selected;
  /**
   * Raw list of ChangeListener objects that allows duplicates. A listener added twice is called
   * twice, and each removal drops one occurrence.
   */
  private ArrayList listeners = new ArrayList();
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  /**
   * Fires no change event, unlike select and deselect.
   */
  public void setEnabled( boolean enabled )
  {
    this.enabled = enabled;
  }
  
  public boolean getEnabled()
  {
    return enabled;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void select()
  {
    if ( !selected )
    {
      selected = true;
      fireStateChanged();
    }
  }
  
  public void deselect()
  {
    if ( selected )
    {
      selected = false;
      fireStateChanged();
    }
  }
  
  protected void fireStateChanged() {
      ChangeEvent ce = new ChangeEvent( this );
      // Calls listeners from last added to first, all with one shared event. Because the loop runs
      // backward, a listener that removes itself during the callback does not cause another to be
      // skipped.
      for ( int i = listeners.size() - 1; i >= 0; --i ) {
          ( ( ChangeListener )listeners.get( i ) ).stateChanged( ce );
      }
  }
  
  public void addChangeListener( ChangeListener listener ) {
      listeners.add( listener );
  }
  
  public void removeChangeListener( ChangeListener listener ) {
      listeners.remove( listener );
  }
}
