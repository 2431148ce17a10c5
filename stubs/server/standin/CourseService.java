// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the reading courses. It holds the texts (each with its page images), the child's grade of each
// user, comments and favours, the course-work tags, the works users publish with their photos,
// and single course photos uploaded as a stream; the page images and work photos are served on
// the stand-in's HTTP port (the app's image host maps there).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class CourseService {
    /** The image host the app's image URLs name; ServerSetting maps it to the HTTP port. */
    static final String IMAGE_HOST = "http://203.0.113.16";
    /** errCode of a favour query when the user has not favoured the text. */
    public static final int NOT_FAVOURED = 202;
    public static final int ERR_UNKNOWN = 404;
    public static final int ERR_BAD_PARAMS = 1;

    /** A course work: its text, photos and where it was published. */
    public static final class Work {
        public long showId, userId, textId;
        public String title;
        public double latitude, longitude;
        public int showType;
        public final List<Integer> labels = new ArrayList<Integer>();
        public final List<byte[]> photos = Collections.synchronizedList(new ArrayList<byte[]>());
    }

    private final Map<Long, String> texts = new ConcurrentHashMap<Long, String>();
    private final Map<Long, Integer> pages = new ConcurrentHashMap<Long, Integer>();
    private final Map<Long, int[]> children = new ConcurrentHashMap<Long, int[]>();   // user -> gender, grade
    private final Map<String, List<String>> comments = new ConcurrentHashMap<String, List<String>>();
    private final Set<String> favours = Collections.synchronizedSet(new HashSet<String>());
    private final Map<Long, Work> works = new ConcurrentHashMap<Long, Work>();
    private final List<JsonObject> tasks = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<Integer, String> tags = new ConcurrentHashMap<Integer, String>();
    private final AtomicLong nextShowId = new AtomicLong(1);

    CourseService(final StandInServer server, HttpServer http) {
        tags.put(1, "Drawing");
        tags.put(2, "Writing");
        tags.put(3, "Handcraft");
        server.onJson(1006, 1713, (c, req, extra) -> childInfo(StandInServer.params(req)));
        server.onJson(1006, 1715, (c, req, extra) -> topic(StandInServer.params(req)));
        server.onJson(1006, 1742, (c, req, extra) -> comment(StandInServer.params(req)));
        server.onJson(1006, 1732, (c, req, extra) -> pages(StandInServer.params(req)));
        server.onJson(1006, 1531, (c, req, extra) -> tagList());
        server.onJson(1006, 1530, (c, req, extra) -> publish(StandInServer.params(req)));
        server.onJson(1006, 1773, (c, req, extra) -> uploadImg(req));
        server.onJson(1006, 1532, (c, req, extra) -> shareInfo(StandInServer.params(req)));
        server.onJson(1006, 1207, (c, req, extra) -> {
            JsonObject reply = server.upload(req, extra);
            if (reply.get("errCode").getAsInt() == 0) tasks.add(reply.getAsJsonObject("results"));
            return reply;
        });
        http.createContext("/ctx/", ex -> StandInServer.send(ex, pageImage(ex.getRequestURI().getPath())));
        http.createContext("/workshow/pic/", ex -> StandInServer.send(ex, workPhoto(ex.getRequestURI().getPath())));
    }

    /** Adds a text (a course) with its title and number of page images. */
    public void addText(long textId, String title, int pageCount) {
        texts.put(textId, title);
        pages.put(textId, pageCount);
    }

    /** The comments on a text (commentType 1) or a work (2), oldest first. */
    public List<String> comments(int commentType, long id) {
        List<String> l = comments.get(commentType + "/" + id);
        return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
    }

    public boolean favoured(long userId, long textId) { return favours.contains(userId + "/" + textId); }

    /** The grade stored for this user's child, 0 when none was sent. */
    public int childGrade(long userId) {
        int[] c = children.get(userId);
        return c == null ? 0 : c[1];
    }

    /** The works of a user on a text, as the works list shows them. */
    public List<Work> works(long userId, long textId) {
        List<Work> list = new ArrayList<Work>();
        for (Work w : works.values()) {
            if (w.userId == userId && w.textId == textId) list.add(w);
        }
        return list;
    }

    /** The stream uploads of course photos: size, md5 and their params (textid, userid). */
    public List<JsonObject> tasks() { return new ArrayList<JsonObject>(tasks); }

    private JsonObject childInfo(JsonObject p) {
        long user = p.has("userid") ? p.get("userid").getAsLong() : 0;
        if (user <= 0) return StandInServer.error(-1, "no user");
        if (p.has("edittype") && p.get("edittype").getAsInt() == 0) {
            children.put(user, new int[] { p.has("gender") ? p.get("gender").getAsInt() : 0, p.get("grade").getAsInt() });
        }
        int[] c = children.get(user);
        JsonObject res = new JsonObject();
        res.addProperty("gender", c == null ? 0 : c[0]);
        res.addProperty("grade", c == null ? 0 : c[1]);
        return StandInServer.ok(res);
    }

    private JsonObject topic(JsonObject p) {
        long id = p.has("contentid") ? p.get("contentid").getAsLong() : 0;
        String title = texts.get(id);
        if (title == null) return StandInServer.error(ERR_UNKNOWN, "no such text");
        JsonObject res = new JsonObject();
        res.addProperty("contentpicture", IMAGE_HOST + "/ctx/" + id + "/1.png");
        res.addProperty("contenttitle", title);
        res.addProperty("sharecontent", "Read \"" + title + "\" with us");
        return StandInServer.ok(res);
    }

    /** edittype 1 comments, 0 favours, 2 cancels the favour, 3 asks whether it is favoured. */
    private JsonObject comment(JsonObject p) {
        long user = p.has("userid") ? p.get("userid").getAsLong() : 0;
        long id = p.has("textid") ? p.get("textid").getAsLong() : 0;
        int type = p.has("commenttype") ? p.get("commenttype").getAsInt() : 0;
        boolean known = type == 2 ? works.containsKey(id) : texts.containsKey(id);   // 0 articles, 1 courses
        if (user <= 0 || !known) return StandInServer.error(ERR_UNKNOWN, "no such user or text");
        String key = user + "/" + id;
        switch (p.has("edittype") ? p.get("edittype").getAsInt() : -1) {
        case 1:
            String text = StandInServer.str(p, "comment");
            if (text == null || text.trim().isEmpty()) return StandInServer.error(ERR_BAD_PARAMS, "empty comment");
            List<String> l = comments.get(type + "/" + id);
            if (l == null) {
                comments.putIfAbsent(type + "/" + id, Collections.synchronizedList(new ArrayList<String>()));
                l = comments.get(type + "/" + id);
            }
            l.add(text);
            break;
        case 0:
            favours.add(key);
            break;
        case 2:
            if (!favours.remove(key)) return StandInServer.error(NOT_FAVOURED, "not favoured");
            break;
        case 3:
            if (!favours.contains(key)) return StandInServer.error(NOT_FAVOURED, "not favoured");
            break;
        default:
            return StandInServer.error(ERR_BAD_PARAMS, "unknown edittype");
        }
        return StandInServer.ok(new JsonObject());
    }

    private JsonObject pages(JsonObject p) {
        long id = p.has("txtid") ? p.get("txtid").getAsLong() : 0;
        Integer n = pages.get(id);
        if (n == null) return StandInServer.error(ERR_UNKNOWN, "no such text");
        JsonArray list = new JsonArray();
        for (int i = 1; i <= n; i++) {
            JsonObject page = new JsonObject();
            page.addProperty("contentpic", IMAGE_HOST + "/ctx/" + id + "/" + i + ".png");
            list.add(page);
        }
        JsonObject res = new JsonObject();
        res.add("ctxcontents", list);
        return StandInServer.ok(res);
    }

    private JsonObject tagList() {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> t : tags.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("labelid", t.getKey());
            o.addProperty("labelname", t.getValue());
            list.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("labellist", list);
        return StandInServer.ok(res);
    }

    private JsonObject publish(JsonObject p) {
        long user = p.has("userid") ? p.get("userid").getAsLong() : 0;
        long text = p.has("txtID") ? p.get("txtID").getAsLong() : 0;
        if (user <= 0) return StandInServer.error(ERR_BAD_PARAMS, "no user");
        if (text != 0 && !texts.containsKey(text)) return StandInServer.error(ERR_UNKNOWN, "no such text");
        Work w = new Work();
        w.showId = nextShowId.getAndIncrement();
        w.userId = user;
        w.textId = text;
        w.title = StandInServer.str(p, "showtitle");
        w.latitude = p.has("latitude") ? p.get("latitude").getAsDouble() : 0;
        w.longitude = p.has("lontitude") ? p.get("lontitude").getAsDouble() : 0;
        w.showType = p.has("showtype") ? p.get("showtype").getAsInt() : 0;
        JsonElement labels = p.get("labellist");
        if (labels != null && labels.isJsonArray()) {
            for (JsonElement l : labels.getAsJsonArray()) {
                int id = l.getAsJsonObject().get("labelid").getAsInt();
                if (!tags.containsKey(id)) return StandInServer.error(ERR_BAD_PARAMS, "unknown tag");
                w.labels.add(id);
            }
        }
        works.put(w.showId, w);
        JsonObject res = new JsonObject();
        res.addProperty("showid", w.showId);
        return StandInServer.ok(res);
    }

    /** One photo of a work: its bytes travel in imgcontent, their count in params.imglen. */
    JsonObject uploadImg(JsonObject req) {
        JsonObject p = StandInServer.params(req);
        Work w = works.get(p.has("productid") ? p.get("productid").getAsLong() : 0);
        JsonElement content = req.get("imgcontent");
        if (w == null) return StandInServer.error(ERR_UNKNOWN, "no such work");
        if (content == null || !content.isJsonArray()) return StandInServer.error(ERR_BAD_PARAMS, "no image");
        JsonArray a = content.getAsJsonArray();
        byte[] img = new byte[a.size()];
        for (int i = 0; i < img.length; i++) img[i] = a.get(i).getAsByte();
        if (!p.has("imglen") || p.get("imglen").getAsInt() != img.length) return StandInServer.error(ERR_BAD_PARAMS, "imglen differs");
        w.photos.add(img);
        return StandInServer.ok(new JsonObject());
    }

    private JsonObject shareInfo(JsonObject p) {
        Work w = works.get(p.has("showid") ? p.get("showid").getAsLong() : 0);
        if (w == null) return StandInServer.error(ERR_UNKNOWN, "no such work");
        JsonObject res = new JsonObject();
        res.addProperty("showtitle", w.title);
        res.addProperty("showcontent", w.textId == 0 ? w.title : w.title + " - " + texts.get(w.textId));
        res.addProperty("picurl", w.photos.isEmpty() ? "" : "/workshow/pic/" + w.showId + "_0.jpg");
        return StandInServer.ok(res);
    }

    /** /ctx/<text>/<page>.png: a page image with its number, or null. */
    private byte[] pageImage(String path) throws IOException {
        String[] part = path.substring("/ctx/".length()).replace(".png", "").split("/");
        Integer n = part.length == 2 ? pages.get(Long.parseLong(part[0])) : null;
        int page = n == null ? 0 : Integer.parseInt(part[1]);
        if (page < 1 || page > n) return null;
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.BLACK);
        g.drawString(texts.get(Long.parseLong(part[0])) + " " + page, 10, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** /workshow/pic/<show>_<n>.jpg: a stored photo of a work, or null. */
    private byte[] workPhoto(String path) {
        String[] part = path.substring("/workshow/pic/".length()).replace(".jpg", "").split("_");
        Work w = part.length == 2 ? works.get(Long.parseLong(part[0])) : null;
        int i = w == null ? -1 : Integer.parseInt(part[1]);
        return i < 0 || i >= w.photos.size() ? null : w.photos.get(i);
    }
}
