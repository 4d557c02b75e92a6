/*
 * Draws a soft drop shadow under a rectangle by stretching pre-blurred pieces of rounded-rectangle
 * shadows. buildImages draws black rounded rectangles, recolors them and blurs them with a
 * separable Gaussian. It then cuts the results into a nine-slice set, a three-piece tall set, a
 * three-piece wide set and a whole small shadow. drawShadow builds these lazily on first use after
 * invalidate, then picks a set by comparing width and height with 32. Corners stay unscaled and
 * middles stretch to fit.
 */
package com.welneria.graph.view;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Draws a drop shadow. It does a fast blur with proper alpha using a
 * Gaussian kernel.
 */
class ShadowRenderer
{
	public static final double DEFAULT_RADIUS = 3;
	/**
	 * Alpha 77 of 255 gives a partly transparent black.
	 */
	public static final Color DEFAULT_COLOR = new Color( 0, 0, 0, 77 );

	private double radius = DEFAULT_RADIUS;
	private Color color = DEFAULT_COLOR;

	/**
	 * Whole 64x64 blurred shadow of a 32x32 rounded rectangle, drawn scaled for boxes under 32 in
	 * both directions; null also means every other piece must be rebuilt.
	 */
	private BufferedImage cache;

	/**
	 * Eight 32x32 border pieces cut from a 96x96 shadow, used when width and height are both at
	 * least 32.
	 */
	private Image topMid;
	private Image topRight;
	private Image midLeft;
	private Image topLeft;
	private Image midRight;
	private Image bottomLeft;
	private Image bottomMid;
	private Image bottomRight;

	/**
	 * Three 32x64 columns, used when width is at least 32 but height is under 32.
	 */
	private Image wideLeft;
	private Image wideMid;
	private Image wideRight;

	/**
	 * Three 64x32 rows, used when height is at least 32 but width is under 32.
	 */
	private Image tallTop;
	private Image tallMid;
	private Image tallBottom;

	/**
	 * Length of the 1D Gaussian kernel used for the horizontal and vertical
	 * blurs
	 */
	private final int blurSize = 9;

	/**
	 * Standard deviation
	 */
	private final double sigma = 2;

	/**
	 * SRC_IN keeps each pixel's existing alpha while replacing its color, so a full fill recolors
	 * only the drawn rounded rectangle.
	 */
	private AlphaComposite composite = AlphaComposite.getInstance( AlphaComposite.SRC_IN, 1.0f );

	public ShadowRenderer()
	{
		this( DEFAULT_RADIUS, DEFAULT_COLOR );
	}

	public ShadowRenderer( double radius )
	{
		this( radius, DEFAULT_COLOR );
	}

	public ShadowRenderer( double radius, Color color )
	{
		setRadius(radius);
		setColor(color);
	}

	public double getRadius()
	{
		return radius;
	}

