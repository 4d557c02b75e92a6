/*
 * Leaf under a PackageNode that keeps its name as the user object and collects every ClassInfo
 * added for that name.
 */
package com.zendeno.core.comm.response.tree;

import com.zendeno.core.heapdump.ClassInfo;

/**
 * Tree nodes for individual locations.
 */

public class LocationNode extends BaseTreeNode
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private ClassInfo[] locations;

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public LocationNode(String name, ClassInfo cls)
    {
        super(name);
        
        locations = new ClassInfo[] {cls};
    }
    
//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    @Override
    public String getName()
    {
        return (String)getUserObject();
    }

    public ClassInfo[] getLocations()
    {
        return locations;
    }

    public String getQualifiedName()
    {
        // The parent must be a PackageNode; with the package path com.example and the name Foo the
        // result is com.example.Foo.
        PackageNode parent = (PackageNode)getParent();
        String packagePath = parent.getPackagePath();
        return packagePath + "." + getName();
    }

    public void addLocation(ClassInfo cls)
    {
        // The array grows by one with a full copy on each call, so adding n classes copies O(n^2)
        // entries in total.
        int length = locations.length;
        ClassInfo[] newLocations = new ClassInfo[length + 1];
        System.arraycopy(locations, 0, newLocations, 0, length);
        newLocations[length] = cls;
        locations = newLocations;
    }

}
