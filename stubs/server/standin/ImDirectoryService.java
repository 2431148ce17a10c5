// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the messaging SDK's other requests (IMRequestManager): friends and contacts, groups and their
// members, user profiles, status, signatures and photos, chat history and system messages, each
// answered from the request and the in-memory state below, in the layout its Response reads.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bodies start with the 16-byte IM header; replies echo its version and, except the history
 * query (1111/1804), carry i16 return code and string message: 0 ok, 1 not logged in to IM,
 * 2 a user id other than the connection's IM user, 403 not allowed, 404 unknown user, group,
 * request or message.
 */
public final class ImDirectoryService {
    private static final Map<StandInServer, ImDirectoryService> BY_SERVER = new ConcurrentHashMap<StandInServer, ImDirectoryService>();
    /** system message types (i16 msgType) and operations (i16 operationType) */
    static final int SYS_FRIEND = 1, SYS_GROUP = 2, OP_REQUEST = 1, OP_ACCEPTED = 2, OP_REFUSED = 3, OP_JOINED = 4;

    static final class Group {
        final int id;
        int owner;
        String name;
        final byte type;
        final String created = now();
        final Set<Integer> members = Collections.synchronizedSet(new LinkedHashSet<Integer>());
        Group(int id, int owner, byte type, String name) { this.id = id; this.owner = owner; this.type = type; this.name = name; }
    }

    static final class Sys {
        final int id, sender, group, type, op;
        final String time = now(), groupName, body;
        Sys(int id, int sender, int type, int op, int group, String groupName, String body) {
            this.id = id; this.sender = sender; this.type = type; this.op = op; this.group = group;
            this.groupName = groupName; this.body = body;
        }
    }

    private interface Handler {
        /** r is past the IM header; v is its version. */
        byte[] handle(StandInServer.Conn c, Frames.Reader r, int v) throws Exception;
    }

    private final StandInServer server;
    private final ImService im;
    private final Map<Integer, Set<Integer>> friends = new ConcurrentHashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> requests = new ConcurrentHashMap<Integer, Set<Integer>>(); // target -> requesters
    private final Map<Integer, Set<Integer>> recent = new ConcurrentHashMap<Integer, Set<Integer>>();
    private final Map<Integer, Group> groups = new ConcurrentHashMap<Integer, Group>();
    private final Map<Integer, String> signatures = new ConcurrentHashMap<Integer, String>();
    private final Map<Integer, Integer> status = new ConcurrentHashMap<Integer, Integer>();
    private final Map<Integer, byte[]> photos = new ConcurrentHashMap<Integer, byte[]>();
    private final Map<Integer, List<Sys>> sysMsgs = new ConcurrentHashMap<Integer, List<Sys>>();
    private final AtomicInteger nextGroup = new AtomicInteger(900000), nextSys = new AtomicInteger();

    ImDirectoryService(StandInServer s, ImService im) {
        this.server = s;
        this.im = im;
        im.dir = this;
        BY_SERVER.put(s, this);
        on(1108, 1507, this::addFriend);
        on(1108, 1509, this::confirmFriend);
        on(1108, 1586, this::findFriend);
        on(1108, 1569, this::editFriend);
        on(1108, 1602, this::addContacts);
        on(1113, 1852, this::recentContacts);
        on(1108, 1654, this::createGroup);
        on(1108, 1534, this::findGroup);
        on(1108, 1524, this::joinGroup);
        on(1108, 1597, this::modifyGroup);
        on(1108, 1595, this::groupInfo);
        on(1108, 1594, this::updateMembers);
        on(1108, 1656, this::quitGroup);
        on(1108, 0x60e, this::userStatus);
        on(1108, 0x639, this::userInfo);
        on(1108, 0x638, this::signature);
        on(1110, 0x6d8, this::anonyInfo);
        on(1110, 0x6d7, this::anonyList);
        on(1108, 0x627, this::mailInfo);
        on(1108, 0x645, this::setPhoto);
        on(1108, 0x646, this::getPhoto);
        on(1113, 1851, (c, r, v) -> history(c, r, v, false));
        on(1111, 1804, (c, r, v) -> history(c, r, v, true));
        on(1108, 1501, this::offlineSys);
        on(1108, 1601, this::confirmSys);
        on(1108, 1537, this::loginQuery);
    }

