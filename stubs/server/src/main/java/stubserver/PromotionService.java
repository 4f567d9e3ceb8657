package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor API's promotion QR code (MyUrl.GETQRCODE, ExtensionActivity).
 * <ul>
 * <li>POST promotion/getQRCode (passCode) → {status 0, returnJson: {combinedUrl}}: the user's
 * invitation picture, a JPEG QR code of the registration link with the user as inviter
 * (&lt;server&gt;/yizhengqian/register?inviter=&lt;userId&gt;), made on the first call.</li>
 * <li>GET promotion/qr/&lt;userId&gt;.jpg → that picture.</li>
 * </ul>
 */
class PromotionService implements HttpHandler {
    static final String PREFIX = AccountService.PREFIX + "v1/promotion/";

    private final AccountService.Users users;
    private final Map<String, byte[]> pictures = new HashMap<>();

    PromotionService(AccountService.Users users) {
        this.users = users;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        byte[] picture;
        synchronized (this) {
            picture = pictures.get(path.replaceFirst("^qr/(.*)\\.jpg$", "$1"));
        }
        if (path.startsWith("qr/")) {
            if (picture == null) {
                Http.sendJson(ex, null);
            } else {
                Http.send(ex, 200, "image/jpeg", picture);
            }
            return;
        }
        Http.Request r = new Http.Request(ex);
        AccountService.User u = users.byPassCode(r.get("passCode"));
        if (!path.equals("getQRCode")) {
            Http.sendJson(ex, null);
        } else if (u == null) {
            Http.sendJson(ex, Http.fail("请重新登录"));
        } else {
            String server = "http://" + ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                if (!pictures.containsKey(u.userId)) {
                    pictures.put(u.userId, qr(server + "/yizhengqian/register?inviter=" + u.userId));
                }
            }
            Map<String, Object> m = Http.map("status", 0, "msg", "获取成功",
                    "returnJson", Http.map("combinedUrl", server + PREFIX + "qr/" + u.userId + ".jpg"));
            Http.sendJson(ex, AccountService.json(m));
        }
    }

    private static byte[] qr(String text) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }
}
