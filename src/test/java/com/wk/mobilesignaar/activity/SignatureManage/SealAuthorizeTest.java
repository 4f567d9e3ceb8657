/*
 * Runs a grant of a unit's seal to a person from end to end. The seal is made from a certificate
 * and registered on the server, SealAddActivity grants it, and the unit's tab shows the grant and
 * revokes it. The person's grant list and tab are checked before and after. authorisedTo reads
 * grants straight from the server, while authorisedTab reads them as the person sees them,
 * switching the signed-in account, so the unit signs in again afterwards. layout gives the
 * RecyclerView a fixed size so its rows exist to be read.
 */
package com.wk.mobilesignaar.activity.SignatureManage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quasadex.base.SealManager;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SignatureManageActivity;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.wk.mobilesignaar.SealTabAccounts.api;
import static com.wk.mobilesignaar.SealTabAccounts.idleUntil;
import static com.wk.mobilesignaar.SealTabAccounts.picture;
import static com.wk.mobilesignaar.SealTabAccounts.sealedCertificate;
import static com.wk.mobilesignaar.SealTabAccounts.signIn;
import static com.wk.mobilesignaar.SealTabAccounts.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A unit grants its seal to a person (SealAddActivity), sees the grant in its tab and revokes it there;
 * the person's authorised-seal tab shows the seal, then no more. That tab reads the phone's seals through
 * PDFApplication's provider manager, not CertUtil, so the licence check is not on its path.
 */
@RunWith(RobolectricTestRunner.class)
public class SealAuthorizeTest {

    private static JSONArray authorisedTo(String passCode) throws Exception {
        // Reads page 1, at most 10 grants, for device-2; the test asserts only on the count.
        return JSON.parseObject(api("v1/mseal/getSealAuth1", "passCode", passCode, "deviceSN", "device-2",
                "pageNum", "1", "pageSize", "10")).getJSONObject("data").getJSONArray("sealAuthList");
    }

    /** The person's tab 授权给我的章 (BeAuthorizedSealFragment): the first seal's state and end, or the text shown. */
    private static String authorisedTab(String person) throws Exception {
        // Signing in as the person replaces the current account, so callers must sign the unit
        // back in before acting as it.
        signIn(person, "0");
        final SignatureManageActivity tab = Robolectric.buildActivity(SignatureManageActivity.class).setup().get();
        tab.findViewById(R.id.tv_signature_manage_right).performClick();
        // The no-data text reads 请稍候... while the list loads. The wait ends once the list view
        // exists and that text has changed.
        idleUntil(() -> tab.findViewById(R.id.lv_be_authorized_seal) != null
                && !"请稍候...".equals(((TextView) tab.findViewById(R.id.tv__be_authorized_seal_no_data)).getText().toString()));
        ListView list = tab.findViewById(R.id.lv_be_authorized_seal);
        // A hidden list means no grants, so the no-data text is returned instead, for example
        // 您还未被授权章.
        if (list.getVisibility() != View.VISIBLE) {
            return ((TextView) tab.findViewById(R.id.tv__be_authorized_seal_no_data)).getText().toString();
        }
        // The first row's view is made straight from the adapter, which needs no layout pass.
        // State and end time are joined by a space, for example 生效中 and 有效期至 2099-12-31.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.tv_item_be_authorized_seal_state)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_item_be_authorized_seal_end_time)).getText();
    }

    /** The seal is on the person's phone (its device); the person sees it once authorised, and no more once revoked. */
    @Test
    public void authoriseThenRevoke() throws Exception {
        String unit = user("13900000001");
        String person = user("13900000002");
        byte[] png = java.nio.file.Files.readAllBytes(picture(android.os.Environment.getExternalStorageDirectory() + "/ink.png", true).toPath());
        // The serial number comes from parsing the seals of a certificate made for 某公司 with the
        // ink picture, taking the first parsed seal.
        String sn = new SealManager(RuntimeEnvironment.getApplication())
                .getSealParserListByCert(sealedCertificate("某公司", png)).get(0).getSerialNumber();
        // Registers that serial under the unit on device-1, so SealAddActivity's seal list and the
        // later grant refer to this seal.
        api("v1/mseal/saveSeal.do", "passCode", unit, "sealName", "合同章", "picPath", "", "sealSN", sn,
                "certCN", "某公司", "deviceSN", "device-1");
        signIn(unit, "1");
        // commonCert and companyName match the certificate's name 某公司, for the unit's screens to
        // read.
        SPUtils.setString("commonCert", "某公司");
        SPUtils.setString("companyName", "某公司");

        final SealAddActivity add = Robolectric.buildActivity(SealAddActivity.class).setup().get();
        // Filling in waits until the seal spinner has an adapter, that is, until the unit's seals
        // have loaded.
        idleUntil(() -> ((android.widget.Spinner) add.findViewById(R.id.sp_seal_add_seal)).getAdapter() != null);
        ((EditText) add.findViewById(R.id.et_seal_add_name)).setText("李四");
        ((EditText) add.findViewById(R.id.et_seal_add_phone)).setText("13900000002");
        ((EditText) add.findViewById(R.id.et_seal_add_code)).setText("8888");
        ((EditText) add.findViewById(R.id.et_seal_add_end)).setText("2099-12-31");
        add.findViewById(R.id.tv_seal_add_confirm).performClick();
        idleUntil(add::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals(1, authorisedTo(person).size());
        assertEquals("生效中 有效期至 2099-12-31", authorisedTab(person));
        // Logs one use of the seal by the person, which the unit's row then shows as file count 1.
        api("v1/mseal/saveSealAuthLog", "passCode", person, "sealSN", sn, "sealFileName", "合同.pdf");
        // authorisedTab left the person signed in, so the unit signs back in before opening its
        // own tab.
        signIn(unit, "1");

        final SignatureManageActivity tab = Robolectric.buildActivity(SignatureManageActivity.class).setup().get();
        tab.findViewById(R.id.tv_signature_manage_right).performClick();
        idleUntil(() -> tab.findViewById(R.id.rv_seal_authorize) != null
                && tab.findViewById(R.id.rv_seal_authorize).getVisibility() == View.VISIBLE);
        final RecyclerView rv = tab.findViewById(R.id.rv_seal_authorize);
        // RecyclerView creates child rows only after measure and layout; without this,
        // getChildAt(0) would return null.
        layout(rv);
        View row = rv.getChildAt(0);
        assertEquals("授权给 李四", ((TextView) row.findViewById(R.id.tv_item_seal_authorize_to_user)).getText().toString());
        assertEquals("生效中", ((TextView) row.findViewById(R.id.tv_item_seal_authorize_state)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_item_seal_authorize_file_number)).getText().toString());

        // The switch revokes the grant. Each poll lays the list out again through state until the
        // first row reads 已失效.
        row.findViewById(R.id.iv_item_seal_authorize_switch).performClick();
        idleUntil(() -> rv.getChildCount() > 1 && "已失效".equals(state(rv)));
        assertEquals("已失效", state(rv));
        assertEquals(0, authorisedTo(person).size());
        assertEquals("您还未被授权章", authorisedTab(person));
    }

    private static void layout(View v) {
        // Measures with exact 1080 by 1920 specs, then lays out at the same bounds.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static String state(RecyclerView rv) {
        // Laying out again on each call makes the first row reflect any adapter change since the
        // last pass.
        layout(rv);
        return ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_seal_authorize_state)).getText().toString();
    }
}
