/*
 * Registers the device with Google Cloud Messaging, reports the registration id to a web server,
 * and turns incoming push messages into status-bar notifications. onCreate must run before regist
 * or unregist. It loads the sender id and URLs from resources when the string constructor was not
 * used, opens the preferences that cache the id, and creates the GCM client only if the Play
 * Services check passes. regist and unregist do their network work on a background thread and keep
 * the cached id and app version code in step with it. The nested receiver is created by the
 * platform and builds notifications through overridable hook methods.
 */
package jp.dorrevex.lib.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.util.SystemUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * プッシュ通知の受信を主に担当するマネージャ（GCM対応）<br>
 * 使い方<br>
 * <ul>
 * <li>PushManager.PushReceiver継承クラスを作成する</li>
 * <li>PushManagerを利用したい箇所で継承先として加える</li>
 * <li>保管されたregistration idは、アプリのVersionが変わると利用可能かわからないので、アプリのVersionが変わった場合は新しくregistration idを取得してください</li>
 * </ul>
 */
public class PushManager extends Manager {

    // Google Play Servicesの最新に更新してくださいの時のrequestCode
    private static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9000;
    // タップした時のrequestCode
    private static final int REQUEST_TAP_PUSH = 9100;

    /** リスナーのエラーコード:Google Play Servicesの導入がないエラー */
    public static final int ERROR_NOT_FOUND_GOOGLE_PLAY_SERVICE = 1;
    /** リスナーのエラーコード:Google Play Servicesの導入があるが更新されていないエラー */
    public static final int ERROR_NOT_SUPPORT_GOOGLE_PLAY_SERVICE = 2;
    
    /**
     * Callback for Play Services problems; it receives ERROR_NOT_FOUND_GOOGLE_PLAY_SERVICE from
     * onCreate or ERROR_NOT_SUPPORT_GOOGLE_PLAY_SERVICE from canUsePlayServices.
     */
    public interface PushManagerListener{
        public void pushManagerError(int errorCode);
    }

    /**
     * Preference keys; the cached registration id is only accepted while the stored version code
     * equals the running one (see getRegId).
     */
    private static final String SP_APP_VERSION = "appVersion";
    private static final String SP_REG_ID = "registration_id";

    /**
     * Resource ids are read only when senderId is still null in onCreate, which is the case when
     * the resource constructor was used.
     */
    private int senderIdResId;
    private int registerUrlResId;
    private int unregisterUrlResId;

    private String senderId;
    private String registerUrl;
    private String unregisterUrl;

    /**
     * Both are created in onCreate; the shared editor is committed from the background threads
     * started by regist and unregist.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Stays null when Play Services are unavailable, and then regist and unregist do nothing.
     */
    private GoogleCloudMessaging gcm;

    private PushManagerListener listener;

    /**
     * Resourseで管理した場合
     * @param senderIdResId
     * @param registerUrlResId
     * @param unregisterUrlResId
     */
    public PushManager(int senderIdResId, int registerUrlResId, int unregisterUrlResId){
        this.senderIdResId = senderIdResId;
        this.registerUrlResId = registerUrlResId;
        this.unregisterUrlResId = unregisterUrlResId;
    }

    /**
     * Resourseではなく直接文字指定の場合
     * @param senderId
     * @param registerUrl
     * @param unregisterUrl
     */
    public PushManager(String senderId, String registerUrl, String unregisterUrl){
        this.senderId = senderId;
        this.registerUrl = registerUrl;
        this.unregisterUrl = unregisterUrl;
    }

