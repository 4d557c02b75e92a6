package com.welneria.graph.view;
import com.welneria.obf.graph.view.Graph;
import com.welneria.obf.A.I.F;

import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graphio.ConfigurationException;
import com.welneria.obf.A.placement.ContourSampler;
import com.welneria.obf.A.placement.DynamicSampler;
import com.welneria.obf.A.placement.FreeSampler;
import com.welneria.obf.A.placement.MaskSampler;
import com.welneria.layout.orient.PlotContext;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A label attached to a parent figure whose position is determined by a
 * selectable label model.
 */
public class Label2 extends F implements PlotContext {
    public static final byte 
        CENTER = 100, 
        BOTTOM = 101, 
        TOP = 102, 
        TOPLEFT = 117, 
        TOPRIGHT = 118, 
        BOTTOMLEFT = 119, 
        BOTTOMRIGHT = 120, 
        LEFT = 115, 
        RIGHT = 116, 
        CENTER_X = 103, 
        NORTHWEST = 104, 
        NORTHEAST = 105, 
        SOUTHEAST = 106, 
        SOUTHWEST = 107, 
        NORTH = 108, 
        SOUTH = 109, 
        EAST = 110, 
        WEST = 111, 
        DYNAMIC = 112, 
        ANYWHERE = 114, 
        UNDEFINED = 113;

    public static final byte 
        MODEL_CORNERS = 0, 
        MODEL_INTERNAL = 1, 
        MODEL_SANDWICH = 2, 
        MODEL_SIDES = 3, 
        MODEL_FREE = 4, 
        MODEL_8_POS = 5, 
        MODEL_EDGE_OPPOSITE = 6, 

        MODEL_INTERNAL_ALIAS = MODEL_INTERNAL, 
        MODEL_SIDES_ALIAS = MODEL_SIDES, 
        MODEL_SANDWICH_ALIAS = MODEL_SANDWICH;

    private static final byte MODEL_COUNT = 6;

    private static final byte[][] POSITIONS_BY_MODEL = new byte[][] { 
        // 0:  Corners
        { NORTHWEST, NORTHEAST, SOUTHEAST, SOUTHWEST }, 
        // 1:  Internal
        { CENTER, TOP, BOTTOM, LEFT, RIGHT, TOPLEFT, TOPRIGHT, BOTTOMLEFT, BOTTOMRIGHT }, 
        // 2:  Sandwich
        { NORTH, SOUTH }, 
        // 3:  Sides
        { NORTH, SOUTH, WEST, EAST }, 
        // 4:  Free
        { ANYWHERE },
        // 5:  8-Position
        { NORTH, SOUTH, EAST, WEST, NORTHWEST, NORTHEAST, SOUTHWEST, SOUTHEAST }, 
        //  6:  Edge opposite
        { DYNAMIC }, 
    };


    /**
     * The parent object this label is associated with.
     */
    Figure parent;
    
    /**
     * The model used to place this label relative to its parent.
     */
    private ContourSampler model;
    
    /**
     * The model specific value that describes the position of the label. This
     * must be an object that is accepted by the model.
     */    
    private Object value = new Integer(1);

    /**
     * The distance between the label and its parent's border used by mask based models.
     */
    private double inset = 4.0;

    //--------------------------------------------------------------------------------------
    
    public void setPlacement (byte pos) 
    {
        super.setPlacement(pos); 
    }
    
    public void setLabelText(String txt)
    {
            getPolicies().applyText(this, txt);
    }

    public static F.PolicyRegistry getPolicies()
    {
        return policies;
    }

    private static final F.PolicySet defaultPolicy;
    private static final F.PolicyRegistry policies;

    static Class cropperClass, wrapperClass, hitterClass, alignerClass;

