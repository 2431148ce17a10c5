// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the app's own JSON commands (device report, logs) and an HTTP port for the
// book search, each answered from this in-memory state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AppService {
    final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());
    final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    /** The catalogue: id, name, author, ISBN and, for the books BookService holds, price and summary. */
    final List<String[]> books = Collections.synchronizedList(new ArrayList<String[]>());
    /** Each user's published books and family-library books (book ids), kept by BookService. */
    final Map<Integer, List<Integer>> published = new ConcurrentHashMap<Integer, List<Integer>>();
    final Map<Integer, List<Integer>> library = new ConcurrentHashMap<Integer, List<Integer>>();
    /** Each user's borrowed books (book ids); users whose library runs (set up through CampaignService). */
    final Map<Integer, List<Long>> borrowed = new ConcurrentHashMap<Integer, List<Long>>();
    final Set<Integer> libraries = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    final HttpServer http;

    AppService(StandInServer server) throws IOException {
        StandInServer.JsonHandler log = (c, req, extra) -> {
            logs.add(req);
            return StandInServer.ok(new JsonObject());
        };
        server.onJson(1006, 1601, log);
        server.onJson(1006, 1602, log);
        server.onJson(1005, 1011, (c, req, extra) -> {
            JsonObject p = StandInServer.params(req);
            devices.put(StandInServer.str(p, "deviceNum"), String.valueOf(StandInServer.str(p, "channelNum")));
            return StandInServer.ok(new JsonObject());
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/searchbook/book.do", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = search(ex.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
                StandInServer.send(ex, body);
            }
        });
        http.start();
    }

    /** Books whose name holds the bookname parameter, ten to a page (page counts from 1). */
    private JsonObject search(String query) throws IOException {
        String name = "";
        int page = 1;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String v = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("bookname")) name = v;
            if (kv[0].equals("page") && !v.isEmpty()) page = Integer.parseInt(v);
        }
        JsonArray array = new JsonArray();
        int skip = (page - 1) * 10;
        synchronized (books) {
            for (String[] b : books) {
                if (!b[1].contains(name) || skip-- > 0 || array.size() >= 10) continue;
                JsonObject o = new JsonObject();
                o.addProperty("bookID", Integer.parseInt(b[0]));
                o.addProperty("bookName", b[1]);
                o.addProperty("author", b[2]);
                o.addProperty("ISBN", b[3]);
                o.addProperty("picURL", "cover/" + b[0] + ".png");
                o.addProperty("holdID", 0);
                array.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("array", array);
        return r;
    }
}
