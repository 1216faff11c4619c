package com.raltebex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltebex.stub.server.StubServer.Bytes;
import com.raltebex.stub.server.StubServer.Fail;
import com.raltebex.stub.server.StubServer.Raw;
import com.raltebex.stub.server.StubServer.Req;
import com.raltebex.stub.server.Store.Cart;
import com.raltebex.stub.server.Store.Goods;
import com.raltebex.stub.server.Store.Order;
import com.raltebex.stub.server.Store.Shop;
import com.raltebex.stub.server.Store.User;
import com.raltebex.stub.server.OrderStore.Coupon;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.raltebex.stub.server.Handlers.m;
import static com.raltebex.stub.server.Handlers.page;
import static com.raltebex.stub.server.Handlers.price;
import static com.raltebex.stub.server.Handlers.loggedIn;

/**
 * Stand-in for the app's back end (not part of the app): the handlers of the order and account
 * screens (checkout, orders, coupons, addresses, login by code, register, passwords, phone and
 * account binding, profile, notices, feedback, image code, file upload, update check), each
 * computing its answer from the {@link Store}, the {@link OrderStore} and the request. Orders
 * placed while running are accepted by a stand-in merchant after merchant_delay_seconds and
 * delivered after as long again (see advance); SMS codes go to the server's log.
 */
final class OrderHandlers {

    static final String API = Handlers.API;
    static OrderStore os;
    private static final SecureRandom RND = new SecureRandom();
    private static final Pattern REDUCE = Pattern.compile("满(\\d+)减(\\d+)");

    private OrderHandlers() {
    }