    /**
     * Set it before onCreate, so that the check in onCreate can report too.
     */
    public void setListener(PushManagerListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null senderId means the resource constructor was used, so all three strings are loaded
        // from resources here.
        if(senderId == null){
            senderId = getMain().getString(senderIdResId);
            registerUrl = getMain().getString(registerUrlResId);
            unregisterUrl = getMain().getString(unregisterUrlResId);
        }

        // Private preferences named push_manager_setting hold the cached id and the version code
        // it was obtained under.
        sp = getMain().getSharedPreferences("push_manager_setting", Context.MODE_PRIVATE);
        editor = sp.edit();

        // Google Play Servicesが利用できるか確認
        if(canUsePlayServices()){
            gcm = GoogleCloudMessaging.getInstance(getMain());
        }else{
            // リスナーをコール
            if(listener != null){
                // canUsePlayServices may already have shown a recovery dialog or reported
                // ERROR_NOT_SUPPORT_GOOGLE_PLAY_SERVICE; this call follows on every failed check
                // where a listener is set, so a non-recoverable failure reports both codes.
                listener.pushManagerError(ERROR_NOT_FOUND_GOOGLE_PLAY_SERVICE);
            }
        }
 
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // gcm is only non-null when onCreate found Play Services, so the client is closed only in
        // that case.
        if(gcm != null)
            gcm.close();

    }

