// Stand-in for the app's servers: orders (list, detail, updates, receipts and uploads, payment state, pay method).
package com.privobex.stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static com.privobex.stubserver.StubServer.*;

/** Paths of notes D-orders, answered from the bookings stored by the booking paths. */
final class OrderRoutes {

    private static final String[] CONTACT = {"contactName", "contactTitle", "contactTel", "contactEmail", "staffNo", "remark"};

    private OrderRoutes() {
    }

    static void register(StubServer s) {
        String info = "/api/GetOrderInfo.php";

        // The app's stored ids, as [{"bookingID":12},...]; answered oldest first (the list shows them reversed).
        s.on(info, "Search", r -> {
            TreeSet<Integer> ids = new TreeSet<>();
            for (Rec id : recs(r.s("bookingID"))) ids.add(id.i("bookingID"));
            List<Object> out = new ArrayList<>();
            synchronized (s) {
                for (int id : ids) {
                    Rec o = s.order(String.valueOf(id));
                    if (o == null) continue;
                    int type = o.i("bookingType"), status = s.orderStatus(o);
                    Rec t = type == 1 ? s.tour(o.s("tourID")) : null;
                    out.add(obj("bookingID", id, "bookingNo", o.s("bookingNo"), "bookingDate", o.s("bookingDate"), "bookingType", type,
                            "bookingStatus", status, "bookingStatusDesc", s.text("orderStatus" + status), "date", type == 3 ? o.s("departDate") : o.s("date"),
                            "name", name(s, o), "totalPerson", type == 4 ? o.i("totalRoom") : o.i("totalPerson"),
                            "totalAmt", o.has("totalAmt") ? o.d("totalAmt") : o.d("totalPrice"), "tourType", t == null ? 0 : t.i("type"),
                            "paymentImage", o.s("paymentImage")));
                }
            }
            return out;
        });

        s.on(info, "Detail", r -> {
            synchronized (s) {
                Rec o = s.order(r.s("bookingID"));
                return o == null ? obj("result", 0) : detail(s, o);
            }
        });

        // A receipt picture (uploaded through doUpload.php) for a booking.
        s.on(info, "Upload", r -> {
            Rec o = s.order(r.s("bookingID"));
            if (o == null || !r.has("paymentImage")) return obj("result", 0);
            synchronized (s) {
                o.set("paymentImage", r.s("paymentImage")).set("status", 3);
            }
            return obj("result", 1);
        });

        // 1 paid (receipt received), -1 nothing to pay (cancelled or unknown), 0 still to be paid.
        s.on(info, "Payment", r -> {
            Rec o = s.order(r.s("bookingID"));
            int status = o == null ? -1 : s.orderStatus(o);
            int pay = status == 3 ? 1 : status == -1 ? -1 : 0;
            String no = o == null ? r.s("bookingID") : o.s("bookingNo");
            return obj("paymentStatus", pay, "paymentContext", String.format(s.text(pay == 0 ? "payUnpaid" : pay == 1 ? "payDone" : "payNone"), no));
        });

        s.on("/api/doUpload.php", null, r -> {
            if (r.files.isEmpty()) return obj("image", "");
            return obj("image", r.base + "/img/" + s.store(r.files.get(0)));
        });

        s.on("/api/doBookHotel.php", "Update", r -> update(s, r, 4));
        s.on("/api/GetOrderMessage.php", null, r -> List.of(obj("content", s.text("orderMessage"))));
        s.on("/api/GetTour.php", "GetPayMethod", r -> obj("image", s.img(r, s.val("config", "payMethodImage"))));
    }

    /** doBookTour.php with a bookingID: the tour order edited on its detail screen. */
    static Object updateTour(StubServer s, Req r) {
        return update(s, r, 1);
    }

    private static Object update(StubServer s, Req r, int type) {
        Rec o = s.order(r.s("bookingID"));
        if (o == null || o.i("bookingType") != type || s.orderStatus(o) == -1) return obj("result", 0);
        synchronized (s) {
            for (Map.Entry<String, String> e : r.p.entrySet()) if (!e.getKey().equals("action") && !e.getKey().equals("typeID")) o.put(e.getKey(), e.getValue());
        }
        return obj("result", 1);
    }

    static String name(StubServer s, Rec o) {
        switch (o.i("bookingType")) {
            case 1:
                Rec t = s.tour(o.s("tourID"));
                return t == null ? "" : t.s("name");
            case 2:
                return s.text("packageName") + " " + o.s("district");
            case 3:
                return s.rows("ferry").get(0).s("name");
            default:
                Rec h = s.row("hotel", "id", o.s("hotelID"));
                return h == null ? "" : h.s("name");
        }
    }

