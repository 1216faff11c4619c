/*
 * Maps request paths to handlers on a StubServer and computes each answer from the shared Store
 * and the request's parameters. register() installs three kinds of handler: volley() for answers
 * sent in the RootResult envelope, api() for answers carrying an int err_code, and a geocoder path
 * whose answer is wrapped in Raw so it is sent as bare JSON. It then lets OrderHandlers and
 * SocialHandlers add their own paths. Handlers read parameters through Req (num, str and dbl with
 * defaults, and user()) and build JSON through m(), page() and the row helpers. An error is
 * reported by throwing Fail with a code and a message. Handlers that change the Store's carts,
 * call records or push channels share that state across requests; some lists are read inside
 * synchronized (st).
 */
package com.raltebex.stub.server;

import com.google.gson.JsonObject;
import com.raltebex.stub.server.StubServer.Fail;
import com.raltebex.stub.server.StubServer.Raw;
import com.raltebex.stub.server.StubServer.Req;
import com.raltebex.stub.server.Store.Cart;
import com.raltebex.stub.server.Store.Goods;
import com.raltebex.stub.server.Store.Shop;
import com.raltebex.stub.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's back end (not part of the app): the dispatch table of {@link StubServer}
 * (path -> handler) and the handlers, each computing its answer from the {@link Store} and the
 * request.
 */
final class Handlers {

    static final String API = "/jkd1/";
    static final String IMG = "http://img.shopapp.example/";

    private Handlers() {
    }