    static void register(StubServer s, Store st) {
        OrderStore o = OrderStore.load();
        os = o;
        synchronized (st) {
            st.orders.addAll(o.orders);
            st.notices.addAll(o.notices);
        }

        // --- checkout ---
        s.api(API + "order/confirm.htm", r -> confirm(st, r));
        s.api(API + "order/gen.htm", r -> gen(st, r));
        s.api(API + "order/pay_info.htm", r -> payInfo(st, r));

        // --- orders ---
        s.api(API + "order/not_finished.htm", r -> orderList(st, r, false));
        s.api(API + "order/finished.htm", r -> orderList(st, r, true));
        s.api(API + "order/detail.htm", r -> detail(st, own(st, r)));
        s.api(API + "order/cancel.htm", r -> cancel(st, r));
        s.api(API + "order/confirm_receipt.htm", r -> receipt(st, own(st, r)));
        s.api(API + "order/merchant_confirm.htm", r -> m("status", own(st, r).status));
        s.api(API + "order/urge.htm", r -> {
            Order od = own(st, r);
            synchronized (st) {
                od.urges++;
                log(od, od.status, "用户催单" + (r.str("continuous_time").isEmpty() ? "" : "（通话" + r.str("continuous_time") + "）"));
            }
            return "";
        });
        s.api(API + "order/comment.htm", r -> comment(st, r));
        s.api(API + "order/remark_list.htm", r -> remarks(st, r));
        s.api(API + "order/complain_reasons.htm", r -> m("reason_list", o.report_reasons));
        s.api(API + "order/complain.htm", r -> rawOf(() -> complain(st, r)));
        s.api(API + "order/history.htm", r -> historyPage(st, r));

        // --- coupons ---
        s.api(API + "coupon/mine.htm", r -> coupons(st, r, true));
        s.api(API + "coupon/usable.htm", r -> coupons(st, r, false));
        s.api(API + "coupon/add.htm", r -> addCoupon(st, r));

        // --- addresses ---
        s.api(API + "address/list.htm", r -> addressList(st, r));
        s.api(API + "address/save.htm", r -> rawOf(() -> saveAddress(st, r)));
        s.api(API + "address/delete.htm", r -> rawOf(() -> {
            User u = loggedIn(r);
            synchronized (st) {
                if (!st.addresses.removeIf(a -> a.user_id == u.user_id && String.valueOf(a.id).equals(r.str("address_id")))) {
                    throw new Fail(9020, "地址不存在");
                }
            }
            return "";
        }));

        // --- account ---
        s.api(API + "user/send_login_code.htm", r -> {
            if (st.userByName(mobile(r)) == null) throw new Fail(9003, "该手机号尚未注册");
            return sendCode(r);
        });
        s.api(API + "user/quick_login.htm", r -> {
            User u = st.userByName(mobile(r));
            if (u == null) throw new Fail(9003, "该手机号尚未注册");
            checkCode(r);
            return Handlers.userJson(st, u, st.login(u));
        });
        s.api(API + "user/send_code.htm", r -> sendCode(r));
        s.api(API + "user/register.htm", r -> register(st, r));
        s.api(API + "user/find_pwd_code.htm", r -> {
            if (st.userByName(mobile(r)) == null) throw new Fail(9003, "该手机号尚未注册");
            return sendCode(r);
        });
        s.api(API + "user/find_pwd_check.htm", r -> {
            if (st.userByName(mobile(r)) == null) throw new Fail(9003, "该手机号尚未注册");
            codeMatches(r, false);
            return "";
        });
        s.api(API + "user/find_pwd_save.htm", r -> {
            User u = st.userByName(mobile(r));
            if (u == null) throw new Fail(9003, "该手机号尚未注册");
            String pwd = newPassword(r.str("password"), r.str("tr_password"));
            checkCode(r);
            u.password = pwd;
            return "";
        });
        s.api(API + "user/update_pwd_code.htm", r -> {
            User u = loggedIn(r);
            if (u.mobile == null) throw new Fail(9021, "请先绑定手机号");
            return sendCode(u.mobile);
        });
        s.api(API + "user/update_pwd.htm", r -> {
            User u = loggedIn(r);
            String pwd = newPassword(r.str("new_password"), r.str("re_password"));
            if (u.mobile == null) throw new Fail(9021, "请先绑定手机号");
            checkCode(u.mobile, r.str("code"));
            u.password = pwd;
            return "";
        });
        s.api(API + "user/set_pwd.htm", r -> {
            User u = loggedIn(r);
            if (u.password != null) throw new Fail(9022, "已设置过密码");
            u.password = newPassword(r.str("password"), r.str("re_password"));
            return "";
        });
        s.api(API + "user/bind_code.htm", r -> {
            User u = loggedIn(r);
            User other = st.userByName(mobile(r));
            if (other != null && other != u) throw new Fail(9023, "该手机号已绑定其他账号");
            return sendCode(r);
        });
        s.api(API + "user/bind_phone.htm", r -> {
            User u = loggedIn(r);
            User other = st.userByName(mobile(r));
            if (other != null && other != u) throw new Fail(9023, "该手机号已绑定其他账号");
            checkCode(r);
            u.mobile = r.str("mobile");
            o.verified.put(String.valueOf(u.user_id), System.currentTimeMillis());
            return Handlers.userJson(st, u, token(r));
        });
        s.api(API + "system/verify_code.htm", r -> "1".equals(r.str("type")) ? rawOf(() -> verifyImage(r)) : verifySms(st, r));
        s.api(API + "system/image_code.htm", r -> imageCode(r));
        s.api(API + "user/third_login.htm", r -> thirdLogin(st, r));
        s.api(API + "user/bind_account.htm", r -> {
            User u = loggedIn(r);
            jxAccount(r.str("user_name"), r.str("password"));
            synchronized (st) {
                for (User x : st.users) {
                    if (x != u && r.str("user_name").equals(x.jx_user_name)) throw new Fail(9024, "该云樽账号已绑定其他账号");
                }
            }
            u.jx_user_name = r.str("user_name");
            u.jx_user_password = r.str("password");
            return Handlers.userJson(st, u, token(r));
        });
        s.api(API + "user/bind.htm", r -> {
            User u = loggedIn(r);
            int source = r.num("source", 0);
            String openId = r.str("open_id");
            if (openId.isEmpty() || source < 2 || source > 4) throw new Fail(9025, "绑定参数有误");
            synchronized (st) {
                for (User x : st.users) {
                    if (x != u && openId.equals(openId(x, source))) throw new Fail(9024, "该账号已绑定其他用户");
                }
            }
            setOpenId(u, source, openId);
            return "";
        });
        s.api(API + "user/unbind.htm", r -> {
            User u = loggedIn(r);
            int source = r.num("source", 0);
            if (source == 1) {
                u.jx_user_name = null;
                u.jx_user_password = null;
                return "";
            }
            if (openId(u, source) == null) throw new Fail(9026, "尚未绑定该账号");
            int ways = (u.mobile != null ? 1 : 0) + (u.open_qq != null ? 1 : 0) + (u.open_wx != null ? 1 : 0) + (u.open_wb != null ? 1 : 0);
            if (ways <= 1) throw new Fail(9027, "这是您唯一的登录方式，不能解绑");
            setOpenId(u, source, null);
            return "";
        });
        s.api(API + "user/update_info.htm", r -> {
            User u = loggedIn(r);
            if (r.p.containsKey("nickname") && !r.str("nickname").isEmpty()) u.user_name = r.str("nickname");
            if (r.p.containsKey("sex")) u.sex = r.num("sex", u.sex);
            if (r.p.containsKey("city_id")) u.city_id = r.num("city_id", u.city_id);
            if (r.p.containsKey("wine_moral")) u.wine_moral = r.num("wine_moral", u.wine_moral);
            if (r.p.containsKey("birthday")) u.birthday = r.str("birthday");
            return "";
        });
        s.api(API + "user/update_head.htm", r -> {
            User u = loggedIn(r);
            String path = r.str("rel_url");
            if (!o.uploads.containsKey(path)) throw new Fail(9028, "图片不存在，请重新上传");
            u.header_image = Handlers.IMG.substring(0, Handlers.IMG.length() - 1) + path;
            return m("header_image", u.header_image);
        });
        s.api(API + "user/notice_count.htm", r -> {
            User u = loggedIn(r);
            List<Object> rows = new ArrayList<>();
            for (int type : new int[]{9, 10, 11, 0}) {
                int n = 0;
                synchronized (st) {
                    for (Store.Notice x : st.notices) if (x.user_id == u.user_id && x.type_id == type && x.is_read == 0) n++;
                }
                rows.add(m("type_id", type, "notice_count", n));
            }
            return m("total", rows.size(), "list", rows);
        });
        s.api(API + "user/notice_list.htm", r -> {
            User u = loggedIn(r);
            int type = r.num("type_id", 0);
            List<Store.Notice> list = new ArrayList<>();
            synchronized (st) {
                for (Store.Notice x : st.notices) if (x.user_id == u.user_id && x.type_id == type) list.add(x);
            }
            list.sort(Comparator.comparing((Store.Notice x) -> String.valueOf(x.create_time)).reversed());
            List<Object> rows = new ArrayList<>();
            for (Store.Notice x : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
                rows.add(m("news_id", x.notice_id, "type", x.type_id, "type_id", x.target_id, "title", x.title,
                        "url", x.url == null ? "" : x.url, "create_time", x.create_time == null ? "" : x.create_time, "is_read", x.is_read));
                x.is_read = 1; // listed = read
            }
            return m("total", list.size(), "list", rows);
        });
        s.api(API + "user/notice_delete.htm", r -> rawOf(() -> {
            User u = loggedIn(r);
            synchronized (st) {
                if (!st.notices.removeIf(x -> x.user_id == u.user_id && String.valueOf(x.notice_id).equals(r.str("news_id")))) {
                    throw new Fail(9029, "消息不存在");
                }
            }
            return "";
        }));
        s.api(API + "system/feedback.htm", r -> rawOf(() -> {
            User u = loggedIn(r);
            if (r.str("message").isEmpty()) throw new Fail(9030, "请输入反馈内容");
            synchronized (o.feedback) {
                o.feedback.add(new String[]{String.valueOf(u.user_id), r.str("contact"), r.str("message")});
            }
            return "";
        }));
        s.api(API + "system/file_upload.htm", r -> upload(s, r));
        s.api(API + "system/check_update.htm", r -> {
            OrderStore.Version v = o.newest_version;
            int code = r.num("version_code", 0);
            // the newest version: the seed's record; -Draltebex.update.version_code/force_below/version_name move it (tests)
            int newest = v == null ? 0 : Integer.getInteger("raltebex.update.version_code", v.version_code);
            int force = v == null ? 0 : Integer.getInteger("raltebex.update.force_below", v.force_below);
            int type = v == null || code >= newest ? 0 : code < force ? 2 : 1;
            return m("updateType", type, "newAppVersion", v == null ? "" : System.getProperty("raltebex.update.version_name", v.version_name),
                    "updateMsg", type == 0 ? "" : v.updateMsg, "downloadUrl", type == 0 ? "" : v.downloadUrl);
        });
    }

    /** Adds the account part's fields to the user JSON (Handlers.userJson). */
    static Map<String, Object> userExtras(Store st, User u, Map<String, Object> json) {
        int unfinished = 0;
        synchronized (st) {
            for (Order o : st.orders) if (o.user_id == u.user_id && o.status <= 2) unfinished++;
        }
        json.put("unorder", unfinished);
        json.put("birthday", u.birthday == null ? "" : u.birthday);
        json.put("wine_moral", u.wine_moral);
        json.put("is_main", u.mobile == null ? 0 : 1); // 1: a phone account (password, bindings); 0: a third-party one
        json.put("type_jx", u.jx_user_name == null ? 0 : 1);
        json.put("type_qq", u.open_qq == null ? 0 : 1);
        json.put("type_wx", u.open_wx == null ? 0 : 1);
        json.put("type_wb", u.open_wb == null ? 0 : 1);
        json.put("jx_user_name", u.jx_user_name == null ? "" : u.jx_user_name);
        json.put("jx_user_password", u.jx_user_password == null ? "" : u.jx_user_password);
        return json;
    }

    // ---------------------------------------------------------------- helpers

    interface Body {
        Object get() throws Fail;
    }

