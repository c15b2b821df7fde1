/*
 * Opens XieYiActivity against the test server and checks its title and that the agreement HTML
 * reached the WebView.
 */
package com.dalrolin.sj;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XieYiActivityTest extends ServerTest {
    @Test
    public void showsTheMerchantAgreementFromTheServer() throws Exception {
        XieYiActivity activity = Robolectric.buildActivity(XieYiActivity.class).setup().get();
        waitForReplies();
        assertEquals("配送用户协议（含隐私政策）", text(activity, R.id.titlename));
        // The Robolectric shadow returns the data last passed to loadDataWithBaseURL. The html is
        // also the assertion message, so a failure prints what was loaded.
        String html = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("商家入驻协议"));
    }
}