	/**
	 * The radius is truncated to int and used as the corner arc size, so the pieces must be
	 * rebuilt.
	 */
	public void setRadius( double radius )
	{
		this.radius = radius;
		invalidate();
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor( Color color )
	{
		this.color = color;
		invalidate();
	}

	/**
	 * Drops the cached shadow images so they are rebuilt on the next draw.
	 */
	protected void invalidate()
	{
		cache = null;
	}

	/**
	 * x and y are the box's top-left corner. The shadow is shifted 3 right and down, and extends
	 * 16 beyond the box where pieces are drawn at full size.
	 */
	public void drawShadow( Graphics2D g, float width, float height, float x, float y )
	{
		if( null == cache )
		{
			// Pieces are made compatible with this graphics device, so the first call needs a real
			// target.
			buildImages( g );
		}

		// Bilinear interpolation is set only for the stretched drawing below; the previous value
		// is read first so it can be put back at the end.
		Object hint = g.getRenderingHint( RenderingHints.KEY_INTERPOLATION );
		g.setRenderingHint( RenderingHints.KEY_INTERPOLATION,	RenderingHints.VALUE_INTERPOLATION_BILINEAR );
		// size is one slice; half is the margin around the rectangle inside each source image.
		int size = 32;	// source size, actual size (drawn into)
		int half = 16;
		int offX = 3;
		int offY = 3;

		if( width < size )
		{
			if( height < size )
			{
				// For a 16x8 box, h=0.5 and v=0.25, and hf equals h while size is 32. The 64x64
				// cache scales to 32x16, drawn at x+3-8 and y+3-4, so its rectangle covers x+3 to
				// x+19.
				double h = ( width / size );
				double v = ( height / size );
				double hf = size * 2 * h / 64.0;
				double vf = size * 2 * v / 64.0;
				AffineTransform at = new AffineTransform( hf, 0, 0, vf, offX + x - half * h, offY + y - half * v );
				g.drawImage( cache, at, null );
			}
			else
			{
				double h = ( width / size );
				double f = size * 2 * h / 64.0;
				AffineTransform tt = new AffineTransform( f, 0, 0, 1, offX + x - half * h, offY + y - half );
				// For height 96 the middle row is scaled by 2 and covers y+19 to y+83; the top and
				// bottom rows stay 32 tall around it.
				AffineTransform mt = new AffineTransform( f, 0, 0, ( ( height - size ) / 32 ), offX + x - half * h, offY + y + half );
				AffineTransform bt = new AffineTransform( f, 0, 0, 1, offX + x - half * h, offY + y + height - half );
				g.drawImage( tallTop, tt, null );
				g.drawImage( tallMid, mt, null );
				g.drawImage( tallBottom, bt, null );
			}
		}
		else
		{
			if( height < size )
			{
				double v = ( height / size );
				double f = size * 2 * v / 64.0;
				AffineTransform lt = new AffineTransform( 1, 0, 0, f, offX + x - half, offY + y - half * v );
				// Mirrors the tall case: the middle column is stretched by (width-32)/32 between
				// the unscaled left and right columns.
				AffineTransform mt = new AffineTransform( ( ( width - size ) / 32 ), 0, 0, f, offX + x + half, offY + y - half * v );
				AffineTransform rt = new AffineTransform( 1, 0, 0, f, offX + x + width - half, offY + y - half * v );
				g.drawImage( wideLeft, lt, null );
				g.drawImage( wideMid, mt, null );
				g.drawImage( wideRight, rt, null );
			}
			else
			{
				AffineTransform tl = new AffineTransform( 1, 0, 0, 1, offX + x - half, offY + y - half );
				g.drawImage( topLeft, tl, null );

				// At width exactly 32 the corners meet, so no middle piece is drawn.
				if( width - size > 0 )
				{
					AffineTransform tm = new AffineTransform( ( width - size ) / size, 0, 0, 1, offX + x + half, offY + y - half );
					g.drawImage( topMid, tm, null );
				}

				AffineTransform tr = new AffineTransform( 1, 0, 0, 1, offX + x + width - half, offY + y - half );
				g.drawImage( topRight, tr, null );

				if( height - size > 0 )
				{
					AffineTransform ml = new AffineTransform( 1, 0, 0, ( height - size ) / size, offX + x - half, offY + y + half );
					AffineTransform mr = new AffineTransform( 1, 0, 0, ( height - size ) / size, offX + x + width - half, offY + y + half );
					g.drawImage( midLeft, ml, null );
					g.drawImage( midRight, mr, null );
				}

				AffineTransform bl = new AffineTransform( 1, 0, 0, 1, offX + x - half, offY + y + height - half );
				g.drawImage( bottomLeft, bl, null );

				if( width - size > 0 )
				{
					AffineTransform bm = new AffineTransform( ( width - size ) / size, 0, 0, 1, offX + x + half, offY + y + height - half );
					g.drawImage( bottomMid, bm, null );
				}

				AffineTransform br = new AffineTransform( 1, 0, 0, 1, offX + x + width - half, offY + y + height - half );
				g.drawImage( bottomRight, br, null );

			}
		}

		if( null == hint ) g.getRenderingHints().remove( RenderingHints.KEY_INTERPOLATION );
		else g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, hint );
	}

