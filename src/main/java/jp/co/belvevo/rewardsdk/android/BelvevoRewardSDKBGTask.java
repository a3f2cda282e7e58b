/*
 * Runs one delayed conversion measurement per start: it reads the PublisherCode extra, then a task
 * posted to the main thread calls measureCV on the shared BelvevoRewardWebExecute after
 * getBGTaskRunTime seconds and stops the service for its own start ID.
 */
package jp.co.belvevo.rewardsdk.android;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import jp.co.belvevo.rewardsdk.android.sdk.BelvevoRewardWebExecute;

/**
 * <b>BelvevoRewardSDKBGTask</b><br>
 * <br>
 * <b>概説</b><br>
 * - バックグラウンドで成果計測 (measureCV) をやり直すサービス。<br>
 * - Intent の PublisherCode で、BelvevoRewardWebExecute#getBGTaskRunTime 秒後に 1 度実行して止まる<br>
 * 
 */
public class BelvevoRewardSDKBGTask extends Service {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String publisherCode = intent == null ? null : intent.getStringExtra("PublisherCode");
		if (publisherCode == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final BelvevoRewardWebExecute execute = BelvevoRewardWebExecute.getInstance();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				execute.measureCV(BelvevoRewardSDKBGTask.this, publisherCode);
				// stopSelf(startId) stops the service only if no later start has arrived; with
				// starts 1 and 2 pending, the first task leaves it running and the second stops
				// it.
				stopSelf(startId);
			}
		}, execute.getBGTaskRunTime() * 1000L);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
