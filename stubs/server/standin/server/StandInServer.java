/*
 * Stand-in for the app's real server, which can't be had.
 *
 * A small HTTP server (JDK com.sun.net.httpserver) on a loopback port. It keeps an in-memory
 * store loaded from stubs/server/seed.json and answers the app's calls from a route table:
 * every call is a POST to http://api.schoolapp.example/1/<route>.do with a form or multipart
 * body, and every reply is the JSON envelope {hasError, message, detailinfo, items}. Uploaded
 * files, and the seeded pictures in stubs/server/files, are kept in memory and served at
 * http://api.schoolapp.example/files/<name>.
 * Plain web pages are served at http://api.schoolapp.example/html/<name>: the seed's htmlPages
 * and courseware-<id>, the share page of a courseware.
 * A route may also be opened as a page (a GET whose query holds the fields, as the app's
 * plan/getWeeklyPlan URL is): a route that answers {html} is sent as that HTML page.
 *
 * The app keeps its own domain; tests and the start command point it here with the JVM proxy
 * properties http.proxyHost=127.0.0.1 and http.proxyPort=<port>, so requests arrive with an
 * absolute URI in the request line and the route is taken from its path.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes run one at a time: answer holds the instance lock for a whole route, and table, find,
 * file and htmlPage take the same lock. Records are the live JSONObjects and are changed in place.
 */
public final class StandInServer {
    /**
     * A relative path, so the server must be started from the folder that holds stubs.
     */
    public static final String SEED_FILE = "stubs/server/seed.json";
    /** The seeded pictures, served under their file names as uploads are. */
    public static final String SEED_FILES = "stubs/server/files";
    public static final String FILE_URL_PREFIX = "http://api.schoolapp.example/files/";

    /** One posted call: text fields, uploaded files (by part name) and the signed-in user. */
    public static final class Request {
        public final Map<String, String> fields;
        public final Map<String, byte[]> files;
        public final JSONObject user;

        Request(Map<String, String> fields, Map<String, byte[]> files, JSONObject user) {
            this.fields = fields;
            this.files = files;
            this.user = user;
        }

