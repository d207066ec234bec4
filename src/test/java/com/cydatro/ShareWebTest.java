/*
 * Robolectric tests of sharing, the clipboard, the in-app web page, and the browser and market
 * intents, reached through Helper and Manager. Share must start a chooser that wraps a send intent
 * whose text carries a share URL, and must report 0 to the engine through notifyShare. The web
 * page is checked while open and for each way it closes: its button, the back key, and a finished
 * load of the pay return URL. getWebState reads "0" while open, "2" after is_success=T, and "1"
 * after every other close.
 */
package com.cydatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.cydatro.adapter.Manager;
import com.cydatro.engine.ShadowHelper;
import com.cydatro.tool.Helper;

import java.lang.reflect.Field;

import org.junit.Test;

public class ShareWebTest extends RunningProgram {

    @Test
    public void shareOpensAChooserAndTellsTheEngine() {
        assertEquals("1", Helper.openShare());
        Helper.showShare("Metal Soldier", "Come and play ");
        // showShare's work is posted to the main looper, so idle runs it before the intent is
        // checked.
        idle();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Metal Soldier", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The query value q=100 is the same value that getSourceId reports.
        assertEquals("Come and play http://cdn.studio.example/share/hjjb/index.html?q=100", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Integer.valueOf(0), ShadowHelper.shareResult);
    }

    @Test
    public void clipboardHoldsTheText() {
        assertEquals("0", Helper.setClipboardData("GIFT-2026"));
        // The clipboard is written on the main looper, hence the idle before reading it.
        idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2026", cm.getText().toString());
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null when
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // a device's WebView hands each key to its OnKeyListener first; Robolectric's WebView does not, so call it
    private static boolean pressKey(View view, int keyCode) throws Exception {
        // Reaches the key listener through View's private listener holder, because the shadow
        // gives no way to press a key.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        Field onKey = listeners.getClass().getDeclaredField("mOnKeyListener");
        onKey.setAccessible(true);
        // Returns whether the listener consumed the synthetic key-down.
        return ((View.OnKeyListener) onKey.get(listeners)).onKey(view, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void webPageClosesByBackKeyOrButtonOrPayReturnPage() throws Exception {
        View content = activity.findViewById(android.R.id.content);
        assertEquals("0", Manager.showWeb("http://pay.example/order?id=1"));
        WebView web = find(content, WebView.class);
        assertEquals("http://pay.example/order?id=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("0", Manager.getWebState());
        // keys other than back reach the page
        assertFalse(pressKey(web, KeyEvent.KEYCODE_DPAD_DOWN));
        // The first Button under content is the page's close button.
        find(content, Button.class).performClick();
        assertNull(find(content, WebView.class));
        assertEquals("1", Manager.getWebState());

        Manager.showWeb("http://pay.example/order?id=2");
        web = find(content, WebView.class);
        // Back is consumed and closes the page.
        assertTrue(pressKey(web, KeyEvent.KEYCODE_BACK));
        assertNull(find(content, WebView.class));
        assertEquals("1", Manager.getWebState());

        Manager.showWeb("http://pay.example/order?id=2");
        web = find(content, WebView.class);
        // Stands in for the page finishing a load at the pay return URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://service1.studio.example/api/alipay/return_url.aspx?is_success=F");
        assertNull(find(content, WebView.class));
        assertEquals("1", Manager.getWebState());

        Manager.showWeb("http://pay.example/order?id=3");
        web = find(content, WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://service1.studio.example/api/alipay/return_url.aspx?is_success=T");
        assertNull(find(content, WebView.class));
        assertEquals("2", Manager.getWebState());
    }

    @Test
    public void browserAndMarketIntents() {
        assertEquals("1", Helper.showBrowser("http://news.example/"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://news.example/"), view.getData());

        assertEquals("0", Helper.openMarket());
        // The market URI uses the application's package name.
        assertEquals(Uri.parse("market://details?id=com.cydatro.metalsoldier.shafa"), nextStarted().getData());
    }
}
