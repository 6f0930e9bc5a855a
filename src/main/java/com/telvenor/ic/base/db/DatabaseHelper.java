/*
 * Opens the app's SQLite database through ORMLite as a single shared helper, with its file name
 * and schema version read from string resources. getInstance builds the helper on its first call,
 * and the constructor fetches a DAO for each of fifteen entity classes into public fields that
 * other classes read directly. onCreate makes any missing tables, and onUpgrade drops seven tables
 * and calls onCreate to rebuild them while the user's own rows stay. close clears every DAO field,
 * after which only the two getters at the end fetch a DAO again.
 */
package com.telvenor.ic.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvenor.ic.base.R;
import com.telvenor.ic.base.util.Logger;
import com.telvenor.ic.base.json.AdviceInfo;
import com.telvenor.ic.base.json.PianFang;
import com.telvenor.ic.base.json.SosInfo;
import com.telvenor.ic.base.json.Step;
import com.telvenor.ic.base.json.Tag;
import com.telvenor.ic.base.json.Tip;
import com.telvenor.ic.base.json.Treatment;
import com.telvenor.ic.base.json.Treatment_Tag;
import com.telvenor.ic.base.json.Trouble;
import com.telvenor.ic.base.json.YaoShan;
import com.telvenor.ic.base.model.MyRecord;
import com.telvenor.ic.base.model.MyTestResult;
import com.telvenor.ic.base.model.MyTreatment;
import com.telvenor.ic.base.model.MyTrouble;
import com.telvenor.ic.base.model.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String logTag = Logger.getTag(DatabaseHelper.class);
    /**
     * Every getInstance call overwrites this, so it holds the most recent caller's context, which
     * may not be the one the instance was built with.
     */
    private static Context context;
    private static DatabaseHelper instance = null;
    private static final AtomicInteger usageCount = new AtomicInteger(0);

    /**
     * The constructor fills these public DAO fields once, and other classes read them directly, as
     * in application.databaseHelper.userDao. A field is null after close, or if its getDao call
     * failed.
     */
    public Dao<Treatment, Integer> treatmentDao;
    public Dao<Trouble, Integer> troubleDao;
    public Dao<Tip, Integer> tipDao;
    public Dao<Tag, Integer> tagDao;
    public Dao<Treatment_Tag, Integer> treatmentTagDao;
    public Dao<Step, Integer> stepDao;
    public Dao<MyRecord, Integer> recordDao;
    public Dao<MyTestResult, Integer> testResultDao;
    public Dao<MyTreatment, Integer> myTreatmentDao;
    public Dao<MyTrouble, Integer> myTroubleDao;
    public Dao<User, Integer> userDao;
    public Dao<AdviceInfo, Integer> adviceInfoDao;
    public Dao<YaoShan, Integer> yaoShanDao;
    public Dao<PianFang, Integer> pianFangDao;
    public Dao<SosInfo, Integer> sosInfoDao;

    private DatabaseHelper(Context context) {
        // The version string must parse as an integer, or Integer.valueOf throws
        // NumberFormatException before anything else runs. Raising that number is what makes
        // SQLiteOpenHelper call onUpgrade.
        super(context, context.getString(R.string.DataBaseName), null, Integer.valueOf(context
                .getString(R.string.DataBaseVersion)));


        DatabaseHelper.context = context;

        // initialize all type of dao
        try {
            // All fields start null in a new instance, so each check passes. A SQLException from
            // any getDao jumps to the catch, which leaves that DAO and every later one null and
            // only prints the trace.
            if (userDao == null) {
                userDao = getDao(User.class);
            }

            if (adviceInfoDao == null) {
                adviceInfoDao = getDao(AdviceInfo.class);
            }

            if (myTroubleDao == null) {
                myTroubleDao = getDao(MyTrouble.class);
            }

            if (treatmentDao == null) {
                treatmentDao = getDao(Treatment.class);
            }

            if (tagDao == null) {
                tagDao = getDao(Tag.class);
            }

            if (stepDao == null) {
                stepDao = getDao(Step.class);
            }

            if (treatmentTagDao == null) {
                treatmentTagDao = getDao(Treatment_Tag.class);
            }

            if (tipDao == null) {
                tipDao = getDao(Tip.class);
            }

            if (recordDao == null) {
                recordDao = getDao(MyRecord.class);
            }

            if (myTreatmentDao == null) {
                myTreatmentDao = getDao(MyTreatment.class);
            }

            if (troubleDao == null){
                troubleDao = getDao(Trouble.class);
            }

            if (testResultDao == null) {
                testResultDao = getDao(MyTestResult.class);
            }

            if (sosInfoDao == null) {
                sosInfoDao = getDao(SosInfo.class);
            }

            if (yaoShanDao == null) {
                yaoShanDao = getDao(YaoShan.class);
            }
            if (pianFangDao == null) {
                pianFangDao = getDao(PianFang.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param context context used to open the database
     * @return A SQLiteHelper instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // First save the passed in context so we can pass it to the SQLiteHelper
        // constructor if instance is currently null.
        DatabaseHelper.context = context;
        // Only the first call builds the helper, with that call's context. Later calls return the
        // same object and use their context only to set the static field. The class lock keeps two
        // threads from building two helpers.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        // Increase the usage count.
        usageCount.incrementAndGet();

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // createTableIfNotExists leaves existing tables and their rows untouched, so onUpgrade can
        // call this to rebuild just the tables it dropped. If one creation fails, the error is
        // logged and the tables after it in the list are not attempted.
        try {
            TableUtils.createTableIfNotExists(connectionSource, Tag.class);
            TableUtils.createTableIfNotExists(connectionSource, Trouble.class);
            TableUtils.createTableIfNotExists(connectionSource, Treatment.class);
            TableUtils.createTableIfNotExists(connectionSource, Step.class);
            TableUtils.createTableIfNotExists(connectionSource, Treatment_Tag.class);
            TableUtils.createTableIfNotExists(connectionSource, Tip.class);
            TableUtils.createTableIfNotExists(connectionSource, MyTreatment.class);
            TableUtils.createTableIfNotExists(connectionSource, MyTestResult.class);
            TableUtils.createTableIfNotExists(connectionSource, MyRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, MyTrouble.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, AdviceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, SosInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, YaoShan.class);
            TableUtils.createTableIfNotExists(connectionSource, PianFang.class);
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        // Whatever the old and new versions are, only Treatment, Trouble, Tag, Step, SosInfo,
        // PianFang and YaoShan are dropped. Treatment_Tag, Tip, the My* tables, User and
        // AdviceInfo keep their data. The true argument tells ORMLite to ignore errors such as a
        // table that does not exist.
        try {
            // drop the content tables, then recreate
            TableUtils.dropTable(connectionSource, Treatment.class, true);
            TableUtils.dropTable(connectionSource, Trouble.class, true);
            TableUtils.dropTable(connectionSource, Tag.class, true);
            TableUtils.dropTable(connectionSource, Step.class, true);
            TableUtils.dropTable(connectionSource, SosInfo.class, true);
            TableUtils.dropTable(connectionSource, PianFang.class, true);
            TableUtils.dropTable(connectionSource, YaoShan.class, true);
            // Recreates the dropped tables from the current entity definitions. Tables that were
            // kept are not altered by this path.
            this.onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void close() {
        // The singleton instance itself stays after close. Later getInstance calls therefore
        // return this helper with every DAO field null, and only getMyTroubleDao and
        // getTestResultDao fetch their DAO again.
        super.close();
        treatmentDao = null;
        troubleDao = null;
        tipDao = null;
        tagDao = null;
        treatmentTagDao = null;
        stepDao = null;
        recordDao = null;
        testResultDao = null;
        myTreatmentDao = null;
        myTroubleDao = null;
        userDao = null;
        adviceInfoDao = null;

        sosInfoDao = null;
        yaoShanDao = null;
        pianFangDao = null;
    }

    /**
     * Fetches the DAO again when close cleared it or the constructor failed to set it. It stores
     * the DAO back in the public field, so direct readers see it too; getTestResultDao below
     * follows the same pattern.
     */
    public final Dao<MyTrouble, Integer> getMyTroubleDao() throws SQLException {
        if (myTroubleDao == null) {
            myTroubleDao = getDao(MyTrouble.class);
        }
        return myTroubleDao;
    }

    public final Dao<MyTestResult, Integer> getTestResultDao() throws SQLException {
        if (testResultDao == null) {
            testResultDao = getDao(MyTestResult.class);
        }
        return testResultDao;
    }
}
