/*
 * Runs the cloud clients against a StubServer: handwriting ink through HWCloudManager, card and
 * table pictures, face comparison and age, and face-to-ID verification. Most replies are checked
 * through the "code" field of their JSON. The pictures are PNG files of random pixels in a
 * temporary folder, so file size follows from the dimensions. The tests also pin down answers that
 * come without a normal reply: a null key, a file below the size limit, a missing file, and a
 * verification that returns 404.
 */
package com.gardanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gardanex.face.FaceLanguage;
import com.gardanex.ocrapi.CardLanguage;
import com.gardanex.ocrapi.TableLanguage;
import com.gardanex.ocrverify.FaceIdCardVerifyLanguage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** The gardanex cloud clients against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class GardanexCloudTest {
    private static final String KEY = "test-key";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startCloud() throws Exception {
        // This runs before every test, so ensureStarted must cope with a server already running.
        StubServer.ensureStarted();
    }

    private File picture(String name, int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width makes each picture repeatable for a given width. Random pixels
        // compress poorly, so the PNG size grows with the pixel count.
        Random random = new Random(w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = tmp.newFile(name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * A reply that is not a JSON object, or that has no string "code", throws here and fails the
     * test.
     */
    private static String code(String reply) throws Exception {
        return new JSONObject(reply).getString("code");
    }

    @Test
    public void handLineSendsTheInkAndDecodesTheReply() throws Exception {
        HWCloudManager manager = new HWCloudManager(RuntimeEnvironment.getApplication(), KEY);
        String reply = manager.handLineLanguage("chns", "10,10,20,20,-1,0,30,10,30,40,-1,0");
        // The whole reply is compared as an exact string, so the field order and the empty result
        // must both match.
        assertEquals("{\"code\":\"0\",\"result\":\"\"}", reply);
    }

    @Test
    public void cardPictureIsEncodedAndSent() throws Exception {
        String path = picture("card.png", 1200, 800).getPath();
        assertEquals("0", code(CardLanguage.cardDiscern("chns", path, KEY, "")));
        // With a null key, the ResultNullError value comes back raw instead of a JSON reply, so it
        // is compared without code().
        assertEquals(ResultNullError.getValue(), CardLanguage.cardDiscern("chns", path, null, ""));
    }

    @Test
    public void tableWithoutTypeGoesToTheTextTable() throws Exception {
        String path = picture("table.png", 300, 200).getPath();
        // An empty type string is still accepted and answered with code 0.
        assertEquals("0", code(TableLanguage.tableDiscern("", path, KEY, "")));
    }

    @Test
    public void faceFilesAreCheckedThenSent() throws Exception {
        String face = picture("face.png", 300, 300).getPath();
        // A width of 320 gives a different seed than face.png, so the two files differ.
        String other = picture("other.png", 320, 300).getPath();
        assertEquals("0", code(FaceLanguage.face2FaceDiscern(face, other, KEY, "")));
        // files under 50 KB are refused before the cloud is asked
        String small = picture("small.png", 40, 40).getPath();
        // A 40×40 picture gives a file far below the size limit. The refusal still comes back as
        // JSON carrying ResultValue's error code.
        assertEquals(ResultValue.IMAGE_DATA_SIZE_IS_ERROE.getCode(), code(FaceLanguage.faceAgeDiscern(small, KEY, "")));
        // a missing file gives no reply
        assertNull(FaceLanguage.face2FaceDiscern(tmp.getRoot() + "/none.png", other, KEY, ""));
    }

    @Test
    public void verificationWithThePlaceholderEngineIsRefused() throws Exception {
        String path = picture("id.png", 300, 200).getPath();
        // The same file is passed as both arguments, and the expected code is "404".
        assertEquals("404", code(FaceIdCardVerifyLanguage.faceIdCardVerifyDiscern(path, path, KEY, "")));
    }
}
