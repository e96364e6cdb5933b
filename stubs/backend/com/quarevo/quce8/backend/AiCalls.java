package com.quarevo.quce8.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's calls for the AI photo tests: analyses computed from the uploaded file's bytes, and their
 * report images. A plain stand-in for the face services: a face is a patch of skin-coloured pixels, and the figures
 * of each face are drawn from a generator seeded with the photo's digest, so the same photo always gives the same
 * result. Result and report pictures are made from the photos and kept in the file store.
 */
class AiCalls {

    /** Petals one analysis costs. */
    static final int COST = 10;
    // The figures of a face: list name, lowest and highest value (gender 0 female, 1 male).
    static final Object[][] FIGURES = {{"genderList", 0, 1}, {"ageList", 12, 60}, {"beautyList", 55, 98},
            {"expressions", 0, 1}, {"hatList", 0, 1}, {"masks", 0, 2}, {"glasses", 0, 3}};
    static final String[] STYLES = {"anime", "3d", "handdrawn", "sketch", "sumiao", "artstyle"};
    // The stars to look alike: name and the background colour of the portrait made for them.
    static final Object[][] STARS = {{"林星河", 0x3060C0}, {"苏晚晴", 0x8040C0}, {"陈一鸣", 0x40A060},
            {"周若雪", 0xF0F0F0}};

    static void register(Backend backend) throws IOException {
        // The photo of each multi-face result by the result's id, for its report.
        Map<String, String> contests = new HashMap<>();
        List<String> starUrls = new ArrayList<>();
        for (int i = 0; i < STARS.length; i++) {
            BufferedImage portrait = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = portrait.createGraphics();
            g.setColor(new Color((Integer) STARS[i][1]));
            g.fillRect(0, 0, 200, 200);
            g.setColor(new Color(0xE8B894));
            g.fillOval(50, 30, 100, 130);
            g.dispose();
            starUrls.add(store(backend, "star", portrait));
        }

        backend.onUser("GET quce/test/ai/face/recognition", (request, user) -> {
            Object got = photo(backend, user, request.param("ossUrl"), true);
            if (!(got instanceof Photo)) {
                return got;
            }
            Photo photo = (Photo) got;
            return photo.charge(figures(photo, FIGURES.length));
        });
        backend.onUser("GET quce/test/ai/multi/face/recognition", (request, user) -> {
            String picUrl = request.param("picUrl");
            Object got = photo(backend, user, picUrl, true);
            if (!(got instanceof Photo)) {
                return got;
            }
            Photo photo = (Photo) got;
            JsonObject data = figures(photo, 3);
            String id = String.valueOf(backend.newId());
            data.addProperty("id", id);
            contests.put(id, picUrl);
            return photo.charge(data);
        });
        backend.on("GET quce/test/ai/multi/face/recognition/share", request -> {
            String picUrl = contests.get(request.param("id"));
            return picUrl == null ? Backend.fail("4004", "比拼结果不存在") : report(backend, picture(backend, picUrl));
        });
        backend.on("POST quce/test/ai/face/report/v2", request -> {
            JsonObject info = request.json().getAsJsonObject("reportInfo");
            return report(backend, picture(backend, info == null ? null : info.get("head").getAsString()));
        });

        backend.onUser("POST quce/test/ai/face/similar", (request, user) -> {
            String portrait = request.param("portrait");
            if (!"star".equals(request.param("type"))) {
                return Backend.fail("4000", "不支持的类型");
            }
            Object got = photo(backend, user, portrait, false);
            if (!(got instanceof Photo)) {
                return got;
            }
            Photo photo = (Photo) got;
            JsonObject data = new JsonObject();
            data.addProperty("portrait", portrait);
            if (photo.faces == 0) {
                data.add("similarFaceList", JsonNull.INSTANCE);
                return data;
            }
            // The star whose portrait's mean colour is nearest the photo's; similarity falls with the distance.
            int[] mean = mean(photo.image);
            int best = 0;
            double bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < starUrls.size(); i++) {
                int[] star = mean(picture(backend, starUrls.get(i)));
                double distance = Math.sqrt(Math.pow(mean[0] - star[0], 2) + Math.pow(mean[1] - star[1], 2)
                        + Math.pow(mean[2] - star[2], 2));
                if (distance < bestDistance) {
                    best = i;
                    bestDistance = distance;
                }
            }
            JsonObject face = new JsonObject();
            face.addProperty("name", (String) STARS[best][0]);
            face.addProperty("similarVal", Math.round(99 - bestDistance * 60 / 442) + "%");
            face.addProperty("faceUrl", starUrls.get(best));
            JsonArray list = new JsonArray();
            list.add(face);
            data.add("similarFaceList", list);
            return photo.charge(data);
        });
        backend.on("POST quce/test/ai/face/similar/share", request ->
                report(backend, picture(backend, request.param("originHead")),
                        picture(backend, request.param("resultHead"))));