    static 
    {
        Map defaults = new HashMap();
        
        // Each policy class is resolved once and cached in its static field; the same lookup
        // repeats below so either order of use fills the cache.
        defaults.put(cropperClass == null ? cropperClass = classOf("com.welneria.obf.A.I.F$_H") : cropperClass, Strategy.DEFAULT);
        defaults.put(wrapperClass == null ? wrapperClass = classOf("com.welneria.obf.A.I.F$_D") : wrapperClass, Strategy.DEFAULT);
        
        defaults.put(hitterClass == null ? hitterClass = classOf("com.welneria.obf.A.I.F$_G") : hitterClass, new MaxSizer());
        
        defaults.put(alignerClass == null ? alignerClass = classOf("com.welneria.obf.A.I.F$_E") : alignerClass, new PlacementPolicy((byte)0));

        // The same map serves as both arguments, so the default policy set shares one table of
        // strategies.
        defaultPolicy = new F.PolicySet(defaults, defaults, null);
        
        // The registry starts from the defaults; "CroppingLabel" then overrides only the sizing
        // and cropping entries, the rest stay default.
        policies = new F.PolicyRegistry(defaults);
        Map lm = new HashMap();
        lm.put(hitterClass == null ? hitterClass = classOf("com.welneria.obf.A.I.F$_G") : hitterClass, new FixedSizer());
        lm.put(cropperClass == null ? cropperClass = classOf("com.welneria.obf.A.I.F$_H") : cropperClass, new F.Sizer());
        policies.register("CroppingLabel", lm);
    }

    //--------------------------------------------------------------------------------------
    
    /**
     * Create a label with the specified text and model.
     *
     * @param   txt     the text for the label.
     * @param   model   the position model to use.
     */
    public Label2 (String txt, byte model) 
    { 
        // Start with an internal model before switching to the requested one.

        this.model = new MaskSampler(130816, inset); 
        // The initial value must come from the initial model so setModelType can test it against
        // the requested mask and keep it if accepted.
        value = this.model.getDefaultValue(); 
        setModelType(model);
        setText(txt); 
    }
    

    public Label2 (String txt) 
    { 
        // Labels built from text alone use the internal model.
        this(txt, MODEL_INTERNAL);
    }

    void refreshOwner ()
    {
        if (parent != null && parent.getDiagram() != null) {
            com.welneria.obf.graph.base.Graph g = parent.getDiagram().getGraph();
            if (g instanceof Graph) {
                ((Graph)g).fireNodeEvent(this);
            }
        }
    }

    /**
     * Create an empty label.
     *
     */
    public Label2 ()
    { 
        this("");
    }

    public Object clone ()
    {
        Label2 l = new Label2();
        l.copyFrom(this);
        return l;
    }

    public void copyFrom (F other)
    {
    
        super.copyFrom(other);
        
        if (other instanceof Label2) {
            Label2 l = (Label2)other;
            
            setInset(l.getInset());
            
            // The position is recomputed from the source's actual bounds and parent, not shared,
            // so the copy gets its own value object; without a parent box the value is left as set
            // by the constructor.
            if (l.getParentBox() != null)
                setValue(l.getModel().computeValue(l.getBounds(), l.getParentBox()));
        }
    }
 
    //--------------------------------------------------------------------------------------
    /**
     * Move the label to the given offset and keep the offset of a free model in sync.
     */
    public void setBounds (double x, double y) 
    { 
        super.setBounds(x, y);
        
        // A free model stores its own offset, so it must follow every move or the next
        // updateBounds would move the label back.
        if (model instanceof FreeSampler) {
            ((FreeSampler)model).setOffset(getOffsetX(), getOffsetY()); 
        }
    }
    
    public void invalidate ()
    {
        // these size modes depend on the parent's size
        if (sizeMode == 2 || sizeMode == 1
            || sizeMode == 3)
                notifyParent();
        super.invalidate();
    }
    
    //--------------------------------------------------------------------------------------
    public void notifyParent ()
    {
        super.notifyParent();
        if (parent != null)
            parent.onLabelChanged(this);
    }
 
    protected PolicySet getDefaultPolicy() 
    { 
        return defaultPolicy; 
    }
    
    public void setText (String txt)
    {
        String old = getText();
        // A null txt throws NullPointerException here; an unchanged text returns without firing a
        // change event.
        if (txt.equals(old))
            return;
        
        super.setText(txt);
        Graph l = getOwnerListener();
        if (l != null)
            l.fireDataChanged(this, "text", old, getText());
    }

    /**
     * Set the inset that mask based models use as the distance between the label
     * and its parent.
     *
     * @param   inset   the inset for the label.
     */
    public void setInset (double inset) 
    {
        this.inset = inset;
        // Only mask models use the inset; for other models it is stored and applied when a mask
        // model is selected later.
        if (model instanceof MaskSampler) {
            ((MaskSampler)model).setInset(this.inset);
        }
        
        invalidate();
    }

    /**
     * Get the inset of the label. See setInset().
     *
     * @return  the inset of the label.
     */
    public double getInset ()
    { 
        return inset; 
    }
    
    //--------------------------------------------------------------------------------------
    /**
     * Get the model used by this label.
     *
     * @return  the model used by this label.
     */
    public ContourSampler getModel () { return model; }

