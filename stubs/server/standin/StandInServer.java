// Stand-in for the app's backend server, used by tests and local runs. It is NOT the real server:
// an in-memory loopback server that speaks the client's wire protocol and computes every answer
// from the request and its own state (phones, codes, users, sessions, subscriptions).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;

import java.io.Closeable;
import java.util.HashMap;
import java.util.HashSet;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer implements Closeable {
    public static final int CMD_SKY_LOGIN = 0xA00001;       // 10485761
    public static final int CMD_PUBLISH = 0xA00012;         // 10485778
    public static final int CMD_SUBSCRIBE = 0xA00015;       // 10485781
    public static final int CMD_HEARTBEAT = 0xA000A1;       // 10485921
    public static final int CMD_UPDATE_SESSION = (1003 << 20) + 0xCA; // 1051721930
    public static final int CMD_EXIT_SESSION = CMD_UPDATE_SESSION + 1; // 1051721931
    /** srcSocketHandle on everything the server sends; must differ from -1 (the client's unset handle). */
    public static final int SERVER_HANDLE = 0;
    /** verify-code error, as sent on a bad 1005/604 login */
    public static final int ERR_VERIFY_CODE = 263;
    public static final int ERR_TOO_FREQUENT = 205;
    public static final int ERR_NO_USER = 271;
    /** The session-update answer that ends a session (the user logged in elsewhere). */
    public static final int ERR_SESSION_ENDED = 303;
    /** appType of a login by a third-party platform's user id. */
    public static final int APP_TYPE_THIRD_PARTY = 9;
    private final Map<String, Long> codeSentAt = new ConcurrentHashMap<String, Long>();
    static final int MAX_MESSAGE = 64 << 20;

    public interface JsonHandler {
        /** Return null to send no reply. extra = bytes after the JSON ([i32 n][n bytes] uploads), else null. */
        JsonObject handle(Conn conn, JsonObject request, byte[] extra) throws Exception;
    }

    public interface BinaryHandler {
        /** Return the reply body (same command and serial), or null to send no reply. */
        byte[] handle(Conn conn, Frames.Msg msg) throws Exception;
    }

    private final ServerSocket listener;
    private final Map<Integer, JsonHandler> handlers = new ConcurrentHashMap<Integer, JsonHandler>();
    private final Map<Integer, BinaryHandler> binary = new ConcurrentHashMap<Integer, BinaryHandler>();
    private final Set<Integer> silenced = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    private final LinkedBlockingQueue<Conn> accepted = new LinkedBlockingQueue<Conn>();
    private final AtomicInteger nextHandle = new AtomicInteger(1);
    private final AtomicInteger nextUserId = new AtomicInteger(10001);
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private volatile boolean closed;

    // in-memory backend state
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();       // phone -> last code
    private final Map<String, Integer> users = new ConcurrentHashMap<String, Integer>();     // phone -> user id
    private final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();  // session id -> user id
    private final Map<String, String> imPasswords = new ConcurrentHashMap<String, String>(); // IM account -> password
    private final Map<String, Integer> imUsers = new ConcurrentHashMap<String, Integer>();   // IM account -> user id
    private final ImService im;
    private final AppService app;
    private final CourseService course;
    public final PersonService person;
    private final HomeService home;
    private final UpgradeService upgrade;
    public final SecondHandService secondHand;
    /** Borrows and second-hand trades between two users. */
    public final BorrowService borrows;
    private final FileServer files;

    private StandInServer() throws IOException {
        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        onJson(1005, 602, new JsonHandler() {
            public JsonObject handle(Conn c, JsonObject req, byte[] extra) { return issueCode(req); }
        });
        onJson(1005, 604, new JsonHandler() {
            public JsonObject handle(Conn c, JsonObject req, byte[] extra) throws IOException { return login(c, req); }
        });
        onJson(1006, 1207, new JsonHandler() {
            public JsonObject handle(Conn c, JsonObject req, byte[] extra) { return upload(req, extra); }
        });
        String prefix = randomHex(4);   // keeps message and file tags unique across server instances
        im = new ImService(this, prefix);
        app = new AppService(this);
        course = new CourseService(this, app.http);
        new BookService(this, app);
        new ImDirectoryService(this, im);
        person = new PersonService(this, app);
        new CampaignService(this, app);
        home = new HomeService(this);
        upgrade = new UpgradeService(app.http);
        secondHand = new SecondHandService(this, app.http, course);
        borrows = new BorrowService(this, app);
        files = new FileServer(prefix);
    }

    public static StandInServer start() throws IOException {
        final StandInServer s = new StandInServer();
        daemon("standin-accept-" + s.port(), new Runnable() { public void run() { s.acceptLoop(); } });
        return s;
    }

    public static byte[] frame(int command, int skySerial, int algo, byte[] body, int srcSocketHandle) {
        return Frames.frame(command, skySerial, algo, body, srcSocketHandle);
    }

    public int port() { return listener.getLocalPort(); }
    /** Port of the HTTP server (the book search). */
    public int httpPort() { return app.http.getAddress().getPort(); }
    /** The courses' state: texts, comments, favours, works and uploads. */
    public CourseService courses() { return course; }
    /** The log requests received (LogFatal 1601, LogError 1602), oldest first. */
    public List<JsonObject> logs() { return new ArrayList<JsonObject>(app.logs); }
    /** Adds a book to the catalog the HTTP search looks in. */
    public void addBook(int bookId, String name, String author, String isbn) {
        app.books.add(new String[] { "" + bookId, name, author, isbn });
    }

    /** The catalogue book with this ISBN (id, name, author, ISBN, price, summary); null if none. */
    public String[] bookByIsbn(String isbn) {
        synchronized (app.books) { for (String[] b : app.books) if (b[3].equals(isbn)) return b.clone(); }
        return null;
    }
    /** Ids of the books this user published, oldest first. */
    public List<Integer> publishedBy(int userId) { return copy(app.published.get(userId)); }
    /** Ids of the books this user put into the family library, oldest first. */
    public List<Integer> libraryOf(int userId) { return copy(app.library.get(userId)); }

    private static List<Integer> copy(List<Integer> ids) {
        if (ids == null) return new ArrayList<Integer>();
        synchronized (ids) { return new ArrayList<Integer>(ids); }
    }
    /** The version check and the release files (UpgradeService). */
    public UpgradeService upgrade() { return upgrade; }

    /** Sets a user's score for the shop. */
    public void setScore(int userId, int score) { home.scores.put(userId, score); }
    public int score(int userId) { Integer s = home.scores.get(userId); return s == null ? 0 : s; }
    /** Puts a good on the shop's shelf (or takes it off) with its price in score and its stock. */
    public void putGoods(int goodsId, String name, int price, int stock, boolean onShelf) {
        HomeService.Goods g = new HomeService.Goods();
        g.name = name;
        g.pic = "http://203.0.113.16/goods/" + goodsId + ".png";
        g.price = price;
        g.stock = stock;
        g.onShelf = onShelf;
        home.goods.put(goodsId, g);
    }
    public int stock(int goodsId) { return home.goods.get(goodsId).stock; }
    /** Adds a contest whose share data the app fetches (MatchRequest). */
    public void addMatch(int matchId, String name, String pic, String text) {
        home.matches.put(matchId, new String[] { name, pic, text });
    }

    public void close() {
        closed = true;
        try { listener.close(); } catch (IOException ignored) { }
        files.close();
        app.http.stop(0);
        for (Conn c : conns) c.close();
    }

    public void onJson(int appClass, int cmdId, JsonHandler h) {
        int cmd = (appClass << 20) + cmdId;
        handlers.put(cmd, h);
        silenced.remove(cmd);
    }

    public void silence(int appClass, int cmdId) { silenced.add((appClass << 20) + cmdId); }
    public void unsilence(int appClass, int cmdId) { silenced.remove((appClass << 20) + cmdId); }

    /** Binary (non-JSON) command handler, e.g. the IM commands; command = (appClass<<20)+cmdId. */
    public void onBinary(int command, BinaryHandler h) {
        binary.put(command, h);
        silenced.remove(command);
    }

    public List<Conn> connections() { return new ArrayList<Conn>(conns); }

    /** Next accepted connection not yet returned by this method (queue order); null on timeout. */
    public Conn awaitConnection(long timeoutMs) throws InterruptedException {
        return accepted.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Newest open connection that completed a SkyLoginRequest, waiting for one; null on timeout. */
    public Conn awaitLogin(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (this) {
            while (true) {
                for (int i = conns.size() - 1; i >= 0; i--)
                    if (conns.get(i).userId != 0) return conns.get(i);
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                wait(left);
            }
        }
    }

    public String codeFor(String phone) { return phone == null ? null : codes.get(phone); }
    public Integer userIdFor(String phone) { return phone == null ? null : users.get(phone); }
    /** IM password issued at login for an IM account ("im"+userId), null if none. */
    public String imPasswordFor(String imAccount) { return imAccount == null ? null : imPasswords.get(imAccount); }
    /** User id behind a session id the server issued, null if unknown. */
    public Integer userIdForSession(String sessionId) { return sessionId == null ? null : sessions.get(sessionId); }
    /** User id of an IM account handed out at login, null if none. */
    public Integer imUserFor(String imAccount) { return imAccount == null ? null : imUsers.get(imAccount); }
    /** Phone number a user id was registered with, null for an unknown id. */
    public String phoneOf(int userId) {
        for (Map.Entry<String, Integer> e : users.entrySet()) if (e.getValue() == userId) return e.getKey();
        return null;
    }

    // ---------------------------------------------------------------- IM and file server (ImService, FileServer)

    /** Newest open connection that completed an IM login (ImLoginRequest), waiting for one; null on timeout. */
    public Conn awaitImLogin(long timeoutMs) throws InterruptedException { return awaitImLogin(0, timeoutMs); }

    /** Newest open connection where this IM user (0 = any) logged in, waiting for one; null on timeout. */
    public Conn awaitImLogin(int userId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (this) {
            while (true) {
                Conn c = newestIm(userId);
                long left = end - System.currentTimeMillis();
                if (c != null || left <= 0) return c;
                wait(left);
            }
        }
    }

    /** Newest open connection of this IM user, null if none. */
    public Conn connOf(int userId) { return userId == 0 ? null : newestIm(userId); }

    private Conn newestIm(int userId) {
        for (int i = conns.size() - 1; i >= 0; i--) {
            Conn c = conns.get(i);
            if (c.imUserId != 0 && (userId == 0 || c.imUserId == userId) && c.isOpen()) return c;
        }
        return null;
    }

    void imLoggedIn(Conn c, int userId) {
        c.imUserId = userId;
        synchronized (this) { notifyAll(); }
    }

    /** Single messages to this user not yet acknowledged (1111/1802) by tag. */
    public int queued(int userId) { return im.queued(userId); }
    /** Acknowledgements (1111/1802 with a non-zero ack type) received so far. */
    public int acks() { return im.acks(); }
    /** Nick name and face URL answered by 1005/609 and used for group pushes; null keeps the default. */
    public void setProfile(int userId, String nick, String faceUrl) { im.setProfile(userId, nick, faceUrl); }
    /** Sends a system notice (JSON text from the system account 10000001) to a user. */
    public void sendSystemMessage(int userId, String json) { im.system(userId, json); }
    public int fileServerPort() { return files.port(); }
    /** Bytes of a finished upload, null for an unknown tag. */
    public byte[] uploaded(String tag) { return files.uploaded(tag); }
    /** Tags of the files the file server holds. */
    public Set<String> fileTags() { return new HashSet<String>(files.files.keySet()); }
    private final Map<Integer, Integer> requestCounts = new HashMap<Integer, Integer>();
    /** How many requests of this command arrived, answered or not. */
    public int requests(int appClass, int cmdId) {
        synchronized (requestCounts) {
            Integer n = requestCounts.get((appClass << 20) + cmdId);
            return n == null ? 0 : n;
        }
    }
    /** Stores a file as if uploaded; returns its new tag. */
    public String putFile(byte[] data, String name) { return files.put(data, name); }

    // ---------------------------------------------------------------- default JSON commands

    /**
     * A user logging in on another connection ends the session of each connection the user is
     * logged in on: the session is dropped and that client gets a session-update answer 303.
     */
    private void endSessionsElsewhere(Conn from, int uid) throws IOException {
        for (Conn c : connections()) {
            if (c != from && c.userId == uid && c.sessionId != null) {
                sessions.remove(c.sessionId);
                c.sessionId = null;
                c.send(Frames.frame(CMD_UPDATE_SESSION, 0, 0,
                        new Frames.Writer().i16(ERR_SESSION_ENDED).str("logged in elsewhere").toBytes(), SERVER_HANDLE));
            }
        }
    }

    static JsonObject ok(JsonObject results) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("errCode", 0);
        r.add("results", results);
        return r;
    }

    static JsonObject error(int errCode, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("errCode", errCode);
        r.addProperty("errMsg", msg);
        return r;
    }

    static JsonObject params(JsonObject req) {
        JsonElement p = req.get("params");
        return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** An HTTP reply: the body with 200, or 404 where there is none. */
    static void send(HttpExchange ex, byte[] body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private JsonObject issueCode(JsonObject req) {
        JsonObject p = params(req);
        String phone = str(p, "phoneNumber");
        if (phone == null || phone.isEmpty()) return error(1, "phoneNumber missing");
        // A code sent by SMS (smsFlag 1) can be asked for once a minute; others at any time.
        Long last = codeSentAt.get(phone);
        if (p.has("smsFlag") && p.get("smsFlag").getAsInt() == 1 && last != null
                && System.currentTimeMillis() - last < 60000)
            return error(ERR_TOO_FREQUENT, "code asked for too often");
        if (p.has("smsFlag") && p.get("smsFlag").getAsInt() == 1) codeSentAt.put(phone, System.currentTimeMillis());
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        Integer uid = users.get(phone);
        JsonObject res = new JsonObject();
        res.addProperty("isRegistered", uid != null ? "1" : "0");
        res.addProperty("uid", uid != null ? uid : 0);
        res.addProperty("verifyCode", code);
        res.addProperty("code", code);
        return ok(res);
    }

    private JsonObject login(Conn from, JsonObject req) throws IOException {
        JsonObject p = params(req);
        String phone = str(p, "phoneNumber"), given = str(p, "verifyCodeMD5");
        String code = phone == null ? null : codes.get(phone);
        boolean thirdParty = req.has("appType") && req.get("appType").getAsInt() == APP_TYPE_THIRD_PARTY;
        // a phone that never asked for a code is no user; a third-party platform id needs no code
        if (!thirdParty && code == null && (phone == null || !users.containsKey(phone)))
            return error(ERR_NO_USER, "no such user");
        // the client sends the raw code in verifyCodeMD5; accept either the code or its MD5
        if (thirdParty ? phone == null || phone.isEmpty() : code == null || given == null
                || !(given.equals(code) || given.equalsIgnoreCase(Frames.md5Hex(code.getBytes(StandardCharsets.UTF_8)))))
            return error(ERR_VERIFY_CODE, "verify code wrong");
        Integer uid = users.get(phone);
        if (uid == null) {
            synchronized (users) {
                uid = users.get(phone);
                if (uid == null) users.put(phone, uid = nextUserId.getAndIncrement());
            }
        }
        String sessionId = randomHex(16), imAccount = "im" + uid, imPassword = randomHex(8);
        endSessionsElsewhere(from, uid);
        sessions.put(sessionId, uid);
        imPasswords.put(imAccount, imPassword);
        imUsers.put(imAccount, uid);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("userID", uid);
        userInfo.addProperty("userType", 1);
        userInfo.addProperty("userPhone", phone);
        JsonObject node = new JsonObject();
        node.addProperty("name", "main");
        node.addProperty("host", "127.0.0.1");
        node.addProperty("port", port());
        JsonArray nodes = new JsonArray();
        nodes.add(node);
        JsonObject res = new JsonObject();
        res.addProperty("sessionID", sessionId);
        res.add("userInfo", userInfo);
        res.addProperty("IMUserAccount", imAccount);
        res.addProperty("IMPassword", imPassword);
        res.add("serverNodes", nodes);
        res.addProperty("serverTime", System.currentTimeMillis());
        res.addProperty("pushMessageMode", 0);
        return ok(res);
    }

    JsonObject upload(JsonObject req, byte[] extra) {
        if (extra == null) return error(1, "no file bytes after the JSON");
        JsonObject res = new JsonObject();
        res.addProperty("size", extra.length);
        res.addProperty("md5", Frames.md5Hex(extra));
        res.add("params", params(req));
        return ok(res);
    }

    private String randomHex(int nBytes) {
        byte[] b = new byte[nBytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---------------------------------------------------------------- sockets and dispatch

    static void log(String s) { System.err.println("[standin] " + s); }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = listener.accept();
                s.setTcpNoDelay(true);
                final Conn c = new Conn(s, nextHandle.getAndIncrement());
                conns.add(c);
                accepted.add(c);
                daemon("standin-conn-" + c.handle, new Runnable() { public void run() { c.readLoop(); } });
            } catch (IOException e) {
                if (!closed) log("accept failed: " + e);
            }
        }
    }

    private void dispatch(Conn c, Frames.Msg m) throws Exception {
        int cmd = m.command;
        synchronized (requestCounts) {
            Integer n = requestCounts.get(cmd);
            requestCounts.put(cmd, n == null ? 1 : n + 1);
        }
        if (cmd == CMD_HEARTBEAT) c.heartbeats.incrementAndGet();   // counted even when silenced
        if (silenced.contains(cmd)) return;
        if (cmd == CMD_HEARTBEAT) {
            c.reply(m, new byte[0]);
        } else if (cmd == CMD_UPDATE_SESSION || cmd == CMD_EXIT_SESSION) {
            // ignored on purpose: the client counts no missing replies
        } else if (cmd == CMD_SKY_LOGIN) {
            skyLogin(c, m);
        } else if (cmd == CMD_SUBSCRIBE) {
            String err = c.applySubscribe(m.body);
            c.reply(m, new Frames.Writer().i16(err == null ? 0 : 1).str(err == null ? "" : err).toBytes());
        } else if (binary.containsKey(cmd)) {
            byte[] reply = binary.get(cmd).handle(c, m);
            if (reply != null) c.reply(m, reply);
        } else if (handlers.containsKey(cmd)) {
            Frames.Reader r = new Frames.Reader(m.body);
            // The client writes the JSON's length in 16 bits, which a longer text (image bytes) wraps.
            int len = r.u16();
            while (len + 0x10000 <= r.remaining() && !jsonEndsAt(m.body, 2 + len)) len += 0x10000;
            JsonObject req = JsonParser.parseString(new String(r.bytes(len), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] extra = r.remaining() >= 4 ? r.bytes(r.i32()) : null;
            c.serial = m.serial;
            JsonObject reply = handlers.get(cmd).handle(c, req, extra);
            if (reply != null) c.reply(m, jsonBody(reply));
        } else {
            log("unknown command " + cmd + " (appClass " + (cmd >> 20) + ", cmdId " + (cmd & 0xFFFFF)
                    + ", serial " + m.serial + ", " + m.body.length + " body bytes): no reply");
        }
    }

    /** The JSON text ends here: nothing follows it, or an upload [i32 n][n bytes] does. */
    private static boolean jsonEndsAt(byte[] body, int end) {
        int left = body.length - end;
        return left == 0 || left >= 4 && Frames.getInt(body, end) == left - 4;
    }

    private void skyLogin(Conn c, Frames.Msg m) throws IOException {
        String sessionId = new Frames.Reader(m.body).str();
        Integer uid = sessions.get(sessionId);
        Frames.Writer w = new Frames.Writer();
        if (uid == null) {
            w.i16(1).str("unknown session").i32(0).i32(0);
        } else {
            w.i16(0).str("").i32(uid).i32(c.handle);
            c.userId = uid;
            c.sessionId = sessionId;
            synchronized (this) { notifyAll(); }
        }
        c.reply(m, w.toBytes());
    }

    byte[] jsonBody(JsonObject o) {
        return new Frames.Writer().str(gson.toJson(o)).toBytes();
    }

    /** One client connection: reader thread, synchronized writes, login and subscription state. */
    public final class Conn {
        final Socket socket;
        final int handle;
        private final OutputStream out;
        volatile int userId;
        volatile int imUserId;
        volatile String sessionId;
        volatile int serial;
        final AtomicInteger heartbeats = new AtomicInteger();
        private final Map<Short, Subscription> subs = new LinkedHashMap<Short, Subscription>(); // guarded by subs
        private Subscription lastNew;                                                           // guarded by subs

        Conn(Socket s, int handle) throws IOException {
            this.socket = s;
            this.handle = handle;
            this.out = s.getOutputStream();
        }

        public int userId() { return userId; }
        /** IM user id after an accepted ImLoginRequest on this connection, else 0. */
        public int imUserId() { return imUserId; }
        public String sessionId() { return sessionId; }
        /** Socket handle the server gave this connection (sent in the SkyLoginResponse). */
        public int socketHandle() { return handle; }
        public int heartbeats() { return heartbeats.get(); }
        /** Sky serial of the JSON request whose handler is running (handlers that answer by hand use it). */
        public int serial() { return serial; }
        public boolean isOpen() { return !socket.isClosed(); }
        public void close() {
            try { socket.close(); } catch (IOException ignored) { }
            conns.remove(this);
        }

        public void send(byte[] raw) throws IOException {
            synchronized (out) {
                out.write(raw);
                out.flush();
            }
        }

        void reply(Frames.Msg req, byte[] body) throws IOException {
            send(Frames.frame(req.command, req.serial, 0, body, SERVER_HANDLE));
        }

        public void sendJson(int appClass, int cmdId, int skySerial, JsonObject body) {
            sendUnchecked(Frames.frame((appClass << 20) + cmdId, skySerial, 0, jsonBody(body), SERVER_HANDLE));
        }

        private void sendUnchecked(byte[] raw) {
            try { send(raw); } catch (IOException e) { throw new UncheckedIOException(e); }
        }

        /** Publish (0xA00012, Sky serial 0): [i16 len][i16 n x (i16 id, i16 nVal, strings)][i16 subscribeId]. */
        public void push(int subscribeId, Map<Short, List<String>> indicators) {
            Frames.Writer p = new Frames.Writer().i16(indicators.size());
            for (Map.Entry<Short, List<String>> e : indicators.entrySet()) {
                p.i16(e.getKey()).i16(e.getValue().size());
                for (String v : e.getValue()) p.str(v);
            }
            byte[] pb = p.toBytes();
            byte[] body = new Frames.Writer().i16(pb.length).bytes(pb).i16(subscribeId).toBytes();
            sendUnchecked(Frames.frame(CMD_PUBLISH, 0, 0, body, SERVER_HANDLE));
        }

        /** Copies of the subscriptions currently active on this connection, in subscribe order. */
        public List<Subscription> subscriptions() {
            synchronized (subs) {
                List<Subscription> r = new ArrayList<Subscription>();
                for (Subscription s : subs.values()) r.add(s.copy());
                return r;
            }
        }

        /** The most recently created still-active subscription, waiting for one; null on timeout. */
        public Subscription awaitSubscription(long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            synchronized (subs) {
                while (lastNew == null || !subs.containsKey(lastNew.id)) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) return null;
                    subs.wait(left);
                }
                return lastNew.copy();
            }
        }

        /** Applies a ComplexSubscribeReqMsg body (new / cancel / incremental sections); returns an error or null. */
        String applySubscribe(byte[] body) {
            Frames.Reader r = new Frames.Reader(body);
            synchronized (subs) {
                try {
                    for (int n = r.i16(); n > 0; n--) {
                        Subscription s = new Subscription();
                        s.id = r.i16();
                        s.classType = r.i8();
                        for (int k = r.i16(); k > 0; k--) {
                            short ind = r.i16();
                            List<String> vals = new ArrayList<String>();
                            for (int j = r.i16(); j > 0; j--) vals.add(r.str());
                            s.indicators.put(ind, vals);
                        }
                        for (int j = r.i16(); j > 0; j--) s.contentIds.add(r.i16());
                        subs.put(s.id, s);
                        lastNew = s;
                    }
                    for (int n = r.i16(); n > 0; n--) {
                        short id = r.i16();
                        r.i8();
                        subs.remove(id);
                    }
                    for (int n = r.i16(); n > 0; n--) {
                        Subscription s = subs.get(r.i16());
                        byte cls = r.i8();
                        List<Short> add = new ArrayList<Short>(), del = new ArrayList<Short>();
                        for (int j = r.i16(); j > 0; j--) add.add(r.i16());
                        for (int j = r.i16(); j > 0; j--) del.add(r.i16());
                        if (s == null) continue;
                        s.classType = cls;
                        for (Short a : add) if (!s.contentIds.contains(a)) s.contentIds.add(a);
                        s.contentIds.removeAll(del);
                    }
                    return null;
                } catch (RuntimeException e) {
                    log("bad subscribe body: " + e.getMessage());
                    return "bad subscribe body";
                } finally {
                    subs.notifyAll();
                }
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] h = new byte[Frames.HEADER];
                while (true) {
                    in.readFully(h);
                    int skipped = 0;
                    while (!Frames.headerOk(h, MAX_MESSAGE)) {   // resync byte by byte
                        System.arraycopy(h, 1, h, 0, h.length - 1);
                        int b = in.read();
                        if (b < 0) throw new EOFException();
                        h[h.length - 1] = (byte) b;
                        skipped++;
                    }
                    if (skipped > 0) log("conn " + handle + ": skipped " + skipped + " bytes before a valid header");
                    byte[] rest = new byte[Frames.getInt(h, 22) - Frames.HEADER];
                    in.readFully(rest);
                    try {
                        Frames.Msg m = Frames.parse(h, rest);
                        if (m == null) log("conn " + handle + ": bad Sky header CRC, message dropped");
                        else dispatch(this, m);
                    } catch (Exception e) {
                        log("conn " + handle + ": command " + Frames.getInt(h, 3) + " failed: " + e);
                    }
                }
            } catch (IOException e) {
                // EOF or socket closed: connection ends
            } finally {
                close();
            }
        }
    }

    /** One subscription as sent by the client in a ComplexSubscribeReqMsg. */
    public static final class Subscription {
        public short id;
        public byte classType;
        /** indicator id -> values (the topic) */
        public Map<Short, List<String>> indicators = new LinkedHashMap<Short, List<String>>();
        /** content ids subscribed under this topic (new list, adjusted by incremental updates) */
        public List<Short> contentIds = new ArrayList<Short>();

        Subscription copy() {
            Subscription c = new Subscription();
            c.id = id;
            c.classType = classType;
            for (Map.Entry<Short, List<String>> e : indicators.entrySet())
                c.indicators.put(e.getKey(), new ArrayList<String>(e.getValue()));
            c.contentIds.addAll(contentIds);
            return c;
        }

        public String toString() {
            return "Subscription{id=" + id + ", class=" + classType + ", indicators=" + indicators + ", contentIds=" + contentIds + "}";
        }
    }
}