    /** The directory of a running stand-in (for tests). */
    public static ImDirectoryService of(StandInServer s) { return BY_SERVER.get(s); }

    public Set<Integer> friendsOf(int user) { return new LinkedHashSet<Integer>(set(friends, user)); }
    public Set<Integer> recentOf(int user) { return new LinkedHashSet<Integer>(set(recent, user)); }
    public Set<Integer> membersOf(int group) { Group g = groups.get(group); return g == null ? null : new LinkedHashSet<Integer>(g.members); }
    public String groupName(int group) { Group g = groups.get(group); return g == null ? null : g.name; }
    public int sysCount(int user) { return sysOf(user).size(); }

    /** Whether a group message may reach this IM user: groups this directory does not hold are open. */
    boolean receives(String groupId, int user) {
        try {
            Group g = groups.get(Integer.parseInt(groupId));
            return g == null || g.members.contains(user);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private void on(int appClass, int cmdId, Handler h) {
        server.onBinary((appClass << 20) | cmdId, (c, m) -> {
            Frames.Reader r = new Frames.Reader(m.body);
            int v = Frames.getU16(r.bytes(16), 1);
            if (c.imUserId == 0) return res(v, 1, "not logged in to IM").toBytes();
            return h.handle(c, r, v);
        });
    }

    static Frames.Writer head(int v) { return new Frames.Writer().i8(0xFA).i16(v).bytes(new byte[13]); }

    static Frames.Writer res(int v, int code, String msg) { return head(v).i16(code).str(msg); }

    static String now() { return new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date()); }

    private static Set<Integer> set(Map<Integer, Set<Integer>> m, int key) {
        Set<Integer> s = m.get(key);
        if (s == null) {
            synchronized (m) {
                s = m.get(key);
                if (s == null) m.put(key, s = Collections.synchronizedSet(new LinkedHashSet<Integer>()));
            }
        }
        return s;
    }

    private List<Sys> sysOf(int user) {
        List<Sys> l = sysMsgs.get(user);
        if (l == null) {
            synchronized (sysMsgs) {
                l = sysMsgs.get(user);
                if (l == null) sysMsgs.put(user, l = Collections.synchronizedList(new ArrayList<Sys>()));
            }
        }
        return l;
    }

    private void sys(int to, int sender, int type, int op, Group g, String body) {
        sysOf(to).add(new Sys(nextSys.incrementAndGet(), sender, type, op, g == null ? 0 : g.id, g == null ? "" : g.name, body));
    }

    private boolean known(int user) { return server.phoneOf(user) != null; }

    /** null when user is the connection's IM user, else the error reply. */
    private byte[] notOwn(StandInServer.Conn c, int v, int user) {
        return user == c.imUserId ? null : res(v, 2, "user " + user + " is not the IM user of this connection").toBytes();
    }

    private static int[] ints(Frames.Reader r) {
        int[] a = new int[r.u16()];
        for (int i = 0; i < a.length; i++) a[i] = r.i32();
        return a;
    }

    private static Frames.Writer ids(Frames.Writer w, Set<Integer> ids) {
        List<Integer> l;
        synchronized (ids) { l = new ArrayList<Integer>(ids); }
        w.i16(l.size());
        for (int id : l) w.i32(id);
        return w;
    }

    // ---------------------------------------------------------------- friends and contacts

    /** ReqAddFriendSendMsgData: user, friend, verify text. The friend gets a system message. */
    private byte[] addFriend(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32(), friend = r.i32();
        String verify = r.str();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        if (!known(friend) || friend == user) return res(v, 404, "unknown user " + friend).toBytes();
        set(requests, friend).add(user);
        sys(friend, user, SYS_FRIEND, OP_REQUEST, null, verify);
        return res(v, 0, "").toBytes();
    }

    /** ReqAddFriendConfMsgData: user, requester, operation (1 accept, else refuse). */
    private byte[] confirmFriend(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32(), from = r.i32(), op = r.i8();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        if (!set(requests, user).remove(from)) return res(v, 404, "no friend request from " + from).toBytes();
        if (op == 1) {
            set(friends, user).add(from);
            set(friends, from).add(user);
            set(recent, user).add(from);
            set(recent, from).add(user);
        }
        sys(from, user, SYS_FRIEND, op == 1 ? OP_ACCEPTED : OP_REFUSED, null, "");
        return res(v, 0, "").toBytes();
    }

    /** ReqCommIntMsgData: user, property ids. Reply: then the friend ids. */
    private byte[] findFriend(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        if (!known(user)) return res(v, 404, "unknown user " + user).toBytes();
        return ids(res(v, 0, ""), set(friends, user)).toBytes();
    }

    /** ReqEditFriend: user, targets, operation (2 remove). */
    private byte[] editFriend(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        int[] targets = ints(r);
        int op = r.i8();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        if (op != 2) return res(v, 3, "unknown operation " + op).toBytes();
        for (int t : targets)
            if (!set(friends, user).contains(t)) return res(v, 404, t + " is not a friend").toBytes();
        for (int t : targets) {
            set(friends, user).remove(t);
            set(friends, t).remove(user);
        }
        return res(v, 0, "").toBytes();
    }

    /** ReqAddContactData: user, byte, client id, (name, phone) list; known phones become recent contacts. */
    private byte[] addContacts(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        r.i8();
        r.i32();
        int n = r.u16(), added = 0;
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        for (int i = 0; i < n; i++) {
            r.str();
            Integer other = server.userIdFor(r.str());
            if (other != null && other != user && set(recent, user).add(other)) added++;
        }
        return res(v, 0, "").i16(added).toBytes();
    }

    /** ReqCommIntStrMsgData{user}. Reply: then the recent contact ids. */
    private byte[] recentContacts(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        byte[] e = notOwn(c, v, user);
        return e != null ? e : ids(res(v, 0, ""), set(recent, user)).toBytes();
    }

    // ---------------------------------------------------------------- groups

    /** ReqCreateGroupData: owner, members, app id, type, name. Reply (ResponseCreateChatGroup): id, time, limit, name. */
    private byte[] createGroup(StandInServer.Conn c, Frames.Reader r, int v) {
        int owner = r.i32();
        int[] members = ints(r);
        r.i32();
        byte type = r.i8();
        String name = r.str();
        String err = owner != c.imUserId ? "owner is not the IM user of this connection" : null;
        for (int m : members) if (err == null && !known(m)) err = "unknown user " + m;
        if (err != null) return res(v, owner != c.imUserId ? 2 : 404, err).i32(0).str("").i32(0).str("").toBytes();
        Group g = new Group(nextGroup.incrementAndGet(), owner, type, name);
        g.members.add(owner);
        for (int m : members) g.members.add(m);
        groups.put(g.id, g);
        return res(v, 0, "").i32(g.id).str(g.created).i32(200).str(name).toBytes();
    }

    /** ResponseGroupInfo: i16 n; per group id, (i32 prop, string)s, members (id, class 1 owner, name). */
    private Frames.Writer groupList(int v, List<Group> list) {
        Frames.Writer w = res(v, 0, "").i16(list.size());
        for (Group g : list) {
            w.i32(g.id).i16(4).i32(1).str("" + g.owner).i32(2).str(g.created).i32(3).str("" + g.type).i32(8).str(g.name);
            List<Integer> members;
            synchronized (g.members) { members = new ArrayList<Integer>(g.members); }
            w.i16(members.size());
            for (int m : members) w.i32(m).i8(m == g.owner ? 1 : 0).i16(1).i32(38).str(im.nick(m));
        }
        return w;
    }

    /**
     * The IM login's query: user, i32 0, i32 0, version, i32 n + property ids, group type, data
     * type, 3 bytes. Reply (ResponseLoginQuery): version; one friend group (i8 id, name, ids); the
     * user's groups (owner, time, id, name, type, description, i16 portrait, bulletin, i8 status,
     * members); the property ids; the user's and the friends' info, the user first.
     */
    private byte[] loginQuery(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        r.i32();
        r.i32();
        int version = r.i32();
        byte[] props = r.bytes(r.i32());
        if (!known(user)) return res(v, 404, "unknown user " + user).toBytes();
        Set<Integer> friendSet = set(friends, user);
        List<Integer> mine;
        synchronized (friendSet) { mine = new ArrayList<Integer>(friendSet); }
        Frames.Writer w = res(v, 0, "").i32(version).i16(1).i8(0).str("Friends").i16(mine.size());
        for (int id : mine) w.i32(id);
        List<Group> in = new ArrayList<Group>();
        for (Group g : groups.values()) if (g.members.contains(user)) in.add(g);
        w.i16(in.size());
        for (Group g : in) {
            w.i32(g.owner).str(g.created).i32(g.id).str(g.name).i8(g.type).str("").i16(0).str("").i8(0);
            ids(w, g.members);
        }
        int[] users = new int[mine.size() + 1];
        users[0] = user;
        for (int i = 0; i < mine.size(); i++) users[i + 1] = mine.get(i);
        return infos(w.i32(props.length).bytes(props), props, users).toBytes();
    }

    /** ReqCommIntStrMsgData: user, then the group id or the group name. */
    private byte[] findGroup(StandInServer.Conn c, Frames.Reader r, int v) {
        r.i32();
        List<Group> found = new ArrayList<Group>();
        if (r.remaining() == 4) {
            Group g = groups.get(r.i32());
            if (g != null) found.add(g);
        } else {
            String name = r.str();
            for (Group g : groups.values()) if (g.name.equals(name)) found.add(g);
        }
        return found.isEmpty() ? res(v, 404, "no such group").toBytes() : groupList(v, found).toBytes();
    }

    /** ReqGroupInfoMsgData: user, group. */
    private byte[] groupInfo(StandInServer.Conn c, Frames.Reader r, int v) {
        r.i32();
        Group g = groups.get(r.i32());
        return g == null ? res(v, 404, "no such group").toBytes() : groupList(v, Collections.singletonList(g)).toBytes();
    }

    /** user, group, verify text: the user joins and the owner gets a system message. */
    private byte[] joinGroup(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        Group g = groups.get(r.i32());
        String verify = r.str();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        if (g == null) return res(v, 404, "no such group").toBytes();
        if (g.members.add(user)) sys(g.owner, user, SYS_GROUP, OP_JOINED, g, verify);
        return res(v, 0, "").toBytes();
    }

    /** user, group and, for a rename, the new name; members only. */
    private byte[] modifyGroup(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        Group g = groups.get(r.i32());
        String name = r.remaining() > 0 ? r.str() : null;
        if (g == null) return res(v, 404, "no such group").toBytes();
        if (!g.members.contains(user)) return res(v, 403, "not a member").toBytes();
        if (name != null) g.name = name;
        return res(v, 0, "").toBytes();
    }

    /** owner, i16 n x (group, added ids, removed ids); the group's owner only. */
    private byte[] updateMembers(StandInServer.Conn c, Frames.Reader r, int v) {
        int owner = r.i32();
        int n = r.u16();
        List<Object[]> changes = new ArrayList<Object[]>();
        for (int i = 0; i < n; i++) changes.add(new Object[] { r.i32(), ints(r), ints(r) });
        for (Object[] ch : changes) {
            Group g = groups.get((Integer) ch[0]);
            if (g == null) return res(v, 404, "no such group " + ch[0]).toBytes();
            if (g.owner != owner || owner != c.imUserId) return res(v, 403, "not the owner of " + g.id).toBytes();
            for (int m : (int[]) ch[1]) if (!known(m)) return res(v, 404, "unknown user " + m).toBytes();
        }
        for (Object[] ch : changes) {
            Group g = groups.get((Integer) ch[0]);
            for (int m : (int[]) ch[1]) g.members.add(m);
            for (int m : (int[]) ch[2]) if (m != g.owner) g.members.remove(m);
        }
        return res(v, 0, "").toBytes();
    }

    /** user, group, new owner (taken when the owner leaves and it is a member). */
    private byte[] quitGroup(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        Group g = groups.get(r.i32());
        int newOwner = r.i32();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        if (g == null) return res(v, 404, "no such group").toBytes();
        if (!g.members.remove(user)) return res(v, 403, "not a member").toBytes();
        if (g.owner == user) {
            synchronized (g.members) {
                g.owner = g.members.contains(newOwner) ? newOwner : g.members.isEmpty() ? 0 : g.members.iterator().next();
            }
        }
        return res(v, 0, "").toBytes();
    }

    // ---------------------------------------------------------------- users

    /** user, string, device id, status byte, byte, device id. */
    private byte[] userStatus(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        r.str();
        r.str();
        int st = r.i8();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        status.put(user, st);
        return res(v, 0, "").toBytes();
    }

    /** One property value as UserInfoSerializeUtil reads it; ids it has no case for carry nothing. */
    private void prop(Frames.Writer w, int id, int user) {
        if (id == 4) {
            byte[] p = photos.get(user);
            w.i32(p == null ? 0 : p.length).bytes(p == null ? new byte[0] : p);
        } else if (id >= 1 && id <= 46 || id == 51) {
            String s = id == 2 ? signatures.get(user) : id == 23 ? server.phoneOf(user) : id == 34 ? "" + user
                    : id == 38 ? im.nick(user) : id == 39 && status.containsKey(user) ? "" + status.get(user) : "";
            w.str(s);
        }
    }

    /** i8 id type, i32 n + property ids, then the users' info. */
    private Frames.Writer users(int v, int idType, byte[] props, int[] ids) {
        for (int id : ids) if (!known(id)) return res(v, 404, "unknown user " + id);
        return infos(res(v, 0, "").i8(idType).i32(props.length).bytes(props), props, ids);
    }

    /** i16 users x (i32 id, i16 0, one value per property). */
    private Frames.Writer infos(Frames.Writer w, byte[] props, int[] ids) {
        w.i16(ids.length);
        for (int id : ids) {
            w.i32(id).i16(0);
            for (byte p : props) prop(w, p, id);
        }
        return w;
    }

    /** ReqCommByteMsgData (user, props) or ReqAnonyUserInfoData (user, version, props, ids, id type, info type). */
    private byte[] userInfo(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        int n = r.i32();
        if (r.remaining() == n) return users(v, 0, r.bytes(n), new int[] { user }).toBytes();
        return anonyInfo(user, r, v);
    }

    private byte[] anonyInfo(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        r.i32();
        return anonyInfo(user, r, v);
    }

    /** Rest of ReqAnonyUserInfoData after the version: props, ids (none: the user), id type, info type. */
    private byte[] anonyInfo(int user, Frames.Reader r, int v) {
        byte[] props = r.bytes(r.i32());
        int[] ids = ints(r);
        int idType = r.i8();
        return users(v, idType, props, ids.length == 0 ? new int[] { user } : ids).toBytes();
    }

    /** ReqEditSignatureData: user, operation, signature. */
    private byte[] signature(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        r.i8();
        String sig = r.str();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        signatures.put(user, sig);
        return res(v, 0, "").toBytes();
    }

    /** ReponseAnonyUserObject: the other IM users online, i16 n x (id, name, company, signature, memo, other). */
    private byte[] anonyList(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        Set<Integer> online = new LinkedHashSet<Integer>();
        for (StandInServer.Conn o : server.connections())
            if (o.isOpen() && o.imUserId != 0 && o.imUserId != user) online.add(o.imUserId);
        Frames.Writer w = res(v, 0, "").i16(online.size());
        for (int id : online) {
            String sig = signatures.get(id);
            w.i32(id).str(im.nick(id)).str("").str(sig == null ? "" : sig).str("").str("");
        }
        return w.toBytes();
    }

    /** ReqUserMailData: the user's id. */
    private byte[] mailInfo(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        return known(user) ? res(v, 0, "").toBytes() : res(v, 404, "unknown user " + user).toBytes();
    }

    /** ReqAddFriendConfMsgData with photo: user, target, operation, i32 length + bytes. */
    private byte[] setPhoto(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        r.i32();
        r.i8();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        if (r.remaining() < 4) return res(v, 3, "no photo").toBytes();
        photos.put(user, r.bytes(r.i32()));
        return res(v, 0, "").toBytes();
    }

    /** asking user, user whose photo. Reply (ResponseUserPhoto): i32 length + bytes. */
    private byte[] getPhoto(StandInServer.Conn c, Frames.Reader r, int v) {
        r.i32();
        int user = r.i32();
        if (!known(user)) return res(v, 404, "unknown user " + user).toBytes();
        byte[] p = photos.get(user);
        return res(v, 0, "").i32(p == null ? 0 : p.length).bytes(p == null ? new byte[0] : p).toBytes();
    }

    // ---------------------------------------------------------------- history and system messages

    /**
     * ReqHistoryMsgData: user, partner, start time, count. Items (HistoryMsgData): date, sequence,
     * chat type, sender, receiver, time, tag, body. The query form (1111/1804, ResponseHistoryMsg)
     * has no return code: i32 user, items.
     */
    private byte[] history(StandInServer.Conn c, Frames.Reader r, int v, boolean query) {
        int user = r.i32(), partner = r.i32();
        String from = r.str();
        int count = r.i16();
        List<ImService.Msg> items = new ArrayList<ImService.Msg>();
        String err = user != c.imUserId ? "not the IM user of this connection" : !known(partner) ? "unknown user " + partner : null;
        if (err == null) {
            synchronized (im.sent) {
                for (ImService.Msg m : im.sent)
                    if (items.size() < count && m.time.compareTo(from) >= 0
                            && (m.sender == user && m.recv == partner || m.sender == partner && m.recv == user)) items.add(m);
            }
        }
        Frames.Writer w = query ? head(v).i32(user) : err != null ? res(v, 404, err) : res(v, 0, "");
        if (!query && err != null) return w.toBytes();
        w.i16(items.size());
        int seq = 0;
        for (ImService.Msg m : items)
            w.str(m.time.substring(0, 8)).i32(++seq).i8(1).i32(m.sender).i32(m.recv).str(m.time).str(m.tag).str(m.body);
        return w.toBytes();
    }

    /** ReqCommIntStrMsgData: user, start time. Items (SysMsgData) from that time on. */
    private byte[] offlineSys(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32();
        String from = r.str();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        List<Sys> list = new ArrayList<Sys>();
        synchronized (sysOf(user)) {
            for (Sys s : sysOf(user)) if (s.time.compareTo(from) >= 0) list.add(s);
        }
        Frames.Writer w = res(v, 0, "").i16(list.size());
        for (Sys s : list)
            w.i32(s.id).i32(s.sender).str(im.nick(s.sender)).str(s.time).i16(s.type).i16(s.op).i16(0)
                    .i32(s.group).str(s.groupName).str(s.body);
        return w.toBytes();
    }

    /** ReqCommIntStrMsgData: user, message id; the message is taken off the user's list. */
    private byte[] confirmSys(StandInServer.Conn c, Frames.Reader r, int v) {
        int user = r.i32(), id = r.i32();
        byte[] e = notOwn(c, v, user);
        if (e != null) return e;
        synchronized (sysOf(user)) {
            for (Sys s : sysOf(user))
                if (s.id == id) return sysOf(user).remove(s) ? res(v, 0, "").toBytes() : null;
        }
        return res(v, 404, "no system message " + id).toBytes();
    }
}
