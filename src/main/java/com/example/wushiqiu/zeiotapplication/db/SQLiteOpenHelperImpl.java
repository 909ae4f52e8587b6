package com.example.wushiqiu.zeiotapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.wushiqiu.zeiotapplication.bean.Department;
import com.example.wushiqiu.zeiotapplication.bean.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SQLiteOpenHelperImpl {
    private static DataBaseHelper mHelper;
    private static SQLiteOpenHelperImpl mImpl;
    private AtomicInteger mOpenCounter = new AtomicInteger();//用一线程安全的计数器，统计当前数据库的连接数
    private SQLiteDatabase db;

    public static synchronized SQLiteOpenHelperImpl getSQLiteOpenHelperImpl(Context context) {
        // This runs on every call, but getInstance returns the same helper after the first time,
        // so a later context changes nothing.
        mHelper = DataBaseHelper.getInstance(context);
        if (mImpl == null) {
            synchronized (SQLiteOpenHelperImpl.class) {
                if (mImpl == null) {
                    mImpl = new SQLiteOpenHelperImpl();
                }
            }
        }
        return mImpl;
    }

    //打开数据库
    private synchronized SQLiteDatabase getSQLiteDataBase() {
        // Only the step from 0 to 1 opens the database. With two overlapping calls, the counter
        // reaches 1 and opens it, then reaches 2 and reuses the same db.
        if (mOpenCounter.incrementAndGet() == 1) {
            db = mHelper.getWritableDatabase();
        }
        return db;
    }

    //关闭数据库
    private synchronized void closeSQLiteDatabase() {
        // Closes only when the count falls back to 0. Going from 2 to 1 keeps the connection open
        // for the other caller, and going from 1 to 0 closes it.
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }

    /*保存一个组名*/
    public long saveGroup(Department bean){
        long result;
        ContentValues values=new ContentValues();
        values.put("name",bean.getDepartName());
        values.put("username",bean.getUsername());
        db=getSQLiteDataBase();
        // Returns the new row's autoincrement id, or -1 if the insert fails.
        result=db.insert("department",null,values);
        closeSQLiteDatabase();
        return result;
    }
    /*修改mygroup名字，只改名字*/
    public long updateGroupName(Department bean){
        long result;
        ContentValues values=new ContentValues();
        values.put("name",bean.getDepartName());
        db=getSQLiteDataBase();
        // Returns the number of rows changed, which is 0 when no department has that id.
        result=db.update("department",values,"id=?",new String[]{String.valueOf(bean.getId())});
        closeSQLiteDatabase();
        return result;
    }
    /*删除我的部门通过id删除*/
    public long deleteGroup(int id){
        long result;
        db=getSQLiteDataBase();
        // Removes only the department row. Its parameter rows stay unless deleteParameters or
        // deleteMyGroup is also used.
        result=db.delete("department","id=?",new String[]{String.valueOf(id)});
        closeSQLiteDatabase();
        return result;
    }
    /*移除该组的所有参数*/
    public long deleteParameters(int departmentid){
        long result;
        db=getSQLiteDataBase();
        result=db.delete("parameter","depid=?",new String[]{String.valueOf(departmentid)});
        closeSQLiteDatabase();
        return result;
    }
    /*删除一个组的时候，parameter和department 都删除*/
    public void deleteMyGroup(int departmentid){
        db=getSQLiteDataBase();
        // Both deletes share one transaction so a department and its parameters go together. If
        // either throws, setTransactionSuccessful is skipped and endTransaction rolls both back.
        db.beginTransaction();
        try{
            db.delete("department","id=?",new String[]{String.valueOf(departmentid)});
            db.delete("parameter","depid=?",new String[]{String.valueOf(departmentid)});
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }
        closeSQLiteDatabase();
    }

    public void saveParameters(List<Parameter> parameters){
        ContentValues cv;
        db=getSQLiteDataBase();
        // Each parameter is inserted on its own. An empty list just opens and releases the
        // database without inserting anything.
        for(int i=0;i<parameters.size();i++){
            cv=new ContentValues();
            cv.put("depid",parameters.get(i).getDepartmentId());
            cv.put("paraid",parameters.get(i).getParameterId());
            cv.put("paraname",parameters.get(i).getParameterName());
            db.insert("parameter",null,cv);
        }
        closeSQLiteDatabase();
    }
    /*通过department id 查找我的参数*/
    public List<Parameter> getParamById(String id){
        List<Parameter> parameters=new ArrayList<>();
        db=getSQLiteDataBase();
        String sql_zw="select * from parameter where depid=?";
        // The id is bound as a parameter rather than spliced into the SQL. The integer affinity of
        // depid lets a numeric string such as "3" match depid 3.
        Cursor cursor=db.rawQuery(sql_zw,new String[]{id.toString()});
        int depid;
        int paraid;
        //返回的是parameter list，多个部门每个部门下的parameterlist都是独立的，可以服用一个容器接受
        while(cursor.moveToNext()) {
            Parameter bean=new Parameter();
            depid=cursor.getInt(cursor.getColumnIndex("depid"));
            paraid=cursor.getInt(cursor.getColumnIndex("paraid"));
            bean.setDepartmentId(depid);
            bean.setParameterId(paraid);
            bean.setParameterName(cursor.getString(cursor.getColumnIndex("paraname")));
            parameters.add(bean);
        }
        cursor.close();
        closeSQLiteDatabase();
        return parameters;
    }
    /*返回查看组名*/
    public List<Department> getAllDepart(String username){
        List<Department> groups = new ArrayList<Department>();
        db=getSQLiteDataBase();
        String sql_zw="select * from department where username=?";
        // Returns only departments owned by this username. An unknown user gives an empty list.
        Cursor cursor=db.rawQuery(sql_zw,new String[]{username.toString()});
        while(cursor.moveToNext()) {
            Department bean=new Department();
            bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            bean.setDepartName(cursor.getString(cursor.getColumnIndex("name")));
            bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            groups.add(bean);
        }
        cursor.close();
        closeSQLiteDatabase();
        return groups;
    }

    public int getIdByGroupName(Department department){
        db=getSQLiteDataBase();
        // Matches on both name and username, since the same group name may exist under different
        // users.
        Cursor cursor=db.rawQuery("select id from department where name=? and username=?",new String[]{department.getDepartName(),department.getUsername()});
        //利用了while循环，如果出现相同名字，那就是最后一个有效。
        String id=null;
        while(cursor.moveToNext()){
            id=cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        closeSQLiteDatabase();
        // -1 when no group has that name, as insert reports a failure.
        return id==null?-1:Integer.parseInt(id);
    }


}