        backend.onUser("POST quce/test/ai/human/style/generate/v2", (request, user) -> {
            int style = List.of(STYLES).indexOf(request.param("type"));
            if (style < 0) {
                return Backend.fail("4000", "请选择生成类型");
            }
            Object got = photo(backend, user, request.param("ossUrl"), true);
            if (!(got instanceof Photo)) {
                return got;
            }
            Photo photo = (Photo) got;
            // 铅笔 and 素描 give grey tones; the other styles fewer colour levels each.
            BufferedImage image = filter(photo.image, (rgb, out) -> {
                int grey = (rgb[0] * 30 + rgb[1] * 59 + rgb[2] * 11) / 100;
                int step = 256 / (2 + style);
                for (int c = 0; c < 3; c++) {
                    out[c] = style == 3 || style == 4 ? grey : Math.min(255, rgb[c] / step * step + step / 2);
                }
            });
            JsonObject data = new JsonObject();
            data.addProperty("imageUrl", store(backend, "portrait", image));
            return photo.charge(data);
        });
        backend.on("POST quce/test/ai/human/style/generate/v2/share", request ->
                report(backend, picture(backend, request.param("originUrl")),
                        picture(backend, request.param("imageUrl"))));

        backend.onUser("POST quce/test/ai/face/change", (request, user) -> {
            String age = request.param("age");
            if (age == null || Long.parseLong(age) <= 0) {
                return Backend.fail("4000", "请选择变换年龄");
            }
            Object got = photo(backend, user, request.param("originUrl"), true);
            if (!(got instanceof Photo)) {
                return got;
            }
            Photo photo = (Photo) got;
            // The older the target age, the greyer and paler the picture.
            double fade = Math.min(Long.parseLong(age), 90) / 100.0;
            BufferedImage image = filter(photo.image, (rgb, out) -> {
                int grey = (rgb[0] * 30 + rgb[1] * 59 + rgb[2] * 11) / 100;
                for (int c = 0; c < 3; c++) {
                    out[c] = (int) (rgb[c] * (1 - fade) + Math.min(255, grey + 40) * fade);
                }
            });
            JsonObject data = new JsonObject();
            data.addProperty("imageUrl", store(backend, "age", image));
            return photo.charge(data);
        });
        backend.on("POST quce/test/ai/face/change/share", request ->
                report(backend, picture(backend, request.param("originUrl")),
                        picture(backend, request.param("resultUrl"))));

