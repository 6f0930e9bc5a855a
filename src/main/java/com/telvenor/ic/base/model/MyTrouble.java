/*
 * A user's own copy of a catalog trouble, updated after each test. lastscore and lasttags hold the
 * latest test, and status tracks the upload.
 */
package com.telvenor.ic.base.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class MyTrouble {
    @DatabaseField(generatedId = true)
    public int id;
    // Nothing else stores the user that createUser builds: creating the trouble creates it.
    @DatabaseField(foreign = true, foreignAutoCreate = true)
    public User user;
    @DatabaseField
    public String troubleID;
    @DatabaseField
    public Date addTime;
    /**
     * Set to 0 after an update with a real score and to 1 after one with score -1.
     */
    @DatabaseField
    public int trail;
    @DatabaseField
    public String lastActiveDate;
    @DatabaseField
    public int continueDays;
    @DatabaseField
    public int days;
    @DatabaseField
    public String lasttags;
    @DatabaseField
    public int lastscore;
    @DatabaseField
    public Date lastTestTime;
    /**
     * Stays -1 until the trouble is uploaded and becomes 1 after.
     */
    @DatabaseField(columnName = "ZSTATUS")
    public int status = -1;
}
