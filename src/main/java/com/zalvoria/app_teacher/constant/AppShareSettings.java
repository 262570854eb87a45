/*
 * Gives the share module the app ids and default icon through ShareSettingsAbstract; the getters
 * return the public constants, so code reading either sees the same value.
 */
package com.zalvoria.app_teacher.constant;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv2.page.share.ShareSettingsAbstract;

public class AppShareSettings implements ShareSettingsAbstract {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    @Override
    public String getAppId() {
        return APP_ID;
    }

    @Override
    public int getShareDefaultIconResourceID() {
        return R.mipmap.ic_launcher;
    }

	@Override
	public String getQQAppId() {
		return QQ_APP_ID;
	}
}
