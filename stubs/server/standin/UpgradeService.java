// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the app's version check (version.do) answers the release it was last given, and the release's
// file is served from this HTTP port (the download URL names the host the check was asked on).
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UpgradeService {
    private static final String FILES = "/release/";
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger checks = new AtomicInteger();
    private final AtomicInteger downloads = new AtomicInteger();
    private volatile String[] release;   // version, minComp, content, file name

    UpgradeService(HttpServer http) {
        http.createContext("/version.do", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                checks.incrementAndGet();
                String[] r = release;
                if (r == null) {
                    StandInServer.send(ex, null);
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("version", r[0]);
                o.addProperty("minComp", r[1]);
                o.addProperty("content", r[2]);
                o.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + FILES + r[3]);
                StandInServer.send(ex, o.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext(FILES, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] data = files.get(ex.getRequestURI().getPath().substring(FILES.length()));
                if (data != null) downloads.incrementAndGet();
                StandInServer.send(ex, data);
            }
        });
    }

    /** Makes this the release the version check answers, its file served under fileName. */
    public void release(String version, String minComp, String content, String fileName, byte[] data) {
        files.put(fileName, data);
        release = new String[] { version, minComp, content, fileName };
    }

    /** Version checks asked so far. */
    public int checks() { return checks.get(); }

    /** Release files served so far. */
    public int downloads() { return downloads.get(); }
}
