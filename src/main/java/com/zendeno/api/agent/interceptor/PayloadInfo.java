package com.zendeno.api.agent.interceptor;

/**
 * A payload created by an interceptor for the current call.
 */
public interface PayloadInfo {
}
