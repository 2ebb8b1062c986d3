/*
 * Shows placeholders until a reading arrives, then rewrites both values from each matching JSON
 * event on the Otto bus. The activity is registered with the bus from the end of onCreate until
 * onDestroy, so onReading only runs after both TextViews are found.
 */
package com.milerex.fluidguy.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.event.BusProvider;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

/**
 * A product's live data, from the product screen's "Display data": its name and picture, and the
 * temperature and humidity that the pushes bring (FCMListenerService posts them on the bus as
 * "TemperatureHumidityDataReceived"), each reading shown as it arrives.
 */
public class ProductDataDisplayDetails extends AppCompatActivity {

    private TextView temperature;
    private TextView humidity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_data);
        setTitle(getIntent().getStringExtra("productname"));
        temperature = findViewById(R.id.temperature_txv);
        humidity = findViewById(R.id.humidity_txv);
        // Both values start as the no_reading text, so the screen isn't blank before the first
        // push arrives.
        show(getString(R.string.no_reading), getString(R.string.no_reading));
        String image = getIntent().getStringExtra("productimage");
        if (image != null) {
            Glide.with(this).load(image).into((ImageView) findViewById(R.id.productimage_imv));
        }
        // Registered last, so that a reading can't reach show before temperature and humidity are
        // assigned.
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onReading(JSONObject reading) {
        // Other JSON events on the same bus are ignored. optString gives "" for a missing field,
        // so a reading without humidity shows an empty value rather than failing.
        if ("TemperatureHumidityDataReceived".equals(reading.optString("status"))) {
            show(reading.optString("temperaturevalue"), reading.optString("humidityvalue"));
        }
    }

    private void show(String temperatureValue, String humidityValue) {
        temperature.setText(getString(R.string.temperature_value, temperatureValue));
        humidity.setText(getString(R.string.humidity_value, humidityValue));
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register in onCreate; without it the bus would keep delivering
        // readings to a destroyed activity.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
