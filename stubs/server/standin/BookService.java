// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// publishing books. A small catalogue (in AppService.books, which the HTTP search also reads)
// answers the book lookups by ISBN, name and id; publishing stores the book among the user's
// published books (AppService.published) or family library (AppService.library); a manual entry
// adds a new book with its cover, which the HTTP port then serves at cover/<id>.png.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class BookService {
    /** The lookup found nothing; the screens read it as "no such book". */
    static final int ERR_NOT_FOUND = 202;
    /** The user has published (or put into the family library) this book already. */
    static final int ERR_ALREADY = 301;
    static final int PAGE_SIZE = 10;

    private final StandInServer server;
    private final AppService app;
    private final AtomicInteger nextId = new AtomicInteger(1001);
    private final Map<Integer, byte[]> covers = new ConcurrentHashMap<Integer, byte[]>();

    BookService(StandInServer server, AppService app) {
        this.server = server;
        this.app = app;
        String[][] catalogue = {
            { "小王子", "圣埃克苏佩里", "9787020042494", "22.0", "飞行员在沙漠里遇见了来自另一个星球的小王子。" },
            { "夏洛的网", "E.B.怀特", "9787532739974", "18.0", "小猪威尔伯和蜘蛛夏洛的友谊。" },
            { "猜猜我有多爱你", "山姆·麦克布雷尼", "9787533259563", "32.8", "大兔子和小兔子比谁的爱更多。" },
        };
        for (String[] b : catalogue) add(b[0], b[1], b[2], b[3], b[4]);
        for (int i = 1; i <= 12; i++) {
            add("神奇校车" + i, "乔安娜·柯尔", String.format("97875365%05d", i), "15.0", "卷毛老师带着全班坐校车去探险，第" + i + "册。");
        }
        server.onJson(1006, 1731, (c, req, extra) -> listBooks(StandInServer.params(req)));
        server.onJson(1006, 1733, (c, req, extra) -> publish(req));
        server.onJson(1006, 1751, (c, req, extra) -> toLibrary(StandInServer.params(req)));
        app.http.createContext("/cover/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String name = ex.getRequestURI().getPath().substring("/cover/".length());
                byte[] body = name.matches("\\d+\\.png") ? covers.get(Integer.valueOf(name.replace(".png", ""))) : null;
                StandInServer.send(ex, body);
            }
        });
    }

    private String[] add(String name, String author, String isbn, String price, String summary) {
        String[] b = { "" + nextId.getAndIncrement(), name, author, isbn, price, summary };
        app.books.add(b);
        return b;
    }

    private String[] find(int index, String value) {
        synchronized (app.books) {
            for (String[] b : app.books) if (value != null && value.equals(b[index])) return b;
        }
        return null;
    }

    private static JsonObject json(String[] b) {
        JsonObject o = new JsonObject();
        o.addProperty("bookid", Long.parseLong(b[0]));
        o.addProperty("name", b[1]);
        o.addProperty("author", b[2]);
        o.addProperty("price", b.length > 4 ? Float.parseFloat(b[4]) : 0f);
        o.addProperty("conintro", b.length > 5 ? b[5] : "");
        o.addProperty("coverid", "cover/" + b[0] + ".png");
        return o;
    }

    /** By ISBN or id: the one book (202 if none); by name: the page (counting from 0) of books whose name holds it. */
    private JsonObject listBooks(JsonObject p) {
        String type = StandInServer.str(p, "searchType");
        JsonArray list = new JsonArray();
        JsonObject res = new JsonObject();
        if ("BOOKNAME".equals(type)) {
            String name = StandInServer.str(p, "bookname");
            int skip = (p.has("pagenumber") ? p.get("pagenumber").getAsInt() : 0) * PAGE_SIZE, found = 0;
            synchronized (app.books) {
                for (String[] b : app.books) {
                    if (name == null || !b[1].contains(name)) continue;
                    if (found++ >= skip && list.size() < PAGE_SIZE) list.add(json(b));
                }
            }
            if (found == 0) return StandInServer.error(ERR_NOT_FOUND, "no book has this name");
            res.addProperty("searchType", "BOOKNAME");
        } else {
            String[] b = "BOOKID".equals(type) ? find(0, StandInServer.str(p, "bookid"))
                    : find(3, StandInServer.str(p, "isbn"));
            if (b == null) return StandInServer.error(ERR_NOT_FOUND, "no such book");
            res.add("book", json(b));
            list.add(json(b));
            if ("ISBN".equals(type)) res.addProperty("searchType", "ISBN");
        }
        res.add("bookList", list);
        return StandInServer.ok(res);
    }

    /** ISBN: the catalogue book bookId; ESTABLISH: a new book from the fields and the cover bytes. */
    private JsonObject publish(JsonObject req) {
        JsonObject r = publishOrError(req), res = new JsonObject();
        // The manual entry screen reads results.bookId whatever the code.
        res.addProperty("bookId", 0);
        if (!r.has("results")) r.add("results", res);
        return r;
    }

    private JsonObject publishOrError(JsonObject req) {
        JsonObject p = StandInServer.params(req);
        int user = p.has("userID") ? p.get("userID").getAsInt() : 0;
        if (server.phoneOf(user) == null) return StandInServer.error(StandInServer.ERR_NO_USER, "not logged in");
        String[] b;
        if ("ESTABLISH".equals(StandInServer.str(p, "type"))) {
            String name = StandInServer.str(p, "bookname");
            if (name == null || name.isEmpty()) return StandInServer.error(1, "bookname missing");
            String isbn = StandInServer.str(p, "isbn");
            b = add(name, "", isbn == null ? "" : isbn,
                    String.valueOf(p.has("price") ? p.get("price").getAsFloat() : 0f), StandInServer.str(p, "conintro"));
            JsonElement img = req.get("imgcontent");
            if (img != null && img.isJsonArray()) {
                byte[] bytes = new byte[img.getAsJsonArray().size()];
                for (int i = 0; i < bytes.length; i++) bytes[i] = img.getAsJsonArray().get(i).getAsByte();
                covers.put(Integer.valueOf(b[0]), bytes);
            }
        } else {
            b = find(0, StandInServer.str(p, "bookId"));
            if (b == null) return StandInServer.error(ERR_NOT_FOUND, "no such book");
        }
        if (!store(app.published, user, Integer.parseInt(b[0]))) return StandInServer.error(ERR_ALREADY, "published already");
        JsonObject res = new JsonObject();
        res.addProperty("bookId", Long.parseLong(b[0]));
        return StandInServer.ok(res);
    }

    /** The catalogue book with this ISBN into the user's family library. */
    private JsonObject toLibrary(JsonObject p) {
        int user = p.has("userid") ? p.get("userid").getAsInt() : 0;
        String[] b = find(3, StandInServer.str(p, "isbn"));
        JsonObject res = new JsonObject(), r;
        res.addProperty("isbn", StandInServer.str(p, "isbn"));
        if (b != null) res.addProperty("bookname", b[1]);
        if (server.phoneOf(user) == null) {
            r = StandInServer.error(StandInServer.ERR_NO_USER, "not logged in");
        } else if (b == null) {
            r = StandInServer.error(ERR_NOT_FOUND, "no such book");
        } else {
            r = store(app.library, user, Integer.parseInt(b[0])) ? StandInServer.ok(res)
                    : StandInServer.error(ERR_ALREADY, "in the library already");
        }
        // The scan tab reads results whatever the code.
        r.add("results", res);
        return r;
    }

    private static boolean store(Map<Integer, List<Integer>> books, int user, int bookId) {
        List<Integer> mine = books.get(user);
        if (mine == null) {
            books.putIfAbsent(user, new ArrayList<Integer>());
            mine = books.get(user);
        }
        synchronized (mine) {
            if (mine.contains(bookId)) return false;
            mine.add(bookId);
            return true;
        }
    }
}
