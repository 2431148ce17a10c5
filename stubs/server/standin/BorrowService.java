// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// borrowing a book between two users (ask, time and place, hand-over, give-back, cancel) and the
// seller's and buyer's actions on a second-hand trade (agree, refuse, cancel; SecondHandService
// holds the trades). Each borrow is held with its two users and state; an action is answered only
// from the side and state the app allows, and the other side gets the system message (sender
// 10000001) that the app reads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class BorrowService {
    static final int NOT_ALLOWED = 1, NOT_FOUND = 202, NO_CREDIT = 403, LENT = 404;
    /** MarketTrade's code for no such trade (or none this action applies to). */
    static final int NO_TRADE = 3;
    /** Borrow states (the app's BorrowProcessManager.PROCESS_*): 1 asked, 2 time set, 3 lent, 4 back asked, 5 back time set, 6 returned, 7 cancelled. */
    static final String[] BORROW_TIPS = { "", "想借《%s》", "已定好交换《%s》的时间地点", "《%s》已借出",
            "想还《%s》", "已定好还《%s》的时间地点", "《%s》已收回", "不借《%s》了" };
    static final String[] TRADE_TIPS = { "", "想买《%s》", "不买《%s》了", "同意卖《%s》", "", "", "不卖《%s》" };

    /** One borrow: the book, its holder and the borrower, the state and the agreed times and places. */
    public static final class Borrow {
        public final long id;
        public final int bookId, holder, borrower;
        public volatile int status = 1;
        final long asked = System.currentTimeMillis();
        volatile long exchTime, backTime;
        public volatile String exchAddress = "", backAddress = "";

        Borrow(long id, int bookId, int holder, int borrower) {
            this.id = id; this.bookId = bookId; this.holder = holder; this.borrower = borrower;
        }
    }

    private final StandInServer server;
    private final AppService app;
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Borrow> borrows = new ConcurrentHashMap<Long, Borrow>();
    /** Owner of each address suggested for a borrow, by address id. */
    private final Map<Long, Integer> suggested = new ConcurrentHashMap<Long, Integer>();

    BorrowService(StandInServer server, AppService app) {
        this.server = server;
        this.app = app;
        on(1303, (c, p) -> ask(p));
        on(1304, (c, p) -> suggest(p));
        on(1305, (c, p) -> check(p));
        on(1306, (c, p) -> confirm(p));
        on(1307, (c, p) -> labels(p));
        on(1309, (c, p) -> {
            Borrow b = borrows.get(num(p, "borrowid"));
            if (b == null) return StandInServer.error(NOT_FOUND, "no such borrow");
            JsonObject res = new JsonObject();
            res.add("borrowProcess", json(b));
            return StandInServer.ok(res);
        });
        on(1526, (c, p) -> act(p, 2));
        on(1527, (c, p) -> act(p, (int) num(p, "status")));
    }

    private interface Handler { JsonObject handle(StandInServer.Conn c, JsonObject params); }

    private void on(int cmdId, final Handler h) {
        server.onJson(1006, cmdId, (c, req, extra) -> h.handle(c, StandInServer.params(req)));
    }

    // ---------------------------------------------------------------- what tests set up and read

    public Borrow borrow(long id) { return borrows.get(id); }

    // ---------------------------------------------------------------- borrows

    private static long num(JsonObject p, String key) {
        JsonElement e = p.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : Long.parseLong(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private String[] book(int bookId) {
        synchronized (app.books) { for (String[] b : app.books) if (b[0].equals("" + bookId)) return b; }
        return null;
    }

    private String nick(int userId) {
        String n = server.person.nick(userId);
        return n != null ? n : server.phoneOf(userId);
    }

    private boolean lent(int holder, int bookId) {
        for (Borrow b : borrows.values()) if (b.holder == holder && b.bookId == bookId && b.status < 6) return true;
        return false;
    }

    /** 1303 {bookid, userid}: a borrow from a user who holds the book and hasn't lent it; 403 if the asker shares no book. */
    private JsonObject ask(JsonObject p) {
        int asker = (int) num(p, "userid"), bookId = (int) num(p, "bookid");
        String[] book = book(bookId);
        if (asker == 0 || server.phoneOf(asker) == null || book == null) return StandInServer.error(NOT_FOUND, "no such user or book");
        if (server.publishedBy(asker).isEmpty()) return StandInServer.error(NO_CREDIT, "the asker shares no book");
        Borrow b = null;
        synchronized (borrows) {
            for (Map.Entry<Integer, List<Integer>> e : app.published.entrySet()) {
                if (e.getKey() != asker && e.getValue().contains(bookId) && !lent(e.getKey(), bookId)) {
                    b = new Borrow(nextId.getAndIncrement(), bookId, e.getKey(), asker);
                    borrows.put(b.id, b);
                    break;
                }
            }
        }
        if (b == null) return StandInServer.error(LENT, "no free copy");
        tell(b, b.holder, 1, 1);
        JsonObject res = new JsonObject();
        res.addProperty("bookid", bookId);
        res.addProperty("bookname", book[1]);
        res.addProperty("borrowid", b.id);
        res.addProperty("holdid", b.holder);
        res.addProperty("holdname", nick(b.holder));
        res.addProperty("holdIMid", b.holder);
        res.addProperty("holdpotrait", server.person.face(b.holder));
        return StandInServer.ok(res);
    }

    private JsonObject json(Borrow b) {
        String[] book = book(b.bookId);
        JsonObject o = new JsonObject();
        o.addProperty("bowid", b.id);
        o.addProperty("bookid", b.bookId);
        o.addProperty("name", book[1]);
        o.addProperty("author", book[2]);
        o.addProperty("bookpicurl", "cover/" + b.bookId + ".png");
        o.addProperty("bookmoney", book.length > 4 ? (int) Double.parseDouble(book[4]) : 0);
        o.addProperty("userid", b.holder);
        o.addProperty("imuserid", b.holder);
        o.addProperty("username", nick(b.holder));
        o.addProperty("faceurl", server.person.face(b.holder));
        o.addProperty("ownUserPhone", server.phoneOf(b.holder));
        o.addProperty("diaguserid", b.borrower);
        o.addProperty("diagimuserid", b.borrower);
        o.addProperty("diagusername", nick(b.borrower));
        o.addProperty("diagfaceurl", server.person.face(b.borrower));
        o.addProperty("borrowUserPhone", server.phoneOf(b.borrower));
        o.addProperty("processstatus", b.status);
        o.addProperty("borrowtime", b.asked);
        o.addProperty("exchtime", b.exchTime);
        o.addProperty("exchaddress", b.exchAddress);
        o.addProperty("backtime", b.backTime);
        o.addProperty("backaddress", b.backAddress);
        return o;
    }

    /** The system message of a borrow's new state (msgType 1; 9 for a reminder) to one of its users. */
    private void tell(Borrow b, int to, int msgType, int status) {
        JsonObject data = new JsonObject();
        data.addProperty("tip", nick(msgType == 9 ? b.holder : to == b.holder ? b.borrower : b.holder) + " "
                + String.format(msgType == 9 ? "提醒你还《%s》" : BORROW_TIPS[status], book(b.bookId)[1]));
        data.addProperty("borrowId", b.id);
        data.addProperty("processStatus", status);
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", msgType);
        msg.addProperty("show", 1);
        msg.add("data", data);
        server.sendSystemMessage(to, msg.toString());
    }

    /** Moves the borrow from one state to the next when this user is the side that acts there. */
    private JsonObject move(Borrow b, int user, boolean holderActs, int from, int to) {
        synchronized (b) {
            if (b.status != from || user != (holderActs ? b.holder : b.borrower))
                return StandInServer.error(NOT_ALLOWED, "not this side's action in state " + b.status);
            b.status = to;
        }
        if (to == 3) app.borrowed.computeIfAbsent(b.borrower, k -> new CopyOnWriteArrayList<Long>()).add((long) b.bookId);
        tell(b, holderActs ? b.borrower : b.holder, 1, to);
        return StandInServer.ok(new JsonObject());
    }

    /**
     * 1305 {borrowid, checktype, userid}: 0 the holder hands the book over, 1 the holder has it
     * back, 2 the borrower cancels the ask, 3 the borrower asks to give it back, 4 the holder
     * reminds the borrower (a system message, the state stays).
     */
    private JsonObject check(JsonObject p) {
        Borrow b = borrows.get(num(p, "borrowid"));
        int user = (int) num(p, "userid");
        if (b == null) return StandInServer.error(NOT_FOUND, "no such borrow");
        switch ((int) num(p, "checktype")) {
            case 0: return move(b, user, true, 2, 3);
            case 1: return move(b, user, true, 5, 6);
            case 2: return move(b, user, false, 1, 7);
            case 3: return move(b, user, false, 3, 4);
            case 4:
                if (b.status != 3 || user != b.holder) return StandInServer.error(NOT_ALLOWED, "no book to remind of");
                tell(b, b.borrower, 9, 3);
                return StandInServer.ok(new JsonObject());
            default: return StandInServer.error(NOT_ALLOWED, "unknown checktype");
        }
    }

    /** 1306 {borrowid, checktype, time, address, userid}: the holder sets the hand-over (0) or give-back (1) time and place. */
    private JsonObject confirm(JsonObject p) {
        Borrow b = borrows.get(num(p, "borrowid"));
        String address = StandInServer.str(p, "address");
        if (b == null) return StandInServer.error(NOT_FOUND, "no such borrow");
        if (address == null || address.trim().isEmpty()) return StandInServer.error(NOT_ALLOWED, "no place");
        boolean back = num(p, "checktype") == 1;
        JsonObject r = move(b, (int) num(p, "userid"), true, back ? 4 : 1, back ? 5 : 2);
        if (r.get("errCode").getAsInt() != 0) return r;
        if (back) { b.backTime = num(p, "time"); b.backAddress = address.trim(); }
        else { b.exchTime = num(p, "time"); b.exchAddress = address.trim(); }
        return r;
    }

    /** 1304 {userid, diaguserid, bowid}: the exchange addresses of the holder, then of the borrower. */
    private JsonObject suggest(JsonObject p) {
        Borrow b = borrows.get(num(p, "bowid"));
        if (b == null) return StandInServer.error(NOT_FOUND, "no such borrow");
        JsonArray list = new JsonArray();
        for (int user : new int[] { b.holder, b.borrower }) {
            for (int type = 0; type < 3; type++) {
                PersonService.Addr a = server.person.addr(user, type);
                if (a == null) continue;
                suggested.put(a.id, user);
                JsonObject o = new JsonObject();
                o.addProperty("addrName", a.address);
                o.addProperty("AddrType", type);
                o.addProperty("addrID", a.id);
                list.add(o);
            }
        }
        JsonObject res = new JsonObject();
        res.add("address", list);
        return StandInServer.ok(res);
    }

    /** 1307 {reqtype 1, userid, addrId, AddrType}: the labels of the user's address, or of an address suggested for a borrow. */
    private JsonObject labels(JsonObject p) {
        long id = num(p, "addrId");
        int type = (int) num(p, "AddrType");
        Integer owner = suggested.get(id);
        PersonService.Addr a = server.person.addr(owner != null ? owner : (int) num(p, "userid"), type);
        if (a == null || a.id != id) return StandInServer.error(NOT_FOUND, "no such address");
        JsonArray list = new JsonArray();
        for (JsonObject l : a.labels) list.add(l);
        JsonObject res = new JsonObject();
        res.add("customList", list);
        return StandInServer.ok(res);
    }

    // ---------------------------------------------------------------- trades (SecondHandService holds them)

    /** The system notice (msgType 3) of a trade's new state, from one side to the other. */
    void tradeNotice(JsonObject t, long from, int status) {
        long seller = t.get("saleuserid").getAsLong();
        JsonObject data = new JsonObject();
        data.addProperty("tip", nick((int) from) + " " + String.format(TRADE_TIPS[status], t.get("productname").getAsString()));
        data.addProperty("tradeId", t.get("tradeid").getAsLong());
        data.addProperty("imSendUserId", from);
        data.addProperty("status", status);
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", 3);
        msg.addProperty("show", 1);
        msg.add("data", data);
        server.sendSystemMessage((int) (from == seller ? t.get("buyuserid").getAsLong() : seller), msg.toString());
    }

    /** 1526 (status 2, the buyer withdraws) and 1527 (status 3 agree or 6 refuse, the seller) on a trade waiting for the seller. */
    private JsonObject act(JsonObject p, int status) {
        JsonObject t = server.secondHand.trade(num(p, "tradeid"));
        if (t == null) return StandInServer.error(NO_TRADE, "no such trade");
        String side = status == 2 ? "buyuserid" : "saleuserid";
        synchronized (t) {
            if (t.get("status").getAsInt() != 1 || status != 2 && status != 3 && status != 6 || num(p, side) != t.get(side).getAsLong())
                return StandInServer.error(NO_TRADE, "not this side's action in state " + t.get("status"));
            t.addProperty("status", status);
        }
        tradeNotice(t, t.get(side).getAsLong(), status);
        JsonObject res = new JsonObject();
        res.addProperty("tradeid", t.get("tradeid").getAsLong());
        return StandInServer.ok(res);
    }
}
