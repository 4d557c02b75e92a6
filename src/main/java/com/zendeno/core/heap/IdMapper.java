/*
 * Maps one long id to another through resolveId.
 */
package com.zendeno.core.heap;

public interface IdMapper
{
    long resolveId(long id);
}
