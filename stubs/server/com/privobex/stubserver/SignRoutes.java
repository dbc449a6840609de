// Stand-in for the app's servers: tour check-in, lottery, tourist photo upload and the guide chat.
package com.privobex.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.privobex.stubserver.StubServer.*;

/**
 * Paths of notes E1-sign. Tourists listed in [tourist] count as checked in to their [group]. The chat paths
 * serve both sides: ModifyIsRead(sender S, receiver R, lastMsgId N) means R has read S's messages up to N.
 */
final class SignRoutes {

    private SignRoutes() {
    }

    static void register(StubServer s) {
        // The guides' messages of the data file start the chat ("*": to every tourist of the group);
        // count=N: N messages a minute apart, %d in the text numbering them.
        for (Rec c : s.rows("chat")) {
            for (int i = 0; i < (c.has("count") ? c.i("count") : 1); i++) {
                s.messages.add(new Rec().set("id", s.nextMessage++).set("tour", c.s("group")).set("sender", c.s("from")).set("receiver", c.s("to"))
                        .set("content", String.format(c.s("text"), i + 1)).set("msgType", 4).set("at", s.when(c.s("at")) + i * 60000L));
            }
        }

        s.on("/punchapi/gettourInfo", null, r -> {
            Rec tourist = s.row("tourist", "phone", r.s("phone"));
            synchronized (s) {
                for (Map.Entry<String, String> e : s.tokens.entrySet()) {
                    if (tourist == null && r.any("phone") && r.has("deviceId") && e.getValue().equals(r.s("deviceId"))) tourist = s.row("tourist", "id", e.getKey());
                }
                if (tourist != null && r.has("deviceId")) s.tokens.putIfAbsent(tourist.s("id"), r.s("deviceId"));
            }
            Rec group = tourist == null ? null : s.row("group", "id", tourist.s("group"));
            if (group == null) return answer("101", s.text("notSigned"), List.of());
            Rec t = s.tour(group.s("tour")), guide = s.row("guide", "no", group.s("guide")), album = s.row("album", "id", group.s("activity"));
            return answer("100", s.text("ok"), List.of(obj("guideNo", guide.s("no"), "activityName", album == null ? "" : album.s("name"),
                    "guideName", guide.s("name"), "touristTel", tourist.s("phone"), "tourId", group.s("id"), "tourNo", t.s("code"),
                    "passengerId", tourist.s("id"), "tourName", t.s("name"), "activityId", group.s("activity"),
                    "startDate", stamp(s.when(group.s("start"))), "endDate", stamp(s.when(group.s("end"))),
                    "activityStartDate", album == null ? "" : stamp(s.when(album.s("start"))), "activityEndDate", album == null ? "" : stamp(s.when(album.s("end"))),
                    "guidePhone", guide.s("phone"), "hasGallay", group.i("hasGallay"), "isLottery", group.i("isLottery"))));
        });

        // The push id of a checked-in tourist; later check-in polls may carry it instead of the login id
        // (without a phone, gettourInfo finds the tourist by it).
        s.on("/TouristApi/UpdateRegistrationId", null, r -> {
            if (s.row("tourist", "id", r.s("id")) == null || !r.has("deviceId")) return answer("101", s.text("notSigned"), List.of());
            synchronized (s) {
                s.tokens.put(r.s("id"), r.s("deviceId"));
            }
            return answer("100", s.text("ok"), List.of());
        });

        // A checked-in tourist's position, from the app's location service (kept in the request log).
        s.on("/Locationapi/Add", null, r -> s.row("tourist", "id", r.s("passengerId")) == null
                ? answer("101", s.text("notSigned"), List.of()) : answer("100", s.text("ok"), List.of()));

        s.on("/ActivityApi/GetLotteryContent", null, r -> {
            Rec lot = s.row("lottery", "activity", r.s("activityId"));
            if (lot == null) return answer("101", s.text("noLottery"), List.of());
            return answer("100", s.text("ok"), List.of(obj("message", lot.s("message"), "back1", s.img(r, lot.s("back1")),
                    "back2", s.img(r, lot.s("back2")), "back3", s.img(r, lot.s("back3")), "backimg", s.img(r, lot.s("backimg")))));
        });

        s.on("/LotteryPeopleApi/GetTouristStatus", null, r -> {
            Rec lot = s.row("lottery", "activity", r.s("activityId"));
            if (lot == null) return answer("101", s.text("noLottery"), List.of());
            int state = state(s, lot, r.s("phone"));
            String msg = state == 8 ? lot.s("prize") : s.text(state == 0 ? "lotteryWait" : state == 1 ? "lotteryDrawing" : state == 9 ? "lotteryClaimed" : "lotteryLose");
            return answer("100", s.text("ok"), List.of(obj("state", String.valueOf(state), "message", msg, "winningNumber", String.valueOf(lot.list("winners").size()))));
        });

        // A winner confirms the prize.
        s.on("/LotteryPeopleApi/PostWinning", null, r -> {
            Rec lot = s.row("lottery", "activity", r.s("activityId"));
            if (lot == null || state(s, lot, r.s("phone")) != 8) return answer("101", s.text("notWinner"), List.of());
            synchronized (s) {
                s.claimed.add(r.s("activityId") + "/" + r.s("phone"));
            }
            return answer("100", s.text("ok"), List.of());
        });

        // Tourist photo: stored and served below /img/; SaveGallay then puts it into the activity's album.
        s.on("/fileapi/add", null, r -> {
            if (r.files.isEmpty()) return answer("101", s.text("noFile"), List.of());
            return answer("100", s.text("ok"), List.of(obj("url", s.store(r.files.get(0)), "root", r.base + "/img/")));
        });

        s.on("/TouristApi_Lv/SaveGallay", null, r -> {
            if (s.row("album", "id", r.s("activityId")) == null || !r.has("images")) return answer("101", s.text("noAlbum"), List.of());
            synchronized (s) {
                for (String image : r.s("images").split(",")) {
                    String path = image.contains("/img/") ? image.substring(image.indexOf("/img/") + 5) : image.trim();
                    s.pictures.add(new Rec().set("id", s.nextPicture++).set("album", r.s("activityId")).set("path", path)
                            .set("created", System.currentTimeMillis()).set("show", 1).set("passenger", r.s("passengerId")).set("tour", r.s("tourId")));
                }
            }
            return answer("100", s.text("ok"), List.of());
        });

        s.on("/SendInfomationApi_Lv/SendInfomation", null, r -> {
            synchronized (s) {
                int id = s.nextMessage++;
                s.messages.add(new Rec().set("id", id).set("tour", r.s("tourId")).set("sender", r.s("sender")).set("receiver", r.s("receiver"))
                        .set("content", r.s("content")).set("msgType", r.s("msgType")).set("at", System.currentTimeMillis()));
                return answer("100", s.text("ok"), List.of(obj("msgId", String.valueOf(id))));
            }
        });

        s.on("/SendInfomationApi_Lv/ModifyIsRead", null, r -> {
            synchronized (s) {
                s.readUpTo.merge(r.s("receiver") + "<" + r.s("sender"), r.i("lastMsgId"), Math::max);
            }
            return answer("100", s.text("ok"), List.of());
        });

        // Messages from sender to receiver (or to the whole tour) after lastMsgId, oldest first.
        s.on("/SendInfomationApi_Lv/GetInfomation", null, r -> {
            String from = r.s("sender"), to = r.s("receiver");
            List<Object> items = new ArrayList<>();
            int size = s.cfg("chatPageSize"), total = 0, last = r.i("lastMsgId");
            synchronized (s) {
                int read = s.readUpTo.getOrDefault(to + "<" + from, 0);
                for (Rec m : s.messages) {
                    if (m.i("id") <= r.i("lastMsgId") || !m.s("sender").equals(from) || !(m.s("receiver").equals(to) || m.s("receiver").equals("*"))
                            || !(m.s("tour").equals(r.s("tourId")) || r.any("tourId"))) continue;
                    if (total++ >= size) continue;
                    last = m.i("id");
                    items.add(obj("msgId", m.s("id"), "date", stamp(m.l("at")), "sender", from, "sendName", name(s, from), "receiver", to,
                            "content", m.s("content"), "isRead", m.i("id") <= read ? 1 : 0, "msgType", m.i("msgType")));
                }
                return answer("100", s.text("ok"), List.of(obj("TotalItems", String.valueOf(total), "TotalPages", String.valueOf(pages(total, size)),
                        "CurrentPage", "1", "ItemsPerPage", String.valueOf(size), "lastMsgId", String.valueOf(last),
                        "lastReadMsgId", String.valueOf(s.readUpTo.getOrDefault(from + "<" + to, 0)), "Items", items)));
            }
        });
    }

    /** 0 not drawn yet, 1 drawing, 2 not won, 8 won, 9 won and confirmed. */
    private static int state(StubServer s, Rec lot, String phone) {
        long now = System.currentTimeMillis();
        if (now < s.when(lot.s("start"))) return 0;
        if (now < s.when(lot.s("end"))) return 1;
        if (!lot.list("winners").contains(phone)) return 2;
        synchronized (s) {
            return s.claimed.contains(lot.s("activity") + "/" + phone) ? 9 : 8;
        }
    }

    private static String name(StubServer s, String no) {
        Rec g = s.row("guide", "no", no), t = s.row("tourist", "id", no);
        return g != null ? g.s("name") : t != null ? t.s("name") : no;
    }
}
