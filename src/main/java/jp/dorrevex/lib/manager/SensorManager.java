/*
 * Tracks device orientation as azimuth, pitch and roll in degrees by combining accelerometer and
 * magnetic-field readings. onCreate gets the platform sensor service and the current screen
 * orientation, onResume registers this object for every sensor of those two types, and onPause
 * unregisters it. Each sensor event stores the latest reading of its type. Once both types have
 * reported, the angles are recomputed from a rotation matrix remapped for the screen orientation
 * and passed to the listener if one is set.
 */
package jp.dorrevex.lib.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;

import java.util.List;

/**
 * @see 向きセンサーの管理を担います。<br>
 * 使い方<br>
 * <ul>
 * <li>加速度センサと地磁器センサーからの値から角度を計算するためexpensiveです。</li>
 * <li>端末本体の向きは、端末が横向きなら2,縦向きなら1,不明なら0になります</li>
 * <li>角度の取得はgetAzimuth,getPitch,getRoll(ラジアンから度に変換済み)</li>
 * </ul>
 */
public class SensorManager extends Manager implements SensorEventListener {

    /** 端末の縦向きを指します */
    public static final int PORTRAIT = 1;
    /** 端末の横向きを指します */
    public static final int LANDSCAPE = 2;

    // 行列の計算サイズ
    private static final int MATRIX_SIZE = 16;

    // 向きセンサを監視するためのタイプ
    private boolean useMagneticSensor;
    private boolean useAccelerometerSensor;
    /**
     * Set in onCreate; while it is null, onResume and onPause do nothing with sensors.
     */
    private android.hardware.SensorManager platformSensorManager;

    // センサー行列
    private float[] sensorR = new float[MATRIX_SIZE];
    /**
     * sensorR holds the device rotation, sensorOutR the same rotation remapped to the screen
     * orientation, and sensorI the inclination; getRotationMatrix accepts 16-element (4x4) arrays.
     */
    private float[] sensorOutR = new float[MATRIX_SIZE];
    private float[] sensorI = new float[MATRIX_SIZE];
    /**
     * Latest readings, copied because the platform may reuse event.values; both must be non-null
     * before any angle is computed.
     */
    private float[] magneticValues = null;
    private float[] accelerometerValues = null;

    // 向きセンサーの生値
    private float[] orientationValues = new float[3];

    // ３種の向き値
    private float azimuth = 0;
    private float pitch = 0;
    private float roll = 0;

    // 今の向きを保存
    private int orientation;

    private OrientationListener orientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Configuration orientation values 1 and 2 are the platform's portrait and landscape
        // constants, which PORTRAIT and LANDSCAPE match, so onSensorChanged can compare them
        // directly.
        platformSensorManager = (android.hardware.SensorManager) getMain().getSystemService(Context.SENSOR_SERVICE);

        // 画面の向きを取得
        orientation = getMain().getResources().getConfiguration().orientation;

    }

    @Override
    public void onResume() {
        super.onResume();

        if(platformSensorManager != null){
            // 向きセンサーの利用
            List<Sensor> sensors = platformSensorManager.getSensorList(android.hardware.Sensor.TYPE_ALL);
            // Every sensor of either type in the list is registered at game rate, and the flags
            // record that at least one of each type was found.
            for (Sensor s : sensors) {
                if(s.getType() == android.hardware.Sensor.TYPE_MAGNETIC_FIELD){
                    platformSensorManager.registerListener(this, s, android.hardware.SensorManager.SENSOR_DELAY_GAME);
                    useMagneticSensor = true;
                }

                if(s.getType() == android.hardware.Sensor.TYPE_ACCELEROMETER){
                    platformSensorManager.registerListener(this, s, android.hardware.SensorManager.SENSOR_DELAY_GAME);
                    useAccelerometerSensor = true;
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // 向きセンサーの強制終了
        if(useMagneticSensor || useAccelerometerSensor){
            if(platformSensorManager != null){
                // 監視を止める
                platformSensorManager.unregisterListener(this);
                // Flags are reset so isActiveSensor reports false until the next onResume.
                useMagneticSensor = false;
                useAccelerometerSensor = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 数値の変化
        if (event.sensor.getType() == android.hardware.Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values.clone();
        }

        if (event.sensor.getType() == android.hardware.Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values.clone();
        }

        // Nothing is computed until both sensor types have delivered at least one event.
        if (magneticValues != null && accelerometerValues != null) {

            // In landscape the axes are remapped (device Y as X, minus X as Y) so the angles refer
            // to the screen rather than the device's natural frame; in portrait the identity
            // mapping copies sensorR into sensorOutR, which getOrientation always reads.
            android.hardware.SensorManager.getRotationMatrix(sensorR, sensorI,
                    accelerometerValues, magneticValues);

            // 縦横に応じた処理
            if (orientation == LANDSCAPE) {
                // xyに対し角度調節
                android.hardware.SensorManager.remapCoordinateSystem(sensorR,
                        android.hardware.SensorManager.AXIS_Y,
                        android.hardware.SensorManager.AXIS_MINUS_X, sensorOutR);
            }else{
                // xyに対し角度調節
                android.hardware.SensorManager.remapCoordinateSystem(sensorR, android.hardware.SensorManager.AXIS_X,
                        android.hardware.SensorManager.AXIS_Y, sensorOutR);
            }

            // 向きを取得 -PI 〜 +PIラジアン
            android.hardware.SensorManager.getOrientation(sensorOutR, orientationValues);

            // 角度の更新
            azimuth = (float)Math.toDegrees(orientationValues[0]);

            // getOrientation gives azimuth between -180 and 180 degrees; adding 360 to negative
            // values maps it to 0 up to 360, so -90 becomes 270.
            if(azimuth < 0) azimuth += 360;

            // Pitch and roll stay in the signed ranges that getOrientation returns.
            pitch = (float)Math.toDegrees(orientationValues[1]);
            roll = (float)Math.toDegrees(orientationValues[2]);

            if(orientationListener != null)
                orientationListener.changeOrientation(azimuth, pitch, roll);
        }

    }

    /**
     * @see 向きを取得（PORTRAIT, LANDSCAPE）
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * @see 向きをセットする（PORTRAIT, LANDSCAPE）
     * @param orientation
     */
    public void setOrientation(int orientation) {
        // Overrides the value read in onCreate; it takes effect on the next sensor event, since
        // only onSensorChanged reads it.
        this.orientation = orientation;
    }

    /**
     * @see センサーが起動しているか確認を行う
     */
    public boolean isActiveSensor(){
        // True only while at least one sensor of each needed type is registered.
        if(useMagneticSensor && useAccelerometerSensor)
            return true;
        else
            return false;
    }

    /**
     * @see azimuthの角度を取得(度) これが一般的に向いている角度です
     */
    public float getAzimuth() {
        return azimuth;
    }

    /**
     * @see pitchの角度を取得(度)
     */
    public float getPitch() {
        return pitch;
    }

    /**
     * @see rollの角度を取得(度)
     */
    public float getRoll() {
        return roll;
    }

    /**
     * 情報のコールを行うリスナーを設定
     * @param orientationListener
     */
    public void setOrientationListener(OrientationListener orientationListener) {
        // Called after each recomputation, so at about the game sensor rate; null stops the
        // callbacks.
        this.orientationListener = orientationListener;
    }

    /**
     * 画面写っている方向（端末の向きではありません）
     */
    public interface OrientationListener{
        /**
         * 方向角が変化すると呼ばれます
         * @param azimuth
         * @param pitch
         * @param roll
         */
        public void changeOrientation(float azimuth, float pitch, float roll);
    }

}
