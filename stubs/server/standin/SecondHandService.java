// Part of the stand-in for the app's backend server (tests and local runs), NOT the real server:
// the second-hand market. It keeps the product types, each user's products (name, description,
// prices, type) with their uploaded photos, served on the stand-in's HTTP port (the app's image
// host maps there), and the trades buyers open on other users' products.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SecondHandService {
    /** errCode of a request on a product that does not exist or is not the user's. */
    public static final int ERR_UNKNOWN = 404;
    /** MarketTrade errCodes: 1 no such product, 2 no such buyer or seller, 3 no such trade. */
    public static final int TRADE_NO_PRODUCT = 1, TRADE_NO_USER = 2, TRADE_NOT_FOUND = 3;
    static final String[] TYPES = { "Books", "Toys", "Clothes", "Other" };

    /** A product on the shelves: its fields as put on shelves and its photos by picture id. */
    public static final class Product {
        public long productId, saleUserId;
        public String name, desc;
        public double primePrice, transPrice;
        public int typeId;
        public final Map<Long, byte[]> photos = new ConcurrentHashMap<Long, byte[]>();
    }

    private final StandInServer server;
    private final CourseService course;
    private final Map<Long, Product> products = new ConcurrentHashMap<Long, Product>();
    private final Map<Long, JsonObject> trades = new ConcurrentHashMap<Long, JsonObject>();
    // Product ids start far above the course works' ids, as both upload their photos with 1773.
    private final AtomicLong nextProductId = new AtomicLong(800001);
    private final AtomicLong nextPictureId = new AtomicLong(1);
    private final AtomicLong nextTradeId = new AtomicLong(1);

    SecondHandService(final StandInServer server, HttpServer http, final CourseService course) {
        this.server = server;
        this.course = course;
        server.onJson(1006, 1771, (c, req, extra) -> types(StandInServer.params(req)));
        server.onJson(1006, 1772, (c, req, extra) -> info(StandInServer.params(req)));
        server.onJson(1006, 1773, (c, req, extra) -> upload(c, req));
        server.onJson(1006, 1774, (c, req, extra) -> deletePicture(c, StandInServer.params(req)));
        server.onJson(1006, 1775, (c, req, extra) -> putOnShelves(c, StandInServer.params(req)));
        server.onJson(1006, 1524, (c, req, extra) -> createTrade(c, StandInServer.params(req)));
        server.onJson(1006, 1525, (c, req, extra) -> {
            JsonObject t = trades.get(StandInServer.num(StandInServer.params(req), "tradeid"));
            return t == null ? StandInServer.error(TRADE_NOT_FOUND, "no such trade") : StandInServer.ok(t);
        });
        http.createContext("/product/pic/", ex -> StandInServer.send(ex, photo(ex.getRequestURI().getPath())));
    }

    /** The products a user has on the shelves. */
    public List<Product> productsOf(long userId) {
        List<Product> list = new ArrayList<Product>();
        for (Product p : products.values()) if (p.saleUserId == userId) list.add(p);
        return list;
    }

    public Product product(long productId) { return products.get(productId); }

    /** Puts a product of this seller on the shelves with these photos; returns its id. */
    public long addProduct(long seller, String name, double price, byte[]... photos) {
        Product product = new Product();
        product.productId = nextProductId.getAndIncrement();
        product.saleUserId = seller;
        product.name = name;
        product.desc = name;
        product.transPrice = price;
        product.typeId = 1;
        for (byte[] photo : photos) product.photos.put(nextPictureId.getAndIncrement(), photo);
        products.put(product.productId, product);
        return product.productId;
    }

    /** A trade as the app reads it (MarketTrade), or null. */
    public JsonObject trade(long tradeId) { return trades.get(tradeId); }

    /** 1771: the types, the product's own (or the first) flagged "Y". */
    private JsonObject types(JsonObject p) {
        Product product = products.get(StandInServer.num(p, "productid"));
        int selected = product == null ? 1 : product.typeId;
        JsonArray list = new JsonArray();
        for (int i = 0; i < TYPES.length; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("typeid", i + 1);
            t.addProperty("typename", TYPES[i]);
            t.addProperty("flag", i + 1 == selected ? "Y" : "N");
            list.add(t);
        }
        JsonObject res = new JsonObject();
        res.add("productTypeList", list);
        return StandInServer.ok(res);
    }

    /** 1772: a product's fields and its photos' ids and paths. */
    private JsonObject info(JsonObject p) {
        Product product = products.get(StandInServer.num(p, "productid"));
        if (product == null) return StandInServer.error(ERR_UNKNOWN, "no such product");
        JsonArray pictures = new JsonArray();
        for (long id : new TreeSet<Long>(product.photos.keySet())) {
            JsonObject pic = new JsonObject();
            pic.addProperty("pictureid", id);
            pic.addProperty("pictureurl", pictureUrl(product.productId, id));
            pictures.add(pic);
        }
        JsonObject res = new JsonObject();
        res.add("pictureList", pictures);
        res.addProperty("productname", product.name);
        res.addProperty("productdesc", product.desc);
        res.addProperty("primeprice", product.primePrice);
        res.addProperty("transprice", product.transPrice);
        return StandInServer.ok(res);
    }

    /** 1775: ADD puts a new product of the logged-in seller on the shelves, EDIT changes one of theirs. */
    private JsonObject putOnShelves(StandInServer.Conn c, JsonObject p) {
        long seller = StandInServer.num(p, "saleuserid");
        if (seller <= 0 || seller != c.userId()) return StandInServer.error(ERR_UNKNOWN, "not the logged-in seller");
        if (!CampaignService.filled(p, "productname", "productdesc") || !p.has("transprice")) {
            return StandInServer.error(1, "product incomplete");
        }
        Product product;
        if ("EDIT".equals(StandInServer.str(p, "operatetype"))) {
            product = products.get(StandInServer.num(p, "productid"));
            if (product == null || product.saleUserId != seller) return StandInServer.error(ERR_UNKNOWN, "no such product");
        } else {
            product = new Product();
            product.productId = nextProductId.getAndIncrement();
            product.saleUserId = seller;
        }
        product.name = StandInServer.str(p, "productname");
        product.desc = StandInServer.str(p, "productdesc");
        product.primePrice = p.has("primeprice") ? p.get("primeprice").getAsDouble() : 0;
        product.transPrice = p.get("transprice").getAsDouble();
        product.typeId = (int) StandInServer.num(p, "typeid");
        products.put(product.productId, product);
        JsonObject res = new JsonObject();
        res.addProperty("productid", product.productId);
        return StandInServer.ok(res);
    }

    /** 1773: a photo of the seller's product (imgcontent, its length in imglen); other ids are course works'. */
    private JsonObject upload(StandInServer.Conn c, JsonObject req) {
        JsonObject p = StandInServer.params(req);
        Product product = products.get(StandInServer.num(p, "productid"));
        if (product == null) return course.uploadImg(req);
        if (product.saleUserId != c.userId()) return StandInServer.error(ERR_UNKNOWN, "not the seller");
        JsonElement content = req.get("imgcontent");
        if (content == null || !content.isJsonArray()) return StandInServer.error(1, "no image");
        JsonArray a = content.getAsJsonArray();
        byte[] img = new byte[a.size()];
        for (int i = 0; i < img.length; i++) img[i] = a.get(i).getAsByte();
        if (StandInServer.num(p, "imglen") != img.length) return StandInServer.error(1, "imglen differs");
        product.photos.put(nextPictureId.getAndIncrement(), img);
        return StandInServer.ok(new JsonObject());
    }

    /** 1774: removes a photo of the seller's product. */
    private JsonObject deletePicture(StandInServer.Conn c, JsonObject p) {
        Product product = products.get(StandInServer.num(p, "productid"));
        if (product == null || product.saleUserId != c.userId() || product.photos.remove(StandInServer.num(p, "pictureid")) == null) {
            return StandInServer.error(ERR_UNKNOWN, "no such picture");
        }
        return StandInServer.ok(new JsonObject());
    }

    /** 1524: the logged-in buyer opens a trade on another user's product; the reply is the trade. */
    private JsonObject createTrade(StandInServer.Conn c, JsonObject p) {
        Product product = products.get(StandInServer.num(p, "productid"));
        if (product == null) return StandInServer.error(TRADE_NO_PRODUCT, "no such product");
        long buyer = StandInServer.num(p, "buyuserid");
        if (buyer <= 0 || buyer != c.userId() && buyer != c.imUserId() || buyer == product.saleUserId || StandInServer.num(p, "saleuserid") != product.saleUserId) {
            return StandInServer.error(TRADE_NO_USER, "no such buyer or seller");
        }
        JsonObject t = new JsonObject();
        t.addProperty("tradeid", nextTradeId.getAndIncrement());
        t.addProperty("productid", product.productId);
        t.addProperty("productname", product.name);
        Long first = product.photos.isEmpty() ? null : new TreeSet<Long>(product.photos.keySet()).first();
        t.addProperty("pictureurl", first == null ? "" : pictureUrl(product.productId, first));
        t.addProperty("saleuserid", product.saleUserId);
        t.addProperty("saleimuserid", product.saleUserId); // a user's IM id is their user id here
        t.addProperty("saleusername", nameOf(product.saleUserId));
        t.addProperty("buyuserid", buyer);
        t.addProperty("buyimuserid", StandInServer.num(p, "buyimuserid"));
        t.addProperty("buyusername", nameOf(buyer));
        t.addProperty("tradeaddress", StandInServer.str(p, "tradeaddress"));
        t.addProperty("status", 1);   // waiting for the seller, as MarketActivity reads it
        t.addProperty("errCode", 0);
        t.addProperty("createtime", System.currentTimeMillis());
        trades.put(t.get("tradeid").getAsLong(), t);
        server.borrows.tradeNotice(t, buyer, 1);
        return StandInServer.ok(t);
    }

    private String nameOf(long userId) {
        String nick = server.person.nick((int) userId);
        return nick != null ? nick : server.phoneOf((int) userId);
    }

    static String pictureUrl(long productId, long pictureId) {
        return "product/pic/" + productId + "_" + pictureId + ".jpg";
    }

    /** /product/pic/<product>_<picture>.jpg: a stored photo, or null. */
    private byte[] photo(String path) {
        String[] part = path.substring("/product/pic/".length()).replace(".jpg", "").split("_");
        Product product = part.length == 2 ? products.get(Long.parseLong(part[0])) : null;
        return product == null ? null : product.photos.get(Long.parseLong(part[1]));
    }

}
