/*
 * Creates and versions the local SQLite database esmoking.db, which holds two tables,
 * esmoking_data and vrp_data, with column names taken from DbField. SQLiteOpenHelper calls
 * onCreate the first time the file is opened, and calls onUpgrade when the stored version is lower
 * than DATABASE_VERSION. The upgrade path drops both tables and rebuilds them through onCreate, so
 * stored rows do not survive a version increase. The constructor is package-private, so only
 * classes in com.fenritra.db can build the helper.
 */
package com.fenritra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the next open run onUpgrade, which erases both tables.
	 */
	private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "esmoking.db";
    public static final String TABLE_NAME = "esmoking_data";
    /**
     * userid is text of up to 22 characters; every other column, including the 24 numbered ones,
     * is an integer.
     */
    private static final String DATABASE_CREATE =
        "create table " + TABLE_NAME + "( " + DbField.COLUMN_ID +
        " integer primary key autoincrement, " +
        DbField.COLUMN_USER_ID +" varchar(22),"+
        DbField.COLUMN_DATE + " integer,"+
        DbField.COLUMN_NUM_PLAN + " integer,"+
        DbField.COLUMN_NUM_ACTUAL + " integer,"+
        DbField.COLUMN_NUM_00 + " integer,"+
        DbField.COLUMN_NUM_01 + " integer,"+
        DbField.COLUMN_NUM_02 + " integer,"+
        DbField.COLUMN_NUM_03 + " integer,"+
        DbField.COLUMN_NUM_04 + " integer,"+
        DbField.COLUMN_NUM_05 + " integer,"+
        DbField.COLUMN_NUM_06 + " integer,"+
        DbField.COLUMN_NUM_07 + " integer,"+
        DbField.COLUMN_NUM_08 + " integer,"+
        DbField.COLUMN_NUM_09 + " integer,"+
        DbField.COLUMN_NUM_10 + " integer,"+
        DbField.COLUMN_NUM_11 + " integer,"+
        DbField.COLUMN_NUM_12 + " integer,"+
        DbField.COLUMN_NUM_13 + " integer,"+
        DbField.COLUMN_NUM_14 + " integer,"+
        DbField.COLUMN_NUM_15 + " integer,"+
        DbField.COLUMN_NUM_16 + " integer,"+
        DbField.COLUMN_NUM_17 + " integer,"+
        DbField.COLUMN_NUM_18 + " integer,"+
        DbField.COLUMN_NUM_19 + " integer,"+
        DbField.COLUMN_NUM_20 + " integer,"+
        DbField.COLUMN_NUM_21 + " integer,"+
        DbField.COLUMN_NUM_22 + " integer,"+
        DbField.COLUMN_NUM_23 + " integer);";
    //vrp
    public static final String VRP_TABLE_NAME = "vrp_data";
    /**
     * Voltage, resistance and power are numeric(5, 1), meaning five digits with one after the
     * point; time is kept as text of up to 22 characters.
     */
    private static final String VRP_TABLE_CREATE = "create table " + 
    VRP_TABLE_NAME + "( " + 
    DbField.COLUMN_VRP_ID +" integer primary key autoincrement, " +
    DbField.COLUMN_VRP_USER_ID +" varchar(22),"+
    DbField.COLUMN_VRP_VOLTAGE + " numeric(5, 1),"+
    DbField.COLUMN_VRP_RESISTANCE + " numeric(5, 1),"+
    DbField.COLUMN_VRP_POWER + " numeric(5, 1),"+
    DbField.COLUMN_VRP_TIME + " varchar(22));";
    /**
     * Both sort clauses name esmoking_data's date column, so they only fit that table; vrp_data
     * has no date column.
     */
    public static final String DEFAULT_SORT_ORDER = DbField.COLUMN_DATE + " ASC";
    public static final String DEFAULT_SORT_ORDER_DESC = DbField.COLUMN_DATE + " desc";
	SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	@Override
	public void onCreate(SQLiteDatabase database) {
		System.out.println("ON CREATE IS CALLED");
		// Both tables are created on the same handle; onUpgrade relies on this method to rebuild
		// them after it drops them.
		database.execSQL(DATABASE_CREATE);
		database.execSQL(VRP_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SqliteHelper.class.getName(),"Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when a table is absent, so the rebuild still runs.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + VRP_TABLE_NAME);
        onCreate(db);
	}
}
