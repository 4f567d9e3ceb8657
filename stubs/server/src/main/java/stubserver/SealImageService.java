package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor API's seal endpoints of the signing module's seal tab
 * (MyUrl.getBaseIp() + "interface/v1/" mseal/*, cvt/seal; its sealImage/* are PicSealService's): form
 * POSTs (getSealAuth1 a GET), answers {status, msg[, data]}, status 0 when done; a wrong passCode gets 1
 * "登录失败，请重新登录". Kept in memory: seals saved to an account, authorisations, use records.
 * <ul>
 * <li>mseal/saveSeal.do (sealName, picPath, sealType.id, sealSN, sealBase64, deviceSN, certCN,
 * sealAuthId): the seal is the user's (a known SN is updated). mseal/getSealDetailByUser (certCn)
 * -> data {sealDetailList [{sealName, sealSn, picPath, sealId, certCn, sealDetailId}]}.
 * mseal/getNeedDeleteSealSN (sn) -> data = JSON array text of the user's seals with that SN;
 * mseal/deleteSeal (sn) removes them and their authorisations.</li>
 * <li>mseal/sealAuth (seal.id, toUser.name, toUser.phoneNumber, authCode, authStart, authEnd
 * yyyy-MM-dd, tSealDetail.id): the seal authorised to a registered user. mseal/getMySealAuth.do
 * (pageNum from 1, pageSize) -> total, data [{id, status, authEnd, seal {id, picPath}, toUser {id,
 * name}, tSealDetail {useCount}}]; mseal/updateSealAuthStatus (status 1 on, 0 off, id).
 * GET mseal/getSealAuth1 (passCode, deviceSN, pageNum, pageSize) -> data {sealAuthList [{authEnd,
 * companyName, sealDetailAuthList [{sealSn}]}]}: the seals authorised to me, on and in date, by
 * granting user.</li>
 * <li>mseal/saveSealAuthLog (user.id, sealSN | sealImageId, sealFileName): a use of a seal (an
 * authorised seal only while its authorisation is on and in date); mseal/getSealAuthLog.do (sealSN,
 * sealId, toUserId, sealAuthId, sealImageId) -> data [{sealFileName, sealDate, name}];
 * mseal/getSealCountBySn (sealSN "[a, b, -1]") -> data "uses of a,uses of b,0".</li>
 * <li>cvt/seal (multipart file, color "0" red or "1" black, cut "1" = crop to the ink, sealWidth,
 * sealHeight): light pixels made transparent, the ink recoloured, scaled to fit the size -> status 0,
 * data {sealPath}; an image that already has transparency is only scaled (status 1). GET baseIp +
 * sealPath gives the PNG.</li>
 * </ul>
 */
class SealImageService implements HttpHandler {
    static final String MSEAL = SignTaskService.V1 + "mseal/";
    static final String CVT = SignTaskService.V1 + "cvt/seal";
    private static final String RELOGIN = "登录失败，请重新登录";

    private final AccountService.Users users;
    private final List<Map<String, Object>> seals = new ArrayList<>();
    private final List<Map<String, Object>> auths = new ArrayList<>();
    private final List<Map<String, Object>> logs = new ArrayList<>();
    private final Map<String, byte[]> converted = new HashMap<>();
    private long next = 1;

    SealImageService(AccountService.Users users) {
        this.users = users;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object reply;
        String type = "application/json; charset=UTF-8";
        try {
            ApiRequest r = new ApiRequest(ex);
            if (r.path.startsWith(CVT + "/") && r.method.equals("GET")) {
                reply = converted(r.path.substring(CVT.length() + 1));
                type = "image/png";
            } else {
                reply = answer(r);
            }
        } catch (Exception e) {
            reply = ApiRequest.answer(1, "请求有误: " + e);
        }
        ApiRequest.send(ex, reply, type);
    }

    private synchronized byte[] converted(String name) {
        return converted.get(name);
    }

    private synchronized String answer(ApiRequest r) throws Exception {
        if (r.path.equals(CVT)) {
            return convert(r);
        }
        AccountService.User u = users.byPassCode(r.get("passCode"));
        if (u == null) {
            return ApiRequest.answer(1, RELOGIN);
        }
        String path = "mseal/" + r.path.substring(MSEAL.length());
        switch (path) {
            case "mseal/saveSeal.do":
                return saveSeal(u, r);
            case "mseal/getSealDetailByUser": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : seals) {
                    if (s.get("owner").equals(u.userId) && (r.get("certCn").isEmpty() || r.get("certCn").equals(s.get("certCN")))) {
                        Map<String, Object> d = new LinkedHashMap<>();
                        d.put("sealName", s.get("sealName"));
                        d.put("sealSn", s.get("sealSN"));
                        d.put("picPath", s.get("picPath"));
                        d.put("sealId", s.get("id"));
                        d.put("certCn", s.get("certCN"));
                        d.put("sealDetailId", s.get("id"));
                        list.add(d);
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sealDetailList", list);
                return ApiRequest.answer(0, "成功", data);
            }
            case "mseal/getNeedDeleteSealSN": {
                List<Object> sns = new ArrayList<>();
                for (Map<String, Object> s : seals) {
                    if (s.get("owner").equals(u.userId) && s.get("sealSN").equals(r.get("sn"))) {
                        sns.add(s.get("sealSN"));
                    }
                }
                return ApiRequest.answer(0, "成功", AccountService.json(sns));
            }
            case "mseal/deleteSeal": {
                boolean any = false;
                for (Map<String, Object> s : new ArrayList<>(seals)) {
                    if (s.get("owner").equals(u.userId) && s.get("sealSN").equals(r.get("sn"))) {
                        seals.remove(s);
                        auths.removeIf(a -> a.get("sealId").equals(s.get("id")));
                        any = true;
                    }
                }
                return any ? ApiRequest.answer(0, "删除成功") : ApiRequest.answer(1, "印章不存在");
            }
            case "mseal/sealAuth":
                return sealAuth(u, r);
            case "mseal/getMySealAuth.do":
                return mySealAuth(u, r);
            case "mseal/updateSealAuthStatus": {
                Map<String, Object> a = byId(auths, r.get("id"));
                if (a == null || !a.get("granter").equals(u.userId)) {
                    return ApiRequest.answer(1, "授权不存在");
                }
                if (!r.get("status").equals("0") && !r.get("status").equals("1")) {
                    return ApiRequest.answer(1, "状态有误");
                }
                a.put("status", Integer.parseInt(r.get("status")));
                return ApiRequest.answer(0, "修改成功");
            }
            case "mseal/getSealAuth1":
                return sealAuth1(u);
            case "mseal/saveSealAuthLog":
                return saveLog(u, r);
            case "mseal/getSealAuthLog.do": {
                List<Object> list = new ArrayList<>();
                Map<String, Object> auth = byId(auths, r.get("sealAuthId"));
                for (Map<String, Object> l : logs) {
                    boolean hit = (!r.get("sealSN").isEmpty() && r.get("sealSN").equals(l.get("sealSN")))
                            || (!r.get("sealImageId").isEmpty() && r.get("sealImageId").equals(l.get("sealImageId")))
                            || (!r.get("sealId").isEmpty() && r.get("sealId").equals(sealIdOf(l)))
                            || (auth != null && auth.get("sealId").equals(sealIdOf(l)) && auth.get("toUser").equals(l.get("userId")));
                    if (hit && (r.get("toUserId").isEmpty() || r.get("toUserId").equals(l.get("userId")))) {
                        Map<String, Object> d = new LinkedHashMap<>();
                        d.put("sealFileName", l.get("sealFileName"));
                        d.put("sealDate", l.get("sealDate"));
                        d.put("name", l.get("name"));
                        list.add(d);
                    }
                }
                return ApiRequest.answer(0, "成功", list);
            }
            case "mseal/getSealCountBySn": {
                StringBuilder b = new StringBuilder();
                for (String sn : r.get("sealSN").replace("[", "").replace("]", "").split(",")) {
                    int n = 0;
                    for (Map<String, Object> l : logs) {
                        n += sn.trim().equals(l.get("sealSN")) ? 1 : 0;
                    }
                    b.append(b.length() > 0 ? "," : "").append(n);
                }
                return ApiRequest.answer(0, "成功", b.toString());
            }
            default:
                return null;
        }
    }

    private String saveSeal(AccountService.User u, ApiRequest r) {
        if (r.get("sealSN").isEmpty() || r.get("sealName").isEmpty()) {
            return ApiRequest.answer(1, "印章编号或名称为空");
        }
        Map<String, Object> s = null;
        for (Map<String, Object> x : seals) {
            if (x.get("owner").equals(u.userId) && x.get("sealSN").equals(r.get("sealSN"))) {
                s = x;
            }
        }
        if (s == null) {
            s = record();
            s.put("owner", u.userId);
            seals.add(s);
        }
        s.put("sealName", r.get("sealName"));
        s.put("picPath", r.get("picPath"));
        s.put("sealTypeId", r.get("sealType.id"));
        s.put("sealSN", r.get("sealSN"));
        s.put("sealBase64", r.get("sealBase64"));
        s.put("deviceSN", r.get("deviceSN"));
        s.put("certCN", r.get("certCN"));
        s.put("sealAuthId", r.get("sealAuthId"));
        return ApiRequest.answer(0, "保存成功");
    }

    private String sealAuth(AccountService.User u, ApiRequest r) {
        Map<String, Object> seal = byId(seals, r.get("seal.id"));
        if (seal == null || !seal.get("owner").equals(u.userId)) {
            return ApiRequest.answer(1, "印章不存在");
        }
        AccountService.User to = users.byAccount(r.get("toUser.phoneNumber"));
        if (to == null) {
            return ApiRequest.answer(1, "被授权人未注册");
        }
        if (to == u) {
            return ApiRequest.answer(1, "不能授权给自己");
        }
        if (!to.name.isEmpty() && !to.name.equals(r.get("toUser.name"))) {
            return ApiRequest.answer(1, "被授权人姓名与手机号不符");
        }
        if (r.get("authCode").isEmpty()) {
            return ApiRequest.answer(1, "授权码不能为空");
        }
        if (!inDate(r.get("authEnd"))) {
            return ApiRequest.answer(1, "授权结束日期有误");
        }
        Map<String, Object> a = record();
        a.put("sealId", seal.get("id"));
        a.put("granter", u.userId);
        a.put("toUser", to.userId);
        a.put("toName", r.get("toUser.name"));
        a.put("authCode", r.get("authCode"));
        a.put("authStart", r.get("authStart"));
        a.put("authEnd", r.get("authEnd"));
        a.put("status", 1);
        auths.add(a);
        return ApiRequest.answer(0, "授权成功");
    }

    private String mySealAuth(AccountService.User u, ApiRequest r) {
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> a : auths) {
            if (!a.get("granter").equals(u.userId)) {
                continue;
            }
            Map<String, Object> seal = byId(seals, a.get("sealId").toString());
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", a.get("id"));
            d.put("status", a.get("status"));
            d.put("authEnd", a.get("authEnd"));
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("id", a.get("sealId"));
            s.put("picPath", seal == null ? "" : seal.get("picPath"));
            d.put("seal", s);
            Map<String, Object> to = new LinkedHashMap<>();
            to.put("id", a.get("toUser"));
            to.put("name", a.get("toName"));
            d.put("toUser", to);
            int uses = 0;
            for (Map<String, Object> l : logs) {
                uses += a.get("sealId").equals(sealIdOf(l)) && a.get("toUser").equals(l.get("userId")) ? 1 : 0;
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("useCount", uses);
            d.put("tSealDetail", detail);
            mine.add(d);
        }
        int size = Math.max(1, parse(r.get("pageSize"), 20)), page = Math.max(1, parse(r.get("pageNum"), 1));
        int from = Math.min(mine.size(), (page - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("msg", "成功");
        m.put("total", mine.size());
        m.put("data", mine.subList(from, Math.min(mine.size(), from + size)));
        return AccountService.json(m);
    }

    /** The seals authorised to the user, on and in date: {granting user's id, the seal's certCN}. */
    synchronized List<String[]> grants(String userId) {
        List<String[]> out = new ArrayList<>();
        for (Map<String, Object> a : auths) {
            Map<String, Object> seal = byId(seals, a.get("sealId").toString());
            if (a.get("toUser").equals(userId) && a.get("status").equals(1) && seal != null && inDate(a.get("authEnd").toString())) {
                out.add(new String[]{a.get("granter").toString(), seal.get("certCN").toString()});
            }
        }
        return out;
    }

    /** The seals authorised to me that are on and in date, grouped by the granting user. */
    private String sealAuth1(AccountService.User u) {
        Map<String, Map<String, Object>> byGranter = new LinkedHashMap<>();
        for (Map<String, Object> a : auths) {
            Map<String, Object> seal = byId(seals, a.get("sealId").toString());
            if (!a.get("toUser").equals(u.userId) || !a.get("status").equals(1) || seal == null || !inDate(a.get("authEnd").toString())) {
                continue;
            }
            Map<String, Object> g = byGranter.get(a.get("granter") + "/" + a.get("authEnd"));
            if (g == null) {
                AccountService.User granter = users.byId(a.get("granter").toString());
                g = new LinkedHashMap<>();
                g.put("authEnd", a.get("authEnd"));
                g.put("companyName", granter == null ? "" : granter.companyName.isEmpty() ? granter.name : granter.companyName);
                g.put("sealDetailAuthList", new ArrayList<>());
                byGranter.put(a.get("granter") + "/" + a.get("authEnd"), g);
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("sealSn", seal.get("sealSN"));
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) g.get("sealDetailAuthList");
            list.add(detail);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sealAuthList", new ArrayList<>(byGranter.values()));
        return ApiRequest.answer(0, "成功", data);
    }

    private String saveLog(AccountService.User u, ApiRequest r) {
        if (!r.get("user.id").isEmpty() && !r.get("user.id").equals(u.userId)) {
            return ApiRequest.answer(1, "用户不符");
        }
        if (r.get("sealSN").isEmpty() && r.get("sealImageId").isEmpty()) {
            return ApiRequest.answer(1, "印章为空");
        }
        for (Map<String, Object> s : seals) {
            if (s.get("sealSN").equals(r.get("sealSN")) && !s.get("owner").equals(u.userId) && !authorised(s, u)) {
                return ApiRequest.answer(1, "印章授权已失效");
            }
        }
        Map<String, Object> l = record();
        l.put("userId", u.userId);
        l.put("name", u.name.isEmpty() ? u.phoneNumber : u.name);
        l.put("sealSN", r.get("sealSN"));
        l.put("sealImageId", r.get("sealImageId"));
        l.put("sealFileName", r.get("sealFileName"));
        l.put("fileBankLogId", r.get("fileBankLogId"));
        l.put("sealDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        logs.add(l);
        return ApiRequest.answer(0, "保存成功");
    }

    private boolean authorised(Map<String, Object> seal, AccountService.User u) {
        for (Map<String, Object> a : auths) {
            if (a.get("sealId").equals(seal.get("id")) && a.get("toUser").equals(u.userId) && a.get("status").equals(1)
                    && inDate(a.get("authEnd").toString())) {
                return true;
            }
        }
        return false;
    }

    private String sealIdOf(Map<String, Object> log) {
        for (Map<String, Object> s : seals) {
            if (s.get("sealSN").equals(log.get("sealSN"))) {
                return s.get("id").toString();
            }
        }
        return null;
    }

    /** cvt/seal: the picture made a seal image (transparent ground, one ink colour). */
    private String convert(ApiRequest r) throws IOException {
        byte[] file = r.files.get("file");
        BufferedImage in = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (in == null) {
            return ApiRequest.answer(2, "不是图片");
        }
        int w = in.getWidth(), h = in.getHeight();
        boolean transparent = false;
        for (int y = 0; y < h && !transparent && in.getColorModel().hasAlpha(); y++) {
            for (int x = 0; x < w && !transparent; x++) {
                transparent = (in.getRGB(x, y) >>> 24) < 255;
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int ink = "1".equals(r.get("color")) ? 0x000000 : 0xFF0000;
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in.getRGB(x, y);
                int grey = (((p >> 16) & 255) * 30 + ((p >> 8) & 255) * 59 + (p & 255) * 11) / 100;
                int alpha = transparent ? p >>> 24 : grey < 160 ? 255 - grey * 255 / 160 / 2 : 0;
                out.setRGB(x, y, transparent ? p : (alpha << 24) | ink);
                if (alpha > 0) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return ApiRequest.answer(2, "图片中没有笔迹");
        }
        if ("1".equals(r.get("cut")) && !transparent) {
            out = out.getSubimage(minX, minY, maxX - minX + 1, maxY - minY + 1);
        }
        int sw = parse(r.get("sealWidth"), 0), sh = parse(r.get("sealHeight"), 0);
        if (sw > 0 && sh > 0) {
            double k = Math.min((double) sw / out.getWidth(), (double) sh / out.getHeight());
            int nw = Math.max(1, (int) (out.getWidth() * k)), nh = Math.max(1, (int) (out.getHeight() * k));
            BufferedImage scaled = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
            scaled.getGraphics().drawImage(out.getScaledInstance(nw, nh, Image.SCALE_SMOOTH), 0, 0, null);
            out = scaled;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        String name = "seal" + (next++) + ".png";
        converted.put(name, png.toByteArray());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("sealPath", CVT.substring("/yizhengqian/".length()) + "/" + name);
        return ApiRequest.answer(transparent ? 1 : 0, transparent ? "图片自带透明度，只做压缩" : "成功", d);
    }

    private Map<String, Object> record() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(next++));
        return m;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) {
            if (m.get("id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** A date "yyyy-MM-dd[ ...]" not before today. */
    private static boolean inDate(String end) {
        if (end == null || end.length() < 10) {
            return false;
        }
        return end.substring(0, 10).compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
