package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's WalkingRouteResult (com.baidu.mapapi.search.route); the
 * stand-in plans driving routes only, so none is ever made.
 */
public final class WalkingRouteResult extends SearchResult {

    private WalkingRouteResult() {
    }
}