    private static Map<String, Object> detail(StubServer s, Rec o) {
        Map<String, Object> d = obj("bookingID", o.i("bookingID"), "bookingNo", o.s("bookingNo"), "bookingDate", o.s("bookingDate"), "name", name(s, o));
        int type = o.i("bookingType");
        if (type == 2) {
            d.putAll(obj("totalPerson", o.i("totalPerson"), "district", o.s("district"), "date", o.s("date"), "totalDays", o.i("totalDays")));
        } else if (type == 3) {
            d.putAll(obj("totalPerson", o.i("totalPerson"), "totalAmt", o.d("totalPrice"), "departDate", o.s("departDate"), "departTime", o.s("departTime"),
                    "returnDate", o.s("returnDate"), "returnTime", o.s("returnTime")));
        } else if (type == 4) {
            Rec h = s.row("hotel", "id", o.s("hotelID"));
            Rec area = h == null ? null : s.row("hotelArea", "id", h.s("area"));
            Rec rate = h == null ? null : s.row("hotelRate", "id", h.s("rate"));
            List<Object> rooms = new ArrayList<>();
            List<Rec> people = recs(o.s("applicants"));
            for (int i = 0; i < people.size(); i++) {
                Rec p = people.get(i);
                rooms.add(obj("roomNo", toInt(p.s("roomNo"), i), "name1", p.s("name1"), "title1", p.s("title1"), "telNo1", p.s("telNo1"),
                        "name2", p.s("name2"), "title2", p.s("title2"), "telNo2", p.s("telNo2")));
            }
            d.putAll(obj("hotelID", o.i("hotelID"), "districtID", area == null ? 0 : area.i("id"), "districtName", area == null ? "" : area.s("name"),
                    "rateID", rate == null ? 0 : rate.i("id"), "rateName", rate == null ? "" : rate.s("name"), "date", o.s("date"),
                    "totalNight", o.i("totalNight"), "totalRoom", o.i("totalRoom"), "roomType", o.i("roomType"), "roomTypeDsc", o.s("roomTypeName"),
                    "breakfastNum", o.i("breakfastNum"), "breakfastPrice", o.d("breakfastPrice"), "extraBedNum", o.i("bedNum"),
                    "extraBedPrice", o.d("extraBedPrice"), "roomPrice", o.d("roomPrice"), "totalPrice", o.d("totalPrice"), "applicants", rooms));
        } else {
            Rec t = s.tour(o.s("tourID"));
            Rec dep = t == null ? null : s.departure(t, o.s("date"));
            d.putAll(obj("date", o.s("date"), "tourID", o.i("tourID"), "tourType", o.i("tourType"), "isPackage", o.i("isPackage"), "roomRule", o.i("roomRule")));
            for (Rec room : s.rows("room", "tour", o.s("tourID"))) {
                if (room.i("rule") == o.i("roomRule")) {
                    d.put("roomContext", room.s("text"));
                    d.put("roomExtraPrice", num(room.d("extra") * (o.i("totalPerson") - o.i("babyNum"))));
                }
            }
            d.putAll(obj("totalPerson", o.i("totalPerson"), "memberNum", o.i("memberNum"), "childNum", o.i("childNum"), "babyNum", o.i("babyNum")));
            for (String kind : new String[]{"man", "member", "child", "baby"}) d.put(kind + "Price", t == null ? 0.0 : price(t, dep, kind));
            d.putAll(obj("insuranceAmt", o.d("insuranceAmt"), "discountAmt", o.d("discountAmt"), "optionalAmt", o.d("optionalAmt"), "totalAmt", o.d("totalAmt")));
            List<Object> people = new ArrayList<>();
            for (Rec p : recs(o.s("applicants"))) {
                Rec stop = null;
                for (Rec at : s.rows("pickup", "tour", o.s("tourID"))) if (at.s("id").equals(p.s("getOnId"))) stop = at;
                boolean baby = p.i("isChild") == 0 && p.i("isMember") == 0 && t != null && p.s("dob").matches("\\d{4}-\\d{2}-\\d{2}")
                        && LocalDate.parse(p.s("dob")).isAfter(LocalDate.parse(dep == null ? today() : dep.s("date")).minusYears(t.i("babyAge")));
                people.add(obj("name", p.s("name"), "surname", p.s("surname"), "givenName", p.s("givenName"), "title", p.s("title"),
                        "telNo", p.s("telNo"), "dob", p.s("dob"), "passportNo", p.s("passportNo"), "expiryDate", p.s("expiryDate"),
                        "passportImage", p.s("passportImage"), "getOnId", p.i("getOnId"), "getOnContext", stop == null ? "" : stop.s("address"),
                        "isChild", p.i("isChild"), "isBaby", baby ? 1 : 0, "isMember", p.i("isMember")));
            }
            d.put("applicants", people);
        }
        for (String k : CONTACT) d.put(k, o.s(k));
        return d;
    }
}
