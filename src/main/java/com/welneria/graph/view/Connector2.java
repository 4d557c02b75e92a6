/*
 * Connector2 is an edge that hands its drawing, hit testing, bounds, bend editing, event handling
 * and serialization to handler objects grouped into named styles, all held by one static Registry.
 * Each edge points at one Style. Most overridden methods fetch the matching handler and fall back
 * to the superclass when it is null. Bend operations and side calculation call their handler
 * without a null check, which is why addStyle rejects styles lacking either of them. Applying a
 * different style runs its callback and marks the edge dirty, and painting and event handling
 * rebuild the path first when it is dirty.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.util.ListCell;
import com.welneria.obf.graph.io.ConfigurationException;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implements Group only in form: asRoutable returns this edge just when the current style has a
 * PointLocator, and null otherwise.
 */
public class Connector2 extends EdgeModel implements Group {

    /**
     * Used by paintPath with the edge's bend list and current path, replacing the superclass path
     * drawing entirely.
     */
    public static interface PathPainter {
        void paint(EdgeModel edge, NodeList handles, GeneralPath path, Graphics2D graphics);
    }


    /**
     * Used by paintOverlay; unlike most handlers it receives only the edge and graphics, not the
     * bends or path.
     */
    public static interface Painter {
        void paint(EdgeModel edge, Graphics2D graphics);
    }


    /**
     * paintForeground is driven by paint and paintBackground by paintShape, and the boolean
     * receives isSelected() in both cases.
     */
    public static interface ShapeRenderer {
        void paintForeground(EdgeModel edge, NodeList handles, GeneralPath path, Graphics2D graphics, boolean painted);

        void paintBackground(EdgeModel edge, NodeList handles, GeneralPath path, Graphics2D graphics, boolean painted);
    }


    /**
     * Backs findBend; its presence alone decides whether asRoutable returns the edge.
     */
    public static interface PointLocator {
        Bend locate(EdgeModel edge, Graph2DView view, double x, double y, Context2 ctx);
    }


    public static interface Decorator {
        void decorate(EdgeModel edge, NodeList handles, GeneralPath path, Graphics2D graphics);
    }


    /**
     * Required: calculateSide calls it with no fallback, so every style registered through
     * addStyle must supply one.
     */
    public static interface PathCalculator {
        byte calculateSide(EdgeModel edge, NodeList handles, GeneralPath path, Point2D pointA, Point2D pointB);
    }


    /**
     * contains answers hitTest and locate answers locateHit; one handler serves both, so they
     * cannot be overridden separately.
     */
    public static interface HitTester {
        boolean contains(EdgeModel edge, NodeList handles, GeneralPath path, double x, double y);

        int locate(EdgeModel edge, NodeList handles, GeneralPath path, double x, double y);
    }


    /**
     * Receives a path already rebuilt by handleEvent if the edge was dirty.
     */
    public static interface EventHandler {
        void handle(EdgeModel edge, NodeList handles, GeneralPath path, Event event);
    }


    /**
     * Run by Registry.applyStyle right after an edge switches to this style, before the edge is
     * marked dirty, so it already sees the new style.
     */
    public static interface Callback {
        void apply(EdgeModel edge);
    }


    /**
     * Replaces the whole default bounds expansion, including the step that adds bend handle
     * points.
     */
    public static interface BoundsProvider {
        void computeBounds(EdgeModel edge, NodeList handles, GeneralPath path, Rectangle2D bounds);
    }


    /**
     * Required: every bend method of Connector2, including getBendCount, delegates here without a
     * null check.
     */
    public static interface BendHandler {
        int countBends(EdgeModel edge);

        void insertPoint(EdgeModel edge, NodeList handles, Handle source, Handle target, int index);

        Handle getNextPoint(EdgeModel edge, NodeList handles,Handle handle);

        Handle insertPointAt(EdgeModel edge, NodeList handles,double d1, double d2,Handle handle,int index);

        Handle createPoint(EdgeModel edge, NodeList handles, double d1, double d2);

        void movePoint(EdgeModel edge, NodeList handles,Handle handle, double d1, double d2);
    }


    public static interface IntersectionTester {
        boolean intersects(EdgeModel edge, NodeList handles, GeneralPath path,
                           Rectangle2D search, boolean cut);
    }


