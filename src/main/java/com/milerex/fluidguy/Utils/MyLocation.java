package com.milerex.fluidguy.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's location for a question. Play services' fused location is not on this device, so
 * the fixes come from the platform's LocationManager, from the network or GPS provider as
 * Constants.isNetworkLocation says, each handed on as a LocationResult.
 */
public class MyLocation {

    private final Activity activity;
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public MyLocation(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private String provider() {
        return Constants.isNetworkLocation ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    /** Success when the provider is on; else a failure whose resolution opens the location settings. */
    public void createRequest(OnSuccessListener<Object> onSuccess, OnFailureListener onFailure) {
        if (locationManager.isProviderEnabled(provider())) {
            onSuccess.onSuccess(null);
        } else {
            PendingIntent settings = PendingIntent.getActivity(activity, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            onFailure.onFailure(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, provider() + " location is off", settings)));
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(LocationCallback callback) {
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        locationManager.requestLocationUpdates(provider(), 0, 0, listener, Looper.getMainLooper());
    }

    public void stopLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