    /**
     * Set a new model for the label. The current value is kept as it is.
     *
     * @param   model   the desired model.
     */
    public void setModel (ContourSampler model) 
    {
        // The value is not adapted to the new model; the caller must make sure the model accepts
        // it.
        this.model = model;
        invalidate();
    }
    
    //--------------------------------------------------------------------------------------
    /**
     * Get the datum for this label within the model.
     *
     * @return  the datum used by the model.
     */
    public Object getValue () { return value; }

    /**
     * Set the datum for the label.
     *
     * @param   value   the datum to set.
     */
    public void setValue (Object value) 
    { 
        this.value = value;
        this.placement = getPosition();
        invalidate();
    }

    //--------------------------------------------------------------------------------------
    /**
     * Set the type of model to use as the label model. Unknown types are ignored.
     *
     * @param   modelType   the type of model to use.
     */
    public void setModelType (byte modelType) 
    {
        if (modelType < MODEL_CORNERS || modelType > MODEL_EDGE_OPPOSITE) {
            return;
        }
        
        this.modelType = modelType;
        
        // The previous model is kept so that a switch between two mask models can keep the current
        // value if the new mask also accepts it.
        ContourSampler model = this.model;
        // Invalidation runs while the old model is still installed; the new model and value are
        // set afterwards without a second invalidate.
        invalidate();
            
        switch (this.modelType) {
            // Mask values are the bits used by setPosition: corners are 2+4+64+128 = 198, i.e.
            // NORTHWEST, NORTHEAST, SOUTHWEST and SOUTHEAST.
            case MODEL_CORNERS:    this.model = new MaskSampler(198, inset); break;
            // The internal mask is bits 256 through 65536: 131072 - 256 = 130816, covering CENTER
            // through BOTTOMRIGHT.
            case MODEL_INTERNAL:   this.model = new MaskSampler(130816, inset); break;
            // Sandwich is NORTH (1) plus SOUTH (32) = 33.
            case MODEL_SANDWICH:   this.model = new MaskSampler(33, inset); break;
            // Sides is NORTH 1 + EAST 8 + WEST 16 + SOUTH 32 = 57.
            case MODEL_SIDES:      this.model = new MaskSampler(57, inset); break;
            case MODEL_FREE:       this.model = new FreeSampler(); break;
            // All eight outer bits 1..128 give 255.
            case MODEL_8_POS:      this.model = new MaskSampler(255, inset); break;
            case MODEL_EDGE_OPPOSITE: 
                // The dynamic model is bound to the owner graph and host at this moment; both are
                // null if the label has no parent yet.
                this.model = new DynamicSampler(getOwnerListener(), getHost());
                break;
        }
        
        // Early return here skips resetting value and placement, so the position survives e.g. a
        // change from 8-position to sides when the label sits NORTH.
        if ((model instanceof MaskSampler) && (this.model instanceof MaskSampler)) {
            if (((MaskSampler)this.model).accepts(value))
                return;     // keep current value
        }
        
        // A free model starts from the label's current offset so switching to it does not make the
        // label jump.
        if (this.model instanceof FreeSampler) {
            ((FreeSampler)this.model).setOffset(offsetX, offsetY);
        }
        
        // Any other switch resets the value to the new model's default, and placement is
        // recomputed to match.
        this.value = this.model.getDefaultValue();
        this.placement = getPosition();
    }

    public boolean isFreePositionable ()
    {
        return modelType == MODEL_FREE;
    }

    //--------------------------------------------------------------------------------------
    /**
     * Set the actual position of the label, this is only valid if the model is a
     * mask based one.
     * <p>
     * If the value supplied is invalid for the position model, an error message
     * will be output to the standard error stream.
     *
     * @param pos    the position indicator to set the position to.
     */
    public void setPosition (byte pos) 
    {
        if (!(model instanceof MaskSampler))
            return;
            
        MaskSampler maskModel = (MaskSampler)model;
        int valueInt = 0;
        
        // Each position maps to one mask bit; positions not listed leave valueInt at 0, which the
        // mask is then asked to accept.
        switch (pos) {
            case NORTH:         valueInt = 1; break;
            case SOUTH:         valueInt = 32; break;
            case EAST:          valueInt = 8; break;
            case WEST:          valueInt = 16; break;
            case NORTHEAST:     valueInt = 4; break;
            case NORTHWEST:     valueInt = 2; break;
            case SOUTHWEST:     valueInt = 64; break;
            case SOUTHEAST:     valueInt = 128; break;

            case CENTER:        valueInt = 256; break;
            case TOP:           valueInt = 1024; break;
            case BOTTOM:        valueInt = 512; break;
            case LEFT:          valueInt = 2048; break;
            case RIGHT:         valueInt = 4096; break;
            case TOPLEFT:       valueInt = 8192; break;
            case TOPRIGHT:      valueInt = 16384; break;
            case BOTTOMLEFT:    valueInt = 32768; break;
            case BOTTOMRIGHT:   valueInt = 65536; break;
        }

        Integer Value = new Integer(valueInt);
        // The value only changes if the current mask contains the bit; otherwise the label stays
        // where it was and a message is printed.
        if (maskModel.accepts(Value)) {
            this.value = Value;
            invalidate();
        } else System.err.println("NLabel::setPos: ERROR: pos "+pos+" not valid for model "+modelType);
    }
    
