package com.quarevo.quce8.backend;

import static com.quarevo.quce8.backend.Backend.has;
import static com.quarevo.quce8.backend.Backend.now;
import static com.quarevo.quce8.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The backend stand-in's calls for publishing: drafts, published papers, my issues, my collects and my fans. */
class IssueCalls {

    static final Backend.Reply NO_PAPER = Backend.fail("4004", "没有这份试卷");

    static void register(Backend backend) {
        // One topic saved into the caller's paper (a new draft paper without paperId); the form comes back with its ids.
        backend.onUser("POST quce/paper/draft/save", (request, user) -> {
            JsonObject form = request.json();
            JsonObject paper;
            if (has(form, "paperId")) {
                paper = own(backend, user, form.get("paperId").getAsString());
                if (paper == null) {
                    return NO_PAPER;
                }
            } else {
                paper = backend.addPaper(user, "", 2);
            }
            JsonArray topics = paper.getAsJsonArray("topicList");
            JsonObject topic = has(form, "topicId") ? find(topics, form.get("topicId").getAsString()) : null;
            if (topic == null) {
                topic = saveTopic(backend, null, form);
                topics.add(topic);
            } else {
                saveTopic(backend, topic, form);
            }
            sort(paper);
            JsonObject echo = topic.deepCopy();
            echo.add("paperId", paper.get("paperId"));
            return echo;
        });

        // The paper published with every topic: topics kept by id, new ones created, the rest dropped.
        backend.onUser("POST quce/paper/issue/save", (request, user) -> {
            JsonObject form = request.json();
            JsonObject paper = has(form, "paperId") ? own(backend, user, form.get("paperId").getAsString())
                    : backend.addPaper(user, "", 1);
            if (paper == null) {
                return NO_PAPER;
            }
            JsonArray old = paper.getAsJsonArray("topicList");
            JsonArray topics = new JsonArray();
            for (JsonElement item : form.getAsJsonArray("topicList")) {
                JsonObject topicForm = item.getAsJsonObject();
                JsonObject topic = has(topicForm, "topicId") ? find(old, topicForm.get("topicId").getAsString()) : null;
                topics.add(saveTopic(backend, topic, topicForm));
            }
            paper.add("topicList", topics);
            sort(paper);
            paper.addProperty("paperTitle", text(form, "paperTitle"));
            paper.addProperty("step", 1);
            paper.addProperty("createTime", now());
            return null;
        });

        backend.onUser("GET quce/paper/issue/detail", (request, user) -> {
            JsonObject paper = own(backend, user, request.param("paperId"));
            if (paper == null) {
                return NO_PAPER;
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"paperId", "paperTitle", "step", "createTime"}) {
                data.add(key, paper.get(key));
            }
            JsonArray topics = new JsonArray();
            for (JsonElement topic : paper.getAsJsonArray("topicList")) {
                topics.add(shown(topic.getAsJsonObject()));
            }
            data.add("topicList", topics);
            return data;
        });

