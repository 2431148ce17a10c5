// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the campaign steps and their details, the school sign-up, the free-book delivery address and
// the family library (one set up makes the user's library run), each answered from this
// in-memory state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CampaignService {
    /** A campaign's steps in order: intro, books, code, address, publish, summary. */
    static final int[] STEPS = { 88, 1, 2, 3, 4, 99 };
    /** nextstep for a wrong campaign code, as ActCodeActivity reads it. */
    public static final int ERR_CODE = -20;
    /** SaveAddr's errCode for a second sign-up, as SchoolAddressActivity reads it. */
    public static final int ERR_SIGNED_UP = 307;

    final Map<String, Integer> place = new ConcurrentHashMap<String, Integer>();
    final Map<String, JsonObject> stored = new ConcurrentHashMap<String, JsonObject>();

    CampaignService(StandInServer server, final AppService app) {
        server.onJson(1006, 1711, (c, req, extra) -> nextStep(StandInServer.params(req)));
        server.onJson(1006, 1712, (c, req, extra) -> {
            long act = StandInServer.num(StandInServer.params(req), "actid");
            if (act <= 0) return StandInServer.error(-1, "no such campaign");
            JsonObject r = new JsonObject();
            r.addProperty("bannerpic", "act/" + act + ".png");
            r.addProperty("desctitle", "Campaign " + act);
            r.addProperty("sharetext", "Join campaign " + act + " and get a free book");
            return StandInServer.ok(r);
        });
        server.onJson(1006, 1724, (c, req, extra) -> {
            JsonObject p = StandInServer.params(req);
            if (StandInServer.num(p, "GetUserID") <= 0 || !filled(p, "GetMobile", "GetName", "GetAddress", "Province")) {
                return StandInServer.error(-1, "address incomplete");
            }
            stored.put("shipping/" + StandInServer.num(p, "GetUserID") + "/" + StandInServer.num(p, "BookID"), p);
            return StandInServer.ok(new JsonObject());
        });
        server.onJson(1006, 1725, (c, req, extra) -> {
            JsonObject p = StandInServer.params(req);
            if (StandInServer.num(p, "UserID") <= 0 || !filled(p, "SchoolName", "Grade", "StudentName")) {
                return StandInServer.error(-1, "sign-up incomplete");
            }
            String key = "school/" + StandInServer.num(p, "UserID") + "/" + StandInServer.num(p, "ActID");
            if (stored.containsKey(key)) return StandInServer.error(ERR_SIGNED_UP, "signed up already");
            stored.put(key, p);
            return StandInServer.ok(new JsonObject());
        });
        server.onJson(1006, 1726, (c, req, extra) -> {
            long act = StandInServer.num(StandInServer.params(req), "ActID");
            if (act <= 0) return StandInServer.error(-1, "no such campaign");
            JsonArray schools = new JsonArray();
            for (String s : schoolsOf(act)) {
                JsonObject o = new JsonObject();
                o.addProperty("schoolName", s);
                schools.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("schoolInfoList", schools);
            return StandInServer.ok(r);
        });
        server.onJson(1006, 1753, (c, req, extra) -> {
            JsonObject p = StandInServer.params(req);
            String key = "library/" + StandInServer.num(p, "userid");
            if (StandInServer.num(p, "userid") <= 0) return StandInServer.error(-1, "no user");
            if (StandInServer.num(p, "edittype") == 0) {
                if (!filled(p, "storename", "storeaddress")) return StandInServer.error(-1, "library incomplete");
                JsonObject store = new JsonObject();
                for (String f : new String[] { "storeaddress", "storename", "storetype" }) store.add(f, p.get(f));
                stored.put(key, store);
                app.libraries.add((int) StandInServer.num(p, "userid"));
            }
            JsonObject store = stored.get(key);
            if (store == null) return StandInServer.error(1, "no library");
            JsonObject r = new JsonObject();
            r.add("bookstore", store);
            return StandInServer.ok(r);
        });
    }

    /** The 6-digit code that lets a user past a campaign's code step. */
    public static String codeOf(long actId) {
        return String.valueOf(100000 + actId * 7919 % 900000);
    }

    /** The schools a campaign signs up in. */
    public static String[] schoolsOf(long actId) {
        return new String[] { "Sunshine " + actId + " 幼儿园", "No." + actId + " 小学" };
    }

    /** The address form of a campaign: 0 a delivery address, 1 school, 2 company, 3 district. */
    public static int addrTypeOf(long actId) {
        return (int) (actId % 4);
    }

    /** The user's place in the campaign (a first request joins at the step it names, or at the
     *  first; a guest always gets the first): moves on from curstep when it is the user's place
     *  and the step got what it needs (a book, the code, a filled address); else the place stays. */
    private JsonObject nextStep(JsonObject p) {
        long act = StandInServer.num(p, "actid");
        long user = StandInServer.num(p, "userid");
        JsonObject res = new JsonObject();
        if (act <= 0) {
            res.addProperty("nextstep", -2);
            return StandInServer.ok(res);
        }
        String key = user + "/" + act;
        int cur = (int) StandInServer.num(p, "curstep");
        int at = place.containsKey(key) ? place.get(key) : STEPS[0];
        for (int step : STEPS) if (!place.containsKey(key) && step == cur) at = cur; // joins at the step it names
        int next = user <= 0 ? STEPS[0] : at; // a guest gets the first step and keeps no place
        if (user > 0 && cur == at) {
            if (cur == 2 && !codeOf(act).equalsIgnoreCase(StandInServer.str(p, "actcode") == null ? "" : StandInServer.str(p, "actcode"))) {
                next = ERR_CODE;
            } else if (cur == 99) {
                next = 0;
            } else if ((cur != 1 || StandInServer.num(p, "bookid") > 0) && (cur != 3 || addressFilled(p.get("addrdata")))) {
                for (int i = 0; i < STEPS.length - 1; i++) if (STEPS[i] == cur) next = STEPS[i + 1];
            }
        }
        if (next > 0 && user > 0) place.put(key, next);
        res.addProperty("nextstep", next);
        JsonObject addr = new JsonObject();
        addr.addProperty("addrtype", addrTypeOf(act));
        addr.addProperty("schooltype", 1);
        addr.addProperty("editable", 1);
        for (String f : new String[] { "name", "region", "address", "getProvince", "getCity" }) addr.addProperty(f, "");
        res.add("addrdata", addr);
        return StandInServer.ok(res);
    }

    private static boolean addressFilled(JsonElement e) {
        return e != null && e.isJsonObject() && filled(e.getAsJsonObject(), "recvname", "getProvince", "address");
    }

    static boolean filled(JsonObject o, String... keys) {
        for (String k : keys) {
            String v = StandInServer.str(o, k);
            if (v == null || v.trim().isEmpty()) return false;
        }
        return true;
    }
}
