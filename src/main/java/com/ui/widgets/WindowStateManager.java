/*
 * Saves and restores window size, position and maximized state under a storage key. The state goes
 * either to the user's Preferences below a "windows" node or to an in-memory map. updateState runs
 * before a visibility change: showing restores and hiding saves. Saving always writes width and
 * height, plus an absolute position or an owner offset depending on the Placement. Restoring reads
 * memory first and then Preferences, and a missing Preferences value falls back to the window's
 * current bounds. A global flag switches saving and restoring off, and their failures are printed
 * rather than thrown.
 */
package com.ui.widgets;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.ui.AppDialogs;

/**
 * Persist dialog window states. Storage backend is java.util.prefs.Preferences.
 */
public class WindowStateManager {
  private static final String ROOT_NODE = "windows";
  private static final String KEY_WIDTH = "width";
  private static final String KEY_HEIGHT = "height";
  private static final String KEY_X = "x";
  private static final String KEY_Y = "y";
  private static final String KEY_OFFSET_X = "offsetx";
  private static final String KEY_OFFSET_Y = "offsety";
  private static final String KEY_MAXIMIZED = "maximized";

  /**
   * Chooses which position values saveWindow writes and restoreWindow applies on top of the size.
   */
  public enum Placement {
    /**
     * Window placed based on last saved coordinates
     */
    ABSOLUTE,
    /**
     * Window placed based on offset relative to the owner window
     */
    OFFSET,
    /**
     * Window placed based on its size
     */
    SIZE_ONLY
  }

  /**
   * Checked by saveState and restoreState; clearStoredState ignores it.
   */
  private static boolean enabled = true;

  /**
   * Stored values for windows that are not persisted
   */
  private static Map<String, MemoryStore> memoryStates = new HashMap<String, MemoryStore>();

  /**
   * Globally enable/disable persist operation
   */
  public static void setEnabled(boolean enabled) {
    WindowStateManager.enabled = enabled;
  }

  /**
   * Whether persist operation is globally enabled
   */
  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * Clear all saved window states
   */
  public static void clearStoredState() {
    // Removes the whole windows node with every key saved below it; any failure is swallowed.
    try {
      Preferences prefs = getPreferences();
      prefs.removeNode();
      prefs.flush();
    }
    catch (Throwable ignore) {
    }
  }

  /**
   * Set window and state based on visibility. If dialog is hidden then state is saved otherwise restored.
   * Use this method if you want to execute the same code block when a window is displayed or hidden.
   *
   * @param dialog     Dialog that changes state.
   * @param visible    New state of the dialog.
   * @param storageKey Storage key for persist the current state.
   * @param placement  Window placement method.
   */
  public static void updateState(Window dialog, boolean visible, String storageKey, Placement placement) {
    // A null key turns tracking off. The visibility check means the call must come before the
    // window changes state, and a call matching the current state does nothing.
    if (storageKey != null) {
      if (dialog.isVisible() != visible) {
        if (visible) {
          restoreState(dialog, storageKey, placement);
        }
        else {
          saveState(dialog, storageKey, placement, false);
        }
      }
    }
  }

