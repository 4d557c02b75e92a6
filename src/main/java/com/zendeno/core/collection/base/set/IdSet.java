package com.zendeno.core.collection.base.set;

/**
 * Set of long values as the store factory hands it out.
 */
public interface IdSet extends IdBitmap {
}