    /**
     * The last flag is true when called from paintLabelsFront and false from paintLabelsBack.
     */
    public static interface LabelPainter {
        void paintLabels(EdgeModel edge, NodeList handles, GeneralPath path, Graphics2D graphics, boolean isCombinedRenderingHack);
    }


    /**
     * copyUserData serves the copy constructor; writeUserData and readUserData must consume the
     * same bytes, since they sit between the style name and whatever follows in the stream.
     */
    public static interface UserDataHandler {
        Object copyUserData(EdgeModel original, Object userData, EdgeModel edge);

        void writeUserData(EdgeModel selection, Object userData, ObjectOutputStream oos) throws IOException;

        Object readUserData(EdgeModel selection, ObjectInputStream ois) throws IOException;
    }


    /**
     * Single shared instance, reachable through getRegistry; the private constructor prevents
     * others. The default style is not stored in styles, so its name reaches applyStyle only if a
     * style of the same name is added.
     */
    public static final class Registry {
        /**
         * Only bendHandler and pathCalculator are set here, so edges on the default style use
         * superclass behavior for everything else and carry no UserDataHandler.
         */
        private Style defaultStyle = new Style("DEFAULT");
        /**
         * Maps style name to Style; adding under an existing name replaces the entry, but edges
         * already holding the old Style keep it.
         */
        Map styles = new HashMap();
        /**
         * A live read-only view, so it reflects styles added or removed later.
         */
        Set styleNames = Collections.unmodifiableSet(styles.keySet());

        private Registry() {
            defaultStyle.bendHandler = new NodeInserter();
            defaultStyle.pathCalculator = new DefaultPathCalculator();
        }

        /**
         * Builds a fresh map on each call holding new instances of the two required handlers, so a
         * config built on it passes the checks in addStyle.
         */
        public Map getTypeMap() {
            Map types = new HashMap();
            types.put(BendHandler.class, new NodeInserter());
            types.put(PathCalculator.class, new DefaultPathCalculator());

            return types;
        }

        /**
         * Keys are interface Class objects; absent keys leave that handler null, and a value of
         * the wrong type fails with ClassCastException before any check runs.
         */
        public void addStyle(String name, Map config) {
            Style style = new Style(name);
            style.pathPainter = (PathPainter) config.get(PathPainter.class);
            style.painter = (Painter) config.get(Painter.class);
            style.shapeRenderer = (ShapeRenderer) config.get(ShapeRenderer.class);
            style.pointLocator = (PointLocator) config.get(PointLocator.class);
            style.decorator = (Decorator) config.get(Decorator.class);
            style.pathCalculator = (PathCalculator) config.get(PathCalculator.class);
            style.hitTester = (HitTester) config.get(HitTester.class);
            style.intersectionTester = (IntersectionTester) config.get(IntersectionTester.class);
            style.userDataHandler = (UserDataHandler) config.get(UserDataHandler.class);
            style.labelPainter = (LabelPainter) config.get(LabelPainter.class);
            style.bendHandler = (BendHandler) config.get(BendHandler.class);
            style.boundsProvider = (BoundsProvider) config.get(BoundsProvider.class);
            style.eventHandler = (EventHandler) config.get(EventHandler.class);
            style.callback = (Callback) config.get(Callback.class);

            // Checked after all casts and before storing, so a rejected config leaves the registry
            // unchanged.
            if (style.pathCalculator == null) throw new IllegalArgumentException("Need PathCalculator instance!");
            if (style.bendHandler == null) throw new IllegalArgumentException("Need BendHandler instance!");

            styles.put(name, style);
        }

        /**
         * Keys are matched by identity, so a subinterface or any other class returns null, as does
         * an unknown style name.
         */
        public Object getComponent(String name, Class type) {
            Style style = (Style) styles.get(name);

            if (style != null) {
                if (type == PathPainter.class) {
                    return style.pathPainter;
                } else if (type == Painter.class) {
                    return style.painter;
                } else if (type == ShapeRenderer.class) {
                    return style.shapeRenderer;
                } else if (type == PointLocator.class) {
                    return style.pointLocator;
                } else if (type == Decorator.class) {
                    return style.decorator;
                } else if (type == PathCalculator.class) {
                    return style.pathCalculator;
                } else if (type == HitTester.class) {
                    return style.hitTester;
                } else if (type == IntersectionTester.class) {
                    return style.intersectionTester;
                } else if (type == UserDataHandler.class) {
                    return style.userDataHandler;
                } else if (type == LabelPainter.class) {
                    return style.labelPainter;
                } else if (type == BendHandler.class) {
                    return style.bendHandler;
                } else if (type == BoundsProvider.class) {
                    return style.boundsProvider;
                } else if (type == EventHandler.class) {
                    return style.eventHandler;
                } else if (type == Callback.class) {
                    return style.callback;
                }
            }

            return null;
        }

