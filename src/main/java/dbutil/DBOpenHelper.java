/*
 * Defines and creates the SQLite schema of format.db: a format table for spec name, id, price and
 * count, a notices table, a printlog table of dno values and a device_token table. onCreate builds
 * all four tables and seeds the token row. onUpgrade drops the four tables and recreates them, so
 * any version change wipes the stored data.
 */
package dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "format.db";
    public static String TABLE_NAME = "format";
    public static String TABLE_NAME_NOTICE = "notices";
    public static String TABLE_NAME_PRINTLOG = "printlog";
    public static String TABLE_NAME_TOKEN = "device_token";

    public DBOpenHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //        所有规格
        String sqlStr = "create table " + TABLE_NAME + "(" +
                "id integer primary key autoincrement," +
                "format_name text," +
                "format_id text," +
                "format_price double," +
                "format_count int)";
        db.execSQL(sqlStr);
        //        消息
        String sqlNotice = "create table " + TABLE_NAME_NOTICE + "(" +
                "id integer primary key autoincrement, " +
                "notice text)";
        db.execSQL(sqlNotice);
//        打印日志
        String sqlPrintLog = "create table " + TABLE_NAME_PRINTLOG + "(" +
                "id integer primary key autoincrement, " +
                "dno text)";
        db.execSQL(sqlPrintLog);
        //        设备token表
        String tokentablestr = "create table " + TABLE_NAME_TOKEN + "(" +
                "id integer primary key autoincrement, " +
                "token text," +
                "device text)";
        db.execSQL(tokentablestr);
        // Seeds the single row with id 1 and an empty token and device; DBUtil.updateDeviceToken
        // and TokenInfo address that row by this id.
        db.execSQL("insert into " + TABLE_NAME_TOKEN + "(id,token,device)values('1','','')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table is dropped whether or not it exists, and then onCreate runs again, so a
        // version bump also resets the token row to empty values.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_NOTICE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRINTLOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TOKEN);
        onCreate(db);
    }
}
