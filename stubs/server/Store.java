// Stand-in for the app's backend: in-memory data (seeded from seed.json) and the endpoint logic.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.Instant;
import java.util.*;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

class Store {
    static class User {
        String id, phone, password = "", nickname = "", avatarFile = "", gender = "", province = "", city = "",
                carBrand = "", carModel = "", modelId = "", signature = "", oauthUid = "", token, imToken;
        long birthday;
        double lat, lng;
    }

    static class Post {
        String id, posterId, content = "", category = "1", videoUrl = "", coverImg = "";
        List<String> pics = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
        long createTime;
    }

    static class Comment {
        int id, parent;
        String postId, userId, content;
        long createTime;
    }

    static class Club {
        String id, adminId, name = "", picture = "", content = "", announcement = "", province = "", city = "",
                carBrand = "", carModel = "", qq = "", contact = "", phone = "", weChat = "";
        double latitude, longitude;
        Map<String, String> members = new LinkedHashMap<>();
    }

    static class Event {
        String id, type, activityType = "", topic = "", picture = "", destDesc = "", content = "", founderId = "",
                groupId = "", adUrl = "";
        long beginTime, endTime, regDeadline, createTime;
        Set<String> participants = new LinkedHashSet<>();
        List<Map<String, Object>> replies = new ArrayList<>();
    }

    static class Series { String name, infoid; }
    static class Group { String title; List<Series> serieslist; }
    static class Brand { String id; List<Group> info; }

    static class Raw {
        final int status;
        final String type;
        final byte[] data;
        Raw(int status, String type, byte[] data) { this.status = status; this.type = type; this.data = data; }
    }

    static final int PAGE = 10;
    /** Calls whose answer the app takes as done on any HTTP 2xx: a refusal must be a 4xx (see refuse). */
    static final Set<String> ANY_2XX = Set.of("post/releasedYnamic", "carclub/update");
    static final String[] CLUB_KEYS = {"name", "carBrand", "carModel", "province", "city", "picture", "content",
            "qq", "contact", "phone", "announcement", "weChat"};

    // seeded
    List<User> users = new ArrayList<>();
    List<Post> posts = new ArrayList<>();
    List<Club> clubs = new ArrayList<>();
    List<Event> events = new ArrayList<>();
    List<Brand> brands = new ArrayList<>();
    Map<String, Set<String>> follows = new HashMap<>();
    // built by the app's calls (transient: not in the seed)
    transient List<Comment> comments = new ArrayList<>();
    transient List<Map<String, Object>> messages = new ArrayList<>();
    transient Map<String, String> codes = new HashMap<>();
    transient Set<String> verified = new HashSet<>(), signs = new HashSet<>();
    transient Map<String, byte[]> files = new HashMap<>();
    transient Random rnd = new Random();
    transient int seq = 1000;
    // the request being handled
    transient Map<String, String> q;
    transient JsonObject body;
    transient User me;
    transient String base;

