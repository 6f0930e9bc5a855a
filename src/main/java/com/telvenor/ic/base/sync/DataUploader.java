/*
 * Pushes locally stored rows to the server and records which ones the server accepted. Each upload
 * method passes the row's fields to a RequestBuilder call and parses the reply string into a
 * RequestResult. When that status is "1", it sets the row's status to 1 and writes the row back
 * through the DAOs of the application's DatabaseHelper. uploadPending checks the network, then
 * finds rows whose ZSTATUS column is -1 and feeds them to the same methods, so rows still at -1
 * are offered again on each later call.
 */
package com.telvenor.ic.base.sync;

import android.content.Context;

import com.telvenor.ic.base.TelvenorApplication;
import com.telvenor.ic.base.R;
import com.telvenor.ic.base.api.RequestBuilder;
import com.telvenor.ic.base.util.DateUtils;
import com.telvenor.ic.base.util.DeviceUtils;
import com.telvenor.ic.base.util.JsonUtils;
import com.telvenor.ic.base.util.Logger;
import com.telvenor.ic.base.util.NetworkUtils;
import com.telvenor.ic.base.util.TreatmentFormatter;
import com.telvenor.ic.base.json.RequestResult;
import com.telvenor.ic.base.model.MyRecord;
import com.telvenor.ic.base.model.MyTestResult;
import com.telvenor.ic.base.model.MyTrouble;
import com.telvenor.ic.base.model.User;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class DataUploader {
    private static final String logTag = Logger.getTag(DataUploader.class);
    TelvenorApplication application;
    Context context = null;
    String deviceId = null;

    public DataUploader(Context context) {
        this.context = context;
        // The device id is read once here and sent with every request this instance builds.
        deviceId = DeviceUtils.getDeviceId(context);
        application = TelvenorApplication.getInstance();
    }


    /**
     * notify server status of new user
     */
    public final void uploadUser(User user) {
        // The server is told status -1 for the user whatever user.status holds. registerDate is
        // the user's creation time as formatted by DateUtils.
        String status = "-1";
        String registerDate = DateUtils.format(user.createTime);
        String requestUserResult = RequestBuilder.buildUserRequest(context, deviceId, status, registerDate);
        // A null reply leaves the row as it is. This null handling, and the reply handling below,
        // are the same in all four upload methods.
        if (requestUserResult != null) {
            try {
                // Any exception here, including a malformed reply or a null status field in it, is
                // logged and nothing is saved. If the update itself throws, the in-memory object
                // already has status 1.
                RequestResult requestResult = JsonUtils.getInstance()
                        .fromJson(requestUserResult, RequestResult.class);
                // Only the exact string "1" counts as accepted; any other status leaves the row
                // unchanged.
                if (requestResult.status.equals("1")) {
                    user.status = 1;
                    application.databaseHelper.userDao.update(user);
                }

            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * notify server status of new problem
     */
    public final void uploadTrouble(MyTrouble myTrouble) {
        String requestProblemResult = RequestBuilder.buildTroubleRequest(context, myTrouble.troubleID,
                DateUtils.format(myTrouble.addTime), deviceId);
        if (requestProblemResult != null) {
            try {
                RequestResult requestResult = JsonUtils.getInstance()
                        .fromJson(requestProblemResult, RequestResult.class);
                if (requestResult.status.equals("1")) {
                    myTrouble.status = 1;
                    application.databaseHelper.myTroubleDao.update(myTrouble);
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * upload test result to server
     */
    public final void uploadTestResult(MyTestResult testResult) {

        // Score and status are sent as strings, and the treatment ids are joined by
        // TreatmentFormatter. testResult.myTrouble must be non-null, because this line runs
        // outside the try.
        String requestTestResultResult = RequestBuilder.buildTestResultRequest(context, deviceId,
                testResult.myTrouble.troubleID, DateUtils.format(testResult.testTime), testResult.tagIDs,
                testResult.score + "", TreatmentFormatter.format(testResult.treatments), testResult.status
                        + "");
        if (requestTestResultResult != null) {
            try {
                RequestResult requestResult = JsonUtils.getInstance()
                        .fromJson(requestTestResultResult, RequestResult.class);
                if (requestResult.status.equals("1")) {
                    testResult.status = 1;
                    application.databaseHelper.testResultDao.update(testResult);
                }

            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * upload record to server
     */
    public final void uploadRecord(MyRecord record) {
        // The trouble id sent here comes from the TroubleID string resource, not from the record.
        // The treatment id comes from record.myTreatment, which must be non-null.
        String requestRecordResult = RequestBuilder.buildRecordRequest(context, deviceId,
                context.getString(R.string.TroubleID), record.myTreatment.treatmentID,
                DateUtils.format(record.doTime), record.status + "");
        if (requestRecordResult != null) {
            try {
                RequestResult requestResult = JsonUtils.getInstance()
                        .fromJson(requestRecordResult, RequestResult.class);
                if (requestResult.status.equals("1")) {
                    record.status = 1;
                    application.databaseHelper.recordDao.update(record);
                }

            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * 读取所有未上传成功的状态为-1的信息
     * */
    public final void uploadPending() {
        // Without a network the method returns at once and nothing changes.
        if (NetworkUtils.isAvailable(context)) {
            try {
                // Each call sends only the first user and the first trouble with status -1, but
                // all pending test results and records. The literal "ZSTATUS" must match the
                // column name in each entity.
                QueryBuilder<User,Integer> userQueryBuilder=application.databaseHelper.userDao.queryBuilder();
                userQueryBuilder.where().eq("ZSTATUS",-1);
                User user=userQueryBuilder.queryForFirst();
                if(user!=null){
                    uploadUser(user);
                }

                QueryBuilder<MyTrouble,Integer> myTroubleQueryBuilder=application.databaseHelper.myTroubleDao.queryBuilder();
                myTroubleQueryBuilder.where().eq("ZSTATUS",-1);
                MyTrouble myTrouble=myTroubleQueryBuilder.queryForFirst();
                if(myTrouble!=null){
                    uploadTrouble(myTrouble);
                }

                QueryBuilder<MyTestResult,Integer> testResultQueryBuilder=application.databaseHelper.testResultDao.queryBuilder();
                testResultQueryBuilder.where().eq("ZSTATUS",-1);
                // Each upload catches its own failures, so one rejected row does not stop the
                // loop. A SQLException from a query, however, skips every query after it.
                for(MyTestResult testResult:testResultQueryBuilder.query()){
                    uploadTestResult(testResult);
                }

                QueryBuilder<MyRecord,Integer> recordQueryBuilder=application.databaseHelper.recordDao.queryBuilder();
                recordQueryBuilder.where().eq("ZSTATUS",-1);
                for(MyRecord record:recordQueryBuilder.query()){
                    uploadRecord(record);
                }
            } catch (SQLException e) {
                Logger.error(e.getMessage());
            }
        }
    }





}
