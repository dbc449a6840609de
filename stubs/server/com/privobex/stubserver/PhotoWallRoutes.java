// Stand-in for the app's servers: photo wall albums, activities, slideshow and history pictures, guide location, short links.
package com.privobex.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.privobex.stubserver.StubServer.*;

/** Paths of notes E2. An album is also an activity: the app sends its albumId as activityId. */
final class PhotoWallRoutes {

    private PhotoWallRoutes() {
    }

    static void register(StubServer s) {
        // The data file's pictures; a row with count=N stands for N pictures named prefix1..prefixN.
        for (Rec p : s.rows("picture")) {
            int n = p.has("count") ? p.i("count") : 1;
            for (int i = 1; i <= n; i++) {
                s.pictures.add(new Rec().set("id", s.nextPicture++).set("album", p.s("album")).set("path", (p.has("count") ? p.s("prefix") + i : p.s("image")) + ".png")
                        .set("created", s.when(p.s("created")) + i * 60000L).set("show", p.has("show") ? p.s("show") : "1"));
            }
        }

        s.on("/TouristApi_Lv/GetGallery", null, r -> {
            List<Rec> albums = new ArrayList<>(s.rows("album"));
            albums.sort(Comparator.comparingLong((Rec a) -> s.when(a.s("created"))).reversed());
            List<Object> all = new ArrayList<>();
            for (Rec a : albums) {
                all.add(obj("albumId", a.s("id"), "albumName", a.s("name"), "coverImage", s.img(r, a.s("cover")),
                        "createDate", stamp(s.when(a.s("created"))), "childImgLength", String.valueOf(pictures(s, a.s("id")).size())));
            }
            return paged(s, all, r.i("page"), s.cfg("galleryPageSize"), null);
        });

        s.on("/TouristApi_Lv/GetGalleryDetails", null, r -> {
            List<Object> all = new ArrayList<>();
            for (Rec p : pictures(s, r.s("albumId"))) all.add(obj("image", p.s("path")));
            return paged(s, all, r.i("page"), s.cfg("galleryPageSize"), obj("root", r.base + "/img/"));
        });

        // Activities not over yet, the running ones first.
        s.on("/ActivityApi/GetActivityList_InProcess", null, r -> {
            List<Rec> open = new ArrayList<>();
            for (Rec a : s.rows("album")) if (state(s, a) != 3) open.add(a);
            open.sort(Comparator.comparingInt((Rec a) -> state(s, a)).thenComparingLong(a -> s.when(a.s("start"))));
            List<Object> all = new ArrayList<>();
            for (Rec a : open) all.add(album(s, r, a));
            return paged(s, all, r.i("page"), s.cfg("activityPageSize"), null);
        });

        // Slideshow: the pictures after lastId, oldest first.
        s.on("/touristapi_lv/gettourimages", null, r -> {
            List<Object> items = new ArrayList<>();
            String last = r.has("lastId") ? r.s("lastId") : "0";
            int total = 0, size = s.cfg("slidePageSize");
            for (Rec p : pictures(s, r.s("activityId"))) {
                if (p.i("id") <= toInt(last, 0) || total++ >= size) continue;
                items.add(obj("id", p.s("id"), "createDate", stamp(p.l("created")), "imgPath", p.s("path")));
            }
            if (!items.isEmpty()) last = (String) ((Map<?, ?>) items.get(items.size() - 1)).get("id");
            return answer("100", s.text("ok"), List.of(obj("lastId", last, "lastNum", s.cfg("slideLastNum"), "animTime", s.cfg("slideAnimTime"),
                    "root", r.base + "/img/", "TotalItems", total, "TotalPages", pages(total, size), "CurrentPage", 1, "ItemsPerPage", size, "Items", items)));
        });

        // History: newest first, the page before lastId ("0": the newest page).
        s.on("/TouristApi_Lv/GetTourImagesHistory", null, r -> {
            List<Rec> all = pictures(s, r.s("activityId"));
            int size = s.cfg("historyPageSize"), before = r.i("lastId"), skipped = 0;
            List<Object> items = new ArrayList<>();
            String lastId = r.has("lastId") ? r.s("lastId") : "0", lastTime = "";
            for (int i = all.size() - 1; i >= 0; i--) {
                Rec p = all.get(i);
                if (before > 0 && p.i("id") >= before) {
                    skipped++;
                    continue;
                }
                if (items.size() >= size) break;
                items.add(obj("id", p.s("id"), "createDate", stamp(p.l("created")), "imgPath", p.s("path"), "isShow", p.s("show")));
                lastId = p.s("id");
                lastTime = stamp(p.l("created"));
            }
            Rec a = s.row("album", "id", r.s("activityId"));
            return answer("100", s.text("ok"), List.of(obj("lastId", lastId, "lastTime", lastTime, "activityState", a == null ? 0 : state(s, a),
                    "root", r.base + "/img/", "TotalItems", all.size(), "TotalPages", pages(all.size(), size), "CurrentPage", skipped / size + 1,
                    "ItemsPerPage", size, "Items", items)));
        });

        s.on("/Locationapi/GetGuideLocation", null, r -> {
            Rec g = s.row("guide", "no", r.s("guideNo"));
            if (g == null) return answer("101", s.text("noGuide"), List.of());
            return answer("100", s.text("ok"), List.of(obj("longitude", g.s("lng"), "latitude", g.s("lat"), "getDataInterval", g.l("interval"))));
        });

        s.on("/api/index.php", "shorklink_exchange", r -> {
            Rec link = s.row("shortlink", "code", r.s("link"));
            return link == null ? obj("error", s.text("noLink")) : obj("url", link.s("url"));
        });
    }

    /** Shown pictures of an album, oldest first. */
    private static List<Rec> pictures(StubServer s, String album) {
        List<Rec> out = new ArrayList<>();
        synchronized (s) {
            for (Rec p : s.pictures) if (p.s("album").equals(album) && p.i("show") == 1) out.add(p);
        }
        return out;
    }

    /** 1 running, 2 not started, 3 over. */
    private static int state(StubServer s, Rec album) {
        long now = System.currentTimeMillis();
        return now < s.when(album.s("start")) ? 2 : now > s.when(album.s("end")) ? 3 : 1;
    }

    private static Map<String, Object> album(StubServer s, Req r, Rec a) {
        int state = state(s, a);
        return obj("albumId", a.s("id"), "albumName", a.s("name"), "coverImage", s.img(r, a.s("cover")), "activityState", state,
                "activityStateStr", s.text("activityState" + state), "startTime", stamp(s.when(a.s("start"))));
    }

    /** {resultcode, reason, data:[{extra..., TotalItems, TotalPages, CurrentPage, ItemsPerPage, Items}]} for a 1-based page. */
    private static Map<String, Object> paged(StubServer s, List<Object> all, int page, int size, Map<String, Object> extra) {
        page = Math.max(1, page);
        Map<String, Object> d = extra == null ? obj() : extra;
        d.putAll(obj("TotalItems", all.size(), "TotalPages", pages(all.size(), size), "CurrentPage", page, "ItemsPerPage", size, "Items", page(all, page, size)));
        return answer("100", s.text("ok"), List.of(d));
    }
}
