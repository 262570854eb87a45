/*
 * Sets up the application process. It first installs app-specific handlers into shared library
 * hooks and then runs the base startup. After that it does process-dependent setup: push
 * registration in the main process and a location request outside the share process. It then
 * configures the image loader and a disk cache, and starts an asynchronous SDK init that fills in
 * the shared media service. Static helpers implement a press-twice-to-exit flow, with a timestamp
 * and the current prompt toast shared between them.
 */
package com.zalvoria.app_teacher.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.utils.Cache;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.constant.AppConfig;
import com.zalvoria.app_teacher.constant.AppShareSettings;
import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppOpenTrace;
import com.zalvoria.libsv1.app.AppOpenTraceListener;
import com.zalvoria.libsv1.app.AppUrlScheme;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.upgrade.AppVersionCheck;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.setting.ListViewDefaultCellProvider;
import com.zalvoria.libsv2.setting.URLCallBack;
import com.zalvoria.libsv2.util.AppMainForBoth;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class AppMainForKwb extends AppMain {

	private static final String TAG = "AppMainForKwb";
	public static final String NAMESPACE = "kwbandroid";

	public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

	@Override
	public void onCreate() {
		// All hooks are installed before super.onCreate(), so they are already in place while the
		// base class's startup code runs.
		LocalSettings.setAppSettingsHandler(new AppConfig());
		DataListCellCenter.setDefaultCellProvider(new ListViewDefaultCellProvider());
		AppUrlScheme.setUrlSchemeCallbackClass(URLCallBack.class);
		ShareActivity.setShareSettings(new AppShareSettings());

		AppOpenTrace.setListener(new AppOpenTraceListener() {
			@Override
			public void onSuccess(DataResult result) {
				// Only a successful trace result is saved, for later use by the version check.
				AppVersionCheck.saveLastAppVersionCheckResult(result);
			}
		});
		super.onCreate();

		// Register push only in the main process
		if(shouldInit()){
			MiPushClient.registerPush(getApplicationContext(), MIPUSH_APP_ID, MIPUSH_APP_KEY);
		}

		// The location request is skipped when this instance runs in the share process.
		if (!AppUtil.currentProcessIsShareProcess()) {
			BDLocationManager.requestLocation();
		}


		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApp().getBaseContext());
		config.threadPriority(Thread.NORM_PRIORITY);
		config.denyCacheImageMultipleSizesInMemory();
		// The memory cache is a quarter of the maximum heap; for example, a 256 MB heap gives a 64
		// MB cache.
		config.memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 100 MB, that is 104,857,600 bytes, of disk cache; file names are MD5 hashes of the image
		// keys.
		config.diskCacheSize(100 * 1024 * 1024);
		// LIFO makes the most recently requested images load first, which suits fast-scrolling
		// lists.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// The connect and read timeouts are both 5000 ms.
		config.imageDownloader(new BaseImageDownloader(getApp().getBaseContext(),
				5 * 1000, 5 * 1000));
		ImageLoader.getInstance().init(config.build());

		// Stored in the static mCache, so it stays null until onCreate reaches this line.
		mCache = new Cache.DiskBasedCache(this,"demo");
		// asyncInit returns at once, so mediaService stays unchanged until onSuccess runs. On
		// failure only a log line and a toast are produced.
		AlibabaSDK.asyncInit(this,
				new InitResultCallback() {
					@Override
					public void onSuccess() {
						Log.e("dev_AlibabaSDK.asyncInit", "初始化成功");
						AppMainForBoth.mediaService = AlibabaSDK
								.getService(MediaService.class);
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						Log.e("dev_AlibabaSDK.asyncInit", "初始化失败");
						Toast.makeText(AppMainForKwb.this, "趣拍初始化失败，无法录制短视频 "+errorMessage, Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 退出应用程序
	 */
	public static void appExit() {
		// Sends the current activity's task to the background before the base exit runs.
		AppActivities.getCurrentActivity().moveTaskToBack(true);
		AppMain.appExit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The time of the last back press that showed the exit prompt; 0 means no prompt is pending.
	 */
	private static long mFirstTimeOfClickBackKey = 0;

	private static Toast mExitTipsLayer = null;

	/**
	 * Exits only on a press 50 to 2000 ms after the recorded press. The first press always shows
	 * the prompt, because the interval from 0 is huge. For example, a second press 1200 ms later
	 * exits, one 2500 ms later restarts the prompt, and one within 50 ms is ignored.
	 */
	public static void appConfirmExit() {
		long secondTime = System.currentTimeMillis();
		long internalTime = secondTime - mFirstTimeOfClickBackKey;
		if ((internalTime >= 50) && (internalTime <= 2000)) {
			appExit();
		} else if (internalTime > 2000) {
			mFirstTimeOfClickBackKey = secondTime;

			// Cancels any earlier prompt so toasts do not stack up.
			hiddenExitTipsLayer();

			mExitTipsLayer = Toast.makeText(getApp(),
					R.string.common_text_system_exit_msg,
					Toast.LENGTH_LONG);
			mExitTipsLayer.show();
		}
	}

	private static void hiddenExitTipsLayer() {
		if (mExitTipsLayer != null) {
			// Any error from cancel is logged and ignored, and the field is cleared regardless.
			try {
				mExitTipsLayer.cancel();
			} catch (Throwable e) {
				AppUtil.print(e);
			}

			mExitTipsLayer = null;
		}
	}


	/**
	 * Returns true only when the running-process list has an entry with this pid whose name equals
	 * the package name, which is the default name of the main process.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// Runs right after the base context is attached, so classes in the secondary dex files are
		// loadable before onCreate.
		MultiDex.install(this);
	}

	/**
	 * After a reset, the next back press shows the prompt again instead of exiting.
	 */
	public static void resetFirstTimeOfClickBackKey() {
		mFirstTimeOfClickBackKey = 0;
		hiddenExitTipsLayer();
	}

	public static Cache.DiskBasedCache mCache;

}
