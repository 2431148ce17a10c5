// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the home page's commands - daily check-in, the score shop's goods and orders, the contests' share
// data - each answered from this in-memory state and the connection's logged-in user.
package standin;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class HomeService {
    static final int ERR_UNKNOWN = 1;
    static final int ERR_SOLD_OUT = 603;
    static final int ERR_SCORE_LOW = 604;
    static final int ERR_DUPLICATE = 605;
    static final int ERR_OFF_SHELF = 606;
    static final int ERR_CHECKED_IN = 607;

    /** A good of the score shop: name, picture, price in score, stock, sold count, on shelf. */
    static final class Goods {
        String name, pic;
        int price, stock, sold;
        boolean onShelf = true;
    }

    final Map<Integer, Set<LocalDate>> checkIns = new ConcurrentHashMap<Integer, Set<LocalDate>>();
    final Map<Integer, Integer> scores = new ConcurrentHashMap<Integer, Integer>();
    final Map<Integer, Goods> goods = new ConcurrentHashMap<Integer, Goods>();
    /** user/goods/phone/receiver/address of each order taken, the order's id as value */
    final Map<String, Long> orders = new ConcurrentHashMap<String, Long>();
    final Map<Integer, String[]> matches = new ConcurrentHashMap<Integer, String[]>();

    HomeService(StandInServer server) {
        server.onJson(1006, 1534, (c, req, extra) -> {
            Set<LocalDate> days = days(c);
            JsonObject res = new JsonObject();
            res.addProperty("ifcheckin", days.contains(LocalDate.now()) ? "Y" : "N");
            res.addProperty("checkintimes", days.size());
            return StandInServer.ok(res);
        });
        server.onJson(1006, 1535, (c, req, extra) -> {
            if (c.userId() == 0) return StandInServer.error(ERR_UNKNOWN, "not logged in");
            if (!days(c).add(LocalDate.now())) return StandInServer.error(ERR_CHECKED_IN, "checked in today");
            return StandInServer.ok(new JsonObject());
        });
        server.onJson(1006, 1536, (c, req, extra) -> {
            int id = num(StandInServer.params(req), "goodsid");
            Goods g = goods.get(id);
            if (g == null) return StandInServer.error(ERR_UNKNOWN, "no such goods");
            JsonObject res = new JsonObject();
            synchronized (HomeService.this) {
                res.addProperty("curScore", score(c.userId()));
                res.addProperty("goodsID", id);
                res.addProperty("goodsName", g.name);
                res.addProperty("goodsValue", g.price);
                res.addProperty("goodsPic", g.pic);
                res.addProperty("goodsState", g.onShelf ? 1 : 0);
                res.addProperty("goodsNum", g.stock);
                res.addProperty("saleCount", g.sold);
            }
            return StandInServer.ok(res);
        });
        server.onJson(1006, 1533, (c, req, extra) -> order(c.userId(), StandInServer.params(req)));
        server.onJson(1006, 1761, (c, req, extra) -> {
            String[] m = matches.get(num(StandInServer.params(req), "matchid"));
            if (m == null) return StandInServer.error(ERR_UNKNOWN, "no such contest");
            JsonObject res = new JsonObject();
            res.addProperty("matchname", m[0]);
            res.addProperty("sharepic", m[1]);
            res.addProperty("sharetext", m[2]);
            return StandInServer.ok(res);
        });
    }

    private Set<LocalDate> days(StandInServer.Conn c) {
        Set<LocalDate> days = checkIns.get(c.userId());
        if (days == null) {
            checkIns.putIfAbsent(c.userId(), ConcurrentHashMap.<LocalDate>newKeySet());
            days = checkIns.get(c.userId());
        }
        return days;
    }

    private int score(int user) {
        Integer s = scores.get(user);
        return s == null ? 0 : s;
    }

    private static int num(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsInt() : 0;
    }

    /** Takes an order of one good for its price in score, checked against the good's and the user's state. */
    private JsonObject order(int user, JsonObject p) {
        Goods g = goods.get(num(p, "goodsid"));
        if (user == 0 || g == null) return StandInServer.error(ERR_UNKNOWN, "no such user or goods");
        String key = user + "/" + num(p, "goodsid") + "/" + StandInServer.str(p, "receivertel") + "/"
                + StandInServer.str(p, "receivername") + "/" + StandInServer.str(p, "receiveraddr");
        synchronized (this) {
            if (!g.onShelf) return StandInServer.error(ERR_OFF_SHELF, "off shelf");
            if (g.stock <= 0) return StandInServer.error(ERR_SOLD_OUT, "sold out");
            if (orders.containsKey(key)) return StandInServer.error(ERR_DUPLICATE, "ordered before");
            if (score(user) < g.price) return StandInServer.error(ERR_SCORE_LOW, "score too low");
            scores.put(user, score(user) - g.price);
            g.stock--;
            g.sold++;
            long id = orders.size() + 1;
            orders.put(key, id);
            JsonObject res = new JsonObject();
            res.addProperty("recordid", id);
            return StandInServer.ok(res);
        }
    }
}
