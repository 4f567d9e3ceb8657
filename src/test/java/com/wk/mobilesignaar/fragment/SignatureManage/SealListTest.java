package com.wk.mobilesignaar.fragment.SignatureManage;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasadex.base.SealManager;
import com.tellafen.crypto.Cert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SignatureManageActivity;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;

import static com.wk.mobilesignaar.SealTabAccounts.api;
import static com.wk.mobilesignaar.SealTabAccounts.idleUntil;
import static com.wk.mobilesignaar.SealTabAccounts.picture;
import static com.wk.mobilesignaar.SealTabAccounts.sealedCertificate;
import static com.wk.mobilesignaar.SealTabAccounts.signIn;
import static com.wk.mobilesignaar.SealTabAccounts.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My signatures (a person's first tab) and my seals (a unit's first tab): the seal installed on the
 * certificate's device and the signature image kept on the server. Both begin behind the licence check:
 * onResume looks the certificate up through CertUtil.getProviderManager, which the licence stops (the
 * list stays hidden); the test hands the tab the certificate it installed itself and runs the list
 * load that follows the lookup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the seal pictures are decoded
public class SealListTest {
    private String passCode;
    private Cert cert;

    /** A signed-in user with a sealed certificate and one signature image. */
    private void prepare(String phone, String isCompany) throws Exception {
        passCode = user(phone);
        signIn(passCode, isCompany);
        // The same bytes serve as the seal picture in the certificate and as the uploaded
        // signature image.
        byte[] png = Files.readAllBytes(picture(Environment.getExternalStorageDirectory() + "/ink.png", true).toPath());
        cert = sealedCertificate("签名人" + phone, png);
        SPUtils.setString("commonCert", cert.getSubjectItem(7, 0));
        api("v1/sealImage/addImage", "passCode", passCode, "sealName", "手写签名", "b64Image",
                Base64.encodeToString(png, Base64.NO_WRAP));
    }

    /** The user's first tab, its list loaded behind the licence check. */
    private ListView open(String isCompany) throws Exception {
        // setup() drives the activity through onResume, so the licence check has already run and
        // hidden the list when this returns.
        SignatureManageActivity tab = Robolectric.buildActivity(SignatureManageActivity.class).setup().get();
        // The activity's first fragment and its first child fragment, which is the first tab's
        // list; the test depends on that order.
        Fragment list = tab.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        // A person ("0") has the signature list; any other value opens the unit's seal list.
        final ListView view = tab.findViewById("0".equals(isCompany) ? R.id.lv_signature : R.id.lv_seal_manage_manage);
        assertEquals(View.GONE, view.getVisibility()); // the licence check: no certificate found
        // These reflective calls name a private field and method of the fragment, so renaming
        // either breaks this test only at run time.
        ReflectionHelpers.setField(list, "cert", cert);
        ReflectionHelpers.callInstanceMethod(list, "getSealParserListByCert");
        // The list load finishes asynchronously and shows the list only when done, so wait for it
        // instead of asserting at once.
        idleUntil(() -> view.getVisibility() == View.VISIBLE);
        return view;
    }

    private static String cell(ListView list, int row, int id) {
        // A null convertView makes the adapter build and bind a fresh row, so each call reads
        // exactly what that row shows.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void mySignaturesListTheInstalledSealAndTheSignatureImage() throws Exception {
        prepare("13900000021", "0");
        ListView list = open("0");
        assertTrue(list.getAdapter() instanceof com.wk.mobilesignaar.adapter.SignatureManage.Signature2Adapter);
        // One row for the uploaded image and one for the installed seal.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("手写签名", cell(list, 0, R.id.tv_item_seal_manage_seal_name)); // newest first
        assertEquals("个人签名", cell(list, 1, R.id.tv_item_seal_manage_seal_name));
        assertEquals("生效中", cell(list, 1, R.id.tv_item_seal_manage_state));
    }

    @Test
    public void mySealsListWithTheirUseCounts() throws Exception {
        prepare("13900000022", "1");
        // The log below must name this serial number to be counted against the installed seal's
        // row.
        String sn = new SealManager(RuntimeEnvironment.getApplication()).getSealParserListByCert(cert).get(0).getSerialNumber();
        api("v1/mseal/saveSealAuthLog", "passCode", passCode, "sealSN", sn, "sealFileName", "合同.pdf");
        ListView list = open("1");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("个人签名", cell(list, 1, R.id.tv_item_seal_manage_seal_name));
        // One logged use of the seal: the installed seal shows 1, while the image row, never used,
        // shows 0.
        assertEquals("1", cell(list, 1, R.id.tv_item_seal_manage_file_number));
        assertEquals("0", cell(list, 0, R.id.tv_item_seal_manage_file_number));
    }
}
