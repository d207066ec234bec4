/*
 * Robolectric tests of the launched MainActivity. They check the wiring that onCreate leaves
 * behind: a Manager as Helper's instance, holding FtPay, FtShare and FtUploadImage. A launch image
 * must fill the content view, and a centred 800 by 300 logo must be added after 300 ms unless
 * deleteLaunchImage has already hidden the image. agreement must queue message 4 to FtPay's
 * handler only on the first call, and Helper must report fixed version, build, source id, rt and
 * language values plus device facts.
 */
package com.cydatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydatro.adapter.FtPay;
import com.cydatro.adapter.FtShare;
import com.cydatro.adapter.FtUploadImage;
import com.cydatro.adapter.Manager;
import com.cydatro.metalsoldier.shafa.MainActivity;
import com.cydatro.metalsoldier.shafa.R;
import com.cydatro.tool.Helper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

public class LaunchTest extends RunningProgram {

    @Test
    public void launchShowsImageThenLogoUntilDeleted() {
        assertTrue(activity instanceof MainActivity);
        Helper helper = Helper.getInstance();
        assertTrue(helper instanceof Manager);
        // The Manager holds the very Activity that was launched.
        assertSame(activity, helper.activity);
        assertTrue(helper.ftPay instanceof FtPay);
        assertTrue(helper.ftShare instanceof FtShare);
        assertTrue(helper.ftImagePicker instanceof FtUploadImage);

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        ImageView launchImage = (ImageView) content.getChildAt(0);
        // The single child is an ImageView made from the loadingbg drawable.
        assertEquals(R.drawable.loadingbg, shadowOf(launchImage.getDrawable()).getCreatedFromResId());

        // Advances the main looper's clock by 300 ms, running the posted work that adds the logo.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, content.getChildCount());
        FrameLayout.LayoutParams logo = (FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams();
        assertEquals(800, logo.width);
        assertEquals(300, logo.height);
        assertEquals(Gravity.CENTER, logo.gravity);

        // After idle, the logo is removed and the launch image is hidden with its drawable
        // cleared.
        assertEquals("1", Manager.deleteLaunchImage());
        idle();
        assertEquals(1, content.getChildCount());
        assertEquals(View.GONE, launchImage.getVisibility());
        assertNull(launchImage.getDrawable());
        // A second call also answers "1", and its posted work runs without error on views that are
        // already cleared.
        assertEquals("1", Manager.deleteLaunchImage());
        idle();

        // Drives the Activity through pause and destroy, so that Helper's onPause and finish run
        // as well.
        controller.pause().stop().destroy();
    }

    @Test
    public void logoIsNotShownWhenLaunchEndsFirst() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("1", Manager.deleteLaunchImage());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Deleting first means the logo is never added; only the hidden image remains.
        assertEquals(1, content.getChildCount());
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
    }

    @Test
    public void agreementHandsMessage4ToFtPayOnlyOnce() throws Exception {
        // Resets the private static flag through reflection, so agreement behaves as on a first
        // run.
        Field isAgreement = Manager.class.getDeclaredField("isAgreement");
        isAgreement.setAccessible(true);
        isAgreement.set(null, false);
        FtPay ftPay = (FtPay) Helper.getInstance().ftPay;

        assertEquals("0", Manager.agreement());
        // Message 4 is queued but not yet handled.
        assertTrue(ftPay.handlerPay.hasMessages(4));
        idle();
        // The second call queues nothing new, so after idle no message 4 remains.
        assertEquals("0", Manager.agreement());
        assertFalse(ftPay.handlerPay.hasMessages(4));
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        // the installer grants ACCESS_WIFI_STATE (a normal permission), the user READ_PHONE_STATE
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE);
        // since Android 10 the device ID is refused to apps even with READ_PHONE_STATE
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("1.0.0", Helper.getVersion());
        assertEquals("1", Helper.getBuild());
        assertEquals("100", Helper.getSourceId());
        // With these test settings, rt reads "0" and language reads "en".
        assertEquals("0", Helper.getRt());
        assertEquals("en", Helper.getLanguage());
        JSONObject device = new JSONObject(Helper.getDevice());
        assertFalse(device.getString("mac").isEmpty());
        // With the device ID refused, device_id is expected to be the same string as the MAC.
        assertEquals(device.getString("mac"), device.getString("device_id"));
    }
}
