package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor API's file cabinet and what hangs on it (MyUrl filebank/*, shareFile/*,
 * message/*, template/*, cvt/pic, the certificate binding the encrypted sharing needs) and for the
 * document-to-PDF service (Setting d2pUrl). Files are kept under the server's folder; a file sent to
 * another user is a second entry (fromUserId set) over the same stored bytes. Every call but the
 * share-link ones and the template list checks the passCode against {@link StubServer#USERS}. Encrypted files are envelopes
 * the app builds from the users' encryption certificates ({@link EnvelopeKeys}): the server hands out
 * the certificates (the friends', or its own for a file encrypted "directly"), stores and forwards
 * the envelopes and reads their serial numbers to tell who may open them; it never sees the content,
 * but adds the file key of a direct file for a reader it lets in.
 */
class FileBankService implements HttpHandler {
    static final String V1 = AccountService.PREFIX + "v1/";
    /** The files served under the API host (cvt/pic results, template thumbnails). */
    static final String UPLOAD = "/yizhengqian/upload/";
    /** The document-to-PDF service: POST d2p (parts DocToPdf), GET d2p/out/&lt;name&gt;. */
    static final String D2P = "/d2p";
    static final String[] CONTEXTS = {"filebank/", "shareFile/", "message/", "template/", "cvt/",
            "bindingRecoverCertCnByPassCode"};
    private static final String RELOGIN = "请重新登录";

    /** One file of one user's cabinet. */
    private static final class Entry {
        final String id, ownerId, fromUserId, store;
        String showName, hash, logId = "", isAuth = "", authUserIds = "", isApply = "";
        long size, created = System.currentTimeMillis();
        int isLocked, isShared;
        boolean read = true;

        Entry(String id, String ownerId, String fromUserId, String store) {
            this.id = id;
            this.ownerId = ownerId;
            this.fromUserId = fromUserId;
            this.store = store;
        }
    }

