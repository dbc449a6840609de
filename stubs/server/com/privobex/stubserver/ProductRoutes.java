// Stand-in for the app's servers: tour products (lists, search, weekly picks, detail, recommended, new tour bookings).
package com.privobex.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static com.privobex.stubserver.StubServer.*;

/** Paths of notes B2-products. */
final class ProductRoutes {

    private ProductRoutes() {
    }

    static void register(StubServer s) {
        String tour = "/api/GetTour.php";

        s.on("/api/GetTopBanner.php", "Ads", r -> {
            Rec a = s.rows("ad").get(0);
            return obj("id", a.i("id"), "name", a.s("name"), "image", s.img(r, a.s("image")), "url", a.s("url"));
        });

        s.on("/ReferralInfoApi/GetShowList", null, r -> {
            List<Object> all = new ArrayList<>();
            for (Rec sh : s.rows("show")) {
                Rec t = s.tour(sh.s("tour"));
                all.add(t == null
                        ? obj("image", s.img(r, sh.s("image")), "url", sh.s("url"), "price", sh.s("price"), "title", sh.s("title"), "type", 2, "tourId", -1, "tourNo", "")
                        : obj("image", s.img(r, t.s("image")), "url", "", "price", num(lowest(s, t)), "title", t.s("name"), "type", 1, "tourId", t.i("id"), "tourNo", t.s("code")));
            }
            int page = Math.max(1, r.has("page") ? r.i("page") : 1), size = r.i("pagesize") > 0 ? r.i("pagesize") : s.cfg("showPageSize");
            return answer("100", s.text("ok"), List.of(obj("count", (long) all.size(), "currentPage", page, "totalPages", pages(all.size(), size),
                    "list", page(all, page, size))));
        });

        s.on(tour, "GetDistrict", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec d : s.rows("district")) out.add(obj("districtID", d.i("id"), "districtName", d.s("name")));
            return out;
        });

        s.on(tour, "GetDayNo", r -> {
            TreeSet<Integer> days = new TreeSet<>();
            for (Rec t : s.rows("tour")) days.add(t.i("days"));
            List<Object> out = new ArrayList<>();
            for (int d : days) out.add(obj("dayNo", d, "dayName", String.format(s.text("dayName"), d)));
            return out;
        });

        s.on(tour, "Search", r -> {
            List<Object> out = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (String id : r.s("tourIDList").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
            for (Rec t : s.rows("tour")) {
                boolean hit;
                if (r.has("tourIDList")) {
                    hit = ids.contains(t.s("id"));
                } else if (!r.s("categoryID").equals("-1")) {
                    hit = t.list("category").contains(r.s("categoryID"));
                } else {
                    hit = (r.any("tourNo") || t.s("code").toLowerCase().contains(r.s("tourNo").toLowerCase()))
                            && (r.any("dayNo") || t.i("days") == r.i("dayNo"))
                            && (r.any("districtID") || t.s("district").equals(r.s("districtID")))
                            && (r.any("date") || s.departure(t, r.s("date")) != null && s.departure(t, r.s("date")).i("go") == 1);
                }
                if (!hit) continue;
                String min = "", max = "";
                for (Rec d : s.departures(t)) {
                    if (d.i("go") == 0) continue;
                    String ymd = d.s("date").replace("-", "");
                    if (min.isEmpty()) min = ymd;
                    max = ymd;
                }
                Map<String, Object> p = product(s, r, t, lowest(s, t));
                p.put("min_date", min);
                p.put("max_date", max);
                p.put("tourType", t.i("type"));
                out.add(p);
            }
            return out;
        });

        // Weekly picks: the dates that have picked departures, then the picked tours of one date.
        s.on(tour, "GetSpecialDate", r -> {
            TreeSet<String> dates = new TreeSet<>();
            for (Rec t : s.rows("tour")) for (Rec d : s.departures(t)) if (d.i("special") == 1) dates.add(d.s("date"));
            List<Object> out = new ArrayList<>();
            for (String d : dates) out.add(obj("date", d));
            return out;
        });

        s.on(tour, "Special", r -> {
            List<Object> context = new ArrayList<>();
            for (Rec t : s.rows("tour")) {
                Rec d = s.departure(t, r.s("date"));
                if (d == null || d.i("special") != 1) continue;
                Map<String, Object> p = product(s, r, t, d.d("price"));
                p.put("status", s.text("status" + s.status(t, d)));
                context.add(p);
            }
            return context.isEmpty() ? List.of() : List.of(obj("date", r.s("date"), "context", context));
        });

        s.on(tour, "GetLeaflet", r -> {
            List<Object> out = new ArrayList<>();
            Rec t = s.tour(r.s("tourID"));
            if (t != null) for (String name : t.list("leaflet")) out.add(obj("image", s.img(r, name)));
            return out;
        });

        s.on(tour, "CanEnrol", r -> {
            Rec t = s.tour(r.s("tourID"));
            if (t == null) return obj("enrolTour", 0, "enrolPackage", 0, "tourType", 0, "isInsurance", 0, "name", "");
            boolean open = false;
            for (Rec d : s.departures(t)) open |= s.status(t, d) < 2;
            return obj("enrolTour", t.i("enrolTour") == 1 && open ? 1 : 0,
                    "enrolPackage", t.i("enrolPackage") == 1 && !s.rows("tier", "tour", t.s("id")).isEmpty() ? 1 : 0,
                    "tourType", t.i("type"), "isInsurance", t.i("isInsurance"), "name", t.s("name"));
        });

        s.on("/api/GetBookingTerms.php", null, r -> List.of(obj("content", s.text("bookingTerms"))));

        // A new tour booking (typeID=1); the same path with a bookingID is the order-update of the orders screens.
        s.on("/api/doBookTour.php", null, r -> r.has("bookingID") ? OrderRoutes.updateTour(s, r) : booked(s.book(1, r, "T")));
    }

    private static Map<String, Object> product(StubServer s, Req r, Rec t, double price) {
        return obj("tourID", t.i("id"), "name", t.s("name"), "image", s.img(r, t.s("image")), "describe", t.s("describe"),
                "code", t.s("code"), "price", price);
    }

    /** Lowest adult price of the tour's bookable departures, else its usual adult price. */
    static double lowest(StubServer s, Rec t) {
        double min = Double.MAX_VALUE;
        for (Rec d : s.departures(t)) if (s.status(t, d) < 2) min = Math.min(min, d.d("price"));
        return min == Double.MAX_VALUE ? t.d("man") : min;
    }
}
