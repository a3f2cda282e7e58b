package jp.dorrevex.lib.manager;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * サウンドを再生する機能を備えたマネージャ<br>
 * int型はリソースのIDを意味します。<br>
 * 使い方<br>
 * <ul>
 * <li>SEManagerを利用したい箇所で継承先として加える</li>
 * <li>onCreate()の位置でSEで使用したいリソースを指定する</li>
 * <li>再生したい場所でplay()を呼び出す、このときにループ設定をすることができます</li>
 * </ul>
 */
public class SEManager extends Manager {

    // 音の種類
    private ArrayList<Integer> resIds;

    // リソースのIDからSoundPoolのIDへの変換を行う
    private SparseIntArray soundIds;
    // リソースのIDからStreamIDへの変換を行う
    private SparseIntArray streamIds;

    // 一度に流すストリームの最大数
    private int maxStreams;

    // 音量の調整
    private float volume = 1.0f;

    // 初期化されている or されていないときの状態管理をするため
    private boolean isActive;

    // 実行するためのSoundPool（onResumeで作成、onPauseで破棄）
    private SoundPool soundPool;

    /**
     * 同時に再生できるSEの最大数を指定します
     * @param maxStreams
     */
    public SEManager(int maxStreams){
        // resIds outlives pause and resume. Every entry is loaded again into each new SoundPool.
        resIds = new ArrayList<Integer>();
        this.maxStreams = maxStreams;
    }

    @Override
    public void onStart() {
        // 変換マップを準備
        soundIds = new SparseIntArray();
        // The maps exist only between onStart and onStop. add, remove, play and stop all read
        // them.
        streamIds = new SparseIntArray();
    }

    @Override
    public void onStop() {
        // 変換マップをクリーン
        soundIds.clear();
        soundIds = null;
        streamIds.clear();
        streamIds = null;
    }

    @Override
    public void onResume() {
        // 再生するためのSoundPoolを作成
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        // IDをロードしておく
        for(int i = 0; i < resIds.size(); ++i){
            // Each load overwrites the soundIds entry with the id from the new pool.
            load(resIds.get(i));
        }
        // すべて準備完了するまで待機
        waitForAll();
        // ロード完了
        isActive = true;
    }

    @Override
    public void onPause() {
        // 停止
        isActive = false;
        // SoundPoolを破棄
        soundPool.release();
        // isActive is cleared before release, so add and remove stop touching the pool.
        soundPool = null;
    }

    /**
     * @see 音量を取得
     * @return 現在の音量
     */
    public float getVolume(){
        return volume;
    }

    /**
     * @see 音量を設定する（1を最大とした値を設定できます）
     */
    public void setVolume(float volume){
        this.volume = volume;
    }

    /**
     * @see SEリソースを読み込み対象に加える
     * @param resId
     */
    public void add(int resId){
        resIds.add(resId);
        // While inactive, the id is only recorded and is loaded on the next onResume.
        if(isActive){
            // ロード
            load(resId);
        }
    }

    /**
     * @see 読み込み対象のSEからIDを削除
     * @param resId
     */
    public void remove(int resId){
        if(isActive){
            // 動いている場合は解除のためいったん停止
            stop(resId);
            // The stream is stopped before its sample is unloaded.
            soundPool.unload(soundIds.get(resId));
        }
        // Boxing selects remove(Object). A raw int would remove by index.
        resIds.remove(Integer.valueOf(resId));
        soundIds.delete(resId);
        streamIds.delete(resId);
    }

    /**
     * @see 通常の再生をする
     * @param resId
     */
    public void play(int resId){
        // Full volume on both channels, no loop and normal rate, all scaled by the volume field.
        play(resId, 1f, 1f, 0, 1f);
    }

    /**
     * IDの音を指定パラメーターで再生します。<br>
     * AndroidのリファレンスのSoundPoolクラスをご参照ください<br>
     * 停止を使う場合はこのクラスのstop()メソッドで行うことを推奨します
     * @see android.media.SoundPool#play(int, float, float, int, int, float)
     * @param resId
     * @param leftVolume
     * @param rightVolume
     * @param loop -1は無限ループ、それ以外はループした数-1の数字
     * @param rate 0.5-2.0 0.5から2.0の間の速度のレートを設定
     */
    public void play(int resId, float leftVolume, float rightVolume, int loop, float rate){
        // 変換が間に合っていない場合などは音を出さない
        int soundId = soundIds.get(resId);
        // 0 is SparseIntArray's default for an id not loaded; while paused there is no pool.
        if(isActive && soundId != 0){
            // 再生
            int streamId = soundPool.play(soundId, leftVolume * volume, rightVolume * volume, 0, loop, rate);
            // ストリームIDを記録
            streamIds.put(resId, streamId);
        }
    }

    /**
     * IDの曲のストリームを止めます.<br>
     * 同時に２つ以上のストリームを扱う場合に1つ止めることができます<br>
     * SoundPool クラスの停止処理を使う場合は直接の操作は推奨しません
     * @see：android.media.SoundPool#stop(int)
     * @param resId
     */
    public void stop(int resId){
        // Only the most recent stream per resource is recorded, so earlier overlapping plays
        // cannot be stopped here.
        int streamId = streamIds.get(resId);
        // 0 is SparseIntArray's default for a missing key and SoundPool's result for a failed
        // play. While paused there is no pool.
        if(isActive && streamId != 0){
            soundPool.stop(streamId);
        }
    }

    /**
     * 個別にリソースを読み込む<br>
     * @param resId
     */
    private void load(int resId){
        int soundId = soundPool.load(getMain(), resId, 1);
        soundIds.put(resId, soundId);
    }

    /**
     * 個別にロード完了を待つ（リソースIDを元に）<br>
     * 再生に成功するまで待つ<br>
     * @param resId
     */
    private void waitForId(int resId){
        int soundId = soundIds.get(resId);
        // 読み込み済みなら、無音で再生して再生可能状態まで待つ＝再生状態に入るまで
        if(soundId != 0){
            int streamId = 0;
            try{
                // play returns 0 until the sample is decoded, so this polls silently every 10 ms.
                // It blocks onResume until every sound is ready.
                while((streamId = soundPool.play(soundId, 0.0f, 0.0f, 1, 0, 1f)) == 0){
                    Thread.sleep(10);
                }
            }catch(Exception e){
            }
            // The silent probe stream is stopped immediately. An interrupt leaves streamId at 0.
            if(streamId > 0)
                soundPool.stop(streamId);
        }
    }

    /**
     * すべてのSEが使用可能になるまで待機する
     */
    private void waitForAll(){
        // This iterates over the loaded resource ids, so it covers exactly the sounds loaded by
        // onResume.
        for(int i = 0; i < soundIds.size(); ++i){
            waitForId(soundIds.keyAt(i));
        }
    }
}
