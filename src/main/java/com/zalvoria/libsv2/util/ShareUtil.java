package com.zalvoria.libsv2.util;

import android.app.Activity;
import android.content.Intent;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.settings.LocalSettings;

/**
 * Invites a parent (mode 1) or a teacher (mode 2) to the app: the invitation text goes to the apps
 * the user picks through Android's share chooser. The person, when given, is greeted by realName.
 */
public class ShareUtil {

	public static final int MODE_PARENT = 1;
	public static final int MODE_TEACHER = 2;

	private final Activity mActivity;
	private final int mMode;
	private final DataItem mPerson;

	public ShareUtil(Activity activity, int mode) {
		this(activity, mode, null);
	}

	public ShareUtil(Activity activity, int mode, DataItem person) {
		mActivity = activity;
		mMode = mode;
		mPerson = person;
	}

	public String getShareText() {
		// An empty realName gives the general greeting, as no person does.
		String name = mPerson == null ? "" : mPerson.getString("realName");
		String product = LocalSettings.getProductName();
		if (mMode == MODE_TEACHER) {
			return (name.length() > 0 ? name + "老师，" : "老师您好，") + "邀请您下载" + product + "，一起管理课程和学生。";
		}
		return (name.length() > 0 ? name + "，" : "家长您好，") + "邀请您下载" + product + "，随时了解孩子的课程和学习情况。";
	}

	public void execute() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getShareText());
		mActivity.startActivity(Intent.createChooser(send, mMode == MODE_TEACHER ? "邀请老师" : "邀请家长"));
	}
}