    /** Raw-JSON endpoints (parsed by hand): success, err_code, err_msg and result always present. */
    static Raw rawOf(Body b) {
        try {
            Object res = b.get();
            return new Raw(m("success", 1, "err_code", 0, "err_msg", "", "result", res == null ? "" : res));
        } catch (Fail f) {
            return new Raw(m("success", 0, "err_code", f.code, "err_msg", f.getMessage(), "result", ""));
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String token(Req r) {
        return r.p.containsKey("token") ? r.str("token") : r.str("user_code");
    }

    static double d(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonObject parse(String json) throws Fail {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(9910, "订单信息有误");
        }
    }

    static void log(Order o, int status, String info) {
        JsonObject l = new JsonObject();
        l.addProperty("status", status);
        l.addProperty("log_info", info);
        l.addProperty("create_time", now());
        o.logs.add(l);
    }

    /** The stand-in merchant: a new order is accepted after the delay, and out for delivery after as long again. */
    static void advance(Order o) {
        long delay = Long.getLong("raltebex.merchant.delay", os.merchant_delay_seconds) * 1000L;
        if (o.created == 0 || delay < 0) return;
        long t = System.currentTimeMillis();
        if (o.status == 0 && t - o.created >= delay) {
            o.status = 1;
            o.accepted = t;
            log(o, 1, "商家已接单");
        }
        if (o.status == 1 && o.accepted > 0 && t - o.accepted >= delay) {
            o.status = 2;
            log(o, 2, "订单配送中");
        }
    }

    /** The user's order named by order_id (9016 when there is none). */
    static Order own(Store st, Req r) throws Fail {
        User u = loggedIn(r);
        synchronized (st) {
            Order o = st.order(r.num("order_id", 0));
            if (o == null || o.user_id != u.user_id) throw new Fail(9016, "订单不存在");
            advance(o);
            return o;
        }
    }

    // ---------------------------------------------------------------- checkout

    /** The priced order: lines at current prices, activities, coupon, delivery fee. */
    static class Quote {
        Shop shop;
        Map<Integer, Integer> lines = new LinkedHashMap<>();
        double goods, lgs, actDiscount, couponValue, total;
        List<Map<String, Object>> acts = new ArrayList<>();
        List<Coupon> usable = new ArrayList<>();
        Coupon coupon;
    }

    static Map<Integer, Integer> linesOf(JsonObject info) {
        Map<Integer, Integer> lines = new LinkedHashMap<>();
        JsonElement list = info.get("buyProductList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject l = e.getAsJsonObject();
                if (integer(l, "is_gived") == 0 && integer(l, "buy_no") > 0) lines.merge(integer(l, "goods_id"), integer(l, "buy_no"), Integer::sum);
            }
        }
        return lines;
    }

    static Quote quote(Store st, User u, Shop shop, Map<Integer, Integer> lines, int pay, int couponId, boolean autoCoupon) {
        Quote q = new Quote();
        q.shop = shop;
        q.lines = lines;
        Map<Integer, String> categories = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
            Goods g = st.goods(e.getKey());
            if (g == null) continue;
            q.goods += g.payPrice() * e.getValue();
            Store.Category c = st.category(g.category_id);
            if (c != null) categories.put(c.category_id, c.goods_type_name);
        }
        for (int i = 0; i < shop.act_list.size(); i++) {
            Store.Act a = shop.act_list.get(i);
            Matcher mt = REDUCE.matcher(String.valueOf(a.act_content));
            int id = shop.shop_id * 100 + i + 1;
            if (mt.find() && q.goods >= Double.parseDouble(mt.group(1))) {
                double off = Double.parseDouble(mt.group(2));
                q.actDiscount += off;
                q.acts.add(m("activity_id", id, "act_type", 2, "act_name", a.act_content, "is_online_pay", "0", "discount_price", price(off),
                        "min_price", mt.group(1), "log_desc", a.act_content, "activity_info", a.act_content));
            } else if (!mt.find(0) && categories.values().stream().anyMatch(n -> String.valueOf(a.act_content).contains(n))) {
                q.acts.add(m("activity_id", id, "act_type", 6, "act_name", a.act_content, "is_online_pay", "0", "discount_price", "0.00",
                        "log_desc", a.act_content, "activity_info", a.act_content));
            }
        }
        q.lgs = shop.free > 0 && q.goods >= shop.free ? 0 : shop.delivery;
        String today = now();
        synchronized (os.coupons) {
            for (Coupon c : os.coupons) {
                if (c.user_id == u.user_id && c.state == 0 && shop.is_coupon == 1 && (c.shop_id == 0 || c.shop_id == shop.shop_id)
                        && q.goods >= d(c.min_price) && (c.is_online_pay == 0 || pay == 1) && today.compareTo(c.end_time) <= 0
                        && today.compareTo(c.start_time) >= 0) {
                    q.usable.add(c);
                }
            }
        }
        for (Coupon c : q.usable) if (c.id == couponId) q.coupon = c;
        if (q.coupon == null && autoCoupon) {
            for (Coupon c : q.usable) if (q.coupon == null || value(c, q) > value(q.coupon, q)) q.coupon = c;
        }
        q.couponValue = q.coupon == null ? 0 : value(q.coupon, q);
        q.total = Math.max(0, q.goods + q.lgs - q.actDiscount - q.couponValue);
        return q;
    }

    static double value(Coupon c, Quote q) {
        return c.coupon_type == 3 ? Math.min(q.lgs, d(c.coupon_price)) : d(c.coupon_price);
    }

    static Map<String, Object> couponRow(Coupon c) {
        return m("id", c.id, "act_coupon_id", c.act_coupon_id, "coupon_type", c.coupon_type, "coupon_name", c.coupon_name,
                "coupon_price", c.coupon_price, "min_price", c.min_price, "is_online_pay", c.is_online_pay, "info", c.info,
                "sn", c.sn, "state", c.state, "ord_order_id", c.ord_order_id, "start_time", c.start_time, "end_time", c.end_time);
    }

    static Map<String, Object> cartShop(Shop s) {
        return m("shop_id", s.shop_id, "shop_name", s.shop_name, "is_coupon", s.is_coupon, "is_invoice", s.is_invoice,
                "is_card_pay", s.is_card_pay, "is_online_pay", s.is_online_pay, "is_business", s.is_business,
                "shop_mobile", s.mobile, "shop_mobile1", s.mobile1, "state", s.is_business == 0 ? 0 : s.is_busy == 1 ? 2 : 1,
                "minutes", s.minutes, "minimum", s.minimum, "free", s.free, "delivery", s.delivery,
                "business_hours_from", s.business_hours_from, "business_hours_to", s.business_hours_to);
    }

