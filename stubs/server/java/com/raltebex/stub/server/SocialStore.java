package com.raltebex.stub.server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the app's back end (not part of the app): the in-memory store of the invite and
 * share part of {@link StubServer}, seeded from raltebex-seed-social.json on the class path.
 * Its extra users join {@link Store#users}. Guarded by its own monitor (handlers synchronize on it).
 */
public class SocialStore {

    public static final String SEED = "raltebex-seed-social.json";
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** the social part of a user's card */
    public static class Profile { int user_id, age; String address, moral, image; }

    public static class Invite {
        int invite_id, user_id, province, city, district, confer, pay_type, person_number, canceled;
        String theme_name, start_time, address, image_url, invite_desc;
        double latitude, longitude, start_in_hours;
        long created;
    }

    /** an application to an invite; is_agree 0 pending, 1 agreed, 2 ignored by the host */
    public static class Join { int invite_id, user_id, is_agree; double hours_ago; long time; }

    public static class Follow { int user_id, invite_id; }

    public static class Theme { int theme_id; String theme_name; }

    /** share_type 0: about an invite (theme_id = invite id); 1: under a theme */
    public static class Share {
        int share_id, user_id, share_type, theme_id, deleted;
        String content;
        List<String> images = new ArrayList<>();
        double hours_ago;
        long time;
    }

    public static class Zan { int share_id, user_id; }

    /** type 0: a comment on a share; reply_id: the comment answered (0 none) */
    public static class Comment { int comment_id, type, type_id, user_id, reply_id; String content; double hours_ago; long time; }

    public static class Reason { String reason_id, reason_name; }

    public static class Biz { String biz_id, biz_name; int p_id, c_id, d_id; double latitude, longitude, radius; }

    /** type 0 share, 2 comment, 3 invite */
    public static class Report { int user_id, type, type_id; String reason_id, reason_content; long time; }

    List<Store.User> users = new ArrayList<>();
    List<Profile> profiles = new ArrayList<>();
    List<Invite> invites = new ArrayList<>();
    List<Join> joins = new ArrayList<>();
    List<Follow> follows = new ArrayList<>();
    List<Theme> themes = new ArrayList<>();
    List<Share> shares = new ArrayList<>();
    List<Zan> zans = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Reason> reasons = new ArrayList<>();
    List<Biz> bizs = new ArrayList<>();
    final transient List<Report> reports = new ArrayList<>();

    /** Reads the seed file and turns its relative times into times from now. */
    public static SocialStore load(String resource) {
        SocialStore s;
        try (InputStream in = SocialStore.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("seed data not found on the class path: " + resource);
            s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), SocialStore.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        long now = System.currentTimeMillis(), hour = 3600_000L;
        for (Invite i : s.invites) {
            if (i.start_time == null) {
                // whole minutes, as the publish screen picks them
                long t = now + (long) (i.start_in_hours * hour);
                i.start_time = format(t - t % 60_000L);
            }
            i.created = now - 24 * hour;
        }
        for (Join j : s.joins) j.time = now - (long) (j.hours_ago * hour);
        for (Share sh : s.shares) sh.time = now - (long) (sh.hours_ago * hour);
        for (Comment c : s.comments) c.time = now - (long) (c.hours_ago * hour);
        return s;
    }

    /** Adds the seed's users that the main store lacks. */
    void addUsers(Store st) {
        synchronized (st) {
            for (Store.User u : users) if (st.user(u.user_id) == null) st.users.add(u);
        }
    }

    static String format(long time) {
        return new SimpleDateFormat(TIME).format(new Date(time));
    }

    /** ms of "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; -1 when none fits */
    static long parse(String s) {
        for (String f : new String[]{TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                return df.parse(s.trim()).getTime();
            } catch (ParseException | RuntimeException e) {
                // next
            }
        }
        return -1;
    }

    Invite invite(int id) {
        for (Invite i : invites) if (i.invite_id == id) return i;
        return null;
    }

    Share share(int id) {
        for (Share s : shares) if (s.share_id == id && s.deleted == 0) return s;
        return null;
    }

    Comment comment(int id) {
        for (Comment c : comments) if (c.comment_id == id) return c;
        return null;
    }

    Theme theme(int id) {
        for (Theme t : themes) if (t.theme_id == id) return t;
        return null;
    }

    Profile profile(int userId) {
        for (Profile p : profiles) if (p.user_id == userId) return p;
        Profile p = new Profile();
        p.user_id = userId;
        p.address = "";
        p.moral = "100";
        p.image = "";
        profiles.add(p);
        return p;
    }

    Join join(int inviteId, int userId) {
        for (Join j : joins) if (j.invite_id == inviteId && j.user_id == userId) return j;
        return null;
    }

    /** applications to the invite, the host's ignored ones left out */
    List<Join> applicants(int inviteId) {
        List<Join> out = new ArrayList<>();
        for (Join j : joins) if (j.invite_id == inviteId && j.is_agree != 2) out.add(j);
        return out;
    }

    int agreed(int inviteId) {
        int n = 0;
        for (Join j : joins) if (j.invite_id == inviteId && j.is_agree == 1) n++;
        return n;
    }

    boolean ended(Invite i) {
        return i.canceled == 1 || parse(i.start_time) < System.currentTimeMillis();
    }

    /** 0 ended (or cancelled), 1 full, 2 open */
    int state(Invite i) {
        if (ended(i)) return 0;
        return agreed(i.invite_id) >= i.person_number ? 1 : 2;
    }

    boolean follows(int userId, int inviteId) {
        for (Follow f : follows) if (f.user_id == userId && f.invite_id == inviteId) return true;
        return false;
    }

    int followers(int inviteId) {
        int n = 0;
        for (Follow f : follows) if (f.invite_id == inviteId) n++;
        return n;
    }

    /** live shares about the invite, newest first */
    List<Share> sharesOfInvite(int inviteId) {
        List<Share> out = new ArrayList<>();
        for (Share s : shares) if (s.deleted == 0 && s.share_type == 0 && s.theme_id == inviteId) out.add(0, s);
        return out;
    }

    boolean liked(int shareId, int userId) {
        for (Zan z : zans) if (z.share_id == shareId && z.user_id == userId) return true;
        return false;
    }

    int zanCount(int shareId) {
        int n = 0;
        for (Zan z : zans) if (z.share_id == shareId) n++;
        return n;
    }

    int commentCount(int type, int typeId) {
        int n = 0;
        for (Comment c : comments) if (c.type == type && c.type_id == typeId) n++;
        return n;
    }

    int nextInviteId() {
        int max = 0;
        for (Invite i : invites) max = Math.max(max, i.invite_id);
        return max + 1;
    }

    int nextShareId() {
        int max = 0;
        for (Share s : shares) max = Math.max(max, s.share_id);
        return max + 1;
    }

    int nextCommentId() {
        int max = 0;
        for (Comment c : comments) max = Math.max(max, c.comment_id);
        return max + 1;
    }
}
