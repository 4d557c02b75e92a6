/*
 * Pairs an id with a list of TaggedId entries; both are stored as given and returned without
 * copying.
 */
package com.zendeno.core.heapdump;

import java.util.ArrayList;

public class IdEntryList {
    private Long id;
    private ArrayList<TaggedId> entries;


    public IdEntryList(Long id, ArrayList<TaggedId> entries) {
        this.id = id;
        this.entries = entries;
    }


    public Long getId() {
        return id;
    }


    public ArrayList<TaggedId> getEntries() {
        return entries;
    }
}
