/*
 * Runs a background loop, started from onStart, that forwards a stored message to the Unity object
 * SdkMessager every six seconds and counts the sends. The message is held in the static mRestMsg
 * and mirrored to SharedPreferences, so a restarted service reuses it. Once the count passes one,
 * the loop logs offline and, at most once per service instance, broadcasts an intent if this
 * package is among the top running tasks.
 */
package com.brarorio.tyjh;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class HeartbeatService extends Service implements Runnable {

	/**
	 * Created on the first onStart and interrupted in onDestroy, which ends the loop.
	 */
	private Thread mThread;
	/**
	 * Raised once per send and reset to 0 by onStart. Trace: pass one sends and makes 1, pass two
	 * makes 2, so pass three enters the offline branch, drops it to 1, and its own send brings it
	 * back to 2.
	 */
	public int count = 0;
	/**
	 * Cleared after the first offline check whether or not a matching task was found.
	 */
	private boolean isTip = true;

	@Override
	public void run() {
		while (true) {
			try {
				System.out.println("----------------HeartbeatService---------run-");

				if (count > 1) {
					Log.i("@qi", "offline");
					count = 1;
					System.out.println("----------------HeartbeatService----------" + count + isTip);

					if (isTip) {
						ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						// Only the three most recent tasks are inspected.
						List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(3);

						for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
							if (taskInfo.topActivity.getPackageName().equals("com.brarorio.tyjh")) {
								Intent intent = new Intent("com.brarorio.tyjh");
								intent.putExtra("msg", true);
								sendBroadcast(intent);
								break;
							}

						}
						isTip = false;

					}
				}

				System.out.println("----------------HeartbeatService----------" + mRestMsg + mRestMsg);
				if (!TextUtils.isEmpty(mRestMsg)) {
					sendHeartbeatPackage(mRestMsg);
					count++;
				}
				// An interrupt that arrives mid-pass stays pending and makes this sleep throw, so
				// the thread exits at its next sleep.
				Thread.sleep(1000 * 6);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	// 发送数据到Unity3D工程发送心跳包
	private void sendHeartbeatPackage(String restMsg) {
		System.out.println("----------------sendHeartbeatPackage----------" + restMsg);

		UnityPlayer.UnitySendMessage("SdkMessager", "HeartbeatService", restMsg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		System.out.println("----------------sendHeartbeatPackage------onStart----");

		// A stored message wins over the intent's url extra; the extra is read only when nothing
		// is stored, and in that case the intent must carry extras.
		mRestMsg = getRestMsg();
		if (TextUtils.isEmpty(mRestMsg)) {
			mRestMsg = intent.getExtras().getString("url");
		}
		System.out.println("----------------sendHeartbeatPackage------onStart----mRestMsg=" + mRestMsg);

		setRestMsg(mRestMsg);

		// The first onStart starts the loop thread; a later one only resets count. onDestroy stops it.
		count = 0;
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
		super.onStart(intent, startid);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	private static String mRestMsg;
	private static String KEY_REST_MSG = "KEY_REST_MSG";

	public String getRestMsg() {
		/**
		 * getSharedPreferences(String name, int mode) 获取指定名称的数据存储文件的上下文操作对象
		 *
		 * String name：指定的文件名称 int mode：指定文件的操作
		 */
		SharedPreferences preferences = getSharedPreferences("settings.data", MODE_PRIVATE);

		Log.i("@qi", "getRestMsg() " + preferences.getString(KEY_REST_MSG, ""));
		// Returns an empty string, not null, when nothing has been stored.
		return preferences.getString(KEY_REST_MSG, "");
	}

	public void setRestMsg(String url) {
		SharedPreferences preferences = getSharedPreferences("settings.data", MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString(KEY_REST_MSG, url);
		// commit writes synchronously, so the value is saved before onStart goes on to start the
		// thread.
		edit.commit();
	}
}
