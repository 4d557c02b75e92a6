/*
 * Holds one call's annotation payloads as singly linked lists through nextPayload, with the most
 * recent first. With interaction tracing, payloads go onto the newest list, which is capped at
 * AnnotationHandler.getAnnotationCap. When the cap is exceeded, the list's last, least recent
 * element is cut off and folded into a per-type "earlier calls" summary. Without interaction
 * tracing, payloads go onto the oldest list, which has no cap.
 */
package com.zendeno.agent;

import java.util.ArrayList;
import java.util.List;

public class PayloadChain {
    /**
     * Read once, when the class is initialised.
     */
    private static final int maxPayloads = AnnotationHandler.getAnnotationCap();

    BasePayloadInfo newest;
    BasePayloadInfo oldest;
    int payloadCount = 0;
    List earlierCalls;

    public PayloadChain() {
    }

    /**
     * The first payload counts toward the cap only in interaction-tracing mode.
     */
    public PayloadChain(BasePayloadInfo payload, boolean interactionTracing) {
        if(interactionTracing) {
            newest = payload;
            ++payloadCount;
        } else {
            oldest = payload;
        }
    }

    /**
     * Both modes prepend, so each list runs from the most recent payload to the least recent.
     */
    public void addPayload(BasePayloadInfo payload, boolean interactionTracing) {
        if(!interactionTracing) {
            payload.nextPayload = oldest;
            oldest = payload;
        } else {
            payload.nextPayload = newest;
            newest = payload;
            ++payloadCount;
            // payloadCount counts every payload ever added and is never lowered. Once it passes
            // the cap, each later add evicts exactly one element. Example with cap 2: adds A, B, C
            // give C,B,A with count 3, so A is evicted and C,B remain.
            if(payloadCount > maxPayloads) {
                // over the cap: fold the last element of the chain into the "earlier calls" summary
                BasePayloadInfo lastPayload = newest;
                // Stops at the second-to-last node so the last one can be unlinked; for C,B,A it
                // stops at B.
                while (lastPayload.nextPayload != null && lastPayload.nextPayload.nextPayload != null) {
                    lastPayload = lastPayload.nextPayload;
                }

                BasePayloadInfo firstOldestPayload = lastPayload.nextPayload;
                if (firstOldestPayload != null) {
                    mergeEarlier(firstOldestPayload);
                    AnnotationHandler.cleanupReferencesTo(firstOldestPayload);

                    lastPayload.nextPayload = null;
                }
            }
        }
    }


    /**
     * Keeps one summary per payload type, found by a linear scan. The first payload of a new type
     * creates its EarlierCallsInfo before the merge.
     */
    private void mergeEarlier(BasePayloadInfo payload) {
        BasePayloadInfo eci = null;
        if (earlierCalls == null) {
            earlierCalls = new ArrayList(1);
        }

        for(int i = 0; i < earlierCalls.size() && eci == null; i++) {
            BasePayloadInfo checkEci = (BasePayloadInfo) earlierCalls.get(i);
            if (checkEci.getType() == payload.getType()) {
                eci = checkEci;
            }
        }
        if (eci == null) {
            eci = new EarlierCallsInfo(payload.getType());
            earlierCalls.add(eci);
        }
        eci.merge(payload);
    }

    private static class EarlierCallsInfo extends BasePayloadInfo {
        private int payloadType;

        public EarlierCallsInfo(int payloadType) {
            this.payloadType = payloadType;
            // The count is set to zero before any payload is merged.
            count = 0;
        }

        public String getDescription() {
            return "[Earlier calls]";
        }

        public int getType() {
            return payloadType;
        }
    }
}
