/*
 * Empty marker interface for the router that STRouterUtil holds.
 */
package com.shentu.commonlib.serice;

public interface STRouter {
}