    static List<Object> productRows(Store st, Map<Integer, Integer> lines) {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
            Goods g = st.goods(e.getKey());
            if (g == null) continue;
            rows.add(m("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_price", price(g.payPrice()), "buy_no", e.getValue(),
                    "is_onsale", g.is_onsale == 1 ? 1 : 0, "is_gived", 0, "bar_code", String.valueOf(g.goods_id),
                    "sub_title", g.sub_title, "actType", 0, "category_id", g.category_id));
        }
        return rows;
    }

    static Map<String, Object> addressRow(Store.Address a) {
        if (a == null) {
            return m("id", "0", "ord_order_id", "", "address", "", "consignee", "", "mobile", "", "street", "", "latitude", "0", "longitude", "0");
        }
        return m("id", String.valueOf(a.id), "ord_order_id", "", "address", a.address, "consignee", a.consignee, "mobile", a.mobile,
                "street", a.street, "latitude", String.valueOf(a.latitude), "longitude", String.valueOf(a.longitude));
    }

    static List<Store.Address> addressesOf(Store st, User u) {
        List<Store.Address> list = new ArrayList<>();
        synchronized (st) {
            for (Store.Address a : st.addresses) if (a.user_id == u.user_id) list.add(a);
        }
        list.sort(Comparator.comparingInt((Store.Address a) -> -a.used));
        return list;
    }

    /** ORDER_CONFIRM_URL: orderinfo = ConfirmOrderPutBean; answers ConfirmOrderGetBean. */
    static Object confirm(Store st, Req r) throws Fail {
        User u = loggedIn(r);
        JsonObject put = parse(r.str("orderinfo"));
        Shop shop = st.shop(integer(put, "shop_id"));
        if (shop == null) throw new Fail(3106, "店铺不存在");
        Map<Integer, Integer> lines = linesOf(put);
        if (lines.isEmpty()) throw new Fail(9910, "购物车是空的");
        os.weixin.put(u.user_id, integer(put, "is_have_weixin"));
        int pay = integer(put, "pay_methods");
        if (pay == 1 && shop.is_online_pay != 1 || pay == 3 && shop.is_card_pay != 1 || pay < 1 || pay > 3) {
            pay = shop.is_online_pay == 1 ? 1 : 2;
        }
        int couponId = integer(put, "coupon_detail_id");
        Quote q = quote(st, u, shop, lines, pay, couponId, couponId == 0 && integer(put, "coupon_num") == 0);
        List<Store.Address> mine = addressesOf(st, u);
        Store.Address addr = null;
        for (Store.Address a : mine) if (a.id == integer(put, "shopping_address_id")) addr = a;
        if (addr == null && integer(put, "shopping_address_id") == 0 && !mine.isEmpty()) addr = mine.get(0);
        List<String> labels = new ArrayList<>();
        if (shop.sub_title != null && !shop.sub_title.isEmpty()) labels.add(shop.sub_title);
        if (shop.free > 0) labels.add("满" + Handlers.num(shop.free) + "元免配送费");
        return m("shoppingCartShop", cartShop(shop), "shop_id", shop.shop_id, "coupon_num", q.usable.size(), "pay_methods", pay,
                "is_vfcode", u.mobile == null ? 1 : 0, "total_price", price(q.total), "lgs_price", price(q.lgs),
                "invoice_top", "", "order_remark", "",
                "coupon_tips", couponId != 0 && q.coupon == null ? "所选优惠券不满足使用条件，已取消使用" : "",
                "shoppingAddress", addressRow(addr), "is_have_address", mine.isEmpty() ? 0 : 1,
                "is_show_coupon", shop.is_coupon != 1 ? 0 : q.usable.isEmpty() ? 2 : 1,
                "buyProductList", productRows(st, lines), "activityList", q.acts, "labelList", labels,
                "coupon", q.coupon == null ? null : couponRow(q.coupon));
    }

    /** A failed ORDER_GEN answer that carries the server's cart (ConfirmOrderOrderInfoBean). */
    static Raw genFail(Store st, Cart cart, int code, String msg) {
        Object info = cart == null ? "" : m("orderinfo", Handlers.cart(st, cart));
        return new Raw(m("success", 0, "err_code", code, "err_msg", msg, "result", info));
    }

    /** ORDER_GEN_URL: orderinfo = the last ConfirmOrderGetBean with the user's choices; is_check_km. */
    static Object gen(Store st, Req r) throws Fail {
        User u = loggedIn(r);
        JsonObject info = parse(r.str("orderinfo"));
        JsonObject shopJson = obj(info, "shoppingCartShop");
        Shop shop = st.shop(shopJson != null ? integer(shopJson, "shop_id") : integer(info, "shop_id"));
        Map<Integer, Integer> lines = linesOf(info);
        synchronized (st) {
            Cart cart = st.carts.get(u.user_id);
            if (shop == null || lines.isEmpty()) return genFail(st, null, 9932, "购物车是空的，去逛逛吧");
            if (shop.is_business == 0) return genFail(st, null, 9913, shop.shop_name + "已打烊，请明天再来");
            if (shop.is_busy == 1) return genFail(st, cart, 9914, shop.shop_name + "正忙，暂不接单");
            if (cart == null || cart.lines.isEmpty()) return genFail(st, null, 9932, "购物车是空的，去逛逛吧");
            if (cart.shop_id != shop.shop_id || !cart.lines.equals(lines)) {
                return genFail(st, cart, 9934, "购物车已变化，请重新结算");
            }
            for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
                Goods g = st.goods(e.getKey());
                if (g == null || g.is_onsale != 1) return genFail(st, cart, 9915, "“" + (g == null ? e.getKey() : g.goods_name) + "”已下架");
                if (g.stock >= 0 && e.getValue() > g.stock) return genFail(st, cart, 9931, "“" + g.goods_name + "”库存不足，仅剩" + g.stock + "件");
            }
            int pay = integer(info, "pay_methods");
            JsonObject cj = obj(info, "coupon");
            int couponId = cj == null ? 0 : integer(cj, "id");
            Quote q = quote(st, u, shop, lines, pay, couponId, false);
            if (q.goods < shop.minimum) return genFail(st, cart, 9933, "还差¥" + price(shop.minimum - q.goods) + "起送");
            if (pay < 1 || pay > 3 || pay == 1 && shop.is_online_pay != 1 || pay == 3 && shop.is_card_pay != 1) {
                return genFail(st, null, 9938, "该店铺不支持所选的支付方式，请重新选择");
            }
            if (!str(info, "invoice_top").isEmpty() && shop.is_invoice != 1) return genFail(st, null, 9939, "该店铺不提供发票");
            if (couponId != 0 && q.coupon == null) return genFail(st, null, 9935, "所选优惠券不可用，请重新选择");
            List<Integer> sentActs = new ArrayList<>(), acts = new ArrayList<>();
            JsonElement al = info.get("activityList");
            if (al != null && al.isJsonArray()) for (JsonElement e : al.getAsJsonArray()) sentActs.add(integer(e.getAsJsonObject(), "activity_id"));
            for (Map<String, Object> a : q.acts) acts.add((Integer) a.get("activity_id"));
            if (!sentActs.equals(acts)) return genFail(st, null, 9937, "店铺活动已变化，请确认后再提交");
            if (Math.abs(d(str(info, "total_price")) - q.total) > 0.005) return genFail(st, null, 9930, "商品价格已变化，请确认后再提交");
            JsonObject a = obj(info, "shoppingAddress");
            double lat = d(str(a, "latitude")), lng = d(str(a, "longitude"));
            if (str(a, "consignee").isEmpty() || !str(a, "mobile").matches("1\\d{10}") || str(a, "address").isEmpty() || lat == 0 && lng == 0) {
                return genFail(st, null, 9941, "收货地址不完整，请修改");
            }
            Long verified = os.verified.get(String.valueOf(u.user_id));
            if (u.mobile == null && (integer(info, "is_vfcode") == 0 || verified == null)) {
                return genFail(st, null, 9936, "下单前请先验证手机号");
            }
            double km = Store.distance(lat, lng, shop.latitude, shop.longitude) / 1000;
            if (r.num("is_check_km", 1) == 1 && km * 1000 > shop.ranges) {
                return genFail(st, null, 9940, String.format("收货地址距店铺%.1f公里，超出配送范围，配送可能较慢，确认下单吗？", km));
            }
            // the order
            Order o = new Order();
            o.order_id = 5000;
            for (Order x : st.orders) o.order_id = Math.max(o.order_id, x.order_id + 1);
            o.order_sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%010d", o.order_id);
            o.user_id = u.user_id;
            o.shop_id = shop.shop_id;
            o.pay_methods = pay;
            o.is_have_weixin = os.weixin.getOrDefault(u.user_id, 0);
            o.create_time = now();
            o.created = System.currentTimeMillis();
            o.order_remark = str(info, "order_remark");
            o.invoice_top = str(info, "invoice_top");
            o.consignee = str(a, "consignee");
            o.mobile = str(a, "mobile");
            o.address = str(a, "address");
            o.street = str(a, "street");
            o.goods_total = q.goods;
            o.lgs_price = q.lgs;
            o.discount = q.actDiscount;
            o.coupon_price = q.couponValue;
            o.paid_amount = q.total;
            for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
                Goods g = st.goods(e.getKey());
                JsonObject l = new JsonObject();
                l.addProperty("goods_id", g.goods_id);
                l.addProperty("goods_name", g.goods_name);
                l.addProperty("goods_price", price(g.payPrice()));
                l.addProperty("buy_no", e.getValue());
                o.lines.add(l);
                if (g.stock >= 0) g.stock -= e.getValue();
                g.sale_num += e.getValue();
            }
            for (Map<String, Object> act : q.acts) o.acts.add(StubServer.GSON.toJsonTree(act).getAsJsonObject());
            if (q.coupon != null) {
                o.coupon_id = q.coupon.id;
                q.coupon.state = 1; // frozen until the order is done
                q.coupon.ord_order_id = String.valueOf(o.order_id);
            }
            log(o, 0, "订单已提交，等待商家确认");
            st.orders.add(o);
            st.carts.remove(u.user_id);
            int addrId = (int) d(str(a, "id"));
            for (Store.Address x : st.addresses) if (x.id == addrId && x.user_id == u.user_id) x.used++;
            return m("order_id", o.order_id, "order_sn", o.order_sn);
        }
    }

    /** The pay screen: amount and channels of an order that may be paid online now. */
    static Object payInfo(Store st, Req r) throws Fail {
        Order o = own(st, r);
        Shop s = st.shop(o.shop_id);
        if (o.paid == 1) throw new Fail(9017, "订单已支付");
        if (o.status == 0) throw new Fail(9017, "商家尚未确认订单，请稍后支付");
        if (o.status > 2) throw new Fail(9017, "订单已结束，无需支付");
        if (s == null || s.is_online_pay != 1) throw new Fail(9017, "该店铺不支持在线支付");
        List<Object> channels = new ArrayList<>();
        channels.add(m("pay_desc", "支付宝支付", "pay_discount", 0, "pay_channel", 1));
        if (o.is_have_weixin == 1) channels.add(m("pay_desc", "微信支付", "pay_discount", 0, "pay_channel", 2));
        channels.add(m("pay_desc", "银联快捷支付", "pay_discount", 0, "pay_channel", 3));
        return m("paid_amount", o.paid_amount, "payActivityList", channels);
    }

    // ---------------------------------------------------------------- orders

    static final String[] STATE_NAMES = {"待商家确认", "商家已接单", "配送中", "已取消", "待评价", "待评价", "已关闭", "已评价", "已完成"};

    static List<Object> orderProducts(Order o) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject l : o.lines) {
            rows.add(m("pro_id", integer(l, "goods_id"), "pro_name", str(l, "goods_name"), "pro_price", str(l, "goods_price"), "buy_no", integer(l, "buy_no")));
        }
        return rows;
    }

    static String shareUrl(Order o) {
        return ApiWeb.BONUS + "?order_id=" + o.order_id;
    }

    /** Unfinished (status 0-2) or finished (3-8) orders of the user, newest first, one page. */
    static Object orderList(Store st, Req r, boolean finished) throws Fail {
        User u = loggedIn(r);
        List<Order> list = new ArrayList<>();
        synchronized (st) {
            for (Order o : st.orders) {
                if (o.user_id != u.user_id) continue;
                advance(o);
                if (finished == o.status >= 3) list.add(o);
            }
        }
        list.sort(Comparator.comparing((Order o) -> o.create_time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Order o : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
            Shop s = st.shop(o.shop_id);
            boolean done = o.status == 4 || o.status == 5 || o.status == 7 || o.status == 8;
            Map<String, Object> row = m("order_id", o.order_id, "shop_id", o.shop_id, "shop_name", s == null ? "" : s.shop_name,
                    "order_sn", o.order_sn, "create_time", o.create_time, "order_status", o.status, "stateName", STATE_NAMES[o.status],
                    "stateColor", o.status <= 2 ? "#fa690a" : o.status == 3 || o.status == 6 ? "#b8bcbf" : "#6a6a6a", "isShowState", 1,
                    "isWap", 0, "paid_amount", price(o.paid == 1 ? 0 : o.paid_amount), "pay_methods", o.pay_methods,
                    "mobile", s == null ? "" : s.mobile, "mobile1", s == null ? "" : s.mobile1, "orderProductList", orderProducts(o));
            if (!finished) {
                row.put("isShowCancelButton", o.status == 0 ? 1 : 0);
                row.put("isShowUrgesButton", o.status <= 2 ? 1 : 0);
                row.put("isShowOperButton", 1);
                row.put("operType", 1);
                row.put("operName", o.pay_methods == 1 && o.paid == 0 && o.paid_amount > 0 ? "去支付" : "确认收货");
            } else {
                boolean toComment = o.status == 4 || o.status == 5;
                row.put("isShowCancelButton", 0);
                row.put("isShowUrgesButton", 0);
                row.put("isShowOperButton", toComment ? 1 : 0);
                row.put("operType", toComment ? 2 : 0);
                row.put("operName", toComment ? "去评价" : "");
                row.put("is_display", done ? 1 : 0);
                row.put("share_title", done ? "我在" + (s == null ? "" : s.shop_name) + "下单，送你一个红包" : "");
                row.put("share_desc", done ? "领取红包，下单立减" : "");
                row.put("image_url", s == null ? "" : s.image);
                row.put("redirect_url", done ? shareUrl(o) : "");
            }
            rows.add(row);
        }
        return m("total", list.size(), "orderList", rows);
    }

    /** HISTORY_ORDER_URL (a WebView page): the user's finished orders as HTML. */
    static Object historyPage(Store st, Req r) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>历史订单</title></head><body><h3>历史订单</h3>");
        User u = r.user();
        if (u == null) {
            html.append("<p>请先登录</p>");
        } else {
            List<Order> list = new ArrayList<>();
            synchronized (st) {
                for (Order o : st.orders) if (o.user_id == u.user_id && o.status >= 3) list.add(o);
            }
            list.sort(Comparator.comparing((Order o) -> o.create_time).reversed());
            for (Order o : list) {
                Shop s = st.shop(o.shop_id);
                html.append("<p>").append(o.create_time).append(" ").append(s == null ? "" : s.shop_name).append(" ¥")
                        .append(price(o.paid_amount)).append(" ").append(STATE_NAMES[o.status]).append("<br>订单号：").append(o.order_sn).append("</p>");
            }
            if (list.isEmpty()) html.append("<p>暂无历史订单</p>");
        }
        return new Bytes("text/html;charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** OrderDetails of one order. */
    static Object detail(Store st, Order o) {
        Shop s = st.shop(o.shop_id);
        boolean done = o.status == 4 || o.status == 5 || o.status == 7 || o.status == 8;
        List<Object> goods = new ArrayList<>();
        for (JsonObject l : o.lines) {
            goods.add(m("goods_id", str(l, "goods_id"), "goods_name", str(l, "goods_name"), "goods_price", str(l, "goods_price"),
                    "buy_no", integer(l, "buy_no"), "is_gived", 0, "is_onsale", 1, "actType", 0, "category_id", "", "sub_title", ""));
        }
        List<Object> logs = new ArrayList<>();
        for (JsonObject l : o.logs) {
            logs.add(m("ord_order_id", String.valueOf(o.order_id), "user_id", String.valueOf(o.user_id), "log_info", str(l, "log_info"),
                    "log_desc", str(l, "log_info"), "create_time", str(l, "create_time"), "user_type", 1, "status", integer(l, "status")));
        }
        Object coupon = null;
        synchronized (os.coupons) {
            for (Coupon c : os.coupons) {
                if (c.id == o.coupon_id && o.coupon_id != 0) {
                    coupon = m("coupon_name", c.coupon_name, "coupon_price", price(o.coupon_price), "sn", c.sn, "coupon_type", c.coupon_type);
                }
            }
        }
        int showDialog = done && o.share_shown == 0 ? 1 : 0;
        if (showDialog == 1) o.share_shown = 1; // the red-packet prompt comes once
        return m("status", o.status, "id", String.valueOf(o.order_id), "order_sn", o.order_sn,
                "total_price", price(o.goods_total), "discount_price", price(o.discount + o.coupon_price),
                "paid_amount", price(o.paid_amount), "pay_price", price(o.paid == 1 ? o.paid_amount : 0), "lgs_price", price(o.lgs_price),
                "order_remark", o.order_remark, "invoice_top", o.invoice_top, "pay_methods", o.pay_methods,
                "shoppingCartShop", m("shop_id", String.valueOf(o.shop_id), "shop_name", s == null ? "" : s.shop_name,
                        "shop_mobile", s == null ? "" : s.mobile, "shop_mobile1", s == null ? "" : s.mobile1, "is_online_pay", s == null ? 0 : s.is_online_pay),
                "shoppingAddress", m("consignee", o.consignee, "mobile", o.mobile, "address", o.address, "street", o.street),
                "buyProductList", goods, "activityList", o.acts, "orderLogList", logs, "coupon", coupon, "back_coupon", null,
                "orderCommentMap", o.star == 0 ? null : m("star", String.valueOf(o.star), "message", o.message),
                "is_display", done ? 1 : 0, "is_showdialog", showDialog,
                "share_title", done ? "我在" + (s == null ? "" : s.shop_name) + "下单，送你一个红包" : "",
                "share_desc", done ? "领取红包，下单立减" : "", "image_url", s == null ? "" : s.image,
                "redirect_url", shareUrl(o));
    }

    /** CANCEL_ORDER: order_id, remark_id (a cancel reason), cancel_reason. */
    static Object cancel(Store st, Req r) throws Fail {
        Order o = own(st, r);
        String reason = r.str("cancel_reason");
        for (com.google.gson.JsonObject x : os.remarks.getOrDefault("5", new ArrayList<>())) {
            if (str(x, "remark_id").equals(r.str("remark_id")) && reason.isEmpty()) reason = str(x, "remark_name");
        }
        if (reason.isEmpty()) throw new Fail(9018, "请选择取消原因");
        synchronized (st) {
            if (o.status == 3) throw new Fail(9018, "订单已取消");
            if (o.status != 0) throw new Fail(9018, "商家已接单，如需取消请联系商家");
            o.status = 3;
            o.cancel_reason = reason;
            log(o, 3, "订单已取消：" + reason);
            for (JsonObject l : o.lines) {
                Goods g = st.goods(integer(l, "goods_id"));
                if (g != null && g.stock >= 0) g.stock += integer(l, "buy_no");
            }
            synchronized (os.coupons) {
                for (Coupon c : os.coupons) {
                    if (c.id == o.coupon_id && o.coupon_id != 0) {
                        c.state = 0;
                        c.ord_order_id = "";
                    }
                }
            }
        }
        return "";
    }

    /** ORDER_CONFIRM_RECEIPT / CANCEL_ORDER_URL: the goods arrived (paid on delivery, or paid online). */
    static Object receipt(Store st, Order o) throws Fail {
        synchronized (st) {
            if (o.status == 0) throw new Fail(9018, "商家尚未确认订单");
            if (o.status > 2) throw new Fail(9018, "订单已结束");
            if (o.pay_methods == 1 && o.paid == 0 && o.paid_amount > 0) throw new Fail(9018, "请先完成在线支付");
            o.status = o.paid == 1 ? 5 : 4;
            log(o, o.status, "已确认收货");
            synchronized (os.coupons) {
                for (Coupon c : os.coupons) if (c.id == o.coupon_id && o.coupon_id != 0) c.state = 5;
            }
        }
        return "";
    }

    /** ORDER_COMMENT: order_id, star 1-5, message, shop_id; also shows in the shop's comments. */
    static Object comment(Store st, Req r) throws Fail {
        Order o = own(st, r);
        int star = r.num("star", 0);
        if (star < 1 || star > 5) throw new Fail(9019, "请给订单评分");
        synchronized (st) {
            if (o.status != 4 && o.status != 5) throw new Fail(9019, o.status == 7 || o.status == 8 ? "订单已评价" : "订单完成后才能评价");
            o.status = 7;
            o.star = star;
            o.message = r.str("message");
            log(o, 7, "已评价");
            Shop s = st.shop(o.shop_id);
            User u = st.user(o.user_id);
            if (s != null) {
                Store.Comment c = new Store.Comment();
                c.comment_id = "o" + o.order_id;
                c.user_name = u == null ? "" : u.user_name;
                c.create_time = now();
                c.star = String.valueOf(star);
                c.content = o.message;
                s.comments.add(0, c);
            }
        }
        return "";
    }

    /** REMARK_LIST: remark_type 4 remark tags, 5 cancel reasons, 6 complaint reasons (+order_id; 9015 already complained). */
    static Object remarks(Store st, Req r) throws Fail {
        String type = r.str("remark_type");
        if ("6".equals(type)) {
            Order o = own(st, r);
            if (o.complained == 1) throw new Fail(9015, "您已投诉过该订单，我们会尽快处理");
        } else {
            loggedIn(r);
        }
        List<JsonObject> list = os.remarks.get(type);
        if (list == null) throw new Fail(9020, "没有这类备注");
        return m("total", String.valueOf(list.size()), "remarkList", list);
    }

    /** COMPLAIN_SUBMIT_URL: order_id, remark_id (a complaint reason), reason (text; needed for "其他"). */
    static Object complain(Store st, Req r) throws Fail {
        Order o = own(st, r);
        boolean known = false;
        for (JsonObject x : os.remarks.getOrDefault("6", new ArrayList<>())) known |= str(x, "remark_id").equals(r.str("remark_id"));
        if (!known) throw new Fail(9020, "请选择投诉原因");
        if (os.remarks_need_text.contains(r.str("remark_id")) && r.str("reason").isEmpty()) throw new Fail(9020, "请填写投诉内容");
        synchronized (st) {
            if (o.complained == 1) throw new Fail(9015, "您已投诉过该订单，我们会尽快处理");
            if (o.status == 0) throw new Fail(9020, "商家尚未确认订单，暂不能投诉");
            o.complained = 1;
            log(o, o.status, "用户投诉：" + r.str("reason"));
        }
        return "";
    }

    // ---------------------------------------------------------------- coupons

    /** withOrder: the coupons for the order in orderinfo, isCanUse by its rules; else all coupons of the user. */
    static Object coupons(Store st, Req r, boolean withOrder) throws Fail {
        User u = loggedIn(r);
        Quote q = null;
        if (withOrder) {
            JsonObject put = parse(r.str("orderinfo"));
            Shop shop = st.shop(integer(put, "shop_id"));
            if (shop == null) throw new Fail(3106, "店铺不存在");
            q = quote(st, u, shop, linesOf(put), integer(put, "pay_methods"), 0, false);
        }
        List<Object> rows = new ArrayList<>();
        String today = now();
        synchronized (os.coupons) {
            for (Coupon c : os.coupons) {
                if (c.user_id != u.user_id) continue;
                if (c.state == 0 && today.compareTo(c.end_time) > 0) c.state = 4;
                if (withOrder && c.state != 0) continue;
                Map<String, Object> row = couponRow(c);
                String why = "";
                if (q != null && !q.usable.contains(c)) {
                    why = q.shop.is_coupon != 1 ? "该店铺不支持使用优惠券" : c.shop_id != 0 && c.shop_id != q.shop.shop_id ? "仅限指定店铺使用"
                            : q.goods < d(c.min_price) ? "订单满" + c.min_price + "元可用" : c.is_online_pay == 1 ? "仅限在线支付使用" : "未到使用时间";
                }
                row.put("isCanUse", c.state == 0 && why.isEmpty() ? 1 : 0);
                row.put("cannot_reasons", why);
                rows.add(row);
            }
        }
        return m("couponRetPojoList", rows);
    }

    /** ADD_COUPON: sn of a coupon code; each code once per user. */
    static Object addCoupon(Store st, Req r) throws Fail {
        User u = loggedIn(r);
        String sn = r.str("sn");
        synchronized (os.coupons) {
            for (Coupon t : os.coupon_codes) {
                if (!t.sn.equalsIgnoreCase(sn)) continue;
                for (Coupon c : os.coupons) {
                    if (c.user_id == u.user_id && c.act_coupon_id == t.act_coupon_id) throw new Fail(9031, "您已领取过该优惠券");
                }
                Coupon c = StubServer.GSON.fromJson(StubServer.GSON.toJson(t), Coupon.class);
                c.user_id = u.user_id;
                c.id = 1;
                for (Coupon x : os.coupons) c.id = Math.max(c.id, x.id + 1);
                c.sn = t.sn + "-" + c.id;
                c.state = 0;
                os.coupons.add(c);
                return "";
            }
        }
        throw new Fail(9031, "优惠券码无效");
    }

    // ---------------------------------------------------------------- addresses

    static Object addressList(Store st, Req r) throws Fail {
        User u = loggedIn(r);
        List<Store.Address> list = addressesOf(st, u);
        List<Object> rows = new ArrayList<>();
        for (Store.Address a : page(list, r.num("page_index", 1), r.num("page_size", 10))) rows.add(addressRow(a));
        return m("total", list.size(), "shoppingAddressList", rows);
    }

    /** SAVE_ADDRESS_URL: address_id 0 = new; result.address_id. */
    static Object saveAddress(Store st, Req r) throws Fail {
        User u = loggedIn(r);
        if (r.str("consignee").isEmpty()) throw new Fail(9020, "请填写收货人");
        if (!r.str("mobile").matches("1\\d{10}")) throw new Fail(9020, "请填写正确的手机号");
        if (r.str("address").isEmpty()) throw new Fail(9020, "请选择收货地址");
        synchronized (st) {
            Store.Address a = null;
            int id = r.num("address_id", 0);
            if (id != 0) {
                for (Store.Address x : st.addresses) if (x.id == id && x.user_id == u.user_id) a = x;
                if (a == null) throw new Fail(9020, "地址不存在");
            } else {
                a = new Store.Address();
                a.id = 1;
                for (Store.Address x : st.addresses) a.id = Math.max(a.id, x.id + 1);
                a.user_id = u.user_id;
                st.addresses.add(a);
            }
            a.consignee = r.str("consignee");
            a.mobile = r.str("mobile");
            a.street = r.str("street");
            a.address = r.str("address");
            a.latitude = r.dbl("latitude", a.latitude);
            a.longitude = r.dbl("longitude", a.longitude);
            return m("address_id", a.id);
        }
    }

    // ---------------------------------------------------------------- account

    static String mobile(Req r) throws Fail {
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(9032, "请输入正确的手机号");
        return mobile;
    }

    static Object sendCode(Req r) throws Fail {
        return sendCode(mobile(r));
    }

    /** A new 6-digit code for the mobile, "sent" to the server's log; one a minute. */
    static Object sendCode(String mobile) throws Fail {
        String[] last = os.smsCodes.get(mobile);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60000) throw new Fail(9033, "验证码已发送，请60秒后再试");
        String code = String.format("%06d", RND.nextInt(1000000));
        os.smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        StubServer.sms(mobile, "您的验证码是" + code + "，10分钟内有效。");
        return "";
    }

    static void codeMatches(Req r, boolean use) throws Fail {
        String[] c = os.smsCodes.get(mobile(r));
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > 600000) throw new Fail(9034, "验证码已失效，请重新获取");
        if (!c[0].equals(r.str("code"))) throw new Fail(9035, "验证码错误");
        if (use) os.smsCodes.remove(r.str("mobile"));
    }

    static void checkCode(Req r) throws Fail {
        codeMatches(r, true);
    }

    static void checkCode(String mobile, String code) throws Fail {
        String[] c = os.smsCodes.get(mobile);
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > 600000) throw new Fail(9034, "验证码已失效，请重新获取");
        if (!c[0].equals(code)) throw new Fail(9035, "验证码错误");
        os.smsCodes.remove(mobile);
    }

    static String newPassword(String pwd, String again) throws Fail {
        if (pwd.length() < 6) throw new Fail(9036, "密码至少6位");
        if (!pwd.equals(again)) throw new Fail(9036, "两次输入的密码不一致");
        return pwd;
    }

    static User newUser(Store st, String name) {
        User u = new User();
        synchronized (st) {
            u.user_id = 1;
            for (User x : st.users) u.user_id = Math.max(u.user_id, x.user_id + 1);
            u.user_name = name;
            u.header_image = "";
            u.city = "";
            u.total_points = "0";
            st.users.add(u);
        }
        return u;
    }

    /** REGISTER_URL: user_name (= mobile), code, password; an existing number answers is_exist 1. */
    static Object register(Store st, Req r) throws Fail {
        String mobile = r.str("user_name");
        r.p.put("mobile", mobile);
        mobile(r);
        String pwd = r.str("password");
        if (pwd.length() < 6) throw new Fail(9036, "密码至少6位");
        checkCode(r);
        User u = st.userByName(mobile);
        boolean exists = u != null;
        if (!exists) {
            u = newUser(st, mobile);
            u.mobile = mobile;
            u.password = pwd;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> json = (Map<String, Object>) Handlers.userJson(st, u, st.login(u));
        json.put("is_exist", exists ? 1 : 0);
        return json;
    }

    /** VERIFY_CODE type 0: mobile + SMS code; binds the number to the user (or logs its owner in). */
    static Object verifySms(Store st, Req r) throws Fail {
        User me = r.user(), owner = st.userByName(mobile(r));
        checkCode(r);
        User u = me != null ? me : owner;
        if (me != null && owner != null && owner != me) throw new Fail(9023, "该手机号已绑定其他账号");
        if (u == null) {
            u = newUser(st, r.str("mobile"));
        }
        if (u.mobile == null) u.mobile = r.str("mobile");
        os.verified.put(String.valueOf(u.user_id), System.currentTimeMillis());
        return Handlers.userJson(st, u, me != null ? token(r) : st.login(u));
    }

    static String device(Req r) {
        User u = r.user();
        return r.str("mac").isEmpty() ? "user:" + (u == null ? 0 : u.user_id) : r.str("mac");
    }

    /** VERIFY_CODE type 1: the image code last shown to this device; marks the user verified. */
    static Object verifyImage(Req r) throws Fail {
        String want = os.imageCodes.remove(device(r));
        if (want == null) throw new Fail(9037, "验证码已失效，请刷新");
        if (!want.equalsIgnoreCase(r.str("code"))) throw new Fail(9035, "验证码错误");
        User u = r.user();
        if (u != null) os.verified.put(String.valueOf(u.user_id), System.currentTimeMillis());
        return "";
    }

    // segments a..g of each digit 0-9 (seven-segment)
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** IMAGE_CODE: a PNG of 4 digits, remembered for the device. */
    static Object imageCode(Req r) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(RND.nextInt(10));
        os.imageCodes.put(device(r), code.toString());
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        g.setColor(new java.awt.Color(0x333333));
        for (int i = 0; i < 4; i++) {
            int s = SEGMENTS[code.charAt(i) - '0'], x = 10 + i * 27, y = 6, w = 16, h = 15, t = 3;
            if ((s & 1) != 0) g.fillRect(x, y, w, t);
            if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h);
            if ((s & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
            if ((s & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
            if ((s & 16) != 0) g.fillRect(x, y + h, t, h);
            if ((s & 32) != 0) g.fillRect(x, y, t, h);
            if ((s & 64) != 0) g.fillRect(x, y + h - 1, w, t);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new Bytes("image/png", out.toByteArray());
    }

    static String openId(User u, int source) {
        return source == 2 ? u.open_qq : source == 3 ? u.open_wx : source == 4 ? u.open_wb : null;
    }

    static void setOpenId(User u, int source, String id) {
        if (source == 2) u.open_qq = id;
        if (source == 3) u.open_wx = id;
        if (source == 4) u.open_wb = id;
    }

    /** LOGIN with source 1: a JX account logs in the user it is bound to (a new user for an unbound one). */
    static Object jxLogin(Store st, Req r) throws Fail {
        String name = r.str("user_name");
        jxAccount(name, r.str("password"));
        User u = null;
        synchronized (st) {
            for (User x : st.users) if (name.equals(x.jx_user_name)) u = x;
        }
        if (u == null) {
            u = newUser(st, name);
            u.login_type = 1;
            u.jx_user_name = name;
            u.jx_user_password = r.str("password");
        }
        return Handlers.userJson(st, u, st.login(u));
    }

    /** AUTH_LOGIN: source 2 QQ / 3 WeChat / 4 Sina + open_id; a new open id makes a new user. */
    static Object thirdLogin(Store st, Req r) throws Fail {
        int source = r.num("source", 0);
        String openId = r.str("open_id");
        if (openId.isEmpty() || source < 2 || source > 4) throw new Fail(9025, "授权信息有误");
        User u = null;
        synchronized (st) {
            for (User x : st.users) if (openId.equals(openId(x, source))) u = x;
        }
        if (u == null) {
            u = newUser(st, r.str("nickname").isEmpty() ? "用户" + openId.substring(0, Math.min(6, openId.length())) : r.str("nickname"));
            u.header_image = r.str("head_image");
            u.login_type = source;
            setOpenId(u, source, openId);
        }
        return Handlers.userJson(st, u, st.login(u));
    }

    static void jxAccount(String name, String pwd) throws Fail {
        for (OrderStore.Account a : os.jx_accounts) {
            if (a.user_name.equals(name)) {
                if (!a.password.equals(pwd)) throw new Fail(9002, "云樽账号密码错误");
                return;
            }
        }
        throw new Fail(9003, "云樽账号不存在");
    }

    /** FILE_UPLOAD: multipart parts named file*; kept in memory and served back at the paths answered. */
    static Object upload(StubServer s, Req r) throws Fail {
        int b = r.type.indexOf("boundary=");
        if (b < 0) return new Raw(m("status", 0, "msg", "not multipart", "files", new ArrayList<>()));
        String boundary = "--" + r.type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = r.body, sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        List<Object> files = new ArrayList<>();
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int headStart = at + sep.length + 2, headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, sep, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find() && name.group(1).startsWith("file")) {
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String fn = file.find() ? file.group(1) : "";
                String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg";
                // the thumbnail's name ends in "s" before the extension; the app asks for the full size without it
                String full = "/upload/" + (os.uploads.size() + 1) + "-" + Long.toHexString(RND.nextLong() & 0xffffffL);
                String path = full + "s" + ext;
                os.uploads.put(path, data);
                String type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg";
                s.api(path, q -> new Bytes(type, os.uploads.get(path)));
                s.api(full + ext, q -> new Bytes(type, os.uploads.get(path)));
                files.add(m("path", path, "originalFilename", fn, "fieldName", name.group(1))); // AddShare reads all three
            }
            at = next;
        }
        return new Raw(m("status", 1, "files", files)); // a post without pictures uploads nothing
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Web pages the answers link to. */
    static final class ApiWeb {
        static final String BONUS = "http://store.example/bonus/share.htm";
    }
}
