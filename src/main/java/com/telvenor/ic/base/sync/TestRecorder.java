/*
 * Turns a finished test into local rows and hands each one to DataUploader. The caller sets the
 * public testTime and treatmentIds fields first, since updateTrouble, createTreatments and
 * saveTestResult serialize treatmentIds and saveTestResult stores testTime. The methods chain
 * through their values: createUser yields the User that updateTrouble takes, and updateTrouble
 * yields the MyTrouble that createTreatments and saveTestResult take. createTreatments returns the
 * id list that saveTestResult stores.
 */
package com.telvenor.ic.base.sync;

import android.content.Context;
import android.util.Pair;

import com.telvenor.ic.base.TelvenorApplication;
import com.telvenor.ic.base.R;
import com.telvenor.ic.base.util.DataResetter;
import com.telvenor.ic.base.util.DeviceUtils;
import com.telvenor.ic.base.util.JsonUtils;
import com.telvenor.ic.base.util.Logger;
import com.telvenor.ic.base.json.Treatment;
import com.telvenor.ic.base.json.Trouble;
import com.telvenor.ic.base.model.MyTestResult;
import com.telvenor.ic.base.model.MyTreatment;
import com.telvenor.ic.base.model.MyTrouble;
import com.telvenor.ic.base.model.User;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TestRecorder {
    private static final String logTag = Logger.getTag(TestRecorder.class);

    TelvenorApplication application;
    Context context = null;
    public DataUploader uploader;

    public Date testTime;

    public List<Integer> treatmentIds;

    public TestRecorder(Context context) {
        this.context = context;
        uploader = new DataUploader(this.context);
        application = TelvenorApplication.getInstance();
    }

    /**
     * create user information and send it to the server
     * */
    public final User createUser() {
        User user = null;
        try {
            // The user table is kept only when it holds exactly one row; zero rows or several are
            // wiped. Either way a fresh User object is built and uploaded, and a SQLException from
            // the count or the clear makes the method return null.
            if (application.databaseHelper.userDao.countOf() != 1) {
                TableUtils.clearTable(application.databaseHelper.getConnectionSource(), User.class);
            }
            user = new User();
            user.createTime = new Date();
            user.udid = DeviceUtils.getDeviceId(context);
            user.lastActiveDate = user.dateFormatter.format(user.createTime);
            user.suid=1;
            uploader.uploadUser(user); // send server User Information
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }
        return user;
    }

    /**
     * 更新问题信息
     * */
    public final MyTrouble updateTrouble(User user, int score) {
        MyTrouble myTrouble = null;
        try {
            // As in createUser, a single existing row is reused. Any other count clears the table,
            // and a new trouble is created and uploaded.
            if (application.databaseHelper.myTroubleDao.countOf() != 1) {
                TableUtils.clearTable(application.databaseHelper.getConnectionSource(), MyTrouble.class);
                myTrouble = createTrouble(score, user);
                if (myTrouble == null) return null; // the catalog query failed
                uploader.uploadTrouble(myTrouble);
            } else {
                myTrouble = application.databaseHelper.myTroubleDao.queryBuilder().queryForFirst();
                // A score of -1 sets trail to 1 and any other score sets it to 0, the same rule
                // createTrouble applies.
                myTrouble.trail = score == -1 ? 1 : 0;
            }
            // These last-test fields are set only on the returned object; this method saves none
            // of them.
            if (score != -1) { // update score
                myTrouble.lasttags = JsonUtils.getInstance().toJson(treatmentIds);
                myTrouble.lastscore = score;
                myTrouble.lastTestTime = new Date();
            }
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }
        return myTrouble;
    }

    /**
     *
     * @param myTrouble myTrouble for treatment
     * @param treatmentTags available treatment tag
     * @param score upper limit on the number of treatments created
     * @return IDs of the created treatments
     */
    public final List<String> createTreatments(MyTrouble myTrouble, List<Pair<Integer,Treatment>> treatmentTags, int score) {
        List<String> treatmentIDs = new ArrayList<String>();
        try {
            // Every call starts from an empty MyTreatment table, so earlier schedules are replaced
            // rather than merged.
            DataResetter.reset(context);
            TableUtils.clearTable(application.databaseHelper.getConnectionSource(), MyTreatment.class);// clear all exists treatment
            String doTimes = context.getString(R.string.TreamentDotimes);
            // Slots come from the comma-separated TreamentDotimes resource and are removed from
            // this list once used, so no slot is handed out twice.
            List<String> doTimeList = new LinkedList<String>(Arrays.asList(doTimes.split(",")));
            int createCount = 0;//create treatment count
            // At most min(slots, score) treatments are made, so a score of 0 or -1 creates none
            // but still clears the table. Example: slots "8:00,12:00,21:00" with score 2 give
            // count 2.
            int count = doTimeList.size() <= score ? doTimeList.size() : score; //treatment count is determined by score
            boolean isNight=false;//is created the night treatment
            // Treatments are taken in list order. With the example slots, a day treatment A
            // followed by night treatments B and C gives A the first slot "8:00" and B the last
            // slot "21:00". C is never reached because count is met.
            for (int i=0;i<treatmentTags.size()&&createCount<count;i++ ) {
                Treatment treatment = treatmentTags.get(i).second;
                String doTime = "";
                if (treatment.isNightTask == 1) {
                    if(isNight){// treatment is arrange just only one in Night
                        continue;
                    }
                    // A night task takes the last slot. remove(Object) drops the first equal
                    // string, which is that slot unless the same time also appears earlier.
                    doTime=doTimeList.get(doTimeList.size()-1);
                    doTimeList.remove(doTime);
                    createCount++;
                    isNight=true;
                } else {
                    doTime = doTimeList.get(0);
                    doTimeList.remove(0);
                    createCount++;
                    // This compares the hour as a number. "18:30" becomes "13:00", while "16:00"
                    // and "8:00" are kept.
                    if(Integer.parseInt(doTime.split("[:：]")[0].trim())>16) {
                        doTime = "13:00";
                    }
                }

                doTime=doTime.replace("：",":");//change Chinese Character to English character
                MyTreatment myTreatment = new MyTreatment();
                myTreatment.treatmentID = treatment.treatmentID;
                myTreatment.beginDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
                myTreatment.tagIDs = JsonUtils.getInstance().toJson(treatmentIds);
                // A four-character time such as "8:00" is padded to " 8:00", so each stored doTime
                // has five characters.
                if (doTime.length() == 4) {
                    doTime = " " + doTime;
                }
                myTreatment.doTime = doTime;
                myTreatment.treatment = treatment;
                myTreatment.myTrouble = myTrouble;
                application.databaseHelper.myTreatmentDao.create(myTreatment);
                // Each scheduled use raises the treatment's selectedCount and saves it. If a
                // SQLException hits midway, the ids collected so far are still returned.
                treatment.selectedCount++;
                application.databaseHelper.treatmentDao.update(treatment);
                treatmentIDs.add(treatment.treatmentID);
            }
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }
        return treatmentIDs;
    }

    /**
     * save test result to local
     * */
    public final void saveTestResult(int score, MyTrouble myTrouble, List<String>treatmentIDs, Map<String, Double> properties) {
        MyTestResult testResult = new MyTestResult();
        // Tag ids come from the treatmentIds field, while treatments come from the treatmentIDs
        // argument. The upload at the end runs even if the local insert failed.
        testResult.tagIDs = JsonUtils.getInstance().toJson(treatmentIds);
        testResult.score = score;
        testResult.testTime=testTime;
        testResult.myTrouble = myTrouble;
        testResult.treatments = treatmentIDs;
        testResult.propertys = JsonUtils.getInstance().toJson(properties);
        try {
            application.databaseHelper.testResultDao.create(testResult);
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }
        uploader.uploadTestResult(testResult);
    }

    private MyTrouble createTrouble(int score, User user) {
        MyTrouble myTrouble = null;
        try {
            // The first Trouble row supplies the id, so that table must hold at least one row.
            Trouble trouble = application.databaseHelper.troubleDao.queryBuilder().queryForFirst();
            //TODO 需要判断error
            myTrouble = new MyTrouble();
            myTrouble.user = user;
            myTrouble.troubleID = trouble.troubleID;
            myTrouble.addTime = new Date();
            myTrouble.trail = score == -1 ? 1 : 0;
            // user must be non-null, because its dateFormatter formats the last active date. The
            // new row starts with one day counted for both continueDays and days.
            myTrouble.lastActiveDate = user.dateFormatter.format(myTrouble.addTime);
            myTrouble.continueDays = 1;
            myTrouble.days = 1;
            application.databaseHelper.myTroubleDao.create(myTrouble);
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }
        return myTrouble;
    }

}
