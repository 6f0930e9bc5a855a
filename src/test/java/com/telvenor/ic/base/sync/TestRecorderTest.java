/*
 * Checks TestRecorder's steps after a test. createUser uploads a new user without storing it, and
 * updateTrouble creates the user's trouble from the catalog once and then updates that row.
 * createTreatments replaces the treatment plan and its done-records, and saveTestResult stores and
 * uploads the result. The fixture puts catalog trouble "T1" in place and gives the recorder tag
 * ids 3 and 5 and a test time, which later steps copy into rows and uploads.
 */
package com.telvenor.ic.base.sync;

import android.util.Pair;

import com.telvenor.ic.base.AppTestBase;
import com.telvenor.ic.base.json.Treatment;
import com.telvenor.ic.base.json.Trouble;
import com.telvenor.ic.base.model.MyRecord;
import com.telvenor.ic.base.model.MyTestResult;
import com.telvenor.ic.base.model.MyTreatment;
import com.telvenor.ic.base.model.MyTrouble;
import com.telvenor.ic.base.model.User;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TestRecorderTest extends AppTestBase {
    private TestRecorder recorder;

    @Before
    public void fillCatalog() throws Exception {
        Trouble trouble = new Trouble();
        trouble.troubleID = "T1";
        helper.troubleDao.create(trouble);
        recorder = new TestRecorder(app);
        // These ids show up as the text "[3,5]" in lasttags, in tagIDs and in the testresult
        // upload.
        recorder.treatmentIds = Arrays.asList(3, 5);
        recorder.testTime = new Date();
    }

    @Test
    public void createUserReportsItAndItsTroubleStoresIt() throws Exception {
        User user = recorder.createUser();
        assertEquals(1, user.status);
        assertEquals(1, user.suid);
        assertEquals("device-1", uploads("/user").get(0).get("deviceId"));
        // The user is only reported at this point: status 1 and suid 1 are set on the object, but
        // no row exists yet.
        assertEquals(0, helper.userDao.countOf());

        // Storing a trouble for the user is what puts the user row in the database, with the
        // status set above.
        recorder.updateTrouble(user, 4);
        assertEquals(1, helper.userDao.queryForFirst().status);
    }

    @Test
    public void updateTroubleCreatesFromCatalogThenReusesTheRow() throws Exception {
        User user = recorder.createUser();
        MyTrouble created = recorder.updateTrouble(user, 4);
        // The first call copies troubleID from the only catalog trouble.
        assertEquals("T1", created.troubleID);
        assertEquals(0, created.trail);
        assertEquals(4, created.lastscore);
        assertEquals("[3,5]", created.lasttags);
        assertEquals(1, helper.myTroubleDao.queryForFirst().status);
        assertEquals("T1", uploads("/trouble").get(0).get("troubleID"));

        // A score of -1 reuses the same row: trail becomes 1, lastscore is cleared to 0 and
        // lasttags to null.
        MyTrouble trial = recorder.updateTrouble(user, -1);
        assertEquals(created.id, trial.id);
        assertEquals(1, trial.trail);
        assertEquals(0, trial.lastscore);
        assertNull(trial.lasttags);

        // A real score sets trail back to 0 and still keeps the same row.
        MyTrouble scored = recorder.updateTrouble(user, 7);
        assertEquals(created.id, scored.id);
        assertEquals(0, scored.trail);
        assertEquals(7, scored.lastscore);
        assertEquals(1, helper.myTroubleDao.countOf());
        // Only the call that creates the trouble uploads it; the two updates send nothing.
        assertEquals(1, uploads("/trouble").size());
    }

    @Test
    public void createTreatmentsReplacesThePlan() throws Exception {
        MyTrouble myTrouble = recorder.updateTrouble(recorder.createUser(), 4);
        // Four catalog treatments with ids "0" to "3", the second of them a night one. A first
        // plan at score 1, plus a done-record on it, is stored so the next call can be seen to
        // replace both.
        List<Pair<Integer, Treatment>> tags = treatments(0, 1, 0, 0);
        createTreatments(myTrouble, tags, 1);
        MyRecord done = new MyRecord();
        done.myTreatment = helper.myTreatmentDao.queryForFirst();
        helper.recordDao.create(done);

        // Score 3 picks the first three tags, returned as their treatmentIDs in order.
        assertEquals(Arrays.asList("0", "1", "2"), recorder.createTreatments(myTrouble, tags, 3));
        // Replacing the plan deletes its done-records too.
        assertEquals(0, helper.recordDao.countOf());
        List<MyTreatment> plan = helper.myTreatmentDao.queryForAll();
        assertEquals(3, plan.size());
        // Do-times follow the order of picking: day treatments take 8:00 and then 10:00, the night
        // one 21:00. An hour under 10 is padded with a space.
        assertEquals(" 8:00", plan.get(0).doTime);
        assertEquals("21:00", plan.get(1).doTime);
        assertEquals("10:00", plan.get(2).doTime);
        assertEquals("[3,5]", plan.get(0).tagIDs);
        // beginDate is today in the same yyyyMMdd form that User.dateFormatter uses.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()), plan.get(0).beginDate);
        assertEquals(tags.get(1).second.id, plan.get(1).treatment.id);
        assertEquals(myTrouble.id, plan.get(1).myTrouble.id);
        // The first catalog treatment was picked by both plans, so its selectedCount is 2.
        assertEquals(2, helper.treatmentDao.queryForId(tags.get(0).second.id).selectedCount);
    }

    @Test
    public void createTreatmentsRules() throws Exception {
        // Each call below replaces the plan, so the helper sees only that call's rows. Seven tags
        // with two night ones at score 5 give five rows but a single 21:00. Five day tags at score
        // 9 still give only five rows.
        MyTrouble myTrouble = recorder.updateTrouble(recorder.createUser(), 4);
        // only one night treatment, on the last do-time
        assertEquals(Arrays.asList(" 8:00", "21:00", "10:00", "12:00", "16:00"),
                createTreatments(myTrouble, treatments(0, 1, 1, 0, 0, 0, 0), 5));
        // a day do-time later than 16 moves to 13:00
        assertEquals(Arrays.asList(" 8:00", "10:00", "12:00", "16:00", "13:00"),
                createTreatments(myTrouble, treatments(0, 0, 0, 0, 0), 9));
        // a score of 0 creates none
        assertTrue(createTreatments(myTrouble, treatments(0, 0), 0).isEmpty());
        // tags that run out create fewer
        assertEquals(2, createTreatments(myTrouble, treatments(0, 1), 5).size());
    }

    @Test
    public void saveTestResultStoresAndUploadsIt() throws Exception {
        MyTrouble myTrouble = recorder.updateTrouble(recorder.createUser(), 6);
        // The treatments list and the property map come from the caller; the score matches the one
        // the trouble was updated with.
        recorder.saveTestResult(6, myTrouble, Arrays.asList("A", "B"), Map.of("x", 1.5));

        MyTestResult stored = helper.testResultDao.queryForFirst();
        assertEquals(6, stored.score);
        // The property map is stored as its JSON text in propertys.
        assertEquals("{\"x\":1.5}", stored.propertys);
        // The row is stored already marked as sent.
        assertEquals(1, stored.status);
        Map<String, String> upload = uploads("/testresult").get(0);
        assertEquals("6", upload.get("score"));
        // tagIDs comes from the recorder's ids, and the treatments list is joined with commas.
        assertEquals("[3,5]", upload.get("tagIDs"));
        assertEquals("A,B", upload.get("treatments"));
        assertEquals("T1", upload.get("troubleID"));
    }

    /** Catalog treatments with ids "0", "1", ..., night ones where the flag is 1. */
    private List<Pair<Integer, Treatment>> treatments(int... nightTasks) throws Exception {
        // The catalog treatments are emptied first, so each call leaves only the treatments it
        // makes, with treatmentIDs running from "0" again.
        helper.treatmentDao.deleteBuilder().delete();
        List<Pair<Integer, Treatment>> tags = new ArrayList<>();
        for (int i = 0; i < nightTasks.length; i++) {
            Treatment treatment = new Treatment();
            treatment.treatmentID = String.valueOf(i);
            treatment.isNightTask = nightTasks[i];
            helper.treatmentDao.create(treatment);
            // The pair holds the tag index i first and the stored catalog row second.
            tags.add(new Pair<>(i, treatment));
        }
        return tags;
    }

    /** The do-times of the plan that createTreatments stores. */
    private List<String> createTreatments(MyTrouble myTrouble, List<Pair<Integer, Treatment>> tags,
                                          int score) throws Exception {
        // Reading the whole plan table works only because createTreatments replaces the plan on
        // each call.
        recorder.createTreatments(myTrouble, tags, score);
        List<String> doTimes = new ArrayList<>();
        for (MyTreatment myTreatment : helper.myTreatmentDao.queryForAll()) {
            doTimes.add(myTreatment.doTime);
        }
        return doTimes;
    }
}
