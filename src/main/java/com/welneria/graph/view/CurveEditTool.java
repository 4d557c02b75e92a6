/*
 * Lets the user drag bend handles of an edge path made of alternating horizontal and vertical
 * segments. press either picks the handle nearest the click or inserts a pair of coincident
 * handles on the clicked segment. It then stores the move bounds, the snap coordinates and the
 * neighbouring handles in fields. drag and release read that state to snap, clamp and move the
 * handle, and shift its neighbours so their segments stay axis-aligned. release then calls finish,
 * which strips coincident handles and clears the selection; the static normalizePath and dedupe
 * rewrite a path into the alternating form before a handle is picked or inserted.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.model.ArcList;
import com.welneria.obf.graph.model.Edge;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.geom.Vector2;

import java.awt.geom.Point2D;

public class CurveEditTool extends EditMode
{
  /**
   * Handle being dragged; while it is null, drag and release do nothing.
   */
  private Handle         selected;
  /**
   * Result of normalizePath for the current path; computeBounds and updateNeighbours combine it
   * with a handle's index parity to decide which axis a handle is tied to.
   */
  private boolean horizontalFirst;
  /**
   * World X coordinates a dragged point is pulled to when closer than snapDistance; positive
   * infinity entries never match, and press clears both arrays.
   */
  private double[]         snapXs = new double[0];
  private double[]         snapYs = new double[0];
  private double           snapDistance = 5.0;
  /**
   * When true, a picked or newly inserted handle is marked with setSelected(true).
   */
  private boolean autoSmooth = true;
  /**
   * Handles moved together with the selected one by alignNeighbours; null means nothing is moved
   * on that side.
   */
  private Handle         nextNeighbour;
  private Handle         prevNeighbour;
  /**
   * When true, prevNeighbour copies the dragged Y and keeps its X; when false it copies the
   * dragged X. rightHandled does the same for nextNeighbour.
   */
  private boolean leftHandled;
  private boolean rightHandled;
  private EdgeModel path;
  private Bounds           bounds;
  /**
   * End segments shorter than this many world units are removed by normalizePath.
   */
  private static final double MIN_LENGTH = 3.0;
  /**
   * When true, clicks on the first segment or beyond the target end create handles even if
   * accepts(lastPoint) is false.
   */
  private boolean endsFree = true;
  
  public boolean isEndsFree() { return endsFree; }
  public void setEndsFree(boolean f) { endsFree = f; }
  public boolean isAutoSmooth() { return autoSmooth; }
  public void setAutoSmooth(boolean b) { autoSmooth = b; }
  
  /** Get the distance from a snap plane that will trigger a snap to that plane. */
  public double    getSnapDistance() { return snapDistance; }
  /** Set the distance from a snap plane that will trigger a snap to that plane. */
  public void setSnapDistance(double d) { snapDistance = d; }
  
  /* (non-Javadoc)
   * @see com.welneria.graph.view.EditMode#press(double, double)
   */
  public void press(double vx, double vy)
  {
    // All per-drag state is cleared first, so a click that hits nothing leaves no bounds, snap
    // targets or neighbours from an earlier drag.
    Context2 hit = contextAt(vx, vy);
    Handle elem = hit.getHandle();
    selected = null;
    path = null;
    nextNeighbour = null;
    prevNeighbour = null;
    snapXs = new double[0];
    snapYs = new double[0];
    bounds = new Bounds();
    if(elem != null)  // clicked on a handle
      {
    	// Listeners are told before findSegment runs, because findSegment normalizes the path and
    	// may insert handles.
    	getGraph().notifyEdgesRemoving(new ArcList(elem.getNode()).edges());
        selected = findSegment(getGraph().edgeRealizerOf(elem.getNode()), elem);
        if(selected != null)
          {
            path = getGraph().edgeRealizerOf(selected.getNode());
            // locate the selected handle in its path and set the bounds for it
            int index = 0;
            for(int i = 0; i < path.size(); i++)
              {
                if(path.handleAt(i) == selected)
                  {
                    index = i;
                    break;
                  }
              }
            bounds = computeBounds(path, selected, index);
            // Runs after computeBounds, which clears both neighbour fields, so the neighbours set
            // here survive.
            updateNeighbours(path, index);
          }
      }
    else
      {
        Edge edge = hit.getEdge();
        if(edge != null)  // clicked on an edge
          {
            getGraph().notifyEdgesRemoving(new ArcList(edge).edges());
    	    selected = addSegment(getGraph().edgeRealizerOf(edge), vx, vy);
            // addSegment returns null when the click is refused, for example beyond the target end
            // with endsFree false and accepts(lastPoint) false.
            path = selected != null ? getGraph().edgeRealizerOf(selected.getNode()) : null;
          }
      }
    // With nothing selected the mode resets; otherwise selecting is switched on so later drag
    // events move the handle.
    if(selected == null)
      reset();
    else
      setSelecting(true);
  }
  
  /** 
   * Get the selected path segment.
   * @return the selected segment handle
   */
  protected Handle getSelectedSegment() { return selected; }
  /** 
   * Get the selected path.
   * @return the selected path
   */
  protected EdgeModel getSelectedPath() { return path; }
  
  /** 
   * Get the move bounds.
   * @return the move bounds
   */
  protected Bounds getBounds() { return bounds; }
  
  /**
   * Compute the bounds in world units for this path.
   * @param path the path
   * @param h the selected handle
   * @param idx the index of this handle
   * @return the bounds in world units
   */
  protected Bounds computeBounds(EdgeModel path, Handle h, int idx)
  {
    nextNeighbour = null;
    prevNeighbour = null;
    // Starts unbounded; only the first and last handles get one axis pinned to the source or
    // target point. For a one-handle path, both tests apply: with horizontalFirst false, the
    // handle is pinned to X = source X and then Y = target Y.
    Bounds bb = new Bounds();
    if(idx == 0)
      {
        Point3 p = getGraph().getSourcePoint(path.getEdge());
        if(horizontalFirst)
          bb.setY(p.getY());  // constrain
        else
          bb.setX(p.getX());
      }
    if(idx == path.size()-1)
      {
        Point3 p = getGraph().getTargetPoint(path.getEdge());
        // Index parity flips the pinned axis for the last handle: for idx 2 with horizontalFirst
        // true, the test is false, so X is pinned to the target X.
        if(idx%2 == 1 ? horizontalFirst : !horizontalFirst)
          bb.setY(p.getY());  // constrain
        else
          bb.setX(p.getX());
      }
    return bb;
  }
  
  /**
   * Picks the handles on each side of idx as neighbours and records one snap point per side.
   * Positive infinity placeholders mean no target on that side.
   */
  private void  updateNeighbours(EdgeModel path, int idx)
  {
  	double snapX1 = Double.POSITIVE_INFINITY;
  	double snapX2 = Double.POSITIVE_INFINITY;
  	double snapY1 = Double.POSITIVE_INFINITY;
  	double snapY2 = Double.POSITIVE_INFINITY;

  	prevNeighbour = null;
    nextNeighbour = null;
    // find previous neighbour
    if(idx > 0)
      {
        prevNeighbour = path.handleAt(idx-1);
        Point3 p = pointAt(path, idx - 1);
        // Parity decides whether the previous neighbour follows the dragged X (leftHandled false)
        // or the dragged Y; both branches record the same snap point.
        if(idx%2 == 1 ? horizontalFirst : !horizontalFirst)
          {
            leftHandled = false;
            snapX1 = p.x;
	    	snapY1 = p.y;
          }
        else
          {
            leftHandled = true;
            snapX1 = p.x;
	    	snapY1 = p.y;
          }
      }
    // find and handle next neighbor
    if(idx < path.size()-1)
      {
        nextNeighbour = path.handleAt(idx+1);
        Point3 p = new Point3(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        // pointAt maps any index past the last handle to the target point, so near the end of the
        // path the snap target is the edge's target point.
        if(idx < path.size()+3)
          p = pointAt(path, idx + 3);
        if(idx%2 == 1 ? !horizontalFirst : horizontalFirst)
          {
            rightHandled = false;
            snapX2 = p.x;
	    	snapY2 = p.y;
          }
        else
          {
            rightHandled = true;
            snapX2 = p.x;
	    	snapY2 = p.y;
          }
      }
    	// Both arrays always hold two entries, one per side.
    	snapXs = new double[] {snapX1, snapX2};
    	snapYs = new double[] {snapY1, snapY2};
  }
  
  protected Handle findSegment(EdgeModel path, Handle hit)
  {
    // lastPoint is in view coordinates; the handle positions compared below are in world units.
    double x = ViewUnits.toWorldX(lastPoint.getX());
    double y = ViewUnits.toWorldY(lastPoint.getY());
    // Normalizing first can add or remove handles, so the handle list is read only after this
    // call.
    horizontalFirst = normalizePath(path);
    Handle minH = path.firstHandle();
    double min = Double.MAX_VALUE;
    for(int i = 0; i < path.size(); i++)
      {
        Handle h = path.handleAt(i);
        double d = Point3.distance(x, y, h.getX(), h.getY());
        if(d < min)
          {
            minH = h;
            min = d;
          }
      }
    // A handle closer than 10 world units wins. Otherwise a segment index above 0 makes two
    // coincident copies of a handle and returns one; index 0 or below keeps the handle passed in.
    if(min < 10)
      hit = minH;
    else
      {
        int idx = path.segmentIndexAt(x, y);
        if(idx > 0)
          {
          	// An index beyond the last handle appends two copies of the last handle; otherwise two
          	// copies of handle idx are inserted next to it.
          	if(idx > path.size() - 1)
          		{
          			hit = path.addHandle(path.lastHandle().getX(), path.lastHandle().getY());
          			path.addHandle(path.lastHandle().getX(), path.lastHandle().getY());
          		}
          	else	
          		{
            		Handle base = path.handleAt(idx);
            		hit = path.insertHandle(base.getX(), base.getY(), base, 1);
            		path.insertHandle(base.getX(), base.getY(), base, 1);
          		}
          }
      }
    if(hit != null && autoSmooth)
      hit.setSelected(true);
    // Painters are dropped because the path geometry may have changed.
    getGraph().disposePainters();
    return hit;
  }
  
  /**
   * Handles a press on an edge rather than a handle, with x and y in view coordinates. It inserts
   * or reuses a handle on the clicked segment, then sets bounds, neighbour and snap targets so
   * only that handle and one neighbour move.
   */
  protected Handle addSegment(EdgeModel path, double x, double y)
  {
  	double snapX1 = Double.POSITIVE_INFINITY;
  	double snapX2 = Double.POSITIVE_INFINITY;
  	double snapY1 = Double.POSITIVE_INFINITY;
  	double snapY2 = Double.POSITIVE_INFINITY;
  	
    Handle hit = null;
    Handle neighbour = null;
    
    horizontalFirst = normalizePath(path);
    {
      int idx = path.segmentIndexAt(x, y);
      double wx = worldX(x);
      double wy = worldY(y);
      // Segment orientation comes from index parity: for idx 2 with horizontalFirst true, vertical
      // is true, so horizontal is true.
      boolean vertical = idx % 2 == 0;
      boolean horizontal = horizontalFirst == vertical; 
      if(idx >= 1)
        {
        // An index above size means the click lies past the target end; pointAt then returns the
        // target point as the reference.
        if(idx > path.size())
          {
            if(endsFree || accepts(lastPoint))
              {
                // we clicked beyond the target end
                Point3 last = pointAt(path, path.size()+2);
                // When the segment is not horizontal, the new pair takes the click X and the
                // reference point's Y; otherwise the reference X and the click Y.
                if(!horizontal)
                  {
                    hit = path.addHandle(wx, last.y);
                    path.addHandle(wx, last.y);
                    neighbour = path.handleAt(indexOf(path, hit) - 1);
                  }
                else
                  {
                    hit = path.addHandle(last.x, wy);
                    path.addHandle(last.x, wy);
                    neighbour = path.handleAt(indexOf(path, hit) - 1);
                  }
              }
          }
        else
          {
            Handle prev = path.handleAt(idx-1);
            // Without acceptance, a press on the first segment still inserts handles only when
            // endsFree is set.
            if(accepts(lastPoint) || (idx == 1 && endsFree))
              {
                if(idx == 1)
                  {
                    Point3 p = pointAt(path, idx);
                    if(!horizontal)
                      {
                        path.insertHandle(wx, p.y, prev, 1);
                        hit = path.insertHandle(wx, p.y, prev, 1);
                        neighbour = prev;
                      }
                    else
                      {
                        path.insertHandle(p.x, wy, prev, 1);
                        hit = path.insertHandle(p.x, wy, prev, 1);
                        neighbour = prev;
                      }
                  }
                else
                {
                Point3 p = pointAt(path, idx);
                if(!horizontal)
                  {
                    hit = path.insertHandle(wx, p.y, prev, 1);
                    path.insertHandle(wx, p.y, prev, 1);
                    neighbour = path.handleAt(indexOf(path, hit) - 1);
                  }
                else
                  {
                    hit = path.insertHandle(p.x, wy, prev, 1);
                    path.insertHandle(p.x, wy, prev, 1);
                    neighbour = path.handleAt(indexOf(path, hit) - 1);
                  }
                }
              }
            else if(idx > 1)
              {
              // reuse the existing handle before the segment
                hit = prev;
                // The handle two places back is the one that moves with the reused handle.
                neighbour = path.handleAt(idx-2);
              }
          }
        }
      // The pair moves as one, directly and through alignNeighbours, so the allowed region is the
      // overlap of both bounds. For example, a hit pinned to X = 5 and an unbounded neighbour give
      // the X range 5 to 5.
      if(hit != null)
        {
          if(autoSmooth)
            hit.setSelected(true);
          int hitIdx = indexOf(path, hit);
          int neighbourIdx = indexOf(path, neighbour);
          Bounds hitBounds = computeBounds(path, hit, hitIdx);
          Bounds neighbourBounds = computeBounds(path, neighbour, neighbourIdx);
          Bounds bb = new Bounds(Math.max(hitBounds.getMinX(),neighbourBounds.getMinX()),
                                 Math.min(hitBounds.getMaxX(),neighbourBounds.getMaxX()),
                                 Math.max(hitBounds.getMinY(),neighbourBounds.getMinY()),
                                 Math.min(hitBounds.getMaxY(),neighbourBounds.getMaxY()));
          this.bounds = bb;
          // A neighbour after the hit becomes nextNeighbour, and the snap targets are taken two
          // and four points ahead.
          if(neighbourIdx > hitIdx)
            {
              nextNeighbour = neighbour;
              prevNeighbour = null;
              rightHandled = !horizontal;
              // moving to the right
              Point3 pNeighbour = new Point3(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY);
              if(hitIdx < path.size()+1 )
        		pNeighbour = pointAt(path, hitIdx + 2);
              Point3 pNeighbourNeighbour = new Point3(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY); 
              if(hitIdx < path.size()+3)
        		pNeighbourNeighbour = pointAt(path, hitIdx + 4);

              if(!horizontal)
                {
                  // Locking X here lets the drag move only in Y, so only Y snap targets are set;
                  // the other branch does the reverse.
                  bb.setX(hit.getX());
	              snapY1 = pNeighbourNeighbour.getY();
	      		  snapY2 = pNeighbour.y;
                }
              else
                {
                  bb.setY(hit.getY());
	              snapX1 = pNeighbourNeighbour.getX();
	      		  snapX2 = pNeighbour.x;
                }
            }
          else
            {
              nextNeighbour = null;
              prevNeighbour = neighbour;
              leftHandled = !horizontal;
              // moving to the left
              Point3 pNeighbour = new Point3(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY);
              if(hitIdx < path.size()+1 )
        		pNeighbour = pointAt(path, hitIdx + 2);
              Point3 pNeighbourNeighbour = new Point3(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY);
              // When hitIdx is 1 or less, the second snap target stays at infinity and never
              // matches.
              if(hitIdx > 1)
                pNeighbourNeighbour = pointAt(path, hitIdx - 1);
              if(!horizontal)
                {
                  bb.setX(hit.getX());
	              snapY1 = pNeighbourNeighbour.getY();
	      		  snapY2 = pNeighbour.y;
                }
              else
                {
                  bb.setY(hit.getY());
	              snapX1 =  pNeighbourNeighbour.getX();
	      		  snapX2 = pNeighbour.x;
                }
            }
        }

      
    }
    
    // When no handle was produced, both arrays hold only infinities.
    snapXs = new double[] {snapX1, snapX2};
    snapYs = new double[] {snapY1, snapY2};
    getGraph().disposePainters();
    return hit;
  }
  
  /**
   * Matches by identity and returns -1 when the handle is absent or null.
   */
  private int indexOf(EdgeModel path, Handle h)
  {
    for(int i = 0; i < path.size(); i++)
      {
        if(path.handleAt(i) == h)
          return i;
      }
    return -1;
  }
  
  /* (non-Javadoc)
   * @see com.welneria.graph.view.EditMode#drag(double, double)
   */
  public void drag(double x, double y)
  {
    if(selected != null)
      {
        // Incoming coordinates are in view units and are converted before moving.
        moveSegmentTo(path, selected, worldX(x), worldY(y));
        getGraph().disposePainters();
      }
  }

  protected void moveSegmentTo(EdgeModel path, Handle h, double x, double y)
  {
    Point2D.Double p = new Point2D.Double(x, y);
    // Snapping is skipped while the pointer is over an element this mode accepts.
    if(hitElement == null || !accepts(hitElement))
      snap(p);
    // Clamping runs after snapping, so a snap target outside the bounds is overridden.
    getBounds().clamp(p);
    selected.setPosition(p.x, p.y);
    alignNeighbours(p);
  }
  
  /**
   * A true flag gives the neighbour the new Y and keeps its X, so the segment between them stays
   * horizontal; a false flag gives it the new X.
   */
  private void alignNeighbours(Point2D.Double p)
  {
    if(nextNeighbour != null)
      {
        if(rightHandled)
          nextNeighbour.setPosition(nextNeighbour.getX(), p.y);
        else
            nextNeighbour.setPosition(p.x, nextNeighbour.getY());
      }
    if(prevNeighbour != null)
      {
        if(leftHandled)
          prevNeighbour.setPosition(prevNeighbour.getX(), p.y);
        else
            prevNeighbour.setPosition(p.x, prevNeighbour.getY());
      }
  }
  
  /**
   * Each axis snaps on its own, to a target strictly closer than snapDistance. Later targets are
   * measured from the already moved coordinate. With snapDistance 5, p.x 12 and targets 10 and 15,
   * p.x becomes 10; 15 is then 5 away, which is not below 2, so 10 stays.
   */
  protected void snap(Point2D.Double p)
  {
    double minX = snapDistance;
    for(int i = 0; i < snapXs.length; i++)
      {
        double x = snapXs[i];
        if(Math.abs(p.x - x) < minX)
          {
            minX = Math.abs(p.x - x);
            p.x = x;
          }
      }
    double minY = snapDistance;
    for(int i = 0; i < snapYs.length; i++)
      {
        double y = snapYs[i];
        if(Math.abs(p.y - y) < minY)
          {
            minY = Math.abs(p.y - y);
            p.y = y;
          }
      }
  }
  
  /* (non-Javadoc)
   * @see com.welneria.graph.view.EditMode#release(double, double)
   */
  public void release(double vx, double vy)
  {
    // The final position is applied before finish, which cleans the path and clears selected and
    // path.
    super.release(vx, vy);
    if(selected != null)
      {
        double x = worldX(vx);
        double y = worldY(vy);
        moveSegmentTo(path, selected, x, y);
        finish(selected, x, y);
        getGraph().disposePainters();
        setSelecting(false);
        reset();
      }
  }

  /**
   * Index 0 or below is the source point, 1 to size is handle idx-1, and anything above size is
   * the target. With 3 handles, index 4 gives the target.
   */
  private static Point3 pointAt(EdgeModel path, int idx)
  {
    Graph g = (Graph)path.getEdge().getGraph();
    if(idx < 1)
      return g.getSourcePoint(path.getEdge());
    if(idx > path.size())
      return g.getTargetPoint(path.getEdge());
    Handle pt = path.handleAt(idx-1);
    return new Point3(pt.getX(), pt.getY());
  }
  
  /** 
   * Normalize the path.
   * @param path the path
   * @return true if the path is horizontal first
   */
  public static boolean normalizePath(EdgeModel path)
  {
		boolean sourceHorizontal;
    int sz = dedupe(path, path.size()+2);
    if(sz > 2)
      {
        // Handles are dropped from the target end while the point before the target is within
        // MIN_LENGTH of it.
        Point3 last = pointAt(path, sz-1);
        double dist = Point3.distance(pointAt(path, sz-2), last);
        while(dist < MIN_LENGTH && sz > 2)
          {
            path.removeHandle(path.lastHandle());
            sz--;
            dist = Point3.distance(pointAt(path, sz-2), last);
          }
      }
    if(sz > 2)
      {
        Point3 prev = pointAt(path, 0);
        double dist = Point3.distance(pointAt(path, 1), prev);
        while(dist < MIN_LENGTH && sz > 2)
          {
            path.removeHandle(path.firstHandle());
            sz--;
            dist = Point3.distance(pointAt(path, 1), prev);
          }
      }
    Point3 prevPt = pointAt(path, 0);
    Point3 pt = pointAt(path, 1);
    Vector2 dir = new Vector2(pt, prevPt);
    // The first segment counts as horizontal when its X extent exceeds its Y extent.
    boolean horizontal = Math.abs(dir.dx()) > Math.abs(dir.dy());
    sourceHorizontal = !horizontal;
    if(sz > 2)
      {
        Handle p = path.firstHandle();
        if(horizontal)
          p.setPosition(prevPt.x, p.getY());
        else
          p.setPosition(p.getX(), prevPt.y);
        prevPt = new Point3(p.getX(), p.getY());
        horizontal = !horizontal;
      }
    for(int i = 1; i < path.size(); i++)
      {
        Handle h = path.handleAt(i);
        pt = new Point3(h.getX(), h.getY());
        dir = new Vector2(pt, prevPt);
        // A step with no extent along the expected axis adds no corner: handle i-1 is dropped and
        // the same index is examined again.
        if(dir.dx() == 0.0 && horizontal || dir.dy() == 0.0 && !horizontal)
          {
            path.removeHandle(path.handleAt(i-1));
            prevPt = pt;
            sz--;
            i--;
          }
        else
          {
            boolean pHorizontal = Math.abs(dir.dx()) > Math.abs(dir.dy());
            if(pHorizontal != horizontal)
              {
                // The direction did not flip as required, so an extra handle is inserted to form
                // the missing corner.
                Handle p = path.insertHandle(0, 0, h, 1);
                i++;
                sz++;
                if(horizontal)
                  p.setPosition(prevPt.x, h.getY());
                else
                  p.setPosition(h.getX(), prevPt.y);
                prevPt = new Point3(h.getX(), h.getY());
                horizontal = !horizontal;
              }
            if(horizontal)
              h.setPosition(prevPt.x, h.getY());
            else
              h.setPosition(h.getX(), prevPt.y);
            prevPt = new Point3(h.getX(), h.getY());
            horizontal = !horizontal;
          }
      }
    pt = pointAt(path, sz-2);
    Point3 targPt = pointAt(path, sz-1);
    dir = new Vector2(targPt, pt);
    if(dir.dx() == 0.0 && horizontal || dir.dy() == 0.0 && !horizontal && sz > 2)
      {
        path.removeHandle(path.lastHandle());
        sz--;
        pt = pointAt(path, sz-2);
        dir = new Vector2(targPt, pt);
      }
    double len = dir.length();
    // Handles are removed while the last segment is shorter than MIN_LENGTH; each removal flips
    // the expected direction.
    while(len < MIN_LENGTH && path.size() > 0)
      {
        path.removeHandle(path.lastHandle());
        sz--;
        pt = pointAt(path, sz-2);
        targPt = pointAt(path, sz-1);
        dir = new Vector2(targPt, pt);
        len = dir.length();
        horizontal = !horizontal;
      }
    // With no handles left and a diagonal between the last two points, a two-handle step is added
    // at the midpoint. From (0,0) to (10,4), the Y extent is smaller, so the handles go at (0,2)
    // and (10,2) and false is returned.
    if(path.size() == 0)
      {
        if(pt.x != targPt.x && pt.y != targPt.y)
          {
            if(Math.abs(dir.dy()) < Math.abs(dir.dx()))
              {
                double y = .5*(pt.y+targPt.y);
                path.addHandle(pt.x, y);
                path.addHandle(targPt.x, y);
                sz++;
                return false;
              }
            else
              {
                double x = .5*(pt.x+targPt.x);
                path.addHandle(x, pt.y);
                path.addHandle(x, targPt.y);
                sz++;
                return true;
              }
          }
      }
      else
      	{
      		// A diagonal last segment is straightened by moving the last handle onto the axis that
      		// is expected next.
      		if(dir.dx() != 0.0 && dir.dy() != 0.0)
      		  {
              if(!horizontal)
                path.lastHandle().setPosition(pt.x, targPt.getY());
              else
                path.lastHandle().setPosition(targPt.getX(), pt.y);
      		  }
      	}
    return sourceHorizontal;
  }
  /** 
   * Remove duplicate handle positions.
   * @param path the path to work on
   * @param sz the number of points including both end points
   * @return the new path size
   */
  public static int dedupe(EdgeModel path, int sz)
  {
    // Point i is handle i-1, so a point equal to its predecessor is removed through handle i-1,
    // and i steps back to test the shifted point.
    for(int i = 1; i < sz-1; i++)
      {
        if(pointAt(path, i).equals(pointAt(path, i-1)))
          {
            path.removeHandle(path.handleAt(i-1));
            sz--;
            i--;
          }
      }
    if(sz > 2 && pointAt(path, sz-1).equals(pointAt(path, sz-2)))
      {
        // With 3 handles (sz 5), the handle at index 2 is point 3, the one just before the target.
        path.removeHandle(path.handleAt(sz-3));
        sz--;
      }
    return sz;
  }
  
  /**
   * Segment creation has finished.
   * For subclasses to override.
   * @param h the newly created handle
   * @param x the finish world X
   * @param y the finish world Y
   */
  protected void finish(Handle h, double x, double y)
  {
    // Coincident handles left by the drag are removed before the selection is cleared.
    cleanDuplicates(path);
    selected = null;
    path = null;
  }
  
  /**
   * Ensure no overlapping points survive a move.
   * @param path the path to work on
   */
  protected void cleanDuplicates(EdgeModel path)
  {
    // drop handles that coincide with the end points
    while(path.size() > 0 && pointAt(path, 0).equals(pointAt(path, 1)))
      {
        Handle h = path.firstHandle();
        path.removeHandle(h);
      }
    // pointAt(size) is the last handle and pointAt(size + 1) is the target.
    while(path.size() > 0 && pointAt(path, path.size()).equals(pointAt(path, path.size()+1)))
      {
        Handle h = path.lastHandle();
        path.removeHandle(h);
      }
    // (if a sharp 'bend' has been joined we have two bends joining together)
    for(int i = 1; i < path.size(); i++)
      {
        // pointAt(i) is handle i-1 and pointAt(i+1) is handle i, so both coincident handles are
        // removed and the turns keep alternating.
        Point3 pt = pointAt(path, i);
        Point3 pt1 = pointAt(path, i +1);
      if(pt.equals(pt1))
      	{
      	  Handle h = path.handleAt(i);
      	  path.removeHandle(h);
      	  path.removeHandle(path.handleAt(i-1));
      	  i--;
      	}
      }
  }
  
  /**
   * Mutable rectangle of allowed world positions; the default allows everything, and setX or setY
   * pin one axis to a single value.
   */
  public static class Bounds
  {
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    
    public Bounds()
    {
      this(-Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE);
    }
    public Bounds(double minX, double maxX, double minY, double maxY)
    {
      this.minX = minX;
      this.maxX = maxX;
      this.minY = minY;
      this.maxY = maxY;
    }
    
    public double    getMinX() { return minX; }
    public void setMinX(double minX) { this.minX = minX; }
    public double    getMaxX() { return maxX; }
    public void setMaxX(double maxX) { this.maxX = maxX; }
    public double    getMinY() { return minY; }
    public void setMinY(double minY) { this.minY = minY; }
    public double    getMaxY() { return maxY; }
    public void setMaxY(double maxY) { this.maxY = maxY; }
    
    /**
     * Each axis is clamped separately; if min exceeds max, the min test runs last and wins, so
     * minX 5, maxX 3 and x 10 give 5.
     */
    public void clamp(Point2D p)
    {
      if(p.getX() > getMaxX()) p.setLocation(getMaxX(), p.getY());
      if(p.getX() < getMinX()) p.setLocation(getMinX(), p.getY());
      if(p.getY() > getMaxY()) p.setLocation(p.getX(), getMaxY());
      if(p.getY() < getMinY()) p.setLocation(p.getX(), getMinY());
    }
    public void setY(double y) { setMinY(y); setMaxY(y); }
    public void setX(double x) { setMinX(x); setMaxX(x); }
  }
}
