/*
 * Static helpers that read and write the tables of format.db through DBOpenHelper. Every call
 * builds a new helper with version 3, opens the database and runs one insert, delete, update or
 * query; the write methods close the database before returning. Spec rows are stored from a
 * DishesAddBean or from a name and id pair, and they are read back as DishesAddBean objects. Print
 * log rows record dno values so isPrint can tell whether one was already logged. The token table
 * keeps one row, with id 1, holding the device token and device string.
 */
package dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bean.DishesAddBean;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
    /**
     * Passed to every helper; opening a file created with a lower version triggers
     * DBOpenHelper.onUpgrade, which drops and recreates all tables.
     */
    private static int DATABASEVERSION = 3;

    private static SQLiteDatabase getWriteDataBase(Context context) {
        DBOpenHelper helper = new DBOpenHelper(context,
                DBOpenHelper.DATABASE_NAME, null, DATABASEVERSION);
        return helper.getWritableDatabase();
    }

    private static SQLiteDatabase getReadDataBase(Context context) {
        DBOpenHelper helper = new DBOpenHelper(context,
                DBOpenHelper.DATABASE_NAME, null, DATABASEVERSION);
        return helper.getReadableDatabase();
    }

    /**
     * The row id comes from autoincrement; format_id holds the bean's id, and price and count are
     * written as the bean returns them.
     */
    public static void insertData(Context context, DishesAddBean addBean) {
        SQLiteDatabase database = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("format_name", addBean.getStandard());
        values.put("format_price", addBean.getPrice());
        values.put("format_count", addBean.getNum());
        values.put("format_id", addBean.getId());
        database.insert(DBOpenHelper.TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Leaves format_price and format_count NULL, so queryData returns a null price and count for
     * such rows.
     */
    public static void insertDataFormFormat(Context context, String formatName,
                                            String formatId) {
        SQLiteDatabase database = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("format_name", formatName);
        values.put("format_id", formatId);
        database.insert(DBOpenHelper.TABLE_NAME, null, values);
        database.close();
    }

    public static void deleteData(Context context) {
        SQLiteDatabase database = getWriteDataBase(context);
        // An empty where clause adds no WHERE, so every spec row is deleted.
        database.delete(DBOpenHelper.TABLE_NAME, "", null);
        database.close();
    }

    public static void deleteDataFormFormat(Context context, String format) {
        SQLiteDatabase database = getWriteDataBase(context);
        // Removes every row with this format_id, so duplicates inserted earlier are all removed
        // together.
        String whereClause = " format_id=?";
        String[] whereArgs = new String[]{format};
        database.delete(DBOpenHelper.TABLE_NAME, whereClause, whereArgs);
        database.close();
    }

    public static void updateData(Context context, String brand, String color) {
        SQLiteDatabase database = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("brand", brand);
        String whereClause = " color=?";
        String[] whereArgs = new String[]{color};
        database.update(DBOpenHelper.TABLE_NAME, values, whereClause, whereArgs);
        database.close();
    }

    public static List<DishesAddBean> queryData(Context context) {
        List<DishesAddBean> formatDbBeanList = new ArrayList<>();
        SQLiteDatabase database = getWriteDataBase(context);
        // Reads every spec row with no filter or ordering; format_price is declared double but
        // read with getString, so it comes back in text form.
        Cursor cursor = database.query(DBOpenHelper.TABLE_NAME,
                new String[]{"format_name", "format_price", "format_count",
                        "format_id"}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            DishesAddBean addBean = new DishesAddBean();
            addBean.setStandard(cursor.getString(cursor
                    .getColumnIndex("format_name")));
            addBean.setPrice(cursor.getString(cursor.getColumnIndex("format_price")));
            addBean.setNum(cursor.getString(cursor
                    .getColumnIndex("format_count")));
            addBean.setId(cursor.getString(cursor.getColumnIndex("format_id")));
            formatDbBeanList.add(addBean);
        }
        return formatDbBeanList;
    }

    //打印日志/

    /**
     * 插入一条打成日志
     *
     * @param context
     * @param dno
     */
    public static void insertPrintdata(Context context, String dno) {
        // There is no uniqueness check, so logging the same dno twice stores two rows.
        SQLiteDatabase database = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("dno", dno);
        database.insert(DBOpenHelper.TABLE_NAME_PRINTLOG, null, values);
        database.close();
    }

    /**
     * 根据打印日志判断是否打印过
     *
     * @param context
     * @param dno
     * @return
     */
    public static Boolean isPrint(Context context, String dno) {
        String whereClause = " dno=?";
        int k = 0;
        SQLiteDatabase database = getReadDataBase(context);
        Cursor cursor = database.query(DBOpenHelper.TABLE_NAME_PRINTLOG,
                new String[]{"dno"}, whereClause, new String[]{dno}, null, null, null);
        // Counts the matching rows; for example, two earlier inserts of the same dno give k = 2,
        // and any count above zero means the dno was printed.
        while (cursor.moveToNext()) {
            k++;
        }
        cursor.close();
        database.close();
        return k != 0;
    }
//清空打印日志

    public static void clearPrintLog(Context context) {
        SQLiteDatabase database = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        // Empties the print log, so isPrint returns false for every dno afterwards.
        database.execSQL("delete from " + DBOpenHelper.TABLE_NAME_PRINTLOG);
        database.close();
    }
// token表

    /**
     * 修改token表
     *
     * @param context
     * @param token
     */
    public static void updateDeviceToken(Context context, String token, String device) {
        SQLiteDatabase database = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("device", device);
        String whereClause = " id=?";
        String[] whereArgs = new String[]{"1"};
        // Touches only the row with id 1 seeded by DBOpenHelper.onCreate; if that row is absent,
        // nothing is written.
        database.update(DBOpenHelper.TABLE_NAME_TOKEN, values, whereClause, whereArgs);
        database.close();
    }

//    token+deviceid,保存于数据库

    public static String[] TokenInfo(Context context) {
        String whereClause = " id=?";
        String[] tokenString = new String[2];
        SQLiteDatabase database = getWriteDataBase(context);
        Cursor cursor = database.query(DBOpenHelper.TABLE_NAME_TOKEN,
                new String[]{"id", "token", "device"}, whereClause, new String[]{"1"}, null, null, null);
        // Both slots default to empty strings, so callers get a two-element array even when row 1
        // is missing; id is the primary key, so the loop runs at most once.
        tokenString[0] = "";
        tokenString[1] = "";
        while (cursor.moveToNext()) {
            tokenString[0] = cursor.getString(cursor.getColumnIndex("token"));
            tokenString[1] = cursor.getString(cursor.getColumnIndex("device"));
        }
        return tokenString;
    }


}
