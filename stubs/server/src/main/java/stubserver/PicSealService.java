package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor API's picture seals (MyUrl addImage/queryImage/deleteImage/
 * updateImageSealCount, the reader's upPicUrl and downurl): a user's (passCode) named seal pictures,
 * POST forms, answers {status, msg[, data]} with status 0 when done. In memory.
 */
class PicSealService implements HttpHandler {

    static final String PREFIX = "/yizhengqian/interface/v1/sealImage/";

    private final AccountService.Users users;
    private final List<Map<String, Object>> pictures = new ArrayList<>();
    private long nextId = 1;

    PicSealService(AccountService.Users users) {
        this.users = users;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String reply = answer(ex.getRequestURI().getPath().substring(PREFIX.length()), f);
        byte[] out = (reply == null ? "<html><body>404</body></html>" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply == null ? "text/html" : "application/json; charset=UTF-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String answer(String op, Map<String, String> f) {
        AccountService.User u = users.byPassCode(f.get("passCode"));
        if (u == null)
            return reply(1, "请重新登录", null);
        switch (op) {
            case "addImage": {
                String name = f.get("sealName"), image = f.get("b64Image");
                if (name == null || name.trim().isEmpty() || image == null || image.isEmpty())
                    return reply(1, "印章名称或图片为空", null);
                try {
                    Base64.getMimeDecoder().decode(image);
                } catch (IllegalArgumentException e) {
                    return reply(1, "图片不是Base64", null);
                }
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("id", String.valueOf(nextId++));
                p.put("userId", u.userId);
                p.put("sealName", name);
                p.put("b64Image", image);
                p.put("createDate", System.currentTimeMillis());
                p.put("sealCount", 0);
                pictures.add(p);
                return reply(0, "新办成功", null);
            }
            case "query": {
                List<Map<String, Object>> data = new ArrayList<>();
                for (Map<String, Object> p : pictures)
                    if (p.get("userId").equals(u.userId)) {
                        Map<String, Object> row = new LinkedHashMap<>(p);
                        row.remove("userId");
                        data.add(row);
                    }
                return reply(0, "", data);
            }
            case "delete":
            case "updateImageSealCount": {
                Map<String, Object> p = mine(u, f.get("id"));
                if (p == null)
                    return reply(1, "没有此印章图片", null);
                if (op.equals("delete"))
                    pictures.remove(p);
                else
                    p.put("sealCount", (Integer) p.get("sealCount") + 1);
                return reply(0, "", null);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> mine(AccountService.User u, String id) {
        for (Map<String, Object> p : pictures)
            if (p.get("userId").equals(u.userId) && p.get("id").equals(id))
                return p;
        return null;
    }

    private static String reply(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        if (data != null)
            m.put("data", data);
        return AccountService.json(m);
    }
}
