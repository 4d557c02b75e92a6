/*
 * Provides two-way lookup between interceptor ids and their descriptions. The reverse map is built
 * once in the constructor, following the source map's iteration order; if two ids share a
 * description, the later one wins. The given map is stored as is, so later changes to it never
 * appear in the reverse map.
 */
package com.zendeno.core.comm.session;

import com.zendeno.api.platform.data.InterceptorsInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class InterceptorDescriptions implements InterceptorsInfo
{
   private Map<Integer, String> idToDescription;
   private Map<String, Integer> descriptionToId;

   public InterceptorDescriptions(Map<Integer, String> idToDescription)
   {
      this.idToDescription = idToDescription;

      descriptionToId = new LinkedHashMap<String, Integer>();
      for (Map.Entry<Integer, String> en : idToDescription.entrySet()) {
         descriptionToId.put(en.getValue(), en.getKey());
      }
   }

   public Map<Integer, String> getIdToDescription()
   {
      return idToDescription;
   }

   public Map<String, Integer> getDescriptionToId()
   {
      return descriptionToId;
   }
}