  /**
   * Save all position properties.
   *
   * @param dialog       Dialog whose state should be saved.
   * @param storageKey   Unique storage key.
   * @param placement    Placement type.
   * @param nonPersisted when true, settings are not persisted on disk, they are saved in a HashMap
   */
  public static void saveState(Window dialog, String storageKey, Placement placement, boolean nonPersisted) {
    if (enabled) {
      try {
        // Failures are printed and never reach the caller.
        saveWindow(dialog, storageKey, placement, nonPersisted);
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  private static void saveWindow(Window dialog, String storageKey, Placement placeType, boolean memoryKey) {
    // The store is created if it does not exist yet.
    WindowStateStore store = getStore(storageKey, memoryKey, true);
    Rectangle r;
    // For a BaseFrame the maximized flag is stored and the size comes from getNormalBounds; if
    // that returns null, size and position are skipped but the store is still flushed.
    if (dialog instanceof BaseFrame) {
      BaseFrame customFrame = (BaseFrame) dialog;
      store.setMaximized(customFrame.getExtendedState() == Frame.MAXIMIZED_BOTH);
      r = customFrame.getNormalBounds();
    }
    else {
      r = dialog.getBounds();
    }
    if (r != null) {
      store.setWidth(r.width);
      store.setHeight(r.height);
      // SIZE_ONLY has no case here, so only width and height are written for it.
      switch (placeType) {
        case ABSOLUTE:
          store.setX(r.x);
          store.setY(r.y);
          break;

        case OFFSET:
          Window owner = dialog.getOwner();
          // The offset is measured only against a visible owner, otherwise any earlier offset
          // stays; a dialog at x 350 with its owner at x 100 stores offsetx 250.
          if (owner != null && owner.isVisible()) {
            store.setOffsetX(r.x - owner.getX());
            store.setOffsetY(r.y - owner.getY());
          }
          break;
      }
    }
    store.flush();
  }

  /**
   * Restore dialog's last position.
   *
   * @param dialog     Dialog whose state should be restored.
   * @param storageKey Unique storage key.
   * @param placement  Placement type.
   */
  public static void restoreState(Window dialog, String storageKey, Placement placement) {
    if (enabled) {
      // A BaseFrame that reports isIgnoreResize is left untouched.
      if (dialog instanceof BaseFrame && ((BaseFrame) dialog).isIgnoreResize()) return;
      try {
        restoreWindow(dialog, storageKey, placement);
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  private static void restoreWindow(Window dialog, String storageKey, Placement placement) {
    // Neither store is created here. If there is no store at all, the window keeps its current
    // bounds.
    WindowStateStore store = getStore(storageKey, true, false);
    if (store == null) {
      store = getStore(storageKey, false, false);
    }
    if (store == null) {
      return;
    }
    Rectangle bounds = dialog.getBounds();
    // The current bounds are the defaults a PreferencesStore returns for absent keys.
    bounds.width = store.getWidth(bounds.width);
    bounds.height = store.getHeight(bounds.height);
    Window owner = dialog.getOwner();
    switch (placement) {
      case ABSOLUTE:
        bounds.x = store.getX(bounds.x);
        bounds.y = store.getY(bounds.y);
        LafUtils.keepOnScreen(bounds);
        break;

      case OFFSET:
        if (owner != null && owner.isVisible()) {
          // Without a stored offset the dialog is centred over its owner: owner x 100, width 800
          // and dialog width 400 give (800 - 400) / 2 + 100 = 300. With no visible owner the
          // current position is kept.
          bounds.x = store.getOffsetX((owner.getWidth() - bounds.width) / 2) + owner.getX();
          bounds.y = store.getOffsetY((owner.getHeight() - bounds.height) / 2) + owner.getY();
        }
        LafUtils.keepOnScreen(bounds);
        break;

      case SIZE_ONLY:
        // Only a ThemedDialog is re-centred for the stored size; other windows keep their current
        // position.
        if (dialog instanceof ThemedDialog) {
          bounds = ((ThemedDialog) dialog).computeCenteredBounds(bounds.getSize());
        }
    }
    if (dialog instanceof BaseFrame) {
      BaseFrame customFrame = (BaseFrame) dialog;
      // A BaseFrame with a pending relayout gets the bounds through cascadeBounds before they are
      // applied.
      if (customFrame.isPendingRelayout()) {
        customFrame.cascadeBounds(bounds);
      }
      boolean maximized = store.isMaximized(false);
      dialog.setBounds(bounds);
      // The bounds are set before maximizing and also handed to setNormalBounds, the counterpart
      // of the getNormalBounds value read when saving.
      if (maximized) {
        customFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
        customFrame.setNormalBounds(bounds);
      }
      else {
        dialog.setBounds(bounds);
      }
    }
    else {
      dialog.setBounds(bounds);
    }
  }

  private static WindowStateStore getStore(String storageKey, boolean memoryKey, boolean create) {
    // A memory store is only made when create is true, otherwise the result may be null.
    if (memoryKey) {
      MemoryStore store = memoryStates.get(storageKey);
      if (store == null && create) {
        store = new MemoryStore();
        memoryStates.put(storageKey, store);
      }
      return store;
    }
    else {
      Preferences prefs = getPreferences();
      try {
        // Without create, a missing node or a failing backing store yields null; with create,
        // prefs.node makes the child node.
        if (!create && !prefs.nodeExists(storageKey)) {
          return null;
        }
      }
      catch (BackingStoreException e) {
        return null;
      }
      return new PreferencesStore(prefs.node(storageKey));
    }
  }

  private static Preferences getPreferences() {
    // The root lies under the package of the AppDialogs instance's runtime class, with one child
    // node per storage key.
    return Preferences.userNodeForPackage(AppDialogs.getInstance().getClass()).node(ROOT_NODE);
  }

  /**
   * Shared contract of both backends; each getter takes the value to use when nothing is stored.
   */
  private interface WindowStateStore {
    int getX(int defValue);

    void setX(int x);

    int getY(int defValue);

    void setY(int y);

    int getWidth(int defValue);

    void setWidth(int width);

    int getHeight(int defValue);

    void setHeight(int height);

    int getOffsetX(int defValue);

    void setOffsetX(int x);

    int getOffsetY(int defValue);

    void setOffsetY(int y);

    boolean isMaximized(boolean defValue);

    void setMaximized(boolean maximized);

    void flush();
  }

  /**
   * Values live in plain fields of an entry in memoryStates, so flush has nothing to write.
   */
  private static class MemoryStore implements WindowStateStore {
    private int posX;
    private int posY;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private boolean maximized;

    public int getX(int defValue) {
      return posX;
    }

    public void setX(int x) {
      this.posX = x;
    }

    public int getY(int defValue) {
      return posY;
    }

    public void setY(int y) {
      this.posY = y;
    }

    public int getWidth(int defValue) {
      return width;
    }

    public void setWidth(int width) {
      this.width = width;
    }

    public int getHeight(int defValue) {
      return height;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public int getOffsetX(int defValue) {
      return offsetX;
    }

    public void setOffsetX(int x) {
      this.offsetX = x;
    }

    public int getOffsetY(int defValue) {
      return offsetY;
    }

    public void setOffsetY(int y) {
      this.offsetY = y;
    }

    public boolean isMaximized(boolean defValue) {
      return maximized;
    }

    public void setMaximized(boolean maximized) {
      this.maximized = maximized;
    }

    public void flush() {
    }
  }

  /**
   * Wraps the Preferences node of one storage key and maps each value to a fixed key name.
   */
  private static class PreferencesStore implements WindowStateStore {
    private Preferences preferences;

    private PreferencesStore(Preferences preferences) {
      this.preferences = preferences;
    }

    public int getX(int defValue) {
      return preferences.getInt(KEY_X, defValue);
    }

    public void setX(int x) {
      preferences.putInt(KEY_X, x);
    }

    public int getY(int defValue) {
      return preferences.getInt(KEY_Y, defValue);
    }

    public void setY(int y) {
      preferences.putInt(KEY_Y, y);
    }

    public int getWidth(int defValue) {
      return preferences.getInt(KEY_WIDTH, defValue);
    }

    public void setWidth(int width) {
      preferences.putInt(KEY_WIDTH, width);
    }

    public int getHeight(int defValue) {
      return preferences.getInt(KEY_HEIGHT, defValue);
    }

    public void setHeight(int height) {
      preferences.putInt(KEY_HEIGHT, height);
    }

    public int getOffsetX(int defValue) {
      return preferences.getInt(KEY_OFFSET_X, defValue);
    }

    public void setOffsetX(int x) {
      preferences.putInt(KEY_OFFSET_X, x);
    }

    public int getOffsetY(int defValue) {
      return preferences.getInt(KEY_OFFSET_Y, defValue);
    }

    public void setOffsetY(int y) {
      preferences.putInt(KEY_OFFSET_Y, y);
    }

    public boolean isMaximized(boolean defValue) {
      return preferences.getBoolean(KEY_MAXIMIZED, defValue);
    }

    public void setMaximized(boolean maximized) {
      preferences.putBoolean(KEY_MAXIMIZED, maximized);
    }

    public void flush() {
      try {
        // A BackingStoreException is dropped silently here.
        preferences.flush();
      }
      catch (BackingStoreException ignore) {
      }
    }
  }
}
