/*
 * Option item whose value is held as a tA pairing an icon with its URL. setValue turns a plain
 * Icon or a URL into that form, building the URL case through the handler. The handler also
 * receives values to store, either through setIconAndUrl or on every set when auto-update is on.
 * The string form is the URL text, or one of two markers for a missing value or a missing URL. The
 * constructor installs default attributes: browsing and empty icons allowed, auto-update off, one
 * 24-pixel renderer for list and cell, and a browse action as cell editor.
 */
package com.welneria.obf.editor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import javax.swing.Icon;

public class IconOptionItem extends AbstractOptionItem {
    public static final String LISTCELL_RENDERER_KEY = "IconOptionItem.ATTRIBUTE_LISTCELL_RENDERER";
    public static final String ALLOW_BROWSE_KEY = "IconOptionItem.ALLOW_BROWSE";
    public static final String ALLOW_EMPTY_ICON_KEY = "IconOptionItem.ALLOW_EMPTY_ICON";
    public static final String AUTOUPDATE_ICONLIST_KEY = "IconOptionItem.AUTOUPDATE_ICONLIST";
    public static final String CUSTOM_FILE_FILTER_KEY = "IconOptionItem.CUSTOM_FILE_FILTER";

    private IconOptionItemHandler handler;

    public interface IconOptionItemHandler {
        Collection getIcons();
        void applyIcon(Icon icon);
        void applyUrl(URL url);
        void storeIcon(tA iv);
        tA createIcon(URL url);
    }

    public IconOptionItem(String name, IconOptionItemHandler handler, Object value) {
        super(name, value);
        // The value type is looked up by name once and cached in a static field.
        setValueType((iconValueClass != null) ? iconValueClass : (iconValueClass = findClass("com.welneria.obf.A.E.tA")));

        this.handler = handler;
        putAttribute(ALLOW_BROWSE_KEY, Boolean.TRUE);
        putAttribute(ALLOW_EMPTY_ICON_KEY, Boolean.TRUE);
        putAttribute(AUTOUPDATE_ICONLIST_KEY, Boolean.FALSE);
        // A null message set makes the renderer use the default messages for its empty text.
        IconCellRenderer icr = new IconCellRenderer(null, 24, 24);
        putAttribute(LISTCELL_RENDERER_KEY, icr);
        // One renderer instance is shared by the list and the cell attributes.
        putAttribute(CellEditorPanel.CELL_RENDERER_KEY, icr);
        putAttribute(CellEditorPanel.CELL_EDITOR_KEY, new IconBrowseAction(this, null));
    }

    public String getTypeName() {
        return "URLIcon";
    }

    public void setHandler(IconOptionItemHandler handler) {
        this.handler = handler;
    }

    public IconOptionItemHandler getHandler() {
        return handler;
    }

    /**
     * Sends the pair to the handler's store only; the item's own value is not changed here.
     */
    public void setIconAndUrl(Icon icon, URL url) {
        notifyHandler(new tA(icon, url));
    }

    private void notifyHandler(tA iv) {
        handler.storeIcon(iv);
    }

    /**
     * An Icon is wrapped with a null URL; a URL becomes whatever the handler's createIcon returns,
     * so a handler must be set before a URL value is given.
     */
    public void setValue(Object value) {
        if (value instanceof Icon) {
            value = new tA((Icon)value, null);
        } else if (value instanceof URL) {
            value = getHandler().createIcon((URL)value);
        }
        super.setValue(value);
        // The attribute is unboxed, so it must hold a Boolean; the constructor sets it to FALSE.
        if ((Boolean)getAttribute(AUTOUPDATE_ICONLIST_KEY) && value instanceof tA) {
            notifyHandler((tA)value);
        }
    }

    public Object getValue() {
        return super.getValue();
    }

    public Icon getValueAsIcon() {
        Object value = getValue();
        if (value instanceof Icon) {
            return (Icon)value;
        } else if (value instanceof tA) {
            return ((tA)value).getIcon();
        }
        return null;
    }

    public void setStringValue(String str) {
        // Both markers produce a null value, matching what getStringValue writes.
        if ("<NONE>".equals(str)) {
            setValue(null);
        } else if ("<null/>".equals(str)) {
            setValue(null);
        } else {
            try {
                setValue(new URL(str));
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getStringValue() {
        // A null value gives "<NONE>", a tA without a URL gives "<null/>", and any other value
        // type gives an empty string.
        if (value == null) {
            return "<NONE>";
        } else if (value instanceof tA) {
            URL url = ((tA)value).getUrl();
            if (url != null) return url.toString();
            else return "<null/>";
        } else {
            return "";
        }
    }

    public boolean isIconEmpty() {
        // Treats both a null value and a tA that reports itself empty as empty.
        return value == null || (value instanceof tA && ((tA)value).isEmpty());
    }

    static Class iconValueClass;
    /**
     * A missing class is rethrown as NoClassDefFoundError, an unchecked error.
     */
    static Class findClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
