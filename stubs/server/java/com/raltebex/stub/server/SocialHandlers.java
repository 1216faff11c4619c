/*
 * Builds a SocialStore from its seed, adds the users of the given Store to it, and registers each
 * invite and share route on the StubServer under the API prefix, with every handler run while
 * holding the SocialStore's lock. Each handler reads its parameters from the request and checks
 * them, throwing Fail on the first problem it finds. On success it changes the store's in-memory
 * lists of invites, joins, follows, shares, likes, comments and reports, and returns a map or list
 * built with m and paged with page. Names, pictures and sex come from the Store's users, while
 * ages and other profile fields come from SocialStore.
 */
package com.raltebex.stub.server;

import com.raltebex.stub.server.SocialStore.Comment;
import com.raltebex.stub.server.SocialStore.Invite;
import com.raltebex.stub.server.SocialStore.Join;
import com.raltebex.stub.server.SocialStore.Profile;
import com.raltebex.stub.server.SocialStore.Share;
import com.raltebex.stub.server.StubServer.Fail;
import com.raltebex.stub.server.StubServer.Handler;
import com.raltebex.stub.server.StubServer.Req;
import com.raltebex.stub.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.raltebex.stub.server.Handlers.API;
import static com.raltebex.stub.server.Handlers.IMG;
import static com.raltebex.stub.server.Handlers.loggedIn;
import static com.raltebex.stub.server.Handlers.m;
import static com.raltebex.stub.server.Handlers.page;

/**
 * Stand-in for the app's back end (not part of the app): the invite and share endpoints of
 * {@link StubServer} (ApiHelper envelope), computed from the {@link SocialStore} and the request.
 * Codes: 9001 login needed, 6601 no such invite, 6602 not allowed now, 6603 no such share
 * (the share screen closes), 6604 not yours, 6605 no such user, 6606 bad parameter.
 */
final class SocialHandlers {

    static void register(StubServer s, Store st) {
        SocialStore ss = SocialStore.load(SocialStore.SEED);
        ss.addUsers(st);
        SocialHandlers h = new SocialHandlers(st, ss);
        // invites
        h.on(s, "invite/publish.htm", h::publish);
        h.on(s, "invite/list.htm", r -> r.p.containsKey("radius") ? h.inviteFeed(r) : h.myInvites(r));
        h.on(s, "invite/detail.htm", h::inviteDetail);
        h.on(s, "invite/released_detail.htm", h::releasedDetail);
        h.on(s, "invite/join.htm", h::join);
        h.on(s, "invite/cancel_join.htm", h::cancelJoin);
        h.on(s, "invite/cancel.htm", h::cancelInvite);
        h.on(s, "invite/invite_ignore.htm", h::agreeOrIgnore);
        h.on(s, "invite/join_list.htm", h::joinList);
        h.on(s, "invite/follow.htm", h::follow);
        h.on(s, "invite/inviter_info.htm", h::inviterInfo);
        h.on(s, "invite/inviter_list.htm", h::inviterList);
        h.on(s, "invite/report_reasons.htm", r -> m("reason_list", ss.reasons));
        h.on(s, "invite/report.htm", h::report);
        h.on(s, "system/biz_list.htm", h::bizList);
        // shares
        h.on(s, "share/theme_list.htm", r -> m("total", ss.themes.size(), "list", ss.themes));
        h.on(s, "share/add.htm", h::addShare);
        h.on(s, "share/list.htm", r -> h.shareList(r, false));
        h.on(s, "share/my_list.htm", r -> h.shareList(r, true));
        h.on(s, "share/mine.htm", h::sharableInvites);
        h.on(s, "share/invite_list.htm", h::sharesOfInvite);
        h.on(s, "share/detail.htm", h::shareDetail);
        h.on(s, "share/delete.htm", h::deleteShare);
        h.on(s, "share/zan.htm", h::zan);
        h.on(s, "invite/comment_list.htm", h::commentList);
        h.on(s, "invite/comment_add.htm", h::addComment);
    }

    final Store st;
    final SocialStore ss;

