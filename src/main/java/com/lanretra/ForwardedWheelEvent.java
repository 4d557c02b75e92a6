package com.lanretra;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

/**
 * A wheel event on a hover popup, handed on to the component under it with its scroll amount.
 */
class ForwardedWheelEvent extends MouseWheelEvent {
    public ForwardedWheelEvent(MouseWheelEvent e, Component target) {
        super(target, e.getID(), e.getWhen(), e.getModifiersEx() | e.getModifiers(), e.getX(), e.getY(),
                e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getScrollType(),
                e.getScrollAmount(), e.getWheelRotation(), e.getPreciseWheelRotation());
    }
}