    private final AccountService.Users users;
    private final File files, upload, templates, d2p;
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    /** share link id -> file entry id. */
    private final Map<String, String> links = new HashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final EnvelopeKeys keys;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    FileBankService(AccountService.Users users, File dataDir) throws IOException {
        this.users = users;
        files = new File(dataDir, "filebank");
        upload = new File(dataDir, "upload");
        templates = new File(upload, "template");
        d2p = new File(dataDir, "d2p");
        files.mkdirs();
        d2p.mkdirs();
        try {
            keys = new EnvelopeKeys(files);
        } catch (Exception e) {
            throw new IOException("the file cabinet's key", e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Http.Request r = new Http.Request(ex);
            if (r.path.startsWith(UPLOAD)) {
                reply = read(new File(upload, r.path.substring(UPLOAD.length())), upload);
            } else if (r.path.startsWith(D2P)) {
                reply = r.files.isEmpty() ? read(new File(d2p, r.path.substring(D2P.length())), d2p) : docToPdf(r);
            } else {
                reply = answer(r.path.substring(V1.length()), r);
            }
        } catch (Exception e) {
            reply = Http.fail("请求有误: " + e);
        }
        if (reply instanceof byte[]) {
            Http.send(ex, 200, "application/octet-stream", (byte[]) reply);
        } else {
            Http.sendJson(ex, (String) reply);
        }
    }

    private synchronized Object answer(String path, Http.Request r) throws IOException {
        switch (path) {
            case "shareFile/download": // the reader is the user who bound cryptCert
                return download(entries.get(links.get(r.get("shareId"))), certOwner(r.get("cryptCert")), r.get("cryptCert"));
            case "shareFile/toShare":
                return toShare(r);
            case "template/getTemplateByKind": // posted with no fields at all
                return Http.ok("成功", templates());
            case "shareFile/share": { // a link to a file: no passCode; phoneNums (mine, or the friends it is for) not checked
                Entry e = entries.get(r.get("id"));
                if (e == null) {
                    return Http.fail("文件不存在");
                }
                String sid = hex(8);
                links.put(sid, e.id);
                e.isShared = 1;
                return Http.ok("成功", sid);
            }
            default:
                break;
        }
        AccountService.User u = users.byPassCode(r.get("passCode"));
        if (u == null) {
            return Http.fail(RELOGIN);
        }
        Entry e = mine(u, r.get("id"));
        switch (path) {
            case "bindingRecoverCertCnByPassCode":
                return bind(u, r);
            case "filebank/uploadFileBank":
                return upload(u, r);
            case "filebank/getMyFilePage":
                return Http.ok("成功", Http.map("content", Http.page(list(u, null), r)));
            case "filebank/getShareFilePage":
                return Http.ok("成功", Http.map("content", Http.page(list(u, r.get("fromUserId")), r)));
            case "filebank/qryFileBanklist": // the file centre of the signing library: my files as a plain list
                return Http.ok("成功", Http.page(list(u, null), r));
            case "filebank/getShareFile":
                return Http.ok("成功", Http.page(list(u, ""), r));
            case "filebank/getFileInfo":
                return fileInfo(u);
            case "filebank/getShareUnReadCount": {
                int n = 0;
                for (Entry x : entries.values()) {
                    n += x.ownerId.equals(u.userId) && x.fromUserId != null && !x.read ? 1 : 0;
                }
                Map<String, Object> m = Http.map("status", 0, "msg", "成功", "total", n);
                return AccountService.json(m);
            }
            case "filebank/setRead":
            case "filebank/renameFile":
            case "filebank/downloadfile":
                if (e == null) {
                    return path.endsWith("downloadfile") ? null : Http.fail("文件不存在");
                }
                if (path.endsWith("setRead")) {
                    e.read = true;
                    return Http.ok("成功", null);
                } else if (path.endsWith("downloadfile")) {
                    return download(e, u, r.get("cryptCert"));
                }
                if (r.get("fileShowName").trim().isEmpty()) {
                    return Http.fail("文件名不能为空");
                }
                e.showName = r.get("fileShowName").trim();
                return Http.ok("重命名成功", item(e));
            case "filebank/delBankfile":
            case "filebank/setShared":
                for (String id : r.get(path.endsWith("setShared") ? "ids" : "id").split(",")) {
                    Entry x = mine(u, id.trim());
                    if (x != null && path.endsWith("setShared")) {
                        x.isShared = 1;
                    } else if (x != null) {
                        delete(x);
                    }
                }
                return Http.ok("成功", null);
            case "filebank/shareFile":
                return share(u, r);
            case "shareFile/shareFileToFriend":
                return certsFor(u, r);
            case "shareFile/checkFileAuth":
                return checkAuth(u, entries.get(links.get(r.get("fileId"))));
            case "message/applyDecryptKey":
            case "message/getApplyStatus":
                return apply(u, mine(u, r.get("fileId")), path.endsWith("applyDecryptKey"));
            case "message/getMessageList":
            case "message/readMessage":
            case "message/dealMessage":
            case "message/getNotReadCount":
                return message(u, path.substring(8), r);
            case "template/download": {
                File t = new File(templates, r.get("id") + ".pdf");
                templates();
                return t.getParentFile().equals(templates) && t.isFile() ? Files.readAllBytes(t.toPath()) : null;
            }
            case "cvt/pic":
                return imagesToPdf(r);
            default:
                return null;
        }
    }

    /** Keeps the encryption certificate of a device the user binds (and the CN of its signing one). */
    private String bind(AccountService.User u, Http.Request r) {
        String enc = r.get("jiamicert").replaceAll("\\s", "");
        X509CertificateHolder sign = EnvelopeKeys.cert(r.get("signCertB64"));
        if (sign == null) {
            return Http.fail("签名证书无效");
        }
        for (RDN cn : sign.getSubject().getRDNs(BCStyle.CN)) {
            u.userCertCN = cn.getFirst().getValue().toString();
        }
        u.certs.put(u.userCertCN, new String[]{r.get("signCertB64"), EnvelopeKeys.cert(enc) != null ? enc : ""});
        return Http.ok("绑定成功", null);
    }

    private String upload(AccountService.User u, Http.Request r) throws IOException {
        Http.Part part = null;
        for (Http.Part p : r.files) {
            part = p.name.equals("fileBankFile") ? p : part;
        }
        Entry e = null;
        if (!r.get("id").isEmpty()) {
            e = mine(u, r.get("id"));
            if (e == null) {
                return Http.fail("文件不存在");
            }
        } else if (part == null) {
            return Http.fail("请选择文件");
        }
        if (part != null) {
            String store = hex(8) + ".bin";
            Files.write(new File(files, store).toPath(), part.bytes);
            Entry n = new Entry(e == null ? id() : e.id, u.userId, e == null ? null : e.fromUserId, store);
            if (e != null) {
                n.created = e.created;
                n.isShared = e.isShared;
                delete(e);
            }
            e = n;
            e.showName = part.fileName.replaceAll("(?i)\\.pdf$", "");
            e.size = part.bytes.length;
            e.isLocked = EnvelopeKeys.entries(part.bytes) == null ? 0 : 1;
            entries.put(e.id, e);
        }
        e.hash = r.get("fileHash").isEmpty() ? e.hash : r.get("fileHash");
        e.read = !"0".equals(r.get("isRead"));
        e.isAuth = r.f.containsKey("isAuth") ? r.get("isAuth") : e.isAuth;
        e.authUserIds = r.f.containsKey("userId") ? r.get("userId") : e.authUserIds;
        e.isApply = r.f.containsKey("isApply") ? r.get("isApply") : e.isApply;
        // each upload is one use of the file (a seal put on it): the log id names it for the seal log
        e.logId = "L" + id();
        Map<String, Object> m = Http.map("status", 0, "msg", "上传成功", "data", item(e),
                "returnJson", Http.map("fileBankLogId", e.logId, "previousLogId", r.get("fileBankLogId")));
        return AccountService.json(m);
    }

    /** My files (from null), the files others sent me (from "" all, else that sender's). */
    private List<Object> list(AccountService.User u, String from) {
        List<Object> out = new ArrayList<>();
        List<Entry> all = new ArrayList<>(entries.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Entry x = all.get(i);
            boolean fits = from == null ? x.fromUserId == null
                    : x.fromUserId != null && (from.isEmpty() || from.equals(x.fromUserId));
            if (x.ownerId.equals(u.userId) && fits) {
                out.add(item(x));
            }
        }
        return out;
    }

    /** A file as the lists give it, the sender as an object (FileBankListBean/FileListBean FromUserBean). */
    private Map<String, Object> item(Entry e) {
        AccountService.User from = e.fromUserId == null ? null : user(e.fromUserId);
        Object fromUser = from == null ? null : Http.map("iscompany", parseInt(from.iscompany), "companyName", from.companyName,
                "name", from.name, "phoneNumber", from.phoneNumber);
        return Http.map("id", e.id, "fileShowName", e.showName, "fileHash", e.hash, "fileSize", String.valueOf(e.size),
                "createDate", e.created, "receiveTime", e.fromUserId == null ? null : e.created,
                "isLocked", locked(e), "read", e.read, "isShared", e.isShared, "isSign", "0",
                "filePath", "filebank/" + e.store, "fromUser", fromUser, "fromUserId", e.fromUserId);
    }

    /** Locked (its key must be asked for) when the holder's own certificates can't open the envelope. */
    private int locked(Entry e) {
        AccountService.User u = user(e.ownerId);
        try {
            List<Map<String, String>> env = EnvelopeKeys.entries(Files.readAllBytes(new File(files, e.store).toPath()));
            return env == null || u != null && (EnvelopeKeys.holds(env, u.encCerts()) || keys.mine(env) && allowed(u, e, env)) ? 0 : 1;
        } catch (IOException x) {
            return e.isLocked;
        }
    }

    private String fileInfo(AccountService.User u) {
        Map<String, Object> mine = Http.map("notReadCount", 0, "fileShowName", "");
        Map<String, Map<String, Object>> bySender = new LinkedHashMap<>();
        for (Entry x : entries.values()) {
            if (!x.ownerId.equals(u.userId)) {
                continue;
            }
            Map<String, Object> row = mine;
            if (x.fromUserId != null) {
                AccountService.User from = user(x.fromUserId);
                row = bySender.computeIfAbsent(x.fromUserId, k -> Http.map("userName", from == null ? k
                        : !from.name.isEmpty() ? from.name : from.phoneNumber.isEmpty() ? from.email : from.phoneNumber,
                        "fileShowName", "", "notReadCount", 0, "icon", "", "fromUserId", k, "fileCount", 0, "myFile", false));
                row.put("fileCount", (Integer) row.get("fileCount") + 1);
            }
            row.put("fileShowName", x.showName);
            row.put("notReadCount", (Integer) row.get("notReadCount") + (x.read ? 0 : 1));
        }
        return Http.ok("成功", Http.map("myFileInfo", mine, "shareFileList", new ArrayList<>(bySender.values())));
    }

    /** Sends files of mine (a comma list of ids; plain, or envelopes already built for them) to users by phone. */
    private String share(AccountService.User u, Http.Request r) {
        List<Entry> sent = new ArrayList<>();
        for (String id : r.get("fileBankId").split(",")) {
            Entry e = mine(u, id.trim());
            if (e == null) {
                return Http.fail("文件不存在");
            }
            sent.add(e);
        }
        List<AccountService.User> to = new ArrayList<>();
        String bad = recipients(u, r.get("phoneNums"), to);
        if (bad != null) {
            return Http.fail(bad);
        }
        for (Entry e : sent) {
            for (AccountService.User t : to) {
                Entry copy = new Entry(id(), t.userId, u.userId, e.store);
                copy.showName = e.showName;
                copy.hash = e.hash;
                copy.size = e.size;
                copy.isLocked = e.isLocked;
                copy.read = false;
                entries.put(copy.id, copy);
            }
            e.isShared = 1;
        }
        return Http.ok("分享成功", null);
    }

    /** Type 1: each named friend's encryption certificates by phone; type 2: this server's (direct encryption). */
    private String certsFor(AccountService.User u, Http.Request r) throws IOException {
        if ("2".equals(r.get("shareType"))) {
            return Http.ok("成功", Http.map("serverCert", keys.certB64()));
        }
        List<AccountService.User> to = new ArrayList<>();
        String bad = recipients(u, r.get("phoneNums"), to);
        if (bad != null) {
            return Http.fail(bad);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (AccountService.User t : to) {
            List<String> theirs = t.encCerts();
            if (theirs.isEmpty()) {
                return Http.fail("用户" + t.phoneNumber + "未申请证书，无法加密分享");
            }
            data.put(t.phoneNumber, String.join(",", theirs));
        }
        return Http.ok("成功", data);
    }

    /** The users of a comma list of phone numbers; the reason as text when one can't be sent to. */
    private String recipients(AccountService.User u, String phones, List<AccountService.User> out) {
        for (String phone : phones.split(",")) {
            if (phone.trim().isEmpty()) {
                continue;
            }
            AccountService.User t = users.byAccount(phone.trim());
            if (t == null) {
                return "用户" + phone.trim() + "未注册";
            }
            if (t != u && !out.contains(t)) {
                out.add(t);
            }
        }
        return out.isEmpty() ? "请选择分享对象" : null;
    }

    /** A shared link's file may be opened by anyone when plain, else by the readers its envelope lets in. */
    private String checkAuth(AccountService.User u, Entry e) throws IOException {
        if (e == null) {
            return Http.fail("分享已失效");
        }
        List<Map<String, String>> env = EnvelopeKeys.entries(Files.readAllBytes(new File(files, e.store).toPath()));
        boolean ok = env == null || e.ownerId.equals(u.userId)
                || (keys.mine(env) ? allowed(u, e, env) : EnvelopeKeys.holds(env, u.encCerts()));
        return ok ? Http.ok("成功", null) : Http.fail("您没有权限打开此文件");
    }

    /**
     * The stored bytes; a file encrypted directly (its key held by this server) gets its key also for
     * the reader's certificate when the reader may open it: the one who encrypted it, a user it was
     * authorised to when uploaded (isAuth "1", userId list), or one whose request for the key was agreed.
     */
    private byte[] download(Entry e, AccountService.User reader, String cryptCert) throws IOException {
        if (e == null) {
            return null;
        }
        byte[] b = Files.readAllBytes(new File(files, e.store).toPath());
        List<Map<String, String>> env = EnvelopeKeys.entries(b);
        return env != null && reader != null && keys.mine(env) && allowed(reader, e, env) ? keys.rewrap(b, cryptCert) : b;
    }

    private boolean allowed(AccountService.User u, Entry e, List<Map<String, String>> env) {
        for (Map<String, String> x : env) {
            if (u.userId.equals(x.get("userId_share"))) {
                return true;
            }
        }
        for (Entry x : entries.values()) {
            if (x.store.equals(e.store) && "1".equals(x.isAuth) && java.util.Arrays.asList(x.authUserIds.split(",")).contains(u.userId)) {
                return true;
            }
        }
        for (Map<String, Object> m : messages) {
            Entry x = entries.get(m.get("fileId"));
            if (u.userId.equals(m.get("applicantId")) && Integer.valueOf(1).equals(m.get("status")) && x != null && x.store.equals(e.store)) {
                return true;
            }
        }
        return false;
    }

    /** The user who bound this encryption certificate. */
    private AccountService.User certOwner(String certB64) {
        for (AccountService.User c : users.all()) {
            if (c.encCerts().contains(certB64.replaceAll("\\s", ""))) {
                return c;
            }
        }
        return null;
    }

    /** Asks the sender of a file I received for its key (a message to them), or tells whether I asked. */
    private String apply(AccountService.User u, Entry e, boolean ask) throws IOException {
        if (e == null) {
            return Http.fail("文件不存在");
        }
        // the one who encrypted it (the envelope says), else who sent it to me
        String owner = e.fromUserId;
        List<Map<String, String>> env = EnvelopeKeys.entries(Files.readAllBytes(new File(files, e.store).toPath()));
        for (Map<String, String> x : env == null ? new ArrayList<Map<String, String>>() : env) {
            owner = x.containsKey("userId_share") ? x.get("userId_share") : owner;
        }
        if (owner == null || owner.equals(u.userId)) {
            return Http.fail("无需申请");
        }
        for (Map<String, Object> m : messages) {
            if (e.id.equals(m.get("fileId")) && u.userId.equals(m.get("applicantId"))) {
                return ask ? Http.fail("已申请，请等待对方处理") : Http.ok("成功", true);
            }
        }
        if (!ask) {
            return Http.ok("成功", false);
        }
        String name = u.name.isEmpty() ? u.phoneNumber : u.name;
        Map<String, Object> m = newMessage(owner, "解密申请", name, name + "申请解密文件《" + e.showName + "》", 0);
        m.put("applicantId", u.userId);
        m.put("fileId", e.id);
        return Http.ok("申请已发送", null);
    }

    private String message(AccountService.User u, String what, Http.Request r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        Map<String, Object> one = null;
        int unread = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<String, Object> m = messages.get(i);
            if (u.userId.equals(m.get("toUserId"))) {
                mine.add(m);
                unread += "0".equals(m.get("isRead")) ? 1 : 0;
                one = String.valueOf(m.get("id")).equals(r.get("messageId")) ? m : one;
            }
        }
        switch (what) {
            case "getMessageList":
                return Http.ok("成功", Http.map("content", Http.page(mine, r)));
            case "getNotReadCount":
                return Http.ok("成功", unread);
            case "readMessage":
                if (one == null) {
                    return Http.fail("消息不存在");
                }
                one.put("isRead", "1");
                return Http.ok("成功", one);
            default: // dealMessage: 1 agree, 2 refuse
                int status = Http.parse(r.get("status"), 0);
                if (one == null || one.get("applicantId") == null) {
                    return Http.fail("消息不存在");
                }
                if ((Integer) one.get("status") != 0 || (status != 1 && status != 2)) {
                    return Http.fail("该申请已处理");
                }
                one.put("status", status);
                one.put("isRead", "1");
                String name = u.name.isEmpty() ? u.phoneNumber : u.name;
                Entry e = entries.get(one.get("fileId"));
                if (e != null) {
                    e.isApply = String.valueOf(status);
                }
                newMessage((String) one.get("applicantId"), "解密申请结果", name, name + (status == 1 ? "同意" : "拒绝")
                        + "了您对文件《" + (e == null ? "" : e.showName) + "》的解密申请", status);
                return Http.ok("处理成功", null);
        }
    }

    private Map<String, Object> newMessage(String toUserId, String title, String userName, String content, int status) {
        Map<String, Object> m = Http.map("id", id(), "title", title, "userName", userName,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "isRead", "0",
                "content", content, "status", status, "toUserId", toUserId);
        messages.add(m);
        return m;
    }

    /** The PDFs in upload/template (a blank one is made the first time), each with a small picture of page 1. */
    private List<Object> templates() throws IOException {
        if (!templates.isDirectory()) {
            templates.mkdirs();
            try (PDDocument doc = new PDDocument()) {
                doc.addPage(new PDPage(PDRectangle.A4));
                doc.save(new File(templates, "空白文档.pdf"));
            }
        }
        List<Object> out = new ArrayList<>();
        File[] all = templates.listFiles((d, n) -> n.toLowerCase().endsWith(".pdf"));
        java.util.Arrays.sort(all);
        for (File t : all) {
            String name = t.getName().substring(0, t.getName().length() - 4);
            File thumb = new File(templates, name + ".png");
            if (!thumb.isFile()) {
                try (PDDocument doc = Loader.loadPDF(t)) {
                    ImageIO.write(new PDFRenderer(doc).renderImageWithDPI(0, 24), "png", thumb);
                }
            }
            out.add(Http.map("id", name, "showName", name, "thumbnail", "template/" + name + ".png"));
        }
        return out;
    }

    /** cvt/pic: the images (parts "file") as one PDF, a page each the size of the image; data.pdfPath under the host. */
    private String imagesToPdf(Http.Request r) throws IOException {
        if (r.files.isEmpty()) {
            return Http.fail("请选择图片");
        }
        String path = "pdf/" + hex(8) + ".pdf";
        File out = new File(upload, path);
        out.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (Http.Part p : r.files) {
                PDImageXObject img;
                try {
                    img = PDImageXObject.createFromByteArray(doc, p.bytes, p.fileName);
                } catch (IOException | IllegalArgumentException notImage) {
                    return Http.fail("图片格式不支持: " + p.fileName);
                }
                PDPage page = new PDPage(new PDRectangle(img.getWidth(), img.getHeight()));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(img, 0, 0, img.getWidth(), img.getHeight());
                }
            }
            doc.save(out);
        }
        return Http.ok("转换成功", Http.map("pdfPath", "upload/" + path));
    }

    /**
     * d2p (parts DocToPdf): a PDF is kept as it is; a document Apache POI reads (Word .docx, .doc) becomes A4 pages
     * of its text, lines wrapped at the margins, a new page when one is full. {code 1, message "d2p/out/x.pdf"};
     * a file POI can't read: {code 0}. Only the text is kept (no layout, tables as lines, no pictures).
     */
    private String docToPdf(Http.Request r) throws IOException {
        Http.Part p = r.files.get(0);
        String name = hex(8) + ".pdf";
        File out = new File(d2p, "out/" + name);
        out.getParentFile().mkdirs();
        if (new String(p.bytes, 0, Math.min(5, p.bytes.length), StandardCharsets.US_ASCII).equals("%PDF-")) {
            Files.write(out.toPath(), p.bytes);
        } else {
            String text;
            try (POITextExtractor x = ExtractorFactory.createExtractor(new ByteArrayInputStream(p.bytes))) {
                text = x.getText();
            } catch (IOException | RuntimeException unreadable) {
                return AccountService.json(Http.map("code", 0, "message", "文档无法读取: " + p.fileName));
            }
            textToPdf(text, out);
        }
        return AccountService.json(Http.map("code", 1, "message", "d2p/out/" + name));
    }

    /**
     * Fonts: Roboto, and for what it lacks (Chinese) DroidSansFallback, both Android fonts that come in
     * Robolectric's native runtime jar; a character neither has is drawn as "?".
     */
    private static void textToPdf(String text, File out) throws IOException {
        float size = 12, leading = 18, margin = 56, width = PDRectangle.A4.getWidth() - 2 * margin;
        int perPage = (int) ((PDRectangle.A4.getHeight() - 2 * margin) / leading);
        try (TrueTypeFont latin = font("Roboto-Regular"); TrueTypeFont cjk = font("DroidSansFallback");
             PDDocument doc = new PDDocument()) {
            TrueTypeFont[] ttf = {latin, cjk};
            PDFont[] fonts = {PDType0Font.load(doc, latin, true), PDType0Font.load(doc, cjk, true)};
            List<String> lines = new ArrayList<>();
            for (String para : text.split("\r\n|\r|\n")) {
                StringBuilder line = new StringBuilder();
                float w = 0;
                for (char c : para.toCharArray()) {
                    c = Character.isISOControl(c) ? ' ' : fontOf(ttf, c) < 0 ? '?' : c;
                    float cw = fonts[fontOf(ttf, c)].getStringWidth(String.valueOf(c)) / 1000 * size;
                    if (w + cw > width && line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                        w = 0;
                    }
                    line.append(c);
                    w += cw;
                }
                lines.add(line.toString());
            }
            for (int n = 0; n < lines.size(); n += perPage) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setLeading(leading);
                    cs.newLineAtOffset(margin, PDRectangle.A4.getHeight() - margin - size);
                    for (String line : lines.subList(n, Math.min(n + perPage, lines.size()))) {
                        for (int s = 0, i = 1; i <= line.length(); i++) { // runs of one font
                            if (i == line.length() || fontOf(ttf, line.charAt(i)) != fontOf(ttf, line.charAt(s))) {
                                cs.setFont(fonts[fontOf(ttf, line.charAt(s))], size);
                                cs.showText(line.substring(s, i));
                                s = i;
                            }
                        }
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            doc.save(out);
        }
    }

    private static TrueTypeFont font(String name) throws IOException {
        return new TTFParser().parse(new RandomAccessReadBuffer(FileBankService.class.getResourceAsStream("/fonts/" + name + ".ttf")));
    }

    /** The first of the fonts that has a glyph for c, or -1. */
    private static int fontOf(TrueTypeFont[] ttf, char c) throws IOException {
        for (int k = 0; k < ttf.length; k++) {
            if (ttf[k].getUnicodeCmapLookup().getGlyphId(c) > 0) {
                return k;
            }
        }
        return -1;
    }

    private String toShare(Http.Request r) {
        if (!links.containsKey(r.get("sid"))) {
            return "<html><body>分享已失效</body></html>";
        }
        String link = r.get("scheme") + "://share?sid=" + r.get("sid") + "&name=" + java.net.URLEncoder.encode(r.get("name"));
        String name = r.get("name").replace("&", "&amp;").replace("<", "&lt;");
        return "<html><body><p>" + name + "</p><a href=\"" + link.replace("&", "&amp;") + "\">打开文件</a></body></html>";
    }

    private static byte[] read(File f, File root) throws IOException {
        return f.getCanonicalPath().startsWith(root.getCanonicalPath()) && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private Entry mine(AccountService.User u, String id) {
        Entry e = entries.get(id);
        return e != null && e.ownerId.equals(u.userId) ? e : null;
    }

    private void delete(Entry e) {
        entries.remove(e.id);
        for (Entry x : entries.values()) {
            if (x.store.equals(e.store)) {
                return;
            }
        }
        new File(files, e.store).delete();
    }

    private AccountService.User user(String userId) {
        for (AccountService.User x : users.all()) {
            if (x.userId.equals(userId)) {
                return x;
            }
        }
        return null;
    }

    private static int parseInt(String s) {
        return Http.parse(s, 0);
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private String hex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return String.format("%0" + (2 * n) + "x", new BigInteger(1, b));
    }
}
