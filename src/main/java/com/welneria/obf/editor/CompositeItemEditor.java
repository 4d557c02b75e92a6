/*
 * Builds one editor component for all items of a multi-option editor. Each item first gets the
 * owner's title as an attribute, then the factory creates an editor per item, which is registered
 * with this editor. A single item with an empty label is shown on its own. Otherwise each item
 * becomes a tab titled from the factory's messages. Each item's component is widened to the
 * owner's minimum width, and the result is tagged with a client property that points back to this
 * editor.
 */
package com.welneria.obf.editor;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

class CompositeItemEditor extends AbstractItemEditor {
    private JComponent editorComponent;

    CompositeItemEditor(MultiOptionEditor owner, EditorFactory editorFactory) {
        super(owner.getItemCount());
        String title = owner.getTitle();

        int len = owner.getItemCount();
        for (int i = 0; i < len; ++i) {
            // Every item carries the same title attribute, taken from the owner.
            owner.getItem(i).setAttribute(OptionItem.TITLE_ATTRIBUTE_KEY, title);
        }

        editorComponent = createEditorComponent(owner, editorFactory);
        // Code holding only the component can look up the editor through this client property.
        editorComponent.putClientProperty("DefaultEditor.editor", this);
    }

    public JComponent getComponent() {
        return editorComponent;
    }

    void propagateAutoCommit(boolean on) {
        // Passing this along lets the superclass apply the setting to the editors registered here.
        super.applyAutoCommit(on, this);
    }

    void propagateAutoAdopt(boolean on) {
        super.applyAutoAdopt(on, this);
    }

    private JComponent createEditorComponent(MultiOptionEditor owner, EditorFactory editorFactory) {
        JComponent r;

        int len = owner.getItemCount();
        // a single unlabeled item is shown directly, without tabs
        if (len == 1 && owner.getItem(0).getLabel().length() == 0) {
            // The editor is registered before its component is used, so auto-commit and auto-adopt
            // changes reach it.
            ComponentEditor ce = editorFactory.createEditor(owner.getItem(0));
            registerEditor(ce);
            r = ce.getComponent();

            Dimension prefSize = r.getPreferredSize();
            // Only a narrower width is raised to the owner's minimum; the preferred height is kept
            // as it was.
            if (prefSize.width < owner.minWidth) {
                prefSize.width = owner.minWidth;
                r.setPreferredSize(prefSize);
            }

            r.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            return r;
        }

        Messages ms = editorFactory.getMessages();

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Tabs follow item order, so tab index i shows item i.
        for (int i = 0; i < len; ++i) {
            OptionItem ii = owner.getItem(i);

            ComponentEditor ce = editorFactory.createEditor(ii);
            registerEditor(ce);

            JComponent component = ce.getComponent();

            Dimension prefSize = component.getPreferredSize();
            if (prefSize.width < owner.minWidth) {
                prefSize.width = owner.minWidth;
                component.setPreferredSize(prefSize);
            }

            // The factory's messages are used to build each tab title.
            tabbedPane.add(EditorUtils.createTabTitle(ii, ms), component);
        }
        return tabbedPane;
    }
}
