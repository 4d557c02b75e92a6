package com.welneria.graph.view;

import com.welneria.obf.graph.model.Node;
import com.welneria.obf.tree.AreaIndex;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Draws a node as one of several shape types, filled with the node's
 * colour and outlined with the node's style.
 */
public class NodeShape extends Figure2 implements Painter.Paintable {
    public static final byte RECTANGLE = 0;
    public static final byte ROUND_RECTANGLE = 1;
    public static final byte ELLIPSE = 2;
    public static final byte PARALLELOGRAM = 3;
    public static final byte HEXAGON = 4;
    public static final byte TRIANGLE = 5;
    public static final byte PLAIN_RECTANGLE = 6;
    public static final byte OCTAGON = 7;
    public static final byte DIAMOND = 8;
    public static final byte TRAPEZOID_UP = 9;
    public static final byte TRAPEZOID_DOWN = 10;


    private byte shapeType;
    /**
     * The current shape that is drawn.
     */
    private Shape shape;
    /**
     * A reusable path for the polygonal shapes.
     */
    private GeneralPath path;
    /**
     * Whether the fill colour is darkened by the node's depth.
     */
    private boolean shadingEnabled = true;


    /**
     * Constructs a rectangular node shape.
     */
    public NodeShape() {
        this( RECTANGLE );
    }

    /**
     * Constructs a node shape of the specified type.
     *
     * @param type one of the shape type constants defined in this class
     */
    public NodeShape( byte type ) {
        shapeType = type;
        // The path starts with room for 9 points and uses even-odd winding; it is also the first
        // shape until updateShape replaces it.
        path = new GeneralPath( GeneralPath.WIND_EVEN_ODD, 9 );

        shape = path;
    }


    /**
     * The shape is rebuilt from the node's current bounds before each paint, so bounds changes
     * show at once; the shade argument is not used here.
     */
    protected void paintShape( Figure node, Graphics2D g, boolean shade ) {
        updateShape( node );

        // fill in colour
        fillShape( node, g, shape );
        // draw the outline of the desired style
        drawOutline( node, g, shape );
    }

    private void updateShape( Figure node ) {
        double x, y, w, h;

        // use the node's bounds if there is a node
        if ( node != null ) {
            x = node.getLeft( );
            y = node.getTop( );
            w = node.getWidth( );
            h = node.getHeight( );
        } else { // use default values
            // Without a node a unit box at the origin is used, so the shape is still defined for
            // hit tests and painting.
            x = 0;
            y = 0;
            w = 1;
            h = 1;
        }

        switch ( shapeType ) {
            case RECTANGLE:
            case PLAIN_RECTANGLE:
                // The existing shape object is reused when it already has the right class, so
                // switching types only allocates once and repeated painting allocates nothing.
                if ( shape instanceof Rectangle2D.Double ) {
                    ((Rectangle2D.Double) shape).setFrame( x, y, w, h );
                } else {
                    // the shape changed at some point, so reinit
                    shape = new Rectangle2D.Double( x, y, w, h );
                }
                break;
            case ROUND_RECTANGLE:
                if ( shape instanceof RoundRectangle2D.Double ) {
                    ((RoundRectangle2D.Double) shape).setFrame( x, y, w, h );
                } else {
                    // the shape changed at some point, so reinit
                    shape = new RoundRectangle2D.Double( x, y, w, h, 8, 8 );
                }
                break;
            case ELLIPSE:
                if ( shape instanceof Ellipse2D.Double ) {
                    ((Ellipse2D.Double) shape).setFrame( x, y, w, h );
                } else {
                    shape = new Ellipse2D.Double( x, y, w, h );
                }
                break;
            // All polygon types redraw into the one shared path after reset(), so the path only
            // ever holds the outline of the latest call.
            case PARALLELOGRAM:
                path.reset();
                path.moveTo((float) (x + w * 0.1), (float) y);
                path.lineTo((float) (x + w), (float) y);
                path.lineTo((float) (x + w * 0.9), (float) (y + h));
                path.lineTo((float) x, (float) (y + h));
                path.closePath();
                shape = path;
                break;
            case HEXAGON:
                path.reset();
                path.moveTo((float) x, (float) (y + h / 2));
                path.lineTo((float) (x + w * 0.1), (float) y);
                path.lineTo((float) (x + w * 0.9), (float) y);
                path.lineTo((float) (x + w), (float) (y + h / 2));
                path.lineTo((float) (x + w * 0.9), (float) (y + h));
                path.lineTo((float) (x + w * 0.1), (float) (y + h));
                path.closePath();
                shape = path;
                break;
            case TRIANGLE:
                path.reset();
                path.moveTo((float) (x + w / 2), (float) y);
                path.lineTo((float) (x + w), (float) (y + h));
                path.lineTo((float) x, (float) (y + h));
                path.closePath();
                shape = path;
                break;
            case OCTAGON:
                {
                    // Dividing by 2 + sqrt(2) makes the corner cut a fraction of the side so a
                    // square box gives a regular octagon; for example w=100 gives a cut of about
                    // 29.3, leaving a top edge of about 41.4.
                    double xn = w / (2 + Math.sqrt(2));
                    double yn = h / (2 + Math.sqrt(2));
                    path.reset();
                    path.moveTo((float) x, (float) (y + yn));
                    path.lineTo((float) (x + xn), (float) y);
                    path.lineTo((float) (x + w - xn), (float) y);
                    path.lineTo((float) (x + w), (float) (y + yn));
                    path.lineTo((float) (x + w), (float) (y + h - yn));
                    path.lineTo((float) (x + w - xn), (float) (y + h));
                    path.lineTo((float) (x + xn), (float) (y + h));
                    path.lineTo((float) x, (float) (y + h - yn));
                    path.closePath();
                    shape = path;
                }
                break;
            case DIAMOND:
                path.reset();
                path.moveTo((float) x, (float) (y + h * 0.5));
                path.lineTo((float) (x + w * 0.5), (float) y);
                path.lineTo((float) (x + w), (float) (y + h * 0.5));
                path.lineTo((float) (x + w * 0.5), (float) (y + h));
                path.closePath();
                shape = path;
                break;
            case TRAPEZOID_UP:
                path.reset();
                path.moveTo((float) x, (float) (y + h));
                path.lineTo((float) (x + w * 0.25), (float) y);
                path.lineTo((float) (x + w * 0.75), (float) y);
                path.lineTo((float) (x + w), (float) (y + h));
                path.closePath();
                shape = path;
                break;
            case TRAPEZOID_DOWN:
                path.reset();
                path.moveTo((float) x, (float) y);
                path.lineTo((float) (x + w), (float) y);
                path.lineTo((float) (x + w * 0.75), (float) (y + h));
                path.lineTo((float) (x + w * 0.25), (float) (y + h));
                path.closePath();
                shape = path;
                break;
            // Unknown type values are drawn as a plain rectangle, the same as RECTANGLE.
            default:
                if ( shape instanceof Rectangle2D.Double ) {
                    ((Rectangle2D.Double) shape).setFrame( x, y, w, h );
                } else {
                    // the shape changed at some point, so reinit
                    shape = new Rectangle2D.Double( x, y, w, h );
                }
        }
    }