    /**
     * Get the position status for the label.
     *
     * @return  the position indicator, or ANYWHERE by free model.
     */
    public byte getPosition () 
    { 
        // For mask models the value must be an Integer holding a single bit; a value that is not
        // an Integer throws ClassCastException.
        if (model instanceof MaskSampler) {
            int pos = ((Integer)value).intValue();
            
            switch (pos) {
                case 1:         return NORTH; 
                case 32:        return SOUTH; 
                case 8:         return EAST; 
                case 16:        return WEST; 
                case 4:         return NORTHEAST; 
                case 2:         return NORTHWEST; 
                case 64:        return SOUTHWEST; 
                case 128:       return SOUTHEAST; 

                case 256:       return CENTER; 
                case 1024:      return TOP; 
                case 512:       return BOTTOM; 
                case 2048:      return LEFT; 
                case 4096:      return RIGHT; 
                case 8192:      return TOPLEFT; 
                case 16384:     return TOPRIGHT; 
                case 32768:     return BOTTOMLEFT; 
                case 65536:     return BOTTOMRIGHT; 
            }
        } 
        // A mask value that matches no bit falls through here and ends as UNDEFINED, since a mask
        // model is neither free nor dynamic.
        if (model instanceof FreeSampler) 
            return ANYWHERE;
        if (model instanceof DynamicSampler)
            return DYNAMIC;

        return UNDEFINED; 
    }
    
    public void setOffset (double x, double y)
    {
        // Only the free model keeps a FreeSampler.Offsets value; the cast below would fail for any
        // other model.
        if (modelType != MODEL_FREE) {
            System.err.println("WARNING: cannot set label offset directly. Label is not freely positionable.");
            return;
        }
        
        FreeSampler model = (FreeSampler)this.model;
        FreeSampler.Offsets offset = (FreeSampler.Offsets)value;
        offset.set(x, y);
        invalidate();
    }
    
    //--------------------------------------------------------------------------------------
    
    public Point3 getAbsolutePosition ()
    {
        return new Point3(parent.getLeft() + getOffsetX(), 
                          parent.getTop() + getOffsetY());
    }
    
    //--------------------------------------------------------------------------------------
    /**
     * Get a Map containing a set of byte values and associated names for possible
     * values of label placement models.
     *
     * @return              the models and associated names.
     */
    public static Map getModelNames()
    {
        Map names = new HashMap(11);
        
        names.put(new Byte(MODEL_INTERNAL), "Internal");
        names.put(new Byte(MODEL_CORNERS), "Corners");
        names.put(new Byte(MODEL_SANDWICH), "Sandwich");
        names.put(new Byte(MODEL_SIDES), "Sides");
        names.put(new Byte(MODEL_FREE), "Free");
        names.put(new Byte(MODEL_8_POS), "8-Pos");
        names.put(new Byte(MODEL_EDGE_OPPOSITE), "Edge Opposite");
        
        return names;
    }
    
