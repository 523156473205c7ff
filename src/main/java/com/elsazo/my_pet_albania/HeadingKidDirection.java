/*
 * Turns the phone into a pointer toward a tracker location. A sensor listener follows the
 * accelerometer and magnetometer to get the device azimuth, and a location listener keeps the
 * phone's latest position fix. Each time either one updates, sendNewOrientation broadcasts the
 * angle between the great-circle bearing to the tracker and the declination-corrected azimuth, at
 * most once per 200 ms. The thread's run only sets up the managers and registers the listeners.
 * onStop joins that thread before taking the listeners down again.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class HeadingKidDirection extends Thread implements SensorEventListener {
    private final String LOG_TAG = "HeadingKidDirection";

    private Context context;
    private SensorManager mSensorManager;
    Sensor accelerometer;
    Sensor magnetometer;
    float[] mGravity;
    float[] mGeomagnetic;
    GeomagneticField geoField;

    /**
     * Device azimuth in radians from SensorManager.getOrientation, between -π and π; it stays null
     * until both sensors have reported and a rotation matrix has been built, and no broadcast is
     * sent until then.
     */
    Double azimut;
    LocationManager mLocationManager;
    private Location phoneLocation;
    private Location trackerLocation;
    private float finalHeading;
    private float bearing = 0;
    private float heading = 0;
    /**
     * Wall-clock time of the last "positionChanged" broadcast; it starts at 0, so the first
     * attempt is never throttled.
     */
    private long lastPositionSendAt;
    /**
     * Last rounded values[0] seen by onSensorChanged, used to fire a send only when that number
     * changes.
     */
    float lastHeading = 0;

    /**
     * trackerLocation is the target the broadcast angle points to; it can be replaced later
     * through setTrackerLocation.
     */
    public HeadingKidDirection(Context context, Location trackerLocation){
        this.context = context;
        this.trackerLocation = trackerLocation;
    }

    @Override
    public void run() {
        // The thread does no looping of its own: once the listeners are registered, run returns
        // and all further work happens in the sensor and location callbacks.
        super.run();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, magnetometer,
                SensorManager.SENSOR_DELAY_UI);

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Seeds phoneLocation with the newer cached GPS or network fix so a bearing can be
        // computed before the first live update; this is null without permission or without any
        // cached fix.
        phoneLocation = getLastBestLocation();
        // Without fine or coarse location permission, no location updates are requested, but the
        // sensor listeners registered above stay active.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Listen to both GPS and network providers, delivered on the main looper
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, mLocationListener,
                Looper.getMainLooper());
        // Uses the same 1 ms / 1 m thresholds as the GPS request; fixes from either provider
        // overwrite phoneLocation, so the most recently delivered one wins.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, mLocationListener,
                Looper.getMainLooper());
    }

    // Location listener for the GPS and network providers
    private final LocationListener mLocationListener = new LocationListener() {
        // Stores each new fix, tells receivers to refresh the distance through a bare
        // "newDistance" broadcast on the application context, then tries to send a new angle for
        // the moved position.
        @Override
        public void onLocationChanged(Location location) {
            phoneLocation = location;
            Log.i(LOG_TAG, "onLocationChanged myLocation lat: " + location.getLatitude() + " long: " + location.getLongitude());
            // Reads trackerLocation without a null check, so a tracker location must be set before
            // any fix arrives.
            Log.i(LOG_TAG, "tracker lat: " + trackerLocation.getLatitude() + " long: " + trackerLocation.getLongitude());
            Intent intent = new Intent();
            intent.setAction("newDistance");
            context.getApplicationContext().sendBroadcast(intent);

            sendNewOrientation();
        }

        @Override
        public void onProviderDisabled(String Provider) {
        }

        @Override
        public void onProviderEnabled(String Provider) {
        }

        @Override
        public void onStatusChanged(String Provider, int Status, Bundle extras) {
        }
    };

    /**
     * The next sendNewOrientation call computes its bearing against this new target.
     */
    public void setTrackerLocation(Location trackerLocation){
        this.trackerLocation = trackerLocation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Rounds the first value of whichever sensor fired, accelerometer or magnetometer, and
        // triggers a send only when that rounded number differs from the previous one.
        heading = Math.round(event.values[0]);
        if(lastHeading != heading){
            Log.i(LOG_TAG, "heading is 1: " + heading);
            Log.i(LOG_TAG, "onSensorChanged heading is " + heading);

            lastHeading = heading;
            sendNewOrientation();
        }

        if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            // Keeps the latest reading of each sensor; the rotation matrix needs both, so nothing
            // is computed until each sensor has reported at least once.
            mGravity = event.values;
        }
        if (event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
            mGeomagnetic = event.values;
        }
        if (mGravity!=null && mGeomagnetic!=null){
            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix returns false when the readings give no usable matrix, for example
            // in free fall; azimut then keeps its previous value.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success){
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimut = (double) orientation[0]; // orientation contains: azimut, pitch and roll
                sendNewOrientation();
            }
        }
    }

    private void sendNewOrientation(){
        // Needs both locations and at least 200 ms since the last broadcast; the timestamp is
        // updated only when a broadcast actually goes out.
        if(phoneLocation != null && trackerLocation != null && System.currentTimeMillis() >= lastPositionSendAt + 200) {
            if(azimut != null) {
                // azimut stays in radians; convert a copy so repeated sends don't convert it twice
                double azimutDegrees = Math.toDegrees(azimut);
                // The declination at the phone's position and the current time turns the magnetic
                // azimuth into one measured from true north, the same reference the bearing uses.
                GeomagneticField field = new GeomagneticField((float) phoneLocation.getLatitude(), (float) phoneLocation.getLongitude(), (float) phoneLocation.getAltitude(), System.currentTimeMillis());
                azimutDegrees += field.getDeclination();
                Log.i(LOG_TAG, "azimut is " + azimutDegrees);
                // The result is the tracker's direction relative to where the phone points, and it
                // is not wrapped: bearing 90 and azimuth 30 give 60, while bearing 10 and azimuth
                // 170 give -160.
                double degree = bearing() - azimutDegrees;

                Intent intent = new Intent();
                intent.setAction("positionChanged");
                intent.putExtra("degree", degree);
                context.getApplicationContext().sendBroadcast(intent);
                Log.i(LOG_TAG, "new orientation is send");
                lastPositionSendAt = System.currentTimeMillis();
            }
        }else {
            Log.e(LOG_TAG, "error in sending orientation phone: " + phoneLocation + " tracker: " + trackerLocation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private float normalizeDegree(float value){
        Log.i(LOG_TAG, "normalize degree is " + value);
        if(value >= 0.0f && value <= 180.0f){
            return value;
        }else{
            return 180 + (180 + value);
        }
    }

    private double calculateAngle(){
        double Aphi = Math.toRadians(phoneLocation.getLatitude());
        double Along = Math.toRadians(phoneLocation.getLongitude());

        double Bphi = Math.toRadians(trackerLocation.getLatitude());
        double Blong = Math.toRadians(trackerLocation.getLongitude());

        double az = Math.atan2(Math.sin(Blong - Along) * Math.cos(Bphi),
                Math.cos(Aphi) * Math.sin(Bphi) - Math.sin(Aphi) * Math.cos(Bphi) * Math.cos(Blong - Along));

        double angle = Math.toDegrees(az);
        angle = (angle >= 0 ? angle : angle + 360);
        Log.i(LOG_TAG, "calculated angle is: " + angle);
        return angle;
    }

    @SuppressWarnings({"MissingPermission"})
    private Location getLastBestLocation() {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        if (0 < GPSLocationTime - NetLocationTime) {
            return locationGPS;
        }
        else {
            return locationNet;
        }
    }

    public void onStop(){
        // run assigns the managers and registers the listeners; wait for it before removing them
        try {
            // Blocks until run has finished, so mSensorManager and mLocationManager are assigned
            // before they are used below; an interrupt during the wait is re-flagged on the
            // calling thread.
            this.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mSensorManager.unregisterListener(this);
        // removeUpdates runs only while a location permission is still held.
        if(mLocationManager != null && (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        this.interrupt();
    }

    /**
     * Latest fix from the listener, the cached fix from startup, or null if neither exists.
     */
    public Location getPhoneLocation() {
        return phoneLocation;
    }

    /**
     * Initial great-circle bearing from the phone to the tracker, in degrees clockwise from true
     * north. The "+360 % 360" step maps atan2's -180..180 into 0..360, so a tracker due west gives
     * -90, which becomes 270.
     */
    private double bearing()
    {
        double longitude1 = phoneLocation.getLongitude();
        double longitude2 = trackerLocation.getLongitude();
        double latitude1 = Math.toRadians(phoneLocation.getLatitude());
        double latitude2 = Math.toRadians(trackerLocation.getLatitude());
        double longDiff = Math.toRadians(longitude2 - longitude1);
        double y = Math.sin(longDiff) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longDiff);
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        Log.i(LOG_TAG, "bearing is: " + bearing);
        return bearing;
    }
}
