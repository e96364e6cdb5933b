package com.quarevo.quce8.backend;

import static com.quarevo.quce8.backend.Backend.now;
import static com.quarevo.quce8.backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend stand-in's calls for accounts: sms codes, phone and third-party login, profiles, messages, feedback,
 * upgrade check, and the WeChat and QQ sign-in APIs. The state lives here, beside the shared state of {@link Backend}.
 */
public class AccountCalls {

    // (Concurrent collections: tests read and add beside the server's threads.)
    // The sms code last sent to each phone; the stand-in is the sms gateway too, so it writes each code to its log.
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    // Users by their third-party id: "wx:" or "qq:" + openid -> user id.
    public static final Map<String, String> thirdUsers = new ConcurrentHashMap<>();
    // Messages to users: {id, userId, title, content, author, createTime}.
    public static final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    // Feedback posted from the app's feedback screen: {userId, contact, brief, createTime}.
    public static final List<JsonObject> feedbackPosts = new CopyOnWriteArrayList<>();
    // The app's releases, oldest first: {appVersion, platform, isEnable, isForceUpgrade, upgradeBrief, packageUrl}.
    public static final List<JsonObject> releases = new CopyOnWriteArrayList<>();
    // The sign-in services' side: what the WeChat app (a one-time code, then an access token) or the QQ app (an
    // access token) holds once its user agrees to sign in to this app, each standing for {service, openid, nickname,
    // headUrl}.
    private static final Map<String, JsonObject> signInGrants = new ConcurrentHashMap<>();

    private static final SecureRandom random = new SecureRandom();

