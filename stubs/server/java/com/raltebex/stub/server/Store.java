package com.raltebex.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's back end (not part of the app): the in-memory store of the stub server,
 * seeded from the data file raltebex-seed.json on the test class path. All answers of
 * {@link StubServer} are computed from this store.
 */
public class Store {

    public static class Label { int labelId; String labelName; }

    public static class Category { int category_id; String goods_type_name; List<Label> labelList = new ArrayList<>(); }

    public static class Act { int act_type; String title, act_content, color, iconUrl, min_price; }

    public static class Comment { String comment_id, user_name, create_time, star, content; }

    public static class Shop {
        int shop_id, shop_type, is_busy, is_business, is_coupon, is_card_pay, is_invoice, is_online_pay, is_compensation, minutes;
        String shop_name, image, act_image, sact_img, sact_url, sact_id, address, mobile, mobile1, sub_title, shopTypeName,
                business_hours_from, business_hours_to;
        double latitude, longitude, minimum, free, delivery, ranges, star;
        List<Act> act_list = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    public static class Goods {
        int goods_id, shop_id, category_id, labelId, stock = -1, is_onsale = 1, hot, sale_num;
        String goods_name, sub_title, min_price = "-1", act_title, goods_desc;
        double goods_price;
        List<Integer> scenes = new ArrayList<>(), foods = new ArrayList<>();
        List<Act> pact_list = new ArrayList<>();

        /** the price a buyer pays: the reduced price when there is one */
        double payPrice() {
            return "-1".equals(min_price) || min_price == null ? goods_price : Double.parseDouble(min_price);
        }
    }

    public static class User {
        int user_id, city_id, sex, login_type;
        String user_name, mobile, password, header_image, city, total_points;
        // srvB: profile and bindings (account part)
        int wine_moral;
        String birthday, jx_user_name, jx_user_password, open_qq, open_wx, open_wb;
    }

    public static class Notice {
        int notice_id, user_id, is_read;
        String title, content;
        // srvB: notice kind (0 other, 9 order, 10 coupon, 11 credit), its target id, link and time
        int type_id, target_id;
        String url, create_time;
    }

    public static class Address {
        int id, user_id, used;
        String consignee, mobile, street, address;
        double latitude, longitude;
    }

    public static class Place { String name, province, city, district, street, street_number; double lat, lng; }

    public static class BootAd { int width, height; String img_url; }

    public static class PriceRange { String price_id, price_name; double min, max; }

    public static class WineTheme {
        List<JsonObject> sceneList = new ArrayList<>(), foodList = new ArrayList<>();
        List<PriceRange> priceList = new ArrayList<>();
    }

    /** an order as far as this part of the server knows it (complaint check) */
    public static class Order {
        int order_id, user_id, shop_id, complained;
        // srvB: the order part (OrderHandlers): status 0 placed, 1 accepted, 2 delivering, 3 cancelled,
        // 4 received (to comment), 5 paid online (to comment), 6 closed, 7 commented, 8 finished
        int status, pay_methods, paid, coupon_id, is_have_weixin, star, urges, share_shown;
        String order_sn, create_time, order_remark = "", invoice_top = "", consignee, mobile, address, street,
                message, cancel_reason;
        double goods_total, lgs_price, discount, coupon_price, paid_amount;
        long created, accepted;
        List<JsonObject> lines = new ArrayList<>(), acts = new ArrayList<>(), logs = new ArrayList<>();
    }

    /** one user's cart: goods of one shop, goods_id -> count, in the order added */
    public static class Cart {
        int shop_id;
        long created = System.currentTimeMillis();
        LinkedHashMap<Integer, Integer> lines = new LinkedHashMap<>();
    }

    public static class CallRecord { int user_id; String shop_id, shop_tel, continued_time; long time; }

    // the seeded lists
    List<Category> categories = new ArrayList<>();
    List<Shop> shops = new ArrayList<>();
    List<Goods> goods = new ArrayList<>();
    List<JsonObject> ads = new ArrayList<>(), lbs = new ArrayList<>();
    List<BootAd> boot_ads = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<Place> places = new ArrayList<>();
    WineTheme wine_theme = new WineTheme();
    List<Order> orders = new ArrayList<>();

    // state made while running
    final transient Map<String, Integer> sessions = new ConcurrentHashMap<>();
    final transient Map<Integer, Cart> carts = new ConcurrentHashMap<>();
    final transient Map<String, String[]> pushChannels = new ConcurrentHashMap<>();
    final transient List<CallRecord> callRecords = new ArrayList<>();

    /** Reads the seed file from the class path (default raltebex-seed.json). */
    public static Store load(String resource) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed data not found on the class path: " + resource);
            }
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Shop shop(int id) {
        for (Shop s : shops) if (s.shop_id == id) return s;
        return null;
    }

    public synchronized Goods goods(int id) {
        for (Goods g : goods) if (g.goods_id == id) return g;
        return null;
    }

    public synchronized Category category(int id) {
        for (Category c : categories) if (c.category_id == id) return c;
        return null;
    }

    public synchronized User userByName(String name) {
        for (User u : users) if (u.user_name.equals(name) || name.equals(u.mobile)) return u;
        return null;
    }

    public synchronized User user(int id) {
        for (User u : users) if (u.user_id == id) return u;
        return null;
    }

    /** A new session token for the user. */
    public String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.user_id);
        return token;
    }

    /** The user that user_id and token (or user_code) name, or null. */
    public User sessionUser(String userId, String token) {
        if (token == null || userId == null) return null;
        Integer id = sessions.get(token);
        return id != null && String.valueOf(id).equals(userId) ? user(id) : null;
    }

    public synchronized List<Goods> goodsOf(int shopId) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : goods) if (shopId == 0 || g.shop_id == shopId) out.add(g);
        return out;
    }

    public synchronized Order order(int id) {
        for (Order o : orders) if (o.order_id == id) return o;
        return null;
    }

    /** Cart total of the user's cart at the current prices. */
    public synchronized double cartTotal(Cart cart) {
        double total = 0;
        for (Map.Entry<Integer, Integer> e : cart.lines.entrySet()) {
            Goods g = goods(e.getKey());
            if (g != null) total += g.payPrice() * e.getValue();
        }
        return total;
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
