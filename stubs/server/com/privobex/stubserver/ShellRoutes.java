// Stand-in for the app's servers: app shell (menu, banner, home ad, version, staff register, push list, devices).
package com.privobex.stubserver;

import java.util.ArrayList;
import java.util.List;

import static com.privobex.stubserver.StubServer.*;

/** Paths of notes A-shell. */
final class ShellRoutes {

    private ShellRoutes() {
    }

    static void register(StubServer s) {
        s.on("/TouristApi/SaveGallay", "Category", r -> {
            List<Object> menu = new ArrayList<>();
            for (Rec m : s.rows("menu")) {
                menu.add(obj("typeID", m.i("typeID"), "type", m.s("type"), "categoryID", m.i("categoryID"), "categoryName", m.s("categoryName"),
                        "image", s.img(r, m.s("image")), "left_image", s.img(r, m.s("left"))));
            }
            return answer("100", s.text("ok"), menu);
        });

        s.on("/api/GetTopBanner.php", "Banner", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec b : s.rows("banner")) {
                out.add(obj("categoryID", b.i("categoryID"), "categoryName", b.s("categoryName"), "image", s.img(r, b.s("image")),
                        "typeID", b.i("typeID"), "type", b.s("type"), "tourID", b.has("tourID") ? b.i("tourID") : -1));
            }
            return out;
        });

        s.on("/TouristApi/GetHomeAd", null, r -> {
            List<Object> out = new ArrayList<>();
            for (Rec a : s.rows("homeAd")) {
                Rec t = s.tour(a.s("tour"));
                out.add(obj("type", a.i("type"), "tourId", t == null ? 0 : t.i("id"), "tourNo", t == null ? "" : t.s("code"),
                        "tourName", t == null ? "" : t.s("name"), "categoryId", a.i("category"), "title", a.s("title"),
                        "adUrl", a.s("adUrl"), "image", s.img(r, a.s("image")), "url", a.s("url")));
            }
            return answer("100", s.text("ok"), out);
        });

        s.on("/AppVersionapi/GetTouristVersion", null, r -> {
            Rec app = s.rows("app").get(0);
            return answer("100", s.text("ok"), List.of(obj("version", app.i("version"), "upgradeInstructions", app.s("notes"))));
        });

        // Staff register from the start screen: stored with the device.
        s.on("/api/doRegister.php", "Register", r -> List.of(obj("result", device(s, r))));

        s.on("/Device_Lv/Getpushlist", "GetPushList", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec p : s.rows("push")) {
                out.add(obj("id", p.i("id"), "subject", p.s("subject"), "content", p.s("content"), "image", s.img(r, p.s("image")),
                        "url", p.s("url"), "sendtime", String.valueOf(s.when(p.s("sent")))));
            }
            return obj("status", 1, "msg", s.text("ok"), "data", out);
        });

        // Device registration for push messages (the app posts it to the push-list path).
        s.on("/Device_Lv/Getpushlist", "deviceRegister", r -> {
            device(s, r);
            return List.of(obj("resultcode", "1"));
        });

        // Sent when the app is removed; it carries no device id, so it is only kept in the device log.
        s.on("/Device_Lv/DeleteDevice", null, r -> {
            device(s, r);
            return answer("100", s.text("ok"), List.of());
        });
    }

    /** Keeps a device request in the device log; 1 for a device id not seen before, 2 for a known one. */
    private static int device(StubServer s, Req r) {
        synchronized (s) {
            Rec d = new Rec();
            d.putAll(r.p);
            d.set("path", r.path).set("time", System.currentTimeMillis());
            String id = r.has("deviceID") ? r.s("deviceID") : r.s("deviceRegisterId");
            int result = 1;
            for (Rec old : s.devices) if (!id.isEmpty() && id.equals(old.s("deviceID") + old.s("deviceRegisterId"))) result = 2;
            s.devices.add(d);
            return result;
        }
    }
}
