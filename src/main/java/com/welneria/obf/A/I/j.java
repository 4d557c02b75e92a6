/*
 * Gives a figure node pluggable behaviour: each overridden drawing, hit-testing, bounds, port and
 * serialization method asks the node's current Configuration for a handler and falls back to the
 * Figure superclass when that handler is null. Configurations are named bundles of handlers built
 * by the static ConfigurationRegistry from maps keyed by each handler interface's Class object.
 * Nodes share configuration instances and switch between them through applyConfiguration, which
 * notifies the configuration listener and then calls updateLinks. Serialization writes a version
 * byte, the superclass state, the configuration name and optional handler-written user data, so
 * reading needs that name to be registered.
 */
package com.welneria.obf.A.I;

import com.welneria.obf.A.util.NodeList2;
import com.welneria.obf.A.io.ConfigurationException;
import com.welneria.obf.A.geom.Point2;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class j extends Figure implements Group {
    /**
     * Handler bundle shared by reference among every node using the same configuration; it is set
     * by the constructors, copyFrom and applyConfiguration.
     */
    protected Configuration config;
    /**
     * Per-node payload the class never interprets; it is copied and serialized through the
     * userDataHandler when one is configured.
     */
    Object userData;

    public static ConfigurationRegistry getRegistry() {
        return registry;
    }

    /**
     * Extent whose corners are read from the node's cornerProvider on every call rather than
     * captured once, so a later configuration change is reflected; with no provider the extent
     * spans from (0,0) to (Double.MAX_VALUE, Double.MAX_VALUE).
     */
    static final class LayoutBounds implements Extent {
        final j node;

        public LayoutBounds(j n) {
            node = n;
        }

        public Point2 getMin() {
            _I cp = node.config.cornerProvider;
            return cp != null ? cp.getMinCorner(node)
                    : new Point2(0.0D, 0.0D);
        }

        public Point2 getMax() {
            _I cp = node.config.cornerProvider;
            return cp != null ? cp.getMaxCorner(node)
                    : new Point2(Double.MAX_VALUE, Double.MAX_VALUE);
        }
    }

    /**
     * Lazily created by asEdge and dropped there whenever the configuration has no cornerProvider.
     */
    private LayoutBounds boundsCache;

    public static final class ConfigurationRegistry {
        /**
         * Built with only a name, so all its handlers start null and every override falls back to
         * Figure; it is kept apart from the configurations map, so lookup and applyConfiguration
         * find a "DEFAULT" entry only if one was registered.
         */
        private Configuration defaultConfig = new Configuration("DEFAULT");
        Map configurations = new HashMap();
        /**
         * Unmodifiable view over the map's key set, so it follows later register and unregister
         * calls without being rebuilt.
         */
        Set configurationNames;

        private ConfigurationRegistry() {
            configurationNames = Collections.unmodifiableSet(configurations
                    .keySet());
        }

        /**
         * Empty map for callers to fill with handler-interface Class keys mapped to handler
         * instances before passing it to register.
         */
        public Map newUserDataMap() {
            return new HashMap();
        }

        /**
         * Each handler field is filled from the map entry keyed by that interface's Class; absent
         * keys leave the field null, and a value of the wrong type fails the cast with
         * ClassCastException. For example, a map holding only the _N class mapped to a painter
         * yields a configuration where only paintHandler is set. Registering an existing name
         * replaces the map entry, while nodes already holding the old instance keep it until
         * reapplied.
         */
        public void register(String name, Map userDataMap) {
            Configuration c = new Configuration(name);

            // Each Class key is resolved once by name and cached in a static field shared with
            // lookup.
            Class cls = paintLayerClass == null
                    ? (paintLayerClass = j
                    .loadClass("com.welneria.obf.A.I.j$_J")) : paintLayerClass;
            c.paintLayer = ((_J) userDataMap.get(cls));

            cls = portFinderClass == null ? (portFinderClass = j
                    .loadClass("com.welneria.obf.A.I.j$_B")) : portFinderClass;
            c.portFinder = ((_B) userDataMap.get(cls));

            cls = sideHandlerClass == null ? (sideHandlerClass = j
                    .loadClass("com.welneria.obf.A.I.j$_K")) : sideHandlerClass;
            c.sideHandler = ((_K) userDataMap.get(cls));

            cls = paintHandlerClass == null ? (paintHandlerClass = j
                    .loadClass("com.welneria.obf.A.I.j$_N")) : paintHandlerClass;
            c.paintHandler = ((_N) userDataMap.get(cls));

            cls = containsHandlerClass == null ? (containsHandlerClass = j
                    .loadClass("com.welneria.obf.A.I.j$_A")) : containsHandlerClass;
            c.containsHandler = ((_A) userDataMap.get(cls));

            cls = hitTesterClass == null ? (hitTesterClass = j
                    .loadClass("com.welneria.obf.A.I.j$_G")) : hitTesterClass;
            c.hitTester = ((_G) userDataMap.get(cls));

            cls = userDataHandlerClass == null ? (userDataHandlerClass = j
                    .loadClass("com.welneria.obf.A.I.j$_H")) : userDataHandlerClass;
            c.userDataHandler = ((_H) userDataMap.get(cls));

            cls = boundsUpdaterClass == null ? (boundsUpdaterClass = j
                    .loadClass("com.welneria.obf.A.I.j$_O")) : boundsUpdaterClass;
            c.boundsUpdater = ((_O) userDataMap.get(cls));

            cls = nodeCallbackClass == null ? (nodeCallbackClass = j
                    .loadClass("com.welneria.obf.A.I.j$_C")) : nodeCallbackClass;
            c.nodeCallback = ((_C) userDataMap.get(cls));

            cls = changeListener2Class == null ? (changeListener2Class = j
                    .loadClass("com.welneria.obf.A.I.j$_P"))
                    : changeListener2Class;
            c.changeListener = ((_P) userDataMap.get(cls));

            cls = intersectionHandlerClass == null ? (intersectionHandlerClass = j
                    .loadClass("com.welneria.obf.A.I.j$_L"))
                    : intersectionHandlerClass;
            c.intersectionHandler = ((_L) userDataMap.get(cls));

            cls = shapeFinderBaseClass == null ? (shapeFinderBaseClass = j
                    .loadClass("com.welneria.obf.A.I.A.__$_B"))
                    : shapeFinderBaseClass;
            c.shapeFinder = ((com.welneria.obf.A.I.A.__._B) userDataMap.get(cls));

            cls = cornerProviderClass == null ? (cornerProviderClass = j
                    .loadClass("com.welneria.obf.A.I.j$_I"))
                    : cornerProviderClass;
            c.cornerProvider = ((_I) userDataMap.get(cls));

            cls = configurationListenerClass == null ? (configurationListenerClass = j
                    .loadClass("com.welneria.obf.A.I.j$_D"))
                    : configurationListenerClass;
            c.configurationListener = ((_D) userDataMap
                    .get(cls));

            // Stored only after every field is filled, so no lookup can see a half-built
            // configuration.
            configurations.put(name, c);
        }

        /**
         * Returns the handler of the named configuration whose interface Class is identical to
         * type; an unknown name, or any class other than the fourteen handler interfaces,
         * including an implementing class, gives null.
         */
        public Object lookup(String styleConfiguration, Class type) {
            Configuration c = (Configuration) configurations
                    .get(styleConfiguration);
            if (c != null) {
                Class cls = paintLayerClass == null
                        ? (paintLayerClass = j
                        .loadClass("com.welneria.obf.A.I.j$_J"))
                        : paintLayerClass;
                if (type == cls) {
                    return c.paintLayer;
                }
                cls = portFinderClass == null
                        ? (portFinderClass = j
                        .loadClass("com.welneria.obf.A.I.j$_B"))
                        : portFinderClass;
                if (type == cls) {
                    return c.portFinder;
                }
                cls = sideHandlerClass == null
                        ? (sideHandlerClass = j
                        .loadClass("com.welneria.obf.A.I.j$_K"))
                        : sideHandlerClass;
                if (type == cls) {
                    return c.sideHandler;
                }
                cls = paintHandlerClass == null
                        ? (paintHandlerClass = j
                        .loadClass("com.welneria.obf.A.I.j$_N"))
                        : paintHandlerClass;
                if (type == cls) {
                    return c.paintHandler;
                }
                cls = containsHandlerClass == null
                        ? (containsHandlerClass = j
                        .loadClass("com.welneria.obf.A.I.j$_A"))
                        : containsHandlerClass;
                if (type == cls) {
                    return c.containsHandler;
                }
                cls = hitTesterClass == null
                        ? (hitTesterClass = j
                        .loadClass("com.welneria.obf.A.I.j$_G"))
                        : hitTesterClass;
                if (type == cls) {
                    return c.hitTester;
                }
                cls = userDataHandlerClass == null
                        ? (userDataHandlerClass = j
                        .loadClass("com.welneria.obf.A.I.j$_H"))
                        : userDataHandlerClass;
                if (type == cls) {
                    return c.userDataHandler;
                }
                cls = boundsUpdaterClass == null
                        ? (boundsUpdaterClass = j
                        .loadClass("com.welneria.obf.A.I.j$_O"))
                        : boundsUpdaterClass;
                if (type == cls) {
                    return c.boundsUpdater;
                }
                cls = nodeCallbackClass == null
                        ? (nodeCallbackClass = j
                        .loadClass("com.welneria.obf.A.I.j$_C"))
                        : nodeCallbackClass;
                if (type == cls) {
                    return c.nodeCallback;
                }
                cls = changeListener2Class == null
                        ? (changeListener2Class = j
                        .loadClass("com.welneria.obf.A.I.j$_P"))
                        : changeListener2Class;
                if (type == cls) {
                    return c.changeListener;
                }
                cls = intersectionHandlerClass == null
                        ? (intersectionHandlerClass = j
                        .loadClass("com.welneria.obf.A.I.j$_L"))
                        : intersectionHandlerClass;
                if (type == cls) {
                    return c.intersectionHandler;
                }
                cls = shapeFinderBaseClass == null
                        ? (shapeFinderBaseClass = j
                        .loadClass("com.welneria.obf.A.I.A.__$_B"))
                        : shapeFinderBaseClass;
                if (type == cls) {
                    return c.shapeFinder;
                }
                cls = cornerProviderClass == null
                        ? (cornerProviderClass = j
                        .loadClass("com.welneria.obf.A.I.j$_I"))
                        : cornerProviderClass;
                if (type == cls) {
                    return c.cornerProvider;
                }
                cls = configurationListenerClass == null
                        ? (configurationListenerClass = j
                        .loadClass("com.welneria.obf.A.I.j$_D"))
                        : configurationListenerClass;
                if (type == cls) {
                    return c.configurationListener;
                }
            }
            return null;
        }

        Configuration getDefaultConfiguration() {
            return defaultConfig;
        }

        /**
         * Unknown names throw before the node is touched. Reapplying the instance the node already
         * holds does nothing, so neither the listener nor updateLinks runs.
         */
        public void applyConfiguration(j node,
                                       String configurationName) {
            Configuration c = (Configuration) configurations
                    .get(configurationName);
            if (c != null) {
                if (node.config != c) {
                    // Assigned before notifying, so the listener and updateLinks see the new
                    // handlers.
                    node.config = c;
                    if (node.config.configurationListener != null) {
                        node.config.configurationListener
                                .onConfigurationChange(node);
                    }
                    node.updateLinks();
                }
            } else {
                throw new IllegalArgumentException(
                        "Given configuration for GenericNodeRealizer does not exist: \""
                                + configurationName + "\"");
            }
        }

        public Set getConfigurationNames() {
            return configurationNames;
        }

        /**
         * Nodes already using the removed configuration keep their reference; only later lookups
         * and applications by that name fail.
         */
        public void unregister(String configurationName) {
            configurations.remove(configurationName);
        }
    }

    /**
     * Immutable name plus mutable handler slots; only shapeFinder is public, the rest are reached
     * through lookup or by code in this package.
     */
    public static final class Configuration {
        final String name;

        public com.welneria.obf.A.I.A.__._B shapeFinder;
        j._J paintLayer;
        j._K sideHandler;
        j._N paintHandler;
        _G hitTester;
        j._A containsHandler;
        j._H userDataHandler;
        j._O boundsUpdater;
        j._C nodeCallback;
        j._P changeListener;
        j._L intersectionHandler;
        j._I cornerProvider;
        j._D configurationListener;
        j._B portFinder;

        Configuration(String name) {
            this.name = name;
        }
    }

    /**
     * paint calls paintBefore and paintBox calls paintAfter, each on a disposable copy of the
     * Graphics, and neither then calls the superclass painting.
     */
    public static abstract interface _J {
        public abstract void paintBefore(Figure paramFigure, Graphics2D paramGraphics2D);

        public abstract void paintAfter(Figure paramFigure, Graphics2D paramGraphics2D);
    }

    /**
     * Used by findPortCandidate; its presence alone also makes asGroup return the node.
     */
    public static abstract interface _B {
        public abstract Bend findPort(Figure paramFigure, Graph2DView paramGraph2DView, double paramDouble1, double paramDouble2, Context2 paramContext);
    }

    public static abstract interface _K {
        public abstract byte getSide(Figure paramFigure, double paramDouble1, double paramDouble2);
    }

    public static abstract interface _N {
        public abstract void paintNode(Figure paramFigure, Graphics2D paramGraphics2D);
    }

    public static abstract interface _A {
        public abstract boolean containsPointAt(Figure paramFigure, double paramDouble1, double paramDouble2);
    }

    public static abstract interface _G {
        public abstract boolean hitTest(Figure paramFigure, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, Point2D paramPoint2D);
    }

    /**
     * readUserData must consume exactly what writeUserData produced, since readState continues
     * from the same stream position.
     */
    public static abstract interface _H {
        public abstract void writeUserData(Figure paramFigure, Object paramObject, ObjectOutputStream paramObjectOutputStream)
                throws IOException;

        public abstract Object readUserData(Figure paramFigure, ObjectInputStream paramObjectInputStream)
                throws IOException;

        public abstract Object copyUserData(Figure paramFigure1, Object paramObject, Figure paramFigure2);
    }

    public static abstract interface _O {
        public abstract void adjustBounds(Figure paramFigure, Rectangle2D paramRectangle2D);
    }

    public static abstract interface _C {
        public abstract void onNodeEvent(Figure paramFigure);
    }

    public static abstract interface _P {
        public abstract void onChange(Figure paramFigure, Label2 paramLabel);
    }

    public static abstract interface _L {
        public abstract NodeList2 getIntersection(Figure paramFigure, double paramDouble);
    }

    /**
     * Supplies the corners returned by LayoutBounds.
     */
    public static abstract interface _I {
        public abstract Point2 getMinCorner(Figure paramFigure);

        public abstract Point2 getMaxCorner(Figure paramFigure);
    }

    /**
     * Called from applyConfiguration and copyFrom after the node's config field already points to
     * the new configuration.
     */
    public static abstract interface _D {
        public abstract void onConfigurationChange(Figure paramFigure);
    }

    public j() {
        // The default configuration has no handlers set, so this node behaves like a plain Figure.
        config = getRegistry().getDefaultConfiguration();
    }

    public j(String configurationName) {
        // config is null until this returns; an unregistered name throws IllegalArgumentException
        // and the node is never constructed.
        getRegistry().applyConfiguration(this, configurationName);
    }

    public j(Figure f) {
        // Superclass state is copied first; handlers and user data come over only when the source
        // is also of this class.
        super(f);
        if ((f instanceof j))
            copyFrom((j) f);
        else
            config = getRegistry().getDefaultConfiguration();
    }

    public String getConfigurationName() {
        return config.name;
    }

    public void setConfigurationName(String configurationName) {
        getRegistry().applyConfiguration(this, configurationName);
    }

    protected void copyFrom(j other) {
        // The configuration instance is shared, not duplicated, and the listener runs before
        // userData is copied.
        config = other.config;
        if (config.configurationListener != null) {
            config.configurationListener.onConfigurationChange(this);
        }
        if (config.userDataHandler != null)
            userData = config.userDataHandler.copyUserData(other,
                    other.userData, this);
        else
            userData = other.userData;
    }

    public Figure duplicate(Figure other) {
        // Delegates to the copy constructor, so the copy shares the source's configuration.
        return new j(other);
    }

    /**
     * Calls super.paintBox directly, skipping this class's paintBox override and therefore the
     * paintLayer's paintAfter hook.
     */
    public void paintContent(Graphics2D g) {
        if (isHighlighted()) {
            paintHandles(g);
        }
        super.paintBox(g);
        paintLabels(g);
    }

    protected void notifyNodeEvent() {
        if (config.nodeCallback != null)
            config.nodeCallback.onNodeEvent(this);
    }

    protected void onLabelChanged(Label2 label) {
        // Checks config for null unlike the other overrides, so it tolerates being called while
        // config is still unset during construction.
        if (config != null)
            if (config.changeListener != null)
                config.changeListener.onChange(this, label);
    }

    /**
     * A configured intersectionHandler fully replaces the superclass perimeter sampling for the
     * given angle.
     */
    public NodeList2 samplePerimeter(double angle) {
        if (config.intersectionHandler != null) {
            return config.intersectionHandler.getIntersection(this, angle);
        }
        return super.samplePerimeter(angle);
    }

    public void paint(Graphics2D g) {
        if (config.paintLayer != null) {
            // Drawing on a copy keeps transform, clip or colour changes made by the handler from
            // leaking into the caller's Graphics; dispose in finally frees the copy even if the
            // handler throws.
            g = (Graphics2D) g.create();
            try {
                config.paintLayer.paintBefore(this, g);
            } finally {
                g.dispose();
            }
        } else {
            super.paint(g);
        }
    }

    /**
     * When a paintLayer is set, only its paintAfter draws and the superclass box painting is
     * skipped.
     */
    public void paintBox(Graphics2D g) {
        if (config.paintLayer != null) {
            g = (Graphics2D) g.create();
            try {
                config.paintLayer.paintAfter(this, g);
            } finally {
                g.dispose();
            }
        } else {
            super.paintBox(g);
        }
    }

    public boolean contains(double x, double y) {
        if (config.containsHandler != null)
            return config.containsHandler.containsPointAt(this, x, y);
        return super.contains(x, y);
    }

    /**
     * The side handler's byte result is returned unchanged in place of the superclass handle code.
     */
    public byte getHandleAt(double cx, double cy) {
        if (config.sideHandler != null) {
            return config.sideHandler.getSide(this, cx, cy);
        }
        return super.getHandleAt(cx, cy);
    }

    /**
     * A configured hitTester decides the result and fills result itself; the superclass
     * computation is not consulted.
     */
    public boolean findBoundaryPoint(double cx, double cy, double dirX,
                                    double dirY, Point2D result) {
        if (config.hitTester != null) {
            return config.hitTester.hitTest(this, cx, cy, dirX, dirY, result);
        }
        return super.findBoundaryPoint(cx, cy, dirX, dirY, result);
    }

    public void paintHandles(Graphics2D g) {
        if (config.paintHandler != null) {
            // Same Graphics-copy pattern as paint, here wrapping the paintHandler's paintNode.
            g = (Graphics2D) g.create();
            try {
                config.paintHandler.paintNode(this, g);
            } finally {
                g.dispose();
            }
        } else {
            super.paintHandles(g);
        }
    }

    /**
     * The bounds updater replaces the superclass expansion entirely, so it must grow expand by the
     * node's own area too if that is wanted.
     */
    public void expandBounds(Rectangle2D expand) {
        if (config.boundsUpdater != null)
            config.boundsUpdater.adjustBounds(this, expand);
        else
            super.expandBounds(expand);
    }

    public void readState(ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        // Only format 0 is understood; any other byte throws ConfigurationException before more of
        // the stream is read.
        byte ver = stream.readByte();
        switch (ver) {
            case 0:
                // Reads in the order writeState wrote: superclass state, configuration name, then
                // a flag saying whether user data follows.
                super.readState(stream);
                // An unregistered name throws IllegalArgumentException here, so the configuration
                // must be registered before the node is read.
                getRegistry().applyConfiguration(this,
                        (String) stream.readObject());
                // When the flag is true a handler is required to consume the bytes that follow;
                // with the flag false userData keeps its current value.
                if (stream.readBoolean()) {
                    if (config.userDataHandler != null)
                        userData = config.userDataHandler.readUserData(this,
                                stream);
                    else {
                        throw new ConfigurationException(
                                "No userDataHandler registered to read userData!");
                    }
                }
                return;
            default:
                throw new ConfigurationException();
        }
    }

    public void writeState(ObjectOutputStream out) throws IOException {
        // Format version read back by readState's switch.
        out.writeByte(0);

        super.writeState(out);
        out.writeObject(config.name);
        // The flag is true only when a handler exists, so a non-null userData on a node without a
        // handler is not written at all.
        if (config.userDataHandler != null) {
            out.writeBoolean(true);
            config.userDataHandler.writeUserData(this, userData, out);
        } else {
            out.writeBoolean(false);
        }
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Returns the node as a Group only when a port finder is configured, which lets callers use
     * that as a capability test.
     */
    public Group asGroup() {
        if (config.portFinder != null) {
            return this;
        }
        return null;
    }

    /**
     * Without a port finder no candidate is produced and null is returned.
     */
    public Bend findPortCandidate(Graph2DView view, double x, double y,
                                 Context2 context) {
        if (config.portFinder != null) {
            return config.portFinder.findPort(this, view, x, y, context);
        }

        return null;
    }

    /**
     * With a cornerProvider the same LayoutBounds instance is handed out on each call; without one
     * the cache is cleared and the superclass extent is used.
     */
    public Extent asEdge() {
        if (config.cornerProvider != null) {
            if (boundsCache == null) {
                boundsCache = new LayoutBounds(this);
            }
            return boundsCache;
        }
        boundsCache = null;
        return super.asEdge();
    }

    /**
     * Lazily filled cache of the handler interface Class objects used as map keys by register and
     * lookup; each is loaded by name on first use.
     */
    static Class paintLayerClass;
    static Class portFinderClass;
    static Class sideHandlerClass;
    static Class paintHandlerClass;
    static Class containsHandlerClass;
    static Class hitTesterClass;
    static Class userDataHandlerClass;
    static Class boundsUpdaterClass;
    static Class nodeCallbackClass;
    static Class changeListener2Class;
    static Class intersectionHandlerClass;
    static Class shapeFinderBaseClass;
    static Class cornerProviderClass;
    static Class configurationListenerClass;
    /**
     * Declared after the Class cache fields, so those fields already exist when the registry is
     * built during static initialisation.
     */
    static ConfigurationRegistry registry = new ConfigurationRegistry();

    // Resolves the handler interface classes used as keys in the configuration maps
    static Class loadClass(String className) {
        // A missing handler interface is reported as NoClassDefFoundError carrying the original
        // message, so callers need no checked-exception handling.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfex) {
            throw new NoClassDefFoundError(cnfex.getMessage());
        }
    }
}
