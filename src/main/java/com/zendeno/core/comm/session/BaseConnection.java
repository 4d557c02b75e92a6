/*
 * Implements the profiler Connection API on top of an agent link by turning each query into one
 * blocking request and reply. A query method converts its API parameters (aggregation, liveness,
 * thread and class filters) into a wire request and hands it to sendRequest. sendRequest clears
 * the stored reply, arms a fresh one-count latch, sends the command and blocks until agentComEvent
 * stores a reply or records a failure and releases that latch. connect uses the same latch for the
 * establishment or failure event, so a subclass must assign agent before calling it. Payload
 * descriptors from hotspot replies are cached for later lookup, and getPayloadHotspotBacktrace
 * reuses the request built by the last getPayloadHotspots call.
 */
package com.zendeno.core.comm.session;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.data.AllocationHotspots;
import com.zendeno.api.platform.data.CpuHotspots;
import com.zendeno.api.platform.data.InterceptorsInfo;
import com.zendeno.api.platform.data.RecordedHeapUsage;
import com.zendeno.api.platform.descriptors.ArrayDescriptor;
import com.zendeno.api.platform.descriptors.ClassDescriptor;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.descriptors.PayloadDescriptor;
import com.zendeno.api.platform.parameters.Aggregation;
import com.zendeno.api.platform.parameters.ArrayType;
import com.zendeno.api.platform.parameters.ThreadStatus;
import com.zendeno.api.platform.structures.HeapValue;
import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.util.ResponseLatch;
import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.message.AllocationHotspotsRequest;
import com.zendeno.core.comm.message.AllocationTreeRequest;
import com.zendeno.core.comm.message.BooleanRequestArg;
import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.message.CpuHotspotsRequest;
import com.zendeno.core.comm.message.CpuTreeRequest;
import com.zendeno.core.comm.message.FilterBatchPacket;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.HeapUsageRequest;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.comm.message.PayloadHotspotsRequest;
import com.zendeno.core.comm.message.QueryOptions;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.comm.messages.AllocationTreeResponse;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.comm.messages.CpuHotspotsMessage;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.comm.messages.HeapUsageMessage;
import com.zendeno.core.comm.messages.HeapUsageResponse;
import com.zendeno.core.comm.messages.NamedMapResponse;
import com.zendeno.core.comm.messages.SectionsResponse;
import com.zendeno.core.comm.messages.SingleItemMessage;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.Snapshot;
import com.zendeno.core.heapdump.PayloadInfo;
import com.zendeno.core.heapdump.TaggedId;
import com.zendeno.core.heapdump.ValueEntry;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseConnection implements AgentComListener, Connection
{
   /**
    * Link to the agent. Subclass constructors assign it before calling connect, and every method
    * here dereferences it.
    */
   protected AgentConnection agent;
   /**
    * Set by the failure events in agentComEvent and read by connect once the latch opens. Nothing
    * in this class clears it again.
    */
   protected boolean failed = false;
   /**
    * Replaced with a new one-count latch before each round trip. The agent's event thread releases
    * it through signalResponse.
    */
   private ResponseLatch responseLatch;
   /**
    * Reply to the pending request, stored by DATA_AVAILABLE and reset to null before each send. If
    * a failure event opens the latch instead, sendRequest returns null.
    */
   private BaseReply response;
   /**
    * Payload descriptors keyed by their index and filled from the sections of every payload
    * hotspot reply. A later section with the same index overwrites the earlier one.
    */
   private Map<Integer, PayloadInfo> payloadDescriptors = new HashMap<Integer, PayloadInfo>();
   /**
    * The request from the most recent getPayloadHotspots call. getPayloadHotspotBacktrace changes
    * it in place.
    */
   private PayloadHotspotsRequest payloadRequest;
   /**
    * One descriptor per non-class ObjectKind, built on first request so repeated lookups return
    * the same instance.
    */
   private Map<ObjectKind, Descriptor> descriptorCache = new HashMap<ObjectKind, Descriptor>();
   private InterceptorDescriptions interceptorsInfo;

   public void close()
   {
      agent.disconnect(false);
   }

   public void connect() throws IOException
   {
      // The latch is armed before agent.start so that an event fired during startup releases this
      // latch, not an old or null one.
      beginRequest();
      agent.start();
      awaitResponse();
      // Any of the failure event types sets failed before releasing the latch, so by this point
      // the outcome is settled.
      if (failed) {
         throw new IOException("Could not connect to agent");
      }
   }

   public void recordCpuData(boolean onOff)
   {
      // This is sent without beginRequest or awaitResponse, so the caller does not wait for any
      // reply.
      agent.sendCommand(RequestType.SET_RECORD_CPU, new BooleanRequestArg(onOff));
   }

   public void recordAllocations(boolean onOff)
   {
      agent.sendCommand(RequestType.SET_RECORD_ALLOC, new BooleanRequestArg(onOff));
   }

   public InterceptorsInfo getInterceptorsInfo()
   {
      // Built once from the agent's string table. Later calls return the same instance without
      // reading the table again.
      if (interceptorsInfo == null) {
         Map<Integer, String> map = agent.getStringTable();
         interceptorsInfo = new InterceptorDescriptions(map);
      }
      return interceptorsInfo;
   }

   public Set<HeapValue> getTotalHeapUsage()
   {
      // This request has no argument. The reply's set is wrapped in a HeapValueSet view instead of
      // being copied.
      HeapUsageResponse heapUsageResponse = (HeapUsageResponse)sendRequest(RequestType.TOTAL_HEAP_USAGE, null);
      return new HeapValueSet(heapUsageResponse.getHeapValues());
   }

   public RecordedHeapUsage getRecordedHeapUsage(boolean openLast)
   {
      // The reply message itself serves as the RecordedHeapUsage result.
      return (HeapUsageMessage)sendRequest(RequestType.HEAP_USAGE, new HeapUsageRequest(openLast));
   }

   public Tree getAllocationTree(com.zendeno.api.platform.parameters.Aggregation aggregation,
                                 com.zendeno.api.platform.parameters.Liveness liveness,
                                 Descriptor[] classOrArrayDescriptors,
                                 boolean closed)
   {
      ClassFilter classFilter = toClassFilter(classOrArrayDescriptors);
      // Aggregation and liveness go across by name, so their names must be keys that
      // GroupingMode.fromKey and ObjectScope.fromCode recognise.
      AllocationTreeRequest AllocationTreeRequestStruct = new AllocationTreeRequest(true,
                                                                                    GroupingMode.fromKey(aggregation.getName()),
                                                                                    ObjectScope.fromCode(liveness.getName()),
                                                                                    null, null, closed, classFilter, true);
      AllocationTreeResponse allocationTreeResponse = (AllocationTreeResponse)sendRequest(RequestType.ALLOCATION_UPDATE, AllocationTreeRequestStruct);
      return allocationTreeResponse.getTree();
   }

   public Tree getAllocationTree(com.zendeno.api.platform.parameters.Aggregation aggregation,
                                 com.zendeno.api.platform.parameters.Liveness liveness,
                                 String descriptorFilter,
                                 boolean closed)
   {
      // A null string means all classes. Any other string, empty included, is handed to
      // ClassFilter unchanged.
      ClassFilter classFilter = ClassFilter.ALL_CLASSES;
      if (descriptorFilter != null) {
         classFilter = new ClassFilter(descriptorFilter);
      }
      AllocationTreeRequest AllocationTreeRequestStruct = new AllocationTreeRequest(true,
                                                                                    GroupingMode.fromKey(aggregation.getName()),
                                                                                    ObjectScope.fromCode(liveness.getName()),
                                                                                    null, null, closed, classFilter, true);
      AllocationTreeResponse allocationTreeResponse = (AllocationTreeResponse)sendRequest(RequestType.ALLOCATION_UPDATE, AllocationTreeRequestStruct);
      return allocationTreeResponse.getTree();
   }

   /**
    * Builds one heap reference per descriptor: a ClassInfo gives INSTANCE_OF_CLASS with its class
    * id, and an ArrayDescriptor gives the kind for its array type id with id 0. For example, a
    * ClassInfo with id 42 plus an array descriptor gives (INSTANCE_OF_CLASS, 42) and (kind of that
    * array type, 0). Any other descriptor, including a ClassDescriptor that is not a ClassInfo,
    * throws IllegalArgumentException. Only null yields ALL_CLASSES; an empty array yields a filter
    * with no entries.
    */
   private ClassFilter toClassFilter(Descriptor[] classOrArrayDescriptors)
   {
      ClassFilter classFilter = ClassFilter.ALL_CLASSES;
      if (classOrArrayDescriptors != null) {
         HeapObjectRef[] filter = new HeapObjectRef[classOrArrayDescriptors.length];
         for (int i = 0; i < classOrArrayDescriptors.length; i++) {
            Descriptor descriptor = classOrArrayDescriptors[i];
            if (descriptor instanceof ClassInfo) {
               ClassInfo classInfo = (ClassInfo)descriptor;
               filter[i] = new HeapObjectRef(ObjectKind.INSTANCE_OF_CLASS, classInfo.getClassId());
            } else if (descriptor instanceof ArrayDescriptor) {
               ArrayDescriptor arrayDescriptor = (ArrayDescriptor)descriptor;
               // For arrays the kind alone names the type, so the id is 0. getDescriptorOfKind
               // maps the kind back to an ArrayType through the same code.
               filter[i] = new HeapObjectRef(ObjectKind.fromCode(arrayDescriptor.getType().getId()), 0L);
            } else {
               throw new IllegalArgumentException("classOrArrayDescriptors can only contain instances of type ClassDescriptor or ArrayDescriptor");
            }
         }
         // The statistics class cache is passed along with the references so the filter can
         // resolve class ids.
         classFilter = new ClassFilter(filter, agent.getStatistics().getClassCache());
      }
      return classFilter;
   }

   public Tree getAllocationHotspotBacktrace(ProfilingValue element)
   {
      // The element must be a CallTreeNode; any other ProfilingValue fails this cast with
      // ClassCastException.
      CallTreeNode node = (CallTreeNode)element;
      FilterBatchPacket filterBatchPacket = new FilterBatchPacket(
         Collections.singletonList(new TaggedId(node.getValues().getId(), element.getLineNumber())), 0
         , 0
      );
      // The reply carries the expanded backtrace tree as its single item.
      return ((SingleItemMessage)sendRequest(RequestType.EXPAND_ALLOCATION_HOTSPOT_NODE, filterBatchPacket)).getItem();
   }

   public AllocationHotspots getAllocationHotspots(com.zendeno.api.platform.parameters.Aggregation aggregation,
                                                   com.zendeno.api.platform.parameters.Liveness liveness,
                                                   Descriptor[] classOrArrayDescriptors,
                                                   boolean closed, boolean reference)
   {
      ClassFilter classFilter = toClassFilter(classOrArrayDescriptors);
      AllocationHotspotsRequest AllocationHotspotsRequestStruct = new AllocationHotspotsRequest(true,
                                                                                                GroupingMode.fromKey(aggregation.getName()),
                                                                                                ObjectScope.fromCode(liveness.getName()),
                                                                                                null, closed,
                                                                                                classFilter, reference);

      return (AllocationHotspotsResponse)sendRequest(RequestType.ALLOCATION_HOTSPOT_UPDATE,
                                                     AllocationHotspotsRequestStruct);
   }

   public AllocationHotspots getAllocationHotspots(com.zendeno.api.platform.parameters.Aggregation aggregation,
                                                   com.zendeno.api.platform.parameters.Liveness liveness,
                                                   String descriptorFilter,
                                                   boolean closed, boolean reference)
   {
      ClassFilter classFilter = ClassFilter.ALL_CLASSES;
      if (descriptorFilter != null) {
         classFilter = new ClassFilter(descriptorFilter);
      }
      AllocationHotspotsRequest AllocationHotspotsRequestStruct = new AllocationHotspotsRequest(true,
                                                                                                GroupingMode.fromKey(aggregation.getName()),
                                                                                                ObjectScope.fromCode(liveness.getName()),
                                                                                                null, closed,
                                                                                                classFilter, reference);

      return (AllocationHotspotsResponse)sendRequest(RequestType.ALLOCATION_HOTSPOT_UPDATE,
                                                     AllocationHotspotsRequestStruct);
   }

   /**
    * Call this only after getPayloadHotspots, or payloadRequest is still null and the next line
    * throws NullPointerException. The thread ids and enabled flag set here stay on the stored
    * request until the next getPayloadHotspots replaces it.
    */
   public Tree getPayloadHotspotBacktrace(ProfilingValue valueEntry)
   {
      // reuses the request of the last getPayloadHotspots call, restricted to this descriptor
      payloadRequest.setThreadIds(Collections.singleton(((ValueEntry)valueEntry).getDescriptorId()));
      payloadRequest.setEnabled(false);
      SectionsResponse sectionsResponse =
         (SectionsResponse)sendRequest(RequestType.ANNOTATION_HOTSPOT_UPDATE, payloadRequest);
      // Descriptors are recorded before returning so that getPayloadDescriptor can resolve the
      // indexes found in the returned tree.
      for (PayloadInfo descriptor : sectionsResponse.getSections()) {
         payloadDescriptors.put(descriptor.getIndex(), descriptor);
      }
      List<?> items = sectionsResponse.getItems();
      // Only the first item is used, and it must be a Snapshot; an empty item list throws
      // IndexOutOfBoundsException.
      return ((Snapshot)items.get(0)).getData();
   }

   public List<ProfilingValue> getPayloadHotspots(int filterMethodId,
                                                  Collection<ThreadInfo> threadFilter,
                                                  com.zendeno.api.platform.parameters.Aggregation hotspotAggregation,
                                                  com.zendeno.api.platform.parameters.ThreadStatus hotspotThreadStatus)
   {
      // The request is kept in the field so that later backtrace calls can resend it. Here
      // filterMethodId becomes the depth value of the options, with include-all true.
      payloadRequest = new PayloadHotspotsRequest(true,
                                                  GroupingMode.fromKey(hotspotAggregation.getName()),
                                                  toThreadIds(threadFilter),
                                                  ThreadStatus2.fromKey(hotspotThreadStatus.getName()),
                                                  new SampleOptions(filterMethodId, true, ComponentType.NONE),
                                                  null);
      SectionsResponse sectionsResponse =
         (SectionsResponse)sendRequest(RequestType.ANNOTATION_HOTSPOT_UPDATE, payloadRequest);
      for (PayloadInfo descriptor : sectionsResponse.getSections()) {
         payloadDescriptors.put(descriptor.getIndex(), descriptor);
      }
      // The sections are cached before the values are returned, so the values' descriptor indexes
      // can already be looked up.
      return sectionsResponse.getValues();
   }

   public CpuHotspots getCpuHotspots(Collection<ThreadInfo> threadFilter, com.zendeno.api.platform.parameters.Aggregation hotspotAggregation, com.zendeno.api.platform.parameters.ThreadStatus hotspotThreadStatus, boolean filtered)
   {
      // The depth is fixed at 0, and the filtered argument becomes the include-all flag of the
      // options.
      CpuHotspotsRequest cpuHotspotsRequestStruct = new CpuHotspotsRequest(true,
                                                                           GroupingMode.fromKey(hotspotAggregation.getName()),
                                                                           toThreadIds(threadFilter),
                                                                           null,
                                                                           ThreadStatus2.fromKey(hotspotThreadStatus.getName()),
                                                                           new SampleOptions(0, filtered, ComponentType.NONE),
                                                                           true);
      // The reply message itself serves as the CpuHotspots result.
      return (CpuHotspotsMessage)sendRequest(RequestType.HOTSPOT_TREE_UPDATE, cpuHotspotsRequestStruct);
   }

   public Tree getCpuTree(Collection<ThreadInfo> threadFilter, Aggregation invocationTreeAggregation, ThreadStatus invocationTreeThreadStatus)
   {
      CpuTreeRequest cpuTreeRequestStruct = new CpuTreeRequest(true,
                                                               GroupingMode.fromKey(invocationTreeAggregation.getName()),
                                                               toThreadIds(threadFilter),
                                                               null,
                                                               null,
                                                               ThreadStatus2.fromKey(invocationTreeThreadStatus.getName()),
                                                               true);

      CpuTreeResponse response = (CpuTreeResponse)sendRequest(RequestType.INVOCATION_TREE_UPDATE, cpuTreeRequestStruct);
      return response.getTree();
   }

   public Collection<ThreadInfo> getThreadInfos()
   {
      ThreadSetReply threadSetReply = (ThreadSetReply)sendRequest(RequestType.THREAD_DESCRIPTIONS, null);
      // Arrays.asList gives a fixed-size view of the reply's array, so add and remove throw
      // UnsupportedOperationException.
      return java.util.Arrays.asList(threadSetReply.getThreadInfos());
   }

   public Tree getCpuHotspotBacktrace(ProfilingValue element)
   {
      CallTreeNode node = (CallTreeNode)element;
      FilterBatchPacket filterBatchPacket = new FilterBatchPacket(
         Collections.singletonList(new TaggedId(node.getValues().getId(), element.getLineNumber())), 0
         , 0
      );
      return ((SingleItemMessage)sendRequest(RequestType.EXPAND_HOTSPOT_NODE, filterBatchPacket)).getItem();
   }

   /**
    * A null filter stays null instead of becoming an empty set, and an empty collection gives an
    * empty set, so the request receives these two cases differently. Threads with the same id
    * collapse into one entry.
    */
   private static Set<Long> toThreadIds(Collection<ThreadInfo> threadFilter)
   {
      if (threadFilter == null) {
         return null;
      }
      Set<Long> ids = new HashSet<Long>();
      for (ThreadInfo threadInfo : threadFilter) {
         ids.add(threadInfo.getThreadId());
      }
      return ids;
   }

   /**
    * The order of steps matters. The old reply is cleared first so it cannot be returned again,
    * and the latch is armed before sending so that a fast reply finds it. The result is whatever
    * agentComEvent stored, which is null when a failure event or an interrupt ended the wait.
    */
   private BaseReply sendRequest(RequestType requestType, Request request)
   {
      response = null;

      beginRequest();
      agent.sendCommand(requestType, request);
      awaitResponse();

      return response;
   }

   private void beginRequest()
   {
      responseLatch = new ResponseLatch(1);
   }

   /**
    * An interrupt is printed and swallowed, so the method returns without a reply. Once
    * InterruptedException is thrown, the thread's interrupt status is no longer set.
    */
   private void awaitResponse()
   {
      try {
         responseLatch.waitForRelease();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }

   /**
    * Final and protected so that subclass event handlers release the same latch that the waiting
    * call is blocked on.
    */
   protected final void signalResponse()
   {
      responseLatch.release();
   }

   public void agentComEvent(AgentComEvent event)
   {
      AgentComEvent.AgentComEventType type = event.getType();
      switch (type) {
      case CONNECTION_ESTABLISHED:
         // Establishment opens the latch that connect waits on and leaves failed unchanged.
         signalResponse();
         break;
      case CONNECTION_LOST:
      case INVALID_LIBRARY_VERSION_ANSWER:
      case NO_VALID_PORT:
      case TIMED_OUT:
      case UNKNOWN_HOST:
      case UNRECOVERABLE_ERROR:
      case WRONG_LIBRARY_VERSION:
         // The flag is set before the release so the waiting thread reads it as true once it
         // wakes.
         failed = true;
         signalResponse();
         break;
      case RETRYING:
         // A retry is only logged; the latch stays closed and the caller keeps waiting.
         System.err.println("ZendeNo> Could not open a connection to the native agent. Retrying.");
         break;
      case DATA_AVAILABLE:
         // Checked before response is touched, so a pending request keeps waiting and its stored
         // reply is left intact.
         if (event.getData() instanceof NamedMapResponse) {
            // named map replies do not complete a pending request
            return;
         }
         // The reply is stored before the latch opens so the woken thread reads it in sendRequest.
         response = event.getData();
         signalResponse();
         break;
      // All other event types are ignored and leave the latch closed.
      default:
      }
   }

   /**
    * Returns null for an index that no payload hotspot reply has listed yet.
    */
   public PayloadDescriptor getPayloadDescriptor(Integer id)
   {
      return payloadDescriptors.get(id);
   }

   /**
    * Looks up the record entry for the id, then chooses a result by the kind of its owning class.
    * An annotation class gives an AnnotationDescriptor wrapper. A cumulation class gives the
    * matching local ClassInfo, or a CumulationDescriptor if none is found. Any other kind returns
    * the entry itself. An unknown id, or an entry without an owning class, gives null.
    */
   public Descriptor getDescriptor(Long id)
   {
      MethodInfo2 classInfo = findClassInfo(id);
      if (classInfo != null) {
         ClassInfo parentClass = classInfo.getOwningClass();
         if (parentClass != null) {
            if (parentClass.getKind() == ComponentType.ANNOTATION_CLASS) {
               return new AnnotationDescriptor(classInfo);
            } else if (parentClass.getKind() == ComponentType.CUMULATION_CLASS) {
               ClassInfo localClass = findLocalClass(classInfo);
               return localClass == null ? new CumulationDescriptor(classInfo) : localClass;
            } else {
               return classInfo;
            }
         }
      }
      return null;
   }

   /**
    * Tries the id map first and then the address map, using the same entry id as the key for both.
    */
   private ClassInfo findLocalClass(MethodInfo2 classInfo)
   {
      ClassInfo localClass = agent.getStatistics().getClassesById().get(classInfo.getId());
      if (localClass == null) {
         localClass = agent.getStatistics().getClassesByAddress().get(classInfo.getId());
      }
      return localClass;
   }

   private MethodInfo2 findClassInfo(Long id)
   {
      return agent.getRecordData().getEntryMap().get(id);
   }

   /**
    * For INSTANCE_OF_CLASS the class cache is asked every time using descriptorId. For every other
    * kind descriptorId is ignored: CONCRETE_CLASS gets a fixed java.lang.Class descriptor, and
    * each remaining kind gets an array descriptor derived from the kind.
    */
   public Descriptor getDescriptorOfKind(ObjectKind kind, Long descriptorId)
   {
      if (kind == ObjectKind.INSTANCE_OF_CLASS) {
         return (Descriptor)agent.getStatistics().getClassCache().lookup(descriptorId);
      }
      // descriptors for other kinds are created once and cached
      Descriptor descriptor = descriptorCache.get(kind);
      if (descriptor == null) {
         if (kind == ObjectKind.CONCRETE_CLASS) {
            descriptor = new ClassDescriptor() {
               public String getDescription()
               {
                  return "java.lang.Class";
               }
            };
         } else {
            descriptor = new ArrayDescriptor() {
               public String getDescription()
               {
                  // The label and the array type both come from the captured kind, so each cached
                  // descriptor describes exactly one kind.
                  return kind.getLabel();
               }

               public ArrayType getType()
               {
                  return ArrayType.getById(kind.getCode());
               }
            };
         }
         descriptorCache.put(kind, descriptor);
      }
      return descriptor;
   }

   /**
    * Fixed query options; isCollapsed always returns true.
    */
   private static class SampleOptions implements QueryOptions
   {
      /**
       * Reported as the depth in getDepth. The three callers pass 0 or filterMethodId here.
       */
      private int limit;
      private boolean filtered;
      private ComponentType kind;

      public SampleOptions(int limit, boolean filtered, ComponentType kind)
      {
         this.limit = limit;
         this.filtered = filtered;
         this.kind = kind;
      }

      public int getDepth()
      {
         return limit;
      }

      public boolean isCollapsed()
      {
         return true;
      }

      public boolean isIncludeAll()
      {
         return filtered;
      }

      /**
       * Every caller in this class passes ComponentType.NONE, so this is true for all options
       * built here.
       */
      public boolean isTreeMode()
      {
         return kind == ComponentType.NONE;
      }

      public ComponentType getSort()
      {
         return kind;
      }
   }
}