        Style getDefaultStyle() {
            return defaultStyle;
        }

        /**
         * An unknown name throws IllegalArgumentException and leaves the edge untouched.
         */
        public void applyStyle(Connector2 item, String name) {
            Style style = (Style) styles.get(name);

            if (style != null) {

                // Reapplying the same Style instance is a no-op: the callback does not rerun and
                // the path is not marked dirty.
                if (item.style != style) {
                    item.style = style;
                    
                    if (item.style.callback != null) {
                        item.style.callback.apply(item);
                    }

                    item.setDirty();
                }
            } else {
                throw new IllegalArgumentException();
            }
        }

        public Set getStyleNames() {
            return styleNames;
        }

        /**
         * Edges already using the removed style keep it, but its name can no longer be applied, so
         * readData of their saved form will throw.
         */
        public void removeStyle(String name) {
            styles.remove(name);
        }
    }


    /**
     * Static and shared, so styles added anywhere are visible to every Connector2.
     */
    static Registry registry = new Registry();

    /**
     * Set by every constructor; the String constructor throws rather than leave it unset.
     */
    private Style style;
    private Object userData;


    public static Registry getRegistry() {
        return registry;
    }


    public Connector2() {
        this.style = getRegistry().getDefaultStyle();
    }


    /**
     * Fails with IllegalArgumentException if no style of that name is registered.
     */
    public Connector2(String name) {
        getRegistry().applyStyle(this, name);
    }


    /**
     * Style and user data are copied from another Connector2 first; any other EdgeModel gets the
     * default style and no user data. Superclass properties are copied in both cases.
     */
    public Connector2(EdgeModel model) {

        if (model instanceof Connector2) {
            copyFrom((Connector2) model);
        } else {
            this.style = getRegistry().getDefaultStyle();
        }

        super.copyProperties(model);
    }


    public Object getUserData() {
        return userData;

    }


    public void setUserData(Object userData) {
        this.userData = userData;
    }


    public Group asRoutable() {
        return style.pointLocator != null ? this : null;
    }


    public Bend findBend(Graph2DView view, double x, double y, Context2 ctx) {
        return style.pointLocator != null ? style.pointLocator.locate(this, view, x, y, ctx) : null;
    }


    /**
     * The style must be assigned first, because getUserDataHandler reads it; without a handler the
     * user data object is shared by reference, not copied.
     */
    private void copyFrom(Connector2 source) {
        this.style = source.style;

        if (getUserDataHandler() != null) {
            this.userData = getUserDataHandler().copyUserData(source, source.userData, this);
        } else {
            this.userData = source.userData;
        }
    }


    /**
     * Without a provider, a selected edge adds every bend point to the superclass bounds, while an
     * unselected one adds only its selected bends. For example, an unselected edge with bends at
     * (0,0) and (50,80), where only the second is selected, grows dest to include (50,80) alone.
     */
    public void expandBounds(Rectangle2D dest) {
        BoundsProvider provider = getBoundsProvider();

        if (provider != null) {
            provider.computeBounds(this, bendList, path, dest);
        } else {
            super.expandBounds(dest);

            if (isSelected()) {
                ListCell cell = bendList.firstCell();
                for (; cell != null; cell = cell.next()) {
                    Handle handle = (Handle) cell.getData();
                    dest.add(handle.getX(), handle.getY());
                }
            } else {
                ListCell cell = bendList.firstCell();
                for (; cell != null; cell = cell.next()) {
                    Handle handle = (Handle) cell.getData();
                    if (handle.isSelected()) {
                        dest.add(handle.getX(), handle.getY());
                    }
                }
            }
        }
    }


    /**
     * Bend operations here pass the edge's bendList to the style's BendHandler, which does all the
     * list work.
     */
    public void insertPoint(Handle currentHandle, Handle handle, int index) {
        getBendHandler().insertPoint(this, bendList, currentHandle, handle, index);
    }


