package com.telvenor.ic.base.util;

import android.content.Context;

import com.telvenor.ic.base.TelvenorApplication;
import com.telvenor.ic.base.model.MyRecord;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataResetter {
    /**
     * Resets the state kept for the treatment plan: the done-records of its treatments.
     */
    public static void reset(Context context) throws SQLException {
        TelvenorApplication application = (TelvenorApplication) context.getApplicationContext();
        TableUtils.clearTable(application.databaseHelper.getConnectionSource(), MyRecord.class);
    }
}