	protected void buildImages( Graphics2D g )
	{
		// The horizontal pass runs first into base2, then the vertical pass into the final image.
		// EDGE_NO_OP leaves a 4-pixel border unblurred, which the 16-pixel margin keeps
		// transparent.
		Kernel VBlurKernel = new Kernel( 1, blurSize, createKernel( sigma, blurSize ) );
		ConvolveOp cop = new ConvolveOp( VBlurKernel, ConvolveOp.EDGE_NO_OP, null );
		Kernel HBlurKernel = new Kernel( blurSize, 1, createKernel( sigma, blurSize ) );
		ConvolveOp cop2 = new ConvolveOp( HBlurKernel, ConvolveOp.EDGE_NO_OP, null );
		int hh = ( int )radius;
		int vv = ( int )radius;

		/*
		 * Size of one slice of the source image
		 */
		int size = 32;

		// nine-slice base
		BufferedImage base = new BufferedImage( size * 3, size * 3, BufferedImage.TYPE_INT_ARGB );
		Graphics2D gfx = ( Graphics2D )base.getGraphics();

		gfx.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		gfx.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );

		gfx.setColor( Color.BLACK );
		// The 64x64 rectangle sits 16 in from each side of the 96x96 image, so each 32x32 slice
		// holds a corner or edge with its blurred fringe.
		gfx.fillRoundRect( size / 2, size / 2, size * 2, size * 2, hh, vv );

		gfx.setComposite( composite );
		gfx.setColor( color );
		gfx.fillRect( 0, 0, size * 3, size * 3 );

		Image base2 = gfx.getDeviceConfiguration().createCompatibleImage( size * 3, size * 3, Transparency.TRANSLUCENT );
		cop2.filter( base, ( BufferedImage )base2 );

		// Only the final blurred image uses the target device's configuration; the intermediate
		// one comes from the offscreen image.
		Image bs = g.getDeviceConfiguration().createCompatibleImage( size * 3, size * 3, Transparency.TRANSLUCENT );
		cop.filter( ( BufferedImage )base2, ( BufferedImage )bs );

		// sub images from base shadow. this is nine slices
		topLeft = ( ( BufferedImage )bs ).getSubimage( 0, 0, size, size );
		topMid = ( ( BufferedImage )bs ).getSubimage( size, 0, size, size );
		topRight = ( ( BufferedImage )bs ).getSubimage( size * 2, 0, size, size );
		midLeft = ( ( BufferedImage )bs ).getSubimage( 0, size, size, size );
		midRight = ( ( BufferedImage )bs ).getSubimage( size * 2, size, size, size );
		bottomLeft = ( ( BufferedImage )bs ).getSubimage( 0, size * 2, size, size );
		bottomMid = ( ( BufferedImage )bs ).getSubimage( size, size * 2, size, size );
		bottomRight = ( ( BufferedImage )bs ).getSubimage( size * 2, size * 2, size, size );

		// tall
		base = new BufferedImage( size * 2, size * 3, BufferedImage.TYPE_INT_ARGB );
		gfx = ( Graphics2D )base.getGraphics();

