/*
 * Extends Helper to wire in the logo overlay and image picker at construction. Its static methods
 * return string codes: deleteLaunchImage removes the logo, agreement triggers FtPay message 4
 * once, and showWeb and getWebState delegate to one shared FtWeb.
 */
package com.cydatro.adapter;

import android.app.Activity;
import android.content.Intent;

import com.cydatro.tool.Helper;
import com.cydatro.tool.Pay;

public class Manager extends Helper {

	public Manager(Activity activity, Pay ftPay) {
		super(activity, ftPay);
		FtLogo.initLogo(activity);
		setImagePicker(new FtUploadImage());
	}
	private static boolean isAgreement = false;
	/*
	 * 此cp支持启动画面
	 */
	public static String deleteLaunchImage() {
		FtLogo.deleteLaunchImage();
		return "1";
	}
	
	public void resume() {
	}
	
	public void pause() {
		
	}
	
	public void finish() {
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static String agreement() {
		if(isAgreement){
			return "0";
		}
		
	    isAgreement = true;
		((FtPay) getInstance().ftPay).handlerPay.sendEmptyMessage(4);
		
		return "0";
	}
	/**
	 * A single instance lets getWebState read the state that the last showWeb call produced.
	 */
	private static FtWeb web = new FtWeb();
	public static String showWeb(String str) {
		web.showWeb(getInstance().activity, str);
		
		return "0";
	}
	public static String getWebState() {
		return web.getWebState();
	}

}