    /**
     * Get a Map containing a set of byte values and associated names for all
     * label positions.
     *
     * @return              the positions and associated names.
     */
    public static Map getPositionNames()
    {
        Map names = new Hashtable(21);
        
        names.put(new Byte(CENTER), "Center");
        names.put(new Byte(BOTTOM), "Bottom");
        names.put(new Byte(TOP), "Top");
        names.put(new Byte(TOPLEFT), "Topleft");
        names.put(new Byte(TOPRIGHT), "Topright");
        names.put(new Byte(BOTTOMLEFT), "Bottomleft");
        names.put(new Byte(BOTTOMRIGHT), "Bottomright");
        names.put(new Byte(LEFT), "Left");
        names.put(new Byte(RIGHT), "Right");
        names.put(new Byte(CENTER_X), "Center X");
        
        names.put(new Byte(NORTHWEST), "NorthWest");
        names.put(new Byte(NORTHEAST), "NorthEast");
        names.put(new Byte(SOUTHEAST), "SouthEast");
        names.put(new Byte(SOUTHWEST), "SouthWest");
        names.put(new Byte(NORTH), "North");
        names.put(new Byte(SOUTH), "South");
        names.put(new Byte(EAST), "East");
        names.put(new Byte(WEST), "West");
        
        names.put(new Byte(UNDEFINED), "Undefined");
        names.put(new Byte(DYNAMIC), "Dynamic");
        names.put(new Byte(ANYWHERE), "Anywhere");
        
        return names;
    }
    
    //--------------------------------------------------------------------------------------
    /**
     * Return the possible positions for the given model type.
     *
     * @param   modelType       the desired model type.
     *
     * @return  a set of bytes defining the valid positions for the model.
     */

    public static byte[] getModelPositions (byte modelType)
    {
        // modelType indexes the table directly, so a value outside 0..6 throws
        // ArrayIndexOutOfBoundsException.
        return POSITIONS_BY_MODEL[modelType];
    }
    
    /**
     * Return a list of Byte position values for the given model. This is the
     * same as getModelPositions(), except instead of a set of bytes, a list
     * of byte objects is returned.
     *
     * @param   model       the desired model type, can be null.
     *
     * @return  the list of byte position values.
     * @see     getModelPositions
     */
    public static Vector getPositionList (Byte model)
    {
        Vector v = new Vector(10);

        // A null model yields a one-element list holding UNDEFINED.
        if (model != null) {
            byte[] positions = getModelPositions(model.byteValue());
            for (int k = 0; k < positions.length; k++)
                v.add(new Byte(positions[k]));
        } else v.add(new Byte(UNDEFINED));
        return v;
    }

    public boolean needsUpdate ()
    {
        // The edge-opposite position depends on the surrounding graph, so it is recomputed on
        // every request.
        if (modelType == MODEL_EDGE_OPPOSITE) {
            return true;
        }
        
        return positionDirty;
    }
    
    public void updateBounds ()
    {
        Figure parent = this.parent;
        // The model works in absolute coordinates; the result is turned back into an offset from
        // the parent's top left corner. A null parent throws NullPointerException.
        Point3 pos = getModel().computePosition(new Point2(getWidth(), getHeight()), parent, getValue());
        setBounds(pos.getX() - parent.getLeft(), pos.getY() - parent.getTop());
    }

    public Node2 getHost ()
    {
        if (parent != null)
            return parent.getDiagram();
    
        return null;
    }

    public Figure getParentBox ()
    {
        return parent;
    }
    
    public Graph getOwnerListener ()
    {
        Node2 n = getHost();
        if (n != null)
            return (Graph)n.getGraph();

        return null;
    }
    
    public void setParentBox (Figure p)
    {
        parent = p;
        
        invalidate();
    }

    public EdgeCost getBounds ()
    {
        return new EdgeCost(getOffsetX() + parent.getLeft(), getOffsetY() + parent.getTop(), getWidth(), getHeight());
    }
    
