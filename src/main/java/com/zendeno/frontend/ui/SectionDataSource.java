package com.zendeno.frontend.ui;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.messages.ClassDataSource;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.frontend.SectionPanel;

import java.util.Map;

/**
 * The class data of a session window's section panel as the ClassDataSource that method labels
 * and node icons resolve classes with.
 */
public final class SectionDataSource implements ClassDataSource {
    private final SectionPanel panel;

    private SectionDataSource(SectionPanel panel) {
        this.panel = panel;
    }

    /**
     * A null panel gives null, not a source, so callers must check.
     */
    public static ClassDataSource of(SectionPanel panel) {
        return panel == null ? null : new SectionDataSource(panel);
    }

    /**
     * Reads through to the panel on every call, so the results follow the panel's current data.
     */
    public ClassLookup<ClassInfo> getClassCache() {
        return panel.getClassLookup();
    }

    public PackageNode getClassTree() {
        // This source has no class or array tree. Callers get null from both.
        return null;
    }

    public PackageNode getArrayTree() {
        return null;
    }

    public Map<Long, ClassInfo> getClassesById() {
        return panel.getClassesById();
    }

    public Map<Long, ClassInfo> getClassesByAddress() {
        return panel.getClassesByName();
    }
}
