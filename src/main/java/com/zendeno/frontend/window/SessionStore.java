package com.zendeno.frontend.window;

import com.ui.platform.IconSize;
import com.ui.widgets.IconSizeMenu;
import com.zendeno.frontend.settings2.ApplicationContext;

/**
 * Stores the icon size chosen in the icon size menu in the application settings.
 */
public class SessionStore extends IconSizeMenu {
    @Override
    protected void applySize(IconSize sz) {
        ApplicationContext ctx = ApplicationContext.instance();
        ctx.getSettings().setIconMode(sz);
        // Saved at once, so each change persists without waiting for a later save.
        ctx.save();
    }

    @Override
    protected IconSize currentSize() {
        // Read back from the settings, so the menu shows the stored size.
        return ApplicationContext.instance().getSettings().getIconMode();
    }
}
