/*
 * A catalog trouble row: a generated id plus the troubleID string that a user's MyTrouble copies.
 */
package com.telvenor.ic.base.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Trouble {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String troubleID;
}
