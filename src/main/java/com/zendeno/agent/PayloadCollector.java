/*
 * Gathers payload records for one or more call ids from a map of Long ids to payload chains. Each
 * chain gives its oldest list, its newest list or both, as a PayloadSelection chooses, plus its
 * earlierCalls when not copying. Records can be filtered by type and wrapped as TimedPayloadInfo
 * copies. A single id yields an internal list in chain order; several ids are merged by wrapper
 * equality and returned as the key set of an internal map. Both containers are reused, and the
 * next call or reset clears them.
 */
package com.zendeno.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PayloadCollector {

	private HashMap mergedPayloads;
	private ArrayList payloads;

	public PayloadCollector() {
		mergedPayloads = new HashMap();
		payloads = new ArrayList();
	}

	public Collection collect(Map chains, long[] callIds, PayloadSelection selection) {
		return collectPayloads(chains, callIds, false, 0, selection);
	}

	public Collection collectAll(Map chains, long[] callIds) {
		return collectPayloads(chains, callIds, false, 0, PayloadSelection.BOTH);
	}

	public Collection collectFiltered(Map chains, long[] callIds, boolean copy, int payloadType) {
		return collectPayloads(chains, callIds, copy, payloadType, PayloadSelection.BOTH);
	}

	public Collection collectPayloads(Map chains, long[] callIds, boolean copy, int payloadType, PayloadSelection selection) {
		PayloadChain payloadChain;
		// An empty id array takes the merge branch and returns an empty set.
		if (callIds.length == 1) {
			payloads.clear();
			payloadChain = (PayloadChain)chains.get(new Long(callIds[0]));
			if (payloadChain != null) {
				if (selection.includesFirst()) {
					// Each list is followed through nextPayload from its head until null.
					for (BasePayloadInfo payload = payloadChain.oldest; payload != null; payload = payload.nextPayload) {
						addPayload(payloadType, payload, copy);
					}
				}
				if (selection.includesSecond()) {
					for (BasePayloadInfo payload = payloadChain.newest; payload != null; payload = payload.nextPayload) {
						addPayload(payloadType, payload, copy);
					}
				}
				// earlierCalls entries are added only when the originals are returned, not copies.
				if (!copy) {
					List earlierCalls = payloadChain.earlierCalls;
					for (int i = 0; earlierCalls != null && i < earlierCalls.size(); i++) {
						addPayload(payloadType, (BasePayloadInfo)earlierCalls.get(i), copy);
					}
				}
			}
			return payloads;
		} else {
			mergedPayloads.clear();
			for (int j = 0; j < callIds.length; j++) {
				payloadChain = (PayloadChain)chains.get(new Long(callIds[j]));
				if (payloadChain != null) {
					if (selection.includesFirst()) {
						for (BasePayloadInfo payload = payloadChain.oldest; payload != null; payload = payload.nextPayload) {
							mergePayload(payloadType, payload, copy);
						}
					}
					if (selection.includesSecond()) {
						for (BasePayloadInfo payload = payloadChain.newest; payload != null; payload = payload.nextPayload) {
							mergePayload(payloadType, payload, copy);
						}
					}
					if (!copy) {
						List earlierCalls = payloadChain.earlierCalls;
						for (int i = 0; earlierCalls != null && i < earlierCalls.size(); i++) {
							mergePayload(payloadType, (BasePayloadInfo)earlierCalls.get(i), copy);
						}
					}
				}
			}
			return mergedPayloads.keySet();
		}
	}

	private void mergePayload(int payloadType, BasePayloadInfo payload, boolean copy) {
		// Type 0 accepts every payload; wrappers that are equal under CopiedPayloadInfo's equality
		// are combined, and the first one stored absorbs later ones through merge.
		if (payloadType == 0 || payload.getType() == payloadType) {
			CopiedPayloadInfo copiedPayload = wrapPayload(payload, copy);
			CopiedPayloadInfo existingPayload = (CopiedPayloadInfo)mergedPayloads.get(copiedPayload);
			if (existingPayload != null) {
				existingPayload.merge(payload);
			} else {
				mergedPayloads.put(copiedPayload, copiedPayload);
			}
		}
	}

	private void addPayload(int payloadType, BasePayloadInfo payload, boolean copy) {
		if (payloadType == 0 || payload.getType() == payloadType) {
			if (copy) {
				payloads.add(new TimedPayloadInfo(payload));
			} else {
				payloads.add(payload);
			}
		}
	}

	private CopiedPayloadInfo wrapPayload(BasePayloadInfo payload, boolean copy) {
		if (copy) {
			return new TimedPayloadInfo(payload);
		} else {
			return new CopiedPayloadInfo(payload);
		}
	}

	public void reset() {
		mergedPayloads.clear();
		payloads.clear();
	}

	/**
	 * Three fixed instances compared by identity; the private constructor keeps the set closed.
	 */
	public static class PayloadSelection {

		public static PayloadSelection SECOND_ONLY = new PayloadSelection();
		public static PayloadSelection FIRST_ONLY = new PayloadSelection();
		public static PayloadSelection BOTH = new PayloadSelection();

		private PayloadSelection() {
		}

		public boolean includesSecond() {
			return this == SECOND_ONLY || this == BOTH;
		}

		public boolean includesFirst() {
			return this == FIRST_ONLY || this == BOTH;
		}
	}
}
