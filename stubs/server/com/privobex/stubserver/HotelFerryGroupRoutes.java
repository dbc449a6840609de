// Stand-in for the app's servers: hotels, ferry tickets and group tours (lists, dates, prices, new bookings).
package com.privobex.stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static com.privobex.stubserver.StubServer.*;

/** Paths of notes C-hotel-ferry-group. */
final class HotelFerryGroupRoutes {

    private HotelFerryGroupRoutes() {
    }

    static void register(StubServer s) {
        String hotel = "/api/GetHotel.php", ferry = "/api/GetFerry.php";

        // ---- hotel
        s.on(hotel, "GetDistrict", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec a : s.rows("hotelArea")) out.add(obj("districtID", a.i("id"), "districtName", a.s("name"), "image", s.img(r, a.s("image"))));
            return out;
        });

        // districtID -1 (no area picked) or 0 (no extra): every hotel.
        s.on(hotel, "Search", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec h : s.rows("hotel")) {
                if (r.i("districtID") > 0 && h.i("area") != r.i("districtID")) continue;
                out.add(obj("hotelID", h.i("id"), "hotelName", h.s("name"), "hotelLocation", h.s("location"), "image", s.img(r, h.s("image"))));
            }
            return out;
        });

        s.on(hotel, "GetRate", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec a : s.rows("hotelRate")) out.add(obj("rateID", a.i("id"), "rateName", a.s("name")));
            return out;
        });

        s.on(hotel, "GetPriceRange", r -> {
            List<Object> out = new ArrayList<>();
            for (Rec a : s.rows("priceRange")) out.add(obj("priceRange", a.i("id"), "priceRangeName", a.s("name")));
            return out;
        });

        s.on(hotel, "Detail", r -> {
            Rec h = s.row("hotel", "id", r.s("hotelID"));
            if (h == null) return obj();
            List<Object> types = new ArrayList<>();
            for (Rec room : s.rows("hotelRoom", "hotel", h.s("id"))) types.add(obj("typeID", room.i("type"), "typeName", room.s("name")));
            Rec rate = s.row("hotelRate", "id", h.s("rate"));
            return obj("hotelID", h.i("id"), "hotelName", h.s("name"), "hotelLocation", h.s("location"), "hotelRate", rate == null ? "" : rate.s("name"),
                    "maxRoomNum", h.i("maxRoom"), "maxDayNum", h.i("maxDay"), "breakfastPrice", h.d("breakfast"), "extraBedPrice", h.d("extraBed"),
                    "roomType", types);
        });

        s.on(hotel, "GetStayDate", r -> {
            List<Object> out = new ArrayList<>();
            Rec room = room(s, r);
            if (room != null) for (String d : s.range(room)) out.add(obj("date", d));
            return out;
        });

        s.on(hotel, "GetRoomPrice", r -> obj("totalRoomPrice", stay(s, r, r.s("stayDate"))));

        // Booked only when every night can be had and the rooms are within the hotel's limit.
        s.on("/api/doBookHotel.php", null, r -> {
            Rec h = s.row("hotel", "id", r.s("hotelID"));
            if (h == null || stay(s, r, r.s("date")) <= 0 || r.i("totalRoom") < 1 || r.i("totalRoom") > h.i("maxRoom")) return obj("result", 0);
            return booked(s.book(4, r, "H"));
        });

        // ---- ferry
        s.on(ferry, "GetInfo", r -> {
            Rec f = s.rows("ferry").get(0);
            return obj("name", f.s("name"), "startLocation", f.s("start"), "returnLocation", f.s("return"));
        });

        s.on(ferry, "GetDepartDate", r -> dates(s, "go", ""));
        s.on(ferry, "GetReturnDate", r -> dates(s, "back", r.s("departDate")));
        s.on(ferry, "GetDepartTime", r -> times(s, "go", r.s("DepartDate")));
        s.on(ferry, "GetReturnTime", r -> times(s, "back", r.s("returnDate")));

        // Fare per ticket; at most the per-order limit and the seats left on the sailings picked.
        s.on(ferry, "GetPrice", r -> {
            Rec f = s.rows("ferry").get(0);
            int max = Math.min(f.i("maxTicket"), seatsLeft(s, "go", r.s("departDate"), r.s("departTime")));
            if (r.has("returnDate") && !r.s("returnDate").equals("null")) max = Math.min(max, seatsLeft(s, "back", r.s("returnDate"), r.s("returnTime")));
            return obj("ticketPrice", f.d("price"), "maxTicket", Math.max(0, max));
        });

        // Refused (result 0) when the two sailings no longer have the seats asked for.
        s.on("/api/doBookFerry.php", null, r -> {
            synchronized (s) {
                int n = r.i("totalPerson");
                if (n <= 0 || n > seatsLeft(s, "go", r.s("departDate"), r.s("departTime")) || n > seatsLeft(s, "back", r.s("returnDate"), r.s("returnTime"))) return obj("result", 0);
                return booked(s.book(3, r, "F"));
            }
        });

        // ---- group tour
        s.on("/api/GetTour.php", "GetMaxPackageDate", r -> obj("maxDays", s.rows("package").get(0).i("maxDays")));
        s.on("/api/doBookPackage.php", null, r -> booked(s.book(2, r, "P")));
    }

    private static Rec room(StubServer s, Req r) {
        for (Rec room : s.rows("hotelRoom", "hotel", r.s("hotelID"))) if (room.s("type").equals(r.s("roomType"))) return room;
        return null;
    }

    /** One room for all the nights from a day: each night at the weekday or Friday/Saturday rate; 0 when a night can't be had. */
    private static double stay(StubServer s, Req r, String day) {
        Rec room = room(s, r);
        if (room == null || !day.matches("\\d{4}-\\d{2}-\\d{2}") || r.i("totalNight") <= 0) return 0;
        List<String> open = s.range(room);
        double total = 0;
        LocalDate night = LocalDate.parse(day);
        for (int n = 0; n < r.i("totalNight"); n++, night = night.plusDays(1)) {
            if (!open.contains(night.format(DAY))) return 0;
            total += night.getDayOfWeek().getValue() >= 5 && night.getDayOfWeek().getValue() <= 6 ? room.d("weekend") : room.d("price");
        }
        return total;
    }

    /** Sailing days of a direction, not before a given day. */
    private static List<Object> dates(StubServer s, String dir, String notBefore) {
        TreeSet<String> days = new TreeSet<>();
        for (Rec sail : s.rows("sailing", "dir", dir)) for (String d : s.range(sail)) if (d.compareTo(notBefore) >= 0) days.add(d);
        List<Object> out = new ArrayList<>();
        for (String d : days) out.add(obj("date", d));
        return out;
    }

    private static List<Object> times(StubServer s, String dir, String date) {
        TreeSet<String> times = new TreeSet<>();
        for (Rec sail : s.rows("sailing", "dir", dir)) if (s.range(sail).contains(date)) times.addAll(sail.list("times"));
        List<Object> out = new ArrayList<>();
        for (String t : times) out.add(obj("time", t, "isFull", seatsLeft(s, dir, date, t) <= 0 ? 1 : 0));
        return out;
    }

    /** Seats of a sailing (the last [sailing] row covering it decides) less the tickets booked on it; 0 for no such sailing. */
    private static int seatsLeft(StubServer s, String dir, String date, String time) {
        int seats = 0;
        for (Rec sail : s.rows("sailing", "dir", dir)) if (sail.list("times").contains(time) && s.range(sail).contains(date)) seats = sail.i("seats");
        return seats - (dir.equals("go") ? s.booked(3, "totalPerson", "departDate", date, "departTime", time)
                : s.booked(3, "totalPerson", "returnDate", date, "returnTime", time));
    }
}