    public void updateDisplay ()
    {
        if (parent != null && parent.getOwnerGraph() != null) {
            EdgeCost bounds = getBounds();
            parent.getOwnerGraph().paintPainters(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
    }

    public boolean intersects (double x, double y, double width, double height)
    {
        // Size and position are brought up to date first, since the test below reads offsetX and
        // the bounds fields directly.
        if (isSizeDirty() )
            measure();
        if (needsUpdate())
            updateBounds();
        
        double myx = offsetX + parent.getLeft();
        double myy = offsetY + parent.getTop();
        return myx + boundsWidth >= x && myx <= x + width
               && myy + boundsHeight >= y && myy <= y + height;
    }
    
    public void unionBounds (Rectangle2D r)
    {
        if (isSizeDirty() )
            measure();
        if (needsUpdate())
            updateBounds();
        
        double myx = offsetX + parent.getLeft();
        double myy = offsetY + parent.getTop();
        
        // A negative width marks an empty rectangle, so it is replaced by the label bounds instead
        // of being merged.
        if (r.getWidth() < 0)
            r.setFrame(myx, myy, boundsWidth, boundsHeight);
        else
            r.setFrameFromDiagonal(Math.min(myx, r.getX()),
                                   Math.min(myy, r.getY()),
                                   Math.max(myx + boundsWidth, r.getX() + r.getWidth()), 
                                   Math.max(myy + boundsHeight, r.getY() + r.getHeight()));
    }
    
    //--------------------------------------------------------------------------------------
    public void writeState (ObjectOutputStream os) 
                                        throws IOException
    {
        // The version byte comes first and the inset after the superclass state; readState relies
        // on this order.
        os.writeByte(2);
        
        super.writeState(os);
        os.writeDouble(getInset());
    }

    public void readState (ObjectInputStream in) 
                                        throws IOException, ClassNotFoundException
    {
        // Version 1 also carried a placement byte after the inset; version 0 has no inset, so the
        // field keeps its default of 4.0. Unknown versions throw ConfigurationException.
        int version = in.readByte();
        
        switch (version) {
            case 0:
                super.readState(in);
                break;
            case 1:
                super.readState(in);
                setInset(in.readDouble());
                setPlacement(in.readByte());
                break;
            case 2:
                super.readState(in);
                setInset(in.readDouble());
                break;
            default:
                throw new ConfigurationException();
        }
    }

    //--------------------------------------------------------------------------------------
    static Class classOf (String name)
    {
        try {
            return Class.forName(name);
    
        } catch (ClassNotFoundException ex) {
            // A missing policy class is turned into an error because it is looked up during static
            // initialisation and nothing can recover from it.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


    /**
     * Sizes the label to its content, growing it to at least the parent's width (sizeMode 1),
     * height (2) or both (3).
     */
    static final class MaxSizer
                      implements F._G 
    {        
        public void apply (F f, FontRenderContext frc)
        {
            if ( !(f instanceof Label2) )
                return;
                
            Label2 n = (Label2)f;
        
            Strategy.DEFAULT.apply(f, frc);
            // The dirty flag is cleared before setSize, so any invalidation triggered by setSize
            // is not undone.
            n.sizeDirty = false;
            double nh = n.contentHeight;
            double nw = n.contentWidth;
            
            switch (n.sizeMode) {
                case 1: {
                    Figure p = ((Label2)f).getParentBox();
                    if (p != null)
                        nw = Math.max(nw, p.getWidth());
                    break;
                }
                case 2: {
                    Figure p = ((Label2)f).getParentBox();
                    if (p != null)
                        nh = Math.max(nh, p.getHeight());
                    break;
                }
                case 3: {
                    Figure p = ((Label2)f).getParentBox();
                    if (p != null) {
                        nw = Math.max(nw, p.getWidth());
                        nh = Math.max(nh, p.getHeight());
                    }
                    break;
                }
            }
            n.setSize(nw, nh);
        }

        public boolean contains (F f, double x, double y)
        {
            EdgeCost w = f.getBounds();
            return (x >= w.getX() 
                && y >= w.getY() 
                && x <= w.getX() + w.getWidth()
                && y <= w.getY() + w.getHeight());
        }
    }

    /**
     * Like MaxSizer, but in sizeMode 1, 2 or 3 the label takes exactly the parent's width, height
     * or both, even if the content is larger.
     */
    static final class FixedSizer
                      implements F._G 
    {
        public void apply (F f, FontRenderContext frc)
        {
            if ( !(f instanceof Label2) )
                return;
                
            Label2 n = (Label2)f;
        
            n.sizeDirty = false;
            Sizer.INSTANCE.apply(f, frc, n.sizeMode);

            double nh = n.contentHeight;
            double nw = n.contentWidth;
            
            switch (n.sizeMode) {
                case 1: {
                    Figure p = ((Label2)f).getParentBox();
                    if (p != null)
                        nw = p.getWidth();
                    break;
                }
                case 2: {
                    Figure p = ((Label2)f).getParentBox();
                    if (p != null)
                        nh = p.getHeight();
                    break;
                }
                case 3: {
                    Figure p = ((Label2)f).getParentBox();
                    if (p != null) {
                        nw = p.getWidth();
                        nh = p.getHeight();
                    }
                    break;
                }
            }
            n.setSize(nw, nh);
        }

        public boolean contains (F f, double x, double y)
        {
            EdgeCost w = f.getBounds();
            return (x >= w.getX() 
                && y >= w.getY() 
                && x <= w.getX() + w.getWidth()
                && y <= w.getY() + w.getHeight());
        }
    }

};
