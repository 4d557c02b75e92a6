/*
 * Builds a core preprocessing whose secondary layouter wraps a ForceModel in a CostFunction, wraps
 * each node placer it creates in a CostFunction too, and makes every layouter it configures
 * require NodeGridFeature.
 */
package com.welneria.layout.organic;

/**
 *  Core preprocessing whose second layouter uses a cost function
 *  and which requires the {@link NodeGridFeature}.
 */
public class DefaultOrganicLayouter extends CorePreprocessing {

	public DefaultOrganicLayouter() {
		super();
		this.secondaryLayouter 
		= new Layouter(
						new CostFunction(new ForceModel()),
						Layouter.MODE_PRIMARY,
						0.0,
						50.0
						);
		
		this.secondaryLayouter
		.setMode(Layouter.MODE_SECONDARY);
		
		this.primaryLayouter
		.setMode(Layouter.MODE_PRIMARY);
		
	}
	
	/**
	 * The superclass placer is cast to ForceModel, so any other placer type throws a
	 * ClassCastException here.
	 */
	NodePlacer createNodePlacer() {
		return new CostFunction(
				(ForceModel) super.createNodePlacer());
	}

    
    protected void configure(OrganicLayouter layouter)
    {
        super.configure(layouter);
        // The base configuration runs first, then NodeGridFeature is registered as required on the
        // same layouter.
        this.addRequiredFeature(layouter, NodeGridFeature.class);
    }
}