    static void register(StubServer s, Store st) {
        // --- Volley (RootResult envelope) ---
        s.volley(API + "system/index.htm", r -> m("ad_list", st.ads, "lbs_list", st.lbs));
        s.volley(API + "product/hot_pro_list.htm", r -> {
            List<Goods> hot = select(st, 0, g -> g.hot == 1 && g.is_onsale == 1);
            hot.sort(Comparator.comparingInt((Goods g) -> -g.sale_num));
            return m("proCount", hot.size(), "goodsList", goodsRows(page(hot, r.num("pageIndex", 1), r.num("pageSize", 10))));
        });
        s.volley(API + "shop/shop_list.htm", r -> shopList(st, r));
        s.volley(API + "product/ambitus_categoryList.htm", r -> categories(st, r.num("shop_id", 0)));
        s.volley(API + "product/ambitus_proList.htm", r -> goodsPage(st, r));
        s.volley(API + "goods/goods_info.htm", r -> goodsInfo(st, r));
        s.volley(API + "product/shop_pro_list.htm", r -> {
            Goods self = st.goods(r.num("proId", 0));
            List<Goods> list = select(st, r.num("shopId", 0), g -> g.is_onsale == 1 && (self == null || g.goods_id != self.goods_id));
            // same category first, then the best sellers
            list.sort(Comparator.comparingInt((Goods g) -> self != null && g.category_id == self.category_id ? 0 : 1)
                    .thenComparingInt(g -> -g.sale_num));
            return m("proCount", list.size(), "goodsList", goodsRows(list.subList(0, Math.min(6, list.size()))));
        });
        s.volley(API + "shop/shop_info.htm", r -> shopInfo(st, r));
        s.volley(API + "cart/shopping_cart.htm", r -> {
            User u = cartUser(r);
            Cart c = st.carts.get(u.user_id);
            if (c != null) {
                for (Integer id : c.lines.keySet()) {
                    Goods g = st.goods(id);
                    if (g == null || g.is_onsale != 1) {
                        throw new Fail(9109, "购物车中的商品" + (g == null ? "" : "“" + g.goods_name + "”") + "已下架");
                    }
                }
            }
            return cart(st, c);
        });
        s.volley(API + "cart/add_shopping_cart.htm", r -> addToCart(st, r));
        s.volley(API + "cart/empty_shopping_cart.htm", r -> {
            st.carts.remove(cartUser(r).user_id);
            return "";
        });
        s.volley(API + "order/check_shoppingcart.htm", r -> checkCart(st, r));
        s.volley(API + "order/checkReminders.htm", r -> {
            User u = r.user();
            if (u == null) throw new Fail(9001, "请先登录");
            Store.Order o = st.order(r.num("order_id", 0));
            if (o == null || o.user_id != u.user_id) throw new Fail(9016, "订单不存在");
            if (o.complained == 1) throw new Fail(9015, "该订单已投诉过");
            return "";
        });

        // --- ApiHelper (int err_code) ---
        s.api(API + "system/bind_push.htm", r -> pushChannel(st, r));
        s.api(API + "system/upload_push.htm", r -> pushChannel(st, r));
        s.api(API + "system/boot_ad.htm", r -> {
            int w = r.num("width", 720), h = r.num("height", 1280);
            Store.BootAd best = null;
            for (Store.BootAd a : st.boot_ads) {
                if (best == null || Math.abs(a.width - w) + Math.abs(a.height - h) < Math.abs(best.width - w) + Math.abs(best.height - h)) best = a;
            }
            if (best == null) throw new Fail(9101, "暂无广告");
            return m("img_url", best.img_url, "width", best.width, "height", best.height);
        });
        s.api(API + "user/login.htm", r -> {
            String name = r.str("user_name"), pwd = r.str("password");
            if (name.isEmpty() || pwd.isEmpty()) throw new Fail(9004, "用户名和密码不能为空");
            if (r.num("source", 0) == 1) return OrderHandlers.jxLogin(st, r); // JX account (source 1)
            User u = st.userByName(name);
            if (u == null) throw new Fail(9003, "该账号不存在");
            if (!pwd.equals(u.password)) throw new Fail(9002, "密码错误");
            return userJson(st, u, st.login(u));
        });
        s.api(API + "user/user_info.htm", r -> userJson(st, loggedIn(r), r.p.containsKey("token") ? r.str("token") : r.str("user_code")));
        s.api(API + "shop/search.htm", r -> searchShops(st, r));
        s.api(API + "user/history_address.htm", r -> {
            User u = loggedIn(r);
            List<Store.Address> list = new ArrayList<>();
            synchronized (st) {
                for (Store.Address a : st.addresses) if (a.user_id == u.user_id) list.add(a);
            }
            list.sort(Comparator.comparingInt((Store.Address a) -> -a.used));
            List<Object> rows = new ArrayList<>();
            for (Store.Address a : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
                rows.add(m("id", String.valueOf(a.id), "ord_order_id", "", "address", a.address, "consignee", a.consignee,
                        "mobile", a.mobile, "street", a.street, "latitude", String.valueOf(a.latitude), "longitude", String.valueOf(a.longitude)));
            }
            return m("total", list.size(), "shoppingAddressList", rows);
        });
        s.api(API + "shop/comment_list.htm", r -> {
            Shop shop = st.shop(r.num("shop_id", 0));
            if (shop == null) throw new Fail(3106, "店铺不存在");
            return m("total", shop.comments.size(), "list", page(shop.comments, r.num("page_index", 1), r.num("page_size", 10)));
        });
        s.api(API + "shop/call_record.htm", r -> {
            if (st.shop(r.num("shop_id", 0)) == null) throw new Fail(3106, "店铺不存在");
            Store.CallRecord c = new Store.CallRecord();
            User u = r.user();
            c.user_id = u == null ? 0 : u.user_id;
            c.shop_id = r.str("shop_id");
            c.shop_tel = r.str("shop_tel");
            c.continued_time = r.str("continued_time");
            c.time = System.currentTimeMillis();
            synchronized (st.callRecords) {
                st.callRecords.add(c);
            }
            return "";
        });
        s.api(API + "product/choose_theme.htm", r -> {
            List<Object> prices = new ArrayList<>();
            for (Store.PriceRange p : st.wine_theme.priceList) prices.add(m("price_id", p.price_id, "price_name", p.price_name));
            return m("sceneList", st.wine_theme.sceneList, "foodList", st.wine_theme.foodList, "priceList", prices);
        });
        s.api(API + "product/choose_list.htm", r -> chooseWine(st, r));

        // --- geocoder (raw JSON, no envelope) ---
        s.api("/geocoder/v2", r -> new Raw(geocode(st, r)));

        OrderHandlers.register(s, st); // srvB: order and account screens
        SocialHandlers.register(s, st); // srvC: invite and share screens
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    /** Page page_index (from 1) of page_size rows. */
    static <T> List<T> page(List<T> all, int index, int size) {
        if (size <= 0) size = 10;
        int from = Math.max(0, (Math.max(index, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String price(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static List<Goods> select(Store st, int shopId, Predicate<Goods> p) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : st.goodsOf(shopId)) if (p.test(g)) out.add(g);
        return out;
    }

    static User loggedIn(Req r) throws Fail {
        User u = r.user();
        if (u == null) throw new Fail(9001, "请先登录");
        return u;
    }

    static User cartUser(Req r) throws Fail {
        User u = r.user();
        if (u == null) throw new Fail(9914, "登录已失效，请重新登录");
        return u;
    }

    static double distanceTo(Req r, Shop s) {
        double lat = r.dbl("latitude", 0), lng = r.dbl("longitude", 0);
        return lat == 0 && lng == 0 ? -1 : Store.distance(lat, lng, s.latitude, s.longitude);
    }

    static Object goodsRow(Goods g) {
        return m("goods_id", g.goods_id, "shop_id", g.shop_id, "category_id", g.category_id, "goods_name", g.goods_name,
                "goods_price", price(g.goods_price), "min_price", g.min_price, "goods_thumb", IMG + "goods/" + g.goods_id + "s.jpg",
                "stock", g.stock, "is_onsale", g.is_onsale, "sub_title", g.sub_title, "pact_list", g.pact_list);
    }

    static List<Object> goodsRows(List<Goods> list) {
        List<Object> out = new ArrayList<>();
        for (Goods g : list) out.add(goodsRow(g));
        return out;
    }

    /** The shop fields the shop beans share. */
    static Map<String, Object> shopRow(Store st, Shop s, double dist) {
        int count = 0, sold = 0;
        for (Goods g : st.goodsOf(s.shop_id)) {
            if (g.is_onsale == 1) count++;
            sold += g.sale_num;
        }
        return m("shop_id", s.shop_id, "shop_name", s.shop_name, "image", s.image, "act_image", s.act_image, "star", num(s.star),
                "minimum", num(s.minimum), "free", num(s.free), "delivery", num(s.delivery), "shop_type", s.shop_type,
                "shopTypeName", s.shopTypeName, "is_busy", String.valueOf(s.is_busy), "is_business", String.valueOf(s.is_business),
                "is_coupon", String.valueOf(s.is_coupon), "is_card_pay", String.valueOf(s.is_card_pay),
                "is_invoice", String.valueOf(s.is_invoice), "is_online_pay", String.valueOf(s.is_online_pay),
                "is_compensation", String.valueOf(s.is_compensation), "distance", dist < 0 ? "" : String.valueOf(Math.round(dist)),
                "latitude", String.valueOf(s.latitude), "longitude", String.valueOf(s.longitude),
                "business_hours_from", s.business_hours_from, "business_hours_to", s.business_hours_to,
                "pro_count", String.valueOf(count), "saleNum", String.valueOf(sold), "act_list", s.act_list);
    }

    // ---------------------------------------------------------------- shops and goods

    static Object shopList(Store st, Req r) {
        String kw = r.str("keyword");
        List<Shop> list = new ArrayList<>();
        synchronized (st) {
            for (Shop s : st.shops) {
                double d = distanceTo(r, s);
                if ((kw.isEmpty() || s.shop_name.contains(kw)) && (d < 0 || d <= s.ranges)) list.add(s);
            }
        }
        list.sort(Comparator.comparingDouble(s -> distanceTo(r, s)));
        List<Object> rows = new ArrayList<>();
        for (Shop s : page(list, r.num("page_index", 1), r.num("page_size", 10))) rows.add(shopRow(st, s, distanceTo(r, s)));
        return m("total", list.size(), "list", rows);
    }

    /** Categories (with labels) that have goods on sale in the shop (0: in any shop). */
    static Object categories(Store st, int shopId) throws Fail {
        Shop shop = shopId == 0 ? null : st.shop(shopId);
        if (shopId != 0 && shop == null) throw new Fail(3106, "店铺不存在");
        List<Object> types = new ArrayList<>();
        synchronized (st) {
            for (Store.Category c : st.categories) {
                if (!select(st, shopId, g -> g.category_id == c.category_id && g.is_onsale == 1).isEmpty()) {
                    types.add(m("category_id", c.category_id, "goods_type_name", c.goods_type_name, "labelList", c.labelList));
                }
            }
        }
        if (types.isEmpty()) throw new Fail(3106, "暂无商品");
        Map<String, Object> out = m("list", types);
        if (shop != null) {
            Map<String, Object> info = shopRow(st, shop, -1);
            info.put("shop_id", String.valueOf(shop.shop_id));
            info.put("sact_img", shop.sact_img);
            info.put("sact_url", shop.sact_url);
            info.put("sact_id", shop.sact_id);
            info.put("sub_title", shop.sub_title);
            info.put("mobile", shop.mobile);
            info.put("mobile1", shop.mobile1);
            out.put("shopInfo", info);
            out.put("shop_id", String.valueOf(shop.shop_id));
            out.put("shop_name", shop.shop_name);
            out.put("mobile", shop.mobile);
            out.put("mobile1", shop.mobile1);
        }
        return out;
    }

    /** Goods on sale by shop (0: all), category, label and keyword, one page. */
    static Object goodsPage(Store st, Req r) {
        int cat = r.num("categoryId", 0), label = r.num("labelId", 0);
        String kw = r.str("keyWord");
        List<Goods> list = select(st, r.num("shopId", 0), g -> g.is_onsale == 1 && (cat == 0 || g.category_id == cat)
                && (label == 0 || g.labelId == label)
                && (kw.isEmpty() || g.goods_name.contains(kw) || (g.sub_title != null && g.sub_title.contains(kw))));
        list.sort(Comparator.comparingInt((Goods g) -> -g.sale_num));
        return m("proCount", list.size(), "total", list.size(),
                "goodsList", goodsRows(page(list, r.num("pageIndex", 1), r.num("pageSize", 10))));
    }

    static Object goodsInfo(Store st, Req r) throws Fail {
        Goods g = st.goods(r.num("goods_id", 0));
        Shop s = g == null ? null : st.shop(g.shop_id);
        if (g == null || s == null || (r.num("shop_id", g.shop_id) != g.shop_id)) throw new Fail(3106, "商品不存在");
        List<Object> imgs = new ArrayList<>();
        imgs.add(m("img", IMG + "goods/" + g.goods_id + ".jpg"));
        Map<String, Object> shop = shopRow(st, s, -1);
        shop.put("shop_id", String.valueOf(s.shop_id));
        shop.put("minimum", s.minimum);
        shop.put("free", s.free);
        shop.put("delivery", s.delivery);
        shop.put("ranges", s.ranges);
        shop.put("count", st.goodsOf(s.shop_id).size());
        shop.put("mobile", s.mobile);
        shop.put("mobile1", s.mobile1);
        Map<String, Object> out = m("goods_id", g.goods_id, "goods_name", g.goods_name, "sub_title", g.sub_title,
                "goods_price", price(g.goods_price), "min_price", g.min_price, "stock", g.stock, "is_onsale", g.is_onsale == 1 ? 1 : 2,
                "goods_desc", g.goods_desc == null ? "" : g.goods_desc, "act_title", g.act_title == null ? "" : g.act_title,
                "img_list", imgs, "pact_list", g.pact_list, "shopInfo", shop);
        return out;
    }

    static Object shopInfo(Store st, Req r) throws Fail {
        Shop s = st.shop(r.num("shop_id", 0));
        if (s == null) throw new Fail(3106, "店铺不存在");
        double d = distanceTo(r, s);
        Map<String, Object> out = shopRow(st, s, d < 0 ? 0 : d);
        out.put("shop_id", String.valueOf(s.shop_id));
        out.put("address", s.address);
        out.put("mobile", s.mobile);
        out.put("mobile1", s.mobile1);
        out.put("sub_title", s.sub_title);
        out.put("free", s.free);
        out.put("delivery", s.delivery);
        out.put("is_coupon", s.is_coupon);
        out.put("is_compensation", s.is_compensation);
        out.put("is_invoice", s.is_invoice);
        out.put("is_card_pay", s.is_card_pay);
        out.put("is_online_pay", s.is_online_pay);
        out.put("comment_count", String.valueOf(s.comments.size()));
        return out;
    }

    // ---------------------------------------------------------------- cart

    /** The wire form of a cart: shoppingCartShop (null when empty), buyProductList and totals. */
    static Object cart(Store st, Cart c) {
        List<Object> lines = new ArrayList<>();
        Shop s = c == null ? null : st.shop(c.shop_id);
        int count = 0;
        if (c != null && s != null) {
            for (Map.Entry<Integer, Integer> e : c.lines.entrySet()) {
                Goods g = st.goods(e.getKey());
                if (g == null) continue;
                count += e.getValue();
                lines.add(m("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_price", price(g.payPrice()),
                        "buy_no", e.getValue(), "is_onsale", g.is_onsale == 1 ? 1 : 0, "is_gived", 0, "category_id", g.category_id,
                        "sub_title", g.sub_title, "bar_code", String.valueOf(g.goods_id), "actType", 0));
            }
        }
        if (lines.isEmpty()) {
            return m("shoppingCartShop", null, "buyProductList", lines, "content", "", "create_time", "");
        }
        double total = st.cartTotal(c);
        String content = total < s.minimum ? "还差¥" + price(s.minimum - total) + "起送"
                : s.free > 0 && total < s.free ? "还差¥" + price(s.free - total) + "免配送费" : "";
        Map<String, Object> shop = m("shop_id", s.shop_id, "shop_name", s.shop_name, "is_coupon", s.is_coupon,
                "is_invoice", s.is_invoice, "is_card_pay", s.is_card_pay, "is_online_pay", s.is_online_pay,
                "is_business", s.is_business, "shop_mobile", s.mobile, "shop_mobile1", s.mobile1,
                "state", s.is_business == 0 ? 0 : s.is_busy == 1 ? 2 : 1, "minutes", s.minutes, "minimum", s.minimum,
                "free", s.free, "delivery", s.delivery, "business_hours_from", s.business_hours_from,
                "business_hours_to", s.business_hours_to);
        return m("shoppingCartShop", shop, "buyProductList", lines, "content", content,
                "create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(c.created)),
                "total_price", price(total), "total_count", count);
    }

    /** buy_no 1 adds one of goods_id, 0 removes one. */
    static Object addToCart(Store st, Req r) throws Fail {
        User u = cartUser(r);
        Goods g = st.goods(r.num("goods_id", 0));
        Shop s = st.shop(r.num("shop_id", 0));
        if (g == null || s == null || g.shop_id != s.shop_id) throw new Fail(9109, "商品不存在或已下架");
        boolean add = r.num("buy_no", 1) == 1;
        synchronized (st) {
            Cart c = st.carts.get(u.user_id);
            if (add) {
                if (g.is_onsale != 1) throw new Fail(9109, "“" + g.goods_name + "”已下架");
                if (s.is_business == 0) throw new Fail(9111, s.shop_name + "已打烊");
                if (s.is_busy == 1) throw new Fail(9112, s.shop_name + "正忙，暂不接单");
                if (c == null || c.shop_id != s.shop_id) {
                    // a cart holds one shop's goods: adding from another shop starts a new cart
                    c = new Cart();
                    c.shop_id = s.shop_id;
                    st.carts.put(u.user_id, c);
                }
                int n = c.lines.getOrDefault(g.goods_id, 0);
                if (g.stock >= 0 && n + 1 > g.stock) throw new Fail(9911, "“" + g.goods_name + "”库存不足");
                c.lines.put(g.goods_id, n + 1);
            } else if (c != null && c.lines.containsKey(g.goods_id)) {
                int n = c.lines.get(g.goods_id) - 1;
                if (n > 0) c.lines.put(g.goods_id, n);
                else c.lines.remove(g.goods_id);
                if (c.lines.isEmpty()) st.carts.remove(u.user_id);
            }
            return cart(st, st.carts.get(u.user_id));
        }
    }

    /** Checks the cart the client sends (orderinfo) against the store before the order page. */
    static Object checkCart(Store st, Req r) throws Fail {
        User u = cartUser(r);
        Cart c = st.carts.get(u.user_id);
        Shop s = c == null ? null : st.shop(c.shop_id);
        if (c == null || s == null || c.lines.isEmpty() || c.shop_id != r.num("shop_id", c.shop_id)) {
            throw new Fail(9910, "购物车是空的");
        }
        try {
            JsonObject sent = com.google.gson.JsonParser.parseString(r.str("orderinfo")).getAsJsonObject();
            Map<Integer, Integer> lines = new LinkedHashMap<>();
            for (com.google.gson.JsonElement e : sent.getAsJsonArray("buyProductList")) {
                JsonObject l = e.getAsJsonObject();
                lines.put(l.get("goods_id").getAsInt(), l.get("buy_no").getAsInt());
            }
            if (!lines.equals(c.lines)) throw new Fail(9910, "购物车已变化，请刷新后再结算");
        } catch (RuntimeException e) {
            throw new Fail(9910, "购物车信息有误");
        }
        for (Integer id : c.lines.keySet()) {
            Goods g = st.goods(id);
            if (g == null || g.is_onsale != 1) throw new Fail(9911, "购物车中有已下架的商品");
            if (g.stock >= 0 && c.lines.get(id) > g.stock) throw new Fail(9911, "“" + g.goods_name + "”库存不足");
        }
        if (s.is_business == 0) throw new Fail(9912, s.shop_name + "已打烊");
        if (s.is_busy == 1) throw new Fail(9913, s.shop_name + "正忙，暂不接单");
        double total = st.cartTotal(c);
        if (total < s.minimum) throw new Fail(9910, "还差¥" + price(s.minimum - total) + "起送");
        return "";
    }

    // ---------------------------------------------------------------- ApiHelper calls

    static Object userJson(Store st, User u, String token) {
        int notices = 0;
        synchronized (st) {
            for (Store.Notice n : st.notices) if (n.user_id == u.user_id && n.is_read == 0) notices++;
        }
        // unorder: the user's orders not finished (orders are kept by the order part of the server)
        int unorder = 0;
        synchronized (st) {
            for (Store.Order o : st.orders) if (o.user_id == u.user_id) unorder++;
        }
        return OrderHandlers.userExtras(st, u, m("user_id", u.user_id, "user_name", u.user_name, "mobile", u.mobile == null ? "0" : u.mobile,
                "header_image", u.header_image, "city", u.city, "city_id", u.city_id, "sex", u.sex,
                "total_points", u.total_points, "login_type", u.login_type, "user_code", token, "token", token,
                "noticeCount", notices, "unorder", unorder, "is_exist", 1, "is_setpass", u.password == null ? 0 : 1,
                "type_mb", u.mobile == null ? 0 : 1)); // srvB: userExtras adds the account part's fields
    }

    static Object pushChannel(Store st, Req r) {
        User u = r.user();
        String key = u != null ? "user:" + u.user_id : "device:" + r.str("mac");
        st.pushChannels.put(key, new String[]{r.str("baidu_id"), r.str("baidu_channel_id")});
        return "";
    }

    /**
     * Shops with their goods matching the keyword. state 0: found; 1: no shop (lbs_key names no
     * shop's area); 2: nothing matches; 3: no exact match, goods matching any one word or character
     * are listed instead.
     */
    static Object searchShops(Store st, Req r) {
        boolean lbs = r.p.containsKey("lbs_key");
        String key = lbs ? r.str("lbs_key") : r.str("key_word");
        int state = 0;
        List<Goods> found;
        if (lbs) {
            List<Integer> shopIds = new ArrayList<>();
            synchronized (st) {
                for (Shop s : st.shops) if (!key.isEmpty() && s.address.contains(key)) shopIds.add(s.shop_id);
            }
            found = select(st, 0, g -> g.is_onsale == 1 && shopIds.contains(g.shop_id));
            if (shopIds.isEmpty()) state = 1;
        } else {
            found = select(st, 0, g -> g.is_onsale == 1 && !key.isEmpty() && g.goods_name.contains(key));
            if (found.isEmpty()) {
                List<String> parts = new ArrayList<>();
                for (String w : key.split("\\s+")) {
                    if (w.isEmpty()) continue;
                    parts.add(w);
                    for (char ch : w.toCharArray()) if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HAN) parts.add(String.valueOf(ch));
                }
                found = select(st, 0, g -> g.is_onsale == 1 && parts.stream().anyMatch(g.goods_name::contains));
                state = found.isEmpty() ? 2 : 3;
            }
        }
        Map<Integer, List<Object>> byShop = new LinkedHashMap<>();
        for (Goods g : found) {
            byShop.computeIfAbsent(g.shop_id, k -> new ArrayList<>()).add(m("pro_id", String.valueOf(g.goods_id),
                    "pro_name", g.goods_name, "pro_image", IMG + "goods/" + g.goods_id + "s.jpg", "pro_price", price(g.payPrice()),
                    "pro_sub", g.sub_title, "sub_title", g.sub_title));
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> e : byShop.entrySet()) {
            Shop s = st.shop(e.getKey());
            double d = distanceTo(r, s);
            rows.add(m("shop_id", String.valueOf(s.shop_id), "shop_name", s.shop_name, "shop_distance", d < 0 ? "" : String.valueOf(Math.round(d)),
                    "is_busy", s.is_busy, "is_business", s.is_business, "pro_count", String.valueOf(e.getValue().size()), "pro_list", e.getValue()));
        }
        return m("state", state, "total", rows.size(), "list", page(rows, r.num("page_index", 1), r.num("page_size", 10)));
    }

    /** Goods by scene, food and price; state 1 when a location is given and no shop delivers there. */
    static Object chooseWine(Store st, Req r) {
        int scene = r.num("scene_id", 0), food = r.num("food_id", 0);
        double min = r.dbl("min_price", -1), max = r.dbl("max_price", -1);
        // the app sends 0 (its fields' default) for a bound the user did not set: no bound
        if (min <= 0) min = -1;
        if (max <= 0) max = -1;
        for (Store.PriceRange p : st.wine_theme.priceList) {
            if (p.price_id.equals(r.str("price_id"))) {
                if (min < 0) min = p.min;
                if (max < 0) max = p.max;
            }
        }
        final double lo = min, hi = max;
        List<Shop> near = new ArrayList<>();
        synchronized (st) {
            for (Shop s : st.shops) {
                double d = distanceTo(r, s);
                if (d < 0 || d <= s.ranges) near.add(s);
            }
        }
        List<Goods> list = select(st, 0, g -> g.is_onsale == 1 && (scene == 0 || g.scenes.contains(scene))
                && (food == 0 || g.foods.contains(food)) && (lo < 0 || g.payPrice() >= lo) && (hi < 0 || g.payPrice() <= hi)
                && near.stream().anyMatch(s -> s.shop_id == g.shop_id));
        list.sort(Comparator.comparingInt((Goods g) -> -g.sale_num));
        List<Object> rows = new ArrayList<>();
        for (Goods g : page(list, r.num("page_index", 1), r.num("page_size", 20))) {
            Shop s = st.shop(g.shop_id);
            double d = distanceTo(r, s);
            rows.add(m("pro_id", g.goods_id, "pro_name", g.goods_name, "pro_image", IMG + "goods/" + g.goods_id + "s.jpg",
                    "shop_id", s.shop_id, "is_busy", String.valueOf(s.is_busy), "is_business", String.valueOf(s.is_business),
                    "shop_distance", d < 0 ? 0 : Math.round(d), "shop_name", s.shop_name, "pro_price", g.payPrice(), "sub_title", g.sub_title));
        }
        return m("state", near.isEmpty() ? 1 : 0, "total", list.size(), "list", rows);
    }

    /** Baidu geocoder v2 shape: location="lat,lng" (reverse) or address=... (forward). */
    static Object geocode(Store st, Req r) {
        String loc = r.str("location"), address = r.str("address");
        Store.Place best = null;
        double bestD = Double.MAX_VALUE;
        // Baidu's geocoder resolves addresses and points against its own map data, but this one
        // answers only from st.places. A reverse lookup ("lat,lng") takes the nearest place and
        // finds nothing when that place is more than 100000 away as Store.distance measures it. A
        // forward lookup takes the first place whose joined address text contains the given
        // address, or whose name or non-empty street appears in it.
        if (!loc.isEmpty()) {
            String[] ll = loc.split(",");
            try {
                double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
                for (Store.Place p : st.places) {
                    double d = Store.distance(lat, lng, p.lat, p.lng);
                    if (d < bestD) {
                        bestD = d;
                        best = p;
                    }
                }
                if (bestD > 100000) best = null;
            } catch (RuntimeException e) {
                return m("status", 2, "msg", "Parameter Invalid");
            }
        } else if (!address.isEmpty()) {
            for (Store.Place p : st.places) {
                String full = p.province + p.city + p.district + p.street + p.street_number + p.name;
                if (full.contains(address) || address.contains(p.name) || address.contains(p.street) && !p.street.isEmpty()) {
                    best = p;
                    break;
                }
            }
        }
        if (best == null) return m("status", 1, "msg", "Internal Service Error:无相关结果", "results", new ArrayList<>());
        String formatted = best.province.equals(best.city) ? best.city + best.district + best.street + best.street_number
                : best.province + best.city + best.district + best.street + best.street_number;
        Map<String, Object> location = m("lat", best.lat, "lng", best.lng);
        if (loc.isEmpty()) return m("status", 0, "result", m("location", location, "precise", 1, "confidence", 80, "level", "道路"));
        List<Object> pois = new ArrayList<>();
        pois.add(m("name", best.name, "addr", formatted, "distance", String.valueOf(Math.round(bestD)),
                "point", m("x", String.valueOf(best.lng), "y", String.valueOf(best.lat)), "poiType", "", "uid", "", "tel", "", "zip", "", "cp", "", "direction", ""));
        return m("status", 0, "result", m("location", location, "formatted_address", formatted, "business", "",
                "addressComponent", m("country", "中国", "country_code", 0, "province", best.province, "city", best.city,
                        "district", best.district, "street", best.street, "street_number", best.street_number, "direction", "", "distance", ""),
                "pois", pois, "poiRegions", new ArrayList<>(), "sematic_description", best.name + "附近", "cityCode", 0));
    }
}
