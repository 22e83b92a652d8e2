/*
 * Stores and reads per-day hourly counts and voltage/resistance/power readings in two SQLite
 * tables, esmoking_data and vrp_data. Every query, and every row these methods insert, is scoped
 * to the user id read from preferences through MainActivity.myMainActivity, so that id has to be
 * set before any call. The database handle opens lazily: each data method calls open() when the
 * field is null, and close() resets the field so the next call reopens it. Day writes follow a
 * select-then-insert-or-update sequence, building ContentValues from the incoming DayData, the
 * matched stored row, or a mix of the two, and some paths recompute num_actual as a sum of
 * positive hourly counts. VRP readings are appended one at a time, read back newest-first up to
 * 100, and pruned to the 100 highest _id rows per user.
 */
package com.fenritra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenritra.bean.DayData;
import com.fenritra.bean.VrpInfo;
import com.fenritra.esmoking.MainActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {

    /**
     * Day rows are keyed in practice by userid plus date; the write methods look a row up by that
     * pair before inserting, so they add at most one row per pair themselves.
     */
    private static final String esmoking_table = "esmoking_data";
    /**
     * Rows here are ordered and pruned by _id, not by their time column.
     */
    private static final String vrp_table = "vrp_data";

    /**
     * Null until open() runs and again after close(); every data method tests it and calls open()
     * first, so callers need not open explicitly.
     */
    private SQLiteDatabase database;
    /**
     * Used only to build SqliteHelper; the user id is read through MainActivity.myMainActivity,
     * not through this context.
     */
    private Context context;
    /**
     * Created in the constructor and reused by open(); close() closes it but keeps the reference,
     * so a later open() asks the same helper for a new handle.
     */
    private SqliteHelper dbHelper;

    /**
     * Builds the helper but touches no database file; the first open(), explicit or triggered by a
     * data method, does that.
     */
    public DataHelper(Context context) {
        this.context = context;
        dbHelper = new SqliteHelper(context);
    }

    /**
     * android.database.SQLException is unchecked, so the declaration does not force callers to
     * catch it.
     */
    public void open() throws SQLException {
        if (dbHelper == null) {
            dbHelper = new SqliteHelper(context);
        }

        // Any exception from getWritableDatabase, not only a SQLite one, triggers the fallback; if
        // getReadableDatabase also fails, that exception propagates to the caller of open() or of
        // the data method that called it.
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            database = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Closes both the handle and the helper; the next data method opens them again.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Null where-clauses delete every row of both tables for all users, not only the current
     * user's rows.
     */
    public void deleteAllMessages() {
        if (database == null) {
            open();
        }
        database.delete(esmoking_table, null, null);
        database.delete(vrp_table, null, null);
    }

    // 获取最大时间（有实际数据）
    public int getMaxDateNoActual() {

        // Starts at 0 and returns the largest date among the current user's rows whose num_actual
        // is not -1, so rows written through makeContentValuesOfInsert, where num_actual is a sum
        // and at least 0, always count.
        int result = 0;

        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        // 执行sql语句
        String sql = "SELECT max(date) AS date FROM " + esmoking_table
                + " WHERE num_actual != -1 and userid = ?";
        // A max() aggregate yields one row even when nothing matches, holding a NULL date, so the
        // isAfterLast guard does not catch the empty case; result then comes from getInt on that
        // NULL rather than from the initial 0.
        Cursor cursor = database.rawQuery(sql,
                new String[] { String.valueOf(userid) });
        if (null != cursor) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getInt(cursor.getColumnIndex("date"));
            }
            cursor.close();
        }

        return result;
    }

    // 获取该用户的最小日期
    public int getMinDate() {

        // Mirror of getMaxDateNoActual with min(); together the two give the first and last dates
        // that carry actual counts, with the same single-row NULL behaviour when the user has no
        // such rows.
        int result = 0;

        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        // 执行sql语句
        String sql = "SELECT min(date) AS date FROM " + esmoking_table
                + " WHERE num_actual != -1 and userid = ?";
        Cursor cursor = database.rawQuery(sql,
                new String[] { String.valueOf(userid) });
        if (null != cursor) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getInt(cursor.getColumnIndex("date"));
            }
            cursor.close();
        }

        return result;
    }

    // 通过userid和date查询单天记录
    public DayData getDataByOneDate(int date) {

        // Starts as a fresh DayData from the no-arg constructor and is returned as is when no row
        // matches, so callers get a non-null object either way and must tell a missing day apart
        // by its field values.
        DayData lt_daydata = new DayData();

        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        // 执行sql语句
        String sql = "SELECT * FROM " + esmoking_table
                + " WHERE date = ? and userid = ?";
        // If several rows share this user and date, only the first one the query returns is
        // converted.
        Cursor cursor = database
                .rawQuery(sql, new String[] { String.valueOf(date),
                        String.valueOf(userid) });
        if (null != cursor) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                lt_daydata = cursorToDayData(cursor);
            }
            cursor.close();
        }

        return lt_daydata;
    }

    /**
     * Both bounds are inclusive and rows come back in ascending date order; an empty list is
     * returned when nothing matches.
     */
    public List<DayData> getDataByDateRange(int start, int end) {

        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        ArrayList<DayData> resultList = new ArrayList<DayData>();

        // 执行sql语句
        String sql = "SELECT * FROM " + esmoking_table
                + " WHERE userid = ? and date >= ? and date <= ? order by date ASC";

        // userid is bound directly here instead of through String.valueOf as in the single-day
        // queries; a null id is rejected when bound, while String.valueOf would turn it into the
        // text null.
        Cursor cursor = database.rawQuery(
                sql,
                new String[] { userid, String.valueOf(start),
                        String.valueOf(end) });
        if (null != cursor) {
            cursor.moveToFirst();

            // cursorToDayData reads only the current row and never moves the cursor, so this loop
            // advances it.
            while (!cursor.isAfterLast()) {

                DayData dayData = cursorToDayData(cursor);
                resultList.add(dayData);
                cursor.moveToNext();
            }
            cursor.close();

            return resultList;
        }

        return resultList;
    }

    /**
     * Synchronized on this instance together with insertOneDaydata and insertOrUpdatePlanValue, so
     * their select-then-write sequences do not interleave on one DataHelper; the other methods and
     * other DataHelper instances are not covered by this lock. Returns true on every path,
     * including when nothing is written.
     */
    public synchronized boolean insertOrUpdateDayData(DayData dayData) {

        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        // The date goes into the SQL as an int literal while userid is bound as a parameter; the
        // update where-clause below uses the same form.
        int date = dayData.getDate();

        // 执行sql语句
        String sql = "SELECT * FROM " + esmoking_table + " WHERE date = "
                + date + " and userid = ?";

        Cursor cursor = database.rawQuery(sql,
                new String[] { String.valueOf(userid) });
        if (null != cursor) {
            cursor.moveToFirst();

            // A matching row is updated by merging only half a day: makeContentValues takes the
            // hours for dayData's half_date from dayData and the other twelve from this stored
            // row, which is why the cursor must still be open and on the row when it is called.
            if (!cursor.isAfterLast()) {
                // 更新
                ContentValues initialValues = makeContentValues(cursor,
                        dayData);
                // The where-clause matches every row for this user and date, so if duplicates
                // exist they all receive the same merged values.
                database.update(esmoking_table, initialValues,
                        "userid = ? and date = " + date,
                        new String[] { String.valueOf(userid) });

            } else {
                // 插入
                ContentValues cv = makeContentValuesOfInsert(dayData);
                database.insert(esmoking_table, null, cv);
                // Logs the date under the tracer tag each time a new day row is inserted by this
                // method.
                Log.i("tracer", "20140303------0------:"+dayData.getDate());
            }
            cursor.close();

        }
        return true;
    }

    // 写入一天数据（不存在时，新规插入，存在时不处理）
    public synchronized boolean insertOneDaydata(DayData dayData) {

        // When a row already exists the cursor is closed and nothing is written, yet true is still
        // returned. A new row is built by makeContentValuesOfInsertPlanValue, so num_actual is
        // stored exactly as dayData carries it rather than summed from the hours.
        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        int date = dayData.getDate();

        // 执行sql语句
        String sql = "SELECT * FROM " + esmoking_table
                + " WHERE date = ? and userid = ?";

        Cursor cursor = database
                .rawQuery(sql, new String[] { String.valueOf(date),
                        String.valueOf(userid) });

        if (null != cursor) {
            cursor.moveToFirst();

            if (cursor.isAfterLast()) {
                // 新规插入
                ContentValues cv = makeContentValuesOfInsertPlanValue(dayData);
                database.insert(esmoking_table, null, cv);
                Log.i("tracer", "20140303------1------:"+dayData.getDate());
            }
            cursor.close();
        }

        return true;
    }

    // 插入计划辅导数据，存在时更新
    public synchronized boolean insertOrUpdatePlanValue(DayData dayData) {

        // Unlike insertOrUpdateDayData, an existing row keeps every stored value except num_plan,
        // and a new row stores dayData as given, including its num_actual and all 24 hours.
        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        int date = dayData.getDate();

        // 执行sql语句
        String sql = "SELECT * FROM " + esmoking_table
                + " WHERE date = ? and userid = ?";

        Cursor cursor = database
                .rawQuery(sql, new String[] { String.valueOf(date),
                        String.valueOf(userid) });

        if (null != cursor) {
            cursor.moveToFirst();

            // The cursor has to be on the matched row here because
            // makeContentValuesOfUpdatePlanValue copies every other column from it.
            if (!cursor.isAfterLast()) {
                // 更新
                ContentValues initialValues = makeContentValuesOfUpdatePlanValue(
                        cursor, dayData);
                database.update(esmoking_table, initialValues,
                        "userid = ? and date = " + date,
                        new String[] { String.valueOf(userid) });

            } else {
                // 插入
                ContentValues cv = makeContentValuesOfInsertPlanValue(dayData);
                database.insert(esmoking_table, null, cv);
            }
            cursor.close();

        }
        return true;
    }

    // 获取当天以后的计划数据
    public List<DayData> getPlanData() {

        // Returns the current user's rows from today's date onward whose num_plan is zero or more,
        // in ascending date order; rows with a negative num_plan are left out.
        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        // Today's value is read from preferences as a string and compared with the date column, so
        // it has to use the same representation as the stored dates for the range to be right.
        String lt_today = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_TODAY);

        ArrayList<DayData> resultList = new ArrayList<DayData>();

        // 执行sql语句
        String sql = "SELECT * FROM " + esmoking_table
                + " WHERE userid = ? and date >= ? and num_plan >= 0 order by date ASC";

        // Like getDataByDateRange, userid and lt_today are bound directly, so a null preference
        // value is rejected at bind time.
        Cursor cursor = database.rawQuery(sql,
                new String[] { userid, lt_today });
        if (null != cursor) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                DayData dayData = cursorToDayData(cursor);
                resultList.add(dayData);
                cursor.moveToNext();
            }
            cursor.close();

            return resultList;
        }

        return resultList;
    }

    ////////////////////////////////////////////////////////////////////
    // 数据类型转换
    ////////////////////////////////////////////////////////////////////

    // DayData转ContentValues
    public ContentValues dayDataToContentValues(DayData dayData) {

        // userid comes from preferences, not from dayData.getUserid(), and num_actual is copied as
        // given; half_date has no column and is not written.
        ContentValues values = new ContentValues();

        values.put("userid",
                PreferenceHelper.get(MainActivity.myMainActivity,
                        Constants.ESMOKING_USER_ID));
        values.put("date", dayData.getDate());
        values.put("num_plan", dayData.getNum_plan());
        values.put("num_actual", dayData.getNum_actual());
        values.put("num_00", dayData.getNum_00());
        values.put("num_01", dayData.getNum_01());
        values.put("num_02", dayData.getNum_02());
        values.put("num_03", dayData.getNum_03());
        values.put("num_04", dayData.getNum_04());
        values.put("num_05", dayData.getNum_05());
        values.put("num_06", dayData.getNum_06());
        values.put("num_07", dayData.getNum_07());
        values.put("num_08", dayData.getNum_08());
        values.put("num_09", dayData.getNum_09());
        values.put("num_10", dayData.getNum_10());
        values.put("num_11", dayData.getNum_11());
        values.put("num_12", dayData.getNum_12());
        values.put("num_13", dayData.getNum_13());
        values.put("num_14", dayData.getNum_14());
        values.put("num_15", dayData.getNum_15());
        values.put("num_16", dayData.getNum_16());
        values.put("num_17", dayData.getNum_17());
        values.put("num_18", dayData.getNum_18());
        values.put("num_19", dayData.getNum_19());
        values.put("num_20", dayData.getNum_20());
        values.put("num_21", dayData.getNum_21());
        values.put("num_22", dayData.getNum_22());
        values.put("num_23", dayData.getNum_23());

        return values;
    }

    // Cursor转ContentValues
    public ContentValues cursorToContentValues(Cursor cursor) {

        // Every column, numeric ones included, is read with getString, so the returned
        // ContentValues hold strings; the cursor must be on a row that has all 28 of these
        // columns.
        ContentValues values = new ContentValues();

        values.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
        values.put("date", cursor.getString(cursor.getColumnIndex("date")));
        values.put("num_plan",
                cursor.getString(cursor.getColumnIndex("num_plan")));
        values.put("num_actual",
                cursor.getString(cursor.getColumnIndex("num_actual")));
        values.put("num_00", cursor.getString(cursor.getColumnIndex("num_00")));
        values.put("num_01", cursor.getString(cursor.getColumnIndex("num_01")));
        values.put("num_02", cursor.getString(cursor.getColumnIndex("num_02")));
        values.put("num_03", cursor.getString(cursor.getColumnIndex("num_03")));
        values.put("num_04", cursor.getString(cursor.getColumnIndex("num_04")));
        values.put("num_05", cursor.getString(cursor.getColumnIndex("num_05")));
        values.put("num_06", cursor.getString(cursor.getColumnIndex("num_06")));
        values.put("num_07", cursor.getString(cursor.getColumnIndex("num_07")));
        values.put("num_08", cursor.getString(cursor.getColumnIndex("num_08")));
        values.put("num_09", cursor.getString(cursor.getColumnIndex("num_09")));
        values.put("num_10", cursor.getString(cursor.getColumnIndex("num_10")));
        values.put("num_11", cursor.getString(cursor.getColumnIndex("num_11")));
        values.put("num_12", cursor.getString(cursor.getColumnIndex("num_12")));
        values.put("num_13", cursor.getString(cursor.getColumnIndex("num_13")));
        values.put("num_14", cursor.getString(cursor.getColumnIndex("num_14")));
        values.put("num_15", cursor.getString(cursor.getColumnIndex("num_15")));
        values.put("num_16", cursor.getString(cursor.getColumnIndex("num_16")));
        values.put("num_17", cursor.getString(cursor.getColumnIndex("num_17")));
        values.put("num_18", cursor.getString(cursor.getColumnIndex("num_18")));
        values.put("num_19", cursor.getString(cursor.getColumnIndex("num_19")));
        values.put("num_20", cursor.getString(cursor.getColumnIndex("num_20")));
        values.put("num_21", cursor.getString(cursor.getColumnIndex("num_21")));
        values.put("num_22", cursor.getString(cursor.getColumnIndex("num_22")));
        values.put("num_23", cursor.getString(cursor.getColumnIndex("num_23")));

        return values;
    }

    // Cursor转DayData
    public DayData cursorToDayData(Cursor cursor) {
        // Reads the cursor's current row without moving it; half_date is not a column and keeps
        // the DayData default. A column missing from the query makes getColumnIndex return -1
        // before the read.
        DayData dayData = new DayData();

        dayData.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
        dayData.setDate(cursor.getInt(cursor.getColumnIndex("date")));
        dayData.setNum_plan(cursor.getInt(cursor.getColumnIndex("num_plan")));
        dayData.setNum_actual(cursor.getInt(cursor.getColumnIndex("num_actual")));
        dayData.setNum_00(cursor.getInt(cursor.getColumnIndex("num_00")));
        dayData.setNum_01(cursor.getInt(cursor.getColumnIndex("num_01")));
        dayData.setNum_02(cursor.getInt(cursor.getColumnIndex("num_02")));
        dayData.setNum_03(cursor.getInt(cursor.getColumnIndex("num_03")));
        dayData.setNum_04(cursor.getInt(cursor.getColumnIndex("num_04")));
        dayData.setNum_05(cursor.getInt(cursor.getColumnIndex("num_05")));
        dayData.setNum_06(cursor.getInt(cursor.getColumnIndex("num_06")));
        dayData.setNum_07(cursor.getInt(cursor.getColumnIndex("num_07")));
        dayData.setNum_08(cursor.getInt(cursor.getColumnIndex("num_08")));
        dayData.setNum_09(cursor.getInt(cursor.getColumnIndex("num_09")));
        dayData.setNum_10(cursor.getInt(cursor.getColumnIndex("num_10")));
        dayData.setNum_11(cursor.getInt(cursor.getColumnIndex("num_11")));
        dayData.setNum_12(cursor.getInt(cursor.getColumnIndex("num_12")));
        dayData.setNum_13(cursor.getInt(cursor.getColumnIndex("num_13")));
        dayData.setNum_14(cursor.getInt(cursor.getColumnIndex("num_14")));
        dayData.setNum_15(cursor.getInt(cursor.getColumnIndex("num_15")));
        dayData.setNum_16(cursor.getInt(cursor.getColumnIndex("num_16")));
        dayData.setNum_17(cursor.getInt(cursor.getColumnIndex("num_17")));
        dayData.setNum_18(cursor.getInt(cursor.getColumnIndex("num_18")));
        dayData.setNum_19(cursor.getInt(cursor.getColumnIndex("num_19")));
        dayData.setNum_20(cursor.getInt(cursor.getColumnIndex("num_20")));
        dayData.setNum_21(cursor.getInt(cursor.getColumnIndex("num_21")));
        dayData.setNum_22(cursor.getInt(cursor.getColumnIndex("num_22")));
        dayData.setNum_23(cursor.getInt(cursor.getColumnIndex("num_23")));

        return dayData;
    }

    // 更新计划辅导数据
    private ContentValues makeContentValuesOfUpdatePlanValue(Cursor cursor,
            DayData dayData) {

        // The result rewrites the whole row, so every column except num_plan must be taken from
        // the matched stored row; userid and date come back unchanged, which keeps the update's
        // where-clause matching the same row.
        ContentValues values = new ContentValues();

        values.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
        values.put("date", cursor.getInt(cursor.getColumnIndex("date")));
        // Only num_plan comes from dayData. userid, date, num_actual and every hour are copied
        // from the stored row.
        values.put("num_plan", dayData.getNum_plan());

        values.put("num_actual", cursor.getInt(cursor.getColumnIndex("num_actual")));
        values.put("num_00", cursor.getInt(cursor.getColumnIndex("num_00")));
        values.put("num_01", cursor.getInt(cursor.getColumnIndex("num_01")));
        values.put("num_02", cursor.getInt(cursor.getColumnIndex("num_02")));
        values.put("num_03", cursor.getInt(cursor.getColumnIndex("num_03")));
        values.put("num_04", cursor.getInt(cursor.getColumnIndex("num_04")));
        values.put("num_05", cursor.getInt(cursor.getColumnIndex("num_05")));
        values.put("num_06", cursor.getInt(cursor.getColumnIndex("num_06")));
        values.put("num_07", cursor.getInt(cursor.getColumnIndex("num_07")));
        values.put("num_08", cursor.getInt(cursor.getColumnIndex("num_08")));
        values.put("num_09", cursor.getInt(cursor.getColumnIndex("num_09")));
        values.put("num_10", cursor.getInt(cursor.getColumnIndex("num_10")));
        values.put("num_11", cursor.getInt(cursor.getColumnIndex("num_11")));
        values.put("num_12", cursor.getInt(cursor.getColumnIndex("num_12")));
        values.put("num_13", cursor.getInt(cursor.getColumnIndex("num_13")));
        values.put("num_14", cursor.getInt(cursor.getColumnIndex("num_14")));
        values.put("num_15", cursor.getInt(cursor.getColumnIndex("num_15")));
        values.put("num_16", cursor.getInt(cursor.getColumnIndex("num_16")));
        values.put("num_17", cursor.getInt(cursor.getColumnIndex("num_17")));
        values.put("num_18", cursor.getInt(cursor.getColumnIndex("num_18")));
        values.put("num_19", cursor.getInt(cursor.getColumnIndex("num_19")));
        values.put("num_20", cursor.getInt(cursor.getColumnIndex("num_20")));
        values.put("num_21", cursor.getInt(cursor.getColumnIndex("num_21")));
        values.put("num_22", cursor.getInt(cursor.getColumnIndex("num_22")));
        values.put("num_23", cursor.getInt(cursor.getColumnIndex("num_23")));

        return values;
    }

    // 插入计划辅导数据
    private ContentValues makeContentValuesOfInsertPlanValue(DayData dayData) {

        // Differs from makeContentValuesOfInsert only in num_actual, which here is dayData's own
        // value instead of a sum of its hours.
        ContentValues values = new ContentValues();

        values.put("userid",
                PreferenceHelper.get(MainActivity.myMainActivity,
                        Constants.ESMOKING_USER_ID));
        values.put("date", dayData.getDate());
        values.put("num_plan", dayData.getNum_plan());
        values.put("num_actual", dayData.getNum_actual());
        values.put("num_00", dayData.getNum_00());
        values.put("num_01", dayData.getNum_01());
        values.put("num_02", dayData.getNum_02());
        values.put("num_03", dayData.getNum_03());
        values.put("num_04", dayData.getNum_04());
        values.put("num_05", dayData.getNum_05());
        values.put("num_06", dayData.getNum_06());
        values.put("num_07", dayData.getNum_07());
        values.put("num_08", dayData.getNum_08());
        values.put("num_09", dayData.getNum_09());
        values.put("num_10", dayData.getNum_10());
        values.put("num_11", dayData.getNum_11());
        values.put("num_12", dayData.getNum_12());
        values.put("num_13", dayData.getNum_13());
        values.put("num_14", dayData.getNum_14());
        values.put("num_15", dayData.getNum_15());
        values.put("num_16", dayData.getNum_16());
        values.put("num_17", dayData.getNum_17());
        values.put("num_18", dayData.getNum_18());
        values.put("num_19", dayData.getNum_19());
        values.put("num_20", dayData.getNum_20());
        values.put("num_21", dayData.getNum_21());
        values.put("num_22", dayData.getNum_22());
        values.put("num_23", dayData.getNum_23());

        return values;
    }

    // 更新一天数据
    public ContentValues makeContentValues(Cursor cursor, DayData dayData) {

        // half_date chooses which twelve hours come from dayData: 0 takes hours 00-11 from it, 1
        // takes hours 12-23, and the other twelve plus userid, date and num_plan come from the
        // stored row. Any other half_date returns empty values, and SQLiteDatabase.update rejects
        // empty values with an IllegalArgumentException.
        ContentValues values = new ContentValues();

        if (dayData.getHalf_date() == 0) { // 更新0-11时数据
            values.put("userid",
                    cursor.getString(cursor.getColumnIndex("userid")));
            values.put("date", cursor.getInt(cursor.getColumnIndex("date")));
            values.put("num_plan",
                    cursor.getInt(cursor.getColumnIndex("num_plan")));

            // 0-11时数据
            values.put("num_00", dayData.getNum_00());
            values.put("num_01", dayData.getNum_01());
            values.put("num_02", dayData.getNum_02());
            values.put("num_03", dayData.getNum_03());
            values.put("num_04", dayData.getNum_04());
            values.put("num_05", dayData.getNum_05());
            values.put("num_06", dayData.getNum_06());
            values.put("num_07", dayData.getNum_07());
            values.put("num_08", dayData.getNum_08());
            values.put("num_09", dayData.getNum_09());
            values.put("num_10", dayData.getNum_10());
            values.put("num_11", dayData.getNum_11());

            // 12-23时数据
            values.put("num_12", cursor.getInt(cursor.getColumnIndex("num_12")));
            values.put("num_13", cursor.getInt(cursor.getColumnIndex("num_13")));
            values.put("num_14", cursor.getInt(cursor.getColumnIndex("num_14")));
            values.put("num_15", cursor.getInt(cursor.getColumnIndex("num_15")));
            values.put("num_16", cursor.getInt(cursor.getColumnIndex("num_16")));
            values.put("num_17", cursor.getInt(cursor.getColumnIndex("num_17")));
            values.put("num_18", cursor.getInt(cursor.getColumnIndex("num_18")));
            values.put("num_19", cursor.getInt(cursor.getColumnIndex("num_19")));
            values.put("num_20", cursor.getInt(cursor.getColumnIndex("num_20")));
            values.put("num_21", cursor.getInt(cursor.getColumnIndex("num_21")));
            values.put("num_22", cursor.getInt(cursor.getColumnIndex("num_22")));
            values.put("num_23", cursor.getInt(cursor.getColumnIndex("num_23")));

            // num_actual is recomputed over the merged day, adding only hours above zero. Example:
            // incoming hours 00-03 of 2, 0, -1, 3, the rest of the morning 0, and a stored num_14
            // of 4 with the other afternoon hours 0 give 2 + 3 + 4 = 9; the 0 and -1 add nothing.
            int numActual = 0;

            if (dayData.getNum_00() > 0) {
                numActual += dayData.getNum_00();
            }
            if (dayData.getNum_01() > 0) {
                numActual += dayData.getNum_01();
            }
            if (dayData.getNum_02() > 0) {
                numActual += dayData.getNum_02();
            }
            if (dayData.getNum_03() > 0) {
                numActual += dayData.getNum_03();
            }
            if (dayData.getNum_04() > 0) {
                numActual += dayData.getNum_04();
            }
            if (dayData.getNum_05() > 0) {
                numActual += dayData.getNum_05();
            }
            if (dayData.getNum_06() > 0) {
                numActual += dayData.getNum_06();
            }
            if (dayData.getNum_07() > 0) {
                numActual += dayData.getNum_07();
            }
            if (dayData.getNum_08() > 0) {
                numActual += dayData.getNum_08();
            }
            if (dayData.getNum_09() > 0) {
                numActual += dayData.getNum_09();
            }
            if (dayData.getNum_10() > 0) {
                numActual += dayData.getNum_10();
            }
            if (dayData.getNum_11() > 0) {
                numActual += dayData.getNum_11();
            }
            // The afternoon terms are read again from the stored row rather than from the values
            // just put, which hold the same numbers.
            if (cursor.getInt(cursor.getColumnIndex("num_12")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_12"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_13")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_13"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_14")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_14"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_15")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_15"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_16")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_16"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_17")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_17"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_18")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_18"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_19")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_19"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_20")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_20"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_21")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_21"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_22")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_22"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_23")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_23"));
            }

            values.put("num_actual", numActual);

        } else if (dayData.getHalf_date() == 1) { // 更新12-23时数据

            values.put("userid",
                    cursor.getString(cursor.getColumnIndex("userid")));
            values.put("date", cursor.getInt(cursor.getColumnIndex("date")));
            values.put("num_plan",
                    cursor.getInt(cursor.getColumnIndex("num_plan")));

            // 0-11时数据
            values.put("num_00", cursor.getInt(cursor.getColumnIndex("num_00")));
            values.put("num_01", cursor.getInt(cursor.getColumnIndex("num_01")));
            values.put("num_02", cursor.getInt(cursor.getColumnIndex("num_02")));
            values.put("num_03", cursor.getInt(cursor.getColumnIndex("num_03")));
            values.put("num_04", cursor.getInt(cursor.getColumnIndex("num_04")));
            values.put("num_05", cursor.getInt(cursor.getColumnIndex("num_05")));
            values.put("num_06", cursor.getInt(cursor.getColumnIndex("num_06")));
            values.put("num_07", cursor.getInt(cursor.getColumnIndex("num_07")));
            values.put("num_08", cursor.getInt(cursor.getColumnIndex("num_08")));
            values.put("num_09", cursor.getInt(cursor.getColumnIndex("num_09")));
            values.put("num_10", cursor.getInt(cursor.getColumnIndex("num_10")));
            values.put("num_11", cursor.getInt(cursor.getColumnIndex("num_11")));

            // 12-23时数据
            values.put("num_12", dayData.getNum_12());
            values.put("num_13", dayData.getNum_13());
            values.put("num_14", dayData.getNum_14());
            values.put("num_15", dayData.getNum_15());
            values.put("num_16", dayData.getNum_16());
            values.put("num_17", dayData.getNum_17());
            values.put("num_18", dayData.getNum_18());
            values.put("num_19", dayData.getNum_19());
            values.put("num_20", dayData.getNum_20());
            values.put("num_21", dayData.getNum_21());
            values.put("num_22", dayData.getNum_22());
            values.put("num_23", dayData.getNum_23());

            // Mirror of the morning case: stored hours 00-11 plus incoming hours 12-23. Example:
            // stored num_08 of 5 and incoming num_20 of -1 and num_21 of 2, all else 0, give 5 + 2
            // = 7.
            int numActual = 0;

            if (cursor.getInt(cursor.getColumnIndex("num_00")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_00"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_01")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_01"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_02")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_02"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_03")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_03"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_04")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_04"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_05")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_05"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_06")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_06"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_07")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_07"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_08")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_08"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_09")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_09"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_10")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_10"));
            }
            if (cursor.getInt(cursor.getColumnIndex("num_11")) > 0) {
                numActual += cursor.getInt(cursor.getColumnIndex("num_11"));
            }
            if (dayData.getNum_12() > 0) {
                numActual += dayData.getNum_12();
            }
            if (dayData.getNum_13() > 0) {
                numActual += dayData.getNum_13();
            }
            if (dayData.getNum_14() > 0) {
                numActual += dayData.getNum_14();
            }
            if (dayData.getNum_15() > 0) {
                numActual += dayData.getNum_15();
            }
            if (dayData.getNum_16() > 0) {
                numActual += dayData.getNum_16();
            }
            if (dayData.getNum_17() > 0) {
                numActual += dayData.getNum_17();
            }
            if (dayData.getNum_18() > 0) {
                numActual += dayData.getNum_18();
            }
            if (dayData.getNum_19() > 0) {
                numActual += dayData.getNum_19();
            }
            if (dayData.getNum_20() > 0) {
                numActual += dayData.getNum_20();
            }
            if (dayData.getNum_21() > 0) {
                numActual += dayData.getNum_21();
            }
            if (dayData.getNum_22() > 0) {
                numActual += dayData.getNum_22();
            }
            if (dayData.getNum_23() > 0) {
                numActual += dayData.getNum_23();
            }

            values.put("num_actual", numActual);
        }

        return values;
    }

    // 插入
    private ContentValues makeContentValuesOfInsert(DayData dayData) {

        // All 24 hours come from dayData whatever its half_date, and dayData's num_actual is
        // ignored in favour of the sum computed below.
        ContentValues values = new ContentValues();

        values.put("userid",
                PreferenceHelper.get(MainActivity.myMainActivity,
                        Constants.ESMOKING_USER_ID));
        values.put("date", dayData.getDate());
        values.put("num_plan", dayData.getNum_plan());
        values.put("num_00", dayData.getNum_00());
        values.put("num_01", dayData.getNum_01());
        values.put("num_02", dayData.getNum_02());
        values.put("num_03", dayData.getNum_03());
        values.put("num_04", dayData.getNum_04());
        values.put("num_05", dayData.getNum_05());
        values.put("num_06", dayData.getNum_06());
        values.put("num_07", dayData.getNum_07());
        values.put("num_08", dayData.getNum_08());
        values.put("num_09", dayData.getNum_09());
        values.put("num_10", dayData.getNum_10());
        values.put("num_11", dayData.getNum_11());
        values.put("num_12", dayData.getNum_12());
        values.put("num_13", dayData.getNum_13());
        values.put("num_14", dayData.getNum_14());
        values.put("num_15", dayData.getNum_15());
        values.put("num_16", dayData.getNum_16());
        values.put("num_17", dayData.getNum_17());
        values.put("num_18", dayData.getNum_18());
        values.put("num_19", dayData.getNum_19());
        values.put("num_20", dayData.getNum_20());
        values.put("num_21", dayData.getNum_21());
        values.put("num_22", dayData.getNum_22());
        values.put("num_23", dayData.getNum_23());

        // Sums only hours above zero, so a day whose hours are all zero or negative still gets
        // num_actual 0, never -1. Example: hours of 1, -1 and 5, the rest 0, store num_actual 6.
        int numActual = 0;

        if (dayData.getNum_00() > 0) {
            numActual += dayData.getNum_00();
        }
        if (dayData.getNum_01() > 0) {
            numActual += dayData.getNum_01();
        }
        if (dayData.getNum_02() > 0) {
            numActual += dayData.getNum_02();
        }
        if (dayData.getNum_03() > 0) {
            numActual += dayData.getNum_03();
        }
        if (dayData.getNum_04() > 0) {
            numActual += dayData.getNum_04();
        }
        if (dayData.getNum_05() > 0) {
            numActual += dayData.getNum_05();
        }
        if (dayData.getNum_06() > 0) {
            numActual += dayData.getNum_06();
        }
        if (dayData.getNum_07() > 0) {
            numActual += dayData.getNum_07();
        }
        if (dayData.getNum_08() > 0) {
            numActual += dayData.getNum_08();
        }
        if (dayData.getNum_09() > 0) {
            numActual += dayData.getNum_09();
        }
        if (dayData.getNum_10() > 0) {
            numActual += dayData.getNum_10();
        }
        if (dayData.getNum_11() > 0) {
            numActual += dayData.getNum_11();
        }
        if (dayData.getNum_12() > 0) {
            numActual += dayData.getNum_12();
        }
        if (dayData.getNum_13() > 0) {
            numActual += dayData.getNum_13();
        }
        if (dayData.getNum_14() > 0) {
            numActual += dayData.getNum_14();
        }
        if (dayData.getNum_15() > 0) {
            numActual += dayData.getNum_15();
        }
        if (dayData.getNum_16() > 0) {
            numActual += dayData.getNum_16();
        }
        if (dayData.getNum_17() > 0) {
            numActual += dayData.getNum_17();
        }
        if (dayData.getNum_18() > 0) {
            numActual += dayData.getNum_18();
        }
        if (dayData.getNum_19() > 0) {
            numActual += dayData.getNum_19();
        }
        if (dayData.getNum_20() > 0) {
            numActual += dayData.getNum_20();
        }
        if (dayData.getNum_21() > 0) {
            numActual += dayData.getNum_21();
        }
        if (dayData.getNum_22() > 0) {
            numActual += dayData.getNum_22();
        }
        if (dayData.getNum_23() > 0) {
            numActual += dayData.getNum_23();
        }

        values.put("num_actual", numActual);

        return values;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 电压/电阻/功率(VRP)数据相关
    // ////////////////////////////////////////////////////////////////////////////

    // 删除100条以外的老数据
    public boolean deleteVrpOldData() {

        // Keeps the current user's 100 rows with the highest _id and deletes the rest; always
        // returns true.
        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        int minID = 0;

        // 取得第100条数据
        // 执行sql语句
        String sql = "SELECT * FROM " + vrp_table
                + " WHERE userid = ?  order by _id desc  limit 99,1 ";

        // limit 99,1 skips 99 rows and takes one, the 100th row in descending _id order. Example:
        // a user with _id 1 to 150 gets _id 51 here, and the delete below removes _id 1 to 50,
        // keeping 51 to 150.
        Cursor cursor = database.rawQuery(sql, new String[] { userid });
        if (null != cursor) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                minID = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        // With fewer than 100 rows the query finds nothing and minID stays 0, so the delete only
        // matches rows whose _id is below 0.
        database.delete(vrp_table, "userid = ? and _id < " + minID,
                new String[] { String.valueOf(userid) });

        return true;
    }

    // 插入VRP数据
    public boolean insertVrpdata(VrpInfo vrpInfo) {

        // Appends one reading for the current user without pruning; deleteVrpOldData trims the
        // table separately.
        if (database == null) {
            open();
        }

        // 插入
        ContentValues cv = makeContentValuesOfInsertVrp(vrpInfo);
        database.insert(vrp_table, null, cv);
        return true;
    }

    // 取得VRP最新100条数据
    public List<VrpInfo> getVrpNewHundredData() {

        // Returns at most 100 readings, newest _id first, the same window that deleteVrpOldData
        // keeps; an empty list when the user has none.
        if (database == null) {
            open();
        }

        // 获取当前登陆的UserID
        String userid = PreferenceHelper.get(MainActivity.myMainActivity,
                Constants.ESMOKING_USER_ID);

        ArrayList<VrpInfo> resultList = new ArrayList<VrpInfo>();

        // 执行sql语句
        String sql = "SELECT * FROM " + vrp_table
                + " WHERE userid = ?  order by _id desc  limit 100 ";

        Cursor cursor = database.rawQuery(sql, new String[] { userid });
        if (null != cursor) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                VrpInfo lt_vrpInfo = cursorToVrpInfo(cursor);
                resultList.add(lt_vrpInfo);
                cursor.moveToNext();
            }
            cursor.close();

            return resultList;
        }

        return resultList;
    }

    // VRP数据插入
    private ContentValues makeContentValuesOfInsertVrp(VrpInfo vrpInfo) {

        // _id is not set here, so its value comes from the table definition; userid comes from
        // preferences, not from vrpInfo.
        ContentValues values = new ContentValues();

        values.put("userid",
                PreferenceHelper.get(MainActivity.myMainActivity,
                        Constants.ESMOKING_USER_ID));
        values.put("voltage", vrpInfo.getVoltage());
        values.put("resistance", vrpInfo.getResistance());
        values.put("power", vrpInfo.getPower());
        values.put("time", vrpInfo.getTime());

        return values;
    }

    // Cursor转VRP
    public VrpInfo cursorToVrpInfo(Cursor cursor) {

        // Reads the current row without moving the cursor; userid and _id are not copied into the
        // VrpInfo.
        VrpInfo vrp = new VrpInfo();

        vrp.setVoltage(cursor.getDouble(cursor.getColumnIndex("voltage")));
        vrp.setResistance(cursor.getDouble(cursor.getColumnIndex("resistance")));
        vrp.setPower(cursor.getDouble(cursor.getColumnIndex("power")));
        vrp.setTime(cursor.getString(cursor.getColumnIndex("time")));

        return vrp;
    }

}
