/*
 * One entry of the current treatment plan for a MyTrouble: the catalog Treatment it uses,
 * beginDate as yyyyMMdd text, and doTime as text such as " 8:00" or "21:00".
 */
package com.telvenor.ic.base.model;

import com.telvenor.ic.base.json.Treatment;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MyTreatment {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String treatmentID;
    @DatabaseField
    public String beginDate;
    @DatabaseField
    public String tagIDs;
    @DatabaseField
    public String doTime;
    /**
     * Without foreignAutoRefresh, a row read back holds only the Treatment's id until it is
     * refreshed.
     */
    @DatabaseField(foreign = true)
    public Treatment treatment;
    @DatabaseField(foreign = true)
    public MyTrouble myTrouble;
}
