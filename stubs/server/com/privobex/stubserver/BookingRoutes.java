// Stand-in for the app's servers: normal-tour booking form (dates, fares, rooms, insurance, tax, discount, pick-up, members).
package com.privobex.stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.privobex.stubserver.StubServer.*;

/** Paths of notes B1-normal-booking; the amounts are worked out from the tour's unit prices and the counts asked for. */
final class BookingRoutes {

    private BookingRoutes() {
    }

    static void register(StubServer s) {
        String tour = "/api/GetTour.php";

        s.on(tour, "GetDate", r -> {
            List<Object> out = new ArrayList<>();
            Rec t = s.tour(r.s("tourID"));
            if (t != null) for (Rec d : s.departures(t)) out.add(obj("date", d.s("date"), "status", String.valueOf(s.status(t, d)), "price", num(d.d("price"))));
            return out;
        });

        // Group-tour dates (also the booking form's dates when it has no tour).
        s.on(tour, "GetPackageDate", r -> {
            List<Object> out = new ArrayList<>();
            Rec p = s.rows("package").get(0);
            for (String d : s.range(p)) out.add(obj("date", d, "status", "0", "price", num(p.d("price"))));
            return out;
        });

        // Whole-group fares by group size, shifted like the date's adult fare.
        s.on(tour, "EnrolPackage", r -> {
            List<Object> out = new ArrayList<>();
            Rec t = s.tour(r.s("tourID"));
            if (t == null) return out;
            Rec d = s.departure(t, r.s("date"));
            double shift = d == null ? 0 : d.d("price") - t.d("man");
            for (Rec tier : s.rows("tier", "tour", t.s("id"))) {
                out.add(obj("personBetweenNum", tier.s("persons"), "memberPrice", tier.d("member") + shift, "manPrice", tier.d("man") + shift,
                        "childPrice", tier.d("child") + shift, "babyPrice", tier.d("baby") + shift));
            }
            return out;
        });

        s.on(tour, "EnrolPerson", r -> {
            Rec t = s.tour(r.s("tourID"));
            Rec d = t == null ? null : s.departure(t, r.s("date"));
            if (d == null) return List.of();
            LocalDate go = LocalDate.parse(d.s("date"));
            return List.of(obj("memberPrice", price(t, d, "member"), "manPrice", price(t, d, "man"), "childPrice", price(t, d, "child"),
                    "babyPrice", price(t, d, "baby"), "maxPerson", Math.max(0, s.seatsLeft(t, d)), "childAge", t.i("childAge"), "babyAge", t.i("babyAge"),
                    "maxChildDOB", go.minusYears(t.i("childAge")).format(DAY), "maxBabyDOB", go.minusYears(t.i("babyAge")).format(DAY)));
        });

        // Room arrangements open to this many bed users (adults and children); the supplement is per bed user.
        s.on(tour, "RoomRule", r -> {
            List<Object> out = new ArrayList<>();
            int beds = r.i("manNum") + r.i("childNum");
            for (Rec room : s.rows("room", "tour", r.s("tourID"))) {
                if (room.i("min") > beds) continue;
                out.add(obj("roomRule", room.i("rule"), "roomContext", room.s("text"), "extraPrice", room.d("extra") * beds));
            }
            return out;
        });

        s.on(tour, "Insurance", r -> {
            Rec t = s.tour(r.s("tourID"));
            return t == null ? List.of() : List.of(obj("safePrice", t.d("insurance") * (r.i("manNum") + r.i("childNum") + r.i("babyNum"))));
        });

        // Tax and fees: per adult and child.
        s.on(tour, "GetOptionalItem", r -> {
            Rec t = s.tour(r.s("tourID"));
            return t == null ? obj() : obj("optionalAmt", t.d("tax") * (r.i("manNum") + r.i("childNum")), "description", t.s("taxText"));
        });

        // Group discount: per adult, once the group has discountMin adults and children.
        s.on(tour, "GetDiscount", r -> {
            Rec t = s.tour(r.s("tourID"));
            if (t == null) return obj();
            boolean group = r.i("manNum") + r.i("childNum") >= t.i("discountMin");
            return obj("discountAmt", group ? t.i("discount") * r.i("manNum") : 0, "description", group ? t.s("discountText") : "");
        });

        s.on(tour, "Pickup", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec p : s.rows("pickup", "tour", r.s("tourID"))) out.add(obj("getOnId", p.i("id"), "getOnAddress", p.s("address")));
            return out;
        });

        s.on(tour, "CheckMember", r -> {
            Rec m = s.row("member", "phone", r.s("applicantPhone"));
            return obj("result", m == null ? 0 : 1, "isExpired", m != null && s.when(m.s("expires")) < System.currentTimeMillis() ? 1 : 0);
        });
    }
}
