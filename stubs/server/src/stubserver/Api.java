/*
 * Serves a forum's JSON and HTML API from one in-memory fastjson document: the constructor parses
 * the file, sets reports, comments, feedback, votes and tokens to empty, and fills default fid,
 * url, image, text and skillimage fields where they are absent. route picks a handler first by
 * path (images, stored files, HTML pages, fixed endpoints) and then, for /index.php, by the m/c/a
 * query triple. Handlers answer through ok or fail, whose erron is "0" on success, "2" when login
 * is required and "1" for other failures; json serializes the result. login maps a random token to
 * a uid in db's tokens, and me resolves that token for handlers that need a user. Handlers change
 * db in place: ids come from nextId as the largest numeric id plus one, replies add notices, and
 * listings mark items read, while image and saveUpload share the files map, where generated
 * one-colour PNGs are cached under "gen:" keys.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Part of the server stand-in: the routes and the stored state. db holds data.json plus what the
 * calls add, files the uploaded and generated images; callers hold this Api's lock.
 */
class Api {

    static final String JSON_TYPE = "application/json; charset=UTF-8";
    static final String HTML_TYPE = "text/html; charset=UTF-8";
    static final String IMG = "http://api.forum.example";

    JSONObject db;
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    int uploads;

    Api(File file) throws IOException {
        db = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (String k : new String[] {"reports", "comments", "feedback", "votes"}) {
            db.put(k, new JSONArray());
        }
        db.put("tokens", new JSONObject());
        for (JSONObject t : all("threads")) {
            t.putIfAbsent("fid", forum().getString("fid"));
        }
        for (JSONObject r : list(db.getJSONObject("handbook").getJSONArray("roles"))) {
            r.putIfAbsent("image", "http://api.handbook.example/img/role" + r.getString("id") + ".png");
            r.putIfAbsent("url", "http://api.handbook.example/page/role" + r.getString("id"));
            r.putIfAbsent("text", "类型 " + r.getString("type") + "，" + r.getString("star") + " 星");
        }
        List<JSONObject> guides = all("guides");
        for (int i = 0; i < guides.size(); i++) {
            guides.get(i).putIfAbsent("url", "http://api.guides.example/page/guide" + (i + 1));
        }
        for (JSONObject s : list(db.getJSONObject("handbook").getJSONArray("skills"))) {
            s.putIfAbsent("skillimage", "http://api.handbook.example/img/skill" + s.getString("id") + ".png");
        }
    }

