/*
 * Shows a full-screen launch image over the activity and, 300 ms later, a centred 800x300 logo
 * layout on top of it. deleteLaunchImage removes both overlays once. The three static fields are
 * shared between the delayed task and the handler. The flag lets whichever comes second see what
 * the other has already done.
 */
package com.cydatro.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydatro.metalsoldier.shafa.R;

public class FtLogo {
	private static ImageView mWelcome = null;
	private static View view;
	private static boolean isDelete;
	
	/**
	 * Message 1 hides and detaches both overlays, then nulls each one, so a repeated message finds
	 * nothing left to remove.
	 */
	private static Handler managerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mWelcome != null) {
					mWelcome.setVisibility(View.GONE);
					mWelcome.setImageDrawable(null);
					mWelcome = null;
				}
				if(view != null){
					view.setVisibility(View.GONE);
					((ViewGroup)view.getParent()).removeView(view);
					view = null;
				}
			}
		}
	};
	
	public static void initLogo(Activity activity) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(1024, 1024);
		ImageView launchImage = createLaunchImage(activity);
		activity.addContentView(launchImage, params);
		// Resets the guard so that the next deleteLaunchImage call after this init is honoured,
		// and so that ShowLogoTask can run.
		isDelete = false;
		new Handler().postDelayed(new ShowLogoTask(activity), 300);
	}
	private static ImageView createLaunchImage(Activity activity) {
		mWelcome = new ImageView(activity);
		mWelcome.setImageResource(R.drawable.loadingbg);
		mWelcome.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return mWelcome;
	}
	public static void deleteLaunchImage() {
		// Only the first call after initLogo sends the message; later calls are ignored until
		// initLogo runs again.
		if (!isDelete) {
			isDelete = true;
			managerHandler.sendEmptyMessage(1);
		}
	}

	private static class ShowLogoTask implements Runnable {
		public Activity activity;

		public ShowLogoTask(Activity activity_) {
			activity = activity_;
		}

		public void run() {
			// If the launch image was removed within the 300 ms delay, the logo is never added, so
			// it cannot be left behind with nothing to remove it.
			if (isDelete || mWelcome == null) {
				return;
			}
			int w = 800;
			int h = 300;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			params.gravity = Gravity.CENTER;
			view = LayoutInflater.from(activity).inflate(R.layout.logo_activity, null, false);
			if(view != null){
				activity.addContentView(view, params);
			}
		}
	}
}
