package com.baidu.mapapi.search.geocode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Not a Baidu SDK class: the place table behind the stand-ins' reverse geocoder (GeoCoder) and
 * location client (com.baidu.location.LocationClient). It is read from the classpath resource
 * /baidu/places.tsv: one place a line, "latitude TAB longitude TAB province TAB city TAB district",
 * lines starting with # are comments. A point is named after the nearest place.
 */
public final class PlaceTable {
    private static final String RESOURCE = "/baidu/places.tsv";
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static List<Place> places;

    public static final class Place {
        public final double latitude;
        public final double longitude;
        public final String province;
        public final String city;
        public final String district;

        Place(double latitude, double longitude, String province, String city, String district) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.province = province;
            this.city = city;
            this.district = district;
        }
    }

    private PlaceTable() {
    }

    /** The place of the table nearest to the point. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place place : places()) {
            double km = distanceKm(latitude, longitude, place.latitude, place.longitude);
            if (km < bestKm) {
                bestKm = km;
                best = place;
            }
        }
        return best;
    }

    /** Great-circle distance in kilometres. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static synchronized List<Place> places() {
        if (places == null) {
            List<Place> list = new ArrayList<Place>();
            InputStream in = PlaceTable.class.getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new IllegalStateException(RESOURCE + " is not on the classpath");
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    list.add(new Place(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], f[3], f[4]));
                }
                reader.close();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }
}
