/*
 * The user row is first built and uploaded on its own, then inserted when its MyTrouble is
 * created. Its status goes from -1 to 1 once the server accepts it.
 */
package com.telvenor.ic.base.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@DatabaseTable
public class User {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public Date createTime;
    @DatabaseField
    public String udid;
    @DatabaseField
    public String lastActiveDate;
    @DatabaseField
    public int suid;
    @DatabaseField(columnName = "ZSTATUS")
    public int status = -1;

    /**
     * Has no DatabaseField annotation, so it is never stored; each User has its own formatter for
     * yyyyMMdd text.
     */
    public final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
}
