/*
 * Keeps a title and text from setText and hands them, with a fixed share page address, to
 * Helper.startShare when toShare is called.
 */
package com.cydatro.adapter;

import android.app.Activity;

import com.cydatro.tool.Helper;
import com.cydatro.tool.Share;

public class FtShare implements Share {
	private Activity activity;
	public String shareTitle = "";
	public String shareText = "";

	public FtShare(Activity activity) {
		this.activity = activity;
	}

	public void setText(String title, String text) {
		shareText = text;
		shareTitle = title;
	}

	public void toShare() {
		Helper.startShare(shareTitle, shareText, "http://cdn.studio.example/share/hjjb/index.html?q=");

	}
}