    StubServer.Res route(StubServer.Req req) throws IOException {
        String p = req.path;
        if (p.startsWith("/img/")) {
            return image(p);
        }
        if (p.startsWith("/upload/") || p.startsWith("/avatar/")) {
            byte[] b = files.get(p);
            return b == null ? image(p) : new StubServer.Res(b, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        }
        if (p.startsWith("/page/")) {
            return page(req);
        }
        switch (p) {
            case "/login.php": return json(login(req));
            case "/register.php": return json(register(req));
            case "/menu/data/gf": return json(menu(req));
            case "/guides/doclist/gf": return json(doclist(req));
            case "/guides/datafilter/gf": return json(ok("", data("command", db.getJSONArray("commands"))));
            case "/guides/data/gf": return json(handbook(req));
            case "/stub/state": return json(db);
            case "/index.php": break;
            default: return json(fail("1", "接口不存在"));
        }
        switch (req.q("m") + "/" + req.q("c") + "/" + req.q("a")) {
            case "user/userInfo/userInfo": return json(userInfo(req));
            case "user/userInfo/avatarUpload": return json(avatarUpload(req));
            case "user/userInfo/userInfoUpdate": return json(changePassword(req));
            case "user/userMsg/msgNume": return json(msgNume(req));
            case "user/userMsg/notice": return json(notices(req));
            case "user/userMsg/pm": return json(pms(req));
            case "home/favorite/favoriteForumAdd": return json(favoriteAdd(req));
            case "home/favorite/favoriteDel": return json(favoriteDel(req));
            case "home/favorite/favoriteList": return json(favoriteList(req));
            case "forum/forumThreadList/viewthreadlist": return json(threadList(req));
            case "forum/forumThreadList/focusThreadList": return json(focusList(req));
            case "forum/forumNewThread/newThread": return json(newThread(req));
            case "forum/forumThread/viewThread": return json(viewThread(req));
            case "forum/forumThread/newReply": return json(newReply(req));
            case "forum/forumThread/addSub": return json(addSub(req));
            case "misc/miscReport/report": return json(report(req));
            case "search/search/searchForum": return json(search(req));
            case "index/activityandrecommend/actandrecList": return json(indexList(req));
            case "/api_memo/comment": return json(store("comments", req, "评论成功", "gameid", "name", "content", "username"));
            case "/api_feedback/post": return json(store("feedback", req, "提交成功，感谢您的纠错", "gameid", "url", "username", "uid", "message"));
            default: return json(fail("1", "接口不存在"));
        }
    }

    // ---- accounts ----

    JSONObject login(StubServer.Req req) {
        JSONObject u = userByName(req.p("username"));
        if (u == null || !u.getString("password").equals(req.p("password"))) {
            return fail("1", "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        db.getJSONObject("tokens").put(token, u.getString("uid"));
        u.put("lastvisit", now());
        JSONObject r = ok("登录成功", data("uid", u.getString("uid"), "username", u.getString("username"),
                "avtUrl", avatar(u.getString("uid")), "token", token));
        r.put("token", token);
        return r;
    }

    JSONObject register(StubServer.Req req) {
        String name = req.p("username");
        if (name.isEmpty() || req.p("password").isEmpty()) {
            return fail("1", "用户名和密码不能为空");
        }
        if (userByName(name) != null) {
            return fail("1", "用户名已被注册");
        }
        if (!req.p("password").equals(req.p("password2"))) {
            return fail("1", "两次输入的密码不一致");
        }
        JSONObject u = data("uid", nextId("users", "uid"), "username", name, "password", req.p("password"),
                "email", req.p("email"), "grouptitle", "新手上路", "level", "1", "regdate", now(), "lastvisit", now(),
                "lastpost", "", "oltime", "0", "credits", "0");
        u.put("extcredits", data("威望", "0", "金钱", "0", "贡献", "0"));
        db.getJSONArray("users").add(u);
        return ok("注册成功");
    }

    JSONObject userInfo(StubServer.Req req) {
        JSONObject u = user(req.p("uid"));
        if (u == null) {
            return fail("1", "用户不存在");
        }
        String uid = u.getString("uid");
        int posts = 0;
        for (JSONObject t : all("threads")) {
            posts += t.getString("authorid").equals(uid) ? 1 : 0;
        }
        for (JSONObject t : all("posts")) {
            posts += t.getString("authorid").equals(uid) ? 1 : 0;
        }
        JSONObject d = data("uid", uid, "username", u.getString("username"), "avatar", avatar(uid), "posts", "" + posts);
        for (String k : new String[] {"grouptitle", "regdate", "oltime", "lastvisit", "lastpost", "credits"}) {
            d.put(k, u.getString(k));
        }
        JSONArray ext = new JSONArray();
        for (Map.Entry<String, Object> e : u.getJSONObject("extcredits").entrySet()) {
            ext.add(data("title", e.getKey(), "value", "" + e.getValue()));
        }
        d.put("extcredits", ext);
        return ok("", d);
    }

    JSONObject changePassword(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        if (!u.getString("password").equals(req.p("oldpassword"))) {
            return fail("1", "原密码错误");
        }
        u.put("password", req.p("newpassword"));
        return ok("密码修改成功");
    }

    JSONObject avatarUpload(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        if (!req.files.containsKey("avatar")) {
            return fail("1", "请选择头像图片");
        }
        files.put("/avatar/" + u.getString("uid") + ".png", req.files.get("avatar").get(0));
        return ok("头像已更新");
    }

    // ---- messages ----

    JSONObject msgNume(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        int notices = 0;
        for (JSONObject n : all("notices")) {
            notices += n.getString("uid").equals(u.getString("uid")) && n.getString("news").equals("1") ? 1 : 0;
        }
        int pms = 0;
        for (JSONObject m : myPms(u)) {
            pms += readers(m).contains(u.getString("uid")) ? 0 : 1;
        }
        return ok("", data("mypost", "" + notices, "pm", "" + pms));
    }

    /** The user's notices, newest first; listing them marks them read. */
    JSONObject notices(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject n : all("notices")) {
            if (n.getString("uid").equals(u.getString("uid"))) {
                JSONObject from = user(n.getString("authorid"));
                list.add(0, data("id", n.getString("id"), "tid", n.getString("tid"), "author", from.getString("username"),
                        "authorid", from.getString("uid"), "authoravatar", avatar(from.getString("uid")),
                        "note", n.getString("note"), "dateline", n.getString("dateline"), "news", n.getString("news")));
                n.put("news", "0");
            }
        }
        return ok("", list);
    }

    /** The announcements sent to everyone or to the user, newest first; listing them marks them read. */
    JSONObject pms(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : myPms(u)) {
            JSONObject from = user(m.getString("authorid"));
            list.add(0, data("id", m.getString("id"), "author", from.getString("username"),
                    "message", from.getString("username") + "&nbsp; " + m.getString("text"), "authorid", from.getString("uid"),
                    "authoravatar", avatar(from.getString("uid")), "dateline", m.getString("dateline")));
            readers(m).add(u.getString("uid"));
        }
        return ok("", list);
    }

    List<JSONObject> myPms(JSONObject u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : all("pms")) {
            if (m.getString("touid").equals("0") || m.getString("touid").equals(u.getString("uid"))) {
                list.add(m);
            }
        }
        return list;
    }