		gfx.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		gfx.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );

		gfx.setColor( Color.BLACK );
		// A 32x64 rectangle, cut below into three 64x32 rows.
		gfx.fillRoundRect( size / 2, size / 2, size, size * 2, hh, vv );

		gfx.setComposite( composite );
		gfx.setColor( color );
		gfx.fillRect( 0, 0, size * 3, size * 3 );

		base2 = gfx.getDeviceConfiguration().createCompatibleImage( size * 2, size * 3, Transparency.TRANSLUCENT );
		cop2.filter( base, ( BufferedImage )base2 );

		bs = g.getDeviceConfiguration().createCompatibleImage( size * 2, size * 3, Transparency.TRANSLUCENT );
		cop.filter( ( BufferedImage )base2, ( BufferedImage )bs );

		// sub images from base shadow. this is three HORIZONTAL slices
		tallTop = ( ( BufferedImage )bs ).getSubimage( 0, 0, size * 2, size );
		tallMid = ( ( BufferedImage )bs ).getSubimage( 0, size, size * 2, size );
		tallBottom = ( ( BufferedImage )bs ).getSubimage( 0, size * 2, size * 2, size );

		// wide
		base = new BufferedImage( size * 3, size * 2, BufferedImage.TYPE_INT_ARGB );
		gfx = ( Graphics2D )base.getGraphics();

		gfx.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		gfx.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );

		gfx.setColor( Color.BLACK );
		// A 64x32 rectangle, cut below into three 32x64 columns.
		gfx.fillRoundRect( size / 2, size / 2, size * 2, size, hh, vv );

		gfx.setComposite( composite );
		gfx.setColor( color );
		gfx.fillRect( 0, 0, size * 3, size * 3 );

		base2 = gfx.getDeviceConfiguration().createCompatibleImage( size * 3, size * 2, Transparency.TRANSLUCENT );
		cop2.filter( base, ( BufferedImage )base2 );

		bs = g.getDeviceConfiguration().createCompatibleImage( size * 3, size * 2, Transparency.TRANSLUCENT );
		cop.filter( ( BufferedImage )base2, ( BufferedImage )bs );

		// sub images from base shadow. this is three VERTICAL slices
		wideLeft = ( ( BufferedImage )bs ).getSubimage( 0, 0, size, size * 2 );
		wideMid = ( ( BufferedImage )bs ).getSubimage( size, 0, size, size * 2 );
		wideRight = ( ( BufferedImage )bs ).getSubimage( size * 2, 0, size, size * 2 );

		// middle ( just need one slice)
		base = new BufferedImage( size * 2, size * 2, BufferedImage.TYPE_INT_ARGB );
		gfx = ( Graphics2D )base.getGraphics();

		gfx.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		gfx.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );

		gfx.setColor( Color.BLACK );
		// A 32x32 rectangle whose whole blurred image becomes cache instead of being sliced.
		gfx.fillRoundRect( size / 2, size / 2, size, size, hh, vv );

		gfx.setComposite( composite );
		gfx.setColor( color );
		gfx.fillRect( 0, 0, size * 3, size * 3 );

		base2 = gfx.getDeviceConfiguration().createCompatibleImage( size * 2, size * 2, Transparency.TRANSLUCENT );
		cop2.filter( base, ( BufferedImage )base2 );

		cache = g.getDeviceConfiguration().createCompatibleImage( size * 2, size * 2, Transparency.TRANSLUCENT );
		cop.filter( ( BufferedImage )base2, cache );
	}

	/**
	 * Builds a normalized 1D Gaussian kernel of the given length.
	 */
	private static float[] createKernel( double radius, int size )
	{
		// With size 9 the sample offsets run from -4.5 to 3.5 in steps of 1.
		float[] r = new float[ size ];
		float tot = 0;
		for( int i = 0; i < r.length; i++ )
		{
			float n = ( float )gaussian( radius, i - r.length * 0.5 );
			r[i] = n;
			tot += n;
		}

		// Dividing by the total makes the weights sum to 1, so the blur spreads alpha without
		// adding or losing any overall.
		for( int i = 0; i < r.length; i++ )
		{
			r[i] /= tot;
		}
		return r;
	}

	private static final double gaussian( double sigma, double x )
	{
		// The constant factor cancels once createKernel normalizes the weights.
		double d = 1 / ( Math.sqrt( 2 * Math.PI ) * sigma );
		double e = 0;
		// Takes eleven samples 0.1 apart from x-0.5 to x+0.5 and averages them, approximating the
		// curve's mean over a unit-wide cell.
		for( double y = x - .5; y < x + .6; y += .1 )
		{
			e += d * Math.pow( Math.E, -( y * y ) / ( 2 * ( sigma * sigma ) ) );
		}
		return e / 11.0;
	}
}
