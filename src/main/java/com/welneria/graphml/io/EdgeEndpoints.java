package com.welneria.graphml.io;

/**
 * Source and target of an edge, with its id.
 */
public final class EdgeEndpoints {
	
	private String source;
	private String target;
	private int index;
	public EdgeEndpoints(String source, String target) {
		// An index of -1 marks endpoints recorded without an edge id.
		this(source, target, -1);
	}
	public EdgeEndpoints(String source, String target, int index) {
		super();
		this.source = source;
		this.target = target;
		this.index = index;
	}
	/**
	 * @return Returns the source.
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @return Returns the target.
	 */
	public String getTarget() {
		return target;
	}
	public int getIndex() {
		return index;
	}
	
	

}