    JSONArray readers(JSONObject pm) {
        if (!pm.containsKey("readers")) {
            pm.put("readers", new JSONArray());
        }
        return pm.getJSONArray("readers");
    }

    // ---- favourites ----

    JSONObject favoriteAdd(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        for (JSONObject f : all("favorites")) {
            if (f.getString("uid").equals(u.getString("uid")) && f.getString("id").equals(req.p("id"))) {
                return fail("1", "您已经关注过该版块了");
            }
        }
        String favid = nextId("favorites", "favid");
        db.getJSONArray("favorites").add(data("favid", favid, "uid", u.getString("uid"), "id", req.p("id"), "dateline", now()));
        JSONObject r = ok("关注成功");
        r.put("favid", favid);
        return r;
    }

    JSONObject favoriteDel(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        for (JSONObject f : all("favorites")) {
            if (f.getString("uid").equals(u.getString("uid")) && f.getString("favid").equals(req.p("favorite"))) {
                db.getJSONArray("favorites").remove(f);
                return ok("取消关注成功");
            }
        }
        return fail("1", "收藏不存在");
    }

    JSONObject favoriteList(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        JSONArray list = new JSONArray();
        JSONObject forum = forum();
        for (JSONObject f : all("favorites")) {
            if (f.getString("uid").equals(u.getString("uid"))) {
                list.add(data("favid", f.getString("favid"), "fid", f.getString("id"), "id", f.getString("id"),
                        "title", forum.getString("title"), "icon", forum.getString("icon"), "dateline", f.getString("dateline")));
            }
        }
        return ok("", data("favoriteList", list));
    }

    // ---- forum ----

