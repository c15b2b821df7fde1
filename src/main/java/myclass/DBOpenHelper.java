/*
 * Creates and resets the app's local SQLite store through the Android open-helper lifecycle. The
 * constructor names the file and schema version. The framework calls onCreate the first time the
 * file is opened, and calls onUpgrade when the stored version is lower than the one given.
 * onUpgrade drops every table that onCreate makes and then calls onCreate again, so an upgrade
 * discards all stored rows instead of migrating them. The create list and the drop list must
 * therefore be kept in step whenever a table is added.
 */
package myclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to the framework; raising it makes the next open run onUpgrade, which
     * wipes and recreates all tables.
     */
    private static final int version = 1;
    private static final String name = "m6shop.db";

    /**
     * The database file is not opened here; the framework opens it, running onCreate or onUpgrade,
     * on the first getReadableDatabase or getWritableDatabase call. The null argument selects the
     * default cursor factory.
     */
    public DBOpenHelper(Context context) {
        super(context, name, null, version);
    }

    /**
     * 当第一次创建数据库的时候，调用该方法
     */
    public void onCreate(SQLiteDatabase db) {
        System.out.println("创建数据表");
        // Most tables have no primary key, so duplicate rows are accepted; only address,
        // mapaddress and notes get an autoincrement id.
        db.execSQL("CREATE TABLE IF NOT EXISTS area (id integer,parent_id integer, name varchar(60), lng varchar(60),lat varchar(60))");
        db.execSQL("CREATE TABLE IF NOT EXISTS address (id integer primary key autoincrement, contactname varchar(60), " +
                "phone varchar(60),address varchar(120),is_default integer,sex varchar(10))");
        db.execSQL("CREATE TABLE IF NOT EXISTS collect (ShopId integer, JuLi varchar(60), LimitCost varchar(60)" +
                ",Sellcount varchar(60),ShopImg varchar(255),OpenType carchar(1),sureimg varchar(255),sendtype varchar(1),pscost varchar(10))");
        db.execSQL("CREATE TABLE IF NOT EXISTS cart (shopid integer,goodsid integer, goodsname varchar(255),goodscount varchar(100)" +
                ",goodscost varchar(100),pid varchar(100),pnum varchar(100))");
        db.execSQL("CREATE TABLE IF NOT EXISTS shoptype (id integer,name varchar(255),cattype integer)");

        db.execSQL("CREATE TABLE IF NOT EXISTS mapaddress (id integer primary key autoincrement, name varchar(120), lat varchar(60)" +
                ",lng varchar(120)" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS appmodule ( name varchar(120), imgurl varchar(225)," +
                "is_display integer" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS ztlist ( name varchar(120), img varchar(225)," +
                "is_custom integer,cx_type integer,id integer,showtype integer" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS appadv ( name varchar(120), img varchar(225)," +
                "type integer,activity varchar(100),id integer,param varchar(50)" +
                ")");

        db.execSQL("CREATE TABLE notes (id integer primary key autoincrement,_id varchar(64),content text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS livephoto ( type varchar(120),name varchar(120), img varchar(225)," +
                "id integer" +
                ")");

    }

    /**
     * 版本得更新时，调用该方法
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // IF EXISTS lets each drop succeed even when that table was never created under the older
        // schema.
        db.execSQL("DROP TABLE IF EXISTS area");
        db.execSQL("DROP TABLE IF EXISTS address");
        db.execSQL("DROP TABLE IF EXISTS collect");
        db.execSQL("DROP TABLE IF EXISTS cart");
        db.execSQL("DROP TABLE IF EXISTS shoptype");
        db.execSQL("DROP TABLE IF EXISTS mapaddress");
        db.execSQL("DROP TABLE IF EXISTS appmodule");
        db.execSQL("DROP TABLE IF EXISTS appadv");
        db.execSQL("DROP TABLE IF EXISTS ztlist");
        db.execSQL("DROP TABLE IF EXISTS livephoto");
        db.execSQL("DROP TABLE IF EXISTS notes");
        // Recreating after the drops restores the current schema with every table empty.
        onCreate(db);

    }

}
