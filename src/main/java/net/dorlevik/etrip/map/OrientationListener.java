/*
 * Wraps the system orientation sensor: start registers this object for UI-rate updates, stop
 * unregisters it, and each reading's first value goes to the one listener set. Without a sensor
 * service or sensor, start does nothing.
 */
package net.dorlevik.etrip.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device's compass heading, in degrees clockwise from north (0-360), from the
 * orientation sensor. A device without one reports nothing.
 */
public class OrientationListener implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * It may be null, and readings then arrive and are dropped.
     */
    private OnOrientationListener onOrientationListener;

    public OrientationListener(Context context) {
        // The service can be null, so start and stop check for it.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public void start() {
        if (sensorManager == null)
            return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Without a sensor no listener is registered, so stop has nothing to undo.
        if (sensor != null)
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        onOrientationListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the azimuth for this sensor type.
        if (onOrientationListener != null)
            onOrientationListener.onOrientationChanged(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float heading);
    }
}
