// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the IM side (login, chat relay with per-user offline queues, acknowledgements, offline read,
// user info), computed from the request and the in-memory state below.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every IM body starts with a 16-byte IM header (0xFA, i16 version, 13 zero bytes); replies carry
 * the same header, echoing the request's version. Strings are [i16 len][UTF-8].
 */
final class ImService {
    static final int CMD_IM_LOGIN = (1115 << 20) | 1538;   // 1169163778
    static final int CMD_CHAT = (1111 << 20) | 1800;
    static final int CMD_OFFLINE = (1111 << 20) | 1801;
    static final int CMD_ACK = (1111 << 20) | 1802;
    static final int SYSTEM_ID = 10000001;
    /** push indicator ids, as IMSubSetValueAssit reads them */
    static final short GROUP_ID = 3005, BODY = 3007, TARGET_NAME = 3015, RECV = 3021, SENDER = 3022,
            TIME = 3023, TAG = 3024, NEED_ACK = 3025, MSG_TYPE = 3026;

    /** One relayed single message, kept in the receiver's queue until acknowledged. */
    static final class Msg {
        final int sender, recv;
        final String time, tag, body;
        Msg(int sender, int recv, String time, String tag, String body) {
            this.sender = sender; this.recv = recv; this.time = time; this.tag = tag; this.body = body;
        }
    }

    private final StandInServer server;
    private final Map<Integer, List<Msg>> queues = new ConcurrentHashMap<Integer, List<Msg>>(); // user -> unacked
    private final Map<Integer, String[]> profiles = new ConcurrentHashMap<Integer, String[]>(); // user -> {nick, face}
    final List<Msg> sent = java.util.Collections.synchronizedList(new ArrayList<Msg>()); // single messages, for history
    ImDirectoryService dir; // keeps a known group's messages to its members
    private final AtomicInteger acks = new AtomicInteger(), nextTag = new AtomicInteger();
    private final String tagPrefix;

    ImService(StandInServer s, String tagPrefix) {
        this.server = s;
        this.tagPrefix = tagPrefix;
        s.onBinary(CMD_IM_LOGIN, new StandInServer.BinaryHandler() {
            public byte[] handle(StandInServer.Conn c, Frames.Msg m) { return imLogin(c, m.body); }
        });
        s.onBinary(CMD_CHAT, new StandInServer.BinaryHandler() {
            public byte[] handle(StandInServer.Conn c, Frames.Msg m) { return chat(c, m.body); }
        });
        s.onBinary((0x457 << 20) | 0x708, new StandInServer.BinaryHandler() {   // IM user info, relayed as chat
            public byte[] handle(StandInServer.Conn c, Frames.Msg m) { return chat(c, m.body); }
        });
        s.onBinary(CMD_ACK, new StandInServer.BinaryHandler() {
            public byte[] handle(StandInServer.Conn c, Frames.Msg m) { ack(c, m.body); return null; }
        });
        s.onBinary(CMD_OFFLINE, new StandInServer.BinaryHandler() {
            public byte[] handle(StandInServer.Conn c, Frames.Msg m) { return offline(c, m.body); }
        });
        s.onJson(1005, 609, new StandInServer.JsonHandler() {
            public JsonObject handle(StandInServer.Conn c, JsonObject req, byte[] extra) { return userInfo(req); }
        });
    }

    int acks() { return acks.get(); }

    int queued(int userId) {
        List<Msg> q = queues.get(userId);
        if (q == null) return 0;
        synchronized (q) { return q.size(); }
    }

    void setProfile(int userId, String nick, String faceUrl) { profiles.put(userId, new String[] { nick, faceUrl }); }

    String nick(int userId) {
        String[] p = profiles.get(userId);
        return p != null && p[0] != null ? p[0] : server.phoneOf(userId);
    }

    String face(int userId) {
        String[] p = profiles.get(userId);
        return p != null && p[1] != null ? p[1] : "";
    }

    // ---------------------------------------------------------------- commands

    /** Reads the IM header; returns its version. */
    private static int header(Frames.Reader r) {
        byte[] h = r.bytes(16);
        return Frames.getU16(h, 1);
    }

    private static Frames.Writer reply(int version) {
        return new Frames.Writer().i8(0xFA).i16(version).bytes(new byte[13]);
    }

