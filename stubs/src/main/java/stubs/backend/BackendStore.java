/*
 * Stand-in replacement of the app's backend for local runs and tests: the state it holds and the
 * answers it gives. Own code. It starts from backend-data.json on the class path, keeps in memory
 * what the app sends (collected and offline questions, categories, uploaded files, answers and
 * notes, review-plan entries, exam corrections, exports and mail requests, ...) and answers every
 * request from that state.
 * Field names are those of the app's beans (Gson). Every change takes a new update time from one
 * increasing clock; list endpoints return the rows changed after the updateTime the app sends.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer.Fail;
import stubs.backend.BackendServer.Req;

final class BackendStore {

    static final String FILES = "/files/";
    private static final long DAY = 24L * 3600 * 1000;

    final Gson gson = new GsonBuilder().serializeNulls().create();
    private String baseUrl = "";
    private final JsonObject student;
    private final JsonObject config;
    private final JsonObject controls;
    private final JsonArray dictionaries, bank, knowledge, books, exams, trainSources, trainTypes;
    private final JsonArray collected, offline, categories, lectures, points, homeworks;
    private final JsonArray reviews = new JsonArray(), reports = new JsonArray(), appeals = new JsonArray(), redos = new JsonArray();
    private final JsonArray exports = new JsonArray(), mails = new JsonArray();
    private final Map<String, byte[]> files = new HashMap<>();
    private volatile boolean subscribed;
    private long clock;
    private int seq;

    private BackendStore(JsonObject data) {
        student = data.getAsJsonObject("student");
        config = data.getAsJsonObject("config");
        controls = data.getAsJsonObject("controls");
        dictionaries = arr(data, "dictionaries");
        bank = arr(data, "bank");
        knowledge = arr(data, "knowledge");
        books = arr(data, "books");
        exams = arr(data, "exams");
        trainSources = arr(data, "trainSources");
        trainTypes = arr(data, "trainTypes");
        collected = arr(data, "collected");
        offline = arr(data, "offline");
        categories = arr(data, "categories");
        lectures = arr(data, "lectures");
        points = arr(data, "points");
        homeworks = arr(data, "homeworks");
        // Each micro-lecture's media: a short tone, kept as if uploaded.
        for (JsonObject l : objects(lectures)) files.put("lecture-" + str(l, "id") + ".wav", tone(num(l, "seconds")));
        // Each listening question's audio (the bank's listeningSeconds): a short tone as well.
        for (JsonObject b : objects(bank)) if (b.has("listeningSeconds")) files.put("listening-" + str(b, "questionId") + ".wav", tone(num(b, "listeningSeconds")));
        // Seed rows get times of "a little while ago", in list order, so they fall in the semester.
        long t = System.currentTimeMillis() - 3600_000L;
        for (JsonArray rows : Arrays.asList(collected, offline, categories, exams)) {
            for (JsonObject o : objects(rows)) {
                t += 60_000L;
                // A row with daysAgo was added that long before, in an earlier semester.
                long at = o.has("daysAgo") ? t - num(o, "daysAgo") * DAY : t;
                o.remove("daysAgo");
                for (String k : rows == exams ? new String[]{"examTime"} : rows == categories ? new String[]{"createTime", "updateTime"}
                        : new String[]{"createTime", "realCreateTime", "updateTime"}) o.addProperty(k, at);
            }
        }
        for (JsonObject p : objects(points)) {
            p.addProperty("createTime", t - num(p, "daysAgo") * DAY);
            p.remove("daysAgo");
        }
        for (JsonObject h : objects(homeworks)) {
            h.addProperty("commitTime", t - num(h, "daysAgo") * DAY);
            h.remove("daysAgo");
        }
        clock = t;
    }

    static BackendStore load() throws IOException {
        try (InputStream in = BackendStore.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IOException("backend-data.json not on the class path");
            return new BackendStore(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    void setBaseUrl(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        // Seeded photographed questions: their photo is a plain light-grey picture, kept as if uploaded.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_GRAY);
        Arrays.fill(((DataBufferByte) image.getRaster().getDataBuffer()).getData(), (byte) 0xDD);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        for (JsonObject o : objects(offline)) {
            files.put(str(o, "questionId") + ".png", png.toByteArray());
            for (String k : new String[]{"offlineUrl", "updateOfflineUrl"}) o.addProperty(k, baseUrl + FILES + str(o, "questionId") + ".png");
        }
    }

    void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    void setRecognizePower(boolean on) {
        config.addProperty("recognizeEduQuestionPower", on);
    }

    String studentId() {
        return str(student, "studentId");
    }

    String token() {
        return str(student, "token");
    }

    byte[] file(String name) {
        return files.get(name);
    }

    /** The next update time: the wall clock, but always later than the one before. */
    private long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    // ---------------------------------------------------------------- routes

    void routes(BackendServer s) {
        String c = "/api/v1/collect/student/{uid}", cs = "/api/v1/collect/students/{uid}";
        String cat = "/api/v1/category/student/{uid}", q = "/api/v1/question/user/{uid}", qs = "/api/v1/question/users/{uid}";
        String train = "/api/v1/train/users/{uid}", rl = "/api/v1/repeat/learn/studentId/{uid}";
        s.route("POST", "/api/v1/file/upload", this::upload);
        // start-up
        s.route("GET", "/api/v1/config/student/{uid}/config/info", r -> configInfo());
        s.route("GET", "/api/v1/config/{uid}/dictionaries", r -> dictionaries);
        s.route("GET", "/api/v1/config/student/{uid}/info", r -> userInfo());
        // collected (online) questions
        s.route("GET", c + "/all/questions", r -> since(collected, r.l("updateTime", 0)));
        s.route("POST", c + "/question", r -> collect(r.obj()));
        s.route("GET", c + "/subject/check", r -> obj("canIn", subjectIds().contains(r.i("subjectId", -1))));
        s.route("POST", c + "/questions/offline/online", r -> allQuestions(r.obj()));
        s.route("GET", c + "/questions/check", r -> control(r.i("subjectId", -1)));
        s.route("GET", c + "/search/question/control", r -> controls.get("searchQuestion"));
        s.route("PATCH", c + "/question/answer/experience", r -> addition(r.obj()));
        s.route("PATCH", c + "/offline/question/recognize", r -> recognize(str(r.obj(), "url")));
        s.route("POST", c + "/search/related/question", r -> search(r.obj()));
        s.route("POST", c + "/questions/delete", r -> deleteQuestions(r.obj(), strings(r.obj().get("questionIdList"))));
        s.route("POST", c + "/questions/blend/delete", r -> deleteQuestions(r.obj(), null));
        s.route("POST", c + "/question/category/update", r -> retag(r.obj(), strings(r.obj().get("questionIdList"))));
        s.route("POST", c + "/question/category/all/update", r -> retag(r.obj(), null));
        s.route("POST", c + "/question/category/move", r -> move(r.obj()));
        s.route("POST", c + "/question/modify", r -> modify(r.obj()));
        s.route("GET", "/api/v1/statistics/user/{uid}/student/{uid}/statistic", r -> statistics());
        s.route("GET", "/api/v1/statistics/user/{uid}/week/statistic", r -> weekStatistic());
        s.route("GET", "/api/v1/statistics/user/{uid}/mastery/statistic", r -> masteryStatistic());
        s.route("GET", "/api/v1/statistics/user/{uid}/learning/situation/statistic", r -> situation(r.l("startTime", 0), r.l("endTime", Long.MAX_VALUE)));
        // export
        s.route("POST", "/api/v1/export/users/{uid}", r -> export(r.obj()));
        s.route("GET", "/api/v1/export/users/{uid}/list", r -> exportList());
        s.route("POST", "/api/v1/mail/users/{uid}", r -> mail(r.obj()));
        // past cloud homeworks' wrong questions
        s.route("GET", "/api/v1/wrong/question/user/{uid}/homework/list", r -> homeworkList(r.i("subjectId", -1)));
        s.route("GET", "/api/v1/wrong/question/user/{uid}/infos", r -> homeworkWrongQuestions(r.i("subjectId", -1), r.p("homeworkIds")));
        // offline (photographed) questions
        s.route("GET", cs + "/offline/question/list", r -> obj("offLineInfoDto", since(offline, r.l("updateTime", 0))));
        s.route("POST", "/api/v2/collect/students/{uid}/offline/question", r -> newOffline(r.obj()));
        s.route("POST", cs + "/offline/question/batch", r -> saveOfflineBatch(r.obj()));
        s.route("GET", "/api/v1/collect/user/{uid}/appeal/count", r -> appealsLeft());
        s.route("POST", "/api/v1/collect/user/{uid}/appeal", r -> appeal(r.p("questionId")));
        // categories
        s.route("GET", cat + "/subject/{subjectId}/collect/category/list", r -> categoryList(Integer.parseInt(r.var(0)), r.i("sortType", 0)));
        s.route("POST", cat + "/collect/category/create", r -> createCategory(r.obj()));
        s.route("POST", cat + "/collect/category/name/update", r -> renameCategory(r.obj()));
        s.route("DELETE", cat + "/collect/category/delete", r -> deleteCategory(r.p("primaryId")));
        // question bank
        s.route("GET", qs + "/tags", r -> knowledge(r.i("subjectId", -1)));
        s.route("POST", q + "/content", r -> contents(r.body));
        s.route("GET", qs + "/recommend", r -> recommend(r.p("questionId"), r.i("subjectId", -1)));
        s.route("GET", "/api/v2/question/users/{uid}/recommend", r -> recommend(r.p("questionId"), -1));
        s.route("POST", q + "/report/error", r -> report(r.obj()));
        s.route("POST", "/api/v1/lecture/users/{uid}/exist", r -> lectures(r.body));
        s.route("GET", "/api/v1/lecture/user/{uid}/info", r -> lectureList(r.p("questionId")));
        s.route("POST", "/api/v1/game/students/{uid}/redo/submit", r -> redo(r.obj()));
        // points
        s.route("GET", "/api/v1/integral/users/{uid}/record/list", r -> pointsPage(r.i("pageIndex", 1), r.i("pageSize", 20)));
        s.route("GET", "/api/v1/integral/users/{uid}/record/detail", r -> pointsRecord(r.p("id")));
        // student
        s.route("GET", "/api/v1/student/{uid}/semester/between/time", r -> semester(r.i("grade", -1)));
        s.route("GET", "/api/v1/student/{uid}/sincerityDegree", r -> student.get("sincerityDegree"));
        // class practice and workbooks
        s.route("GET", train + "/filter/info", r -> trainFilter());
        s.route("POST", train + "/class/train/list", r -> trainList(r.obj()));
        s.route("GET", train + "/note/list", r -> obj("nodeAnalyzeInfo", nodeAnalysis(exam(r.p("examId")))));
        s.route("GET", train + "/question/info", r -> examInfo(exam(r.p("examId"))));
        s.route("GET", train + "/work/question/detail", r -> workQuestions(r.p("bookId"), r.p("catalogId")));
        s.route("POST", train + "/work/save", r -> saveWork(r.obj()));
        s.route("POST", train + "/work/question/update/cancel", r -> markExamQuestions(r.obj()));
        s.route("GET", train + "/work/config", r -> workConfig());
        s.route("GET", train + "/work/catalog", r -> catalogTree(r, "termId", "catalogList"));
        s.route("GET", "/api/v1/textbook/users/{uid}/catalog/list", r -> catalogTree(r, "grade", "catalogCoachDto"));
        s.route("POST", "/api/v1/textbook/users/{uid}/catalog/question/add", r -> link(r.obj(), true));
        s.route("POST", "/api/v1/textbook/users/{uid}/catalog/question/cancel", r -> link(r.obj(), false));
        // review plan
        s.route("POST", rl, r -> addReviews(Arrays.asList(r.obj())));
        s.route("POST", rl + "/batch", r -> addReviews(objects(r.body)));
        s.route("PATCH", rl, r -> completeReviews(r.obj()));
        s.route("GET", rl, r -> reviews);
        s.route("GET", rl + "/status", r -> reviewOf(r.p("questionId")) != null);
        s.route("DELETE", rl + "/status", r -> removeReview(r.p("questionId")));
        s.route("GET", rl + "/statistics", r -> reviewStatistics());
    }

    // ---------------------------------------------------------------- start-up data

    private JsonObject configInfo() {
        JsonObject o = config.deepCopy();
        o.add("subjectIdList", student.get("subjectIdList"));
        o.addProperty("subscribed", subscribed);
        return o;
    }

    private JsonObject userInfo() {
        JsonObject o = student.deepCopy();
        o.remove("token");
        return o;
    }

    private List<Integer> subjectIds() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : arr(student, "subjectIdList")) ids.add(e.getAsInt());
        return ids;
    }

    private String subjectName(int subjectId) {
        return dictionaryName("subject", subjectId);
    }

    private String dictionaryName(String paramType, int id) {
        for (JsonObject d : objects(dictionaries)) if (paramType.equals(str(d, "paramType")) && num(d, "id") == id) return str(d, "name");
        return null;
    }

    /** The current semester of a grade the dictionaries know: from 1 Feb or 1 Aug (whichever came last) for half a year. */
    private JsonObject semester(int grade) {
        if (dictionaryName("grade", grade) == null) throw new Fail(400, "年级不存在: " + grade);
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        cal.set(month >= Calendar.AUGUST ? cal.get(Calendar.YEAR) : month >= Calendar.FEBRUARY ? cal.get(Calendar.YEAR) : cal.get(Calendar.YEAR) - 1,
                month >= Calendar.FEBRUARY && month < Calendar.AUGUST ? Calendar.FEBRUARY : Calendar.AUGUST, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 6);
        return obj("startTime", start, "endTime", cal.getTimeInMillis() - 1);
    }

    // ---------------------------------------------------------------- collected questions

    private JsonArray since(JsonArray rows, long updateTime) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(rows)) if (lng(o, "updateTime") > updateTime) out.add(o);
        return out;
    }

    private JsonObject findQuestion(JsonArray rows, String questionId) {
        for (JsonObject o : objects(rows)) if (questionId != null && questionId.equals(str(o, "questionId"))) return o;
        return null;
    }

    private JsonObject bankItem(String questionId) {
        return findQuestion(bank, questionId);
    }

    /** A bank question as QuestionContent, without the bank's own bookkeeping, with the URL of its listening audio. */
    private JsonObject content(JsonObject item) {
        JsonObject o = item.deepCopy();
        for (String k : new String[]{"shieldList", "questionIndex", "listeningSeconds"}) o.remove(k);
        o.addProperty("fileListeningUrl", listeningUrl(item));
        return o;
    }

    /** Where a bank question's listening audio is served; null when it has none. */
    private String listeningUrl(JsonObject item) {
        return item.has("listeningSeconds") ? baseUrl + FILES + "listening-" + str(item, "questionId") + ".wav" : null;
    }

    private boolean isCollected(JsonObject o) {
        return num(o, "collect") == 1;
    }

    /** Collect (1) or remove (2) one question; answers the row's new update time. */
    private long collect(JsonObject req) {
        String questionId = str(req, "questionId");
        JsonObject item = bankItem(questionId);
        if (item == null) throw new Fail(400, "题目不存在: " + questionId);
        JsonObject row = findQuestion(collected, questionId);
        long now = tick();
        if (num(req, "collect") == 2) {
            if (row == null || !isCollected(row)) throw new Fail(400, "题目未收藏");
            row.addProperty("collect", 2);
            row.addProperty("updateTime", now);
            return now;
        }
        if (row == null) {
            row = new JsonObject();
            collected.add(row);
        }
        boolean wasCollected = isCollected(row);
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!Arrays.asList("collect", "wrongLabelDto", "repeatLearnJoin", "entrance", "studentId").contains(e.getKey())) {
                row.add(e.getKey(), e.getValue());
            }
        }
        row.addProperty("subjectId", num(item, "subjectId"));
        row.addProperty("collect", 1);
        for (String k : new String[]{"questionSystemType", "questionUserType"}) {
            if (num(row, k) == 0) row.addProperty(k, num(item, k));
        }
        if (!row.has("categoryIdList") || row.get("categoryIdList").isJsonNull()) row.add("categoryIdList", new JsonArray());
        if (req.has("wrongLabelDto") && !req.get("wrongLabelDto").isJsonNull()) {
            JsonArray labels = new JsonArray();
            for (JsonObject l : objects(req.get("wrongLabelDto"))) labels.add(obj("label", str(l, "label")));
            row.add("wrongLabelList", labels);
        }
        if (!wasCollected) {
            row.addProperty("createTime", now);
            row.addProperty("realCreateTime", now);
            row.addProperty("grade", num(student, "grade"));
        }
        if (num(req, "repeatLearnJoin") == 1) {
            return Long.parseLong(addReviews(Arrays.asList(obj("type", 0, "questionId", questionId, "subjectId", num(item, "subjectId")))));
        }
        row.addProperty("updateTime", now);
        return now;
    }

    /** Rows of one subject (online and offline) that pass the book's filters, newest first. */
    private JsonObject allQuestions(JsonObject req) {
        int subjectId = num(req, "subjectId");
        String catalogId = str(req, "catalogId"), categoryId = str(req, "categoryId");
        long start = lng(req, "startTime"), end = lng(req, "endTime");
        List<String> mastery = strings(req.get("masteryId")), types = strings(req.get("questionType"));
        List<String> tags = strings(req.get("tagList")), labels = new ArrayList<>();
        for (String id : strings(req.get("wrongLabelIdList"))) labels.add(labelName(id));
        int appFrom = num(req, "appFrom");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonArray rows : Arrays.asList(collected, offline)) {
            boolean off = rows == offline;
            for (JsonObject o : objects(rows)) {
                if (num(o, "subjectId") != subjectId || !off && !isCollected(o)) continue;
                long created = lng(o, "createTime");
                if (end > 0 && (created < start || created > end)) continue;
                if (!empty(catalogId) && !catalogId.equals(str(o, "catalogId"))) continue;
                if (!empty(categoryId) && !"-1".equals(categoryId) && !strings(o.get("categoryIdList")).contains(categoryId)) continue;
                if (!mastery.isEmpty() && !mastery.contains(String.valueOf(num(o, "masteryId")))) continue;
                if (!types.isEmpty() && (off || !types.contains(String.valueOf(num(o, "questionUserType"))))) continue;
                if (appFrom != 0 && (off || num(o, "scene") != appFrom)) continue;
                if (!tags.isEmpty() && !intersects(tags, strings(o.get("tagList")))) continue;
                if (!labels.isEmpty() && !intersects(labels, wrongLabels(o))) continue;
                hits.add(o);
            }
        }
        hits.sort((a, b) -> Long.compare(lng(b, "createTime"), lng(a, "createTime")));
        JsonArray list = new JsonArray();
        for (JsonObject o : hits) list.add(obj("offlineFlag", offline.contains(o) ? 1 : 0, "questionId", str(o, "questionId")));
        return obj("allQuestionDtoList", list);
    }

    private List<String> wrongLabels(JsonObject row) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(row, "wrongLabelList")) out.add(e.isJsonObject() ? str(e.getAsJsonObject(), "label") : e.getAsString());
        return out;
    }

    private String labelName(String labelId) {
        for (JsonObject l : objects(arr(config.getAsJsonObject("wrongLabelInfo"), "labelList"))) {
            if (labelId.equals(str(l, "labelId"))) return str(l, "labelName");
        }
        return labelId;
    }

    /** Per-question restrictions the bank sets (shieldList) for the subject's collected questions. */
    private JsonObject control(int subjectId) {
        JsonArray list = new JsonArray();
        for (JsonObject o : objects(collected)) {
            JsonObject item = bankItem(str(o, "questionId"));
            if (num(o, "subjectId") == subjectId && isCollected(o) && item != null) {
                list.add(obj("questionId", str(o, "questionId"), "shieldList", item.has("shieldList") ? item.get("shieldList") : new JsonArray()));
            }
        }
        return obj("collectQuestionCheckDtoList", list);
    }

    /** Counts per subject of the student, from the held rows. */
    private JsonObject statistics() {
        JsonArray list = new JsonArray();
        for (int subjectId : subjectIds()) {
            int online = 0, off = 0;
            for (JsonObject o : objects(collected)) if (num(o, "subjectId") == subjectId && isCollected(o)) online++;
            for (JsonObject o : objects(offline)) if (num(o, "subjectId") == subjectId) off++;
            list.add(obj("subjectId", subjectId, "subjectName", subjectName(subjectId), "questionCount", online + off, "offlineWrongCount", off));
        }
        return obj("subjectCountDtoList", list);
    }

    /** The student's held questions: collected online ones and offline ones. */
    private List<JsonObject> heldQuestions() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objects(collected)) if (isCollected(o)) out.add(o);
        out.addAll(objects(offline));
        return out;
    }

    /** The last 7 days: questions added, reviews done, and questions changed to the top mastery level. */
    private JsonObject weekStatistic() {
        long from = System.currentTimeMillis() - 7 * DAY;
        List<JsonObject> labels = objects(arr(config.getAsJsonObject("masteryInfo"), "labelList"));
        int top = labels.isEmpty() ? -1 : num(labels.get(labels.size() - 1), "labelId");
        int added = 0, reviewed = 0, mastered = 0;
        for (JsonObject o : heldQuestions()) {
            if (lng(o, "realCreateTime") >= from) added++;
            if (num(o, "masteryId") == top && lng(o, "updateTime") >= from) mastered++;
        }
        for (JsonObject e : objects(reviews)) if (num(e, "reviewed") != 0 && lng(e, "reviewTime") >= from) reviewed++;
        return obj("addCount", added, "reviewedCount", reviewed, "masteredCount", mastered);
    }

    /** Held questions per mastery level of the config. */
    private JsonArray masteryStatistic() {
        JsonArray out = new JsonArray();
        for (JsonObject l : objects(arr(config.getAsJsonObject("masteryInfo"), "labelList"))) {
            int count = 0;
            for (JsonObject o : heldQuestions()) if (num(o, "masteryId") == num(l, "labelId")) count++;
            out.add(obj("masteryId", num(l, "labelId"), "masteryName", str(l, "labelName"), "count", count));
        }
        return out;
    }

    /**
     * Class exams (dataSource 1) in the time range, oldest first: the student's and the class
     * average's score out of 100 each, their mean, and the mean class rank.
     */
    private JsonObject situation(long start, long end) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject e : objects(exams)) if (num(e, "dataSource") == 1 && lng(e, "examTime") >= start && lng(e, "examTime") <= end) hits.add(e);
        hits.sort((a, b) -> Long.compare(lng(a, "examTime"), lng(b, "examTime")));
        JsonArray trend = new JsonArray();
        double sum = 0, rank = 0;
        for (JsonObject e : hits) {
            double mine = 0, cls = 0, max = 0;
            for (JsonObject q : objects(arr(e, "questions"))) {
                mine += q.get("score").getAsDouble();
                cls += q.get("classScore").getAsDouble();
                max += q.get("maxScore").getAsDouble();
            }
            double standard = max == 0 ? 0 : Math.round(mine * 1000 / max) / 10.0;
            sum += standard;
            rank += num(e, "classRank");
            trend.add(obj("date", new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date(lng(e, "examTime"))),
                    "standardScore", standard, "avgStandardScore", max == 0 ? 0 : Math.round(cls * 1000 / max) / 10.0));
        }
        boolean none = hits.isEmpty();
        return obj("avgScore", none ? null : String.valueOf(Math.round(sum * 10 / hits.size()) / 10.0),
                "rank", none ? null : String.valueOf(Math.round(rank / hits.size())), "totalMember", str(controls, "classMembers"), "trend", trend);
    }

    /** Answer / experience note of an online or offline question. */
    private String addition(JsonObject req) {
        JsonObject row = findQuestion(offline, str(req, "questionId"));
        if (row == null) row = findQuestion(collected, str(req, "questionId"));
        if (row == null) throw new Fail(400, "题目不在错题本中");
        for (String k : new String[]{"offlineQuestionAnswer", "questionExperience"}) {
            if (req.has(k) && !req.get(k).isJsonNull()) row.add(k, req.get(k));
        }
        return touch(row);
    }

    private String touch(JsonObject row) {
        long now = tick();
        row.addProperty("updateTime", now);
        return String.valueOf(now);
    }

    // ---------------------------------------------------------------- offline questions

    private JsonObject newOffline(JsonObject req) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) if (!e.getKey().equals("localPath")) row.add(e.getKey(), e.getValue());
        if (empty(str(row, "offlineUrl"))) throw new Fail(400, "缺少题目图片");
        if (num(row, "subjectId") == 0) throw new Fail(400, "缺少科目");
        long now = tick();
        row.addProperty("questionId", "off-" + (++seq));
        if (empty(str(row, "updateOfflineUrl"))) row.addProperty("updateOfflineUrl", str(row, "offlineUrl"));
        for (String k : new String[]{"categoryIdList", "wrongLabelList", "tagList"}) if (!row.has(k) || row.get(k).isJsonNull()) row.add(k, new JsonArray());
        // There is no reviewer behind this stand-in: photographed questions count as examined
        // (examineStatus 0 in review, 1 examined, 2 rejected), none appealed (appealStatus 0 is an appeal in progress).
        row.addProperty("examineStatus", 1);
        row.addProperty("appealStatus", 1);
        row.addProperty("grade", num(student, "grade"));
        row.addProperty("createTime", now);
        row.addProperty("realCreateTime", now);
        row.addProperty("updateTime", now);
        offline.add(row);
        return obj("nowTime", now, "offlineId", str(row, "questionId"), "url", str(row, "offlineUrl"));
    }

    private JsonObject saveOfflineBatch(JsonObject req) {
        JsonArray items = arr(req, "offlineQuestionList");
        if (items.size() == 0) throw new Fail(400, "没有要保存的题目");
        JsonArray saved = new JsonArray();
        for (JsonObject o : objects(items)) saved.add(newOffline(o));
        return obj("offlineQuestionSaveResponseList", saved);
    }

    private int appealsLeft() {
        long monthStart = startOfDay(System.currentTimeMillis()) - (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1) * DAY;
        int used = 0;
        for (JsonObject a : objects(appeals)) if (lng(a, "time") >= monthStart) used++;
        return Math.max(0, num(controls, "appealsPerMonth") - used);
    }

    private String appeal(String questionId) {
        JsonObject row = findQuestion(offline, questionId);
        if (row == null) throw new Fail(400, "题目不存在");
        if (appealsLeft() <= 0) throw new Fail(400, "本月申诉次数已用完");
        appeals.add(obj("questionId", questionId, "time", System.currentTimeMillis()));
        row.addProperty("appealStatus", 0);
        return touch(row);
    }

    /**
     * Stand-in for the question-region recogniser (not rebuilt): one region covering the whole
     * uploaded image, in the recogniser's page_list / subject_list / content_list_info shape.
     */
    private JsonObject recognize(String url) throws IOException {
        byte[] bytes = url == null || !url.startsWith(baseUrl + FILES) ? null : files.get(url.substring((baseUrl + FILES).length()));
        BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new Fail(400, "图片无法识别");
        int w = image.getWidth(), h = image.getHeight();
        JsonArray pos = new JsonArray();
        for (int[] p : new int[][]{{0, 0}, {w, 0}, {w, h}, {0, h}}) pos.add(obj("x", p[0], "y", p[1]));
        JsonObject content = obj("pos", pos, "text", "");
        JsonObject subject = obj("content_list_info", arrOf(content), "pos", pos);
        JsonObject page = obj("subject_list", arrOf(subject), "width", w, "height", h);
        JsonObject headers = obj("Access_Control_Allow_Origin", "*", "Connection", "close", "Content_Length", "0",
                "Content_Type", "application/json", "Date", String.valueOf(System.currentTimeMillis()), "Vary", "",
                "x_acs_request_id", "local-" + (++seq), "x_acs_trace_id", "local-" + seq);
        return obj("body", obj("page_list", arrOf(page)), "headers", headers);
    }

    /** Stand-in for photo search (not rebuilt): the bank's questions of the student's subjects, no image matching. */
    private JsonObject search(JsonObject req) {
        List<String> urls = strings(req.get("imgUrls"));
        if (urls.isEmpty() || !urls.get(0).startsWith(baseUrl + FILES) || !files.containsKey(urls.get(0).substring((baseUrl + FILES).length()))) {
            throw new Fail(400, "图片不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : objects(bank)) if (subjectIds().contains(num(item, "subjectId"))) list.add(content(item));
        return obj("questionInfoResponseList", list);
    }

    // ---------------------------------------------------------------- categories

    private JsonObject category(String id) {
        for (JsonObject o : objects(categories)) if (str(o, "id").equals(id)) return o;
        throw new Fail(400, "分类不存在: " + id);
    }

    private JsonObject counted(JsonObject category) {
        String id = str(category, "id");
        int online = 0, off = 0;
        for (JsonObject o : objects(collected)) if (isCollected(o) && strings(o.get("categoryIdList")).contains(id)) online++;
        for (JsonObject o : objects(offline)) if (strings(o.get("categoryIdList")).contains(id)) off++;
        return obj("id", id, "categoryName", str(category, "categoryName"), "isCustom", category.get("isCustom"),
                "subjectId", num(category, "subjectId"), "questionCount", online + off, "offlineWrongCount", off);
    }

    /** sortType 0: in creation order; 1: most recently changed first. */
    private JsonArray categoryList(int subjectId, int sortType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objects(categories)) if (num(o, "subjectId") == subjectId) list.add(o);
        list.sort((a, b) -> sortType == 1 ? Long.compare(lng(b, "updateTime"), lng(a, "updateTime")) : Long.compare(lng(a, "createTime"), lng(b, "createTime")));
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(counted(o));
        return out;
    }

    private void checkName(int subjectId, String name, String exceptId) {
        if (empty(name)) throw new Fail(400, "分类名称不能为空");
        for (JsonObject o : objects(categories)) {
            if (num(o, "subjectId") == subjectId && name.equals(str(o, "categoryName")) && !str(o, "id").equals(exceptId)) throw new Fail(400, "分类名称已存在");
        }
    }

    private JsonObject createCategory(JsonObject req) {
        int subjectId = num(req, "subjectId");
        if (!subjectIds().contains(subjectId)) throw new Fail(400, "科目不存在");
        checkName(subjectId, str(req, "categoryName"), null);
        long now = tick();
        JsonObject o = obj("id", "cat-" + (++seq), "categoryName", str(req, "categoryName"), "isCustom", true,
                "subjectId", subjectId, "createTime", now, "updateTime", now);
        categories.add(o);
        return counted(o);
    }

    private JsonObject renameCategory(JsonObject req) {
        JsonObject o = category(str(req, "primaryId"));
        if (!o.get("isCustom").getAsBoolean()) throw new Fail(400, "默认分类不能修改");
        checkName(num(o, "subjectId"), str(req, "categoryName"), str(o, "id"));
        o.addProperty("categoryName", str(req, "categoryName"));
        touch(o);
        return counted(o);
    }

    /** Removes the category with its questions (as the app does with its local rows). */
    private String deleteCategory(String id) {
        JsonObject o = category(id);
        if (!o.get("isCustom").getAsBoolean()) throw new Fail(400, "默认分类不能删除");
        categories.remove(o);
        long now = tick();
        for (JsonObject row : objects(collected)) {
            if (isCollected(row) && strings(row.get("categoryIdList")).contains(id)) {
                row.addProperty("collect", 2);
                row.addProperty("updateTime", now);
            }
        }
        for (JsonObject row : objects(offline)) if (strings(row.get("categoryIdList")).contains(id)) offline.remove(row);
        return String.valueOf(now);
    }

    // ---------------------------------------------------------------- batch changes

    private JsonObject row(JsonArray rows, String questionId) {
        JsonObject row = findQuestion(rows, questionId);
        if (row == null || rows == collected && !isCollected(row)) throw new Fail(400, "题目不在错题本中: " + questionId);
        return row;
    }

    /**
     * The online (or offline) rows a request names, all of them held: its id list when its type is
     * 2 (or 1), else onlineQuestionIdList (offlineQuestionIdList) of the blend / "all" forms.
     */
    private List<JsonObject> rows(JsonObject req, List<String> ids, boolean online) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids == null ? strings(req.get(online ? "onlineQuestionIdList" : "offlineQuestionIdList"))
                : num(req, "type") == (online ? 2 : 1) ? ids : new ArrayList<String>()) {
            out.add(row(online ? collected : offline, id));
        }
        return out;
    }

    private String deleteQuestions(JsonObject req, List<String> list) {
        List<JsonObject> online = rows(req, list, true), off = rows(req, list, false);
        long now = tick();
        for (JsonObject row : online) {
            row.addProperty("collect", 2);
            row.addProperty("updateTime", now);
        }
        for (JsonObject row : off) offline.remove(row);
        return String.valueOf(now);
    }

    /** Category, mastery and wrong reasons; tagSubjectId moves an offline question to that subject. */
    private String retag(JsonObject req, List<String> list) {
        List<JsonObject> online = rows(req, list, true), off = rows(req, list, false), all = new ArrayList<>(online);
        all.addAll(off);
        long now = tick();
        for (JsonObject row : all) {
            if (!empty(str(req, "categoryId"))) row.add("categoryIdList", arrOf(req.get("categoryId")));
            if (num(req, "masteryId") > 0) row.addProperty("masteryId", num(req, "masteryId"));
            if (req.has("wrongLabelList") && !req.get("wrongLabelList").isJsonNull()) {
                JsonArray labels = new JsonArray();
                for (String l : strings(req.get("wrongLabelList"))) labels.add(online.contains(row) ? obj("label", l) : new JsonPrimitive(l));
                row.add("wrongLabelList", labels);
            }
            if (off.contains(row) && num(req, "tagSubjectId") > 0) row.addProperty("subjectId", num(req, "tagSubjectId"));
            row.addProperty("updateTime", now);
        }
        return String.valueOf(now);
    }

    /** Moves online or offline questions to another category. */
    private String move(JsonObject req) {
        JsonObject category = category(str(req, "newCategoryId"));
        long now = tick();
        for (String id : strings(req.get("questionIdList"))) {
            JsonObject row = findQuestion(offline, id);
            if (row == null) row = row(collected, id);
            row.add("categoryIdList", arrOf(category.get("id")));
            row.addProperty("updateTime", now);
        }
        return String.valueOf(now);
    }

    /** Annotation URL and tags of questions, each with its own outcome. */
    private JsonObject modify(JsonObject req) {
        JsonArray results = new JsonArray();
        for (JsonObject m : objects(arr(req, "collectQuestionUpdateDtoList"))) {
            String id = str(m, "questionId");
            JsonObject row = findQuestion(offline, id);
            if (row == null) row = findQuestion(collected, id);
            if (row == null || !offline.contains(row) && !isCollected(row)) {
                results.add(obj("questionId", id, "updateTime", 0, "errorMessage", "题目不在错题本中"));
                continue;
            }
            if (m.has("tagList") && !m.get("tagList").isJsonNull()) row.add("tagList", m.get("tagList"));
            if (!empty(str(m, "annotationUrl"))) {
                if (!row.has("answerDto") || !row.get("answerDto").isJsonObject()) row.add("answerDto", new JsonObject());
                row.getAsJsonObject("answerDto").addProperty("annotationUrl", str(m, "annotationUrl"));
            }
            results.add(obj("questionId", id, "updateTime", Long.parseLong(touch(row)), "errorMessage", null));
        }
        return obj("questionUpdateResultDtoList", results);
    }

    // ---------------------------------------------------------------- question bank

    /** The subject's knowledge points, with no counts: the app counts its collected questions per point itself. */
    private JsonArray knowledge(int subjectId) {
        Map<String, JsonObject> byCode = new LinkedHashMap<>();
        for (JsonObject k : objects(knowledge)) {
            if (num(k, "subjectId") == subjectId) {
                JsonObject copy = k.deepCopy();
                copy.remove("subjectId");
                copy.addProperty("questionCount", 0);
                byCode.put(str(k, "tagCode"), copy);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject k : byCode.values()) out.add(k);
        return out;
    }

    private JsonArray contents(JsonElement body) {
        JsonArray out = new JsonArray();
        JsonElement ids = body.isJsonObject() ? body.getAsJsonObject().get("questionIdList") : body;
        for (JsonElement e : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "questionId") : e.getAsString();
            JsonObject item = bankItem(id);
            if (item != null) out.add(content(item));
        }
        return out;
    }

    private JsonArray lectures(JsonElement body) {
        JsonArray out = new JsonArray();
        for (String id : strings(body.isJsonObject() ? body.getAsJsonObject().get("questionIds") : body)) {
            if (!lectureList(id).isEmpty()) out.add(id);
        }
        return out;
    }

    /** The question's micro-lectures with the URLs their media is served at. */
    private JsonArray lectureList(String questionId) {
        JsonArray out = new JsonArray();
        for (JsonObject l : objects(lectures)) {
            if (str(l, "questionId").equals(questionId)) {
                out.add(obj("id", str(l, "id"), "title", str(l, "title"), "url", baseUrl + FILES + "lecture-" + str(l, "id") + ".wav"));
            }
        }
        return out;
    }

    /** A mono 8 kHz 8-bit WAV of an A tone. */
    private static byte[] tone(int seconds) {
        int rate = 8000, n = rate * Math.max(1, seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    /**
     * Keeps a redo submission (once per localId) and credits its points; answers its id. The
     * record says how many objective blanks were right.
     */
    private String redo(JsonObject req) {
        String questionId = str(req, "questionId");
        if (bankItem(questionId) == null) throw new Fail(400, "题目不存在: " + questionId);
        List<JsonObject> answers = objects(req.get("studentQuestionList"));
        if (answers.isEmpty()) throw new Fail(400, "没有作答");
        for (JsonObject done : objects(redos)) if (!empty(str(req, "localId")) && str(req, "localId").equals(str(done, "localId"))) return str(done, "id");
        int right = 0, count = 0;
        for (JsonObject a : answers) {
            right += num(a, "right");
            count += num(a, "count");
        }
        JsonObject kept = req.deepCopy();
        kept.addProperty("id", "redo-" + (++seq));
        kept.addProperty("time", tick());
        redos.add(kept);
        String subject = subjectName(num(req, "subjectId"));
        points.add(obj("id", "pt-" + (++seq), "title", "错题重做", "integral", num(controls, "redoPoints"),
                "content", "重做" + (subject == null ? "" : subject) + "错题，答对 " + right + "/" + count + " 空",
                "integralType", 2, "sourceName", "错题重做", "createTime", lng(kept, "time")));
        return str(kept, "id");
    }

    // ---------------------------------------------------------------- points

    /** A page (from 1) of the points records, newest first, with the total of all of them. */
    private JsonObject pointsPage(int pageIndex, int pageSize) {
        List<JsonObject> list = objects(points);
        int total = 0;
        for (JsonObject p : list) total += num(p, "integral");
        list.sort((a, b) -> Long.compare(lng(b, "createTime"), lng(a, "createTime")));
        JsonArray page = new JsonArray();
        int from = Math.max(0, pageIndex - 1) * Math.max(1, pageSize);
        for (int i = from; i < Math.min(list.size(), from + Math.max(1, pageSize)); i++) {
            JsonObject p = list.get(i).deepCopy();
            p.addProperty("isAdd", num(p, "integral") > 0);
            p.addProperty("status", 1);
            p.addProperty("updateTime", lng(p, "createTime"));
            page.add(p);
        }
        return obj("totalIntegral", total, "integralInfoList", page);
    }

    private JsonObject pointsRecord(String id) {
        for (JsonObject p : objects(points)) {
            if (str(p, "id").equals(id)) {
                return obj("id", id, "title", str(p, "title"), "integral", num(p, "integral"), "content", str(p, "content"), "createTime", lng(p, "createTime"));
            }
        }
        throw new Fail(400, "积分记录不存在: " + id);
    }

    /**
     * Similar questions: bank questions of the subject sharing a knowledge point with the given one
     * (none given: with the subject's collected ones), leaving out the given or collected ones.
     */
    private JsonObject recommend(String questionId, int subjectId) {
        JsonObject item = bankItem(questionId);
        if (questionId != null && item == null) throw new Fail(400, "题目不存在: " + questionId);
        int subject = item != null ? num(item, "subjectId") : subjectId;
        Set<String> codes = new HashSet<>(), skip = new HashSet<>();
        for (JsonObject o : item != null ? Arrays.asList(item) : objects(collected)) {
            if (o == item || isCollected(o) && num(o, "subjectId") == subject) {
                skip.add(str(o, "questionId"));
                JsonObject b = bankItem(str(o, "questionId"));
                for (JsonObject n : objects(arr(b, "nodes"))) codes.add(str(n, "tagCode"));
            }
        }
        JsonArray ids = new JsonArray(), questions = new JsonArray();
        for (JsonObject other : objects(bank)) {
            boolean shared = false;
            for (JsonObject n : objects(arr(other, "nodes"))) shared |= codes.contains(str(n, "tagCode"));
            if (!shared || num(other, "subjectId") != subject || skip.contains(str(other, "questionId"))) continue;
            ids.add(str(other, "questionId"));
            questions.add(obj("questionId", str(other, "questionId"), "parentQuestionId", str(other, "parentQuestionId")));
        }
        return obj("questionIds", ids, "questions", questions, "exerciseId", tick());
    }

    private boolean report(JsonObject req) {
        if (empty(str(req, "questionId"))) throw new Fail(400, "缺少题目");
        JsonObject r = req.deepCopy();
        r.addProperty("time", System.currentTimeMillis());
        reports.add(r);
        return true;
    }

    // ---------------------------------------------------------------- class practice

    private JsonObject exam(String examId) {
        for (JsonObject e : objects(exams)) if (str(e, "examId").equals(examId)) return e;
        throw new Fail(400, "练习不存在: " + examId);
    }

    private JsonObject trainFilter() {
        JsonArray subjects = new JsonArray();
        for (JsonObject e : objects(exams)) if (!subjects.contains(e.get("subjectId"))) subjects.add(e.get("subjectId"));
        return obj("classTrainSubjectIdList", subjects, "dataSource", trainSources, "classTrainType", trainTypes);
    }

    private double score(JsonObject exam) {
        double sum = 0;
        for (JsonObject q : objects(arr(exam, "questions"))) sum += q.get("score").getAsDouble();
        return sum;
    }

    /** subjectId / dataSource -1 and an empty type list mean all; 20 a page from pageNo 1. */
    private JsonObject trainList(JsonObject req) {
        int subjectId = num(req, "subjectId"), source = num(req, "dataSource");
        List<String> types = strings(req.get("type"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject e : objects(exams)) {
            long t = lng(e, "examTime");
            if (subjectId > 0 && num(e, "subjectId") != subjectId || source > 0 && num(e, "dataSource") != source) continue;
            if (!types.isEmpty() && !types.contains(String.valueOf(num(e, "type")))) continue;
            if (req.has("startTime") && !req.get("startTime").isJsonNull() && (t < lng(req, "startTime") || t > lng(req, "endTime"))) continue;
            hits.add(e);
        }
        hits.sort((a, b) -> Long.compare(lng(b, "examTime"), lng(a, "examTime")));
        JsonArray page = new JsonArray();
        int from = Math.max(0, num(req, "pageNo") - 1) * 20;
        for (int i = from; i < Math.min(hits.size(), from + 20); i++) {
            JsonObject e = hits.get(i), t = new JsonObject();
            for (String k : new String[]{"examId", "examName", "subjectId", "sourceName", "typeName", "type", "examTime", "dataSource"}) t.add(k, e.get(k));
            t.addProperty("score", score(e));
            page.add(t);
        }
        return obj("trainList", page);
    }

    /** Scoring rate (a bare percentage; the app adds "%") per knowledge point of the exam's questions, the student's against the class's. */
    private JsonArray nodeAnalysis(JsonObject exam) {
        Map<String, double[]> rates = new LinkedHashMap<>();
        Map<String, JsonArray> numbers = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        int index = 0;
        for (JsonObject q : objects(arr(exam, "questions"))) {
            index++;
            JsonObject item = bankItem(str(q, "questionId"));
            for (JsonObject n : objects(item == null ? new JsonArray() : arr(item, "nodes"))) {
                String code = str(n, "tagCode");
                names.put(code, str(n, "tagName"));
                double[] r = rates.computeIfAbsent(code, k -> new double[3]);
                r[0] += q.get("score").getAsDouble();
                r[1] += q.get("classScore").getAsDouble();
                r[2] += q.get("maxScore").getAsDouble();
                numbers.computeIfAbsent(code, k -> new JsonArray()).add(String.valueOf(index));
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, double[]> e : rates.entrySet()) {
            double[] r = e.getValue();
            out.add(obj("nodeName", names.get(e.getKey()), "stuScoringRate", percent(r[0], r[2]),
                    "classAvgScoringRate", percent(r[1], r[2]), "qns", numbers.get(e.getKey())));
        }
        return out;
    }

    private static String percent(double part, double whole) {
        return String.valueOf(Math.round(whole == 0 ? 0 : part * 100 / whole));
    }

    private JsonObject examInfo(JsonObject exam) {
        JsonArray dtos = new JsonArray(), contents = new JsonArray();
        int wrong = 0;
        for (JsonObject q : objects(arr(exam, "questions"))) {
            JsonObject item = bankItem(str(q, "questionId"));
            boolean right = q.get("score").getAsDouble() >= q.get("maxScore").getAsDouble();
            if (!right) wrong++;
            JsonObject dto = q.deepCopy();
            dto.remove("classScore");
            dto.addProperty("parentQuestionId", item == null ? "0" : str(item, "parentQuestionId"));
            dto.addProperty("layoutType", item == null ? 1 : num(item, "layoutType"));
            dto.addProperty("isExistLectrue", !lectureList(str(q, "questionId")).isEmpty());
            dto.addProperty("right", right ? 1 : 0);
            dtos.add(dto);
            if (item != null) {
                contents.add(obj("questionId", str(item, "questionId"), "parentQuestionId", str(item, "parentQuestionId"),
                        "stemContent", str(item, "content"), "stemContentType", 1, "explainContent", str(item, "explainContent"),
                        "explainContentType", 1, "questionSystemType", num(item, "questionSystemType"),
                        "questionUserType", num(item, "questionUserType"), "questionIndex", dtos.size(), "nodes", item.get("nodes"),
                        "answerFiles", new JsonArray(), "fileListeningUrl", listeningUrl(item)));
            }
        }
        int weak = 0;
        for (JsonObject n : objects(nodeAnalysis(exam))) if (Integer.parseInt(str(n, "stuScoringRate")) < 60) weak++;
        return obj("classRank", num(exam, "classRank"), "wrongQuestionCount", wrong, "weaknessNodeCount", weak,
                "score", score(exam), "questionInfoDtoList", dtos, "questionResultList", contents);
    }

    /** The questions of a workbook chapter; right as last saved for it (1 until then). */
    private JsonObject workQuestions(String bookId, String catalogId) {
        JsonObject chapter = catalog(bookId, catalogId);
        JsonObject saved = null;
        for (JsonObject e : objects(exams)) if (catalogId.equals(str(e, "catalogId")) && bookId.equals(str(e, "bookId"))) saved = e;
        JsonArray list = new JsonArray();
        int index = 0;
        for (String id : strings(chapter.get("questionIds"))) {
            JsonObject item = bankItem(id);
            if (item == null) continue;
            int right = 1;
            for (JsonObject q : objects(saved == null ? new JsonArray() : arr(saved, "questions"))) {
                if (id.equals(str(q, "questionId"))) right = q.get("score").getAsDouble() >= q.get("maxScore").getAsDouble() ? 1 : 0;
            }
            list.add(obj("questionId", id, "parentQuestionId", str(item, "parentQuestionId"), "right", right,
                    "layoutType", num(item, "layoutType"), "questionIndex", ++index, "sons", new JsonArray()));
        }
        return obj("questionRelationList", list);
    }

    /** Keeps a corrected workbook chapter as a class-practice entry (dataSource 2); answers its id. */
    private String saveWork(JsonObject req) {
        String bookId = str(req, "bookId"), catalogId = str(req, "catalogId");
        catalog(bookId, catalogId);
        JsonObject work = null;
        for (JsonObject e : objects(exams)) if (catalogId.equals(str(e, "catalogId")) && bookId.equals(str(e, "bookId"))) work = e;
        if (work == null) {
            work = obj("examId", "work-" + (++seq), "bookId", bookId, "catalogId", catalogId, "classRank", 0);
            exams.add(work);
        }
        JsonArray questions = new JsonArray();
        for (JsonObject rel : objects(arr(req, "questionRelationList"))) {
            int right = num(rel, "right");
            questions.add(obj("questionId", str(rel, "questionId"), "maxScore", 1, "score", right, "classScore", right, "answerList", new JsonArray()));
        }
        work.addProperty("examName", str(req, "catalogName"));
        work.addProperty("subjectId", num(req, "subjectId"));
        work.addProperty("type", num(controls, "workType"));
        work.addProperty("typeName", str(controls, "workTypeName"));
        work.addProperty("dataSource", 2);
        work.addProperty("sourceName", str(controls, "workSourceName"));
        work.addProperty("examTime", tick());
        work.add("questions", questions);
        return str(work, "examId");
    }

    /** type 1: mark the exam's questions wrong; 2: take the mark off. */
    private String markExamQuestions(JsonObject req) {
        JsonObject exam = exam(str(req, "examId"));
        List<String> ids = strings(req.get("questionIdList"));
        int type = num(req, "type");
        if (type != 1 && type != 2) throw new Fail(400, "type 应为 1 或 2");
        for (JsonObject q : objects(arr(exam, "questions"))) {
            if (ids.contains(str(q, "questionId"))) q.add("score", type == 1 ? new JsonPrimitive(0) : q.get("maxScore"));
        }
        return String.valueOf(tick());
    }

    /** Terms from the config, and the subjects and textbook versions there are workbooks of. */
    private JsonObject workConfig() {
        JsonArray subjects = new JsonArray(), versions = new JsonArray();
        Set<Integer> seen = new HashSet<>();
        for (JsonObject b : objects(books)) {
            if (seen.add(num(b, "subjectId"))) subjects.add(obj("subjectId", num(b, "subjectId"), "subjectName", subjectName(num(b, "subjectId"))));
            if (seen.add(-num(b, "textBookVersion"))) versions.add(obj("textBookId", num(b, "textBookVersion"), "textBookName", dictionaryName("textBookVersion", num(b, "textBookVersion"))));
        }
        return obj("schoolTerm", config.get("textBookSchoolTermList"), "subjectList", subjects, "textBookList", versions);
    }

    /** A book's catalog tree with the student's question counts; subjectId, grade (for workbooks the term) and textBookId pick it. */
    private JsonObject catalogTree(Req r, String gradeKey, String listKey) {
        for (JsonObject b : objects(books)) {
            if (num(b, "subjectId") == r.i("subjectId", -1) && num(b, gradeKey) == r.i("grade", -1) && num(b, "textBookVersion") == r.i("textBookId", -1)) {
                return obj("bookId", str(b, "bookId"), listKey, nodes(b, "0"));
            }
        }
        return obj("bookId", null, listKey, new JsonArray());
    }

    private JsonArray nodes(JsonObject book, String parentId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(arr(book, "catalogs"))) {
            if (!parentId.equals(str(c, "parentId"))) continue;
            JsonArray children = nodes(book, str(c, "catalogId"));
            int[] counts = new int[2];
            for (JsonArray rows : Arrays.asList(collected, offline)) {
                for (JsonObject o : objects(rows)) {
                    if ((rows == offline || isCollected(o)) && str(book, "bookId").equals(str(o, "bookId")) && str(c, "catalogId").equals(str(o, "catalogId"))) counts[rows == offline ? 1 : 0]++;
                }
            }
            for (JsonObject child : objects(children)) {
                counts[0] += num(child, "onlineQuestionCount");
                counts[1] += num(child, "offlineQuestionCount");
            }
            out.add(obj("catalogId", str(c, "catalogId"), "catalogName", str(c, "catalogName"), "onlineQuestionCount", counts[0],
                    "offlineQuestionCount", counts[1], "children", children));
        }
        return out;
    }

    /** Links questions to a textbook chapter or unlinks them: questionType 1 offline, 2 online, 0 both lists. */
    private String link(JsonObject req, boolean add) {
        String catalogId = str(req, "catalogId");
        JsonObject chapter = catalog(str(req, "bookId"), catalogId);
        int type = num(req, "questionType");
        List<String> ids = strings(req.get("questionId"));
        long now = tick();
        for (JsonArray rows : Arrays.asList(collected, offline)) {
            boolean off = rows == offline;
            for (String id : type == 0 ? strings(req.get(off ? "offlineQuestionIdList" : "onLineQuestionIdList")) : type == (off ? 1 : 2) ? ids : new ArrayList<String>()) {
                JsonObject row = row(rows, id);
                if (add) {
                    row.add("bookId", req.get("bookId"));
                    row.addProperty("catalogId", catalogId);
                    row.add("catalogName", chapter.get("catalogName"));
                    row.addProperty("grade", num(req, "grade"));
                    row.addProperty("textBookVersion", num(req, "textBookVersion"));
                } else if (catalogId.equals(str(row, "catalogId"))) {
                    for (String k : new String[]{"bookId", "catalogId", "catalogName"}) row.add(k, JsonNull.INSTANCE);
                }
                row.addProperty("updateTime", now);
            }
        }
        return String.valueOf(now);
    }

    private JsonObject book(String bookId) {
        for (JsonObject b : objects(books)) if (str(b, "bookId").equals(bookId)) return b;
        throw new Fail(400, "教材不存在: " + bookId);
    }

    private JsonObject catalog(String bookId, String catalogId) {
        for (JsonObject c : objects(arr(book(bookId), "catalogs"))) if (str(c, "catalogId").equals(catalogId)) return c;
        throw new Fail(400, "目录不存在: " + catalogId);
    }

    // ---------------------------------------------------------------- review plan

    private JsonObject reviewOf(String questionId) {
        for (JsonObject e : objects(reviews)) if (str(e, "questionId").equals(questionId)) return e;
        return null;
    }

    private static long startOfDay(long t) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** Adds questions to the plan, due in 30 days as the app shows; answers the new update time. */
    private String addReviews(List<JsonObject> requests) {
        long now = tick(), due = startOfDay(now) + 30 * DAY;
        for (JsonObject req : requests) {
            String questionId = str(req, "questionId");
            JsonObject row = num(req, "type") == 1 ? findQuestion(offline, questionId) : findQuestion(collected, questionId);
            if (row == null) throw new Fail(400, "题目不在错题本中: " + questionId);
            JsonObject entry = reviewOf(questionId);
            if (entry == null) reviews.add(entry = new JsonObject());
            for (Map.Entry<String, JsonElement> e : req.entrySet()) entry.add(e.getKey(), e.getValue());
            entry.addProperty("subjectId", num(row, "subjectId"));
            entry.addProperty("addTime", now);
            entry.addProperty("nextTime", due);
            entry.addProperty("reviewed", 0);
            row.addProperty("lastRepeatLearnTime", due);
            row.addProperty("updateTime", now);
        }
        return String.valueOf(now);
    }

    private String completeReviews(JsonObject req) {
        long now = tick();
        for (String id : strings(req.get("ids"))) {
            JsonObject entry = reviewOf(id);
            if (entry == null) throw new Fail(400, "题目不在复习计划中: " + id);
            entry.addProperty("reviewed", num(req, "reviewed"));
            entry.addProperty("reviewTime", now);
        }
        return String.valueOf(now);
    }

    private String removeReview(String questionId) {
        JsonObject entry = reviewOf(questionId);
        if (entry == null) throw new Fail(400, "题目不在复习计划中");
        reviews.remove(entry);
        long now = tick();
        for (JsonArray rows : Arrays.asList(collected, offline)) {
            JsonObject row = findQuestion(rows, questionId);
            if (row != null) {
                row.addProperty("lastRepeatLearnTime", 0);
                row.addProperty("updateTime", now);
            }
        }
        return String.valueOf(now);
    }

    private JsonObject reviewStatistics() {
        long today = startOfDay(System.currentTimeMillis());
        int due = 0, done = 0, added = 0;
        for (JsonObject e : objects(reviews)) {
            if (num(e, "reviewed") == 0 && lng(e, "nextTime") < today + DAY) due++;
            if (num(e, "reviewed") != 0 && lng(e, "reviewTime") >= today) done++;
            if (lng(e, "addTime") >= today) added++;
        }
        return obj("needReviewCount", due, "reviewedCount", done, "addCount", added);
    }

    // ---------------------------------------------------------------- export

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Keeps an export and makes its file, an HTML page of the questions: for exportFormat 1-3 the
     * bank's stem (2: with answer, 3: with answer and explanation), for 4 and for offline
     * questions their pictures.
     */
    private JsonObject export(JsonObject req) {
        List<JsonObject> items = objects(req.get("exportInfoList"));
        String format = str(req, "exportFormat");
        if (items.isEmpty()) throw new Fail(400, "请选择要导出的题目");
        if (items.size() > 300) throw new Fail(400, "单次导出不能超过300条");
        if (!Arrays.asList("1", "2", "3", "4").contains(format)) throw new Fail(400, "导出格式不支持: " + format);
        String subject = empty(str(req, "subjectName")) ? subjectName(num(req, "subjectId")) : str(req, "subjectName");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(subject))
                .append(" 错题导出</title></head><body><h1>").append(esc(subject)).append(" 错题（").append(items.size()).append(" 题）</h1>");
        int index = 0;
        for (JsonObject e : items) {
            String id = str(e, "questionId");
            JsonObject item = bankItem(id), off = findQuestion(offline, id);
            List<String> urls = strings(e.get("questionUrlList"));
            if (urls.isEmpty() && off != null) urls = Arrays.asList(empty(str(off, "updateOfflineUrl")) ? str(off, "offlineUrl") : str(off, "updateOfflineUrl"));
            html.append("<h3>").append(++index).append(". ").append(esc(str(e, "sourceTrackInfo"))).append(" ").append(esc(str(e, "tagInfo"))).append("</h3>");
            if ("4".equals(format) || item == null) {
                if (urls.isEmpty()) throw new Fail(400, "题目不存在: " + id);
                for (String u : urls) html.append("<p><img style=\"max-width:100%\" src=\"").append(esc(u)).append("\"></p>");
            } else {
                html.append(str(item, "content"));
                if (!"1".equals(format)) html.append("<p>答案：").append(esc(str(item, "answerContent"))).append("</p>");
                if ("3".equals(format)) html.append("<div>解析：").append(str(item, "explainContent")).append("</div>");
            }
        }
        long now = tick();
        String exportId = "export-" + (++seq), file = exportId + ".html";
        files.put(file, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        JsonObject record = obj("exportId", exportId, "fileName", subject + "错题_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmm").format(new java.util.Date(now)) + ".html",
                "fileUrl", baseUrl + FILES + file, "subjectId", num(req, "subjectId"), "subjectName", subject, "exportFormat", format,
                "questionCount", items.size(), "createTime", now);
        exports.add(record);
        return record;
    }

    /** The held exports, newest first. */
    private JsonArray exportList() {
        JsonArray out = new JsonArray();
        for (int i = exports.size() - 1; i >= 0; i--) out.add(exports.get(i));
        return out;
    }

    /** Keeps a request to mail an export; this stand-in sends no mail. Answers the request's id. */
    private String mail(JsonObject req) {
        String exportId = str(req, "exportId"), mail = str(req, "mail");
        boolean known = false;
        for (JsonObject e : objects(exports)) known |= str(e, "exportId").equals(exportId);
        if (!known) throw new Fail(400, "导出记录不存在: " + exportId);
        if (empty(mail) || !mail.contains("@")) throw new Fail(400, "邮箱地址不正确");
        String id = "mail-" + (++seq);
        mails.add(obj("id", id, "exportId", exportId, "mail", mail, "time", tick()));
        return id;
    }

    // ---------------------------------------------------------------- past cloud homeworks

    /** The subject's past cloud homeworks with wrong questions, newest first. */
    private JsonArray homeworkList(int subjectId) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject h : objects(homeworks)) if (num(h, "subjectId") == subjectId && arr(h, "wrong").size() > 0) hits.add(h);
        hits.sort((a, b) -> Long.compare(lng(b, "commitTime"), lng(a, "commitTime")));
        JsonArray out = new JsonArray();
        for (JsonObject h : hits) {
            out.add(obj("homeworkId", str(h, "homeworkId"), "homeworkName", str(h, "homeworkName"), "errorCount", arr(h, "wrong").size(),
                    "commitTime", lng(h, "commitTime"), "workMode", num(h, "workMode")));
        }
        return out;
    }

    /** The wrong questions of the named homeworks (comma-separated ids), each once. */
    private JsonArray homeworkWrongQuestions(int subjectId, String homeworkIds) {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (String hid : empty(homeworkIds) ? new String[0] : homeworkIds.split(",")) {
            JsonObject hw = null;
            for (JsonObject h : objects(homeworks)) if (str(h, "homeworkId").equals(hid.trim()) && num(h, "subjectId") == subjectId) hw = h;
            if (hw == null) throw new Fail(400, "作业不存在: " + hid);
            for (JsonObject w : objects(arr(hw, "wrong"))) {
                String id = str(w, "questionId");
                JsonObject item = bankItem(id);
                if (item == null || !seen.add(id)) continue;
                // A teacher's note is served as a page, at the URL the app opens.
                String note = empty(str(w, "note")) ? null : "note-" + str(hw, "homeworkId") + "-" + id + ".html";
                if (note != null) files.put(note, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>"
                        + esc(str(w, "note")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                out.add(obj("questionId", id, "note", note == null ? null : baseUrl + FILES + note, "hasMicroLecture", !lectureList(id).isEmpty(), "scene", 1,
                        "newQuestionId", str(item, "newQuestionId")));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file (multipart field "file") and answers the URL it is served at. */
    private String upload(Req r) {
        Object[] part = BackendServer.multipart(r).get("file");
        if (part == null || ((byte[]) part[1]).length == 0) throw new Fail(400, "缺少文件");
        String name = (++seq) + "-" + (part[0] == null ? "file" : ((String) part[0]).replaceAll("[^\\w.-]", "_"));
        files.put(name, (byte[]) part[1]);
        return baseUrl + FILES + name;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v instanceof Number ? new JsonPrimitive((Number) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonArray arrOf(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonElement a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<String> strings(JsonElement a) {
        List<String> out = new ArrayList<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) if (!e.isJsonNull()) out.add(e.getAsString());
        return out;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : (int) e.getAsDouble();
    }

    static long lng(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean intersects(List<String> a, List<String> b) {
        for (String s : a) if (b.contains(s)) return true;
        return false;
    }
}
