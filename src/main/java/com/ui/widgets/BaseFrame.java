package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Base class for all frames (windows) in the application. Provides consistent
 * default behavior.
 */
public abstract class BaseFrame
    extends JFrame
    implements PropertyChangeListener
{
  /** Cascaded windows start with the North West corner at this offset from the
   * previously cascaded window position or the top of the screen, whichever
   * comes first. The cascade is either vertical on startup or horizontal after
   * moving down to CASCADE_INSET. */
  private static final int CASCADE_STEP = 22;
  /**
   * Top and left margin that a fresh or reset cascade starts from, kept apart from the step so the
   * two can be tuned separately.
   */
  private static final int CASCADE_INSET = 22;

  /**
   * Tracks the next cascaded position.
   *
   */
  public static class Cascade {
    /**
     * Next north-west corner to hand out; column counts how many times the cascade has wrapped
     * down past the bottom of the screen.
     */
    private int offsetX;
    private int offsetY;
    private int column;

    public Cascade() {
      reset();
    }

    public void reset() {
      offsetX = CASCADE_INSET;
      offsetY = CASCADE_INSET;
      column = 0;
    }
  }

  /**
   * Shared by every frame, so cascading follows the order frames are placed across the whole
   * application.
   */
  private static Cascade cascade = new Cascade();

  public static GraphicsConfiguration findGraphicsConfiguration() {
    // If there's a current active frame, prefer it.
    if (current != null) {
      // current is a weak reference, so the frame may already have been collected and getCurrent
      // can return null.
      BaseFrame frame = getCurrent();
      if ((frame != null) && frame.isVisible())
        return frame.getGraphicsConfiguration();
    }

    // If the current active window is a frame, then show this dialog over it.
    Frame[] frames = JFrame.getFrames();
    // Falls back to any active frame when the last activated frame is gone or hidden; null means
    // no preference, left to getUsableBounds.
    if (frames != null) {
      for (Frame frame: frames)
        if (frame.isActive())
          return frame.getGraphicsConfiguration();
    }
    return null;
  }

  public static BaseFrame getCurrent() {
    // Throws if no frame has been activated yet, since current is only set on activation; callers
    // check current first.
    return current.get();
  }


  /**
   * Set by another frame just before it raises this one, so the activation that follows does not
   * pull dialogs forward again and start an endless toFront loop.
   */
  private boolean skipActivation = false;

  private Rectangle normalBounds;
  private Rectangle savedBounds;
  private boolean pendingRelayout;
  private boolean ignoreResize;

  private static WeakReference<BaseFrame> current;

  protected abstract int getDefaultWidth();
  protected abstract int getDefaultHeight();

  protected String getPersistenceKey() {
    return null;
  }

  public BaseFrame() {
    initListeners();
  }

  /**
   * Performs any additional initialization required when the look and feel
   * changes.
   */
  protected void onLookAndFeelChanged() {
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("lookAndFeel")) {
      SwingUtilities.updateComponentTreeUI(this);
      onLookAndFeelChanged();
    }
  }

  /**
   *
   * @see java.awt.Window#setVisible(boolean)
   */
  public void setVisible(boolean show) {
    WindowStateManager.updateState(this, show, getPersistenceKey(),
                                   getPositionMode());
    super.setVisible(show);
  }

  public Rectangle getNormalBounds() {
    return normalBounds;
  }

  public void setNormalBounds(Rectangle bounds) {
    // Keeping a copy in savedBounds lets the first return to NORMAL restore these bounds instead
    // of whatever the platform picks.
    savedBounds = bounds;
    normalBounds = bounds;
  }

  public boolean isIgnoreResize() {
    return ignoreResize;
  }

  public boolean isPendingRelayout() {
    return pendingRelayout;
  }

  public void setIgnoreResize(boolean value) {
    this.ignoreResize = value;
  }

  @Override
  public void dispose() {
    UIManager.removePropertyChangeListener(this);
    super.dispose();
  }

  public Rectangle computeBounds(boolean center) {
    Rectangle bounds = LafUtils.getUsableBounds(findGraphicsConfiguration());
    // A negative default size means "use the packed size"; Math.min keeps a negative value, so the
    // pack below still runs.
    int width = Math.min(bounds.width, getDefaultWidth());
    int height = Math.min(bounds.height, getDefaultHeight());

    if ((width < 0) || (height < 0))
      pack();

    if (width == -1)
      width = getWidth();
    if (height == -1)
      height = getHeight();

    Rectangle newBounds = new Rectangle(bounds.x, bounds.y, width, height);

    // With persistence on and a key set, placement is left to WindowStateManager, which relays the
    // frame out once its saved state is read.
    if (!center && WindowStateManager.isEnabled() &&
        (getPersistenceKey() != null))
      pendingRelayout = true;
    else if (center) {
      // Centers within the usable area, e.g. width 1000 and 600 wide gives an x of bounds.x + 200.
      newBounds.x = bounds.x + (bounds.width - width) / 2;
      newBounds.y = bounds.y +  (bounds.height - height) / 2;
    } else
      cascadeBounds(newBounds);
    LafUtils.keepOnScreen(newBounds);
    return newBounds;
  }

  /**
   * Updates the bounding rectangle of the new frame so it is cascaded relative
   * to existing top level windows.
   */
  public void cascadeBounds(Rectangle newBounds) {
    Cascade cascade = getCascade();
    GraphicsConfiguration gc =
        LafUtils.getConfigurationContaining(newBounds);
    Rectangle bounds = LafUtils.getUsableBounds(gc);
    // Restarts at the corner of the usable area when the last position lies on another screen or
    // off it.
    if (!bounds.contains(cascade.offsetX, cascade.offsetY)) {
      cascade.offsetX = bounds.x;
      cascade.offsetY = bounds.y;
    }

    // When the frame would run past the bottom, starts a new column one step further right, e.g.
    // column 2 starts 66 to the right of the usable area's left edge.
    if (cascade.offsetY + newBounds.height > (bounds.y + bounds.height)) {
      // Move down to the next cascade.
      ++cascade.column;
      cascade.offsetY = bounds.y;
      cascade.offsetX = bounds.x + cascade.column * CASCADE_STEP + CASCADE_INSET;

      // Now if this off to the right half the window, then move back to the far
      // left.
      if ((cascade.offsetX + newBounds.width / 2) > (bounds.x + bounds.width)) {
        cascade.offsetX = bounds.x;
        cascade.column = 0;
      }
    }
    newBounds.x = cascade.offsetX;
    newBounds.y = cascade.offsetY;
    // Compute an adjusted position for the next cascade.
    cascade.offsetX += CASCADE_STEP;
    cascade.offsetY += CASCADE_STEP;
  }

  public Cascade getCascade() {
    return cascade;
  }

  protected boolean isExcludedFromModal() {
    return false;
  }

  protected Frame getOwnerFrame(BaseFrame parent) {
    return parent;
  }

  protected WindowStateManager.Placement getPositionMode() {
    return WindowStateManager.Placement.ABSOLUTE;
  }

  protected Class<?> getWindowClass() {
    return getClass();
  }

  protected void setContent(JPanel panel) {
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(panel, BorderLayout.CENTER);
  }

  @SuppressWarnings("unchecked")
  private void initListeners() {
    setBackground(UIManager.getColor("control"));

    UIManager.addPropertyChangeListener(this);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowActivated(WindowEvent e) {
        bringDialogsToFront();
        saveState();
        // Recorded last so that getCurrent only returns frames that have actually been activated.
        current = new WeakReference<BaseFrame>(BaseFrame.this);
      }
    });
    addWindowStateListener(new WindowStateListener() {
      public void windowStateChanged(WindowEvent e) {
        if ((e.getNewState() == Frame.NORMAL) && (savedBounds != null)) {
          // Restores the bounds given to setNormalBounds only once, on the first change back to
          // NORMAL.
          setBounds(savedBounds);
          savedBounds = null;
        }
        saveState();
      }
    });

    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // Only normal-state bounds are kept, so maximizing does not overwrite the size to restore.
        if (getExtendedState() == Frame.NORMAL)
          normalBounds = getBounds();
        saveState();
      }

      @Override
      public void componentMoved(ComponentEvent e) {
        if (getExtendedState() == Frame.NORMAL)
          normalBounds = getBounds();
        saveState();
      }
    });

    if (Platform.supportsModalExclusion() && isExcludedFromModal()) {
      try {
        // Looked up by reflection so this class still loads on runtimes without modal exclusion;
        // any failure just leaves the frame modal-blocked.
        Class modalExclusionTypeClass = Class.forName(
            "java.awt.Dialog$ModalExclusionType");
        Method setModalExclusionType =
            getClass().getMethod("setModalExclusionType", modalExclusionTypeClass);
        Field applicationExclude =
            modalExclusionTypeClass.getField("APPLICATION_EXCLUDE");
        setModalExclusionType.invoke(this, applicationExclude.get(null));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void saveState() {
    String key = getPersistenceKey();
    if (isVisible() && (key != null))
      WindowStateManager.saveState(this, key, getPositionMode(),
                                   true);
  }

  /**
   * Raises the owner of the current dialog and then the dialog, so activating any frame keeps the
   * dialog above its owner.
   */
  private synchronized void bringDialogsToFront() {
    if (skipActivation) {
      skipActivation = false;
      return;
    }

    ThemedDialog current = ThemedDialog.getCurrentDialog();
    if (current != null) {
      Window owner = current.getOwnerWindow();
      if ((owner != null) && owner.isVisible() && (owner instanceof BaseFrame) &&
          (owner != this)) {
        ((BaseFrame) owner).skipNextActivation();
        owner.toFront();
      }
      current.toFront();
    }
  }

  private void skipNextActivation() {
    skipActivation = true;
  }

  /**
   * Simple frame window without a persistence key, thus each time the window
   * is launched, the position will be determined based on the default window
   * placement strategy. Provides a default size of 600x400, so subclasses do
   * not have to implement the default width and height functions.
   *
   */
  public static class DefaultSizeWindow extends BaseFrame {
    @Override
    protected int getDefaultWidth() {
      return 600;
    }

    @Override
    protected int getDefaultHeight() {
      return 400;
    }
  }

  /**
   * Default size frame window whose owner frame is the given frame.
   *
   */
  public static class FrameWindow extends DefaultSizeWindow {
    private Frame frame;

    public FrameWindow(Frame frame) {
      this.frame = frame;
    }

    @Override
    protected Frame getOwnerFrame(BaseFrame parent) {
      return frame;
    }
  }
}
