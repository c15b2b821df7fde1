/*
 * On each alarm broadcast, starts GhNoticeService if no running service has that class name;
 * otherwise re-arms a wake-up alarm that sends this same receiver a broadcast 15 minutes from now,
 * choosing the exact-while-idle, exact or plain alarm call by Android version. The service check
 * scans up to 100 running services from ActivityManager.
 */
package com.gh.ts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

public class AlarmManagerRec extends BroadcastReceiver {

	private static final String TAG = "AlarmManagerRec";

	private Context mycontext;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isLocalServiceWork = isServiceWork(context, GhNoticeService.class.getName());
		// When the service is not running it is only started; no next alarm is set on this path.
		if (!isLocalServiceWork) {
			Intent serviceIntent = new Intent(context,
					GhNoticeService.class);
			context.startService(serviceIntent);
		} else {

			final int SHOW_PERIOD = 15; // 间隔15分钟

			Calendar cal = Calendar.getInstance();
			Intent alarmIntent = new Intent(context, AlarmManagerRec.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					1001, alarmIntent, 0);
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Calendar updateTime = Calendar.getInstance();
			// 15 minutes times 60 times 1000 gives 900000 milliseconds.
			int timer = SHOW_PERIOD * 60 * 1000;
			// Clears any alarm already set with this same pending intent before setting the new
			// one.
			alarm.cancel(pendingIntent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarm.setExactAndAllowWhileIdle(
						AlarmManager.RTC_WAKEUP,
						(updateTime.getTimeInMillis() + timer), pendingIntent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarm.setExact(AlarmManager.RTC_WAKEUP,
						(updateTime.getTimeInMillis() + timer), pendingIntent);
			} else {
				alarm.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis()
						+ timer, pendingIntent);
			}
		}

	}

	// 判断服务是否开启
		public boolean isServiceWork(Context mContext, String serviceName) {
			boolean isWork = false;
			ActivityManager myAM = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> myList = myAM
					.getRunningServices(100);
			// An empty list means no matching service, so false.
			if (myList.size() <= 0) {
				return false;
			}

			for (int i = 0; i < myList.size(); i++) {
				String mName = myList.get(i).service.getClassName();
				if (mName.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
			return isWork;
		}
}
