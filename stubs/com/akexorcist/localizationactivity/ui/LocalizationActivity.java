// Stand-in for the LocalizationActivity library (not served here): an AppCompatActivity that
// keeps the chosen language, applies it to the resources' configuration and recreates the screen
// when it changes, so a chosen language shows on every screen after it.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {
    private static Locale defaultLanguage = Locale.ENGLISH;
    private String appliedLanguage;

    private SharedPreferences preferences() {
        return getApplicationContext().getSharedPreferences("localization", Context.MODE_PRIVATE);
    }

    public String getCurrentLanguage() {
        return preferences().getString("language", defaultLanguage.getLanguage());
    }

    public void setDefaultLanguage(Locale locale) {
        defaultLanguage = locale;
    }

    public void setLanguage(String language) {
        if (language.equals(getCurrentLanguage())) {
            return;
        }
        preferences().edit().putString("language", language).commit();
        applyLanguage();
        recreate();
    }

    private void applyLanguage() {
        appliedLanguage = getCurrentLanguage();
        Locale locale = new Locale(appliedLanguage);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyLanguage();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!getCurrentLanguage().equals(appliedLanguage)) {
            applyLanguage();
            recreate();
        }
    }
}
