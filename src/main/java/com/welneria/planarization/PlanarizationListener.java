/*
 * Three callbacks: initialize receives the RoutingGraph, while advance and finish take no
 * arguments.
 */
package com.welneria.planarization;

public interface PlanarizationListener {

	public void initialize(RoutingGraph graph);

	public void advance();

	public void finish();
}
