package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK's SearchResult (com.baidu.mapapi.search.core.SearchResult): the
 * base of every search answer, with its error code.
 */
public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        /** Nothing found (the stand-in route search: start and end at the same place). */
        RESULT_NOT_FOUND,
        /** The start or end of a route was ambiguous (the stand-in routes from coordinates, so never). */
        AMBIGUOUS_ROURE_ADDR
    }
}
