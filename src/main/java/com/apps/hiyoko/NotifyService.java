/*
 * Advances game time while the game is away: once a minute, on the main looper, it runs the save's
 * real-time step, posts any pending raid message from _notice as a notification, and saves. __Game
 * starts the service on pause and stops it on resume. Each start reschedules the one pending tick,
 * so ticks never pile up.
 */
package com.apps.hiyoko;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import jp.brironor.savedata.SAVEDATA;

/**
 * ゲームが離れている間(サービスモード)の時間経過と襲撃の通知
 */
public class NotifyService extends Service {
	/**
	 * UnagiCountManager writes the message of a raid here; the service posts it and clears it.
	 */
	public static String _notice = null;

	/**
	 * The first tick comes one full interval after a start, not at once.
	 */
	private static final long		INTERVAL = 60 * 1000;
	private static final String		CHANNEL = "hiyoko";
	private final Handler			_handler = new Handler(Looper.getMainLooper());
	private int						_noticeId = 0;

	private final Runnable _tick = new Runnable() {public void run() {
		SAVEDATA save = SAVEDATA.instance();
		save._unagi.realTimeRunning(true);
		// The message is copied and the field cleared before posting, so the next tick does not
		// post it again.
		String notice = _notice;
		if (notice != null) {
			_notice = null;
			notice(notice);
		}
		save.save();
		// The tick posts itself again, so the loop runs until onStartCommand or onDestroy removes
		// it.
		_handler.postDelayed(_tick, INTERVAL);
	}};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps a single pending tick when startService is called on a running
		// service.
		_handler.removeCallbacks(_tick);
		_handler.postDelayed(_tick, INTERVAL);
		// START_STICKY asks the system to recreate the service after it is killed, and the tick
		// then restarts from here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Without this the pending tick would keep firing on the main looper after the service is
		// gone.
		_handler.removeCallbacks(_tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void notice(String mes) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
		Notification n = new Notification.Builder(this, CHANNEL)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(mes)
				.setStyle(new Notification.BigTextStyle().bigText(mes))
				.build();
		// Pre-increment gives ids 1, 2, 3…, so each raid gets its own notification instead of
		// replacing the last one.
		nm.notify(++_noticeId, n);
	}
}
