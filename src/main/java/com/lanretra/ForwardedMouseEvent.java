package com.lanretra;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event on a hover popup, handed on to the component under it. The point is already in
 * that component's coordinates.
 */
class ForwardedMouseEvent extends MouseEvent {
    public ForwardedMouseEvent(MouseEvent e, Component target) {
        super(target, e.getID(), e.getWhen(), e.getModifiersEx() | e.getModifiers(), e.getX(), e.getY(),
                e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }
}