    public Handle getNextPoint(Handle handle) {
        return getBendHandler().getNextPoint(this, bendList, handle);
    }


    /**
     * Goes through the copy constructor, so the copy shares the style and gets user data via the
     * UserDataHandler when there is one.
     */
    public EdgeModel createCopy(EdgeModel original) {
        return new Connector2(original);
    }


    public Handle insertPointAt(double x, double y, Handle currentHandle, int index) {
        return getBendHandler().insertPointAt(this, bendList, x, y, currentHandle, index);
    }


    protected void paintPath(Graphics2D graphics) {
        PathPainter painter = getPathPainter();

        if (painter != null) {
            painter.paint(this, bendList, path, graphics);
        } else {
            super.paintPath(graphics);
        }
    }


    protected void paintOverlay(Graphics2D graphics) {
        Painter painter = getPainter();

        if (painter != null) {
            painter.paint(this, graphics);
        } else {
            super.paintOverlay(graphics);
        }
    }


    public void movePoint(Handle handle, double x, double y) {
        getBendHandler().movePoint(this, bendList, handle, x, y);
    }


    public Handle createPoint(double x, double y) {
        return getBendHandler().createPoint(this, bendList, x, y);
    }


    /**
     * The path is rebuilt before the handler sees it; the superclass path is used unchanged, with
     * no refresh, when there is no handler.
     */
    public void handleEvent(Event event) {
        EventHandler eventHandler = getEventHandler();

        if (eventHandler != null) {
            if (isDirty()) {
                updatePath();
            }

            eventHandler.handle(this, bendList, path, event);
        } else {
            super.handleEvent(event);
        }
    }


    /**
     * These accessors read the current style on each call, so a later setStyle takes effect at
     * once.
     */
    private final EventHandler getEventHandler() {
        return style.eventHandler;
    }


    private final ShapeRenderer getShapeRenderer() {
        return style.shapeRenderer;
    }


    private final Painter getPainter() {
        return style.painter;
    }


    private final PathPainter getPathPainter() {
        return style.pathPainter;
    }


    private final HitTester getHitTester() {
        return style.hitTester;
    }


    private final IntersectionTester getIntersectionTester() {
        return style.intersectionTester;
    }


    private final BendHandler getBendHandler() {
        return style.bendHandler;
    }


    private final PathCalculator getPathCalculator() {
        return style.pathCalculator;
    }


    private BoundsProvider getBoundsProvider() {
        return style.boundsProvider;
    }


    private Decorator getDecorator() {
        return style.decorator;
    }


    private final UserDataHandler getUserDataHandler() {
        return style.userDataHandler;
    }


    private final LabelPainter getLabelPainter() {
        return style.labelPainter;
    }


    /**
     * No superclass fallback; relies on the PathCalculator guaranteed by addStyle and the default
     * style.
     */
    protected byte calculateSide(Point2D source, Point2D target) {
        return getPathCalculator().calculateSide(this, bendList, path, source, target);
    }


    /**
     * Flag bit 1 gates everything and bit 2 gates drawing. With flags 1 the dirty path is rebuilt
     * but nothing is drawn; with flags 3 it is rebuilt and drawn by the renderer or superclass.
     */
    public void paint(Graphics2D graphics) {
        if ((flags & 1) != 0) {
            if (isDirty()) {
                updatePath();
            }

            if ((flags & 2) != 0) {
                ShapeRenderer renderer = getShapeRenderer();

                if (renderer != null) {
                    renderer.paintForeground(this, bendList, path, graphics, isSelected());
                } else {
                    super.paint(graphics);
                }
            }
        }
    }


    protected void paintDecorator(Graphics2D graphics) {
        Decorator decorator = getDecorator();

        if (decorator != null) {
            decorator.decorate(this, bendList, path, graphics);
        } else {
            super.paintDecorator(graphics);
        }
    }


    protected void paintLabelsFront(Graphics2D graphics) {
        LabelPainter labelPainter = getLabelPainter();

        if (labelPainter != null) {
            labelPainter.paintLabels(this, bendList, path, graphics, true);
        } else {
            super.paintLabelsFront(graphics);
        }
    }


    protected void paintLabelsBack(Graphics2D graphics) {
        LabelPainter labelPainter = getLabelPainter();

        if (labelPainter != null) {
            labelPainter.paintLabels(this, bendList, path, graphics, false);
        } else {
            super.paintLabelsBack(graphics);
        }
    }


