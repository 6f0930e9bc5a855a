/*
 * Checks the uploader that TestRecorder holds against the stub server. It covers sending one
 * record, resending every row still pending, leaving rows pending when the server refuses or
 * cannot be reached, and sending nothing without a network. The fixture stores one pending row of
 * each kind with status -1, and a row counts as sent once its status reads 1 from the database.
 * Uploads are looked up by path among the ones the stub accepted, so a refused upload leaves no
 * entry.
 */
package com.telvenor.ic.base.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.telvenor.ic.base.AppTestBase;
import com.telvenor.ic.base.model.MyRecord;
import com.telvenor.ic.base.model.MyTestResult;
import com.telvenor.ic.base.model.MyTreatment;
import com.telvenor.ic.base.model.MyTrouble;
import com.telvenor.ic.base.model.User;

import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataUploaderTest extends AppTestBase {
    private MyTrouble myTrouble;
    private MyTestResult testResult;
    private MyRecord record;

    /** A pending user, trouble, test result and record, as the app stores them. */
    @Before
    public void storePendingRows() throws Exception {
        myTrouble = new MyTrouble();
        myTrouble.user = new User();
        myTrouble.user.createTime = new Date();
        myTrouble.troubleID = "T1";
        myTrouble.addTime = new Date();
        helper.myTroubleDao.create(myTrouble);
        testResult = new MyTestResult();
        testResult.myTrouble = myTrouble;
        testResult.testTime = new Date();
        helper.testResultDao.create(testResult);
        // This treatment is not tied to any MyTrouble.
        MyTreatment myTreatment = new MyTreatment();
        myTreatment.treatmentID = "D1";
        helper.myTreatmentDao.create(myTreatment);
        record = new MyRecord();
        record.myTreatment = myTreatment;
        record.doTime = new Date();
        helper.recordDao.create(record);
    }

    @Test
    public void uploadRecordSendsTheResourceTroubleId() throws Exception {
        new TestRecorder(app).uploader.uploadRecord(record);

        Map<String, String> upload = uploads("/record").get(0);
        // Although the record's treatment has no MyTrouble, the upload must carry troubleID "1";
        // the stub refuses a record without a troubleID.
        assertEquals("1", upload.get("troubleID"));
        assertEquals("D1", upload.get("treatmentID"));
        assertEquals("device-1", upload.get("deviceId"));
        // The status is read back from the database, so the change must have been saved, not only
        // set on the object.
        assertEquals(1, helper.recordDao.queryForId(record.id).status);
    }

    @Test
    public void uploadPendingResendsEveryPendingRow() throws Exception {
        // Creating the same objects again inserts a second row of each under new generated ids,
        // which gives two pending test results and two pending records.
        helper.testResultDao.create(testResult);
        helper.recordDao.create(record);

        new TestRecorder(app).uploader.uploadPending();

        // The single user and the single trouble go up once each, and the doubled rows go up
        // twice.
        assertEquals(1, uploads("/user").size());
        assertEquals(1, uploads("/trouble").size());
        assertEquals(2, uploads("/testresult").size());
        assertEquals(2, uploads("/record").size());
        // The test result's troubleID comes from its MyTrouble, "T1", unlike the record upload.
        assertEquals("T1", uploads("/testresult").get(0).get("troubleID"));
        assertEquals(1, helper.userDao.queryForFirst().status);
        assertEquals(1, helper.myTroubleDao.queryForFirst().status);
        // Every row of both tables, old and new, must be marked sent.
        assertTrue(helper.testResultDao.queryForAll().stream().allMatch(row -> row.status == 1));
        assertTrue(helper.recordDao.queryForAll().stream().allMatch(row -> row.status == 1));
    }

    @Test
    public void failedUploadsLeaveRowsPending() throws Exception {
        // the server answers "0" to an upload without the device id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // With an empty device id the stub refuses every path, so no row may move to 1 even though
        // the server answered.
        new TestRecorder(app).uploader.uploadPending();
        assertEquals(-1, helper.recordDao.queryForId(record.id).status);
        assertEquals(-1, helper.myTroubleDao.queryForFirst().status);
        assertEquals(-1, helper.userDao.queryForFirst().status);

        // the server is down
        server.stop(0);
        // With the id restored, the rows stay pending only because the connection fails, which
        // post reports as null.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new TestRecorder(app).uploader.uploadPending();
        // The test result and the record both stay at -1.
        assertEquals(-1, helper.testResultDao.queryForId(testResult.id).status);
        assertEquals(-1, helper.recordDao.queryForId(record.id).status);
    }

    @Test
    public void uploadPendingWithoutNetworkSendsNothing() throws Exception {
        // With the active network cleared, NetworkUtils.isAvailable returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        new TestRecorder(app).uploader.uploadPending();
        // Nothing reaches the stub, not even the user row.
        assertTrue(uploads("/user").isEmpty() && uploads("/record").isEmpty());
        assertEquals(-1, helper.testResultDao.queryForId(testResult.id).status);
    }
}
