/*
 * Checks the database helper that the application opens at start: its file name, version 1,
 * fifteen tables besides SQLite's own, and a non-null public Dao field for each. It also checks
 * that an upgrade empties the catalog tables but keeps the user's own rows. A further test checks
 * that close nulls every Dao field while the getters open them again.
 */
package com.telvenor.ic.base.db;

import android.database.Cursor;

import com.telvenor.ic.base.AppTestBase;
import com.telvenor.ic.base.TelvenorApplication;
import com.telvenor.ic.base.json.Treatment;
import com.telvenor.ic.base.json.Trouble;
import com.telvenor.ic.base.model.MyTrouble;
import com.telvenor.ic.base.model.User;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class DatabaseHelperTest extends AppTestBase {

    @Test
    public void appStartOpensDatabaseWithAllTablesAndDaos() throws Exception {
        assertSame(helper, TelvenorApplication.getInstance().databaseHelper);
        assertEquals("telvenor.db", helper.getDatabaseName());
        assertEquals(1, helper.getReadableDatabase().getVersion());
        // android_metadata and sqlite_sequence come from the platform and from SQLite, not from
        // the models, so they are left out of the count.
        Cursor tables = helper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master"
                + " WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        // This is the same count that daoFields requires of the Dao fields.
        assertEquals(15, tables.getCount());
        tables.close();
        for (Field field : daoFields()) {
            assertNotNull(field.getName(), field.get(helper));
        }
    }

    @Test
    public void upgradeRecreatesCatalogEmptyAndKeepsUserRows() throws Exception {
        // Two catalog rows and one user row. Creating the MyTrouble also inserts its User, so
        // userDao ends with one row without ever being called.
        helper.troubleDao.create(new Trouble());
        helper.treatmentDao.create(new Treatment());
        MyTrouble myTrouble = new MyTrouble();
        myTrouble.user = new User();
        helper.myTroubleDao.create(myTrouble);

        // onUpgrade is called directly with versions 1 to 2, without reopening the database.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);

        // Trouble and Treatment come back empty, so the upgrade recreates them rather than keeping
        // them.
        assertEquals(0, helper.troubleDao.countOf());
        assertEquals(0, helper.treatmentDao.countOf());
        // The MyTrouble and User rows survive the same upgrade.
        assertEquals(1, helper.myTroubleDao.countOf());
        assertEquals(1, helper.userDao.countOf());
    }

    @Test
    public void closeClearsDaosAndGettersReopen() throws Exception {
        // close runs before this test touches any DAO, so every field read below must be null.
        helper.close();
        for (Field field : daoFields()) {
            assertNull(field.getName(), field.get(helper));
        }
        // The getters still work on a closed helper and give DAOs over the still empty tables.
        assertEquals(0, helper.getMyTroubleDao().countOf());
        assertEquals(0, helper.getTestResultDao().countOf());
    }

    private static List<Field> daoFields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : DatabaseHelper.class.getFields()) {
            // The match is exact, so only fields declared as Dao itself are counted; getFields
            // covers public fields, inherited ones too.
            if (field.getType() == Dao.class) {
                fields.add(field);
            }
        }
        // Every test that loops over the fields fails if a Dao field is added or removed and this
        // count is not changed.
        assertEquals(15, fields.size());
        return fields;
    }
}