    /**
     * GCMに登録をリクエストします（結果は受信機で受け取ってください）<br>
     * @param isNeedSend
     * @param sendParams Webサーバーに送るパラメーター IDは自動追加します
     */
    public void regist(boolean isNeedSend, final BasicNameValuePair... sendParams){
        // Work is done only when there is no valid cached id (missing, or stored under another
        // version code) or when isNeedSend forces a resend; with a valid cached id and isNeedSend
        // false, nothing happens.
        if(gcm != null){
            // GCMクライアントがnullでなければ
            if(!StringUtil.isNothing(getRegId()) && !isNeedSend){
                // 登録済み
            }else{
                // 登録されていない,もしくはサーバーへの反映が必要
                SystemUtil.runBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        String regId;
                        try {
                            // 登録されていない
                            if(StringUtil.isNothing(getRegId())){
                                // Blocking network call, hence the background thread; an
                                // IOException here skips both the save and the server report.
                                regId = gcm.register(senderId);

                                // 登録の保存
                                editor.putString(SP_REG_ID, regId);
                                // Saving the current version code with the id is what lets
                                // getRegId accept it; after an app update getRegId returns an
                                // empty string, and the next regist registers again.
                                editor.putInt(SP_APP_VERSION, SystemUtil.getVersionCode(getMain()));
                                // The server report below reads the id back through getRegId, so
                                // it gets the just-committed id or, on a resend, the cached one.
                                editor.commit();
                            }

                            // サーバーへの登録
                            sendRegister(getRegId(), sendParams);

                        } catch (IOException e) {
                            // エラーは無視する
                        }
                    }
                }, getMain());
            }
        }
    }

    /**
     * GCMに登録解除をリクエストします
     * @param sendParams Webサーバーに送るパラメーター IDは自動追加します
     */
    public void unregist(final BasicNameValuePair... sendParams){
        if(gcm != null){
            // Only a cached id that is valid for the current version code is unregistered;
            // otherwise nothing is sent.
            if(!StringUtil.isNothing(getRegId())){
                // 登録済み
                final Context context = getMain();
                SystemUtil.runBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The server is told before the cached id is removed, because getRegId
                            // would return an empty string once the preferences are cleared; an
                            // IOException from GCM skips the server call and keeps the cached
                            // data.
                            gcm.unregister();

                            sendUnregister(getRegId(), sendParams);

                            // 登録情報の削除
                            editor.remove(SP_REG_ID);
                            editor.remove(SP_APP_VERSION);
                            // Removing both keys makes getRegId return an empty string, so the
                            // next regist requests a fresh id.
                            editor.commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, context);
            }else{
                // 登録されていない
            }
        }
    }

    /**
     * RegisterIDをサーバーに送信
     * @return true 登録成功
     *             false 登録失敗
     * @param regId
     * @param sendParams
     */
    public boolean sendRegister(String regId, BasicNameValuePair... sendParams){

        // 送信パラメータの作成
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The id is always sent first as push_reg_id, followed by the caller's pairs in order; a
        // caller pair with the same name is added as an extra entry, not as a replacement.
        params.add(new BasicNameValuePair("push_reg_id", regId));

        for(int i = 0; i < sendParams.length; ++i){
            params.add(sendParams[i]);
        }

        // Any exception from the POST yields false, with no retry; true only means postHttp
        // returned without throwing.
        boolean result = false;
        try{
            NetworkUtil.postHttp(registerUrl, params, "UTF-8");
            result = true;
        }catch(Exception e){

        }
        return result;
    }

    /**
     * 登録解除をサーバーに送信
     * @param regId
     * @param sendParams
     */
    public void sendUnregister(String regId, BasicNameValuePair... sendParams){

        // 送信パラメータの作成
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Same parameter layout as sendRegister; unlike it, nothing is caught here and no result
        // is returned.
        params.add(new BasicNameValuePair("push_reg_id", regId));

        for(int i = 0; i < sendParams.length; ++i){
            params.add(sendParams[i]);
        }

        NetworkUtil.postHttp(unregisterUrl, params, "UTF-8");
    }

    /**
     * @see 利用を準備する（初回などはダイアログを出す）<br>
     *      リスナーを登録しておけば、もし利用できない場合に通知されます<br>
     * @return　利用可能(true)、利用不可(false)
     */
    public boolean canUsePlayServices(){
        // Result codes other than SUCCESS are split by isUserRecoverableError: recoverable ones
        // show the platform's resolution dialog with request code 9000, and the others report
        // ERROR_NOT_SUPPORT_GOOGLE_PLAY_SERVICE.
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getMain());

        if (result != ConnectionResult.SUCCESS) {
            // エラーが出た場合の処理
            if(listener != null){
                // Without a listener, neither the dialog nor the callback happens, and the method
                // just returns false.
                if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                    final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, getMain(), REQUEST_PLAY_SERVICES_RESOLUTION);
                    errorDialog.show();
                } else {
                    listener.pushManagerError(ERROR_NOT_SUPPORT_GOOGLE_PLAY_SERVICE); // サポート外
                }
            }
        }else{
            // OK
            return true;
        }

        return false;
    }

    // 保存されたregistration id、アプリのバージョンが変わっている場合は空文字
    private String getRegId(){
        final String regId;
        // Integer.MIN_VALUE as the default means a missing version key never matches a real
        // version code. Example: an id saved under version 3 while the app is now at 4 gives an
        // empty string, even though the id is still stored.
        final int version = SystemUtil.getVersionCode(getMain());
        // ヴァージョンが変わっている場合処理をする
        if(version != sp.getInt(SP_APP_VERSION, Integer.MIN_VALUE)){
            regId = "";
        }else{
            regId = sp.getString(SP_REG_ID, "");
        }
        return regId;
    }

    /**
     * プッシュメッセージを受信した時に使用するレシーバ。<br>
     * 拡張し、manifestに追加して使用。
     */
    public static abstract class PushReceiver extends WakefulBroadcastReceiver {

        /**
         * Kind of GCM message received; it is passed to every notification hook so subclasses can
         * vary the notification per type.
         */
        public enum ResultType{
            ERROR,
            DELETED,
            MESSAGE
        }

        NotificationCompat.Builder builder;

        /**
         * Dispatches on the GCM message type; messages with empty extras and unknown types are
         * ignored, and the result code is set to RESULT_OK in every case.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // メッセージの種類でイベントを分岐
            final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            final String messageType = gcm.getMessageType(intent);
            final Bundle extras = intent.getExtras();
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    error(extras, context);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    deleted(extras, context);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    message(extras, context);
                }
            }

            // 待機解除
            setResultCode(Activity.RESULT_OK);
        }

        /**
         * 通知を送る。
         * @param type 種類
         * @param extras プッシュメッセージの中身
         * @param context コンテキスト
         */
        public void sendNotification(ResultType type, Bundle extras, Context context) {

            // アプリ起動時は通知を投げない
            if(!isShowableAppForground()){
                // The foreground check runs only when the subclass returns false from
                // isShowableAppForground; the default true always notifies.
                if(SystemUtil.isForeground(context)){
                    return;
                }
            }

            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            // The whole Bundle as text is the fallback body when none of the text keys is present.
            final String mess = extras.toString();

            // タイトル
            String title = getNotifyDefaultTitle(type, extras, context);
            // A title key in the payload overrides getNotifyDefaultTitle; a null or empty title
            // leaves the content title unset.
            if(extras.containsKey("title"))
                title = extras.getString("title");

            // 詳細メッセージ
            String msg = mess;
            // Later checks win, so the priority is text, then message, then msg. Example: a
            // payload with both msg and text shows the text value.
            if(extras.containsKey("msg"))
                msg = extras.getString("msg");
            if(extras.containsKey("message"))
                msg = extras.getString("message");
            if(extras.containsKey("text"))
                msg = extras.getString("text");

            // アイコン
            if(getNotifyIcon(type, extras, context) != 0){
                // 0 is the hook's value for no icon, and in that case setSmallIcon is skipped.
                mBuilder.setSmallIcon(getNotifyIcon(type, extras, context));
            }

            // メッセージ
            if(!StringUtil.isNothing(title)) mBuilder.setContentTitle(title);
            // BigTextStyle shows the full message when the notification is expanded, while
            // setContentText is the collapsed line.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            mBuilder.setContentText(msg);

            // 音
            if(getNotifySound(type, extras, context) != null){
                mBuilder.setSound(getNotifySound(type, extras, context));
            }

            // 振動（パーミッション注意）
            if(SystemUtil.hasPermission(Manifest.permission.VIBRATE, context)){
                // Vibration is applied only if the app holds VIBRATE and the hook returns a
                // pattern; the default hook returns null.
                if(getNotifyVibrate(type, extras, context) != null){
                    mBuilder.setVibrate(getNotifyVibrate(type, extras, context));
                }
            }

            // ライト点滅
            int[] lights = getNotifyLights(type, extras, context);
            if(lights != null){
                // Expected layout is {color, on ms, off ms}, for example the default blue blinking
                // 500 ms on and 500 ms off; the array needs at least three elements.
                mBuilder.setLights(lights[0], lights[1], lights[2]);
            }

            // オートキャンセル
            mBuilder.setAutoCancel(true);

            // Pendingの差し込み
            if(getNotifyIntent(type, extras, context) != null){
                // Request code 9100 is the same for every notification, and FLAG_ONE_SHOT lets the
                // PendingIntent be sent once; with auto-cancel the notification is removed when
                // tapped.
                PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_TAP_PUSH, getNotifyIntent(type, extras, context), PendingIntent.FLAG_ONE_SHOT);

                // コンテントへ差し込み
                mBuilder.setContentIntent(contentIntent);
            }

            // アプリ起動用Intentの作成
            new Intent(context, getMainActivityClass()).putExtra("MESS", mess);

            // 通知をかける
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id comes from the subclass; posting again with the same id replaces the shown
            // notification, so one fixed id gives at most one visible push at a time.
            nm.notify(getNotificationId(), mBuilder.build());
        }

        /**
         * 通知を解除する（手動）
         * @param notificationId
         * @param context
         */
        public static void removeNotification(int notificationId, Context context){
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Static so it can be called without a receiver instance, for example with the value
            // getNotificationId returns.
            nm.cancel(notificationId);
        }

        /**
         * アプリが起動しているときに通知を出すかを決める
         * @return 出す（true）出さない（false）
         */
        public boolean isShowableAppForground(){
            // Default true means notifications are shown even while the app is in the foreground.
            return true;
        }

        /**
         * 通知がタップされた時に呼ぶIntentの設定。<br>
         * iconのタップのIntentです。<br>
         * if(type == ResultType.MESSAGE){}のようにつけると種類ごとにIntentを分岐できます。<br>
         * デフォルトではアクティビティを立ち上げます。
         * @param type 種類
         * @param extras プッシュメッセージの中身
         * @param context コンテキスト
         * @return タップ時に走るIntent
         */
        public Intent getNotifyIntent(ResultType type, Bundle extras, Context context){
            // Targets the launcher activity found in this package by getMainActivityName;
            // SINGLE_TOP reuses that activity when it is already at the top of its task instead of
            // creating another.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setAction(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(context.getPackageName(), getMainActivityName(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }

        /**
         * 通知のアイコンを作成する。<br>
         * if(type == ResultType.MESSAGE){}のようにつけると種類ごとにアイコンを分岐できます。
         * @param type 種類
         * @param extras プッシュメッセージの中身
         * @param context コンテキスト
         */
        public int getNotifyIcon(ResultType type, Bundle extras, Context context){
            // Returning 0 leaves the small icon unset; override this to return a drawable resource
            // id.
            return 0;
        }

        /**
         * 通知のデフォルトのタイトルを参照する。<br>
         * プッシュメッセージに「title」キーが含まれる場合は上書きされます。
         * その他は上書き対象のキーはありません。
         * @param type 種類
         * @param extras プッシュメッセージの中身
         * @param context コンテキスト
         */
        public String getNotifyDefaultTitle(ResultType type, Bundle extras, Context context){
            // null leaves the title empty unless the payload has a title key.
            return null;
        }

        /**
         * 通知の音を選択する。<br>
         * if(type == ResultType.MESSAGE){}のようにつけると種類ごとにSoundを分岐できます。<br>
         * デフォルトでは端末の通知音を使用します。
         * @see RingtoneManager TYPE
         * @param type 種類
         * @param extras プッシュメッセージの中身
         * @param context コンテキスト
         */
        public Uri getNotifySound(ResultType type, Bundle extras, Context context){
            // Uses the system default notification sound; returning null skips setSound.
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        /**
         * 通知のバイブレーション設定。Permission「VIBRATE」必須です<br>
         * if(type == ResultType.MESSAGE){}のようにつけると種類ごとにバイブレーションを分岐できます。
         * @param type 種類
         * @param extras プッシュメッセージの中身
         * @param context コンテキスト
         */
        public long[] getNotifyVibrate(ResultType type, Bundle extras, Context context){
            // null means no vibration pattern is set, even if VIBRATE is held.
            return null;
        }

        /**
         * 通知のライト設定。<br>
         * if(type == ResultType.MESSAGE){}のようにつけると種類ごとにライトを分岐できます。
         * @param type 種類
         * @param extras プッシュメッセージの中身
         * @param context コンテキスト
         * @return {色,onMS,offMS}
         */
        public int[] getNotifyLights(ResultType type, Bundle extras, Context context){
            return new int[]{Color.BLUE, 500, 500};
        }

        /**
         * プッシュメッセージが通常通り受信された場合のイベント。<br>
         * デフォルトでは通知を送ります。
         * @param extras プッシュメッセージの中身
         * @param context コンテキスト
         */
        public void message(Bundle extras, Context context) {
            // Only MESSAGE-type pushes notify by default; error and deleted do nothing until
            // overridden.
            sendNotification(ResultType.MESSAGE, extras, context);
        }

        /**
         * プッシュメッセージの送信エラー時のイベント。
         * @param extras
         * @param context
         */
        public void error(Bundle extras, Context context){

        }

        /**
         * プッシュメッセージの削除時のイベント。
         * @param extras
         * @param context
         */
        public void deleted(Bundle extras, Context context){

        }

        /**
         * 起動Activityのクラスを返す（必須）
         * @return
         */
        public abstract Class<? extends Activity> getMainActivityClass();

        /**
         * 通知IDを返す（必須）
         * @return
         */
        public abstract int getNotificationId();

        /**
         * ランチャーから起動するActivityの名前を読み取る
         * @param context
         * @return 見つからない場合はnull
         */
        private String getMainActivityName(Context context){
            // Returns the first launcher-capable activity, in queryIntentActivities order, whose
            // class name also appears among this package's declared activities.
            final PackageManager pm = context.getPackageManager();
            ActivityInfo[] activities = null;
            try {
                final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                activities = packageInfo.activities;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (activities.length < 1) {
                return null;
            }

            // queryIntentActivities lists MAIN/LAUNCHER activities of all installed apps, so each
            // one is checked against this package's activity names.
            Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
            baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(baseIntent,
                    PackageManager.GET_RESOLVED_FILTER);

            for (int i = 0; i < resolveInfo.size(); i++) {
                String resolveInfoName = resolveInfo.get(i).activityInfo.name;
                for (int j = 0; j < activities.length; j++) {
                    String activityInfoName = activities[j].name;
                    if (resolveInfoName.equals(activityInfoName)) {
                        return activityInfoName;
                    }
                }
            }

            // null when no launcher activity of this package is found.
            return null;
        }

    }
}
