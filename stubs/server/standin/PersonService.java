// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the person tab's commands - nickname, avatar, book counts, novice tasks, feedback, exchange
// addresses (slots, places, labels), book comments and the library flag (article comments,
// favours and share texts are CourseService's) - each answered from what was sent before and
// the state held here.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PersonService {
    /** Task numbers of TasksRequest: 1 school, 2 company, 3 district (home) address, 4 publish, 5 avatar, 6 nickname, 7 lent, 8 borrowed. */
    static final int[] ADDR_TASK = { 3, 1, 2 };   // by address type 0 home, 1 school, 2 company
    static final int NOT_FOUND = 202;

    /** One exchange address of a user: its slot type, place and labels. */
    public static final class Addr {
        public final long id;
        public final int type;
        public volatile String address, detail;
        public volatile double lat, lng;
        public volatile List<JsonObject> labels = new ArrayList<JsonObject>();

        Addr(long id, int type) { this.id = id; this.type = type; }
    }

    private final StandInServer server;
    private final AppService app;
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Integer, String> nicks = new ConcurrentHashMap<Integer, String>();
    private final Map<Integer, String> faces = new ConcurrentHashMap<Integer, String>();
    private final Map<String, byte[]> faceFiles = new ConcurrentHashMap<String, byte[]>();
    private final Map<Integer, Addr[]> addrs = new ConcurrentHashMap<Integer, Addr[]>();
    /** Places a search can find: {type, name, lat, lng}; the places users add join them. */
    private final List<Object[]> places = Collections.synchronizedList(new ArrayList<Object[]>());
    /** Labels recommended for an address type. */
    private final Map<Integer, List<String>> nominated = new ConcurrentHashMap<Integer, List<String>>();
    public final List<JsonObject> suggestions = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Book comments by "book/<id>": {userid, comment}. */
    private final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<String, List<JsonObject>>();

    PersonService(StandInServer server, AppService app) {
        this.server = server;
        this.app = app;
        server.onJson(1006, 1701, (c, req, extra) -> nick(StandInServer.params(req)));
        server.onJson(1006, 1702, (c, req, extra) -> avatar(req));
        server.onJson(1006, 1714, (c, req, extra) -> tasks(StandInServer.params(req)));
        server.onJson(1006, 1721, (c, req, extra) -> changePoi(StandInServer.params(req)));
        server.onJson(1006, 1722, (c, req, extra) -> listPoi(StandInServer.params(req)));
        server.onJson(1006, 1723, (c, req, extra) -> queryPoi(StandInServer.params(req)));
        server.onJson(1006, 1727, (c, req, extra) -> suggest(StandInServer.params(req)));
        server.onJson(1006, 1734, (c, req, extra) -> counts(StandInServer.params(req)));
        server.onJson(1006, 1741, (c, req, extra) -> bookComment(StandInServer.params(req)));
        server.onJson(1006, 1752, (c, req, extra) -> {
            JsonObject res = new JsonObject();
            res.addProperty("isrunning", app.libraries.contains(uid(StandInServer.params(req), "userid")) ? 1 : 0);
            return StandInServer.ok(res);
        });
        app.http.createContext("/face/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = faceFiles.get(ex.getRequestURI().getPath().substring(1));
                StandInServer.send(ex, body);
            }
        });
    }

    // ---------------------------------------------------------------- what tests set up and read

    /** A place that a search finds, of address type 0 home, 1 school, 2 company. */
    public void addPlace(int type, String name, double lat, double lng) { places.add(new Object[] { type, name, lat, lng }); }

    /** A label recommended for every address of this type. */
    public void nominate(int type, String label) {
        synchronized (nominated) {
            if (!nominated.containsKey(type)) nominated.put(type, new ArrayList<String>());
            nominated.get(type).add(label);
        }
    }

    /** The user holds this book, as a publish does. */
    public void hold(int userId, int bookId) {
        synchronized (app.published) {
            if (!app.published.containsKey(userId)) app.published.put(userId, Collections.synchronizedList(new ArrayList<Integer>()));
        }
        app.published.get(userId).add(bookId);
    }

    public String nick(int userId) { return nicks.get(userId); }

    public String face(int userId) { return faces.get(userId); }

    public byte[] faceBytes(String picURL) { return faceFiles.get(picURL); }

    /** The user's address of this type, null if none. */
    public Addr addr(int userId, int type) {
        Addr[] a = addrs.get(userId);
        return a == null || type < 0 || type >= a.length ? null : a[type];
    }

    public List<JsonObject> comments(String key) {
        List<JsonObject> l = comments.get(key);
        return l == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(l);
    }

    // ---------------------------------------------------------------- commands

    private static int uid(JsonObject p, String key) {
        JsonElement e = p.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : Integer.parseInt(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static String text(JsonObject p, String key) {
        String s = StandInServer.str(p, key);
        return s == null ? "" : s.trim();
    }

    private boolean known(int userId) { return userId != 0 && server.phoneOf(userId) != null; }

    /** 1701 ChangeNickRequest {uid, nickName}. */
    private JsonObject nick(JsonObject p) {
        int uid = uid(p, "uid");
        String nick = text(p, "nickName");
        if (!known(uid)) return StandInServer.error(NOT_FOUND, "unknown user");
        if (nick.isEmpty()) return StandInServer.error(1, "empty nickname");
        nicks.put(uid, nick);
        server.setProfile(uid, nick, faces.get(uid));
        return StandInServer.ok(new JsonObject());
    }

    /** 1702 ChangeAvatarRequest {userId, imgLen, imgcontent}: the picture is kept and served under face/. */
    private JsonObject avatar(JsonObject req) {
        int uid = uid(req, "userId");
        JsonElement content = req.get("imgcontent");
        if (!known(uid)) return StandInServer.error(NOT_FOUND, "unknown user");
        if (content == null || !content.isJsonArray() || content.getAsJsonArray().size() == 0
                || content.getAsJsonArray().size() != StandInServer.num(req, "imgLen")) return StandInServer.error(1, "bad picture");
        JsonArray a = content.getAsJsonArray();
        byte[] img = new byte[a.size()];
        for (int i = 0; i < img.length; i++) img[i] = a.get(i).getAsByte();
        String url = "face/" + uid + "-" + nextId.getAndIncrement() + ".jpg";
        faceFiles.put(url, img);
        faces.put(uid, url);
        server.setProfile(uid, nicks.get(uid), url);
        JsonObject res = new JsonObject();
        res.addProperty("picURL", url);
        return StandInServer.ok(res);
    }

    /** 1714 TasksRequest {userId}: the numbers of the novice tasks the user has done. */
    private JsonObject tasks(JsonObject p) {
        int uid = uid(p, "userId");
        if (!known(uid)) return StandInServer.error(NOT_FOUND, "unknown user");
        JsonArray done = new JsonArray();
        for (int type = 0; type < ADDR_TASK.length; type++) {
            if (addr(uid, type) != null) done.add(ADDR_TASK[type]);
        }
        if (count(app.published, uid) > 0) done.add(4);
        if (faces.containsKey(uid)) done.add(5);
        if (nicks.containsKey(uid)) done.add(6);
        if (count(app.borrowed, uid) > 0) done.add(8);
        JsonObject res = new JsonObject();
        res.add("taskList", done);
        return StandInServer.ok(res);
    }

    private static int count(Map<Integer, ? extends List<?>> books, int uid) {
        List<?> l = books.get(uid);
        return l == null ? 0 : l.size();
    }

    /** 1734 CountOfBookRequest {userid}: books published and borrowed. */
    private JsonObject counts(JsonObject p) {
        int uid = uid(p, "userid");
        if (!known(uid)) return StandInServer.error(NOT_FOUND, "unknown user");
        JsonObject res = new JsonObject();
        res.addProperty("holdnum", count(app.published, uid));
        res.addProperty("borrownum", count(app.borrowed, uid));
        res.addProperty("likenum", 0);   // the app sends no request that likes a book
        return StandInServer.ok(res);
    }

    /** 1727 SuggestRequest {Content, NickName, UserMobile, UserId}. */
    private JsonObject suggest(JsonObject p) {
        if (text(p, "Content").isEmpty()) return StandInServer.error(1, "empty suggestion");
        suggestions.add(p);
        return StandInServer.ok(new JsonObject());
    }

    /** 1721 ChangePOIAddrRequest: editType 0 a new address of the slot, 1 the one with addrId. */
    private JsonObject changePoi(JsonObject p) {
        int uid = uid(p, "UserID");
        int type = (int) StandInServer.num(p, "AddrType");
        String address = text(p, "Address");
        if (!known(uid)) return StandInServer.error(NOT_FOUND, "unknown user");
        if (type < 0 || type > 2 || address.isEmpty()) return StandInServer.error(1, "address type or name missing");
        Addr a;
        synchronized (addrs) {
            if (!addrs.containsKey(uid)) addrs.put(uid, new Addr[3]);
            Addr old = addrs.get(uid)[type];
            if (StandInServer.num(p, "editType") != 0 && (old == null || old.id != StandInServer.num(p, "addrId")))
                return StandInServer.error(NOT_FOUND, "no such address");
            a = old != null ? old : new Addr(nextId.getAndIncrement(), type);
            addrs.get(uid)[type] = a;
        }
        if (!address.equals(a.address)) a.labels = new ArrayList<JsonObject>();
        a.address = address;
        a.detail = text(p, "AddressDetail");
        a.lat = p.has("AddrLat") ? p.get("AddrLat").getAsDouble() : 0;
        a.lng = p.has("AddrLng") ? p.get("AddrLng").getAsDouble() : 0;
        if (StandInServer.num(p, "AddrOriginType") == 1) addPlace(type, address, a.lat, a.lng);
        if (p.has("userLabels") && p.get("userLabels").isJsonArray()) {
            List<JsonObject> labels = new ArrayList<JsonObject>();
            for (JsonElement e : p.getAsJsonArray("userLabels")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject label = new JsonObject();
                label.addProperty("addrId", a.id);
                label.addProperty("nominateId", l.has("NominateId") && StandInServer.num(l, "NominateId") != 0 ? StandInServer.num(l, "NominateId") : nextId.getAndIncrement());
                label.addProperty("nominateName", text(l, "LabelName"));
                label.addProperty("ifNominate", (int) StandInServer.num(l, "IfNominate"));
                label.addProperty("orderID", labels.size());
                labels.add(label);
            }
            a.labels = labels;
        }
        JsonObject res = new JsonObject();
        res.addProperty("addrId", a.id);
        return StandInServer.ok(res);
    }

    /** 1722 ListOfPOIAddrRequest: reqtype 0 the user's slots, 1 the labels of one (addrId, addrType). */
    private JsonObject listPoi(JsonObject p) {
        int uid = uid(p, "userid");
        int reqtype = (int) StandInServer.num(p, "reqtype");
        if (!known(uid)) return StandInServer.error(NOT_FOUND, "unknown user");
        JsonObject res = new JsonObject();
        res.addProperty("reqtype", reqtype);
        JsonArray list = new JsonArray(), custom = new JsonArray(), nominate = new JsonArray();
        if (reqtype == 0) {
            for (int type = 0; type < 3; type++) {
                Addr a = addr(uid, type);
                if (a != null) list.add(place(type, a.address, a.lat, a.lng, a.id));
            }
        } else {
            int type = (int) StandInServer.num(p, "addrType");
            Addr a = addr(uid, type);
            if (a == null || a.id != StandInServer.num(p, "addrId")) return StandInServer.error(NOT_FOUND, "no such address");
            for (JsonObject l : a.labels) custom.add(l);
            List<String> names = nominated.get(type);
            for (int i = 0; names != null && i < names.size(); i++) {
                JsonObject l = new JsonObject();
                l.addProperty("nominateId", 1000 * (type + 1) + i);
                l.addProperty("nominateName", names.get(i));
                l.addProperty("ifNominate", 1);
                l.addProperty("orderID", i);
                nominate.add(l);
            }
        }
        res.add("borrowAddrList", list);
        res.add("customList", custom);
        res.add("nominateList", nominate);
        return StandInServer.ok(res);
    }

    private static JsonObject place(int type, String name, double lat, double lng, long id) {
        JsonObject o = new JsonObject();
        o.addProperty("addrType", type);
        o.addProperty("address", name);
        o.addProperty("addrID", id);
        o.addProperty("addrLat", lat);
        o.addProperty("addrLng", lng);
        return o;
    }

    /** 1723 QueryPOIAddrRequest {matcher}: the known places whose name holds it; 202 when none. */
    private JsonObject queryPoi(JsonObject p) {
        String matcher = text(p, "matcher");
        JsonArray list = new JsonArray();
        synchronized (places) {
            for (Object[] pl : places) {
                if (!matcher.isEmpty() && ((String) pl[1]).contains(matcher))
                    list.add(place((Integer) pl[0], (String) pl[1], (Double) pl[2], (Double) pl[3], 0));
            }
        }
        if (list.size() == 0) return StandInServer.error(NOT_FOUND, "no place found");
        JsonObject res = new JsonObject();
        res.add("borrowAddrList", list);
        return StandInServer.ok(res);
    }

    private JsonObject addComment(String key, int uid, String comment) {
        if (!known(uid)) return StandInServer.error(NOT_FOUND, "unknown user");
        if (comment.isEmpty()) return StandInServer.error(1, "empty comment");
        JsonObject c = new JsonObject();
        c.addProperty("userid", uid);
        c.addProperty("comment", comment);
        synchronized (comments) {
            if (!comments.containsKey(key)) comments.put(key, Collections.synchronizedList(new ArrayList<JsonObject>()));
        }
        comments.get(key).add(c);
        return StandInServer.ok(new JsonObject());
    }

    /** 1741 BookCommentRequest {userid, bookid, comment}. */
    private JsonObject bookComment(JsonObject p) {
        if (StandInServer.num(p, "bookid") <= 0) return StandInServer.error(NOT_FOUND, "no such book");
        return addComment("book/" + StandInServer.num(p, "bookid"), uid(p, "userid"), text(p, "comment"));
    }

}
