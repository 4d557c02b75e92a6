/*
 * Bundles a map with an in-memory byte buffer and a DataOutputStream that writes into it, all
 * publicly accessible.
 */
package com.zendeno.agent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Map;

public class JavaCollector {
	public ByteArrayOutputStream bos;
	public DataOutputStream dos;
	public Map map;
	
	public JavaCollector(Map map) {
		this.bos = new ByteArrayOutputStream();
		this.dos = new DataOutputStream(bos);
		this.map = map;
	}
	
	public Map getMap() {
		return map;
	}
}
