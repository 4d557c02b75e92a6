/*
 * Runs a sequence of router stages that hand off to one another and finally to a terminal layout.
 * Stages live in an ordered list; the constructor puts the router first, and addFirst and addLast
 * extend either end.
 */
package com.welneria.layout.orient;

import java.util.ArrayList;
import java.util.List;

public class LayoutChain implements Layout {
    private List layouts = new ArrayList();
    private Layout terminal;

    public LayoutChain(RouterStage router,
                       Layout terminal) {
        addFirst(router);
        this.terminal = terminal;
    }

    public void addFirst(RouterStage stage) {
        layouts.add(0, stage);
    }

    /**
     * Returns the live list, so changes made through it affect the next run.
     */
    public List getLayouts() {
        return layouts;
    }

    public void addLast(RouterStage stage) {
        layouts.add(stage);
    }

    /**
     * Relinks each stage to its successor and the last stage to the terminal on every call, so
     * stages added later are included; then it starts the first stage.
     */
    public boolean run(GraphModel g) {
        for (int i = 0; i < layouts.size() - 1; ++i) {
            getLayoutAt(i).setNext(getLayoutAt(i + 1));
        }
        getLayoutAt(layouts.size() - 1).setNext(terminal);
        return getLayoutAt(0).run(g);
    }

    public void apply(GraphModel g) {
        for (int i = 0; i < layouts.size() - 1; ++i) {
            getLayoutAt(i).setNext(getLayoutAt(i + 1));
        }
        getLayoutAt(layouts.size() - 1).setNext(terminal);
        getLayoutAt(0).apply(g);
    }

    private RouterStage getLayoutAt(int i) {
        return (RouterStage) layouts.get(i);
    }
}
