/*
 * Checks the news fragment's period filter. A log added today through v1/addLog must be the single
 * row of the list first shown, with its description as the file name. Tapping the earlier-period
 * tab must then show the empty-state text instead. The fragment sits in a bare FragmentActivity,
 * and each check waits with ServerUser.idleUntil because loading is asynchronous.
 */
package com.wk.mobilesign.fragment.News;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The news tab: the logs getLogList gives, per period. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void todaysLogIsInTheWholeListAndNotAmongTheEarlierOnes() throws Exception {
        ServerUser user = ServerUser.login();
        // The log is created before the fragment loads, so the first fetch should return exactly
        // this one entry.
        user.call("v1/addLog", "typeflag", "1", "descript", "合同.pdf", "type", "1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commitNow();

        final ListView list = host.findViewById(R.id.lv_news_main);
        ServerUser.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("合同.pdf", ((TextView) row.findViewById(R.id.tv_item_news_file_name)).getText().toString());

        // Switching to the earlier period starts a new fetch; waiting on the empty-state text
        // covers the time that takes.
        host.findViewById(R.id.tv_news_earlier).performClick();
        ServerUser.idleUntil(() -> "暂无消息".equals(noData(host)));
        assertEquals("暂无消息", noData(host));
    }

    /**
     * Returns null while the empty-state view is absent, so the polling condition keeps waiting
     * instead of throwing.
     */
    private static String noData(FragmentActivity host) {
        TextView t = host.findViewById(R.id.tv_news_main_no_data);
        return t == null ? null : t.getText().toString();
    }
}
