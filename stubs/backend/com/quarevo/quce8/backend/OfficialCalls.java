package com.quarevo.quce8.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The backend stand-in's calls for official quizzes: papers, categories, topics, results, analyses, the h5 fate test and paper search. */
class OfficialCalls {

    // The Home tab's categories: label and the typeId of their papers.
    static final String[][] CATEGORIES = {{"趣味", "1"}, {"性格", "2"}, {"命理", "3"}};

    // The eight trigrams by their lines from the bottom up (1 yang, 0 yin).
    static final Map<String, String> TRIGRAMS = Map.of("111", "乾（天）", "110", "兑（泽）", "101", "离（火）",
            "100", "震（雷）", "011", "巽（风）", "010", "坎（水）", "001", "艮（山）", "000", "坤（地）");

    // Fields of a paper that the app is not shown: its price in petals, its topics (with the correct answer and the
    // analysis) and its results (score bands {min, tag, desc, answerUrl}, or by the most chosen option {opName: band}).
    static final String[] HIDDEN = {"petal", "topics", "results"};

    private final Backend backend;
    // Results users took: userId, paperId, answer (topicId to option name, or the page's data).
    private final List<JsonObject> taken = new ArrayList<>();

    private OfficialCalls(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        OfficialCalls calls = new OfficialCalls(backend);
        calls.seed();
        backend.on("GET quce/test/op/type/v2", request -> {
            JsonArray list = new JsonArray();
            for (String[] category : "official".equals(request.param("channel")) ? CATEGORIES : new String[0][]) {
                JsonObject item = new JsonObject();
                item.addProperty("label", category[0]);
                item.addProperty("value", Integer.parseInt(category[1]));
                list.add(item);
            }
            return list;
        });
        backend.on("GET quce/test/op/recommend/paper/v2", request -> calls.shown(p -> true));
        backend.on("GET quce/test/op/paper", request -> calls.shown(p -> p.get("typeId").getAsString().equals(request.param("typeId"))));
        backend.on("POST quce/test/op/search", request -> {
            String word = request.param("word") == null ? "" : request.param("word").trim();
            return calls.shown(p -> p.get("title").getAsString().contains(word) || p.get("brief").getAsString().contains(word));
        });
        backend.on("GET quce/test/op/choose", calls::topics);
        backend.onUser("POST quce/test/op/result", calls::result);
        backend.on("POST quce/test/op/analysis", calls::analysis);
        for (JsonObject paper : backend.officials) {
            if (paper.get("type").getAsInt() == 2) {
                backend.onUser("POST quce/test/fate/answer/" + paper.get("id").getAsInt(),
                        (request, user) -> calls.fate(paper, request, user));
            }
        }
    }

    private void seed() {
        paper(10101, 0, 101, "AI测颜值", "拍张照，看看你的颜值打几分", 0);
        paper(10105, 0, 101, "AI明星脸", "你长得最像哪位明星", 0);
        JsonObject iq = paper(201, 1, 1, "智商大挑战", "三道题测出你的脑力", 10);
        iq.addProperty("hasAnalysis", 1);
        topic(iq, "1, 1, 2, 3, 5, 8, 下一个数是？", "B", "每个数是前两个数之和：5 + 8 = 13", "11", "13", "15");
        topic(iq, "一个正方形剪去一个角，还剩几个角？", "C", "斜着剪去一个角，原来的一个角变成两个，共 5 个角", "3", "4", "5");
        topic(iq, "小明的妈妈有三个孩子：大毛、二毛和谁？", "B", "题目里已经说了，是小明的妈妈", "三毛", "小明", "四毛");
        iq.getAsJsonArray("results").add(band(3, "最强大脑", "逻辑和观察力都在线，一道题也难不倒你"));
        iq.getAsJsonArray("results").add(band(2, "机智过人", "反应很快，偶尔会被陷阱绊一下"));
        iq.getAsJsonArray("results").add(band(0, "还需努力", "多留意题目里的陷阱，下次一定更好"));
        JsonObject color = paper(202, 1, 2, "性格色彩测试", "你是哪种颜色的性格", 5);
        topic(color, "周末你更想？", null, null, "和朋友出去热闹一下", "在家安静看书");
        topic(color, "做决定时你更看重？", null, null, "当下的感觉", "事情的道理");
        topic(color, "别人向你倾诉时，你会？", null, null, "陪着一起哭一起笑", "帮对方理清办法");
        color.add("results", new JsonObject());
        color.getAsJsonObject("results").add("A", band(0, "红色性格", "热情开朗，乐于表达，身边总是很热闹"));
        color.getAsJsonObject("results").add("B", band(0, "蓝色性格", "沉稳细致，善于思考，做事有条有理"));
        paper(301, 2, 3, "周易占卜", "摇六次卦，看看这件事的走向", 20);
    }

