/*
 * An ORMLite table with a single column, a generated integer id.
 */
package com.telvenor.ic.base.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SosInfo {
    @DatabaseField(generatedId = true)
    public int id;
}
