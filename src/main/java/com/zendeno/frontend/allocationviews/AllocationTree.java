package com.zendeno.frontend.allocationviews;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.message.AllocationTreeRequest;
import com.zendeno.core.comm.messages.AllocationTreeResponse;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.BaseScaledConfig;
import com.zendeno.frontend.views.FrontendModel;

/**
 * The allocation call tree: the call paths on which the chosen objects were allocated, with the
 * allocated memory and the number of allocations of each call.
 */
public class AllocationTree extends AllocationView
{
  /**
   * Id under which the view is registered; isViewEnabled of the hosting tab checks against it.
   */
  private static final String VIEW_ID = "zendeno.views.memory.allocationTree";

  /**
   * Id of the latest tree request, or -1 when none is pending. Replies to earlier requests are
   * dropped.
   */
  private int requestId = -1;

  public AllocationTree(FrontendModel frontend, AllocationsViewBase container)
  {
    super(frontend, container);
    initialize("Allocation Call Tree");
    // Replies reach dataAvailable, which only uses the one whose id equals requestId.
    frontend.getModel().getSessionController().addListener(AllocationTreeResponse.class, this);
  }

  @Override
  public String getViewId()
  {
    return VIEW_ID;
  }

  @Override
  protected String getDescription()
  {
    return "allocation call tree";
  }

  @Override
  protected String getTreeName()
  {
    return "Allocation Call Tree";
  }

  @Override
  public synchronized void dataAvailable(DataAvailableEvent event)
  {
    // The base class sees every event; only the reply to the latest request updates the tree
    // below.
    super.dataAvailable(event);
    if (event.getRequestId() == requestId)
    {
      hideWaitCursor();
      updateTree(((AllocationTreeResponse) event.getData()).getDetail());
    }
  }

  @Override
  public synchronized void requestData(boolean withHistory, boolean merge, boolean startingUp)
  {
    SessionWindow window = getModel();
    // When disconnected nothing is sent and requestId keeps its previous value.
    if (!window.getSessionController().isConnected()) return;
    AllocationTreeRequest request = new AllocationTreeRequest(merge, getGroupingMode(), getLiveness(), getCallTree(), null,
                                                              withHistory, getSelectedSnapshot(), true);
    // Kept so that dataAvailable can match the reply; a newer request makes replies to older ones
    // go unused.
    requestId = window.getSessionController().requestAllocationUpdate(request);
  }

  @Override
  public boolean supportsDetails()
  {
    return false;
  }

  @Override
  public BaseScaledConfig createQueryDefinition()
  {
    return getModel().getSession().getAllocationCallTreeSettings();
  }

  /**
   * The allocation call tree comes complete with its reply; no node is fetched on its own.
   */
  @Override
  protected int getNodeValue(com.zendeno.frontend.calltree.CallNode node, int count, int target)
  {
    // Always 0, since the whole tree arrives in the reply.
    return 0;
  }

  @Override
  protected boolean isHotSpotMode()
  {
    return false;
  }
}
