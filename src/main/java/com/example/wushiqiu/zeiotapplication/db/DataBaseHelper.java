package com.example.wushiqiu.zeiotapplication.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    /*单例模式*/
    private static volatile DataBaseHelper uniqueInstance; //用于单列模式
    private static final int VERSION = 1;//版本号


    private DataBaseHelper(Context context,String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, VERSION);
    }

    /**
     * 取得SQliteHelper实例
     */
    public static DataBaseHelper getInstance(Context context){
        // The volatile field and the second null check inside the lock mean only one helper is
        // built even when two threads pass the first check together.
        if (uniqueInstance == null) {
            synchronized (DataBaseHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new DataBaseHelper(context, "zeiot.db", null, VERSION);
                }
            }
        }
        return uniqueInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql_department="create table if not exists department(id integer not null primary key autoincrement,name varchar(20),username varchar(20))";
        String sql_parameter="create table if not exists parameter(depid integer not null,paraid integer not null,paraname varchar(20))";
        db.execSQL(sql_department);
        db.execSQL(sql_parameter);
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldversion, int newversion) {
    }
}
