/*
 * Robolectric tests of the web payment page. The page is opened with a URL and an order number and
 * loads the URL into its WebView. Once a page title or a link carries native=myCardPayResult, it
 * finishes with result code 1099 and hands back the order number. The tests call the WebView's
 * chrome and page clients directly to feed in titles and links, and use LoginActivityTest.click
 * for the back arrow.
 */
package com.fenteria.fenteria.activity;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import host.GameServer;
import host.Host;

import static com.fenteria.fenteria.activity.LoginActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {

    /**
     * Each test gets a payment URL on the test game server for order FT1.
     */
    private final String url = GameServer.start() + "pay/FT1";
    private PayResultActivity page;
    private WebView web;

    @Before
    public void setUp() {
        Host.start();
        // Opening the page in setUp means each test starts with url already loaded.
        page = Host.open(PayResultActivity.class, new Intent().putExtra("url", url).putExtra("orderNo", "FT1"));
        web = page.findViewById(R.id.wv_webview);
    }

    /**
     * Paid means result code 1099, FT1 returned in the result intent, and the activity finishing.
     */
    private void assertPaid() {
        ShadowActivity shadow = shadowOf(page);
        assertEquals(1099, shadow.getResultCode());
        assertEquals("FT1", shadow.getResultIntent().getStringExtra("orderNo"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadsUrlTitlesLinksAndBack() {
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        WebChromeClient chrome = shadow.getWebChromeClient();
        TextView title = page.findViewById(R.id.tv_h5_title);
        // A 404 title is replaced by the page-load-failed text, and the MyCard title is replaced
        // by a fixed label.
        chrome.onReceivedTitle(web, "404 Not Found");
        assertEquals(MyApp.getStr(R.string.str_page_load_failed), title.getText().toString());
        chrome.onReceivedTitle(web, "MyCard");
        assertEquals("订单充值", title.getText().toString());
        WebViewClient client = shadow.getWebViewClient();
        // A link to another http page stays in the WebView (false), while a tel: link is handed to
        // the system as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, url + "/next"));
        client.shouldOverrideUrlLoading(web, "tel:123");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:123", view.getDataString());
        // When the WebView can go back, the back arrow goes back one page instead of closing the
        // activity.
        shadow.setCanGoBack(true);
        click(R.id.iv_h5_back);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The paid marker is recognised in a page title as well as in a link.
        chrome.onReceivedTitle(web, "done?native=myCardPayResult");
        assertPaid();
    }

    @Test
    public void paidUrlGivesResultAndBackCloses() {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?native=myCardPayResult");
        assertPaid();
        // Opened without an order number and with no page history, the back arrow closes the page.
        page = Host.open(PayResultActivity.class, new Intent().putExtra("url", url));
        click(R.id.iv_h5_back);
        assertTrue(page.isDestroyed());
    }
}
