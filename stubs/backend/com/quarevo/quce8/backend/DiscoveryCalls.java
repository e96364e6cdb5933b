package com.quarevo.quce8.backend;

import static com.quarevo.quce8.backend.Backend.has;
import static com.quarevo.quce8.backend.Backend.now;
import static com.quarevo.quce8.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The backend stand-in's calls for the discovery feed, paper details, answers, thumbs, collects, follows, user pages
 * and user search. Seeds a few authors with published papers; {@link #publish} and {@link #topic} make more.
 */
public class DiscoveryCalls {

    // Content cards on one page of the feed.
    static final int PAGE = 4;
    // The picture served for users without an avatar.
    static final String IMAGE = "quce/image/default.png";

    static void register(Backend backend) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, 0x2d98e8 + (x + y) / 2 * 0x010100);
            }
        }
        backend.store(IMAGE, image);
        seed(backend);

        // Page refreshNum of the published papers, newest first and starting over at the end, with an official card
        // (the official papers a card opens: AI tests on odd pages, web games on even ones, each in turn) and, on odd
        // pages, users to follow.
        backend.on("GET quce/common/recommend/refresh", request -> {
            JsonObject caller = backend.user(request);
            int page = Integer.parseInt(request.param("refreshNum")) - 1;
            List<JsonObject> content = published(backend, null);
            List<JsonObject> list = new ArrayList<>();
            for (int i = 0; i < Math.min(PAGE, content.size()); i++) {
                JsonObject paper = content.get((page * PAGE + i) % content.size());
                JsonObject card = entry(backend, paper, caller);
                JsonObject author = backend.users.get(paper.get("authorId").getAsString());
                if (!card.has("topicNum")) {
                    card.addProperty("topicType", card.get("type").getAsInt());
                }
                card.addProperty("type", card.has("topicNum") ? 2 : 1);
                card.addProperty("authorId", author.get("id").getAsString());
                card.addProperty("nickname", author.get("nickName").getAsString());
                card.addProperty("authorBrief", text(author, "brief"));
                card.addProperty("headImg", head(backend, author));
                list.add(card);
            }
            List<JsonObject> officials = backend.officials.stream()
                    .filter(official -> official.get("type").getAsInt() == page % 2 * 2).collect(Collectors.toList());
            list.add(Math.min(2, list.size()), official(officials.get(page / 2 % officials.size())));
            JsonArray users = suggested(backend, caller);
            users.forEach(user -> user.getAsJsonObject().addProperty("isFocus", false));
            if (page % 2 == 0 && users.size() > 0) {
                JsonObject focus = new JsonObject();
                focus.addProperty("type", 4);
                focus.add("list", users);
                list.add(focus);
            }
            JsonObject data = new JsonObject();
            data.add("list", Backend.array(list));
            return data;
        });

        backend.on("GET quce/common/paper/detail", request -> {
            JsonObject paper = backend.paper(request.param("paperId"));
            if (paper == null || paper.get("step").getAsInt() != 1) {
                return Backend.fail("4004", "试卷不存在");
            }
            JsonObject caller = backend.user(request);
            JsonObject author = backend.users.get(paper.get("authorId").getAsString());
            JsonArray topics = new JsonArray();
            for (JsonElement topic : paper.getAsJsonArray("topicList")) {
                topics.add(shown(backend, topic.getAsJsonObject(), caller));
            }
            JsonObject data = new JsonObject();
            data.addProperty("authorHeadImg", head(backend, author));
            data.addProperty("authorNickname", author.get("nickName").getAsString());
            data.addProperty("authorBrief", text(author, "brief"));
            data.addProperty("paperTitle", text(paper, "paperTitle"));
            data.addProperty("topicNum", topics.size());
            data.add("topicList", topics);
            return data;
        });

        // The author's header and the page of their published papers after lastPaperId.
        backend.on("GET quce/common/user/home", request -> {
            JsonObject author = backend.users.get(request.param("authorId"));
            if (author == null) {
                return Backend.fail("4004", "用户不存在");
            }
            JsonObject caller = backend.user(request);
            String authorId = author.get("id").getAsString();
            JsonObject info = backend.counts(authorId);
            info.addProperty("authorHeadImg", head(backend, author));
            info.addProperty("authorNickname", author.get("nickName").getAsString());
            info.addProperty("authorBrief", text(author, "brief"));
            info.addProperty("isFocus", caller != null && find(backend.follows, caller, "authorId", authorId) != null);
            JsonArray rows = new JsonArray();
            for (JsonObject paper : Backend.page(published(backend, authorId), "paperId", request.param("lastPaperId"),
                    Integer.parseInt(request.param("limit")))) {
                JsonObject row = entry(backend, paper, caller);
                row.addProperty("paperType", row.has("topicNum") ? 2 : 1);
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("authorInfo", info);
            data.add("paperList", rows);
            return data;
        });

        // Users whose nickname or brief holds the keyword; a blank keyword finds no one.
        backend.on("GET quce/common/user/search", request -> {
            JsonObject caller = backend.user(request);
            String keyword = request.param("keyword");
            JsonArray list = new JsonArray();
            for (JsonObject user : backend.users.values()) {
                if (keyword != null && !keyword.isBlank() && (user.get("nickName").getAsString().contains(keyword)
                        || text(user, "brief").contains(keyword))) {
                    JsonObject found = person(backend, user);
                    found.addProperty("isFocus", caller != null
                            && find(backend.follows, caller, "authorId", user.get("id").getAsString()) != null);
                    list.add(found);
                }
            }
            return list;
        });

        // The authors the caller follows, and authors to follow.
        backend.on("GET quce/common/follow", request -> {
            JsonObject caller = backend.user(request);
            JsonArray followList = new JsonArray();
            for (JsonObject follow : backend.follows) {
                if (caller != null && follow.get("userId").getAsString().equals(caller.get("id").getAsString())) {
                    JsonObject author = backend.users.get(follow.get("authorId").getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("followUserId", author.get("id").getAsString());
                    item.addProperty("headUrl", head(backend, author));
                    item.addProperty("nickname", author.get("nickName").getAsString());
                    followList.add(item);
                }
            }
            JsonArray recmdList = suggested(backend, caller);
            recmdList.forEach(user -> user.getAsJsonObject().addProperty("isFocus", false));
            JsonObject data = new JsonObject();
            data.add("followList", followList);
            data.add("recmdList", recmdList);
            return data;
        });

        // The correct answer and the analysis. The first answer to a topic costs its petals.
        backend.onUser("POST quce/user/answer", (request, user) -> {
            JsonObject topic = backend.topic(request.param("topicId"));
            if (topic == null) {
                return Backend.fail("4004", "题目不存在");
            }
            String topicId = topic.get("topicId").getAsString();
            JsonObject answer = find(backend.answers, user, "topicId", topicId);
            if (answer == null) {
                Backend.Reply refused = Backend.pay(user, petal(topic));
                if (refused != null) {
                    return refused;
                }
                answer = new JsonObject();
                answer.addProperty("userId", user.get("id").getAsString());
                answer.addProperty("topicId", topicId);
                backend.answers.add(answer);
            }
            answer.addProperty("yourAnswer", request.param("yourAnswer"));
            StringBuilder correct = new StringBuilder();
            for (JsonElement opt : topic.getAsJsonArray("opts")) {
                if (opt.getAsJsonObject().get("isAnswer").getAsInt() == 1) {
                    correct.append(opt.getAsJsonObject().get("opName").getAsString());
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("analysis", text(topic, "analysis"));
            data.addProperty("analysisImg", text(topic, "analysisImg"));
            data.addProperty("correctAnswer", correct.toString());
            return data;
        });

        backend.onUser("POST quce/user/thumb",
                (request, user) -> mark(backend, request, user, backend.thumbs, "thumbNum", true, "已点赞"));
        backend.onUser("POST quce/user/collect",
                (request, user) -> mark(backend, request, user, backend.collects, "collectNum", true, "已收藏"));
        backend.onUser("POST quce/user/collect/cancel",
                (request, user) -> mark(backend, request, user, backend.collects, "collectNum", false, "未收藏"));

        backend.onUser("POST quce/user/follow/focus", (request, user) -> {
            JsonObject author = backend.users.get(request.param("authorId"));
            if (author == null || author == user) {
                return Backend.fail("4004", "不能关注该用户");
            }
            if (find(backend.follows, user, "authorId", author.get("id").getAsString()) == null) {
                JsonObject follow = record(backend, backend.follows, user, "authorId", author.get("id").getAsString());
                follow.addProperty("createTime", now());
            }
            return null;
        });
        backend.onUser("POST quce/user/follow/cancel", (request, user) -> {
            JsonObject follow = find(backend.follows, user, "authorId", request.param("authorId"));
            if (follow == null) {
                return Backend.fail("4004", "未关注该用户");
            }
            backend.follows.remove(follow);
            return null;
        });

        backend.onUser("POST quce/user/feedback", (request, user) -> {
            JsonObject feedback = record(backend, backend.feedbacks, user, "paperId", request.param("paperId"));
            feedback.addProperty("type", Integer.parseInt(request.param("type")));
            feedback.addProperty("content", request.param("content"));
            return null;
        });
    }

    /** A published paper by the author, its topics numbered in order. */
    public static JsonObject publish(Backend backend, JsonObject author, String title, JsonObject... topics) {
        synchronized (backend) {
            JsonObject paper = backend.addPaper(author, title, 1);
            JsonArray list = paper.getAsJsonArray("topicList");
            for (JsonObject topic : topics) {
                topic.addProperty("sequence", list.size() + 1);
                list.add(topic);
            }
            return paper;
        }
    }

    /** A topic of text options A, B, ..., those named in answer correct; without options it asks for no choice. */
    public static JsonObject topic(Backend backend, String brief, String answer, int petal, String analysis,
            String... options) {
        JsonObject topic = new JsonObject();
        topic.addProperty("topicId", String.valueOf(backend.newId()));
        topic.addProperty("brief", brief);
        topic.addProperty("briefImg", "");
        topic.addProperty("hasOpts", options.length > 0 ? 1 : 0);
        JsonArray opts = new JsonArray();
        for (int i = 0; i < options.length; i++) {
            JsonObject opt = new JsonObject();
            String name = String.valueOf((char) ('A' + i));
            opt.addProperty("opName", name);
            opt.addProperty("opContent", options[i]);
            opt.addProperty("opImg", "");
            opt.addProperty("opType", 1);
            opt.addProperty("isAnswer", answer.contains(name) ? 1 : 0);
            opts.add(opt);
        }
        topic.add("opts", opts);
        topic.addProperty("type", options.length == 0 ? 3 : answer.length() > 1 ? 2 : 1);
        topic.addProperty("tag", "");
        topic.addProperty("analysis", analysis);
        topic.addProperty("analysisImg", "");
        topic.addProperty("petal", petal);
        topic.addProperty("thumbNum", 0);
        topic.addProperty("collectNum", 0);
        return topic;
    }

    private static void seed(Backend backend) {
        JsonObject conan = backend.addUser("13800000001", "柯南迷小林");
        conan.addProperty("brief", "柯南破案推理题，每周更新");
        publish(backend, conan, "", topic(backend, "密室里留下的暗号“3-1-2”最可能指向什么？", "B", 0,
                "三个数字按顺序对应三位嫌疑人的房间号。", "案发日期", "房间号", "车牌号"));
        publish(backend, conan, "最强大脑挑战",
                topic(backend, "1、1、2、3、5、8 的下一个数是？", "C", 0, "每个数是前两个数之和。", "11", "12", "13"),
                topic(backend, "哪些图形可以一笔画出？", "AB", 0, "奇点数为0或2的图形可以一笔画。", "圆", "正方形", "田字格"));
        JsonObject star = backend.addUser("13800000002", "星语姐姐");
        star.addProperty("brief", "星座物语，每日运势");
        publish(backend, star, "", topic(backend, "下列哪些是火象星座？", "AC", 2, "白羊、狮子、射手是火象星座。",
                "白羊座", "金牛座", "狮子座", "巨蟹座"));
        JsonObject boss = backend.addUser("13800000003", "职场老王");
        boss.addProperty("brief", "面试那些事儿，职业测评");
        publish(backend, boss, "", topic(backend, "面试被问到最大的缺点时，你会怎么回答？", "", 0,
                "真诚说出一个正在改进的缺点，并讲清改进的做法。"));
        publish(backend, boss, "", topic(backend, "入职第一周最重要的是什么？", "A", 5, "先了解团队和业务，再谈表现。",
                "熟悉团队和业务", "加班表现", "提出改革方案"));
    }

    /** The published papers, newest first (by the time published, then as kept), of one author or (null) of all. */
    static List<JsonObject> published(Backend backend, String authorId) {
        List<JsonObject> papers = new ArrayList<>();
        for (JsonObject paper : backend.papers) {
            if (paper.get("step").getAsInt() == 1
                    && (authorId == null || paper.get("authorId").getAsString().equals(authorId))) {
                papers.add(paper);
            }
        }
        Collections.reverse(papers);
        papers.sort(Comparator.comparing((JsonObject paper) -> paper.get("createTime").getAsString()).reversed());
        return papers;
    }

    /** A paper as a list entry: one topic as that topic, more as the paper with its first topic's question. */
    static JsonObject entry(Backend backend, JsonObject paper, JsonObject caller) {
        JsonArray topics = paper.getAsJsonArray("topicList");
        JsonObject first = topics.get(0).getAsJsonObject();
        JsonObject entry;
        if (topics.size() == 1) {
            entry = shown(backend, first, caller);
        } else {
            entry = new JsonObject();
            entry.addProperty("topicId", first.get("topicId").getAsString());
            entry.addProperty("topicNum", topics.size());
            entry.addProperty("brief", text(first, "brief"));
            entry.addProperty("briefImg", text(first, "briefImg"));
            entry.addProperty("detailDesc", "查看全部" + topics.size() + "题 >");
        }
        entry.addProperty("paperId", paper.get("paperId").getAsString());
        entry.add("paperTitle", paper.has("paperTitle") ? paper.get("paperTitle") : JsonNull.INSTANCE);
        return entry;
    }

    /** A topic as the caller sees it before answering: no correct options. */
    static JsonObject shown(Backend backend, JsonObject topic, JsonObject caller) {
        String topicId = topic.get("topicId").getAsString();
        JsonObject shown = new JsonObject();
        shown.addProperty("topicId", topicId);
        shown.addProperty("type", topic.get("type").getAsInt());
        shown.addProperty("brief", text(topic, "brief"));
        shown.addProperty("briefImg", text(topic, "briefImg"));
        shown.addProperty("petalNum", petal(topic));
        shown.addProperty("thumbNum", topic.get("thumbNum").getAsInt());
        shown.addProperty("collectNum", topic.get("collectNum").getAsInt());
        shown.addProperty("isThumb", caller != null && find(backend.thumbs, caller, "topicId", topicId) != null);
        shown.addProperty("isCollect", caller != null && find(backend.collects, caller, "topicId", topicId) != null);
        JsonArray opts = new JsonArray();
        for (JsonElement opt : topic.getAsJsonArray("opts")) {
            JsonObject option = new JsonObject();
            for (String key : new String[]{"opName", "opContent", "opImg"}) {
                option.addProperty(key, text(opt.getAsJsonObject(), key));
            }
            option.addProperty("opType", opt.getAsJsonObject().get("opType").getAsInt());
            opts.add(option);
        }
        shown.add("opts", opts);
        return shown;
    }

    /** An official paper as a feed card: a typeId 101 card opens its AI screen, an officialType 2 card its web game. */
    static JsonObject official(JsonObject paper) {
        JsonObject card = new JsonObject();
        card.addProperty("type", 3);
        card.addProperty("typeId", paper.get("typeId").getAsInt());
        card.addProperty("paperId", paper.get("id").getAsInt());
        card.addProperty("officialType", paper.get("type").getAsInt());
        card.addProperty("title", paper.get("title").getAsString());
        card.addProperty("brief", paper.get("brief").getAsString());
        card.addProperty("useNum", paper.get("showUseCnt").getAsInt());
        card.addProperty("coverImg", paper.get("coverImg").getAsString());
        card.addProperty("bgImg", paper.get("bgImg").getAsString());
        card.addProperty("btnImg", paper.get("bgBtn").getAsString());
        return card;
    }

    /** Authors of published papers whom the caller neither is nor follows, at most five. */
    static JsonArray suggested(Backend backend, JsonObject caller) {
        JsonArray users = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject paper : published(backend, null)) {
            String authorId = paper.get("authorId").getAsString();
            boolean other = caller == null || !authorId.equals(caller.get("id").getAsString())
                    && find(backend.follows, caller, "authorId", authorId) == null;
            if (users.size() < 5 && other && !seen.contains(authorId)) {
                seen.add(authorId);
                users.add(person(backend, backend.users.get(authorId)));
            }
        }
        return users;
    }

    static JsonObject person(Backend backend, JsonObject user) {
        JsonObject person = new JsonObject();
        person.addProperty("id", user.get("id").getAsString());
        person.addProperty("headImg", head(backend, user));
        person.addProperty("nickname", user.get("nickName").getAsString());
        person.addProperty("brief", text(user, "brief"));
        return person;
    }

    /** Adds (on) or removes the caller's thumb or collect of a topic, its count following; refused when already so. */
    static Object mark(Backend backend, Backend.Request request, JsonObject user, List<JsonObject> marks, String count,
            boolean on, String already) {
        JsonObject topic = backend.topic(request.param("topicId"));
        if (topic == null) {
            return Backend.fail("4004", "题目不存在");
        }
        JsonObject mark = find(marks, user, "topicId", topic.get("topicId").getAsString());
        if ((mark != null) == on) {
            return Backend.fail("4002", already);
        }
        if (on) {
            record(backend, marks, user, "topicId", topic.get("topicId").getAsString());
        } else {
            marks.remove(mark);
        }
        topic.addProperty(count, topic.get(count).getAsInt() + (on ? 1 : -1));
        return null;
    }

    static JsonObject find(List<JsonObject> records, JsonObject user, String key, String value) {
        for (JsonObject record : records) {
            if (record.get("userId").getAsString().equals(user.get("id").getAsString())
                    && record.get(key).getAsString().equals(value)) {
                return record;
            }
        }
        return null;
    }

    static JsonObject record(Backend backend, List<JsonObject> records, JsonObject user, String key, String value) {
        JsonObject record = new JsonObject();
        record.addProperty("id", backend.newId());
        record.addProperty("userId", user.get("id").getAsString());
        record.addProperty(key, value);
        records.add(record);
        return record;
    }

    static int petal(JsonObject topic) {
        return has(topic, "petal") ? topic.get("petal").getAsInt() : 0;
    }

    static String head(Backend backend, JsonObject user) {
        String head = text(user, "headUrl");
        return head.isEmpty() ? backend.url("/files/" + IMAGE) : head;
    }
}