    SocialHandlers(Store st, SocialStore ss) {
        this.st = st;
        this.ss = ss;
    }

    /** an ApiHelper route under /jkd1/, run under the social store's lock */
    void on(StubServer s, String path, Handler handler) {
        s.api(API + path, r -> {
            synchronized (ss) {
                return handler.handle(r);
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    static String img(String path) {
        if (path == null || path.isEmpty()) return "";
        return path.startsWith("http") ? path : IMG + (path.startsWith("/") ? path.substring(1) : path);
    }

    String nameOf(int userId) {
        User u = st.user(userId);
        return u == null ? "" : u.user_name;
    }

    String imageOf(int userId) {
        User u = st.user(userId);
        return u != null && u.header_image != null && !u.header_image.isEmpty() ? img(u.header_image) : img(ss.profile(userId).image);
    }

    int sexOf(int userId) {
        User u = st.user(userId);
        return u == null ? 0 : u.sex;
    }

    /** metres from the request's latitude/longitude, or -1 when it sends none */
    static double distance(Req r, double lat, double lng) {
        double la = r.dbl("latitude", 0), ln = r.dbl("longitude", 0);
        return la == 0 && ln == 0 ? -1 : Store.distance(la, ln, lat, lng);
    }

    static String dist(double d) {
        return d < 0 ? "" : String.valueOf(Math.round(d));
    }

    Invite invite(Req r) throws Fail {
        Invite i = ss.invite(r.num("invite_id", 0));
        if (i == null) throw new Fail(6601, "该约酒不存在");
        return i;
    }

    Invite ownInvite(Req r, User u) throws Fail {
        Invite i = invite(r);
        if (i.user_id != u.user_id) throw new Fail(6604, "这不是您发起的约酒");
        return i;
    }

    /** 0 not joined, 1 applied (pending or agreed), 6 turned down */
    int particState(Invite i, User viewer) {
        Join j = viewer == null ? null : ss.join(i.invite_id, viewer.user_id);
        return j == null ? 0 : j.is_agree == 2 ? 6 : 1;
    }

    /** the user's joins (newest first), filtered by is_agree (-1 all) */
    List<Join> joinsOf(User u, int isAgree) {
        List<Join> out = new ArrayList<>();
        for (Join j : ss.joins) if (j.user_id == u.user_id && (isAgree < 0 || j.is_agree == isAgree)) out.add(j);
        out.sort(Comparator.comparingLong((Join j) -> -j.time));
        return out;
    }

    boolean shared(User u, int inviteId) {
        for (Share s : ss.sharesOfInvite(inviteId)) if (s.user_id == u.user_id) return true;
        return false;
    }

    // ---------------------------------------------------------------- invites

    /** PUBLISH_INVITE: a new invite of the user -> {invite_id} */
    Object publish(Req r) throws Fail {
        User u = loggedIn(r);
        String theme = r.str("invite_name");
        long start = SocialStore.parse(r.str("invite_date"));
        int pay = r.num("pay_type", -1), persons = r.num("person_number", 0);
        if (theme.isEmpty()) throw new Fail(6606, "请输入约酒主题");
        if (start < 0) throw new Fail(6606, "请选择约酒时间");
        if (start < System.currentTimeMillis()) throw new Fail(6606, "约酒时间不能早于现在");
        if (r.str("address").isEmpty()) throw new Fail(6606, "请选择约酒地点");
        if (pay < 0 || pay > 3) throw new Fail(6606, "请选择付款方式");
        if (persons <= 0) throw new Fail(6606, "请选择约酒人数");
        Invite i = new Invite();
        i.invite_id = ss.nextInviteId();
        i.user_id = u.user_id;
        i.theme_name = theme;
        i.start_time = SocialStore.format(start);
        i.province = r.num("province", 0);
        i.city = r.num("city", 0);
        i.district = r.num("district", 0);
        i.address = r.str("address");
        i.confer = r.num("confer_flag", 0) == 1 ? 1 : 0;
        i.latitude = r.dbl("latitude", 0);
        i.longitude = r.dbl("longitude", 0);
        i.pay_type = pay;
        i.person_number = persons;
        i.image_url = r.str("image_url");
        i.invite_desc = r.str("invite_content");
        i.created = System.currentTimeMillis();
        ss.invites.add(i);
        return m("invite_id", i.invite_id);
    }

    /** INVITE_LIST (public feed, sends radius): InviteInfo rows */
    Object inviteFeed(Req r) {
        User viewer = r.user();
        int p = r.num("province", 0), c = r.num("city", 0), d = r.num("district", 0), days = r.num("range", 0);
        double radius = r.dbl("radius", 0);
        String bizId = r.str("biz_id");
        SocialStore.Biz biz = null;
        for (SocialStore.Biz b : ss.bizs) if (b.biz_id.equals(bizId)) biz = b;
        long now = System.currentTimeMillis();
        List<Invite> list = new ArrayList<>();
        for (Invite i : ss.invites) {
            if (i.canceled == 1) continue;
            long start = SocialStore.parse(i.start_time);
            if (days > 0 && (start < now || start > now + days * 86400_000L)) continue;
            if (p != 0) {
                if (i.province != p || (c != 0 && i.city != c) || (d != 0 && i.district != d)) continue;
                if (biz != null && Store.distance(biz.latitude, biz.longitude, i.latitude, i.longitude) > biz.radius) continue;
            } else {
                double dd = distance(r, i.latitude, i.longitude);
                if (dd >= 0 && radius > 0 && dd > radius) continue;
            }
            list.add(i);
        }
        // open ones first, then the nearest (or the soonest)
        list.sort(Comparator.comparingInt((Invite i) -> ss.state(i) == 0 ? 1 : 0)
                .thenComparingDouble(i -> distance(r, i.latitude, i.longitude))
                .thenComparing(i -> i.start_time));
        List<Object> rows = new ArrayList<>();
        for (Invite i : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
            rows.add(m("invite_id", String.valueOf(i.invite_id), "theme_name", i.theme_name, "user_id", String.valueOf(i.user_id),
                    "user_age", String.valueOf(ss.profile(i.user_id).age), "user_sex", String.valueOf(sexOf(i.user_id)),
                    "user_name", nameOf(i.user_id), "user_image", imageOf(i.user_id), "state", String.valueOf(ss.state(i)),
                    "start_time", i.start_time, "partic_number", ss.applicants(i.invite_id).size(),
                    "distance", dist(distance(r, i.latitude, i.longitude)), "pay_type", String.valueOf(i.pay_type),
                    "follower_state", viewer != null && ss.follows(viewer.user_id, i.invite_id) ? "1" : "0",
                    "partic_state", String.valueOf(particState(i, viewer)), "follower_number", String.valueOf(ss.followers(i.invite_id)),
                    "person_number", String.valueOf(i.person_number), "image_url", img(i.image_url)));
        }
        return m("total", String.valueOf(list.size()), "list", rows);
    }

    /** INVITE_LIST (no radius: MineInvite, ComeInviteAdapter tab 0): the user's own invites, InviteList rows */
    Object myInvites(Req r) throws Fail {
        User u = loggedIn(r);
        List<Invite> list = new ArrayList<>();
        for (Invite i : ss.invites) if (i.user_id == u.user_id) list.add(0, i);
        List<Object> rows = new ArrayList<>();
        for (Invite i : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
            rows.add(m("inviter_id", i.invite_id, "invite_id", i.invite_id, "theme", i.theme_name, "address", i.address,
                    "person_number", i.person_number, "start_time", i.start_time, "pay_type", String.valueOf(i.pay_type),
                    "is_end", ss.ended(i) ? 1 : 0, "partic_number", ss.applicants(i.invite_id).size()));
        }
        return m("total", list.size(), "list", rows);
    }

    /** INVITE_DETAIL_URL {invite_id}: InviteDetail */
    Object inviteDetail(Req r) throws Fail {
        Invite i = invite(r);
        User viewer = r.user();
        List<Object> partics = new ArrayList<>();
        List<Join> applicants = ss.applicants(i.invite_id);
        for (Join j : applicants) {
            partics.add(m("partic_id", j.user_id, "partic_name", nameOf(j.user_id), "partic_image", imageOf(j.user_id)));
        }
        return m("invite_id", i.invite_id, "user_id", i.user_id, "user_name", nameOf(i.user_id), "user_sex", sexOf(i.user_id),
                "user_age", ss.profile(i.user_id).age, "user_image", imageOf(i.user_id), "theme_name", i.theme_name,
                "image_url", img(i.image_url), "start_time", i.start_time, "address", i.address, "confer", i.confer,
                "distance", dist(distance(r, i.latitude, i.longitude)), "person_number", i.person_number,
                "partic_number", applicants.size(), "pay_type", i.pay_type, "invite_desc", i.invite_desc == null ? "" : i.invite_desc,
                "state", ss.state(i), "partic_state", particState(i, viewer),
                "follower_state", viewer != null && ss.follows(viewer.user_id, i.invite_id) ? 1 : 0,
                "follower_number", ss.followers(i.invite_id), "partic_list", partics);
    }

    /** RELEASED_INVITE_DETAIL {invite_id}: the host's view with the applicants (joinList is always an object) */
    Object releasedDetail(Req r) throws Fail {
        User u = loggedIn(r);
        Invite i = ownInvite(r, u);
        List<Object> persons = new ArrayList<>();
        for (Join j : ss.applicants(i.invite_id)) {
            persons.add(m("join_user_id", j.user_id, "user_name", nameOf(j.user_id), "header_image", imageOf(j.user_id),
                    "sex", sexOf(j.user_id), "age", ss.profile(j.user_id).age, "is_agree", j.is_agree));
        }
        return m("inviter_id", i.invite_id, "user_name", u.user_name, "sex", u.sex, "age", ss.profile(u.user_id).age,
                "user_img", imageOf(u.user_id), "theme", i.theme_name, "pay_type", String.valueOf(i.pay_type),
                "start_time", i.start_time, "address", i.address, "is_end", ss.ended(i) ? 1 : 0, "joinList", m("list", persons));
    }

    /** INVITE_JOIN / INVITE_JOIN_URL {invite_id}: applies to the invite */
    Object join(Req r) throws Fail {
        User u = loggedIn(r);
        Invite i = invite(r);
        if (i.user_id == u.user_id) throw new Fail(6602, "不能参加自己发起的约酒");
        if (i.canceled == 1) throw new Fail(6602, "该约酒已取消");
        int state = ss.state(i);
        if (state == 0) throw new Fail(6602, "该约酒已结束");
        Join j = ss.join(i.invite_id, u.user_id);
        if (j != null) throw new Fail(6602, j.is_agree == 2 ? "对方已忽略您的报名" : "您已报名该约酒");
        if (state == 1) throw new Fail(6602, "该约酒人数已满");
        j = new Join();
        j.invite_id = i.invite_id;
        j.user_id = u.user_id;
        j.time = System.currentTimeMillis();
        ss.joins.add(j);
        return "";
    }

    /** CANCEL_JOIN_INVITE_URL {invite_id}: withdraws (or deletes) the user's application */
    Object cancelJoin(Req r) throws Fail {
        User u = loggedIn(r);
        Invite i = invite(r);
        Join j = ss.join(i.invite_id, u.user_id);
        if (j == null) throw new Fail(6602, "您没有报名该约酒");
        ss.joins.remove(j);
        return "";
    }

    /** CANCEL_INVITE {invite_id}: the host cancels the invite */
    Object cancelInvite(Req r) throws Fail {
        User u = loggedIn(r);
        Invite i = ownInvite(r, u);
        if (i.canceled == 1) throw new Fail(6602, "该约酒已取消");
        if (ss.ended(i)) throw new Fail(6602, "该约酒已结束");
        i.canceled = 1;
        return "";
    }

    /** invite/invite_ignore.htm {invite_id, type 1 agree | 2 ignore, join_user_id}: the host answers an application */
    Object agreeOrIgnore(Req r) throws Fail {
        User u = loggedIn(r);
        Invite i = ownInvite(r, u);
        int type = r.num("type", 0);
        Join j = ss.join(i.invite_id, r.num("join_user_id", 0));
        if (j == null || j.is_agree == 2) throw new Fail(6602, "该用户没有报名");
        if (type == 1) {
            if (j.is_agree == 1) return "";
            if (ss.ended(i)) throw new Fail(6602, "该约酒已结束");
            if (ss.state(i) == 1) throw new Fail(6602, "人数已满");
            j.is_agree = 1;
        } else if (type == 2) {
            j.is_agree = 2;
        } else {
            throw new Fail(6606, "参数错误");
        }
        return "";
    }

    /**
     * JOIN_INVITE_LIST(_URL) {page_index, page_size}: the user's applications, newest first. One
     * row serves both shapes its callers read: JoinInviteList and MineShareList.
     */
    Object joinList(Req r) throws Fail {
        User u = loggedIn(r);
        List<Join> list = joinsOf(u, -1);
        List<Object> rows = new ArrayList<>();
        for (Join j : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
            Invite i = ss.invite(j.invite_id);
            if (i == null) continue;
            rows.add(m("inviter_id", i.invite_id, "invite_id", i.invite_id, "theme", i.theme_name, "theme_name", i.theme_name,
                    "address", i.address, "street", i.address, "person_number", String.valueOf(i.person_number),
                    "partic_number", String.valueOf(ss.applicants(i.invite_id).size()), "is_agree", j.is_agree,
                    "is_end", ss.ended(i) ? 1 : 0, "start_time", i.start_time, "pay_type", String.valueOf(i.pay_type),
                    "is_share", shared(u, i.invite_id) ? 1 : 0));
        }
        return m("total", list.size(), "list", rows);
    }

    /** INVITE_FOLLOW / FOLLOW_URL {type 0, type_id}: toggles -> {follower_state: 1 now followed, 2 now not} */
    Object follow(Req r) throws Fail {
        User u = loggedIn(r);
        if (r.num("type", -1) != 0) throw new Fail(6606, "参数错误");
        Invite i = ss.invite(r.num("type_id", 0));
        if (i == null) throw new Fail(6601, "该约酒不存在");
        for (SocialStore.Follow f : ss.follows) {
            if (f.user_id == u.user_id && f.invite_id == i.invite_id) {
                ss.follows.remove(f);
                return m("follower_state", 2);
            }
        }
        SocialStore.Follow f = new SocialStore.Follow();
        f.user_id = u.user_id;
        f.invite_id = i.invite_id;
        ss.follows.add(f);
        return m("follower_state", 1);
    }

    User cardUser(Req r) throws Fail {
        User u = st.user(r.num("invite_user_id", 0));
        if (u == null) throw new Fail(6605, "该用户不存在");
        return u;
    }

    /** INVITER_INFO_URL {invite_user_id}: InviterInfo; the phone only for the user and those who met them */
    Object inviterInfo(Req r) throws Fail {
        User u = cardUser(r);
        User viewer = r.user();
        int from = 0, to = 0;
        for (Invite i : ss.invites) if (i.user_id == u.user_id && i.canceled == 0) from++;
        for (Join j : ss.joins) if (j.user_id == u.user_id && j.is_agree == 1) to++;
        boolean met = viewer != null && viewer.user_id == u.user_id;
        for (Join j : ss.joins) {
            if (met || viewer == null || j.is_agree != 1) continue;
            Invite i = ss.invite(j.invite_id);
            if (i == null) continue;
            met = (j.user_id == viewer.user_id && i.user_id == u.user_id) || (j.user_id == u.user_id && i.user_id == viewer.user_id);
        }
        Profile p = ss.profile(u.user_id);
        return m("invite_user_id", String.valueOf(u.user_id), "user_name", u.user_name, "user_sex", String.valueOf(u.sex),
                "user_age", String.valueOf(p.age), "user_image", imageOf(u.user_id), "user_add", p.address == null ? "" : p.address,
                "user_moral", p.moral == null ? "" : p.moral, "from_invite", String.valueOf(from), "to_invite", String.valueOf(to),
                "phone", met && u.mobile != null ? u.mobile : "");
    }

    /** INVITER_LIST_URL {invite_user_id, invite_type 1 launched | 2 joined, page_index, page_size}: InviterListInfo */
    Object inviterList(Req r) throws Fail {
        User u = cardUser(r);
        List<Invite> list = new ArrayList<>();
        if (r.num("invite_type", 1) == 2) {
            for (Join j : ss.joins) {
                Invite i = ss.invite(j.invite_id);
                if (j.user_id == u.user_id && j.is_agree == 1 && i != null) list.add(i);
            }
        } else {
            for (Invite i : ss.invites) if (i.user_id == u.user_id) list.add(i);
        }
        list.sort(Comparator.comparing((Invite i) -> i.start_time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Invite i : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
            rows.add(m("invite_id", String.valueOf(i.invite_id), "theme_name", i.theme_name,
                    "state", String.valueOf(i.canceled == 1 ? 3 : ss.state(i)), "start_time", i.start_time, "invite_add", i.address,
                    "pay_type", String.valueOf(i.pay_type), "partic_number", String.valueOf(ss.applicants(i.invite_id).size()),
                    "share_number", String.valueOf(ss.sharesOfInvite(i.invite_id).size()),
                    "distance", dist(distance(r, i.latitude, i.longitude)), "image_url", img(i.image_url),
                    "person_number", String.valueOf(i.person_number)));
        }
        return m("total", String.valueOf(list.size()), "list", rows);
    }

    /** REPORT_URL / SUBMIT_REPORT {type 0 share | 2 comment | 3 invite, type_id, reason_id, reason_content} */
    Object report(Req r) throws Fail {
        User u = loggedIn(r);
        int type = r.num("type", -1), id = r.num("type_id", 0);
        boolean exists = type == 0 ? ss.share(id) != null : type == 2 ? ss.comment(id) != null : type == 3 && ss.invite(id) != null;
        if (!exists) throw new Fail(6606, "举报的内容不存在");
        String reason = r.str("reason_id");
        if (!reason.isEmpty() && ss.reasons.stream().noneMatch(x -> x.reason_id.equals(reason))) throw new Fail(6606, "请选择举报原因");
        for (SocialStore.Report x : ss.reports) {
            if (x.user_id == u.user_id && x.type == type && x.type_id == id) throw new Fail(6602, "您已经举报过了");
        }
        SocialStore.Report rep = new SocialStore.Report();
        rep.user_id = u.user_id;
        rep.type = type;
        rep.type_id = id;
        rep.reason_id = reason;
        rep.reason_content = r.str("reason_content");
        rep.time = System.currentTimeMillis();
        ss.reports.add(rep);
        return "";
    }

    /** BIZ_LIST_URL {p_id, c_id, d_id}: a JSON array of the business areas there */
    Object bizList(Req r) {
        int p = r.num("p_id", 0), c = r.num("c_id", 0), d = r.num("d_id", 0);
        List<Object> out = new ArrayList<>();
        for (SocialStore.Biz b : ss.bizs) {
            if ((p == 0 || b.p_id == p) && (c == 0 || b.c_id == c) && (d == 0 || b.d_id == d)) {
                out.add(m("biz_id", b.biz_id, "biz_name", b.biz_name));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- shares

    /** ShareDetail's wire form, seen by viewer */
    Map<String, Object> shareRow(Share s, User viewer) {
        String theme = "";
        if (s.share_type == 0) {
            Invite i = ss.invite(s.theme_id);
            if (i != null) theme = i.theme_name;
        } else {
            SocialStore.Theme t = ss.theme(s.theme_id);
            if (t != null) theme = t.theme_name;
        }
        List<Object> zans = new ArrayList<>();
        for (SocialStore.Zan z : ss.zans) {
            if (z.share_id == s.share_id) zans.add(m("zan_id", z.user_id, "zan_name", nameOf(z.user_id), "zan_image", imageOf(z.user_id)));
        }
        Map<String, Object> row = m("share_id", s.share_id, "share_type", s.share_type, "share_user_id", s.user_id,
                "share_user_name", nameOf(s.user_id), "share_user_image", imageOf(s.user_id), "share_time", SocialStore.format(s.time),
                "theme_id", s.theme_id, "theme_name", theme, "share_content", s.content);
        for (int k = 0; k < 4; k++) row.put("share_image_url" + (k + 1), k < s.images.size() ? img(s.images.get(k)) : "");
        row.put("zan_state", viewer != null && ss.liked(s.share_id, viewer.user_id) ? 1 : 0);
        row.put("zan_count", zans.size());
        row.put("comment_count", ss.commentCount(0, s.share_id));
        row.put("zan_list", zans);
        return row;
    }

    /** ADD_SHARE {share_type 1, theme_id} / ADD_SHARE_URL {share_type 0, theme_id = a joined invite}, share_content, share_image_url1..4 */
    Object addShare(Req r) throws Fail {
        User u = loggedIn(r);
        int type = r.num("share_type", 1), themeId = r.num("theme_id", 0);
        List<String> images = new ArrayList<>();
        for (int k = 1; k <= 4; k++) if (!r.str("share_image_url" + k).isEmpty()) images.add(r.str("share_image_url" + k));
        String content = r.str("share_content");
        if (content.isEmpty() && images.isEmpty()) throw new Fail(6606, "请输入分享内容");
        if (type == 0) {
            Invite i = ss.invite(themeId);
            if (i == null) throw new Fail(6601, "该约酒不存在");
            Join j = ss.join(i.invite_id, u.user_id);
            if (i.user_id != u.user_id && (j == null || j.is_agree != 1)) throw new Fail(6602, "只能晒您参加过的约酒");
        } else if (type == 1) {
            if (themeId != 0 && ss.theme(themeId) == null) throw new Fail(6606, "话题不存在");
        } else {
            throw new Fail(6606, "参数错误");
        }
        Share s = new Share();
        s.share_id = ss.nextShareId();
        s.user_id = u.user_id;
        s.share_type = type;
        s.theme_id = themeId;
        s.content = content;
        s.images = images;
        s.time = System.currentTimeMillis();
        ss.shares.add(s);
        return m("share_id", s.share_id);
    }

    /** SHARE_LIST (all) / SHARE_LIST_URL (the user's) {page_index, page_size}: ShareList, newest first */
    Object shareList(Req r, boolean mine) throws Fail {
        User viewer = mine ? loggedIn(r) : r.user();
        List<Share> list = new ArrayList<>();
        for (Share s : ss.shares) if (s.deleted == 0 && (!mine || s.user_id == viewer.user_id)) list.add(s);
        list.sort(Comparator.comparingLong((Share s) -> -s.time));
        List<Object> rows = new ArrayList<>();
        for (Share s : page(list, r.num("page_index", 1), r.num("page_size", 5))) rows.add(shareRow(s, viewer));
        return m("total", list.size(), "list", rows);
    }

    /** MINE_SHARE_LIST {page_index, page_size}: the invites the user went to (agreed), to "晒" -> MineShareList */
    Object sharableInvites(Req r) throws Fail {
        User u = loggedIn(r);
        List<Join> list = joinsOf(u, 1);
        List<Object> rows = new ArrayList<>();
        for (Join j : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
            Invite i = ss.invite(j.invite_id);
            if (i == null) continue;
            rows.add(m("invite_id", i.invite_id, "theme_name", i.theme_name, "street", i.address, "start_time", i.start_time,
                    "partic_number", String.valueOf(ss.applicants(i.invite_id).size()), "pay_type", String.valueOf(i.pay_type),
                    "is_share", shared(u, i.invite_id) ? 1 : 0));
        }
        return m("total", list.size(), "list", rows);
    }

    /** SHARE_INVITE_LIST_URL {invite_id, page_index, page_size}: ShareInviteList */
    Object sharesOfInvite(Req r) throws Fail {
        Invite i = invite(r);
        List<Share> list = ss.sharesOfInvite(i.invite_id);
        List<Object> rows = new ArrayList<>();
        for (Share s : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
            rows.add(m("share_id", s.share_id, "user_name", nameOf(s.user_id), "user_image", imageOf(s.user_id),
                    "content", s.content, "image_url1", s.images.isEmpty() ? "" : img(s.images.get(0))));
        }
        return m("total", list.size(), "list", rows);
    }

    Share share(int id) throws Fail {
        Share s = ss.share(id);
        if (s == null) throw new Fail(6603, "该分享不存在或已删除");
        return s;
    }

    /** SHARE_DETAIL {share_id}: ShareDetail; 6603 when gone */
    Object shareDetail(Req r) throws Fail {
        return shareRow(share(r.num("share_id", 0)), r.user());
    }

    /** SHARE_DELETE(_URL) {share_id}: the author deletes the share */
    Object deleteShare(Req r) throws Fail {
        User u = loggedIn(r);
        Share s = share(r.num("share_id", 0));
        if (s.user_id != u.user_id) throw new Fail(6604, "只能删除自己的分享");
        s.deleted = 1;
        return "";
    }

    /** ZAN / SHARE_ZAN_URL {type 0, type_id}: toggles the like -> {type 1 liked | 0 unliked, count} */
    Object zan(Req r) throws Fail {
        User u = loggedIn(r);
        if (r.num("type", -1) != 0) throw new Fail(6606, "参数错误");
        Share s = share(r.num("type_id", 0));
        boolean removed = ss.zans.removeIf(z -> z.share_id == s.share_id && z.user_id == u.user_id);
        if (!removed) {
            SocialStore.Zan z = new SocialStore.Zan();
            z.share_id = s.share_id;
            z.user_id = u.user_id;
            ss.zans.add(z);
        }
        return m("type", removed ? 0 : 1, "count", ss.zanCount(s.share_id));
    }

    /** COMMENT_LIST {type 0, type_id, page_index, page_size}: ShareInviteCommentList, newest first */
    Object commentList(Req r) throws Fail {
        int type = r.num("type", 0);
        if (type != 0) throw new Fail(6606, "参数错误");
        Share s = share(r.num("type_id", 0));
        List<Comment> list = new ArrayList<>();
        for (Comment c : ss.comments) if (c.type == type && c.type_id == s.share_id) list.add(c);
        list.sort(Comparator.comparingLong((Comment c) -> -c.time).thenComparingInt(c -> -c.comment_id));
        List<Object> rows = new ArrayList<>();
        for (Comment c : page(list, r.num("page_index", 1), r.num("page_size", 10))) {
            Comment to = c.reply_id == 0 ? null : ss.comment(c.reply_id);
            rows.add(m("comment_id", c.comment_id, "user_id", c.user_id, "user_name", nameOf(c.user_id),
                    "header_image", imageOf(c.user_id), "content", c.content, "create_time", SocialStore.format(c.time),
                    "ruser_id", to == null ? 0 : to.user_id, "rnickname", to == null ? "" : nameOf(to.user_id)));
        }
        return m("total", list.size(), "list", rows);
    }

    /** COMMENT_ADD {type 0, type_id, content, reply_id (a comment id, 0 none)} */
    Object addComment(Req r) throws Fail {
        User u = loggedIn(r);
        int type = r.num("type", 0);
        if (type != 0) throw new Fail(6606, "参数错误");
        Share s = share(r.num("type_id", 0));
        String content = r.str("content");
        if (content.isEmpty()) throw new Fail(6606, "请输入评论内容");
        int replyId = r.num("reply_id", 0);
        if (replyId != 0) {
            Comment to = ss.comment(replyId);
            if (to == null || to.type != type || to.type_id != s.share_id) throw new Fail(6606, "回复的评论不存在");
        }
        Comment c = new Comment();
        c.comment_id = ss.nextCommentId();
        c.type = type;
        c.type_id = s.share_id;
        c.user_id = u.user_id;
        c.reply_id = replyId;
        c.content = content;
        c.time = System.currentTimeMillis();
        ss.comments.add(c);
        return "";
    }
}