        /** The posted value, or "" when absent. */
        public String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }
    }

    /** Answers one route with a full envelope (see {@link #ok} and {@link #fail}). */
    public interface Route {
        JSONObject handle(Request request) throws Exception;
    }

    /** Thrown by a route to answer hasError with the given message. */
    public static final class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    /**
     * Table name to its rows; a name not in the seed reads as an empty table (see table).
     */
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    /**
     * File name (the part after FILE_URL_PREFIX) to its bytes; seeded pictures and uploads share
     * this map.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    /** Routes answered without a signed-in user. */
    private final Set<String> openRoutes = new HashSet<>(Collections.singletonList("user/login"));
    private final HttpServer http;
    private final ExecutorService executor;
    /**
     * Shared by newId ("r" + n) and storeFile ("f" + n), so no number is handed out twice; the
     * first is 1001.
     */
    private int seq = 1000;

    private StandInServer(int port) throws IOException {
        loadSeed();
        addRoutes();
        // Port 0 takes any free port, which getPort then reports. Seed and routes are ready before
        // any call is accepted.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads, so a server that is never stopped does not keep the JVM running.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        // One context for every path; exchange tells files, pages and routes apart by the path.
        http.createContext("/", this::exchange);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for open exchanges, then interrupts the worker threads.
        http.stop(0);
        executor.shutdownNow();
    }

    private void addRoutes() {
        // Keys are the path without "/1/" and ".do"; a name not listed here answers "no such
        // route".
        routes.put("user/login", this::login);
        routes.put("home/getProviderHomePage", this::providerHomePage);
        // The multipart part "image" is stored as the record's headImgUrl; the sex text is turned
        // into a number first.
        routes.put("provider/createChildrenInfo", sexAsNumber(insert("children", "image", "headImgUrl")));
        routes.put("provider/saveChildrenInfo", sexAsNumber(update("children", "image", "headImgUrl")));
        routes.put("provider/getChildrenInfo", this::childrenInfo);
        routes.put("leave/getLeaveListForOrg", this::leaveListForOrg);
        routes.put("leave/getLeaveInfo", get("leaves"));
        routes.put("leave/approvalLeave", this::approvalLeave);
        routes.put("studentinfo/getClassInfo", this::classInfo);
        // A posted studentId filters; without one, every log is listed, newest first.
        routes.put("growlog/getBabyGrowLogList", list(newestFirst("recordDateStr"), "growLogs", "studentId"));
        routes.put("classgroup/getMessageList", list(newestFirst("createDateStr"), "classCirclePosts", "classId"));
        routes.put("classgroup/getAuthorizeForOrg", list("classAuthorize", "classId"));
        routes.put("classgroup/saveAuthorize", this::saveAuthorize);
        routes.put("classgroup/getClassFriend", list("classFriends", "classId"));
        routes.put("classgroup/getLeaveList", list("leaves", "schoolId", "classId"));
        // morning check
        routes.put("mornexamina/signInByQR", this::mornSignIn);
        routes.put("mornexamina/qrcodeLeaveSchool", this::mornLeaveSchool);
        routes.put("mornexamina/getMornExaminaInfo", this::mornClassInfo);
        routes.put("mornexamina/updateMornByAdviser", this::mornByAdviser);
        routes.put("mornexamina/getMornExaminaList", this::mornList);
        routes.put("mornexamina/getTodayMornInfo", this::mornToday);
        routes.put("mornexamina/getMornExaminaData", this::mornStatistics);
        routes.put("mornexamina/updateMornByHealth", this::mornByHealth);
        routes.put("mornexamina/updateMornInfoTag", this::mornInfoTag);
        routes.put("mornexamina/updateFoodTag", this::mornFoodTag);
        routes.put("mornexamina/getMedicineList", list("medicines", "schoolId", "studentId"));
        routes.put("mornexamina/deleteMedicineRecord", delete("medicines"));
        routes.put("mornexamina/saveMedRecordByHealth", this::mornSaveMedicine);
        routes.put("user/getFriendInfo", this::friendInfo);
        // sns
        routes.put("sns/getMessageList", this::chatMessageList);
        routes.put("sns/sendMessage", this::sendChatMessage);
        routes.put("common/uploadImage", this::uploadImage);
        routes.put("recruit/getCourseList", this::courseList);
        // courseware
        routes.put("courseware/getCoursewareHomePage", list("coursewareAds"));
        routes.put("courseware/getCoursewareList", this::coursewareList);
        routes.put("courseware/getCoursewareFamousList", this::coursewareFamousList);
        routes.put("courseware/getMyCoursewareList", this::myCoursewareList);
        routes.put("courseware/getCoursewareInfo", this::coursewareInfo);
        routes.put("courseware/downloadCourseware", this::downloadCourseware);
        routes.put("common/getDict", list("dicts", "type"));
        routes.put("common/getCommentList", this::commentList);
        routes.put("common/addComment", this::addComment);
        routes.put("common/clickPraise", this::clickPraise);
        // studentfile
        routes.put("studentinfo/getClassList", this::classList);
        routes.put("studentinfo/getStudentInfo", get("children"));
        routes.put("studentinfo/updateStudentInfo", update("children"));
        routes.put("studentinfo/addStudentInfo", this::addStudentInfo);
        routes.put("studentinfo/deleteClassMember", this::deleteClassMember);
        routes.put("studentinfo/changeClass", this::changeClass);
        routes.put("studentinfo/upgradeClass", this::upgradeClass);
        routes.put("user/accessUserInfo", this::accessUserInfo);
        routes.put("plan/getWeeklyPlan", this::weeklyPlan);
        // course
        routes.put("recruit/getCourseInfo", this::courseInfo);
        // myCourse fails first for a course of another teacher, so nothing of it is listed.
        routes.put("provider/getChildrenList", req -> ok("", null, courseStudents(myCourse(req, req.get("id")).optString("id"))));
        routes.put("provider/getRelativeList", req -> ok("", null, where("relatives", "courseId", myCourse(req, req.get("id")).optString("id"))));
        routes.put("provider/getTeacherList", req -> ok("", null, where("courseTeachers", "courseId", myCourse(req, req.get("id")).optString("id"))));
        routes.put("provider/getOtherCourseList", this::otherCourseList);
        routes.put("provider/importChildren", this::importChildren);
        routes.put("provider/createRelativeInfo", this::createRelativeInfo);
        routes.put("provider/createTeacherInfo", this::createTeacherInfo);
        routes.put("provider/getRelativeInfo", this::relativeInfo);
        routes.put("provider/getTeacherInfo", get("courseTeachers"));
        routes.put("dict/getAssociateDict", this::associateDict);
        routes.put("order/getOrderList", req -> ok("", null, orders(myCourse(req, req.get("courseId")).optString("id"), null)));
        // byId fails first on an unknown id, so orders finds the one order and get(0) has a row.
        routes.put("order/getOrderInfo", req -> ok("", orders(null, byId("orders", req.get("id")).optString("id")).get(0), null));
        routes.put("order/updateOrderStatus", this::updateOrderStatus);
        // mine
        routes.put("user/getUserInfo", this::userInfo);
        routes.put("user/updateUserInfo", this::updateUserInfo);
        routes.put("user/getUserInfoStatus", this::userInfoStatus);
        routes.put("user/getUserIdentityStatus", this::identityStatus);
        // With create false, a type without a record answers a fresh flag 1 record that is not
        // stored.
        routes.put("user/getUserIdentityInfo", req -> ok(identityMessage(identity(req, false)), identityDetail(identity(req, false)), null));
        routes.put("user/saveUserIdentityInfo", this::saveIdentity);
        routes.put("user/getOrganAdInfo", req -> ok("", organAd(req), null));
        routes.put("user/saveOrganAdInfo", this::saveOrganAd);
        // adImage(byId, delete): add a picture; replace the one of the posted id; delete the one
        // of the posted id.
        routes.put("user/addImage", req -> adImage(req, false, false));
        routes.put("user/replaceImage", req -> adImage(req, true, false));
        routes.put("user/delImage", req -> adImage(req, true, true));
        routes.put("user/modifyUserInfo", this::modifyUserInfo);
        routes.put("user/addFeedback", this::addFeedback);
        routes.put("user/getContactList", this::contactList);
        routes.put("common/getUserIdentity", list("userTypes"));
        routes.put("point/getTotalPoint", this::totalPoint);
        routes.put("point/getPointDetail", req -> ok("", null, page(req, sorted(where("points", "userId", req.user.optString("userId")), newestFirst("createDate")))));
        routes.put("sns/getMessageHomeList", this::messageHomeList);
        routes.put("sns/createGroup", this::createGroup);
        routes.put("sns/getSquareList", req -> ok("", null, page(req, squarePosts(req))));
        // coursemanage: the course form, copy, rename, open and stop
        routes.put("recruit/saveOrUpdateCourse", this::saveCourse);
        routes.put("recruit/deliverCourse", this::deliverCourse);
        routes.put("recruit/updateCourseTitle", this::updateCourseTitle);
        routes.put("recruit/copyCourse", this::copyCourse);
        routes.put("recruit/changeCourseStatus", this::changeCourseStatus);
        routes.put("dict/getCategoryList", req -> ok("", null, table("courseCategories")));
        routes.put("common/addImage", this::addCourseImage);
        routes.put("common/replaceImage", this::replaceCourseImage);
        routes.put("common/delImage", this::delCourseImage);
        // home: registration, password reset, news and activities, recipes, videos
        openRoutes.addAll(Arrays.asList("user/sendRegisterCode", "user/sendCode", "user/validateCode",
                "user/registerUserInfo", "user/resetPassword", "common/uploadImage")); // registration uploads its pictures
        routes.put("user/sendRegisterCode", req -> sendSmsCode(req, false));
        routes.put("user/sendCode", req -> sendSmsCode(req, true));
        routes.put("user/validateCode", this::validateCode);
        routes.put("user/registerUserInfo", this::registerUser);
        routes.put("user/resetPassword", this::resetPassword);
        routes.put("activity/getActivityList", this::activityList);
        routes.put("activity/getActivityInfo", this::activityInfo);
        routes.put("activity/saveActivity", this::saveActivity);
        routes.put("activity/getPublishClassList", this::publishClassList);
        routes.put("recipes/getRecipesList", req -> ok("", null, page(req, schoolRows("recipes", req, "dateStr"))));
        routes.put("video/getVideoList", req -> ok("", null, page(req, schoolRows("videos", req, "createDateStr"))));
        routes.put("common/replaceImageUrl", req -> {
            // The old URL is dropped first; an unknown one fails before the new picture is stored.
            dropFile(req.get("oldUrl"));
            return uploadImage(req);
        });
        routes.put("common/delImageUrl", req -> {
            dropFile(req.get("url"));
            return ok("删除成功", null, null);
        });
    }

    // ---- store ----

    /** The live records of a table (created empty when unknown). */
    public synchronized List<JSONObject> table(String name) {
        // Creates and keeps the empty list, so a misspelt table name silently reads and writes a
        // new table.
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    /** The first record of the table whose field equals the value, or null. */
    public synchronized JSONObject find(String table, String key, String value) {
        for (JSONObject r : table(table)) {
            // Compares as text, so a seeded number id 5 matches a posted "5".
            if (r.has(key) && String.valueOf(r.opt(key)).equals(value)) return r;
        }
        return null;
    }

    /** The bytes of an uploaded file, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    private void loadSeed() throws IOException {
        byte[] bytes;
        // Each top-level key of the seed must hold an array of objects, or starting fails with an
        // IOException.
        try (InputStream in = new FileInputStream(new File(SEED_FILE))) {
            bytes = readAll(in);
        }
        try {
            JSONObject seed = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray rows = seed.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) table(name).add(rows.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad seed data in " + SEED_FILE, e);
        }
        // A missing folder gives no pictures; every entry is opened as a file, so a subfolder
        // makes starting fail.
        File[] seeded = new File(SEED_FILES).listFiles();
        for (File f : seeded == null ? new File[0] : seeded) {
            try (InputStream in = new FileInputStream(f)) {
                files.put(f.getName(), readAll(in));
            }
        }
    }

    private String newId() {
        // No lock of its own; it is called only from routes, which run under answer's lock.
        return "r" + (++seq);
    }

    /** Keeps the upload and returns its URL. */
    private String storeFile(byte[] bytes) {
        String name = "f" + (++seq);
        files.put(name, bytes);
        return FILE_URL_PREFIX + name;
    }

    private JSONObject byId(String table, String id) {
        // An empty id fails as an unknown one, without a search.
        JSONObject r = id.isEmpty() ? null : find(table, "id", id);
        if (r == null) throw new Failure("记录不存在");
        return r;
    }

    // ---- building blocks ----

    /** Records whose listed fields equal the posted values (empty posts don't filter), paged. */
    public Route list(String table, String... keys) {
        return list(null, table, keys);
    }

    /** As {@link #list(String, String...)}, sorted by the given order before paging (null: stored order). */
    public Route list(Comparator<JSONObject> order, String table, String... keys) {
        return req -> {
            // A key filters only when its posted value is non-empty; the record's value is
            // compared as text.
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : table(table)) {
                boolean match = true;
                for (String k : keys) {
                    String v = req.get(k);
                    if (!v.isEmpty() && !v.equals(r.optString(k))) match = false;
                }
                if (match) rows.add(r);
            }
            if (order != null) rows.sort(order);
            return ok("", null, page(req, rows));
        };
    }

    /** Newest first by a date field written as yyyy-MM-dd (HH:mm), which sorts as text. */
    public static Comparator<JSONObject> newestFirst(String dateField) {
        // Text order equals time order only while all values share the format; a missing field
        // reads "" and sorts last.
        return (a, b) -> b.optString(dateField).compareTo(a.optString(dateField));
    }

    /** The record whose id is posted, in detailinfo. */
    public Route get(String table) {
        return req -> ok("", byId(table, req.get("id")), null);
    }

    /** Insert, or update when the posted id is known. fileFields: pairs of part name, record field. */
    public Route save(String table, String... fileFields) {
        return req -> req.get("id").isEmpty() || find(table, "id", req.get("id")) == null
                ? insert(table, fileFields).handle(req) : update(table, fileFields).handle(req);
    }

    /** A new record from the posted fields and files, with a new id and creatorId. */
    public Route insert(String table, String... fileFields) {
        return req -> {
            JSONObject r = new JSONObject();
            // fill skips id, so the new id stands. creatorId reads req.user, so insert must only
            // serve signed-in routes.
            r.put("id", newId());
            r.put("creatorId", req.user.optString("userId"));
            fill(r, req, fileFields);
            table(table).add(r);
            // detailinfo holds only the new id.
            return ok("保存成功", new JSONObject().put("id", r.get("id")), null);
        };
    }

    /** Sets the posted fields and files on the record whose id is posted. */
    public Route update(String table, String... fileFields) {
        return req -> {
            // Every posted field except id, userId and userToken is written over the record's
            // value.
            JSONObject r = byId(table, req.get("id"));
            fill(r, req, fileFields);
            return ok("保存成功", new JSONObject().put("id", r.get("id")), null);
        };
    }

    /** Removes the record whose id is posted. */
    public Route delete(String table) {
        return req -> {
            // byId fails before the removal, so an unknown id changes nothing.
            table(table).remove(byId(table, req.get("id")));
            return ok("删除成功", null, null);
        };
    }

    private void fill(JSONObject r, Request req, String[] fileFields) throws JSONException {
        for (Map.Entry<String, String> e : req.fields.entrySet()) {
            String k = e.getKey();
            // userId and userToken come with every signed-in call; skipping them keeps them out of
            // records, and skipping id keeps a record's id fixed.
            if (!k.equals("id") && !k.equals("userId") && !k.equals("userToken")) r.put(k, e.getValue());
        }
        for (Map.Entry<String, byte[]> e : req.files.entrySet()) {
            String field = e.getKey();
            // fileFields maps a part name to a field. For example, with {"image", "headImgUrl"}
            // the part "image" sets headImgUrl to its URL. A part without a pair keeps its own
            // name, and an odd last entry is ignored.
            for (int i = 0; i + 1 < fileFields.length; i += 2) {
                if (fileFields[i].equals(field)) field = fileFields[i + 1];
            }
            r.put(field, storeFile(e.getValue()));
        }
    }

    /** 1-based paging when a page number or size is posted. */
    private static List<JSONObject> page(Request req, List<JSONObject> rows) {
        // Several spellings of the page fields are taken; the first non-empty one counts.
        String no = first(req, "pageno", "pageNo", "pageIndex");
        String size = first(req, "pagesize", "pageSize");
        if (no.isEmpty() && size.isEmpty()) return rows;
        // Example: with 25 rows and pageSize 10, pageNo 2 gives rows 10 to 19, pageNo 3 gives 20
        // to 24 and pageNo 4 gives none. Size defaults to 20, values below 1 count as 1, and a
        // non-number fails the call.
        int n = no.isEmpty() ? 1 : Math.max(1, Integer.parseInt(no));
        int s = size.isEmpty() ? 20 : Math.max(1, Integer.parseInt(size));
        int from = Math.min(rows.size(), (n - 1) * s);
        // A view of rows, not a copy, so rows must not change while the reply is built.
        return rows.subList(from, Math.min(rows.size(), from + s));
    }

    private static String first(Request req, String... keys) {
        for (String k : keys) if (!req.get(k).isEmpty()) return req.get(k);
        return "";
    }

    /** The success envelope; null detail or items give {} and []. */
    public static JSONObject ok(String message, JSONObject detail, List<JSONObject> items) {
        return envelope(false, message, detail, items);
    }

    public static JSONObject fail(String message) {
        return envelope(true, message, null, null);
    }

    private static JSONObject envelope(boolean error, String message, JSONObject detail, List<JSONObject> items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("hasError", error);
        m.put("message", message);
        // {} and [] keep the envelope's shape even when there is no data.
        m.put("detailinfo", detail == null ? new JSONObject() : detail);
        m.put("items", new JSONArray(items == null ? Collections.<JSONObject>emptyList() : items));
        return new JSONObject(m);
    }

    // ---- routes with their own logic ----

    private JSONObject login(Request req) throws JSONException {
        JSONObject user = find("users", "phone", req.get("mobile"));
        if (user == null || !user.optString("password").equals(req.get("password"))) {
            throw new Failure("手机号或密码错误");
        }
        // Every login makes a new token, so a token from an earlier login stops working (answer
        // compares with the stored one).
        user.put("userToken", UUID.randomUUID().toString().replace("-", ""));
        // The copy is taken after the token is set, so the reply holds it; removing password from
        // the copy leaves the record's password.
        JSONObject detail = new JSONObject(user.toString());
        detail.remove("password");
        return ok("登录成功", detail, null);
    }

    private JSONObject providerHomePage(Request req) throws JSONException {
        List<JSONObject> news = schoolRows("news", req, "createDateStr");
        JSONObject detail = new JSONObject()
                .put("headImgUrl", req.user.optString("headImgUrl"))
                .put("activityList", new JSONArray(table("homeActivities")))
                .put("modules", new JSONArray(roleModules(req.user.optString("roleId"))));
        return ok("", detail, news);
    }

    /** The home modules shown to the role: those without roles, and those listing it. */
    private List<JSONObject> roleModules(String roleId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : table("homeModules")) {
            JSONArray roles = m.optJSONArray("roles");
            // A module without a roles array is shown to every role.
            boolean shown = roles == null;
            for (int i = 0; roles != null && i < roles.length(); i++) shown |= roles.optString(i).equals(roleId);
            if (shown) rows.add(m);
        }
        return rows;
    }

    /** Replaces the class's permission rows with the posted list; names come from the class friends. */
    private JSONObject saveAuthorize(Request req) throws JSONException {
        String classId = req.get("classId");
        // userList is JSON array text; empty or bad text fails the call.
        JSONArray posted = new JSONArray(req.get("userList"));
        List<JSONObject> rows = table("classAuthorize");
        Map<String, JSONObject> names = new HashMap<>();
        for (JSONObject f : table("classFriends")) {
            if (f.optString("classId").equals(classId)) names.put(f.optString("friendUserId"), f);
        }
        List<JSONObject> saved = new ArrayList<>();
        for (int i = 0; i < posted.length(); i++) {
            JSONObject p = posted.getJSONObject(i);
            JSONObject friend = names.get(p.optString("parentUserId"));
            // Every posted parent is checked before the class's old rows go, so a failure keeps
            // them all.
            if (friend == null) throw new Failure("家长不在本班");
            JSONObject r = new JSONObject().put("id", newId()).put("classId", classId)
                    .put("parentUserId", p.optString("parentUserId"))
                    .put("nickName", friend.optString("nickName")).put("imgUrl", friend.optString("headImgUrl"));
            for (String flag : new String[]{"newsFlag", "activityFlag", "noticeFlag", "taskFlag"}) {
                r.put(flag, p.optString(flag));
            }
            saved.add(r);
        }
        rows.removeIf(r -> r.optString("classId").equals(classId));
        rows.addAll(saved);
        return ok("保存成功", null, null);
    }

    /** The leave notes of the user's school: type 0 those waiting (status 1), type 1 the handled ones. */
    private JSONObject leaveListForOrg(Request req) {
        // Any type other than "1" lists the waiting notes.
        boolean handled = req.get("type").equals("1");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : table("leaves")) {
            if (r.optString("schoolId").equals(req.user.optString("schoolId"))
                    && r.optString("status").equals("1") != handled) rows.add(r);
        }
        return ok("", null, rows);
    }

    /** Sets status 2 (approved) or 3 (rejected) on each note of the posted ids, all of the user's school. */
    private JSONObject approvalLeave(Request req) throws JSONException {
        String status = req.get("status");
        if (!status.equals("2") && !status.equals("3")) throw new Failure("审批状态不对");
        List<JSONObject> notes = new ArrayList<>();
        // An empty ids gives one empty id, which fails. All notes are checked before any is
        // changed, so one bad id changes none.
        for (String id : req.get("ids").split(",")) {
            JSONObject r = byId("leaves", id);
            if (!r.optString("schoolId").equals(req.user.optString("schoolId"))) throw new Failure("记录不存在");
            notes.add(r);
        }
        for (JSONObject r : notes) {
            r.put("status", status).put("statusStr", status.equals("2") ? "已批准" : "已驳回");
        }
        return ok("处理成功", null, null);
    }

    private List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : table(table)) {
            if (r.optString(key).equals(value)) rows.add(r);
        }
        return rows;
    }

    /** The messages of a group, or between the user and a person, in the order sent. */
    private JSONObject chatMessageList(Request req) {
        String me = req.user.optString("userId");
        String other = req.get("objectId");
        boolean group = req.get("isGroup").equals("true");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : table("chatMessages")) {
            // A direct message has an empty groupId and matches in both directions between the two
            // users; the order is that of storing.
            boolean match = group ? m.optString("groupId").equals(other)
                    : m.optString("groupId").isEmpty()
                    && (m.optString("senderId").equals(me) && m.optString("toUserId").equals(other)
                    || m.optString("senderId").equals(other) && m.optString("toUserId").equals(me));
            if (match) rows.add(m);
        }
        return ok("", null, page(req, rows));
    }

    /** Stores a message to a known group or user: text needs content, pictures, voice and video a url. */
    private JSONObject sendChatMessage(Request req) throws JSONException {
        boolean group = req.get("isGroup").equals("true");
        String to = req.get("objectId");
        // A group id is looked up in chatGroups, a person in users.
        if (group ? find("chatGroups", "id", to) == null : find("users", "userId", to) == null) {
            throw new Failure("联系人不存在");
        }
        String type = req.get("type");
        if (!Arrays.asList("1", "2", "3", "4").contains(type)) throw new Failure("消息类型不对");
        // Type 1 is text and needs content; types 2 to 4 need a url.
        if (type.equals("1") ? req.get("content").isEmpty() : req.get("url").isEmpty()) {
            throw new Failure("消息内容不能为空");
        }
        JSONObject m = new JSONObject().put("id", newId()).put("type", type)
                .put("groupId", group ? to : "").put("toUserId", group ? "" : to)
                .put("senderId", req.user.optString("userId")).put("senderName", req.user.optString("nickName"))
                .put("createDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        // Fields that were not posted are stored as "".
        for (String k : new String[]{"content", "url", "second", "thumbUrl"}) m.put(k, req.get(k));
        table("chatMessages").add(m);
        return ok("发送成功", new JSONObject().put("id", m.get("id")), null);
    }

    private JSONObject uploadImage(Request req) throws JSONException {
        // Also an open route, for registration, so it reads no user. The same URL serves as
        // picture and thumbnail.
        byte[] image = req.files.get("image");
        if (image == null || image.length == 0) throw new Failure("请选择图片");
        String url = storeFile(image);
        return ok("上传成功", new JSONObject().put("imgUrl", url).put("thumbnailUrl", url), null);
    }

    // courseware

    /** A courseware as the app reads it: its tags as {id, value}, category, display counts and share link. */
    private JSONObject courseware(JSONObject r) throws JSONException {
        // A copy, so the added display fields never reach the stored record. Tag ids without a
        // dict entry are left out.
        JSONObject c = new JSONObject(r.toString());
        JSONArray tags = new JSONArray();
        JSONArray ids = r.optJSONArray("tagIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject tag = find("dicts", "id", ids.getString(i));
            if (tag != null) tags.put(new JSONObject().put("id", tag.get("id")).put("value", tag.get("value")));
        }
        c.put("tagList", tags);
        JSONObject subject = find("dicts", "id", r.optString("subjectId"));
        c.put("category", subject == null ? "" : subject.optString("value"));
        int downloads = r.optInt("downloadCount");
        // 99 shows as "99", 100 as "99+".
        c.put("downloadCountPlus", downloads > 99 ? "99+" : String.valueOf(downloads));
        c.put("shareUrl", "http://api.schoolapp.example/html/courseware-" + r.optString("id"));
        return c;
    }

    private List<JSONObject> coursewares(List<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(courseware(r));
        return out;
    }

    /** type 1: by subject (id) and range, 2: by tag, 3: by elite school or expert, 4: ranked by the count named by id. */
    private JSONObject coursewareList(Request req) throws JSONException {
        String type = req.get("type");
        String id = req.get("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : table("coursewares")) {
            boolean match;
            switch (type) {
                case "1":
                    match = (id.isEmpty() || id.equals(r.optString("subjectId")))
                            && (req.get("rangeId").isEmpty() || req.get("rangeId").equals(r.optString("rangeId")));
                    break;
                case "2":
                    // Searches the array's JSON text for the id in quotes, so only tag ids stored
                    // as strings can match.
                    match = r.optJSONArray("tagIds") != null && r.getJSONArray("tagIds").toString().contains("\"" + id + "\"");
                    break;
                case "3":
                    match = id.equals(r.optString("eliteSchoolId")) || id.equals(r.optString("expertId"));
                    break;
                case "4":
                    match = true;
                    break;
                default:
                    throw new Failure("查询类型不对");
            }
            if (match) rows.add(r);
        }
        if (type.equals("4")) {
            // With an id, ranks by that integer field, highest first; without one, by newest
            // createDate. Sorting comes before paging.
            rows.sort(id.isEmpty() ? newestFirst("createDate") : (a, b) -> b.optInt(id) - a.optInt(id));
        }
        return ok("", null, coursewares(page(req, rows)));
    }

    /** Elite schools (type 1) or experts (type 2), each with its coursewares' titles and tags (tags as JSON text). */
    private JSONObject coursewareFamousList(Request req) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : where("elites", "type", req.get("type"))) {
            JSONObject row = new JSONObject(e.toString());
            JSONArray works = new JSONArray();
            for (JSONObject r : table("coursewares")) {
                String id = e.optString("id");
                if (id.equals(r.optString("eliteSchoolId")) || id.equals(r.optString("expertId"))) {
                    works.put(new JSONObject().put("title", r.optString("title"))
                            .put("tagList", courseware(r).getJSONArray("tagList").toString()));
                }
            }
            rows.add(row.put("list", works));
        }
        return ok("", null, page(req, rows));
    }

    /** type 1: the user's uploads, 2: the user's downloads. */
    private JSONObject myCoursewareList(Request req) throws JSONException {
        String userId = req.user.optString("userId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : table("coursewares")) {
            // Any type other than "1" lists the downloads.
            boolean mine = req.get("type").equals("1") ? userId.equals(r.optString("uploaderId"))
                    : downloaded(userId, r.optString("id"));
            if (mine) rows.add(r);
        }
        return ok("", null, coursewares(page(req, rows)));
    }

    private boolean downloaded(String userId, String coursewareId) {
        for (JSONObject d : table("coursewareDownloads")) {
            if (d.optString("userId").equals(userId) && d.optString("coursewareId").equals(coursewareId)) return true;
        }
        return false;
    }

    /** The courseware with the user's praiseStatus; items: the other coursewares of its subject. */
    private JSONObject coursewareInfo(Request req) throws JSONException {
        JSONObject r = byId("coursewares", req.get("id"));
        JSONObject detail = courseware(r).put("praiseStatus", praised(req.user.optString("userId"), "7", r.optString("id")) ? 1 : 0);
        List<JSONObject> related = new ArrayList<>();
        for (JSONObject o : table("coursewares")) {
            // Compared by identity: r is the live record, so only it is left out.
            if (o != r && o.optString("subjectId").equals(r.optString("subjectId"))) related.add(o);
        }
        return ok("", detail, coursewares(related));
    }

    /** Takes the courseware's points from the user's points, once per user; too few points fail. */
    private JSONObject downloadCourseware(Request req) throws JSONException {
        JSONObject r = byId("coursewares", req.get("id"));
        String userId = req.user.optString("userId");
        // A repeated download is free and is not counted again. Without an account the user has 0
        // points, so only a courseware worth 0 points passes, and nothing is taken.
        if (!downloaded(userId, r.optString("id"))) {
            JSONObject account = find("coursewarePoints", "userId", userId);
            int points = account == null ? 0 : account.optInt("points");
            if (points < r.optInt("point")) throw new Failure("积分不足");
            if (account != null) account.put("points", points - r.optInt("point"));
            table("coursewareDownloads").add(new JSONObject().put("userId", userId).put("coursewareId", r.optString("id")));
            r.put("downloadCount", r.optInt("downloadCount") + 1);
        }
        return ok("下载成功", null, null);
    }

    private boolean praised(String userId, String type, String objectId) {
        for (JSONObject p : table("praises")) {
            if (p.optString("userId").equals(userId) && p.optString("type").equals(type)
                    && p.optString("objectId").equals(objectId)) return true;
        }
        return false;
    }

    /** Praises a courseware (type 7) once per user. */
    private JSONObject clickPraise(Request req) throws JSONException {
        if (!req.get("type").equals("7")) throw new Failure("不支持的类型");
        JSONObject r = byId("coursewares", req.get("objectId"));
        String userId = req.user.optString("userId");
        // A repeated praise changes nothing, but it answers the same count and status 1.
        if (!praised(userId, "7", r.optString("id"))) {
            table("praises").add(new JSONObject().put("userId", userId).put("type", "7").put("objectId", r.optString("id")));
            r.put("praiseCount", r.optInt("praiseCount") + 1);
        }
        return ok("", new JSONObject().put("praiseCount", String.valueOf(r.optInt("praiseCount"))).put("praiseStatus", 1), null);
    }

    private JSONObject commentList(Request req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : table("comments")) {
            // The type is not checked here, unlike in addComment.
            if (c.optString("type").equals(req.get("type")) && c.optString("objectId").equals(req.get("objectId"))) rows.add(c);
        }
        rows.sort(newestFirst("createDate"));
        return ok("", null, page(req, rows));
    }

    /** A comment on a courseware (type 7), rated by the mean of its three stars; counts on the courseware. */
    private JSONObject addComment(Request req) throws JSONException {
        if (!req.get("type").equals("7")) throw new Failure("不支持的类型");
        if (req.get("content").trim().isEmpty()) throw new Failure("评论内容不能为空");
        JSONObject r = byId("coursewares", req.get("objectId"));
        int sum = 0;
        // All three stars are checked before anything is stored; a missing star fails on parsing.
        for (String k : new String[]{"noveltyStar", "integrityStar", "practicalStar"}) {
            int star = Integer.parseInt(req.get(k));
            if (star < 1 || star > 5) throw new Failure("评分不对");
            sum += star;
        }
        // The star is the rounded mean: 5, 4, 4 gives 13 / 3 = 4.33, so 4; 5, 5, 4 gives 4.67, so
        // 5.
        table("comments").add(new JSONObject().put("id", newId()).put("type", "7").put("objectId", r.optString("id"))
                .put("userId", req.user.optString("userId")).put("nickName", req.user.optString("nickName"))
                .put("headImgUrl", req.user.optString("headImgUrl")).put("content", req.get("content"))
                .put("star", Math.round(sum / 3f))
                .put("createDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        r.put("commentCount", r.optInt("commentCount") + 1);
        return ok("评论成功", null, null);
    }

    /** The page of /html/<name>: one of htmlPages, or courseware-<id> for a courseware's share link; null if none. */
    private synchronized String htmlPage(String name) {
        // An htmlPages entry wins over a courseware of the same name. A found page without a title
        // gives "" and is still served; null sends 404.
        JSONObject page = find("htmlPages", "id", name);
        String title = page == null ? null : page.optString("title");
        String body = page == null ? null : page.optString("body");
        if (page == null && name.startsWith("courseware-")) {
            JSONObject r = find("coursewares", "id", name.substring("courseware-".length()));
            title = r == null ? null : r.optString("title");
            body = r == null ? null : r.optString("description");
        }
        return title == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
    }

    // ---- morning check: one record a child in mornChecks (today's status 0-5, times, tags, meals) ----

    private static final String[] MORN_STATUS = {"未到", "健康", "给药", "观察", "劝回", "请假"};

    /** The child of the user's school, or a failure. */
    private JSONObject mornSchoolChild(Request req, String studentId) {
        // A child of another school fails as an unknown one.
        JSONObject child = studentId.isEmpty() ? null : find("children", "id", studentId);
        if (child == null || !child.optString("schoolId").equals(req.user.optString("schoolId"))) {
            throw new Failure("学生不存在");
        }
        return child;
    }

    private JSONObject mornQrChild(Request req) {
        JSONObject code = find("mornQrCodes", "qrCode", req.get("qrCode"));
        if (code == null) throw new Failure("无效的二维码");
        return mornSchoolChild(req, code.optString("studentId"));
    }

    /** The child's check record of today, made (not arrived) when missing. */
    private JSONObject mornCheck(String studentId) throws JSONException {
        // There is one record per child. It is made with status 0 the first time any morning route
        // touches the child, and then kept, so reads add records too.
        JSONObject check = find("mornChecks", "studentId", studentId);
        if (check == null) {
            check = new JSONObject().put("studentId", studentId).put("status", 0);
            table("mornChecks").add(check);
        }
        return check;
    }

    private List<JSONObject> mornChildren(String schoolId, String classId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : table("children")) {
            // An empty classId takes every child of the school.
            if (c.optString("schoolId").equals(schoolId) && (classId.isEmpty() || c.optString("classId").equals(classId))) {
                rows.add(c);
            }
        }
        return rows;
    }

    private JSONObject mornClass(Request req, String classId) {
        JSONObject cls = byId("classes", classId);
        if (!cls.optString("schoolId").equals(req.user.optString("schoolId"))) throw new Failure("记录不存在");
        return cls;
    }

    /** A child as the morning check screens show it: the child, its check, class, contacts and medicines. */
    private JSONObject mornRow(JSONObject child) throws JSONException {
        String id = child.optString("id");
        // A copy of the check, so the display fields stay out of mornChecks.
        JSONObject row = new JSONObject(mornCheck(id).toString());
        JSONObject cls = find("classes", "id", child.optString("classId"));
        JSONObject qr = find("mornQrCodes", "studentId", id);
        JSONArray contacts = new JSONArray(where("mornContacts", "studentId", id));
        JSONArray medicines = new JSONArray(where("medicines", "studentId", id));
        return row.put("studentId", id).put("studentName", child.optString("childName", child.optString("realName")))
                .put("headImgUrl", child.optString("headImgUrl")).put("classId", child.optString("classId"))
                .put("className", cls == null ? "" : cls.optString("name")).put("qrCode", qr == null ? "" : qr.optString("qrCode"))
                .put("contacts", contacts).put("medicineRecord", medicines).put("hasMedicine", medicines.length() > 0)
                .put("dateStr", mornDay("yyyy-MM-dd")).put("weekDay", mornDay("EEEE"));
    }

    private static String mornDay(String pattern) {
        // Locale.CHINA gives the Chinese weekday name for "EEEE"; the JVM's default time zone
        // decides the day.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.CHINA).format(new java.util.Date());
    }

    /** The count of each status among the class's children: [{status, content "n人"}]. */
    private JSONObject mornSummary(String schoolId, String classId) throws JSONException {
        // The MORN_STATUS index is the status code, so a stored status outside 0 to 5 fails here
        // and in mornStatistics.
        int[] counts = new int[MORN_STATUS.length];
        for (JSONObject c : mornChildren(schoolId, classId)) counts[mornCheck(c.optString("id")).optInt("status")]++;
        JSONArray list = new JSONArray();
        for (int i = 0; i < counts.length; i++) {
            list.put(new JSONObject().put("status", MORN_STATUS[i]).put("content", counts[i] + "人"));
        }
        return new JSONObject().put("list", list);
    }

    /** Signs the child of the code in (arrival time) and answers the child for its check. */
    private JSONObject mornSignIn(Request req) throws JSONException {
        JSONObject child = mornQrChild(req);
        JSONObject check = mornCheck(child.optString("id"));
        // The first scan sets the arrival time and later scans keep it.
        if (check.optString("admissionTimeStr").isEmpty()) check.put("admissionTimeStr", mornDay("HH:mm"));
        return ok("", mornRow(child), null);
    }

    private JSONObject mornLeaveSchool(Request req) throws JSONException {
        JSONObject child = mornQrChild(req);
        // Every scan overwrites the leave time.
        mornCheck(child.optString("id")).put("leaveTimeStr", mornDay("HH:mm"));
        return ok("", mornRow(child), null);
    }

    private JSONObject mornClassInfo(Request req) throws JSONException {
        String classId = req.get("classId");
        // Checks that the class belongs to the user's school before listing it.
        mornClass(req, classId);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : mornChildren(req.user.optString("schoolId"), classId)) rows.add(mornRow(c));
        return ok("", mornSummary(req.user.optString("schoolId"), classId), rows);
    }

    private JSONObject mornList(Request req) throws JSONException {
        String classId = req.get("classId");
        mornClass(req, classId);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : mornChildren(req.user.optString("schoolId"), classId)) {
            JSONObject row = mornRow(c);
            // optString reads a stored number status 1 as "1", so it compares with the posted
            // text.
            if (row.optString("status").equals(req.get("status"))) rows.add(row);
        }
        return ok("", null, rows);
    }

    private JSONObject mornToday(Request req) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : mornChildren(req.user.optString("schoolId"), "")) rows.add(mornRow(c));
        return ok("", new JSONObject().put("dateStr", mornDay("yyyy-MM-dd")).put("weekDay", mornDay("EEEE")), rows);
    }

    /** Per grade, three charts of today's checks: each status, arrived or not, late or on time. */
    private JSONObject mornStatistics(Request req) throws JSONException {
        String schoolId = req.user.optString("schoolId");
        Map<String, List<JSONObject>> grades = new LinkedHashMap<>();
        for (JSONObject g : table("classGrades")) {
            JSONObject cls = find("classes", "id", g.optString("classId"));
            if (cls == null || !cls.optString("schoolId").equals(schoolId)) continue;
            // Classes with the same grade name share one list, in classGrades order.
            List<JSONObject> checks = grades.computeIfAbsent(g.optString("grade"), k -> new ArrayList<>());
            for (JSONObject c : mornChildren(schoolId, cls.optString("id"))) checks.add(mornCheck(c.optString("id")));
        }
        List<JSONObject> items = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> g : grades.entrySet()) {
            int total = g.getValue().size();
            int[] status = new int[MORN_STATUS.length];
            int late = 0;
            for (JSONObject c : g.getValue()) {
                status[c.optInt("status")]++;
                // Late counts only among arrived children (status not 0), which is also the late
                // chart's total.
                if (c.optInt("status") != 0 && c.optBoolean("lateTag")) late++;
            }
            // Example: 8 children, 1 not arrived, 2 late. Arrived 7 of 8 gives 87.5%, and late 2
            // of 7 gives 28.6%.
            int arrived = total - status[0];
            JSONArray states = new JSONArray();
            for (int i = 0; i < status.length; i++) states.put(mornRate(MORN_STATUS[i], status[i], total));
            JSONArray mlist = new JSONArray()
                    .put(new JSONObject().put("name", "晨检状况").put("list", states))
                    .put(new JSONObject().put("name", "到园情况").put("list", new JSONArray()
                            .put(mornRate("已到", arrived, total)).put(mornRate("未到", status[0], total))))
                    .put(new JSONObject().put("name", "迟到情况").put("list", new JSONArray()
                            .put(mornRate("迟到", late, arrived)).put(mornRate("准时", arrived - late, arrived))));
            items.add(new JSONObject().put("grade", g.getKey()).put("mlist", mlist));
        }
        return ok("", new JSONObject().put("dateStr", mornDay("yyyy-MM-dd")).put("weekDay", mornDay("EEEE")), items);
    }

    /** One slice: the status, its rate "12.5%" of the total, and flag when any child has it. */
    private static JSONObject mornRate(String status, int count, int total) throws JSONException {
        return new JSONObject().put("status", status).put("flag", count > 0)
                .put("rate", String.format(java.util.Locale.US, "%.1f%%", total == 0 ? 0.0 : 100.0 * count / total));
    }

    /** The head teacher's statuses: operTypes {"nocome"|"health"|"dose"|"watch"|"back"|"leave": [ids]}. */
    private JSONObject mornByAdviser(Request req) throws JSONException {
        String classId = req.get("classId");
        mornClass(req, classId);
        JSONObject oper = new JSONObject(req.get("operTypes"));
        // A key's index is the status it sets, in MORN_STATUS order ("watch" sets 3), so the two
        // lists must keep the same order.
        List<String> keys = Arrays.asList("nocome", "health", "dose", "watch", "back", "leave");
        for (Iterator<String> it = oper.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!keys.contains(key)) throw new Failure("晨检状态不对");
            JSONArray ids = oper.getJSONArray(key);
            for (int i = 0; i < ids.length(); i++) {
                // Ids are checked as they are set, so statuses set before a failing id stay.
                JSONObject child = mornSchoolChild(req, ids.getString(i));
                if (!child.optString("classId").equals(classId)) throw new Failure("学生不在本班");
                mornCheck(child.optString("id")).put("status", keys.indexOf(key));
            }
        }
        return ok("提交成功", mornSummary(req.user.optString("schoolId"), classId), null);
    }

    /** The childcare worker's check: status 1-4 with a remark; 6 (medicine refused) sends the child back (4). */
    private JSONObject mornByHealth(Request req) throws JSONException {
        JSONObject child = mornSchoolChild(req, req.get("studentId"));
        String status = req.get("status");
        if (!Arrays.asList("1", "2", "3", "4", "6").contains(status)) throw new Failure("晨检状态不对");
        JSONObject check = mornCheck(child.optString("id"));
        // Status 6 is stored as 4, with a default remark when none is posted.
        check.put("status", status.equals("6") ? 4 : Integer.parseInt(status));
        check.put("remark", status.equals("6") && req.get("remark").isEmpty() ? "拒绝给药" : req.get("remark"));
        // This check also signs in a child that was not scanned.
        if (check.optString("admissionTimeStr").isEmpty()) check.put("admissionTimeStr", mornDay("HH:mm"));
        return ok("晨检成功", null, null);
    }

    /** Sets (type 1) or clears (type 0) the late (tag 1) or leave-early (tag 2) mark of the children. */
    private JSONObject mornInfoTag(Request req) throws JSONException {
        String field = req.get("tag").equals("1") ? "lateTag" : req.get("tag").equals("2") ? "leaveEarlyTag" : null;
        if (field == null) throw new Failure("标记类型不对");
        for (String id : req.get("studentIds").split(",")) {
            // Type "1" sets the mark, and any other type clears it. An empty studentIds gives one
            // empty id and fails; children before a failing id keep the change.
            mornCheck(mornSchoolChild(req, id.trim()).optString("id")).put(field, req.get("type").equals("1"));
        }
        return ok("修改成功", null, null);
    }

    /** Meal ticks: tag 3 breakfast, 4 lunch, 5 dinner; studentIds did not eat, otherStudentIds ate. */
    private JSONObject mornFoodTag(Request req) throws JSONException {
        String field = req.get("tag").equals("3") ? "breakfastTag" : req.get("tag").equals("4") ? "lunchTag"
                : req.get("tag").equals("5") ? "dinnerTag" : null;
        if (field == null) throw new Failure("餐别不对");
        for (String key : new String[]{"studentIds", "otherStudentIds"}) {
            for (String id : req.get(key).split(",")) {
                if (!id.trim().isEmpty()) {
                    // false means did not eat, true means ate. A child in both lists ends as ate,
                    // because otherStudentIds comes second.
                    mornCheck(mornSchoolChild(req, id.trim()).optString("id")).put(field, key.equals("otherStudentIds"));
                }
            }
        }
        return ok("保存成功", null, null);
    }

    /** A medicine record of the child from the uploaded photo URLs ("u1, u2"); a known id is replaced. */
    private JSONObject mornSaveMedicine(Request req) throws JSONException {
        JSONObject child = mornSchoolChild(req, req.get("studentId"));
        JSONArray pics = new JSONArray();
        for (String url : req.get("imgUrls").split(",")) {
            if (!url.trim().isEmpty()) pics.put(new JSONObject().put("imgUrl", url.trim()).put("thumbnailUrl", url.trim()));
        }
        if (pics.length() == 0) throw new Failure("请上传药品照片");
        // An unknown posted id makes a new record with a new id, not the posted one.
        JSONObject record = req.get("id").isEmpty() ? null : find("medicines", "id", req.get("id"));
        if (record == null) {
            record = new JSONObject().put("id", newId());
            table("medicines").add(record);
        }
        record.put("studentId", child.optString("id")).put("schoolId", child.optString("schoolId"))
                .put("pic", pics).put("remark", req.get("remark")).put("createTimeStr", mornDay("HH:mm"));
        return ok("保存成功", new JSONObject().put("id", record.get("id")), null);
    }

    /** Another user's card: name, picture and phone. */
    private JSONObject friendInfo(Request req) throws JSONException {
        JSONObject user = find("users", "userId", req.get("friendId"));
        if (user == null) throw new Failure("用户不存在");
        JSONObject detail = new JSONObject();
        // Only these fields, so password and token are never sent.
        for (String k : new String[]{"userId", "realName", "nickName", "headImgUrl", "phone"}) detail.put(k, user.optString(k));
        return ok("", detail, null);
    }

    // studentfile

    /** The classes of the posted school, each with its count of children. */
    private JSONObject classList(Request req) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : where("classes", "schoolId", req.get("schoolId"))) {
            // A copy with the count, so the count is not stored.
            rows.add(new JSONObject(c.toString()).put("count", where("children", "classId", c.optString("id")).size()));
        }
        return ok("", null, rows);
    }

    /** The class with its grade and teachers in detailinfo, its children as items. */
    private JSONObject classInfo(Request req) throws JSONException {
        JSONObject c = byId("classes", req.get("classId"));
        JSONArray teachers = new JSONArray();
        // Teachers are the users whose classId is this class.
        for (JSONObject u : where("users", "classId", c.optString("id"))) {
            teachers.put(new JSONObject().put("userId", u.optString("userId")).put("realName", u.optString("realName"))
                    .put("phone", u.optString("phone")).put("roleName", roleName(u)));
        }
        JSONObject grade = classGrade(c.optString("id"));
        JSONObject detail = new JSONObject(c.toString()).put("className", c.optString("name"))
                .put("gradeId", grade.optString("id")).put("gradeStr", grade.optString("name")).put("teachers", teachers);
        return ok("", detail, where("children", "classId", c.optString("id")));
    }

    /** The grade of the class, from its row of classGrades (which names it). */
    private JSONObject classGrade(String classId) {
        // classGrades names the grade by its name, which is then looked up in grades.
        JSONObject row = find("classGrades", "classId", classId);
        JSONObject grade = row == null ? null : find("grades", "name", row.optString("grade"));
        if (grade == null) throw new Failure("班级没有年级");
        return grade;
    }

    private String roleName(JSONObject user) {
        JSONObject role = find("roles", "id", user.optString("roleId"));
        return role == null ? "" : role.optString("name");
    }

    /** A new child of the posted class; a child needs a name. */
    private JSONObject addStudentInfo(Request req) throws Exception {
        if (req.get("childName").trim().isEmpty()) throw new Failure("请填写学生姓名");
        JSONObject c = byId("classes", req.get("classId"));
        // insert stores the posted fields, classId included; the school is taken from the class
        // afterwards.
        JSONObject reply = insert("children").handle(req);
        find("children", "id", reply.getJSONObject("detailinfo").getString("id"))
                .put("schoolId", c.optString("schoolId")).put("headImgUrl", "");
        return ok("添加成功", reply.getJSONObject("detailinfo"), null);
    }

    /** The posted children (studentIds) and teachers (userIds), all of the class, leave it. */
    private JSONObject deleteClassMember(Request req) throws JSONException {
        // Members leave by getting an empty classId; no record is deleted.
        for (JSONObject r : members(req, req.get("classId"))) r.put("classId", "");
        return ok("移除成功", null, null);
    }

    /** The posted children and teachers, all of oldClassId, move to newClassId of the same school. */
    private JSONObject changeClass(Request req) throws JSONException {
        JSONObject from = byId("classes", req.get("oldClassId"));
        JSONObject to = byId("classes", req.get("newClassId"));
        // byId gives the live record, so the same id gives the same object and fails here.
        if (to == from || !to.optString("schoolId").equals(from.optString("schoolId"))) throw new Failure("请选择本园的其他班级");
        for (JSONObject r : members(req, from.optString("id"))) r.put("classId", to.optString("id"));
        return ok("转班成功", null, null);
    }

    /** The records of the posted ids, each checked to be in the class. */
    private List<JSONObject> members(Request req, String classId) {
        List<JSONObject> rows = new ArrayList<>();
        // Every id is checked before the caller changes any, so one wrong id changes none.
        for (String id : req.get("studentIds").split(",")) {
            if (id.isEmpty()) continue;
            JSONObject r = byId("children", id);
            if (!r.optString("classId").equals(classId)) throw new Failure("学生不在本班");
            rows.add(r);
        }
        for (String id : req.get("userIds").split(",")) {
            if (id.isEmpty()) continue;
            JSONObject r = find("users", "userId", id);
            if (r == null || !r.optString("classId").equals(classId)) throw new Failure("老师不在本班");
            rows.add(r);
        }
        if (rows.isEmpty()) throw new Failure("没有选择班级成员");
        return rows;
    }

    /** Moves the class (posted id) from its grade (posted gradeId) up to the next grade. */
    private JSONObject upgradeClass(Request req) throws JSONException {
        JSONObject c = byId("classes", req.get("id"));
        JSONObject grade = classGrade(c.optString("id"));
        // The posted gradeId must still be the class's grade, so a screen showing an old grade
        // cannot upgrade twice.
        if (!grade.optString("id").equals(req.get("gradeId"))) throw new Failure("班级年级已变化，请刷新");
        if (grade.optString("nextId").isEmpty()) throw new Failure("已是最高年级");
        JSONObject next = byId("grades", grade.optString("nextId"));
        find("classGrades", "classId", c.optString("id")).put("grade", next.optString("name"));
        JSONObject detail = new JSONObject().put("gradeId", next.optString("id")).put("gradeStr", next.optString("name"))
                .put("className", c.optString("name"));
        return ok("升级成功", detail, null);
    }

    /** The signed-in user's record, without password and token. */
    private JSONObject accessUserInfo(Request req) throws JSONException {
        JSONObject detail = new JSONObject(req.user.toString()).put("roleName", roleName(req.user));
        detail.remove("password");
        detail.remove("userToken");
        return ok("", detail, null);
    }

    /** The class's plan of the posted week (weekStr), or of its latest week, as an HTML page. */
    private JSONObject weeklyPlan(Request req) throws JSONException {
        JSONObject c = byId("classes", req.get("classId"));
        String week = req.get("weekStr");
        for (JSONObject r : where("weeklyPlans", "classId", c.optString("id"))) {
            // Without a posted week, the greatest weekStr by text is taken; week starts as "", so
            // any plan's week beats it.
            if (req.get("weekStr").isEmpty() && r.optString("weekStr").compareTo(week) > 0) week = r.optString("weekStr");
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>教学计划</title></head><body><h3>")
                .append(escape(c.optString("name") + " " + week)).append(" 教学计划</h3><table>");
        int rows = 0;
        for (JSONObject r : where("weeklyPlans", "classId", c.optString("id"))) {
            if (!r.optString("weekStr").equals(week)) continue;
            html.append("<tr><td>").append(escape(r.optString("day"))).append("</td><td>")
                    .append(escape(r.optString("content"))).append("</td></tr>");
            rows++;
        }
        // Without rows (also when the class has no plans, so week is "") the "no plan" paragraph
        // is shown.
        html.append("</table>").append(rows == 0 ? "<p>本周暂无教学计划</p>" : "").append("</body></html>");
        // exchange sends an {html} reply as the page itself.
        return new JSONObject().put("html", html.toString());
    }

    private static String escape(String text) {
        // "&" is replaced first, so the "&" of the later entities is not escaped again. Quotes are
        // kept, so this only suits element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // course

    /** The signed-in teacher's course of the id. */
    private JSONObject myCourse(Request req, String id) {
        JSONObject c = byId("courses", id);
        // Another teacher's course fails as not being the user's.
        if (!c.optString("teacherId").equals(req.user.optString("userId"))) throw new Failure("不是您的课程");
        return c;
    }

    private static Route sexAsNumber(Route route) {
        return req -> {
            String sex = req.get("sex");
            // The two sex characters become "1" and "2" in req.fields before the route reads them;
            // any other value passes unchanged.
            if (sex.equals("男") || sex.equals("女")) req.fields.put("sex", sex.equals("男") ? "1" : "2");
            return route.handle(req);
        };
    }

    private static boolean listed(String commaIds, String id) {
        // Matches whole ids only: "r1,r12" lists r12 but not r2.
        return Arrays.asList(commaIds.split(",")).contains(id);
    }

    /** The children of the course, each with its count of parents and type (has parents). */
    private List<JSONObject> courseStudents(String courseId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject ch : table("children")) {
            if (listed(ch.optString("courseIds"), courseId)) rows.add(withParents(ch));
        }
        return rows;
    }

    private JSONObject withParents(JSONObject child) throws JSONException {
        int count = parentsOf(child.optString("id")).size();
        // type is true when the child has any parent.
        return new JSONObject(child.toString()).put("count", count).put("type", count > 0);
    }

    private List<JSONObject> parentsOf(String childId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : table("relatives")) if (listed(r.optString("childrenIds"), childId)) rows.add(r);
        return rows;
    }

    private JSONObject otherCourseList(Request req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : where("courses", "teacherId", req.user.optString("userId"))) {
            if (!c.optString("id").equals(req.get("id"))) rows.add(c);
        }
        return ok("", null, rows);
    }

    /** The child (studentId) of another of the teacher's courses joins the course (courseId). */
    private JSONObject importChildren(Request req) throws JSONException {
        String courseId = myCourse(req, req.get("courseId")).optString("id");
        JSONObject child = byId("children", req.get("studentId"));
        boolean mine = false;
        for (String id : child.optString("courseIds").split(",")) {
            JSONObject c = id.isEmpty() ? null : find("courses", "id", id);
            mine |= c != null && c.optString("teacherId").equals(req.user.optString("userId"));
        }
        if (!mine) throw new Failure("学生不在您的课程中");
        if (listed(child.optString("courseIds"), courseId)) throw new Failure("该学生已在本课程中");
        // mine needs at least one course in courseIds, so the list is never empty here and the
        // join adds no leading comma.
        child.put("courseIds", child.optString("courseIds") + "," + courseId);
        return ok("导入成功", null, null);
    }

    private JSONObject childrenInfo(Request req) throws JSONException {
        JSONObject child = byId("children", req.get("id"));
        JSONArray courses = new JSONArray();
        for (String id : child.optString("courseIds").split(",")) {
            JSONObject c = id.isEmpty() ? null : find("courses", "id", id);
            if (c != null) courses.put(new JSONObject().put("id", id).put("title", c.optString("title")));
        }
        JSONObject detail = new JSONObject(child.toString()).put("courses", courses).put("ageStr", age(child.optString("birthdayStr")));
        return ok("", detail, parentsOf(child.optString("id")));
    }

    /** "5岁" or "8个月" from a birthday yyyy-MM-dd; "" without one. */
    static String age(String birthday) {
        if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) return "";
        java.time.Period p = java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now());
        // Whole years once at least one year has passed, otherwise whole months; a birthday ahead
        // of today gives 0 months.
        return p.getYears() > 0 ? p.getYears() + "岁" : Math.max(0, p.getMonths()) + "个月";
    }

    /** A parent, not yet joined, of the posted children (childrenIds) of the course. */
    private JSONObject createRelativeInfo(Request req) throws Exception {
        String courseId = myCourse(req, req.get("courseId")).optString("id");
        if (req.get("childrenIds").isEmpty()) throw new Failure("请选择孩子");
        for (String id : req.get("childrenIds").split(",")) {
            // All children are checked before the parent is stored.
            if (!listed(byId("children", id).optString("courseIds"), courseId)) throw new Failure("学生不在本课程中");
        }
        JSONObject reply = insert("relatives").handle(req);
        // type false means not yet joined.
        find("relatives", "id", reply.getJSONObject("detailinfo").getString("id")).put("type", false).put("nickName", "");
        return ok("添加成功", reply.getJSONObject("detailinfo"), null);
    }

    /** A teacher, not yet joined, of the course. */
    private JSONObject createTeacherInfo(Request req) throws Exception {
        myCourse(req, req.get("courseId"));
        if (req.get("realName").trim().isEmpty() || req.get("phone").trim().isEmpty()) throw new Failure("请填写老师姓名和手机");
        JSONObject reply = insert("courseTeachers").handle(req);
        find("courseTeachers", "id", reply.getJSONObject("detailinfo").getString("id")).put("type", false);
        return ok("添加成功", reply.getJSONObject("detailinfo"), null);
    }

    /** The parent, with its children (as the course lists them) in items. */
    private JSONObject relativeInfo(Request req) throws JSONException {
        JSONObject r = byId("relatives", req.get("id"));
        List<JSONObject> children = new ArrayList<>();
        for (String id : r.optString("childrenIds").split(",")) {
            JSONObject ch = id.isEmpty() ? null : find("children", "id", id);
            if (ch != null) children.add(withParents(ch));
        }
        return ok("", r, children);
    }

    /** The entries of the type holding the keyword, nearest to the posted lat/lng first. */
    private JSONObject associateDict(Request req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : where("dicts", "type", req.get("type"))) {
            if (d.optString("value").contains(req.get("keyword"))) rows.add(d);
        }
        if (!req.get("lat").isEmpty()) {
            // A lat without lng fails on parsing. The distance is in plain degrees and only sets
            // the order.
            double lat = Double.parseDouble(req.get("lat")), lng = Double.parseDouble(req.get("lng"));
            rows.sort(Comparator.comparingDouble(d -> Math.hypot(d.optDouble("lat") - lat, d.optDouble("lng") - lng)));
        }
        return ok("", null, rows);
    }

    /** The orders of a course (or the one order of an id), each with its course's title. */
    private List<JSONObject> orders(String courseId, String id) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : table("orders")) {
            // A null courseId or id does not filter.
            if (courseId != null && !o.optString("courseId").equals(courseId) || id != null && !o.optString("id").equals(id)) continue;
            JSONObject c = find("courses", "id", o.optString("courseId"));
            rows.add(new JSONObject(o.toString()).put("title", c == null ? "" : c.optString("title")));
        }
        rows.sort(newestFirst("createDateStr"));
        return rows;
    }

    /** An order waiting for the teacher (5) is confirmed (2) or cancelled (3); no other change is taken. */
    private JSONObject updateOrderStatus(Request req) throws JSONException {
        JSONObject o = byId("orders", req.get("id"));
        myCourse(req, o.optString("courseId"));
        String status = req.get("status");
        if (!status.equals("2") && !status.equals("3")) throw new Failure("订单状态不对");
        // Only a waiting order (5) changes, so a second call fails.
        if (o.optInt("orderStatus") != 5) throw new Failure("订单已处理");
        o.put("orderStatus", Integer.parseInt(status)).put("orderStatusStr", status.equals("2") ? "已完成" : "已取消");
        return ok(status.equals("2") ? "订单已确定" : "订单已取消",
                new JSONObject().put("orderStatus", o.get("orderStatus")).put("orderStatusStr", o.get("orderStatusStr")), null);
    }

    // mine: the user's profile is kept on its users record; identity checks in identities (one a user
    // and type, flag 2 checking, 3 checked), the advertisement in organAds (one a user, pictures in "pic")

    private static final String[] CHECK_STATE = {"未认证", "未认证", "认证中", "已认证"};

    private static boolean filled(JSONObject r, String... keys) {
        // A null record counts as not filled.
        for (String k : keys) if (r == null || r.optString(k).trim().isEmpty()) return false;
        return true;
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, Comparator<JSONObject> order) {
        // Sorts the list in place and returns that same list.
        rows.sort(order);
        return rows;
    }

    /** The user's profile, with basicFlag 1 once all of it is filled in. */
    private JSONObject userInfo(Request req) throws JSONException {
        JSONObject detail = new JSONObject(req.user.toString());
        detail.remove("password");
        detail.remove("userToken");
        detail.put("basicFlag", filled(req.user, "realName", "nickName", "sex", "headImgUrl", "userType") ? 1 : 0);
        return ok("", detail, null);
    }

    /** Saves the basic info; the picked head picture comes as the file "image", a user type as its id. */
    private JSONObject updateUserInfo(Request req) throws JSONException {
        for (String k : new String[]{"realName", "nickName", "sex", "userType"}) {
            // All fields and the user type are checked before anything is written to the user.
            if (req.get(k).trim().isEmpty()) throw new Failure("请填写完整的基本信息");
        }
        JSONObject type = find("userTypes", "id", req.get("userType"));
        if (type == null) throw new Failure("身份不存在");
        for (String k : new String[]{"realName", "nickName", "sex", "userType"}) req.user.put(k, req.get(k));
        req.user.put("userTypeStr", type.optString("value"));
        if (req.files.containsKey("image")) req.user.put("headImgUrl", storeFile(req.files.get("image")));
        return ok("保存成功", null, null);
    }

    private JSONObject userInfoStatus(Request req) throws JSONException {
        int basic = filled(req.user, "realName", "nickName", "sex", "headImgUrl", "userType") ? 1 : 0;
        // The CHECK_STATE index is the flag: 0 no record, 1 new, 2 checking, 3 checked.
        int id = flag(req, 1);
        JSONObject ad = find("organAds", "userId", req.user.optString("userId"));
        int adFlag = ad == null ? 0 : ad.optInt("adFlag");
        return ok("", new JSONObject().put("basicFlag", basic).put("basicFlagStr", basic > 0 ? "已完善" : "未完善")
                .put("identityFlag", id == 3 ? 1 : 0).put("identityFlagStr", CHECK_STATE[id])
                .put("adFlag", adFlag).put("adFlagStr", adFlag > 0 ? "已填写" : "未填写"), null);
    }

    private int flag(Request req, int type) {
        JSONObject r = identityOf(req, type);
        return r == null ? 0 : r.optInt("flag");
    }

    private JSONObject identityOf(Request req, int type) {
        for (JSONObject r : where("identities", "userId", req.user.optString("userId"))) {
            if (r.optInt("type") == type) return r;
        }
        return null;
    }

    private JSONObject identityStatus(Request req) throws JSONException {
        return ok("", new JSONObject().put("idFlag", flag(req, 1)).put("teaImgFlag", flag(req, 2))
                .put("proImgFlg", flag(req, 3)).put("organFlag", flag(req, 4)), null);
    }

    /** The user's record of the posted type (1 id card, 2 teacher, 3 professional, 4 organisation), made when asked. */
    private JSONObject identity(Request req, boolean create) throws JSONException {
        // An empty type reads as 0 and fails like any type outside 1 to 4; a non-number fails on
        // parsing.
        int type = Integer.parseInt(req.get("type").isEmpty() ? "0" : req.get("type"));
        if (type < 1 || type > 4) throw new Failure("认证类型不对");
        JSONObject r = identityOf(req, type);
        if (r == null) {
            r = new JSONObject().put("id", newId()).put("userId", req.user.optString("userId")).put("type", type).put("flag", 1);
            if (create) table("identities").add(r);
        }
        return r;
    }

    private static String identityMessage(JSONObject r) {
        return r.optInt("flag") == 2 ? "认证资料已提交，正在审核中" : "";
    }

    private JSONObject identityDetail(JSONObject r) throws JSONException {
        JSONObject d = new JSONObject(r.toString());
        JSONObject idType = find("dicts", "id", r.optString("idType"));
        d.put("idTypeStr", idType == null ? "" : idType.optString("value"));
        if (r.optInt("type") == 4) d.put("organFlag", r.optInt("flag"));
        return d;
    }

    /** Saves a record with its photos; a field or photo that the type needs and that is missing is refused. */
    private JSONObject saveIdentity(Request req) throws JSONException {
        JSONObject r = identity(req, false);
        int type = r.optInt("type");
        String[] fields = type == 1 ? new String[]{"idName", "idType", "idCard"}
                : type == 4 ? new String[]{"organName", "businessCode", "organCode"} : new String[0];
        String[][] photos = type == 1 ? new String[][]{{"image", "idImageUrl"}}
                : type == 2 ? new String[][]{{"image", "teacherImageUrl"}} : type == 3 ? new String[][]{{"image", "professionImageUrl"}}
                : new String[][]{{"organImage", "organImageUrl"}, {"businessImage", "businessImageUrl"}};
        for (String k : fields) if (req.get(k).trim().isEmpty()) throw new Failure("请填写完整的认证资料");
        for (String[] photo : photos) {
            // A photo passes when it is uploaded now or is already on the record. All checks come
            // before any write.
            if (!req.files.containsKey(photo[0]) && r.optString(photo[1]).isEmpty()) throw new Failure("请上传认证照片");
        }
        for (String k : fields) r.put(k, req.get(k));
        for (String[] photo : photos) {
            if (req.files.containsKey(photo[0])) r.put(photo[1], storeFile(req.files.get(photo[0])));
        }
        // Every save goes back to checking (2), even for a record that was already checked.
        r.put("flag", 2);
        // A new record is stored only now, after all checks.
        if (identityOf(req, type) == null) table("identities").add(r);
        return ok("提交成功，请等待审核", null, null);
    }

    /** The user's advertisement (made empty when new), its pictures under "pic". */
    private JSONObject organAd(Request req) throws JSONException {
        JSONObject ad = find("organAds", "userId", req.user.optString("userId"));
        // Made and stored on the first read, also by getOrganAdInfo.
        if (ad == null) {
            ad = new JSONObject().put("userId", req.user.optString("userId")).put("adFlag", 0).put("pic", new JSONArray());
            table("organAds").add(ad);
        }
        return ad;
    }

    private JSONObject saveOrganAd(Request req) throws JSONException {
        for (String k : new String[]{"name", "address", "phone", "desc"}) {
            if (req.get(k).trim().isEmpty()) throw new Failure("请填写完整的广告信息");
        }
        JSONObject ad = organAd(req);
        // The pictures must be added first through user/addImage.
        if (ad.getJSONArray("pic").length() == 0) throw new Failure("请添加宣传图片");
        for (String k : new String[]{"name", "address", "phone", "desc"}) ad.put(k, req.get(k));
        ad.put("adFlag", 1);
        return ok("保存成功", null, null);
    }

    /** Adds the posted picture, replaces or deletes the one of the posted id; answers all the pictures. */
    private JSONObject adImage(Request req, boolean byId, boolean delete) throws JSONException {
        JSONArray pics = organAd(req).getJSONArray("pic");
        int at = -1;
        // Replace and delete need the posted id; a new picture needs the part "image", but a
        // delete does not.
        for (int i = 0; byId && i < pics.length(); i++) if (pics.getJSONObject(i).optString("id").equals(req.get("id"))) at = i;
        if (byId && at < 0) throw new Failure("图片不存在");
        if (!delete && !req.files.containsKey("image")) throw new Failure("请选择图片");
        if (delete) {
            pics.remove(at);
        } else {
            String url = storeFile(req.files.get("image"));
            JSONObject pic = new JSONObject().put("id", newId()).put("imgUrl", url).put("thumbnailUrl", url);
            // The replacement gets a new id at the old place.
            if (byId) pics.put(at, pic); else pics.put(pic);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < pics.length(); i++) rows.add(pics.getJSONObject(i));
        return ok(delete ? "删除成功" : "上传成功", null, rows);
    }

    /** The kindergarten user's own nickName, sex and picture; the rest of the form is shown only. */
    private JSONObject modifyUserInfo(Request req) throws JSONException {
        if (req.get("nickName").trim().isEmpty() || req.get("sex").isEmpty()) throw new Failure("请填写昵称和性别");
        // headImgUrl is written even when it is not posted, which clears it.
        for (String k : new String[]{"nickName", "sex", "headImgUrl"}) req.user.put(k, req.get(k));
        return ok("保存成功", null, null);
    }

    private JSONObject addFeedback(Request req) throws JSONException {
        if (req.get("content").trim().isEmpty()) throw new Failure("请输入反馈内容");
        table("feedbacks").add(new JSONObject().put("userId", req.user.optString("userId"))
                .put("classId", req.get("classId")).put("content", req.get("content")));
        return ok("感谢你的反馈", null, null);
    }

    /** The people of the user's school. */
    private JSONObject contactList(Request req) throws JSONException {
        String school = req.user.optString("schoolId");
        if (school.isEmpty()) throw new Failure("没有学校的通讯录");
        List<JSONObject> rows = new ArrayList<>();
        // The user appears in its own list.
        for (JSONObject u : where("users", "schoolId", school)) {
            JSONObject c = new JSONObject();
            for (String k : new String[]{"userId", "realName", "phone", "headImgUrl"}) c.put(k, u.optString(k));
            rows.add(c.put("roleName", roleName(u)));
        }
        return ok("", null, rows);
    }

    private JSONObject totalPoint(Request req) throws JSONException {
        int total = 0;
        for (JSONObject p : where("points", "userId", req.user.optString("userId"))) total += p.optInt("point");
        return ok("", new JSONObject().put("totalPoint", String.valueOf(total)), null);
    }

    /** The square's posts, nearest to the posted place first (with the distance), else newest first. */
    private List<JSONObject> squarePosts(Request req) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        boolean located = !req.get("lat").isEmpty();
        double lat = located ? Double.parseDouble(req.get("lat")) : 0, lng = located ? Double.parseDouble(req.get("lng")) : 0;
        for (JSONObject p : table("squarePosts")) {
            JSONObject r = new JSONObject(p.toString());
            if (located) {
                // One degree of latitude counts as 111.2 km, and longitude shrinks by cos(lat).
                // Example: 0.01 degrees north gives 1.112 km, shown as "1.1km". The distance is
                // set only on the copy.
                double km = Math.hypot(p.optDouble("lat") - lat, (p.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat))) * 111.2;
                r.put("distance", km).put("distanceStr", String.format(java.util.Locale.US, "%.1fkm", km));
            }
            rows.add(r);
        }
        return sorted(rows, located ? Comparator.comparingDouble(r -> r.optDouble("distance")) : newestFirst("createDate"));
    }

    /** The conversations: system messages, the square, the latest order waiting, then each group with its last message. */
    private JSONObject messageHomeList(Request req) throws JSONException {
        String me = req.user.optString("userId");
        List<JSONObject> rows = new ArrayList<>();
        // groupType tells the rows apart: -100 system, -200 square, -300 order, 0 group.
        for (JSONObject m : table("systemMessages")) rows.add(new JSONObject(m.toString()).put("groupType", -100));
        List<JSONObject> posts = squarePosts(req);
        if (!posts.isEmpty()) {
            rows.add(new JSONObject().put("id", "square").put("name", "广场").put("groupType", -200)
                    .put("content", posts.get(0).optString("content")).put("createDate", posts.get(0).optString("createDate")));
        }
        List<String> groups = new ArrayList<>();
        for (JSONObject c : where("courses", "teacherId", me)) {
            groups.add(c.optString("groupId"));
            for (JSONObject o : orders(c.optString("id"), null)) {
                if (o.optInt("orderStatus") == 5) {
                    rows.add(new JSONObject().put("id", c.optString("id")).put("name", "订单消息").put("groupType", -300)
                            .put("content", o.optString("userNickName") + "报名了" + c.optString("title")).put("createDate", o.optString("createDateStr")));
                    // Orders come newest first, so each course shows only its newest waiting
                    // order.
                    break;
                }
            }
        }
        for (JSONObject g : table("chatGroups")) {
            // Takes the groups of the teacher's courses and those listing the user as a member.
            if (!groups.contains(g.optString("id")) && !listed(g.optString("memberIds"), me)) continue;
            JSONObject row = new JSONObject().put("id", g.optString("id")).put("name", g.optString("name")).put("groupType", 0).put("content", "");
            for (JSONObject m : where("chatMessages", "groupId", g.optString("id"))) {
                // The last stored message of the group wins.
                row.put("content", m.optString("content")).put("createDate", m.optString("createDate"));
            }
            rows.add(row);
        }
        return ok("", null, rows);
    }

    private JSONObject createGroup(Request req) throws JSONException {
        if (req.get("name").trim().isEmpty() || req.get("memberIds").isEmpty()) throw new Failure("请输入群名称并选择成员");
        JSONObject g = new JSONObject().put("id", newId()).put("name", req.get("name"))
                .put("memberIds", req.user.optString("userId") + "," + req.get("memberIds"));
        table("chatGroups").add(g);
        return ok("创建成功", g, null);
    }

    // coursemanage

    /** Course status 1 new (not yet published), 2 running, 3 stopped, 4 expired. */
    private static final String[] COURSE_STATUS = {"", "未发布", "投放中", "已暂停", "已过期"};

    /** The teacher's published courses. */
    private JSONObject courseList(Request req) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : where("courses", "teacherId", req.user.optString("userId"))) {
            // The COURSE_STATUS index is the status; anything above 1 is published.
            if (c.optInt("status") > 1) rows.add(courseRow(c));
        }
        return ok("", null, rows);
    }

    /** The course with its status text and enrolment time. */
    private static JSONObject courseRow(JSONObject c) throws JSONException {
        // enrollType "1" means all year round; without a start date the time is shown as unset.
        String enroll = "1".equals(c.optString("enrollType")) ? "常年" : c.optString("enrollStartDateStr").isEmpty()
                ? "未设置" : c.optString("enrollStartDateStr") + " - " + c.optString("enrollEndDateStr");
        return new JSONObject(c.toString()).put("statusStr", COURSE_STATUS[c.optInt("status")]).put("enroll", "招生时间：" + enroll);
    }

    /** The teacher's course of the posted id with its pictures in "pic"; without an id, a new course. */
    private JSONObject courseInfo(Request req) throws JSONException {
        // Without an id, a new course (status 1) is stored on every call, so opening an empty form
        // adds a course.
        JSONObject c = req.get("id").isEmpty() ? newCourse(req, new JSONObject().put("status", 1)) : myCourse(req, req.get("id"));
        return ok("", courseRow(c).put("pic", new JSONArray(courseImages(c.optString("id")))), null);
    }

    /** Adds the course to the teacher's, with a new id, creation date and chat group. */
    private JSONObject newCourse(Request req, JSONObject c) throws JSONException {
        String id = newId();
        // groupId is "g" plus the course id; the group is stored without members.
        c.put("id", id).put("teacherId", req.user.optString("userId")).put("groupId", "g" + id)
                .put("createDateStr", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        table("courses").add(c);
        table("chatGroups").add(new JSONObject().put("id", "g" + id));
        return c;
    }

    /** Saves a step of the course's form: fromType 1 basic information (with a picture), 2 time, place and price. */
    private JSONObject saveCourse(Request req) throws Exception {
        String id = myCourse(req, req.get("id")).optString("id");
        // Removed so that update does not store it on the course.
        String step = req.fields.remove("fromType");
        String[] required = "1".equals(step) ? new String[]{"branchName", "businessId", "categoryId", "title", "courseDesc"}
                : "2".equals(step) ? new String[]{"tryAudition", "phone", "type", "address", "remark"} : null;
        if (required == null) throw new Failure("fromType不对");
        for (String k : required) if (req.get(k).trim().isEmpty()) throw new Failure("请填写完整的课程信息");
        // Step 1 needs a picture added through common/addImage first.
        if ("1".equals(step) && courseImages(id).isEmpty()) throw new Failure("请添加课程照片");
        return update("courses").handle(req);
    }

    /** Publishes a new course once both steps are saved. */
    private JSONObject deliverCourse(Request req) throws JSONException {
        JSONObject c = myCourse(req, req.get("id"));
        if (c.optInt("status") != 1) throw new Failure("课程已发布");
        // title comes from step 1 and phone from step 2.
        if (c.optString("title").isEmpty() || c.optString("phone").isEmpty()) throw new Failure("请先填写完整的课程信息");
        c.put("status", 2);
        return ok("发布成功", null, null);
    }

    private JSONObject updateCourseTitle(Request req) throws JSONException {
        JSONObject c = myCourse(req, req.get("id"));
        if (req.get("title").trim().isEmpty()) throw new Failure("课程名称不能为空");
        c.put("title", req.get("title").trim());
        return ok("修改成功", null, null);
    }

    /** A stopped copy of the course, pictures included, under the posted title. */
    private JSONObject copyCourse(Request req) throws JSONException {
        JSONObject from = myCourse(req, req.get("id"));
        if (req.get("title").trim().isEmpty()) throw new Failure("课程名称不能为空");
        // The copy keeps the course's fields, but newCourse sets a new id, group and date, and the
        // status is 3.
        JSONObject c = newCourse(req, new JSONObject(from.toString()).put("title", req.get("title").trim()).put("status", 3));
        for (JSONObject p : courseImages(from.optString("id"))) {
            // The copied pictures keep the same file URLs.
            table("courseImages").add(new JSONObject(p.toString()).put("id", newId()).put("courseId", c.get("id")));
        }
        return ok("复制成功", new JSONObject().put("id", c.get("id")), null);
    }

    /** Opens (status true) a stopped course or stops (false) a running one. */
    private JSONObject changeCourseStatus(Request req) throws JSONException {
        JSONObject c = myCourse(req, req.get("id"));
        boolean open = req.get("status").equals("true");
        // "true" opens a course from 3; any other value stops one from 2.
        if (c.optInt("status") != (open ? 3 : 2)) throw new Failure("课程状态不对");
        c.put("status", open ? 2 : 3);
        return ok(open ? "课程已开启" : "课程已暂停", null, null);
    }

    private List<JSONObject> courseImages(String courseId) {
        return where("courseImages", "courseId", courseId);
    }

    /** A picture (the multipart "image") joins the course, at most 9; each image call answers the course's pictures. */
    private JSONObject addCourseImage(Request req) throws JSONException {
        String courseId = myCourse(req, req.get("courseId")).optString("id");
        // Checked before storing, so a tenth picture stores nothing.
        if (courseImages(courseId).size() >= 9) throw new Failure("最多9张图片");
        table("courseImages").add(storeCourseImage(req, new JSONObject().put("id", newId()).put("courseId", courseId)));
        return ok("上传成功", null, courseImages(courseId));
    }

    private JSONObject replaceCourseImage(Request req) throws JSONException {
        // postedCourseImage checks that the course is the user's before the new file is stored;
        // the picture keeps its id.
        JSONObject p = storeCourseImage(req, postedCourseImage(req));
        return ok("上传成功", null, courseImages(p.optString("courseId")));
    }

    private JSONObject delCourseImage(Request req) {
        JSONObject p = postedCourseImage(req);
        // Only the record is removed; the file is still served.
        table("courseImages").remove(p);
        return ok("删除成功", null, courseImages(p.optString("courseId")));
    }

    /** The picture (id) of the posted course of the teacher. */
    private JSONObject postedCourseImage(Request req) {
        JSONObject p = byId("courseImages", req.get("id"));
        // A picture of another course fails as unknown.
        if (!p.optString("courseId").equals(myCourse(req, req.get("courseId")).optString("id"))) throw new Failure("图片不存在");
        return p;
    }

    private JSONObject storeCourseImage(Request req, JSONObject p) throws JSONException {
        byte[] image = req.files.get("image");
        if (image == null || image.length == 0) throw new Failure("请选择图片");
        String url = storeFile(image);
        return p.put("type", req.get("type")).put("imgUrl", url).put("thumbnailUrl", url);
    }

    // home

    /** Keeps a new 6-digit code for the phone in smsCodes; the text message is written to the log instead. */
    private JSONObject sendSmsCode(Request req, boolean mustExist) throws JSONException {
        String phone = req.get("mobile");
        if (phone.isEmpty()) throw new Failure("手机号码不能为空");
        // With mustExist (user/sendCode, for reset) the phone must be known; for registration it
        // must not be.
        boolean exists = find("users", "phone", phone) != null;
        if (mustExist && !exists) throw new Failure("该手机号尚未注册");
        if (!mustExist && exists) throw new Failure("该手机号已注册");
        // A new code replaces the phone's old code and its validation.
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        table("smsCodes").removeIf(r -> r.optString("phone").equals(phone));
        table("smsCodes").add(new JSONObject().put("phone", phone).put("code", code).put("validated", false));
        System.out.println("[stand-in sms] " + phone + ": 验证码 " + code);
        return ok("验证码已发送", null, null);
    }

    private JSONObject validateCode(Request req) throws JSONException {
        JSONObject r = find("smsCodes", "phone", req.get("mobile"));
        if (r == null || req.get("code").isEmpty() || !r.optString("code").equals(req.get("code"))) {
            throw new Failure("验证码错误");
        }
        // A wrong code leaves the stored code as it is, so it can be tried again.
        r.put("validated", true);
        return ok("验证成功", null, null);
    }

    /** The phone's checked code, used up by the registration or reset it allows. */
    private void useValidatedCode(String phone) {
        JSONObject r = find("smsCodes", "phone", phone);
        if (r == null || !r.optBoolean("validated")) throw new Failure("请先验证手机号");
        // A code is used once: a second registration or reset needs a new code.
        table("smsCodes").remove(r);
    }

    /** A new user from the profile; it is signed in at once, as login answers. */
    private JSONObject registerUser(Request req) throws JSONException {
        String phone = req.get("phone");
        if (req.get("password").isEmpty()) throw new Failure("密码不能为空");
        // These checks come before the code is used up, so a failed call keeps the checked code.
        if (find("users", "phone", phone) != null) throw new Failure("该手机号已注册");
        useValidatedCode(phone);
        JSONObject user = new JSONObject().put("userId", newId()).put("schoolName", "").put("classId", "");
        // fill copies every posted field except id, userId and userToken, so password and phone
        // are included.
        fill(user, req, new String[0]);
        // image and businessImg are URLs posted after common/uploadImage; they move to the user's
        // picture fields.
        user.put("headImgUrl", req.get("image")).put("businessImageUrl", req.get("businessImg"));
        user.remove("image");
        user.remove("businessImg");
        table("users").add(user);
        Map<String, String> login = new HashMap<>();
        login.put("mobile", phone);
        login.put("password", req.get("password"));
        // login reads no user, so null works here; it sets a token and answers as a login does,
        // without the password.
        JSONObject answer = login(new Request(login, new HashMap<>(), null));
        answer.put("message", "注册成功");
        return answer;
    }

    private JSONObject resetPassword(Request req) throws JSONException {
        JSONObject user = find("users", "phone", req.get("mobile"));
        if (user == null) throw new Failure("该手机号尚未注册");
        if (req.get("password").isEmpty()) throw new Failure("密码不能为空");
        useValidatedCode(req.get("mobile"));
        // An empty stored token ends every session, because answer refuses an empty token.
        user.put("password", req.get("password")).put("userToken", "");
        return ok("密码已重置", null, null);
    }

    /** The rows of the user's school, newest first by the date field. */
    private List<JSONObject> schoolRows(String table, Request req, String dateField) {
        List<JSONObject> rows = where(table, "schoolId", req.user.optString("schoolId"));
        rows.sort(newestFirst(dateField));
        return rows;
    }

    /** Type "1" the school's news, "2" its activities. */
    private static String dynamicsTable(String type) {
        if (type.equals("1")) return "news";
        if (type.equals("2")) return "activities";
        throw new Failure("类型不对");
    }

    private JSONObject activityList(Request req) {
        return ok("", null, page(req, schoolRows(dynamicsTable(req.get("type")), req, "createDateStr")));
    }

    private JSONObject activityInfo(Request req) {
        // Looks in news first, then activities; new ids come from one counter, so new records do
        // not clash.
        JSONObject r = find("news", "id", req.get("id"));
        if (r == null) r = byId("activities", req.get("id"));
        if (!r.optString("schoolId").equals(req.user.optString("schoolId"))) throw new Failure("记录不存在");
        return ok("", r, null);
    }

    /** News or an activity of the user's school; its pictures (imgUrls, comma-joined) become pic. */
    private JSONObject saveActivity(Request req) throws JSONException {
        String table = dynamicsTable(req.get("type"));
        if (req.get("title").isEmpty()) throw new Failure("请输入标题");
        if (req.get("messageContent").isEmpty() && req.get("imgUrls").isEmpty()) throw new Failure("图片或正文，至少填一个");
        // Activities need a start date and an enrolment end date; news does not.
        if (table.equals("activities") && (req.get("startDateStr").isEmpty() || req.get("enrollEndDateStr").isEmpty())) {
            throw new Failure("请选择活动时间");
        }
        JSONObject r = new JSONObject().put("id", newId()).put("schoolId", req.user.optString("schoolId"))
                .put("publisherName", req.user.optString("nickName"))
                .put("createDateStr", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        // Posted fields are written after these and replace any field of the same name.
        fill(r, req, new String[0]);
        JSONArray pics = new JSONArray();
        for (String url : req.get("imgUrls").split(",")) {
            if (!url.isEmpty()) pics.put(new JSONObject().put("imgUrl", url));
        }
        r.put("pic", pics).put("imgUrl", pics.length() > 0 ? pics.getJSONObject(0).optString("imgUrl") : "");
        table(table).add(r);
        return ok("发布成功", new JSONObject().put("id", r.get("id")), null);
    }

    /** Drops an uploaded file by its URL. */
    private void dropFile(String url) {
        // Seeded pictures can be dropped too; a URL with another prefix fails as unknown.
        if (!url.startsWith(FILE_URL_PREFIX) || files.remove(url.substring(FILE_URL_PREFIX.length())) == null) {
            throw new Failure("图片不存在");
        }
    }

    /** The school's classes as one group {name, list}. */
    private JSONObject publishClassList(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : where("classes", "schoolId", req.user.optString("schoolId"))) {
            list.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")));
        }
        JSONObject group = new JSONObject().put("name", req.user.optString("schoolName")).put("list", list);
        return ok("", null, Collections.singletonList(group));
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // Through the proxy the request line holds an absolute URI; getPath gives only its
            // path.
            String path = ex.getRequestURI().getPath();
            // Files and pages need no sign-in and do not go through answer; file and htmlPage lock
            // on their own.
            if (path.startsWith("/files/")) {
                byte[] data = file(path.substring("/files/".length()));
                if (data == null) {
                    // A length of -1 sends the status with no body.
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    send(ex, data);
                }
                return;
            }
            if (path.startsWith("/html/")) {
                String html = htmlPage(path.substring("/html/".length()));
                if (html == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    send(ex, html.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            // Example: "/1/user/login.do" gives "user/login".
            String name = path.replaceFirst("^/1/", "").replaceFirst("\\.do$", "");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, byte[]> uploads = new LinkedHashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JSONObject reply;
            try {
                // Query fields are read first and the body's after, so a body field replaces a
                // query field of the same name.
                if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), fields);
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, type, fields, uploads);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), fields);
                }
                reply = answer(name, fields, uploads);
            } catch (RuntimeException e) {
                // A parse failure answers a normal envelope with hasError.
                reply = fail("bad request: " + e);
            }
            // Only a route that answered {html} gets here; a failure envelope has no html and goes
            // out as JSON.
            if (reply.has("html")) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(ex, reply.optString("html").getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Every route reply, error or not, is HTTP 200; only files and pages send 404.
            send(ex, reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject answer(String name, Map<String, String> fields, Map<String, byte[]> uploads) {
        Route route = routes.get(name);
        if (route == null) return fail("no such route: " + name);
        JSONObject user = null;
        if (!openRoutes.contains(name)) {
            // Both must match the stored user; an empty stored token never matches.
            user = find("users", "userId", fields.getOrDefault("userId", ""));
            String token = fields.getOrDefault("userToken", "");
            if (user == null || token.isEmpty() || !token.equals(user.optString("userToken"))) {
                return fail("请先登录");
            }
        }
        try {
            return route.handle(new Request(fields, uploads, user));
        } catch (Failure f) {
            // A Failure answers its own message; any other exception answers its text.
            return fail(f.getMessage());
        } catch (Exception e) {
            return fail(e.toString());
        }
    }

    private static void send(HttpExchange ex, byte[] data) throws IOException {
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> fields) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder turns "+" into a space. A key without "=" gets "".
            fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /**
     * The boundary may be quoted.
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    /**
     * Anchored at the start or after ";", so the "name=" inside "filename=" is not taken.
     */
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n]+)");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w.:-]+)");

    /** Text parts become fields; parts with a filename or application/octet-stream become files. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> fields,
                                       Map<String, byte[]> uploads) {
        Matcher b = BOUNDARY.matcher(type);
        if (!b.find()) return;
        // A part ends at CRLF--boundary, so the CRLF before the boundary is not part of the
        // content.
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first boundary has no CRLF before it, so it is searched for without those two bytes.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            // Lands right after the boundary for the first part and for later ones, since pos then
            // points at the "--" after the CRLF.
            int start = pos + delim.length - 2;
            // "--" right after a boundary closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return;
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            // A part without its blank line or a following boundary ends parsing; the fields read
            // so far are kept.
            if (next < 0) return;
            // Headers are read as UTF-8; content bytes are kept as sent.
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = NAME.matcher(head);
            Matcher partType = PART_TYPE.matcher(head);
            String ct = partType.find() ? partType.group(1).trim() : "";
            // A part without a name is skipped; a later part with the same name replaces an
            // earlier one.
            if (name.find()) {
                if (FILENAME.matcher(head).find() || ct.toLowerCase().startsWith("application/octet-stream")) {
                    uploads.put(name.group(1), content);
                } else {
                    Matcher cs = CHARSET.matcher(ct);
                    // An unknown charset name fails the call as a bad request.
                    Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
                    fields.put(name.group(1), new String(content, charset));
                }
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
