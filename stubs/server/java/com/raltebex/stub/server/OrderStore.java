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
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's back end (not part of the app): the order and account part's data of the
 * stub server, seeded from raltebex-seed-orders.json (orders and notices go into {@link Store});
 * the rest (coupons, remark lists, codes sent, uploads) is kept here.
 */
class OrderStore {

    static final String SEED = "raltebex-seed-orders.json";

    static class Coupon {
        int id, user_id, act_coupon_id, coupon_type, is_online_pay, state, shop_id;
        String coupon_name, coupon_price, min_price, info, sn, ord_order_id = "", start_time, end_time;
    }

    static class Version { int version_code, force_below; String version_name, updateMsg, downloadUrl; }

    static class Account { String user_name, password; }

    // seeded
    int merchant_delay_seconds = 60;
    Version newest_version;
    Map<String, List<JsonObject>> remarks = new LinkedHashMap<>();
    List<String> remarks_need_text = new ArrayList<>();
    List<JsonObject> report_reasons = new ArrayList<>();
    List<Account> jx_accounts = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>(), coupon_codes = new ArrayList<>();
    List<Store.Notice> notices = new ArrayList<>();
    List<Store.Order> orders = new ArrayList<>();

    // made while running
    final transient Map<String, String[]> smsCodes = new ConcurrentHashMap<>();   // mobile -> {code, sent millis}
    final transient Map<String, String> imageCodes = new ConcurrentHashMap<>();   // device (mac) or user -> code
    final transient Map<String, Long> verified = new ConcurrentHashMap<>();       // user id -> verification time
    final transient Map<Integer, Integer> weixin = new ConcurrentHashMap<>();     // user id -> is_have_weixin
    final transient Map<String, byte[]> uploads = new ConcurrentHashMap<>();      // path -> bytes
    final transient List<String[]> feedback = new ArrayList<>();                  // {user id, contact, message}

    static OrderStore load() {
        try (InputStream in = OrderStore.class.getClassLoader().getResourceAsStream(SEED)) {
            if (in == null) throw new IllegalStateException("seed data not found on the class path: " + SEED);
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), OrderStore.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
