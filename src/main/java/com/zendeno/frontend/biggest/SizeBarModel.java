/*
 * Bar icon for one heap item. Its value is the item's retained size as a share of a caller-set
 * total, scaled to 0..50. The scaled length splits a given length by the item's shallow size over
 * its retained size. Both return 0 when no item is set or the divisor is not positive.
 */
package com.zendeno.frontend.biggest;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.tree.view.BarIcon;

public class SizeBarModel extends BarIcon{
    private HeapItem object;

    private long total;
    
    public void setTotal(long total){
        this.total=total;
    }
    
    public void setObject(HeapItem item){
        this.object=item;
    }
    
    @Override
    protected int getValue(){
        if (object==null)
            return 0;
            
        if (total > 0)
            return Math.round(50.f * object.getRetainedSize() / total);
        else
            return 0;
    }

    @Override
    protected int getScaledLength(int length){
        if (object==null)
            return 0;

        // This local total shadows the field: the item's own retained size is the base, so length
        // 40 with shallow 10 and retained 80 gives 5.
        long total = object.getRetainedSize();
        if (total > 0)
            return Math.round(1.f * length * object.getShallowSize() / total);
        else
            return 0;        
    }
}