    protected void fillShape( Figure node, Graphics2D g, Shape shape ) {
        double x = node.getLeft(), y = node.getTop(), w = node.getWidth();
        Color fill1 = fillColorFor( node, node.isHighlighted( ) ), fill2;

      // fill with colour, taking depth into account if shading enabled
      if ( shadingEnabled ) {
        Node map = node.getDiagram( );

        // try to determine the node's depth
        if ( map != null ) {
            AreaIndex area;

            area = AreaIndex.forOwner( map.getOwner( ) );
            // The colour is fetched again here so the darkened copy can be built from it while
            // fill1 is left alone when the index does not contain the diagram.
            fill2 = fillColorFor( node, node.isHighlighted( ) );

            // if the index contains the node, darken the colour by its depth
            if ( area != null && area.contains( map ) ) {
                // calculate the additional shading for different depths
                int depth = area.depthOf( map );

                // Each level of depth takes 20 from every colour channel, clamped at 0 and keeping
                // alpha; for example depth 3 turns red 200 into 140, and red 50 into 0.
                if ( depth > 0 && fill2 != null ) {
                    fill2 = new Color( Math.max( fill2.getRed( ) - 20 * depth, 0 ),
                      Math.max( fill2.getGreen( ) - 20 * depth, 0 ),
                        Math.max( fill2.getBlue( ) - 20 * depth, 0 ), fill2.getAlpha( ) );
                }

                // The darkened colour replaces the normal fill only when the index contains the
                // diagram; a depth of 0 leaves it unchanged.
                fill1 = fill2;
            }
        }
      } // end if( using depth shading )

      // check valid fill colour
      if ( fill1 != null && !node.isFilled( ) ) {
            Color fillend = gradientColorFor( node, node.isHighlighted( ) );

            // use a gradient fill if a gradient colour is defined
            if ( fillend != null ) {
                GradientPaint fill;

                // The gradient runs horizontally from one third of the width to the right edge and
                // repeats cyclically; for example x=0 and w=90 blends from 30 to 90.
                fill = new GradientPaint((float) (x + w / 3), (float) y, fill1,
                    (float) (x + w), (float) y, fillend, true );
                g.setPaint( fill );
            } else {
                g.setColor( fill1 );
            }

            g.fill( shape );
        } // end if( valid colour )
    } // end fillShape()

