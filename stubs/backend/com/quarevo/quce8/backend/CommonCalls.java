package com.quarevo.quce8.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/** The backend stand-in's calls shared by several screens: interest tags and the file store's upload signatures. */
class CommonCalls {

    static final String[][] TAGS = {
            {"性格", "内向|外向|理性|感性"},
            {"情感", "恋爱|友情|亲情"},
            {"趣味", "脑洞|知识|星座|动漫"},
    };

    static void register(Backend backend) {
        backend.on("GET quce/common/tags", request -> {
            JsonArray list = new JsonArray();
            for (String[] category : TAGS) {
                JsonObject item = new JsonObject();
                item.addProperty("cateName", category[0]);
                item.addProperty("tags", category[1]);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("tagsList", list);
            return data;
        });
        backend.on("POST quce/common/tags/update", request -> {
            backend.deviceTags.put(request.headers.get("devid"), request.param("tags"));
            return null;
        });

        Backend.Call signature = request -> {
            String dir = request.query.getOrDefault("dirPref", "quce/ai/");
            String policy = Base64.getEncoder().encodeToString(
                    ("{\"dir\":\"" + dir + "\"}").getBytes(StandardCharsets.UTF_8));
            String sign = UUID.randomUUID().toString().replace("-", "");
            backend.signatures.put(sign, dir);
            JsonObject data = new JsonObject();
            data.addProperty("dir", dir);
            data.addProperty("policy", policy);
            data.addProperty("signature", sign);
            data.addProperty("accessid", "stand-in");
            data.addProperty("host", backend.url("/files"));
            return data;
        };
        // Both for signed-in users only.
        backend.onUser("GET quce/user/file/signature", (request, user) -> signature.handle(request));
        backend.onUser("GET file/signature", (request, user) -> signature.handle(request));
    }
}
