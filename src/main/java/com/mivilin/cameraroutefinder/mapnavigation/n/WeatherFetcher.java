package com.mivilin.cameraroutefinder.mapnavigation.n;

import android.content.Context;
import android.util.Log;

import com.mivilin.cameraroutefinder.mapnavigation.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WeatherFetcher {

    /**
     * Returns the current-weather JSON for destination, or null on any failure. It does network
     * I/O, so call it off the UI thread.
     */
    public static JSONObject fetchWeather(Context context, String destination) {
        HttpURLConnection connection = null;
        try {

            // The host is a setting (system property weather.host), the real API by default.
            // URL-encodes the city so that spaces and commas survive in the query. String.valueOf
            // turns a null destination into the text "null".
            URL url = new URL(String.format(System.getProperty("weather.host", "https://api.openweathermap.org") + "/data/2.5/weather?q=%s&units=metric",
                    URLEncoder.encode(String.valueOf(destination), "UTF-8")));

            connection = (HttpURLConnection) url.openConnection();
            // Sends the key in a header rather than in the query string.
            connection.addRequestProperty("x-api-key", context.getString(R.string.open_weather_maps_app_id));

            StringBuffer json = new StringBuffer(1024);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String tmp;
                // readLine strips line breaks, so they are added back. JSONObject ignores them
                // either way.
                while ((tmp = reader.readLine()) != null)
                    json.append(tmp).append("\n");
            }

            JSONObject data = new JSONObject(json.toString());
            Log.i("Weather JSON", data.toString());

            // Any code other than 200 means the request failed
            if (data.getInt("cod") != 200) {
                return null;
            }
            Log.i("Weather CODE", String.valueOf(data.getInt("cod")));

            return data;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
