package com.telvenor.ic.base;

import android.app.Application;

import com.telvenor.ic.base.db.DatabaseHelper;

/**
 * The app's start: opens the local database and keeps its helper.
 */
public class TelvenorApplication extends Application {
    private static TelvenorApplication instance;

    public DatabaseHelper databaseHelper;

    public static TelvenorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        databaseHelper = DatabaseHelper.getInstance(this);
    }
}