    static void register(Backend backend) {
        releases.add(release(backend, "1.0.0", ""));

        backend.on("GET quce/login/sms/verify/code", request -> {
            String phone = request.param("phone");
            if (phone == null || phone.isEmpty()) {
                return Backend.fail("4005", "请输入手机号");
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(phone, code);
            System.out.println("sms to " + phone + ": 验证码 " + code);
            return null;
        });
        backend.on("POST quce/login/phone", request -> {
            String phone = request.param("phone");
            if (!codeMatches(phone, request.param("verifyCode"))) {
                return Backend.fail("4006", "验证码错误");
            }
            smsCodes.remove(phone);
            JsonObject user = byAccount(backend, phone);
            if (user == null) {
                user = backend.addUser(phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            }
            return profile(backend, user);
        });
        for (String type : new String[]{"wx", "qq"}) {
            backend.on("POST quce/login/third/" + type, request -> {
                String thirdId = request.param("thirdId");
                if (thirdId == null || thirdId.isEmpty()) {
                    return Backend.fail("4002", "登录失败");
                }
                String userId = thirdUsers.get(type + ":" + thirdId);
                JsonObject user = userId == null ? null : backend.users.get(userId);
                if (user == null) {
                    // No phone yet: the app asks the user to bind one.
                    user = backend.addUser("", request.param("nickName"));
                    String headUrl = request.param("headUrl");
                    if (headUrl != null && !headUrl.isEmpty()) {
                        user.addProperty("headUrl", headUrl);
                    }
                    thirdUsers.put(type + ":" + thirdId, user.get("id").getAsString());
                }
                return profile(backend, user);
            });
        }
        backend.onUser("POST quce/user/phone/perfect", (request, user) -> {
            String phone = request.param("phone");
            if (!codeMatches(phone, request.param("verifyCode"))) {
                return Backend.fail("4006", "验证码错误");
            }
            JsonObject owner = byAccount(backend, phone);
            if (owner != null && owner != user) {
                return Backend.fail("4010", "该手机号已绑定");
            }
            smsCodes.remove(phone);
            user.addProperty("account", phone);
            return null;
        });

        backend.onUser("GET quce/user/mine/info", (request, user) -> profile(backend, user));
        backend.onUser("POST quce/user/mine/update", (request, user) -> {
            user.addProperty("nickName", request.param("nickname"));
            user.addProperty("brief", request.param("brief"));
            if (request.param("headUrl") != null) {
                user.addProperty("headUrl", request.param("headUrl"));
            }
            return null;
        });
        // The token is the user's id, which the app forgets.
        backend.onUser("POST quce/user/logout", (request, user) -> null);

        // Newest first, after lastId when it is given.
        backend.on("GET quce/common/my/message", request -> {
            JsonObject user = backend.user(request);
            JsonArray list = new JsonArray();
            if (user != null) {
                for (JsonObject message : Backend.page(Backend.newestBefore(messages, "userId", user,
                        request.param("lastId")), "id", null, request.limit(10))) {
                    JsonObject item = message.deepCopy();
                    item.remove("userId");
                    list.add(item);
                }
            }
            return list;
        });

        backend.on("POST feedback/post", request -> {
            String brief = request.param("brief");
            if (brief == null || brief.isEmpty()) {
                return Backend.fail("4003", "请填写您的意见或建议");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", request.param("userId"));
            feedback.addProperty("contact", request.param("contact"));
            feedback.addProperty("brief", brief);
            feedback.addProperty("createTime", now());
            feedbackPosts.add(feedback);
            return null;
        });

        backend.on("GET upgrade/check", request -> {
            if (releases.isEmpty()) {
                return Backend.fail("4004", "暂无版本信息");
            }
            JsonObject newest = releases.get(releases.size() - 1);
            JsonObject data = new JsonObject();
            boolean upgrade = compare(newest.get("appVersion").getAsString(), request.param("version")) > 0;
            data.addProperty("upgrade", upgrade);
            if (upgrade) {
                data.add("newInfo", newest);
            }
            return data;
        });

        // WeChat's sign-in API: the code the WeChat app got is exchanged once for an access token and the openid,
        // which then give the user's profile. Errors come as {errcode, errmsg}.
        backend.on("GET wx/sns/oauth2/access_token", request -> {
            // WeChat's real access_token call also requires appid, secret and
            // grant_type=authorization_code and rejects a wrong app id or secret; this stub reads
            // only the code, so any app id or secret is accepted.
            JsonObject grant = signInGrants.remove(request.param("code"));
            if (grant == null || !"wx-code".equals(grant.get("service").getAsString())) {
                return wxError(40029, "invalid code");
            }
            String token = grant("wx", grant.get("openid").getAsString(), grant.get("nickname").getAsString(),
                    grant.get("headUrl").getAsString());
            // WeChat's real reply also carries a refresh_token, and WeChat lets the access token
            // lapse after expires_in seconds; this stub gives no refresh_token, and its tokens
            // stay valid for as long as the process runs.
            JsonObject data = new JsonObject();
            data.addProperty("access_token", token);
            data.addProperty("expires_in", 7200);
            data.addProperty("openid", grant.get("openid").getAsString());
            data.addProperty("scope", "snsapi_userinfo");
            return data;
        });
        backend.on("GET wx/sns/userinfo", request -> {
            JsonObject grant = signInGrants.get(request.param("access_token"));
            if (grant == null || !"wx".equals(grant.get("service").getAsString())
                    || !grant.get("openid").getAsString().equals(request.param("openid"))) {
                return wxError(40001, "invalid credential, access_token is invalid or not latest");
            }
            // WeChat's real userinfo reply also carries fields such as sex, province, city,
            // country and privilege; this stub gives only openid, nickname and headimgurl.
            JsonObject data = new JsonObject();
            data.addProperty("openid", grant.get("openid").getAsString());
            data.addProperty("nickname", grant.get("nickname").getAsString());
            data.addProperty("headimgurl", grant.get("headUrl").getAsString());
            return data;
        });
        // QQ's user-info API: {ret: 0, nickname, figureurl_qq_2}, or another ret with msg.
        backend.on("GET qq/user/get_user_info", request -> {
            // QQ's real get_user_info also requires oauth_consumer_key, the app id, and checks it;
            // this stub ignores that parameter and checks only the access token and the openid.
            JsonObject grant = signInGrants.get(request.param("access_token"));
            JsonObject data = new JsonObject();
            if (grant == null || !"qq".equals(grant.get("service").getAsString())
                    || !grant.get("openid").getAsString().equals(request.param("openid"))) {
                data.addProperty("ret", 100016);
                data.addProperty("msg", "access token check failed");
                return data;
            }
            // QQ's real reply on success carries more fields, such as gender and the other
            // figureurl sizes; this stub gives only ret, msg, nickname and figureurl_qq_2.
            data.addProperty("ret", 0);
            data.addProperty("msg", "");
            data.addProperty("nickname", grant.get("nickname").getAsString());
            data.addProperty("figureurl_qq_2", grant.get("headUrl").getAsString());
            return data;
        });
    }

    /**
     * What the sign-in service hands the WeChat app ("wx-code": a one-time code) or the QQ app ("qq": an access
     * token) when the user of that openid agrees to sign in to this app.
     */
    public static String grant(String service, String openid, String nickname, String headUrl) {
        JsonObject grant = new JsonObject();
        grant.addProperty("service", service);
        grant.addProperty("openid", openid);
        grant.addProperty("nickname", nickname);
        grant.addProperty("headUrl", headUrl);
        String key = UUID.randomUUID().toString().replace("-", "");
        signInGrants.put(key, grant);
        return key;
    }

    /** A message from the operator to a user. */
    public static JsonObject sendMessage(Backend backend, String userId, String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", backend.newId());
        message.addProperty("userId", userId);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("author", "官方");
        message.addProperty("createTime", now());
        messages.add(message);
        return message;
    }

    /** A release of the app, its package (the stand-in's) kept in the file store. */
    public static JsonObject release(Backend backend, String version, String brief) {
        String key = "app/quce8-" + version + ".apk";
        synchronized (backend) {
            backend.files.put(key, ("quce8 " + version).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject release = new JsonObject();
        release.addProperty("appVersion", version);
        release.addProperty("platform", "android");
        release.addProperty("isEnable", 1);
        release.addProperty("isForceUpgrade", 0);
        release.addProperty("upgradeBrief", brief);
        release.addProperty("packageUrl", backend.url("/files/" + key));
        return release;
    }

    private static boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    private static JsonObject byAccount(Backend backend, String account) {
        return backend.users.values().stream()
                .filter(user -> account.equals(text(user, "account"))).findFirst().orElse(null);
    }

    /** The user as the app reads it, with their counts (Backend.counts). */
    static JsonObject profile(Backend backend, JsonObject user) {
        JsonObject profile = user.deepCopy();
        backend.counts(user.get("id").getAsString()).entrySet().forEach(count -> profile.add(count.getKey(),
                count.getValue()));
        return profile;
    }

    private static JsonObject wxError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errcode", code);
        error.addProperty("errmsg", message);
        return error;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