    private JsonObject paper(int id, int type, int typeId, String title, String brief, int petal) {
        JsonObject paper = new JsonObject();
        paper.addProperty("id", id);
        paper.addProperty("type", type);
        paper.addProperty("typeId", typeId);
        paper.addProperty("title", title);
        paper.addProperty("brief", brief);
        paper.addProperty("coverImg", picture("cover" + id));
        paper.addProperty("bgImg", picture("bg" + id));
        paper.addProperty("bgBtn", picture("btn" + id));
        paper.addProperty("showUseCnt", "0");
        paper.addProperty("isStandard", 0);
        paper.addProperty("hasAnalysis", 0);
        paper.addProperty("topicNum", 0);
        paper.addProperty("petal", petal);
        paper.add("topics", new JsonArray());
        paper.add("results", new JsonArray());
        backend.officials.add(paper);
        return paper;
    }

    /** A topic with text options A, B, C... and, for a scored paper, the correct option and its analysis. */
    private void topic(JsonObject paper, String title, String correct, String analysis, String... options) {
        JsonObject topic = new JsonObject();
        topic.addProperty("topicId", String.valueOf(backend.newId()));
        topic.addProperty("title", title);
        topic.addProperty("correct", correct);
        topic.addProperty("analysis", analysis);
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.length; i++) {
            JsonObject option = new JsonObject();
            option.addProperty("topicId", topic.get("topicId").getAsString());
            option.addProperty("opName", String.valueOf((char) ('A' + i)));
            option.addProperty("opContent", options[i]);
            option.addProperty("opType", 1);
            list.add(option);
        }
        topic.add("optionList", list);
        paper.getAsJsonArray("topics").add(topic);
        paper.addProperty("topicNum", paper.getAsJsonArray("topics").size());
    }

    private JsonObject band(int min, String tag, String desc) {
        JsonObject band = new JsonObject();
        band.addProperty("min", min);
        band.addProperty("tag", tag);
        band.addProperty("desc", desc);
        band.addProperty("answerUrl", picture("answer" + tag.hashCode()));
        return band;
    }

    /** A small picture in the file store, its colour from its name, and its URL. */
    private String picture(String name) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
            }
        }
        return backend.store("official/" + name + ".png", image);
    }

    private JsonObject find(String paperId) {
        return backend.officials.stream().filter(p -> p.get("id").getAsString().equals(paperId)).findFirst().orElse(null);
    }

    /** The papers that match, as the app sees them. */
    private JsonArray shown(Predicate<JsonObject> filter) {
        JsonArray list = new JsonArray();
        for (JsonObject paper : backend.officials) {
            if (filter.test(paper)) {
                JsonObject copy = paper.deepCopy();
                for (String hidden : HIDDEN) {
                    copy.remove(hidden);
                }
                list.add(copy);
            }
        }
        return list;
    }

    private Object topics(Backend.Request request) {
        JsonObject paper = find(request.param("paperId"));
        if (paper == null || paper.getAsJsonArray("topics").size() == 0) {
            return Backend.fail("4004", "测试不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : paper.getAsJsonArray("topics")) {
            JsonObject topic = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("title", topic.get("title").getAsString());
            item.addProperty("imgCnt", 0);
            item.add("optionList", topic.get("optionList"));
            list.add(item);
        }
        return list;
    }

    /** Takes the petals the paper costs from the caller, or gives the code that says why not. */
    private Backend.Reply pay(JsonObject user, JsonObject paper) {
        Backend.Reply refused = Backend.pay(user, paper.get("petal").getAsInt());
        if (refused == null) {
            paper.addProperty("showUseCnt", String.valueOf(paper.get("showUseCnt").getAsInt() + 1));
        }
        return refused;
    }

    private Object result(Backend.Request request, JsonObject user) {
        JsonObject form = request.json();
        JsonObject paper = find(form.get("paperId").getAsString());
        if (paper == null || paper.getAsJsonArray("topics").size() == 0) {
            return Backend.fail("4004", "测试不存在");
        }
        Backend.Reply refused = pay(user, paper);
        if (refused != null) {
            return refused;
        }
        JsonObject answers = new JsonObject();
        for (JsonElement answer : form.getAsJsonArray("answer")) {
            answers.add(answer.getAsJsonObject().get("topicId").getAsString(), answer.getAsJsonObject().get("answer"));
        }
        JsonObject band = outcome(paper, answers);
        JsonObject record = new JsonObject();
        record.addProperty("userId", user.get("id").getAsString());
        record.addProperty("paperId", paper.get("id").getAsString());
        record.add("answer", answers);
        taken.add(record);

        JsonObject data = new JsonObject();
        data.addProperty("isStandard", paper.get("results").isJsonArray() ? 2 : 1);
        data.addProperty("tag", band.get("tag").getAsString());
        data.addProperty("answerUrl", band.get("answerUrl").getAsString());
        data.addProperty("answerDesc", band.get("desc").getAsString());
        data.addProperty("hasAnalysis", paper.get("hasAnalysis").getAsInt());
        return data;
    }

    /** The result band the answers earn: by the number of correct answers, or by the most chosen option. */
    private JsonObject outcome(JsonObject paper, JsonObject answers) {
        JsonArray topics = paper.getAsJsonArray("topics");
        if (paper.get("results").isJsonArray()) {
            int score = 0;
            for (JsonElement topic : topics) {
                JsonElement answer = answers.get(topic.getAsJsonObject().get("topicId").getAsString());
                if (answer != null && answer.getAsString().equals(topic.getAsJsonObject().get("correct").getAsString())) {
                    score++;
                }
            }
            for (JsonElement band : paper.getAsJsonArray("results")) {
                if (score >= band.getAsJsonObject().get("min").getAsInt()) {
                    JsonObject result = band.getAsJsonObject().deepCopy();
                    result.addProperty("desc", "答对 " + score + "/" + topics.size() + " 题，" + result.get("desc").getAsString());
                    return result;
                }
            }
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        paper.getAsJsonObject("results").keySet().forEach(name -> counts.put(name, 0));
        answers.entrySet().forEach(answer -> counts.computeIfPresent(answer.getValue().getAsString(), (name, n) -> n + 1));
        String most = counts.entrySet().stream().max((a, b) -> a.getValue() - b.getValue()).get().getKey();
        return paper.getAsJsonObject("results").getAsJsonObject(most);
    }

    /** The analysis of the caller's last answers to the paper, a row per topic. */
    private Object analysis(Backend.Request request) {
        JsonObject paper = find(request.json().get("paperId").getAsString());
        JsonObject user = backend.user(request);
        if (paper == null || paper.get("hasAnalysis").getAsInt() == 0) {
            return Backend.fail("4004", "该测试没有解析");
        }
        JsonObject last = null;
        for (JsonObject record : taken) {
            if (user != null && record.get("userId").getAsString().equals(user.get("id").getAsString())
                    && record.get("paperId").getAsString().equals(paper.get("id").getAsString())) {
                last = record;
            }
        }
        if (last == null) {
            return Backend.fail("4004", "请先完成测试");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : paper.getAsJsonArray("topics")) {
            JsonObject topic = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("correctAnswer", topic.get("correct").getAsString());
            row.add("yourAnswer", last.getAsJsonObject("answer").get(topic.get("topicId").getAsString()));
            row.addProperty("imgCnt", 0);
            row.addProperty("content", topic.get("analysis").getAsString());
            list.add(row);
        }
        return list;
    }

    /**
     * The h5 fate test: the page sends {"yao":[six lines from the bottom up, each 6 to 9]} as it cast them; the
     * answer names the trigrams of the cast, its moving lines (6 and 9) and the trigrams they turn it into.
     */
    private Object fate(JsonObject paper, Backend.Request request, JsonObject user) {
        JsonArray yao = request.json().getAsJsonArray("yao");
        if (yao == null || !yao.toString().matches("\\[[6-9](,[6-9]){5}]")) {
            return Backend.fail("4002", "卦象不完整");
        }
        Backend.Reply refused = pay(user, paper);
        if (refused != null) {
            return refused;
        }
        StringBuilder cast = new StringBuilder();
        StringBuilder turned = new StringBuilder();
        List<String> moving = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            int line = yao.get(i).getAsInt();
            cast.append(line % 2);
            turned.append(line == 6 || line == 9 ? 1 - line % 2 : line % 2);
            if (line == 6 || line == 9) {
                moving.add(String.valueOf(i + 1));
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("userId", user.get("id").getAsString());
        record.addProperty("paperId", paper.get("id").getAsString());
        record.add("answer", yao);
        taken.add(record);

        JsonArray content = new JsonArray();
        content.add("本卦$$" + trigrams(cast.toString()));
        content.add("动爻$$" + (moving.isEmpty() ? "无动爻，以本卦为断" : "第 " + String.join("、", moving) + " 爻"));
        content.add("变卦$$" + trigrams(turned.toString()));
        JsonObject data = new JsonObject();
        data.addProperty("title", paper.get("title").getAsString() + "：上" + TRIGRAMS.get(cast.substring(3)).charAt(0)
                + "下" + TRIGRAMS.get(cast.substring(0, 3)).charAt(0));
        data.add("content", content);
        return data;
    }

    /** The upper and lower trigram of six lines, on two lines joined by a literal \n as the app reads it. */
    private static String trigrams(String lines) {
        return "上卦 " + TRIGRAMS.get(lines.substring(3)) + "\\n下卦 " + TRIGRAMS.get(lines.substring(0, 3));
    }
}