    JSONObject threadList(StubServer.Req req) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject t : threadsNewestFirst()) {
            if ((req.p("fid").isEmpty() || req.p("fid").equals(t.getString("fid")))
                    && (req.p("typeid").isEmpty() || req.p("typeid").equals(t.getString("typeid")))
                    && (req.p("authorid").isEmpty() || req.p("authorid").equals(t.getString("authorid")))) {
                found.add(t);
            }
        }
        int size = num(req.p("pagesize"), 10);
        JSONArray list = new JSONArray();
        for (JSONObject t : page(found, num(req.p("page"), 1), size)) {
            list.add(row(t));
        }
        JSONObject r = ok("", data("forumlist", list));
        r.put("totalPage", totalPage(found.size(), size));
        return r;
    }

    JSONObject focusList(StubServer.Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject t : threadsNewestFirst()) {
            if (num(t.getString("displayorder"), 0) > 0 && list.size() < 3
                    && (req.p("fid").isEmpty() || req.p("fid").equals(t.getString("fid")))) {
                list.add(row(t));
            }
        }
        return ok("", data("forumlist", list));
    }

    JSONObject search(StubServer.Req req) {
        String kw = req.p("kw");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject t : threadsNewestFirst()) {
            if (t.getString("subject").contains(kw) || t.getString("message").contains(kw)) {
                found.add(t);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject t : page(found, num(req.p("page"), 1), 10)) {
            list.add(row(t));
        }
        JSONObject r = ok(found.isEmpty() ? "没有找到相关内容" : "", list);
        r.put("totalPage", totalPage(found.size(), 10));
        return r;
    }

    JSONObject indexList(StubServer.Req req) {
        JSONArray acts = new JSONArray();
        acts.addAll(page(all("activities"), 1, num(req.p("activity_size"), 3)));
        List<JSONObject> rec = new ArrayList<JSONObject>();
        for (JSONObject t : threadsNewestFirst()) {
            if ("1".equals(t.getString("recommend"))) {
                rec.add(t);
            }
        }
        JSONObject forum = forum();
        JSONObject stats = stats();
        JSONArray list = new JSONArray();
        for (JSONObject t : page(rec, num(req.p("recommendpage"), 1), num(req.p("recommendpagesize"), 20))) {
            JSONObject r = row(t);
            r.put("title", r.remove("subject"));
            r.put("tpic", r.remove("timage"));
            r.put("pid", "0");
            r.put("forumImgurl", forum.getString("icon"));
            r.put("gameid", forum.getString("gameid"));
            r.putAll(stats);
            list.add(r);
        }
        return ok("", data("activitylist", acts, "recommendlist", list));
    }

    JSONObject newThread(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        JSONArray atts = new JSONArray();
        if (req.files.containsKey("uploadedfile[]")) {
            for (byte[] b : req.files.get("uploadedfile[]")) {
                atts.add(saveUpload(b));
            }
        }
        JSONObject t = data("tid", nextId("threads", "tid"), "fid", req.p("fid").isEmpty() ? forum().getString("fid") : req.p("fid"),
                "typeid", req.p("typeid"), "authorid", u.getString("uid"), "subject", req.p("subject"),
                "message", req.p("message"), "dateline", now(), "views", "0", "displayorder", "0", "digest", "0",
                "recommend", "0", "recommend_add", "0", "recommend_sub", "0", "device", "Android");
        t.put("attachments", atts);
        db.getJSONArray("threads").add(t);
        u.put("lastpost", now());
        return ok("发帖成功");
    }

    JSONObject viewThread(StubServer.Req req) {
        JSONObject t = thread(req.p("tid"));
        if (t == null) {
            return fail("1", "帖子不存在");
        }
        List<JSONObject> floors = new ArrayList<JSONObject>();
        JSONObject first = floor(t, "1");
        first.put("title", t.getString("subject"));
        first.put("pid", "0");
        first.put("recommend_add", t.getString("recommend_add"));
        first.put("recommend_sub", t.getString("recommend_sub"));
        floors.add(first);
        for (JSONObject p : replies(t)) {
            JSONObject f = floor(p, "" + (floors.size() + 1));
            f.put("pid", p.getString("pid"));
            floors.add(f);
        }
        int page = num(req.p("page"), 1);
        int size = num(req.p("pagesize"), 10);
        if (page == 1) {
            t.put("views", "" + (num(t.getString("views"), 0) + 1));
        }
        JSONArray list = new JSONArray();
        list.addAll(page(floors, page, size));
        JSONObject r = ok("", list);
        r.put("totalPage", totalPage(floors.size(), size));
        return r;
    }

    JSONObject newReply(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        JSONObject t = thread(req.p("tid"));
        if (t == null) {
            return fail("1", "帖子不存在");
        }
        String block = req.p("replytype").equals("1")
                ? req.p("replyauthor") + " 发表于 " + req.p("replydate") + "\n" + req.p("replymessage") : "";
        JSONObject p = data("pid", nextId("posts", "pid"), "tid", t.getString("tid"), "authorid", u.getString("uid"),
                "message", req.p("message"), "dateline", now(), "block", block);
        p.put("imgs", new JSONArray());
        JSONArray atts = new JSONArray();
        if (req.files.containsKey("uploadedfile[]")) {
            for (byte[] b : req.files.get("uploadedfile[]")) {
                atts.add(saveUpload(b));
            }
        }
        p.put("attachments", atts);
        db.getJSONArray("posts").add(p);
        u.put("lastpost", now());
        String to = user(req.p("noticetoUid")) != null ? req.p("noticetoUid") : t.getString("authorid");
        db.getJSONArray("notices").add(data("id", nextId("notices", "id"), "uid", to, "tid", t.getString("tid"),
                "authorid", u.getString("uid"), "note", u.getString("username") + " 回复了你的帖子《" + t.getString("subject") + "》",
                "dateline", now(), "news", "1"));
        return ok("回复成功");
    }

    JSONObject addSub(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        JSONObject t = thread(req.p("tid"));
        if (t == null) {
            return fail("1", "帖子不存在");
        }
        boolean add = !req.p("type").equals("sub");
        String vote = t.getString("tid") + ":" + u.getString("uid") + ":" + (add ? "add" : "sub");
        if (db.getJSONArray("votes").contains(vote)) {
            return fail("1", add ? "您已经赞过了" : "您已经踩过了");
        }
        db.getJSONArray("votes").add(vote);
        String key = add ? "recommend_add" : "recommend_sub";
        t.put(key, "" + (num(t.getString(key), 0) + 1));
        return ok(add ? "点赞成功" : "踩成功");
    }

    JSONObject report(StubServer.Req req) {
        JSONObject u = me(req);
        if (u == null) {
            return fail("2", "请先登录");
        }
        db.getJSONArray("reports").add(data("tid", req.p("tid"), "uid", u.getString("uid"), "message", req.p("message"),
                "rtype", req.q("rtype"), "dateline", now()));
        return ok("举报成功，感谢您的反馈");
    }

    JSONObject store(String table, StubServer.Req req, String msg, String... keys) {
        JSONObject o = data("dateline", now());
        for (String k : keys) {
            o.put(k, req.p(k));
        }
        db.getJSONArray(table).add(o);
        return ok(msg);
    }

    // ---- menus, guides, handbook ----

    /** The page of the stored item whose URL this is (handbook entry, tool, guide, slide): its name or title,
     *  its text and, for a handbook entry, the comments stored under its name; 404 for any other URL. */
    StubServer.Res page(StubServer.Req req) {
        List<JSONObject> items = list(db.getJSONObject("handbook").getJSONArray("roles"));
        items.addAll(list(db.getJSONObject("menus").getJSONArray("tool")));
        items.addAll(all("guides"));
        items.addAll(all("activities"));
        for (JSONObject o : items) {
            String url = o.containsKey("url") ? o.getString("url") : o.getString("link");
            if (!url.substring(url.indexOf("//")).equals("//" + req.host + req.path)) {
                continue;
            }
            String title = o.containsKey("name") ? o.getString("name") : o.getString("title");
            StringBuilder html = new StringBuilder("<html><head><title>" + title + "</title></head><body><h3>" + title
                    + "</h3><p>" + o.getString("text") + "</p>");
            if (o.containsKey("name")) {
                html.append("<ul>");
                for (JSONObject c : all("comments")) {
                    if (c.getString("name").equals(title)) {
                        html.append("<li>").append(c.getString("username")).append("：").append(c.getString("content")).append("</li>");
                    }
                }
                html.append("</ul>");
            }
            return new StubServer.Res(html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), HTML_TYPE);
        }
        return new StubServer.Res("<html><body><h3>404</h3></body></html>".getBytes(StandardCharsets.UTF_8), HTML_TYPE, 404);
    }

    JSONObject menu(StubServer.Req req) {
        String id = req.p("menuid").isEmpty() ? req.q("menuid") : req.p("menuid");
        if (id.isEmpty()) {
            JSONObject f = forum();
            JSONObject d = data("fid", f.getString("fid"), "icon", f.getString("icon"), "title", f.getString("title"));
            d.putAll(stats());
            d.put("menu", f.getJSONArray("menu"));
            return ok("", d);
        }
        JSONArray menu = db.getJSONObject("menus").getJSONArray(id);
        return ok("", data("menu", menu == null ? new JSONArray() : menu));
    }

    JSONObject doclist(StubServer.Req req) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject g : all("guides")) {
            if (g.getString("slug").equals(req.p("slug"))) {
                JSONObject post = data("title", g.getString("title"), "date", g.getString("date"),
                        "url", g.getString("url"), "author", data("name", g.getString("author")));
                JSONArray atts = new JSONArray();
                if (!g.getString("image").isEmpty()) {
                    atts.add(data("images", data("full", data("url", g.getString("image")))));
                }
                post.put("attachments", atts);
                found.add(post);
            }
        }
        JSONArray posts = new JSONArray();
        posts.addAll(page(found, num(req.p("page"), 1), num(req.p("size"), 10)));
        return ok("", data("posts", posts));
    }

    /** Rows of one handbook list kept by the selected filter options (matched by value, or by their image title). */
    JSONObject handbook(StubServer.Req req) {
        String name = req.p("command");
        JSONArray rows = db.getJSONObject("handbook").getJSONArray(name);
        if (rows == null) {
            return fail("1", "没有该分类");
        }
        Map<String, String> valueOfTitle = new HashMap<String, String>();
        for (JSONObject c : all("commands")) {
            for (Object g : c.getJSONObject("commands").getJSONObject("filter").getJSONArray("options")) {
                for (Object o : ((JSONObject) g).getJSONArray("option")) {
                    valueOfTitle.put(((JSONObject) o).getString("title"), ((JSONObject) o).getString("value"));
                }
            }
        }
        JSONArray groups = req.p("params").isEmpty() ? new JSONArray() : JSON.parseArray(req.p("params"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            boolean keep = true;
            for (Object g : groups) {
                JSONArray options = ((JSONObject) g).getJSONArray("option");
                Set<String> values = new HashSet<String>();
                for (int i = 0; options != null && i < options.size(); i++) {
                    JSONObject opt = options.getJSONObject(i);
                    values.add(opt.getString("value") != null ? opt.getString("value") : valueOfTitle.get(opt.getString("title")));
                }
                keep &= values.isEmpty() || values.contains(row.getString(((JSONObject) g).getString("field")));
            }
            if (keep) {
                found.add(row);
            }
        }
        JSONArray list = new JSONArray();
        list.addAll(page(found, num(req.p("page"), 1), num(req.p("size"), 20)));
        return ok("", list);
    }

    // ---- images ----

    StubServer.Res image(String path) throws IOException {
        byte[] b = files.get("gen:" + path);
        if (b == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            files.put("gen:" + path, b);
        }
        return new StubServer.Res(b, "image/png");
    }

    String saveUpload(byte[] b) {
        String path = "/upload/" + (++uploads) + ".jpg";
        files.put(path, b);
        return IMG + path;
    }

    // ---- shaping ----

    /** One thread as the lists read it (CommunityInfoBean keys). */
    JSONObject row(JSONObject t) {
        JSONObject u = user(t.getString("authorid"));
        List<JSONObject> replies = replies(t);
        JSONObject last = replies.isEmpty() ? t : replies.get(replies.size() - 1);
        JSONArray atts = t.getJSONArray("attachments");
        return data("tid", t.getString("tid"), "fid", t.getString("fid"), "subject", t.getString("subject"),
                "message", t.getString("message"), "timage", atts.isEmpty() ? "" : atts.getString(0),
                "author", u.getString("username"), "authorid", u.getString("uid"), "authoravatar", avatar(u.getString("uid")),
                "dateline", t.getString("dateline"), "lastpost", last.getString("dateline"),
                "lastposter", user(last.getString("authorid")).getString("username"), "views", t.getString("views"),
                "replies", "" + replies.size(), "recommend_add", t.getString("recommend_add"),
                "recommend_sub", t.getString("recommend_sub"), "forumname", forum().getString("title"),
                "displayorder", t.getString("displayorder"), "typeid", t.getString("typeid"), "digest", t.getString("digest"),
                "urls", "", "attachment", atts.isEmpty() ? "0" : "1", "device", t.getString("device"));
    }

    /** One floor of the thread screen: the first post (a thread) or a reply (a post). */
    JSONObject floor(JSONObject p, String no) {
        JSONObject u = user(p.getString("authorid"));
        JSONArray msg = new JSONArray();
        msg.add(data("msgType", "0", "msg", p.getString("message")));
        JSONArray imgs = p.getJSONArray("imgs");
        for (int i = 0; imgs != null && i < imgs.size(); i++) {
            msg.add(data("msgType", "1", "imgType", "1", "msg", imgs.getString(i)));
        }
        JSONArray atts = new JSONArray();
        for (Object url : p.getJSONArray("attachments")) {
            atts.add(data("url", url));
        }
        JSONArray block = new JSONArray();
        if (p.getString("block") != null && !p.getString("block").isEmpty()) {
            block.add(data("msgType", "0", "msg", p.getString("block")));
        }
        return data("tid", p.getString("tid"), "floor", no, "author", u.getString("username"), "authorid", u.getString("uid"),
                "avatarUrl", avatar(u.getString("uid")), "level", u.getString("level"), "dateline", p.getString("dateline"),
                "message", msg, "attachments", atts, "block", block);
    }

    JSONObject stats() {
        int threads = 0;
        int today = 0;
        int yesterday = 0;
        String d0 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String d1 = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        List<JSONObject> both = new ArrayList<JSONObject>(all("threads"));
        threads = both.size();
        both.addAll(all("posts"));
        for (JSONObject p : both) {
            today += p.getString("dateline").startsWith(d0) ? 1 : 0;
            yesterday += p.getString("dateline").startsWith(d1) ? 1 : 0;
        }
        return data("threads", "" + threads, "todayposts", "" + today, "yesterdayposts", "" + yesterday);
    }

    // ---- lookups ----

    List<JSONObject> all(String key) {
        return list(db.getJSONArray(key));
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : array) {
            list.add((JSONObject) o);
        }
        return list;
    }

    JSONObject forum() {
        return db.getJSONObject("forum");
    }

    List<JSONObject> threadsNewestFirst() {
        List<JSONObject> list = all("threads");
        Collections.reverse(list);
        return list;
    }

    List<JSONObject> replies(JSONObject t) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject p : all("posts")) {
            if (p.getString("tid").equals(t.getString("tid"))) {
                list.add(p);
            }
        }
        return list;
    }

    JSONObject thread(String tid) {
        return find("threads", "tid", tid);
    }

    JSONObject user(String uid) {
        return find("users", "uid", uid);
    }

    JSONObject userByName(String name) {
        return find("users", "username", name);
    }

    /** The user of the request's token, or null (no token, "" or unknown). */
    JSONObject me(StubServer.Req req) {
        String uid = db.getJSONObject("tokens").getString(req.p("token"));
        return uid == null ? null : user(uid);
    }

    JSONObject find(String table, String key, String value) {
        for (JSONObject o : all(table)) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    String nextId(String table, String key) {
        int max = 0;
        for (JSONObject o : all(table)) {
            max = Math.max(max, num(o.getString(key), 0));
        }
        return "" + (max + 1);
    }

    static String avatar(String uid) {
        return IMG + "/avatar/" + uid + ".png";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int totalPage(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }

    /** An object from key, value pairs, keys in the given order. */
    static JSONObject data(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject ok(String msg) {
        return data("erron", "0", "msg", msg);
    }

    static JSONObject ok(String msg, Object data) {
        JSONObject r = ok(msg);
        r.put("data", data);
        return r;
    }

    static JSONObject fail(String erron, String msg) {
        return data("erron", erron, "msg", msg);
    }

    static StubServer.Res json(Object o) {
        return new StubServer.Res(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8), JSON_TYPE);
    }
}