        // The caller's papers of every step, newest first, `limit` after the one of lastPaperId.
        backend.onUser("GET quce/paper/issue/history", (request, user) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject paper : backend.papers) {
                if (paper.get("authorId").getAsString().equals(user.get("id").getAsString())) {
                    mine.add(0, paper);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject paper : Backend.page(mine, "paperId", request.param("lastPaperId"), request.limit(5))) {
                JsonArray topics = paper.getAsJsonArray("topicList");
                JsonObject first = topics.get(0).getAsJsonObject();
                JsonObject row = topics.size() == 1 ? shown(first) : new JsonObject();
                row.addProperty("paperType", topics.size() == 1 ? 1 : 2);
                for (String key : new String[]{"paperId", "step", "createTime", "paperTitle"}) {
                    row.add(key, paper.get(key));
                }
                row.add("brief", first.get("brief"));
                row.add("briefImg", first.get("briefImg"));
                row.addProperty("topicNum", topics.size());
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        backend.onUser("POST quce/paper/issue/delete", (request, user) -> {
            JsonObject paper = own(backend, user, request.param("paperId"));
            if (paper == null) {
                return NO_PAPER;
            }
            backend.papers.remove(paper);
            return null;
        });

        // The caller's collects of topics still there, newest first, `limit` with ids below lastId.
        backend.onUser("GET quce/user/collect/list", (request, user) -> {
            List<JsonObject> mine = Backend.newestBefore(backend.collects, "userId", user, request.param("lastId"));
            JsonArray list = new JsonArray();
            for (JsonObject collect : mine) {
                JsonObject topic = backend.topic(collect.get("topicId").getAsString());
                if (topic == null) {
                    continue;
                }
                if (list.size() == request.limit(5)) {
                    break;
                }
                JsonObject paper = paperOf(backend, topic);
                JsonObject author = backend.users.get(paper.get("authorId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", collect.get("id").getAsInt());
                row.add("topicId", topic.get("topicId"));
                row.add("topicType", topic.get("type"));
                row.add("paperTitle", paper.get("paperTitle"));
                row.add("authorName", author.get("nickName"));
                row.add("authorId", author.get("id"));
                for (String key : new String[]{"brief", "briefImg", "analysis", "analysisImg", "opts"}) {
                    row.add(key, topic.get(key));
                }
                list.add(row);
            }
            return list;
        });

        // The caller's fans (users following the caller), newest first, `limit` with ids below lastId.
        backend.onUser("GET quce/user/my/follow", (request, user) -> {
            List<JsonObject> fans = Backend.newestBefore(backend.follows, "authorId", user, request.param("lastId"));
            JsonArray list = new JsonArray();
            for (JsonObject follow : Backend.page(fans, "id", null, request.limit(10))) {
                JsonObject fan = backend.users.get(follow.get("userId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", follow.get("id").getAsInt());
                row.add("userId", fan.get("id"));
                row.addProperty("headImg", DiscoveryCalls.head(backend, fan));
                row.add("nickName", fan.get("nickName"));
                row.add("createTime", follow.get("createTime"));
                row.add("brief", fan.get("brief"));
                list.add(row);
            }
            return list;
        });
    }

    /** The caller's own paper of that id, or null. */
    private static JsonObject own(Backend backend, JsonObject user, String paperId) {
        JsonObject paper = paperId == null ? null : backend.paper(paperId);
        return paper != null && paper.get("authorId").getAsString().equals(user.get("id").getAsString()) ? paper : null;
    }

    private static JsonObject paperOf(Backend backend, JsonObject topic) {
        for (JsonObject paper : backend.papers) {
            for (JsonElement item : paper.getAsJsonArray("topicList")) {
                if (item == topic) {
                    return paper;
                }
            }
        }
        return null;
    }

    /** Writes the form's values into the topic, or into a new one when it is null; its type follows from them. */
    private static JsonObject saveTopic(Backend backend, JsonObject topic, JsonObject form) {
        if (topic == null) {
            topic = new JsonObject();
            topic.addProperty("topicId", String.valueOf(backend.newId()));
            topic.addProperty("thumbNum", 0);
            topic.addProperty("collectNum", 0);
        }
        for (String key : new String[]{"brief", "briefImg", "tag", "analysis", "analysisImg"}) {
            topic.addProperty(key, text(form, key));
        }
        int hasOpts = has(form, "hasOpts") ? form.get("hasOpts").getAsInt() : 0;
        topic.addProperty("hasOpts", hasOpts);
        JsonArray opts = new JsonArray();
        int answers = 0;
        if (hasOpts == 1 && has(form, "opts")) {
            for (JsonElement item : form.getAsJsonArray("opts")) {
                JsonObject opt = new JsonObject();
                opt.addProperty("opName", text(item.getAsJsonObject(), "opName"));
                opt.addProperty("opContent", text(item.getAsJsonObject(), "opContent"));
                opt.addProperty("opImg", text(item.getAsJsonObject(), "opImg"));
                opt.addProperty("opType", has(item.getAsJsonObject(), "opType") ? item.getAsJsonObject().get("opType").getAsInt() : 1);
                int isAnswer = has(item.getAsJsonObject(), "isAnswer") ? item.getAsJsonObject().get("isAnswer").getAsInt() : 0;
                opt.addProperty("isAnswer", isAnswer);
                answers += isAnswer;
                opts.add(opt);
            }
        }
        topic.add("opts", opts);
        topic.addProperty("type", hasOpts == 1 ? (answers > 1 ? 2 : 1) : 3);
        topic.addProperty("petal", has(form, "petal") ? form.get("petal").getAsInt() : 0);
        topic.addProperty("sequence", has(form, "sequence") ? form.get("sequence").getAsInt() : 1);
        return topic;
    }

    private static void sort(JsonObject paper) {
        List<JsonObject> topics = new ArrayList<>();
        paper.getAsJsonArray("topicList").forEach(topic -> topics.add(topic.getAsJsonObject()));
        topics.sort(Comparator.comparingInt(topic -> topic.get("sequence").getAsInt()));
        paper.add("topicList", Backend.array(topics));
    }

    /** A topic as the app reads it: its petals under petalNum. */
    private static JsonObject shown(JsonObject topic) {
        JsonObject copy = topic.deepCopy();
        copy.add("petalNum", topic.get("petal"));
        return copy;
    }

    private static JsonObject find(JsonArray topics, String topicId) {
        for (JsonElement topic : topics) {
            if (topic.getAsJsonObject().get("topicId").getAsString().equals(topicId)) {
                return topic.getAsJsonObject();
            }
        }
        return null;
    }
}