        backend.on("POST log/app/event", request -> null);
    }

    /** The caller's photo for an analysis that costs petals. */
    static class Photo {
        final JsonObject user;
        final byte[] bytes;
        final BufferedImage image;
        final int faces;

        Photo(JsonObject user, byte[] bytes, BufferedImage image) {
            this.user = user;
            this.bytes = bytes;
            this.image = image;
            this.faces = faces(image);
        }

        /** Takes the petals for the analysis, giving back its data. */
        JsonObject charge(JsonObject data) {
            Backend.pay(user, COST);
            return data;
        }
    }

    /**
     * The user's photo at that file store URL, or the reply refusing it: too few petals, no such picture, or no face
     * where one is needed.
     */
    static Object photo(Backend backend, JsonObject user, String url, boolean faceNeeded) throws IOException {
        Backend.Reply lacking = Backend.lacking(user, COST);
        if (lacking != null) {
            return lacking;
        }
        BufferedImage image = picture(backend, url);
        if (image == null) {
            return Backend.fail("4004", "图片不存在");
        }
        Photo photo = new Photo(user, stored(backend, url), image);
        return faceNeeded && photo.faces == 0 ? Backend.fail("4002", "未检测到人脸，请换一张照片") : photo;
    }

    static byte[] stored(Backend backend, String url) {
        String prefix = backend.url("/files/");
        return url != null && url.startsWith(prefix) ? backend.files.get(url.substring(prefix.length())) : null;
    }

    /** The picture kept under that file store URL, or null. */
    static BufferedImage picture(Backend backend, String url) throws IOException {
        byte[] bytes = stored(backend, url);
        return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /** Keeps the picture as a PNG in the file store, giving its URL. */
    static String store(Backend backend, String dir, BufferedImage image) {
        return backend.store("quce/ai/" + dir + "/" + backend.newId() + ".png", image);
    }

    /** A report: the pictures side by side, 300 px high, on a white card kept in the file store; data {url}. */
    static Object report(Backend backend, BufferedImage... pictures) throws IOException {
        int width = 20;
        for (BufferedImage picture : pictures) {
            if (picture == null) {
                return Backend.fail("4004", "图片不存在");
            }
            width += picture.getWidth() * 300 / picture.getHeight() + 20;
        }
        BufferedImage card = new BufferedImage(width, 340, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = card.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, 340);
        int x = 20;
        for (BufferedImage picture : pictures) {
            int w = picture.getWidth() * 300 / picture.getHeight();
            g.drawImage(picture, x, 20, w, 300, null);
            x += w + 20;
        }
        g.dispose();
        JsonObject data = new JsonObject();
        data.addProperty("url", store(backend, "report", card));
        return data;
    }

    /**
     * The faces in a picture: each 4-connected patch of skin-coloured pixels covering at least 1/500 of it.
     */
    static int faces(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        boolean[] seen = new boolean[w * h];
        ArrayDeque<Integer> patch = new ArrayDeque<>();
        int faces = 0;
        for (int start = 0; start < w * h; start++) {
            if (seen[start] || !skin(image.getRGB(start % w, start / w))) {
                continue;
            }
            seen[start] = true;
            patch.add(start);
            int size = 0;
            while (!patch.isEmpty()) {
                int p = patch.poll();
                size++;
                int x = p % w;
                int y = p / w;
                for (int n : new int[]{x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1,
                        y < h - 1 ? p + w : -1}) {
                    if (n >= 0 && !seen[n] && skin(image.getRGB(n % w, n / w))) {
                        seen[n] = true;
                        patch.add(n);
                    }
                }
            }
            if (size * 500L >= (long) w * h) {
                faces++;
            }
        }
        return faces;
    }

    /** The usual RGB rule for skin in daylight. */
    static boolean skin(int rgb) {
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int b = rgb & 0xff;
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r > b;
    }

    /** The first `count` figures of each face, from a generator seeded with the photo's SHA-256. */
    static JsonObject figures(Photo photo, int count) throws Exception {
        Random random = new Random(ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(photo.bytes)).getLong());
        JsonObject data = new JsonObject();
        data.addProperty("faceCount", photo.faces);
        for (int f = 0; f < count; f++) {
            data.add((String) FIGURES[f][0], new JsonArray());
        }
        for (int face = 0; face < photo.faces; face++) {
            for (int f = 0; f < count; f++) {
                int low = (Integer) FIGURES[f][1];
                data.getAsJsonArray((String) FIGURES[f][0]).add(low + random.nextInt((Integer) FIGURES[f][2] - low + 1));
            }
        }
        return data;
    }

    /** The mean red, green and blue of a picture. */
    static int[] mean(BufferedImage image) {
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += rgb >> 16 & 0xff;
                sum[1] += rgb >> 8 & 0xff;
                sum[2] += rgb & 0xff;
            }
        }
        long n = (long) image.getWidth() * image.getHeight();
        return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    interface PixelFilter {
        void apply(int[] rgb, int[] out);
    }

    /** A new picture with the filter applied to every pixel. */
    static BufferedImage filter(BufferedImage image, PixelFilter filter) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[3];
        int[] out = new int[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                rgb[0] = p >> 16 & 0xff;
                rgb[1] = p >> 8 & 0xff;
                rgb[2] = p & 0xff;
                filter.apply(rgb, out);
                result.setRGB(x, y, out[0] << 16 | out[1] << 8 | out[2]);
            }
        }
        return result;
    }
}
