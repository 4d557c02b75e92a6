/*
 * Builds a ring of new small nodes around a laid-out model. Each node adds four points from its
 * x0/x1 and y0/y1 values, and every edge bend point is added too. Two walks then run over the
 * reordered point list: one finds the bounding box, the other gives each original node one frame
 * node on one of four sides, 50 outside the box. Four corner nodes join the sides, and neighbours
 * within each side are passed to model.ò. The field frame keeps every created node so that release
 * can hand each one to model.à.
 */
package com.welneria.planarization;

import java.util.HashMap;

// ########################################################################
// ################## Orthogonal Frame #####################
// ########################################################################

//given a drawing compute the smallest frame for that drawing
//and insert the frame, and remember the nodes that were used
//to create the frame.

public class OrthogonalFrameLayouter{

	/**
	 * Filled by layout and only read by release, so release needs a prior layout call or frame.k()
	 * runs on null.
	 */
	private com.welneria.obf.A.A.X frame;
	
	public void layout(com.welneria.obf.A.G.M model){

		// Only node corner points get entries, so a null lookup later marks a bend point.
		HashMap frameMap = new HashMap();
		
		
		com.welneria.obf.A.A.a frameNodes = new com.welneria.obf.A.A.a();
		com.welneria.obf.A.J.L p = null;
		//create the frame
		frame = new com.welneria.obf.A.A.X();
		for(com.welneria.obf.A.A.E it = model.ê(); it.ok(); it.next()){
			com.welneria.obf.A.A.Y node = it.node();
			double x0 = model.ń(node);
			double x1 = model.ń(node)+model.Ĺ(node);
			double y0 = model.ĵ(node);
			double y1 = model.ĵ(node)+model.ŉ(node);
			
			p = new com.welneria.obf.A.J.L(x0, y0);
			frameNodes.add(p);
			frameMap.put( p, node );
			p = new com.welneria.obf.A.J.L(x0, y1);
			frameNodes.add(p);
			frameMap.put( p, node );
			p = new com.welneria.obf.A.J.L(x1, y0);
			frameNodes.add(p);
			frameMap.put( p, node );
			p = new com.welneria.obf.A.J.L(x1, y1);
			frameNodes.add(p);
			frameMap.put( p, node );
			
				
		}

		//include all bendpoints
		for(com.welneria.obf.A.A.Z it = model.Ñ(); it.ok(); it.next()){
			for(com.welneria.obf.A.J.W it2 = model.ľ(it.edge()).J(); it2.C(); it2.B()){
				frameNodes.add(it2.W());	
			}
		}
		
		// All later steps walk the returned list, so the region and side choices depend on its
		// order.
		frameNodes = com.welneria.obf.A.J.U.M(frameNodes);
		
		double offset = 50;//from node border to frame-border
		double size = 1;//width and height of the frame nodes
		int region = 0;
		int side = 0;
		
		// The bounds start at opposite extremes so that the first point sets all four.
		double x_max = -Double.MAX_VALUE;
		double y_max = -Double.MAX_VALUE;
		double x_min = Double.MAX_VALUE;
		double y_min = Double.MAX_VALUE;
		
		com.welneria.obf.A.J.L p2 =null;
		for(com.welneria.obf.A.A.G it = frameNodes.A(); it.C(); it.B()){
			p2 = (com.welneria.obf.A.J.L)it.D();
			if(p2.B() < x_min) 	 	x_min = p2.B();
			if(p2.B() > x_max) 		x_max = p2.B();
			if(p2.I() < y_min) 	 	y_min = p2.I();
			if(p2.I() > y_max) 		y_max = p2.I();
		}
		
		com.welneria.obf.A.A.X[] frameSides = new com.welneria.obf.A.A.X[4];
		for(int i = 0; i < 4;i++) frameSides[i] = new com.welneria.obf.A.A.X();
		
		// Indexed by node.o(), so each original node gets at most one frame node even though all
		// four of its corners are walked.
		boolean visited[] = new boolean[model.Ó()];
		double currentX = 0;
		double currentY = 0;
		// Starting one below the minima makes the first deltas positive, so the walk begins in
		// region 0.
		double x_prev = x_min-1;
		double y_prev = y_min-1;
		com.welneria.obf.A.A.X oddNodes = new com.welneria.obf.A.A.X();
		
	
		for(com.welneria.obf.A.A.L cell = frameNodes.V(); cell != null; cell = frameNodes.Q(cell) ) {
		
			p = (com.welneria.obf.A.J.L)frameNodes.P(cell);
			com.welneria.obf.A.A.Y node = (com.welneria.obf.A.A.Y)frameMap.get( p );
			currentX = p.B();
			currentY = p.I();
			if(node != null){
				int id = node.o();
				
				// The region only moves forward, based on the change from the previous point, bend
				// points included: x falling moves 0 or 1 to 2, y falling moves 0 to 1, and y
				// rising moves 1 or 2 to 3.
				if(region==0 && currentX-x_prev < 0) region=2;
				if(region==0 && currentY-y_prev < 0) region=1;
				if(region==1 && currentY-y_prev > 0) region=3;
				if(region==1 && currentX-x_prev < 0) region=2;
				if(region==2 && currentY-y_prev > 0) region=3;
				
				// The side is the nearer of two box edges; e.g. in region 0 a point 10 right of
				// x_min and 30 below y_max gets side 0.
				if(region ==0){
					if((currentX - x_min) < (y_max - currentY)){
						side=0;
					}
					else {
						side=1;
					}
				}

				if(region ==1){
					if(	(x_max - currentX) < (y_max - currentY)) {
						side = 2; 
					} else {
						side = 1;
					}	
				}
				
				if(region ==2){
					if(	(x_max - currentX) < (currentY - y_min)) {
						side = 2; 
					} else {
						side = 3;
					}	
				}
				
				if(region ==3){
					if(	(currentX - x_min) < (currentY - y_min)) {
						side = 0; 
					} else {
						side = 3;
					}	
				}

				// Later corners of a node already seen, and all bend points, are removed from
				// frameNodes.
				if(!visited[id]){
					visited[id] = true;
					com.welneria.obf.A.A.Y treeLeaf = model.Ô();
					frame.add( treeLeaf );
					model.ĺ(treeLeaf,size,size);
					// Region 0 side 0 nodes are added to side 0 only after the walk, apart from
					// side 0 nodes found in region 3.
					if(region ==0 && side==0){
						oddNodes.add(treeLeaf);
					}else {
						frameSides[side].f(treeLeaf);
					}
					// One argument is the box bound pushed out by offset and the other is the
					// point's own coordinate; e.g. side 0, x_min 0, point y 40 gives -50 and 40.
					if(side==0) model.ŏ(treeLeaf,x_min-offset,p.I());
					if(side==1) model.ŏ(treeLeaf,p.B(),y_max+offset);
					if(side==2) model.ŏ(treeLeaf,x_max+offset,p.I());
					if(side==3) model.ŏ(treeLeaf,p.B(),y_min-offset);
					
					model.Ō(model.ò(treeLeaf,node), p);
					
				}else{
					frameNodes.N(cell);	
				}
			}else{
				frameNodes.N(cell);
			}	
			x_prev = currentX;
			y_prev = currentY;
		}
		
		com.welneria.obf.A.A.G it2 = oddNodes.A();
		while(it2.C()){
			frameSides[0].add(it2.D());
			it2.B();
		}
		
		com.welneria.obf.A.A.Y treeLeaf; 
		//the 4 corner nodes
		for(int i = 0; i < 4; i++){
			// Corner i joins side i via f and side (i+1)%4 via Y; e.g. corner 0 at x_min-offset,
			// y_max+offset lies where sides 0 and 1 meet.
			treeLeaf = model.Ô();
			frame.add(treeLeaf);
			model.ĺ(treeLeaf,size,size);
			frameSides[i].f(treeLeaf);
			frameSides[(i+1)%4].Y(treeLeaf);
			if(i==0) model.ŏ(treeLeaf,x_min-offset,y_max+offset);
			if(i==1) model.ŏ(treeLeaf,x_max+offset,y_max+offset);
			if(i==2) model.ŏ(treeLeaf,x_max+offset,y_min-offset);
			if(i==3) model.ŏ(treeLeaf,x_min-offset,y_min-offset);
		}
		
		com.welneria.obf.A.A.Y node1;
		// Each side holds at least its two corners, so reading the first element before testing
		// ok() is fine. Consecutive nodes are linked, and the shared corners close the ring.
		for(int i = 0; i<4; i++){
		
			com.welneria.obf.A.A.E it = frameSides[i].k();	
			node1 = it.node();
			it.next();
			
			while(it.ok()){
				com.welneria.obf.A.A.Y node0 = node1;
				node1 = it.node();
				model.ò(node0,node1);
				it.next();
			}
		}
		
	}
	
	/**
	 * frame is not cleared here, so a second call passes the same nodes again.
	 */
	public void release(com.welneria.obf.A.G.M model){
	
		for(com.welneria.obf.A.A.E it = frame.k(); 
			it.ok(); 
			it.next()){
			
			model.à(it.node());			
		}	
			
	
			
	}
}