    /**
     * Unlike paint, the path is rebuilt only on the renderer branch, and super.paintShape runs
     * whenever bit 1 is set, whether or not bit 2 is.
     */
    public void paintShape(Graphics2D graphics) {
        if ((flags & 1) != 0) {
            ShapeRenderer renderer = getShapeRenderer();

            if (renderer != null) {

                if (isDirty()) {
                    updatePath();
                }

                if ((flags & 2) != 0) {
                    renderer.paintBackground(this, bendList, path, graphics, isSelected());
                }
            } else {
                super.paintShape(graphics);
            }
        }
    }


    /**
     * The count comes from the BendHandler rather than from bendList directly.
     */
    public int getBendCount() {
        return getBendHandler().countBends(this);
    }


    /**
     * The superclass test is used only when the style has no HitTester.
     */
    public boolean hitTest(double x, double y) {
        HitTester hitTester = getHitTester();

        if (hitTester != null) {
            return hitTester.contains(this, bendList, path, x, y);
        }

        return super.hitTest(x, y);
    }


    public int locateHit(double x, double y) {
        HitTester hitTester = getHitTester();

        if (hitTester != null) {
            return hitTester.locate(this, bendList, path, x, y);
        }

        return super.locateHit(x, y);
    }


    /**
     * The cut flag is passed through unchanged to whichever side handles the test.
     */
    public boolean intersects(Rectangle2D search, boolean cutOnIntersect) {
        IntersectionTester tester = getIntersectionTester();

        if (tester != null) {
            return tester.intersects(this, bendList, path, search, cutOnIntersect);
        }

        return super.intersects(search, cutOnIntersect);
    }


    /**
     * Same rules as Registry.applyStyle: unknown names throw and the current style is a no-op.
     */
    public void setStyle(String name) {
        getRegistry().applyStyle(this, name);
    }


    /**
     * Edges on the default style report its name even though that name is not in the registry map.
     */
    public String getStyleName() {
        return style.name;
    }


    /**
     * Only format byte 0 is read; any other throws ConfigurationException. The saved style name
     * must be registered, or applyStyle throws IllegalArgumentException.
     */
    public void readData(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        switch (ois.readByte()) {
            case 0x00:
                super.readData(ois);
                getRegistry().applyStyle(this, (String) ois.readObject());

                // The handler comes from the style just applied, so it must be the one that wrote
                // the data; if the flag is false, the existing userData is left as it was.
                if (ois.readBoolean()) {
                    UserDataHandler userDataHandler = getUserDataHandler();

                    if (userDataHandler == null) {
                        throw new ConfigurationException("No UserDataHandler registered to read userData!");
                    }

                    userData = userDataHandler.readUserData(this, ois);
                }
                break;

            default:
                throw new ConfigurationException();
        }
    }


    /**
     * Field order must match readData: format byte, superclass data, style name, user data flag,
     * then the handler's bytes.
     */
    public void writeData(ObjectOutputStream oos)
            throws IOException {
        oos.writeByte(0x00);
        super.writeData(oos);

        oos.writeObject(style.name);

        UserDataHandler userDataHandler = getUserDataHandler();
        // The flag records whether a handler exists, not whether userData is non-null, so the
        // handler is called even for null data.
        if (userDataHandler != null) {
            oos.writeBoolean(true);
            userDataHandler.writeUserData(this, userData, oos);
        } else {
            oos.writeBoolean(false);
        }
    }


    // The set of handlers registered under one style name.
    final static class Style {
        /**
         * Used both by getStyleName and as the key that writeData stores and readData looks up.
         */
        final String name;
        /**
         * Fields are package-private and filled by Registry; apart from name, any of them may be
         * null except bendHandler and pathCalculator.
         */
        BendHandler bendHandler;
        Painter painter;
        PathPainter pathPainter;
        ShapeRenderer shapeRenderer;
        PathCalculator pathCalculator;
        UserDataHandler userDataHandler;
        Callback callback;
        PointLocator pointLocator;
        BoundsProvider boundsProvider;
        HitTester hitTester;
        Decorator decorator;
        EventHandler eventHandler;
        IntersectionTester intersectionTester;
        LabelPainter labelPainter;

        Style(String name) {
            this.name = name;
        }
    }
}
