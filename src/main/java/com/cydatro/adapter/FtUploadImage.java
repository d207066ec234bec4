/*
 * Lets the user pick an image, posts its bytes to the URL held in the static uploadImageUrl, and
 * stores the server's text reply in imageUrl. init must run first to supply the Activity.
 * showPhoto then starts the picker, and the hosting Activity must forward its onActivityResult
 * here. The upload runs on a new thread, and imageUrl is written back on the UI thread.
 */
package com.cydatro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cydatro.tool.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FtUploadImage extends ImagePicker {
	/**
	 * Must match the code that onActivityResult checks, so results of other requests are ignored.
	 */
	private static final int REQUEST_PICK_IMAGE = 1001;
	private Activity activity;

	public void init(Activity activity) {
		this.activity = activity;
	}

	public void showPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, another request, or no result intent returns before any thread starts,
		// so nothing is posted.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		final Uri image = data.getData();
		// The static is read once here, so a later change to uploadImageUrl does not redirect an
		// upload already under way.
		final String url = uploadImageUrl;
		new Thread(new Runnable() {
			public void run() {
				try {
					// readAll closes the content stream once it has read the whole image into
					// memory.
					byte[] body = readAll(activity.getContentResolver().openInputStream(image));
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
					// The whole response body, decoded as UTF-8, becomes the new imageUrl.
					final String reply = new String(readAll(conn.getInputStream()), "UTF-8");
					conn.disconnect();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							imageUrl = reply;
						}
					});
				} catch (IOException e) {
					// On an I/O failure, imageUrl keeps its earlier value.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reads the stream to its end in 8192-byte chunks and closes it through the try-with-resources
	 * block, even when a read throws.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = stream.read(buf)) != -1; ) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		}
	}
}
