/*
 * Robolectric tests of picking and uploading a photo through Helper and FtUploadImage. A local
 * server at /upload records the request body, replies with a fixed URL and counts down a latch. A
 * picked image's bytes must reach the server, and getPhotoImageUrl must answer the reply once and
 * then "-1" again. A cancelled pick must post nothing.
 */
package com.cydatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cydatro.tool.Helper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PhotoUploadTest extends RunningProgram {
    private static final byte[] IMAGE = "a picked image".getBytes(StandardCharsets.UTF_8);
    private static final String REPLY = "http://img.example/photo/1.png";
    private final CountDownLatch uploaded = new CountDownLatch(1);
    private byte[] received;
    private String url;

    @Before
    public void serveUpload() throws Exception {
        url = serve("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received = in.readAllBytes();
            }
            reply(exchange, REPLY.getBytes(StandardCharsets.UTF_8));
            uploaded.countDown();
        });
    }

    private ShadowActivity.IntentForResult picker() {
        // showPhotoDialog takes the upload address and answers "1", then the pick intent it
        // started is checked.
        assertEquals("1", Helper.showPhotoDialog(url));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        return pick;
    }

    @Test
    public void pickedImageIsUploadedAndItsUrlAnsweredOnce() throws Exception {
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Makes the content resolver return IMAGE for this URI, as a gallery would.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(IMAGE));
        assertEquals("-1", Helper.getPhotoImageUrl());

        shadowOf(activity).receiveResult(picker().intent, Activity.RESULT_OK, new Intent().setData(image));
        // The latch shows that the server got the body, but imageUrl is set by a Runnable posted
        // to the main looper.
        assertTrue(uploaded.await(10, TimeUnit.SECONDS));
        // Polls for up to 500 rounds of 10 ms, idling the looper each time so the posted
        // assignment can run.
        for (int i = 0; i < 500 && "-1".equals(Helper.getInstance().ftImagePicker.imageUrl); i++) {
            Thread.sleep(10);
            idle();
        }
        assertArrayEquals(IMAGE, received);
        assertEquals(REPLY, Helper.getPhotoImageUrl());
        // Answering the URL resets it, so a second read gives "-1".
        assertEquals("-1", Helper.getPhotoImageUrl());
    }

    @Test
    public void cancelledPickUploadsNothing() throws Exception {
        shadowOf(activity).receiveResult(picker().intent, Activity.RESULT_CANCELED, null);
        // The count is still 1, so the server handler never ran.
        assertEquals(1, uploaded.getCount());
        assertEquals("-1", Helper.getPhotoImageUrl());
    }
}