    /** ImLoginRequest: name, password, i32 1, i32 2, clientId. Reply: i16 ret, string msg, i32 IM user id. */
    private byte[] imLogin(StandInServer.Conn c, byte[] body) {
        Frames.Reader r = new Frames.Reader(body);
        int v = header(r);
        String name = r.str(), pw = r.str();
        Integer uid = server.imUserFor(name);
        String expected = server.imPasswordFor(name);
        if (uid == null || expected == null || !expected.equals(pw))
            return reply(v).i16(1).str("IM account or password wrong").i32(0).toBytes();
        server.imLoggedIn(c, uid);
        return reply(v).i16(0).str("").i32(uid).toBytes();
    }

    /**
     * ReqChatMsgData / ReqSendMaterialMsgData: i32 sender, i16 n + n x i32 receivers, byte chatType
     * (1 single, 2 group), byte, string body, byte, byte, string deviceId.
     * Reply (ResponseSendMsg): i16 ret, string msg, then on success string time, string tag.
     */
    private byte[] chat(StandInServer.Conn c, byte[] body) {
        Frames.Reader r = new Frames.Reader(body);
        int v = header(r);
        int sender = r.i32();
        int[] recv = new int[r.u16()];
        for (int i = 0; i < recv.length; i++) recv[i] = r.i32();
        int chatType = r.i8();
        r.i8();
        String text = r.str();
        if (c.imUserId == 0) return reply(v).i16(1).str("not logged in to IM").toBytes();
        if (sender != c.imUserId) return reply(v).i16(2).str("sender is not the IM user of this connection").toBytes();
        if (recv.length == 0) return reply(v).i16(3).str("no receiver").toBytes();
        if (chatType != 1 && chatType != 2) return reply(v).i16(4).str("unknown chat type " + chatType).toBytes();
        if (chatType == 1)
            for (int id : recv)
                if (server.phoneOf(id) == null) return reply(v).i16(5).str("unknown receiver " + id).toBytes();
        String time = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
        String tag = tagPrefix + "-" + nextTag.incrementAndGet();
        for (int id : recv) {
            if (chatType == 1) {
                Msg m = new Msg(sender, id, time, tag, text);
                queueOf(id).add(m);
                sent.add(m);
                deliverSingle(m);
            } else {
                deliverGroup(c, id, sender, time, tag, text);
            }
        }
        return reply(v).i16(0).str("").str(time).str(tag).toBytes();
    }

    /**
     * A notice of the server's own system account (10000001) to a user, as text in the chat
     * body ("1.1|0|Base64(text)|Base64(font)|12|0|0&0"), relayed and kept until acknowledged.
     */
    void system(int userId, String text) {
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        String body = "1.1|0|" + b64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "|"
                + b64.encodeToString("宋体".getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "|12|0|0&0";
        Msg m = new Msg(SYSTEM_ID, userId, new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date()),
                tagPrefix + "-" + nextTag.incrementAndGet(), body);
        queueOf(userId).add(m);
        deliverSingle(m);
    }

    private List<Msg> queueOf(int userId) {
        List<Msg> q = queues.get(userId);
        if (q == null) {
            synchronized (queues) {
                q = queues.get(userId);
                if (q == null) queues.put(userId, q = java.util.Collections.synchronizedList(new ArrayList<Msg>()));
            }
        }
        return q;
    }

    private void deliverSingle(Msg m) {
        Map<Short, List<String>> p = new LinkedHashMap<Short, List<String>>();
        put(p, MSG_TYPE, "1");
        put(p, RECV, Integer.toString(m.recv));
        put(p, SENDER, Integer.toString(m.sender));
        put(p, TIME, m.time);
        put(p, TAG, m.tag);
        put(p, NEED_ACK, "1");
        put(p, BODY, m.body);
        publish(p, null);
    }

    private void deliverGroup(StandInServer.Conn from, int groupId, int sender, String time, String tag, String body) {
        Map<Short, List<String>> p = new LinkedHashMap<Short, List<String>>();
        put(p, MSG_TYPE, "2");
        put(p, GROUP_ID, Integer.toString(groupId));
        put(p, SENDER, Integer.toString(sender));
        put(p, TARGET_NAME, nick(sender));
        put(p, TIME, time);
        put(p, TAG, tag);
        put(p, NEED_ACK, "0");
        put(p, BODY, body);
        publish(p, from);
    }

    private static void put(Map<Short, List<String>> p, short id, String value) {
        p.put(id, Arrays.asList(value == null ? "" : value));
    }