    static Store load() {
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/seed.json"))) {
            Store s = BackendServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
            for (User u : s.users) tokens(u);
            for (Post p : s.posts) p.createTime = rel(p.createTime);
            for (Event e : s.events) {
                e.beginTime = rel(e.beginTime);
                e.endTime = rel(e.endTime);
                e.regDeadline = rel(e.regDeadline);
                e.createTime = rel(e.createTime);
            }
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Seed times below 10^6 are hours relative to now. */
    static long rel(long v) {
        return Math.abs(v) < 1_000_000 ? System.currentTimeMillis() + v * 3_600_000L : v;
    }

    static void tokens(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.imToken = UUID.randomUUID().toString().replace("-", "");
    }

    Object handle(String path, Map<String, String> query, byte[] raw, String token, String base) {
        q = query;
        this.base = base;
        String[] seg = path.split("/");
        String ep = seg.length > 2 ? seg[1] + "/" + seg[2] : seg.length == 2 ? seg[1] : "";
        body = null;
        if (raw.length > 0 && !ep.equals("upload/file")) {
            try {
                body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        me = token == null || token.isEmpty() ? null : find(users, u -> token.equals(u.token));
        if (ep.startsWith("im/")) return im(seg[2]);
        if (me == null && ANY_2XX.contains(ep)) return refuse(401, "请先登录");
        if (me == null && Arrays.asList("user/bindPass", "user/updateUser", "attention/attenUser", "post/like",
                "post/comment", "carclub/createCarClub", "companyActivity/reply", "companyActivity/create", "companyActivity/participant").contains(ep))
            return err(10000, "请先登录");
        String id = seg.length > 3 ? seg[3] : "";
        switch (ep) {
            case "": return ok("server", BackendServer.NAME);
            // accounts
            case "msg/send": {
                String ph = p("cellnumber"), c = String.format("%06d", rnd.nextInt(1_000_000));
                if (ph.isEmpty() || p("purpose").isEmpty()) return err(10000, "手机号或用途为空");
                codes.put(ph + "|" + p("purpose"), c);
                // The code is only printed to this process's standard output; the backend this
                // stands in for sends it to the phone number by SMS.
                System.out.println("SMS code for " + ph + ": " + c);
                return ok();
            }
            case "user/registerForApp": {
                if (byPhone(p("phone")) != null) return err(10009, "手机号已注册");
                if (!code(p("phone"), "ADD_USER")) return err(10005, "验证码与手机号不匹配");
                if (p("password").isEmpty()) return err(10000, "密码为空");
                newUser(p("phone")).password = p("password");
                return ok();
            }
            case "user/login": {
                User u = byPhone(p("username"));
                if (u == null) return err(10003, "此用户不存在");
                if (u.password.isEmpty() || !u.password.equals(p("password"))) return err(10004, "用户名或密码错误");
                return ok("user", self(u));
            }
            case "user/inspectCode":
                if (!code(p("phone"), "FIND_PWD")) return err(10005, "验证码与手机号不匹配");
                verified.add(p("phone"));
                return ok();
            case "user/resettingPassword": {
                User u = byPhone(p("phone"));
                if (u == null) return err(10003, "此用户不存在");
                if (p("password").isEmpty()) return err(10000, "密码为空");
                if (!verified.remove(u.phone)) return err(10005, "验证码未通过");
                u.password = p("password");
                return ok();
            }
            case "user/oauthLogin": return byOauth() != null ? ok() : err(10200, "未绑定手机");
            case "user/isCompleteInfo": {
                User u = byOauth();
                if (u == null) return err(10200, "未绑定手机");
                Map<String, Object> m = ok("user", self(u));
                if (u.password.isEmpty()) m.put("statuses_code", 10201);
                return m;
            }
            case "user/bindPhone": {
                String uid = p("oauthUid");
                if (uid.isEmpty() || p("phone").isEmpty()) return err(10000, "参数不全");
                if (!code(p("phone"), "PHONE_VERIFY")) return err(10100, "验证码与手机号不匹配");
                for (User x : users) if (uid.equals(x.oauthUid)) x.oauthUid = "";
                User u = byPhone(p("phone"));
                if (u == null) {
                    u = newUser(p("phone"));
                    if (!p("nickname").isEmpty()) u.nickname = p("nickname");
                    u.avatarFile = p("headpic");
                    u.gender = p("gender");
                }
                u.oauthUid = uid;
                return ok();
            }
            case "user/bindPass":
                if (p("password").isEmpty()) return err(10000, "密码为空");
                me.password = p("password");
                return ok();
            case "user/updateUser":
                set(me, "avatarFile", "nickname", "province", "city", "gender", "signature", "carBrand", "carModel");
                if (has("birthday")) me.birthday = Long.parseLong(p("birthday"));
                if (has("carModel")) me.modelId = seriesId(me.carModel);
                return ok();
            // users
            case "user/getUser": {
                User u = !p("attionId").isEmpty() ? user(p("attionId")) : p("userId").isEmpty() ? me : user(p("userId"));
                return u == null ? err(10003, "此用户不存在") : ok("user", profile(u));
            }
            case "attention/attenUser": {
                User t = user(p("attentionId"));
                if (t == null || t == me) return err(10000, "用户不存在");
                Set<String> f = follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
                if ("ATTENTION".equals(p("type"))) f.add(t.id);
                else if ("CANCEL".equals(p("type"))) f.remove(t.id);
                else return err(10000, "type错误");
                return ok();
            }
            case "attention/findFansOrAttention":
                return userList(me == null ? List.of() : "FANS".equals(p("type"))
                        ? filter(users, u -> following(u).contains(me.id)) : filter(users, u -> following(me).contains(u.id)));
            case "user/getUserList": {
                String k = p("key").toLowerCase();
                return userList(filter(users, u -> (u.nickname + "\n" + u.carBrand + "\n" + u.carModel).toLowerCase().contains(k)));
            }
            case "user/findConcreteFriend": {
                String sex = p("sexId"), city = city(p("address")), model = p("modelId");
                int min = num(p("minAge"), 0), max = num(p("maxAge"), 999);
                return userList(filter(users, u -> u != me && (sex.isEmpty() || u.gender.equals("1".equals(sex) ? "F" : "M"))
                        && (city.isEmpty() || city.equals(city(u.city))) && (model.isEmpty() || model.equals(u.modelId))
                        && (min == 0 && max == 999 || u.birthday != 0 && age(u) >= min && age(u) <= max)));
            }
            case "user/findNear": {
                double la = dbl(p("latitude")), lo = dbl(p("longitude"));
                if (me != null && (la != 0 || lo != 0)) {
                    me.lat = la;
                    me.lng = lo;
                }
                if ("2".equals(p("type"))) return clubList(near(clubs, c -> dist(la, lo, c.latitude, c.longitude)));
                return userList(near(filter(users, u -> u != me), u -> dist(la, lo, u.lat, u.lng)));
            }
            case "user/RecommendTalent": return userList(talents());
            case "report/createReport":
                // the moderators' inbox is the log, as the SMS gateway is
                System.out.println("Report by " + (me == null ? p("informantId") : me.id) + " on " + p("type") + "/" + p("reportId") + ": " + p("reason"));
                return ok();
            // posts
            case "post/getIndexList": {
                // the feed reads any status but 10001 as its end
                List<Map<String, Object>> l = postList(posts);
                if (l.isEmpty() && num(p("page"), 0) > 0) return err(10002, "没有更多了");
                return ok("postList", l, "userList", talents().stream().limit(8).map(this::item).collect(Collectors.toList()));
            }
            case "post/getSearchList": {
                String k = p("key").toLowerCase();
                return ok("postList", postList(filter(posts, x -> (x.content + "\n" + user(x.posterId).nickname).toLowerCase().contains(k))));
            }
            case "post/getSendPostForUser": {
                String uid = p("otherId").isEmpty() && me != null ? me.id : p("otherId");
                return ok("postList", postList(filter(posts, x -> x.posterId.equals(uid))));
            }
            case "post/getDetail": {
                Post po = post(p("postId"));
                if (po == null) return err(10000, "动态不存在", "postReplyList", List.of());
                List<Comment> l = filter(comments, c -> c.parent == 0 && c.postId.equals(po.id));
                Collections.reverse(l);
                return ok("postReplyList", page(l).stream().map(this::comment).collect(Collectors.toList()));
            }
            case "post/getReplyDetail": {
                int cid = num(p("commentId"), -1);
                if (comment(cid) == null) return err(10000, "评论不存在", "postReply", List.of());
                return ok("postReply", page(filter(comments, c -> c.parent == cid)).stream().map(this::reply).collect(Collectors.toList()));
            }
            case "post/like": {
                Post po = post(p("postId"));
                if (po == null) return err(10000, "动态不存在");
                if (!po.likes.add(me.id)) return err(10000, "已经赞过了");
                return ok();
            }
            case "post/comment": {
                if (p("content").isEmpty()) return err(10000, "评论内容为空");
                Comment parent = null;
                if ("REPLY".equals(p("targetTypeId"))) {
                    parent = comment(num(p("targetId"), -1));
                    if (parent != null && parent.parent != 0) parent = comment(parent.parent);
                    if (parent == null) return err(10000, "评论不存在");
                }
                Post po = post(parent != null ? parent.postId : p("postId"));
                if (po == null) return err(10000, "动态不存在");
                Comment c = new Comment();
                c.id = ++seq;
                c.parent = parent == null ? 0 : parent.id;
                c.postId = po.id;
                c.userId = me.id;
                c.content = p("content");
                c.createTime = System.currentTimeMillis();
                comments.add(c);
                return ok("commentInfo", reply(c));
            }
            case "post/releasedYnamic": {
                Post po = new Post();
                po.id = nid();
                po.posterId = me.id;
                po.content = p("content");
                po.category = p("type");
                po.videoUrl = p("videourl");
                // the video cloud's snapshot stands in as the cover: the app sends none
                if ("2".equals(po.category)) po.coverImg = "/files/seed/cover" + po.id + ".png";
                if (body != null && body.has("pics") && body.get("pics").isJsonArray())
                    for (JsonElement e : body.getAsJsonArray("pics")) po.pics.add(e.getAsString());
                po.createTime = System.currentTimeMillis();
                posts.add(po);
                return ok();
            }
            // car clubs
            case "carclub/getCarclubHome": {
                String city = city(p("city"));
                return ok("userList", talents().stream().limit(10).map(this::item).collect(Collectors.toList()),
                        "groupList", clubs.stream().filter(c -> city.isEmpty() || city.equals(city(c.city))).map(this::clubItem).collect(Collectors.toList()));
            }
            case "carclub/conditionsQuery": {
                String k = p("key").toLowerCase(), city = city(p("city")), model = p("carModel");
                return clubList(filter(clubs, c -> (c.name + "\n" + c.content).toLowerCase().contains(k)
                        && (city.isEmpty() || city.equals(city(c.city))) && (model.isEmpty() || model.equalsIgnoreCase(c.carModel))));
            }
            case "carclub/RecommendGroup": return clubList(ranked(filter(clubs, c -> "REJECT".equals(status(c, me)))));
            case "carclub/getUserGroup": return clubList(filter(clubs, c -> member(c, me)));
            case "carclub/getCarclubRank": return clubList(ranked(clubs));
            case "carclub/getCarClubDetail": {
                Club c = club(p("groupId"));
                if (c == null) return err(10010, "车友会不存在", "carClub", map("id", p("groupId"), "riders", List.of()));
                Map<String, Object> m = map("id", c.id, "status", status(c, me), "count", String.valueOf(count(c)),
                        "picture", url(c.picture), "weChat", url(c.weChat), "riders", members(c).stream().limit(8)
                                .map(u -> map("avatarFile", url(u.avatarFile))).collect(Collectors.toList()));
                for (String k : CLUB_KEYS) m.putIfAbsent(k, field(c, k));
                return ok("carClub", m);
            }
            case "carclub/showUserList": {
                Club c = club(p("groupId"));
                if (c == null) return err(10010, "车友会不存在", "userList", List.of());
                String st = p("status");
                return userList("THROUGH".equals(st) ? members(c) : filter(users, u -> st.equals(c.members.get(u.id))), c);
            }
            case "carclub/createCarClub": {
                if (p("name").isEmpty()) return err(10000, "名称为空");
                Club c = new Club();
                c.id = nid();
                c.adminId = me.id;
                set(c, CLUB_KEYS);
                c.latitude = dbl(p("latitude"));
                c.longitude = dbl(p("longitude"));
                clubs.add(c);
                return ok("id", c.id);
            }
            case "carclub/update": {
                Club c = club(p("id"));
                if (c == null || !c.adminId.equals(me.id)) return refuse(403, "只有会长可以编辑");
                set(c, CLUB_KEYS);
                return ok();
            }
            // activities
            case "companyActivity/activityList": {
                String t = p("type");
                return eventList(filter(events, e -> "PARTICIPATE".equals(t) ? me != null && e.participants.contains(me.id) : e.type.equals(t)));
            }
            case "companyActivity/getGroupActivityList": return eventList(filter(events, e -> e.groupId.equals(p("groupId"))));
            case "companyActivity/participant": {
                Event e = event(id);
                if (e == null) return err(10010, "活动不存在");
                if (System.currentTimeMillis() > e.regDeadline) return err(10000, "报名已截止");
                if (!e.participants.add(me.id)) return err(10000, "已报名");
                return ok();
            }
            case "companyActivity/reply": {
                Event e = event(p("activityId"));
                if (e == null) return err(10010, "活动不存在");
                if (p("content").isEmpty()) return err(10000, "评论内容为空");
                e.replies.add(map("userId", me.id, "content", p("content")));
                return ok();
            }
            case "companyActivity/create": {
                String gid = p("groupId");
                if (p("topic").isEmpty()) return err(10000, "主题为空");
                if (!gid.isEmpty() && !member(club(gid), me)) return err(10013, "不是该车友会成员");
                Event e = new Event();
                e.id = nid();
                e.type = "USER";
                e.founderId = me.id;
                e.groupId = gid;
                set(e, "topic", "destDesc", "adUrl");
                e.beginTime = num(p("beginTime"), 0L);
                e.endTime = e.beginTime;
                e.regDeadline = num(p("regDeadline"), e.beginTime);
                e.createTime = System.currentTimeMillis();
                events.add(e);
                return ok();
            }
            case "page/activity": {
                Event e = event(id);
                if (e == null) return null;
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                StringBuilder b = new StringBuilder();
                for (Map<String, Object> r : e.replies)
                    b.append("<p>").append(esc(user((String) r.get("userId")).nickname)).append(": ").append(esc((String) r.get("content"))).append("</p>");
                return html(e.topic, e.picture, "<p>时间: " + f.format(new Date(e.beginTime)) + " ~ " + f.format(new Date(e.endTime))
                        + "</p><p>报名截止: " + f.format(new Date(e.regDeadline)) + "</p><p>地点: " + esc(e.destDesc)
                        + "</p><p>发起人: " + esc(founder(e)) + "</p><p>已报名: " + e.participants.size() + "人</p><p>"
                        + esc(e.content) + "</p><h3>评论</h3>" + b);
            }
            case "page/post": {
                Post po = post(id);
                if (po == null) return null;
                StringBuilder b = new StringBuilder("<p>" + esc(po.content).replace("&lt;br/&gt;", "<br/>") + "</p>");
                for (String s : po.pics) b.append("<img src=\"").append(esc(url(s))).append("\" style=\"max-width:100%\"/>");
                return html(user(po.posterId).nickname, "", b + "<p>赞 " + po.likes.size() + " · 评论 " + replyCount(po) + "</p>");
            }
            // brands, uploads
            case "choose/getnewcar": {
                Brand b = find(brands, x -> x.id.equals(id));
                return b == null ? err(10010, "品牌不存在", "info", List.of()) : ok("info", b.info);
            }
            case "tools/result.ashx": {
                if (!"sign".equals(p("action")) && !"videosign".equals(p("action"))) return err(10000, "action错误");
                String s = UUID.randomUUID().toString().replace("-", "");
                signs.add(s);
                // the sign server answers its JSON over several lines
                return new Raw(200, "application/json;charset=utf-8", new GsonBuilder().setPrettyPrinting().create()
                        .toJson(ok("sign", s)).getBytes(StandardCharsets.UTF_8));
            }
            case "upload/file": {
                if (!signs.contains(p("sign"))) return err(10003, "sign refused");
                if (p("name").isEmpty() || p("name").contains("/")) return err(10000, "文件名错误");
                String fid = nid();
                files.put(fid + "/" + p("name"), raw);
                return ok("url", base + "/files/" + fid + "/" + URLEncoder.encode(p("name"), StandardCharsets.UTF_8).replace("+", "%20"));
            }
            case "files/seed": return new Raw(200, "image/png", png(id));
            default: {
                if (seg.length != 4 || !"files".equals(seg[1])) return null;
                byte[] d = files.get(seg[2] + "/" + id);
                String t = URLConnection.guessContentTypeFromName(id);
                return d == null ? null : new Raw(200, t == null ? "application/octet-stream" : t, d);
            }
        }
    }

    // IM cloud stand-in: identifier + userSig name the caller
    Object im(String op) {
        User u = user(p("identifier"));
        if (u == null || !u.imToken.equals(p("userSig"))) return err(10003, "identifier and userSig do not match");
        Club c = club(p("groupId"));
        String type = p("type"), peer = p("peer");
        switch (op) {
            case "login": return ok();
            case "applyJoinGroup":
                if (c == null) return err(10010, "group not found");
                if (member(c, u)) return err(10011, "already a member");
                c.members.put(u.id, "AUDIT");
                return ok();
            case "acceptApply": { // the admin accepts an application (the IM console's pending requests)
                User m = user(p("member"));
                if (c == null) return err(10010, "group not found");
                if (!u.id.equals(c.adminId)) return err(10015, "only the admin can accept");
                if (m == null || !"AUDIT".equals(c.members.get(m.id))) return err(10012, "no pending application");
                c.members.put(m.id, "THROUGH");
                return ok();
            }
            case "quitGroup":
                if (c == null) return err(10010, "group not found");
                if (u.id.equals(c.adminId)) return err(10014, "the admin cannot quit, delete the group instead");
                if (!"THROUGH".equals(c.members.get(u.id))) return err(10013, "not a member");
                c.members.remove(u.id);
                return ok();
            case "deleteGroup":
                if (c == null) return err(10010, "group not found");
                if (!u.id.equals(c.adminId)) return err(10015, "only the admin can delete the group");
                clubs.remove(c);
                return ok();
            case "send": case "messages": {
                if ("C2C".equals(type) ? user(peer) == null : !"Group".equals(type)) return err(10017, "no such peer");
                if ("Group".equals(type) && club(peer) == null) return err(10010, "group not found");
                if ("Group".equals(type) && !member(club(peer), u)) return err(10013, "not a member");
                if (op.equals("send")) {
                    if (p("text").isEmpty()) return err(10016, "empty message");
                    Map<String, Object> m = map("sender", u.id, "peer", peer, "type", type, "text", p("text"), "time", System.currentTimeMillis());
                    messages.add(m);
                    return ok("message", m);
                }
                List<Map<String, Object>> l = filter(messages, m -> type.equals(m.get("type")) && ("Group".equals(type) ? peer.equals(m.get("peer"))
                        : u.id.equals(m.get("sender")) && peer.equals(m.get("peer")) || peer.equals(m.get("sender")) && u.id.equals(m.get("peer"))));
                return ok("messages", l.subList(Math.max(0, l.size() - num(p("count"), 20)), l.size()));
            }
            default: return null;
        }
    }

    // ---- request helpers
    String p(String k) {
        String v = q.get(k);
        if (v == null && body != null && body.has(k) && body.get(k).isJsonPrimitive()) v = body.get(k).getAsString();
        return v == null || v.equals("null") ? "" : v;
    }

    boolean has(String k) {
        return q.containsKey(k) || body != null && body.has(k) && !body.get(k).isJsonNull();
    }

    /** Copies the String fields named by keys from the request, those present only. */
    void set(Object o, String... keys) {
        try {
            for (String k : keys) if (has(k)) o.getClass().getDeclaredField(k).set(o, p(k));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object field(Object o, String k) {
        try {
            return o.getClass().getDeclaredField(k).get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean code(String phone, String purpose) {
        String k = phone + "|" + purpose;
        return !p("code").isEmpty() && p("code").equals(codes.get(k)) && codes.remove(k) != null;
    }

    <T> List<T> page(List<T> l) {
        int from = num(p("page"), 0) * PAGE;
        return from < 0 || from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return d;
        }
    }

    static long num(String s, long d) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return d;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <T> List<T> filter(List<T> l, Predicate<T> f) {
        return l.stream().filter(f).collect(Collectors.toList());
    }

    static <T> T find(List<T> l, Predicate<T> f) {
        return l.stream().filter(f).findFirst().orElse(null);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("statuses_code", 10001);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> err(int code, String desc, Object... kv) {
        Map<String, Object> m = map("statuses_code", code, "desc", desc);
        m.putAll(map(kv));
        return m;
    }

    /** A refusal of an ANY_2XX call: an HTTP error whose text (shown by the club editor) is the reason. */
    static Raw refuse(int status, String desc) {
        return new Raw(status, "text/plain;charset=utf-8", desc.getBytes(StandardCharsets.UTF_8));
    }

    String url(String s) {
        return s != null && s.startsWith("/") ? base + s : s;
    }

    String nid() {
        return String.valueOf(++seq);
    }

    // ---- lookups
    User user(String id) { return find(users, u -> u.id.equals(id)); }
    User byPhone(String ph) { return ph.isEmpty() ? null : find(users, u -> ph.equals(u.phone)); }
    User byOauth() { String uid = p("oauthUid"); return uid.isEmpty() ? null : find(users, u -> uid.equals(u.oauthUid)); }
    Post post(String id) { return find(posts, x -> x.id.equals(id)); }
    Comment comment(int id) { return find(comments, c -> c.id == id); }
    Club club(String id) { return find(clubs, c -> c.id.equals(id)); }
    Event event(String id) { return find(events, e -> e.id.equals(id)); }
    Set<String> following(User u) { return follows.getOrDefault(u.id, Set.of()); }

    User newUser(String phone) {
        User u = new User();
        u.id = nid();
        u.phone = phone;
        u.nickname = "车友" + phone.substring(Math.max(0, phone.length() - 4));
        tokens(u);
        users.add(u);
        return u;
    }

    String seriesId(String name) {
        for (Brand b : brands) for (Group g : b.info) for (Series s : g.serieslist) if (s.name.equals(name)) return s.infoid;
        return "";
    }

    static String city(String c) {
        return c.trim().replaceAll("市$", "");
    }

    static int age(User u) {
        return Period.between(Instant.ofEpochMilli(u.birthday).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears();
    }

    static double dist(double la1, double lo1, double la2, double lo2) {
        if (la2 == 0 && lo2 == 0) return Double.MAX_VALUE;
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2))
                * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 12_742_000 * Math.asin(Math.sqrt(a));
    }

    /** Those within 50 km, nearest first. */
    static <T> List<T> near(List<T> l, ToDoubleFunction<T> d) {
        return l.stream().filter(x -> d.applyAsDouble(x) <= 50_000).sorted(Comparator.comparingDouble(d)).collect(Collectors.toList());
    }

    List<User> talents() {
        return users.stream().filter(u -> u != me).sorted(Comparator.comparingLong((User u) -> -fans(u))
                .thenComparingLong(u -> -posts.stream().filter(x -> x.posterId.equals(u.id)).count())).collect(Collectors.toList());
    }

    long fans(User u) {
        return users.stream().filter(x -> following(x).contains(u.id)).count();
    }

    String status(Club c, User u) {
        return u == null ? "REJECT" : u.id.equals(c.adminId) ? "ADMIN" : c.members.getOrDefault(u.id, "REJECT");
    }

    boolean member(Club c, User u) {
        return c != null && ("ADMIN".equals(status(c, u)) || "THROUGH".equals(status(c, u)));
    }

    List<User> members(Club c) {
        return filter(users, u -> member(c, u)).stream().sorted(Comparator.comparing(u -> !u.id.equals(c.adminId))).collect(Collectors.toList());
    }

    int count(Club c) {
        return members(c).size();
    }

    List<Club> ranked(List<Club> l) {
        return l.stream().sorted(Comparator.comparingInt(c -> -count(c))).collect(Collectors.toList());
    }

    long replyCount(Post po) {
        return comments.stream().filter(c -> c.postId.equals(po.id)).count();
    }

    String founder(Event e) {
        User u = user(e.founderId);
        return u == null ? "官方" : u.nickname;
    }

    // ---- JSON shapes
    Map<String, Object> item(User u) {
        return map("id", u.id, "nickname", u.nickname, "avatarFile", url(u.avatarFile), "signture", u.signature, "gender", u.gender, "admin", 0);
    }

    Map<String, Object> userList(List<User> l) {
        return userList(l, null);
    }

    /** With a club: `admin` 2 marks its president. */
    Map<String, Object> userList(List<User> l, Club c) {
        return listPage("userList", page(l).stream().map(u -> {
            Map<String, Object> m = item(u);
            if (c != null && u.id.equals(c.adminId)) m.put("admin", 2);
            return m;
        }).collect(Collectors.toList()));
    }

    Map<String, Object> profile(User u) {
        return map("id", u.id, "nickname", u.nickname, "avatarFile", url(u.avatarFile), "gender", u.gender, "birthday", u.birthday,
                "province", u.province, "city", u.city, "carBrand", u.carBrand, "carModel", u.carModel, "modelId", u.modelId,
                "signture", u.signature, "countPost", String.valueOf(posts.stream().filter(x -> x.posterId.equals(u.id)).count()),
                "countAttention", String.valueOf(following(u).size()), "countFans", String.valueOf(fans(u)),
                "type", me != null && following(me).contains(u.id) ? "ATTENTION" : "CANCEL_ATTENTION");
    }

    Map<String, Object> self(User u) {
        Map<String, Object> m = profile(u);
        m.put("accessAuthToken", u.token);
        m.put("imToken", u.imToken);
        return m;
    }

    List<Map<String, Object>> postList(List<Post> l) {
        List<Post> s = l.stream().sorted(Comparator.comparingLong((Post x) -> -x.createTime)).collect(Collectors.toList());
        return page(s).stream().map(x -> {
            User u = user(x.posterId);
            Club c = find(clubs, k -> member(k, u));
            boolean liked = me != null && x.likes.contains(me.id);
            return map("infoid", x.id, "posterId", u.id, "posterName", u.nickname, "posterAvatar", url(u.avatarFile),
                    "createTime", String.valueOf(x.createTime), "carType", u.carModel, "carClub", c == null ? "" : c.name,
                    "cityName", u.city, "content", x.content, "category", x.category,
                    "pics", x.pics.stream().map(this::url).collect(Collectors.toList()), "videoUrl", url(x.videoUrl),
                    "coverImg", url(x.coverImg), "shareUrl", base + "/page/post/" + x.id, "likeCount", String.valueOf(x.likes.size()),
                    "replyCount", String.valueOf(replyCount(x)), "liked", liked);
        }).collect(Collectors.toList());
    }

    Map<String, Object> reply(Comment c) {
        User u = user(c.userId);
        return map("id", c.id, "replyContent", c.content, "replierNickname", u.nickname,
                "replierAvatar", url(u.avatarFile), "createTime", String.valueOf(c.createTime));
    }

    Map<String, Object> comment(Comment c) {
        List<Map<String, Object>> ch = filter(comments, x -> x.parent == c.id).stream().map(this::reply).collect(Collectors.toList());
        Map<String, Object> m = reply(c);
        m.put("count", ch.size());
        m.put("childrenList", ch.subList(0, Math.min(3, ch.size())));
        return m;
    }

    Map<String, Object> clubItem(Club c) {
        return map("id", c.id, "name", c.name, "picture", url(c.picture), "content", c.content, "city", c.city, "count", String.valueOf(count(c)));
    }

    Map<String, Object> clubList(List<Club> l) {
        return listPage("groupList", page(l).stream().map(this::clubItem).collect(Collectors.toList()));
    }

    Map<String, Object> event(Event e) {
        User u = user(e.founderId);
        return map("id", e.id, "activityType", e.activityType, "topic", e.topic, "picture", url(e.picture),
                "beginTime", String.valueOf(e.beginTime), "createTime", String.valueOf(e.createTime), "endTime", e.endTime,
                "regDeadline", e.regDeadline, "currentParticipantsCount", String.valueOf(e.participants.size()),
                "destDesc", e.destDesc, "founderId", e.founderId, "founderNickname", founder(e),
                "founderAvatar", u == null ? "" : url(u.avatarFile), "activityUrl", base + "/page/activity/" + e.id,
                "adUrl", e.adUrl, "hasParticipant", me != null && e.participants.contains(me.id));
    }

    Map<String, Object> eventList(List<Event> l) {
        List<Event> s = l.stream().sorted(Comparator.comparingLong((Event e) -> -e.createTime)).collect(Collectors.toList());
        return listPage("activityList", page(s).stream().map(this::event).collect(Collectors.toList()));
    }

    /** A page of a list; an empty page past page 0 answers 10002, as post/getIndexList does: the lists' end. */
    Map<String, Object> listPage(String key, List<?> items) {
        return items.isEmpty() && num(p("page"), 0) > 0 ? err(10002, "没有更多了") : ok(key, items);
    }

    // ---- pages and images
    Raw html(String title, String img, String inner) {
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>"
                + (img.isEmpty() ? "" : "<img src=\"" + esc(url(img)) + "\" style=\"max-width:100%\"/>") + inner + "</body></html>";
        return new Raw(200, "text/html;charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Seed pictures: a small PNG whose colour comes from the name. */
    static byte[] png(String name) {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = im.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return o.toByteArray();
    }
}
