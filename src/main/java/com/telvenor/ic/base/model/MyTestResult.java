/*
 * One finished test of a user's MyTrouble: the score, the tag ids as text such as "[3,5]", the
 * time, and extra properties as JSON text in propertys. Reading a result back also loads its
 * MyTrouble.
 */
package com.telvenor.ic.base.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable
public class MyTestResult {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String tagIDs;
    @DatabaseField
    public int score;
    @DatabaseField
    public Date testTime;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public MyTrouble myTrouble;
    // Not a column: a result read back from the database has no list.
    public List<String> treatments;
    @DatabaseField
    public String propertys;
    /**
     * Stays -1 while the upload is pending and becomes 1 once the server has accepted it.
     */
    @DatabaseField(columnName = "ZSTATUS")
    public int status = -1;
}
