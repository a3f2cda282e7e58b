/*
 * Checks that SensorManager turns an accelerometer and a magnetic-field reading into azimuth,
 * pitch and roll for its orientation listener, and that it stops listening when the activity
 * pauses. The two sensors are added to the system sensor service before the activity starts, so
 * the manager can find and register for both.
 */
package jp.dorrevex.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerTest
{
    @Test
    public void readingsReachTheListenerAsDegrees()
    {
        ShadowSensorManager sensors = shadowOf((android.hardware.SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Sensors added after start would be missed, because the manager registers for them when
        // the activity resumes.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        ManagerActivity main = ManagerActivity.start(a -> new Manager[] { new SensorManager() });
        SensorManager sm = (SensorManager) main.getManager(SensorManager.class);
        final float[] told = new float[3];
        // The lambda stores the three angles so they can be checked after the events are sent.
        sm.setOrientationListener((azimuth, pitch, roll) -> {
            told[0] = azimuth;
            told[1] = pitch;
            told[2] = roll;
        });
        // The activity was resumed by start, so the manager is already listening.
        assertTrue(sm.isActiveSensor());

        // Lying flat, upright in portrait, with north along the device's x axis: facing west.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
        // Both readings are needed: the angles are reported only after the magnetic reading
        // follows the accelerometer one.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] { 20, 0, -40 }).build());
        // The expected 270 instead of about 4.71 (3π/2) shows the angles arrive in degrees; each
        // is checked within 0.5.
        assertEquals(270f, told[0], 0.5f);
        assertEquals(0f, told[1], 0.5f);
        // Gravity lies wholly on z, so pitch and roll are both 0.
        assertEquals(0f, told[2], 0.5f);

        ManagerActivity.controller.pause();
        // Pausing the activity unregisters the manager from the sensors.
        assertFalse(sm.isActiveSensor());
    }
}