    /**
     * Pushes to every subscription whose topic matches: each topic indicator lists the pushed
     * value for that id. Single chat (3026 "1", 3021 receiver) and group (3026 "2", 3005 group)
     * topics are matched this way. A single message goes only to connections of its receiver (IM
     * login); for a group message 3021 is set per connection to that connection's IM user.
     */
    private void publish(Map<Short, List<String>> p, StandInServer.Conn except) {
        List<String> to = p.get(RECV);
        for (StandInServer.Conn c : server.connections()) {
            if (c == except || !c.isOpen()) continue;
            if (to != null && !to.get(0).equals(Integer.toString(c.imUserId))) continue;
            if (p.containsKey(GROUP_ID) && dir != null && !dir.receives(p.get(GROUP_ID).get(0), c.imUserId)) continue;
            for (StandInServer.Subscription s : c.subscriptions()) {
                Map<Short, List<String>> values = p;
                if (!p.containsKey(RECV)) {
                    values = new LinkedHashMap<Short, List<String>>(p);
                    put(values, RECV, Integer.toString(c.imUserId));
                }
                if (matches(s, values)) {
                    try {
                        c.push(s.id, values);
                    } catch (RuntimeException e) {
                        StandInServer.log("push to conn " + c.socketHandle() + " failed: " + e);
                    }
                }
            }
        }
    }

    private static boolean matches(StandInServer.Subscription s, Map<Short, List<String>> values) {
        if (s.indicators.isEmpty()) return false;
        for (Map.Entry<Short, List<String>> e : s.indicators.entrySet()) {
            List<String> v = values.get(e.getKey());
            if (v == null || !e.getValue().contains(v.get(0))) return false;
        }
        return true;
    }

    /** ReqHeartBeatData: i32 receiver (the acknowledging user), string tag, byte ackType, byte, byte. No reply. */
    private void ack(StandInServer.Conn c, byte[] body) {
        Frames.Reader r = new Frames.Reader(body);
        header(r);
        int user = r.i32();
        String tag = r.str();
        int ackType = r.i8();
        if (ackType == 0) return;               // keep-alive form (tag "2"), acknowledges nothing
        acks.incrementAndGet();
        if (c.imUserId == 0 || user != c.imUserId) {
            StandInServer.log("ack for user " + user + " on conn of IM user " + c.imUserId + ": ignored");
            return;
        }
        List<Msg> q = queueOf(user);
        synchronized (q) {
            for (int i = q.size() - 1; i >= 0; i--)
                if (q.get(i).tag.equals(tag)) q.remove(i);
        }
    }

    /**
     * ReqCommIntStrMsgData{userId}. Reply (ResponseOfflineMsg): i16 n, then per message
     * i32 group id LITTLE-endian (read with readIInt; 0 = single), i32 sender, i32 receiver,
     * string time, string tag, string body.
     */
    private byte[] offline(StandInServer.Conn c, byte[] body) {
        Frames.Reader r = new Frames.Reader(body);
        int v = header(r);
        int user = r.i32();
        List<Msg> list = new ArrayList<Msg>();
        if (c.imUserId != 0 && user == c.imUserId) {
            List<Msg> q = queueOf(user);
            synchronized (q) { list.addAll(q); }
        } else {
            StandInServer.log("offline read for user " + user + " on conn of IM user " + c.imUserId + ": none");
        }
        int n = Math.min(list.size(), Short.MAX_VALUE);
        Frames.Writer w = reply(v).i16(n);
        for (int i = 0; i < n; i++) {
            Msg m = list.get(i);
            w.i32(0).i32(m.sender).i32(m.recv).str(m.time).str(m.tag).str(m.body);
        }
        return w.toBytes();
    }

    /** 1005/609 {"params":{"imUserId":"N"}} -> {"results":{"nickName","faceURL"}} */
    private JsonObject userInfo(JsonObject req) {
        JsonElement e = StandInServer.params(req).get("imUserId");
        int uid;
        try {
            uid = e == null || e.isJsonNull() ? 0 : Integer.parseInt(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            uid = 0;
        }
        if (uid == 0 || server.phoneOf(uid) == null) return StandInServer.error(404, "unknown imUserId");
        JsonObject res = new JsonObject();
        res.addProperty("imUserId", uid);
        res.addProperty("nickName", nick(uid));
        res.addProperty("faceURL", face(uid));
        return StandInServer.ok(res);
    }
}