    /**
     * Draws the bevel of a plain rectangle, or the outline of any other shape.
     */
    protected void drawOutline( Figure node, Graphics2D g, Shape shape ) {
        switch (shapeType) {
            // A plain rectangle gets a raised bevel in the fill colour in place of a stroked
            // outline, and nothing when there is no fill colour.
            case PLAIN_RECTANGLE:

                Color fill1 = fillColorFor(node, node.isHighlighted());

                if (fill1 != null) {
                    g.setColor(fill1);
                    drawBevel(node, g, true);
                }
                break;
            default:
                Color line = outlineColorFor(node, node.isHighlighted());

                if (line != null) {
                    // The caller's stroke is saved and restored so the node's style does not carry
                    // over to later drawing on the same context.
                    Stroke defaultStroke = g.getStroke();

                    g.setStroke(node.getStyle());
                    g.setColor(line);

                    if (shapeType == ELLIPSE) {
                        ViewState oldState = (ViewState) g.getRenderingHint(RenderHintKeys.objectKey);
                        Object oldAAHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

                        // Antialiasing is switched on only for this draw and only when it was off
                        // and the view state is absent or not selected; the old hint is put back
                        // right after.
                        if (!RenderingHints.VALUE_ANTIALIAS_ON.equals(oldAAHint) && (oldState == null || !oldState.isSelected())) {
                            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            g.draw(shape);
                            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAAHint);
                        } else {
                            g.draw(shape);
                        }
                    } else {
                        g.draw(shape);
                    }

                    g.setStroke(defaultStroke);
                } // end if( valid line paint )
                break;
        } // end switch( shape type )
    }

    private void drawBevel( Figure node, Graphics2D g, boolean raised ) {
        double x, y, w, h;

        // read the node's bounds
        x = node.getLeft( );
        y = node.getTop( );
        w = node.getWidth( );
        h = node.getHeight( );

        Paint oldPaint = g.getPaint( );
        // brighter() and darker() come from the current colour, which the caller set to the fill
        // colour before calling this.
        Color oldColor = g.getColor( ), brighter = oldColor.brighter( ), darker = oldColor.darker( );

        // draw the shading
        if ( !raised ) {
            g.setColor( darker );
        } else if ( oldPaint != oldColor ) {
            g.setColor( oldColor );
        }

        // fill in edges with colour
        // SHADOW ON FIRST TWO LINES
        g.setColor( raised ? brighter : darker );
        // A shared cached rectangle is reused for every edge strip, so its frame is set right
        // before each fill.
        Rectangle2D.Double rect = ShapeCache.getInstance( ).rectangle;
        rect.setFrame( x, y, 1, h );
        g.fill( rect );
        // The top strip starts one pixel in and is w-2 long so it does not overlap the left strip.
        rect.setFrame( x + 1, y, w - 2, 1 );
        g.fill( rect );
        // FIRST TWO LINES ENDED

        // SHADED ON LAST TWO LINES
        g.setColor( raised ? darker : brighter );
        // Bottom and right strips are one pixel thick along the far edges; for example w=10 puts
        // the right strip at x+9.
        rect.setFrame( x + 1, y + h - 1, w - 1, 1 );
        g.fill( rect );
        rect.setFrame( x + w - 1, y, 1, h - 1 );
        g.fill( rect );
        // LAST TWO LINES ENDED

        // reset previous settings
        g.setPaint( oldPaint );
    } // end drawBevel()

    /**
     * Sets the type of the node shape.
     *
     * @param type one of the shape type constants defined in this class
     */
    public void setShapeType( byte type ) {
        // The new type takes effect at the next paint or hit test, when the shape is rebuilt.
        shapeType = type;
    }

    /**
     * Returns the current shape type.
     *
     * @return one of the shape type constants defined in this class.
     */
    public byte getShapeType() {

        return shapeType;
    }

    /**
     * Sets whether the fill colour is darkened by the node's depth.
     */
    public void setShadingEnabled( boolean enabled ) {
        shadingEnabled = enabled;
    }

    /**
     * Returns whether the fill colour is darkened by the node's depth.
     */
    public boolean isShadingEnabled() {

        return shadingEnabled;
    }

    /**
     * The shape is rebuilt first so the hit test uses the node's current bounds and shape type,
     * not those from the last paint.
     */
    public boolean containsPointAt( Figure node, double x, double y ) {
        updateShape(node);

        return shape.contains(x, y);
    } // end containsPointAt()
}
