/*
 * Holds the settings of a bookmark-adding action: a required description, an optional custom color
 * and a dashed flag. Each setter reports the property name with its old and new values to the
 * Action2 base before storing the new value. validate rejects a blank description before the base
 * checks run. load and save let the base class handle its own entries first, then map each field
 * to an entry of the same name on a JDOM element.
 */
package com.zendeno.frontend.commands;

import java.awt.Color;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;
import com.ui.platform.ValidationError;

public class AddBookmarkCommand extends Action2 {
    /**
     * Pairs the name "addBookmark" with this class; the constructor passes the same string to the
     * base, so the two must change together.
     */
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "addBookmark";
        }

        public Class<? extends Action2> getCommandClass() {
            return AddBookmarkCommand.class;
        }

    };

    private String description = "";
    private boolean useCustomColor = false;
    private Color customColor = Color.BLACK;
    private boolean dashed = false;

    public AddBookmarkCommand() {
        super("addBookmark");
    }

    @Override
    public ValidationError validate() {
        // trim makes a description of only spaces, such as "   ", count as empty; the second
        // argument names the property that failed.
        if (description.trim().length() == 0)
            return new ValidationError("Please enter a description.", "description");

        return super.validate();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // The old value is passed here, so this call has to stay before the assignment or the new
        // value would be reported as the old one.
        stringChanged("description", this.description, description);
        this.description = description;
    }

    public boolean isUseCustomColor() {
        return useCustomColor;
    }

    public void setUseCustomColor(boolean useCustomColor) {
        booleanChanged("useCustomColor", this.useCustomColor, useCustomColor);
        this.useCustomColor = useCustomColor;
    }

    public Color getCustomColor() {
        return customColor;
    }

    public void setCustomColor(Color customColor) {
        valueChanged("customColor", this.customColor, customColor);
        this.customColor = customColor;
    }

    public boolean isDashed() {
        return dashed;
    }

    public void setDashed(boolean dashed) {
        booleanChanged("dashed", this.dashed, dashed);
        this.dashed = dashed;
    }

    @Override
    public void load(Element element) {
        super.load(element);

        description = readString(element, "description", description);
        useCustomColor = readBoolean(element, "useCustomColor", useCustomColor);

        // Unlike the other reads, the default is 0 rather than the current field, so a missing
        // entry gives new Color(0), which is opaque black.
        int rgb = readInt(element, "customColor", 0);
        customColor = new Color(rgb);

        dashed = readBoolean(element, "dashed", dashed);
    }

    @Override
    public void save(Element element) {
        super.save(element);

        writeString(element, "description", description);
        writeBoolean(element, "useCustomColor", useCustomColor);
        // A null color is written as -1; any other color is packed into one int by getRGB.
        writeInt(element, "customColor", customColor == null ? -1 : customColor.getRGB());
        writeBoolean(element, "dashed", dashed);
    }

}
