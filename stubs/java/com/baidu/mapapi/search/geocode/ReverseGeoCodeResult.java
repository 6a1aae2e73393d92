package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode): the
 * province, city and district of a point.
 */
public final class ReverseGeoCodeResult extends SearchResult {
    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(AddressComponent addressDetail) {
        this.addressDetail = addressDetail;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** Full names, e.g. "四川省", "成都市", "武侯区". */
    public static final class AddressComponent {
        public String province;
        public String city;
        public String district;
    }
}
