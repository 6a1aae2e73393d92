package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode); the stand-in
 * answers reverse geocoding only, so none is ever made.
 */
public final class GeoCodeResult extends SearchResult {

    private GeoCodeResult() {
    }
}
