// Part of the Baidu SDK stand-in (no SDK counterpart): the small place list (places.txt beside this file) that geocoding, POI search, routes and location fixes read.
package com.baidu;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Places {
    /** Read relative to the working directory, the project root. */
    public static final String FILE = "stubs/com/baidu/places.txt";
    private static final Pattern NUMBER = Pattern.compile("\\d+号$");
    private static List<PoiInfo> places;

    private Places() {
    }

    /** Every place of the list; empty when the file can't be read. */
    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || f.length < 4)
                        continue;
                    PoiInfo p = new PoiInfo();
                    p.name = f[0].trim();
                    p.address = f[1].trim();
                    p.location = new LatLng(Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()));
                    places.add(p);
                }
            } catch (IOException e) {
                System.err.println("Baidu stand-in: no place list at " + FILE + ": " + e);
            }
        }
        return places;
    }

    /** Places whose name or address contains text (spaces ignored), those in city first. */
    public static List<PoiInfo> find(String text, String city) {
        List<PoiInfo> hits = new ArrayList<>();
        List<PoiInfo> elsewhere = new ArrayList<>();
        String key = text == null ? "" : text.replace(" ", "");
        if (key.isEmpty())
            return hits;
        for (PoiInfo p : all())
            if (p.name.replace(" ", "").contains(key) || p.address.replace(" ", "").contains(key))
                (inCity(p, city) ? hits : elsewhere).add(p);
        hits.addAll(elsewhere);
        return hits;
    }

    /** True when city is empty or the place's address names it ("兰州市" or "兰州"). */
    public static boolean inCity(PoiInfo p, String city) {
        String c = city == null ? "" : city.replace("市", "").trim();
        return c.isEmpty() || p.address.contains(c);
    }

    /** Every place, nearest to at first. */
    public static List<PoiInfo> nearest(final LatLng at) {
        List<PoiInfo> sorted = new ArrayList<>(all());
        Collections.sort(sorted, (p, q) -> Double.compare(distance(at, p.location), distance(at, q.location)));
        return sorted;
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** "甘肃省兰州市城关区…" gives "兰州市", "上海市浦东新区…" gives "上海市". */
    public static String city(String address) {
        int start = address.indexOf('省') + 1;
        int end = address.indexOf('市', start);
        return end < 0 ? "" : address.substring(start, end + 1);
    }

    /** The street and its number after the district: "…城关区天水南路222号" gives {"天水南路", "222号"}. */
    public static String[] street(String address) {
        int start = Math.max(address.lastIndexOf('区'), Math.max(address.lastIndexOf('县'), address.lastIndexOf('镇'))) + 1;
        String rest = address.substring(start);
        Matcher m = NUMBER.matcher(rest);
        if (m.find())
            return new String[]{rest.substring(0, m.start()), m.group()};
        return new String[]{rest, ""};
    }
}
