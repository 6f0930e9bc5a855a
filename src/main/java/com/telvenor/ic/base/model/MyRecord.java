/*
 * Stores proof that a planned MyTreatment was done at doTime; reading a record also loads its
 * MyTreatment in full.
 */
package com.telvenor.ic.base.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class MyRecord {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public MyTreatment myTreatment;
    @DatabaseField
    public Date doTime;
    /**
     * Stays -1 until the server accepts the upload, then becomes 1.
     */
    @DatabaseField(columnName = "ZSTATUS")
    public int status = -1;
}
