/*
 * Static helpers that build SQLite statements from a Table description (name, column names, column
 * types) and run them on the database that a SqlHelper hands out through getDB(). Each method
 * takes the lock on the SqlHelper it uses, either the one passed in or the shared C.sqlHelper, so
 * calls that go through the same helper instance are serialized. Rows come back as String arrays
 * ordered by the Table's column list, or as maps keyed by column name. A table must be created
 * with creatTable before it is queried or written, and some methods call closeDB() after their
 * work while others leave the connection open.
 */
package com.welnorex.weather.scqjqx.sql;

import android.content.ContentValues;
import android.database.Cursor;

import com.welnorex.weather.scqjqx.constant.C;

import java.util.ArrayList;
import java.util.HashMap;

public class Sql {

    
    /** 根据字段和数据类型 生成创建表的语句
     * @param tableName */
    private static String getCreateSqlStr(String tableName,String[] fieldArr, String[] typeArr) {
        StringBuffer strBuf=new StringBuffer();
        strBuf.append("CREATE TABLE IF NOT EXISTS '"+tableName);
        strBuf.append("' ("+fieldArr[0]+" "+typeArr[0]+" PRIMARY KEY,");
        // The loop stops before the last column because that column is written after it with the
        // closing parenthesis and no trailing comma.
        for(int i=1;i<fieldArr.length-1;i++){
            strBuf.append(fieldArr[i]+" "+typeArr[i]+",");
        }
        strBuf.append(fieldArr[fieldArr.length-1]+" "+typeArr[typeArr.length-1]+");");
        return strBuf.toString();
    }
    
    /** 根据表格生成数据库 */
    public static void creatTable(SqlHelper sqlHelper,Table table){
        // IF NOT EXISTS makes repeated calls harmless, and the connection is closed once the
        // statement has run.
        synchronized (sqlHelper) {
            sqlHelper.getDB().execSQL(getCreateSqlStr(table.getName(),table.getFiledArr(),table.getTypeArr()));
            sqlHelper.closeDB();
        }
    }
    
    /** 返回field数据 */
    public static String queryPoint(SqlHelper sqlHelper,Table table,String id,String field) {
        synchronized (sqlHelper) {
            String queryStr = null;
            if(table != null){
                // The id is bound as a parameter, but field and the table name are inserted into
                // the SQL text exactly as given.
                String sqlStr="SELECT "+field+" FROM "+table.getName()+" WHERE ID = ?";
                Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr, new String[]{String.valueOf(id)});
                while (cursor.moveToNext()) {
                    queryStr=cursor.getString(cursor.getColumnIndex(field));
                }
                cursor.close();
            }
            return queryStr;
        }
    }
    /**
     * Lists each distinct province from lscity as a map with province_name and province_code,
     * using the shared C.sqlHelper rather than a passed-in helper. GROUP BY yields one row per
     * province name.
     */
    public static ArrayList<HashMap<String, String>> queryArrayField() {
        synchronized (C.sqlHelper) {
            ArrayList<HashMap<String, String>> queryStr = new ArrayList<HashMap<String, String>>();
            Cursor cursor = C.sqlHelper.getDB().rawQuery("SELECT province_name,province_code FROM lscity GROUP BY province_name", null);
            while (cursor.moveToNext()) {
                HashMap<String, String> hashmap = new HashMap<String, String>();
                hashmap.put("province_name", cursor.getString(0));
                hashmap.put("province_code", cursor.getString(1));
                queryStr.add(hashmap);
            }
            cursor.close();
            return queryStr;
        }
    }

    /**
     * Drills down through lscity: given only a province, it returns one city_code and city_name
     * map per distinct city; given a province and a city, it returns every target_code and
     * target_name row under that city.
     */
    public static ArrayList<HashMap<String, String>> queryArrayPoint(SqlHelper sqlHelper, String province_name, String city_name) {
        synchronized (sqlHelper) {
            ArrayList<HashMap<String, String>> queryStr = new ArrayList<HashMap<String, String>>();
            if (province_name != null && city_name == null) {
                Cursor cursor = sqlHelper.getDB().rawQuery("SELECT city_code,city_name FROM lscity WHERE province_name = ? GROUP BY city_name", new String[] { province_name });
                while (cursor.moveToNext()) {
                    HashMap<String, String> hashmap = new HashMap<String, String>();
                    hashmap.put("city_code", cursor.getString(0));
                    hashmap.put("city_name", cursor.getString(1));
                    queryStr.add(hashmap);
                }
                cursor.close();
                return queryStr;

            } else if (province_name != null && city_name != null) {
                Cursor cursor = sqlHelper.getDB().rawQuery("SELECT target_code,target_name FROM lscity WHERE province_name = ? AND city_name = ?", new String[] { province_name, city_name });
                while (cursor.moveToNext()) {
                    HashMap<String, String> hashmap = new HashMap<String, String>();
                    hashmap.put("target_code", cursor.getString(0));
                    hashmap.put("target_name", cursor.getString(1));
                    queryStr.add(hashmap);
                }
                cursor.close();
                return queryStr;
            }else{
                // A null province_name, with or without a city, returns null rather than an empty
                // list, so callers must check for it.
                return null;
            }
            

        }
    }

    /** 按ID（单个值） 取出表格数据 返回某一行 */
    public static String[] queryIdArr(SqlHelper sqlHelper, Table table, String id){
        synchronized (sqlHelper) {
            String[] queryArr = null;
            if(table != null){
                String sqlStr="SELECT * FROM "+table.getName() + " WHERE ID = ?";
                Cursor cursor=sqlHelper.getDB().rawQuery(sqlStr, new String[]{String.valueOf(id)});
                if(cursor.getCount()>0){
                    queryArr = new String[table.getFiledArr().length];
                    // When several rows share the ID, each one overwrites the same array, so the
                    // last row wins.
                    while (cursor.moveToNext()) {
                        for(int i=0;i<table.getFiledArr().length;i++){
                            queryArr[i]=cursor.getString(cursor.getColumnIndex(table.getFiledArr()[i]));
                        }
                    }
                }
                cursor.close();
            }
            return queryArr;
        }
    }
    
    /** 按ID（单个值） 取出表格数据 返回该行各字段值 */
    public static ArrayList<String> queryIdList(SqlHelper sqlHelper, Table table, String id){
        synchronized (sqlHelper) {
            ArrayList<String> dataList=new ArrayList<String>();
            if(table != null){
                String sqlStr="SELECT * FROM "+table.getName() + " WHERE ID = ?";
                Cursor cursor=sqlHelper.getDB().rawQuery(sqlStr, new String[]{String.valueOf(id)});
                while (cursor.moveToNext()) {
                    for(int i=0;i<table.getFiledArr().length;i++){
                        String fieldStr = cursor.getString(cursor.getColumnIndex(table.getFiledArr()[i]));
                        dataList.add(fieldStr);
                    } 
                }
                cursor.close();
            }
            return dataList;
        }
    }
    /** 取出表格内 单列数据 返回数组 */
    public static String[] queryFieldArr(SqlHelper sqlHelper, Table table, String field){
        synchronized (sqlHelper) {
            String[] queryArr = null;
            if(table != null){
                String sqlStr="SELECT "+field+" FROM "+table.getName();
                Cursor cursor=sqlHelper.getDB().rawQuery(sqlStr, null);
                if(cursor.getCount()>0){
                    queryArr = new String[cursor.getCount()];
                    int tempIndex=0;
                    while (cursor.moveToNext()) {
                        queryArr[tempIndex] = cursor.getString(cursor.getColumnIndex(field));
                        tempIndex++;
                    }
                }
                cursor.close();
            }
            return queryArr;
        }
    }

    /** 取出表格中 单列数据 */
    public static ArrayList<String> queryFieldList(SqlHelper sqlHelper,Table table,String field){
        synchronized (sqlHelper) {
            ArrayList<String> dataList=new ArrayList<String>();
            if(table != null){
                String sqlStr="SELECT "+field+" FROM "+table.getName();
                Cursor cursor = sqlHelper.getDB().rawQuery(sqlStr, null);
                while (cursor.moveToNext()) {
                    String fieldStr = cursor.getString(cursor.getColumnIndex(field));
                    dataList.add(fieldStr);
                }
                cursor.close();
            }
            return dataList;
        }
    }
    
    /** 返回一个数组 */
    public static String[][] queryLikeArr(SqlHelper sqlHelper,Table table, String field,String likeStr){
        // Prefix match: single quotes in likeStr are doubled so the value stays one SQL literal,
        // and % is appended. For example, O'Ne becomes LIKE 'O''Ne%'. A null likeStr becomes the
        // text null through String.valueOf.
        String sqlStr="SELECT * FROM "+table.getName() + " WHERE "+ field+ " LIKE '"+String.valueOf(likeStr).replace("'", "''")+"%' ";
        return queryArr(sqlHelper, table, sqlStr);
    }
    
    /** 返回一个数组 */
    public static String[][] queryLikeArr(SqlHelper sqlHelper,Table table, String iField,String likeStr,String oField,String order){
        // oField and order are appended as raw SQL, so order is expected to be ASC or DESC.
        String sqlStr="SELECT * FROM "+table.getName() + " WHERE "+ iField+ " LIKE '"+String.valueOf(likeStr).replace("'", "''")+"%' ORDER BY "+oField+" "+order;
        return queryArr(sqlHelper, table, sqlStr);
    }
    
    /** 返回一个ArrayList<String[]> */
    public static ArrayList<String[]> queryLikeList(SqlHelper sqlHelper,Table table, String field,String likeStr){
        String sqlStr="SELECT * FROM "+table.getName() + " WHERE "+ field+ " LIKE '"+String.valueOf(likeStr).replace("'", "''")+"%' ";
        return queryList(sqlHelper, table, sqlStr);
    }
    
    /** 返回一个ArrayList<String[]> */
    public static ArrayList<String[]> queryLikeList(SqlHelper sqlHelper,Table table, String iField,String likeStr,String oField,String order){
        String sqlStr="SELECT * FROM "+table.getName() + " WHERE "+ iField+ " LIKE '"+String.valueOf(likeStr).replace("'", "''")+"%' ORDER BY "+oField+" "+order;
        return queryList(sqlHelper, table, sqlStr);
    }
    
    /** 按字段值查询 返回匹配的行 */
    public static String[][] queryAreaArr(SqlHelper sqlHelper,Table table, String field,String value){
        // Exact match on one column, with the same quote doubling as the LIKE helpers; a null
        // value is matched as the literal string null.
        String sqlStr="SELECT * FROM "+table.getName() + " WHERE "+ field+ " = '"+String.valueOf(value).replace("'", "''")+"'";
        return queryArr(sqlHelper, table, sqlStr);
    }
    
    /** 按字段值查询 返回匹配的行 */
    public static String[][] queryAreaArr(SqlHelper sqlHelper,Table table, String field,String value,String oField,String order){
        String sqlStr="SELECT * FROM "+table.getName() + " WHERE "+ field+ " = '"+String.valueOf(value).replace("'", "''")+"' ORDER BY "+oField+" "+order;
        return queryArr(sqlHelper, table, sqlStr);
    }
    
    /** 按字段值查询 返回匹配的行 */
    public static ArrayList<String[]> queryAreaList(SqlHelper sqlHelper,Table table, String field,String value){
        String sqlStr="SELECT * FROM "+table.getName() + " WHERE "+ field+ " = '"+String.valueOf(value).replace("'", "''")+"'";
        return queryList(sqlHelper, table, sqlStr);
    }
    
    /** 按字段值查询 返回匹配的行 */
    public static ArrayList<String[]> queryAreaList(SqlHelper sqlHelper,Table table, String field,String value,String oField,String order){
        String sqlStr="SELECT * FROM "+table.getName() + " WHERE "+ field+ " = '"+String.valueOf(value).replace("'", "''")+"' ORDER BY "+oField+" "+order;
        return queryList(sqlHelper, table, sqlStr);
    }
    
    /** 按capitalId排序 */
    public static String[][] queryAllArr1(SqlHelper sqlHelper,Table table){
        // Assumes the table has a capitalId column; otherwise rawQuery fails.
        String sqlStr="SELECT * FROM "+table.getName() +" ORDER BY capitalId";
        return queryArr(sqlHelper, table, sqlStr);
    }
    /** 返回一个数组 查询表格的所有数据 */
    public static String[][] queryAllArr(SqlHelper sqlHelper,Table table){
            String sqlStr="SELECT * FROM "+table.getName();
            return queryArr(sqlHelper, table, sqlStr);
    }
    
    /** 返回一个数组 查询表格的所有数据 */
    public static String[][] queryAllArr(SqlHelper sqlHelper,Table table,String field,String order){
        String sqlStr="SELECT * FROM "+table.getName()+" ORDER BY "+field+" "+order;
        return queryArr(sqlHelper, table, sqlStr);
    }
    
 /** 返回一个ArrayList<String[]> 查询表格的所有数据 */
    public static ArrayList<String[]> queryAllList(SqlHelper sqlHelper,Table table,String field,String order){
        String sqlStr="SELECT * FROM "+table.getName()+" ORDER BY "+field+" "+order;
        return queryList(sqlHelper, table, sqlStr);
    }

    /**
     * Unordered variant of queryAllList; an empty table gives an empty list.
     */
    public static ArrayList<String[]> queryAllList(SqlHelper sqlHelper,Table table){
            String sqlStr="SELECT * FROM "+table.getName();
            return queryList(sqlHelper, table, sqlStr);
    }
    
    /** 插入数据SQL  */
    public static void insertSQL(SqlHelper sqlHelper,Table table,String[] infoArr){
        synchronized (sqlHelper) {
            if(table != null){
                ContentValues values=new ContentValues();
                for(int i=0;i<infoArr.length;i++){
                    values.put(table.getFiledArr()[i], infoArr[i]);
                }
                sqlHelper.getDB().insert(table.getName(), null, values);
                sqlHelper.closeDB();
            }
        }
    }

    /** 插入多行数据 */
    public static void insertSQL(SqlHelper sqlHelper,Table table,String[][] infoArr){
        synchronized (sqlHelper) {
            if(table != null){
                for(int i=0;i<infoArr.length;i++){
                    ContentValues values=new ContentValues();
                    for(int j=0;j<infoArr[i].length;j++){
                        values.put(table.getFiledArr()[j], infoArr[i][j]);
                    }
                    sqlHelper.getDB().insert(table.getName(), null, values);
                }
            }
        }
    }
    
    /** 更新表格 */
    public static void updatePoint(SqlHelper sqlHelper,Table table,String id,String field,String value){
        // Rows are matched on the id column; SQLite column names are case-insensitive, so this is
        // the same column that queries reach through ID.
        synchronized (sqlHelper) {
            if(table != null){
                ContentValues values=new ContentValues();
                values.put(field, value);
                sqlHelper.getDB().update(table.getName(), values, "id=?", new String[]{id});
            }
        }
    }
    
    /** 更新表格 */
    public static void updateID(SqlHelper sqlHelper,Table table,String id,String[] valueArr){
        synchronized (sqlHelper) {
            if(table != null){
                ContentValues values=new ContentValues();
                for(int i=0;i<valueArr.length;i++){
                    values.put(table.getFiledArr()[i], valueArr[i]);
                }
                sqlHelper.getDB().update(table.getName(), values, "id=?", new String[]{id});
            }
        }
    }
    /** 删除表格中的 一行 */
    public static void deleteID(SqlHelper sqlHelper,Table table,String id){
        synchronized (sqlHelper) {
            if(table != null){
                String where="id=?";
                String[] whereValue={id};
                sqlHelper.getDB().delete(table.getName(), where, whereValue);
            }
        }
    }

    /** 删除整张表格 */
    public static void dropTable(SqlHelper sqlHelper,Table table){
        synchronized (sqlHelper) {
            if(table != null){
                // Without IF EXISTS, SQLite reports an error for a missing table, and execSQL
                // raises it as an SQLException.
                sqlHelper.getDB().execSQL("DROP TABLE "+table.getName());
            }
        }
    }
    
    /** 清空表格内容 */
    public static void deleteTable(SqlHelper sqlHelper,Table table){
        synchronized (sqlHelper) {
            if(table != null){
                // Removes every row but keeps the table definition, unlike dropTable.
                sqlHelper.getDB().execSQL("DELETE FROM "+table.getName());
            }
        }
    }
    /** 返回Arr数组 */
    public static String[][] queryArr(SqlHelper sqlHelper,Table table,String sqlStr) {
        synchronized (sqlHelper) {
            String[][] dataArr=null;
            if(table != null){
                    // getCount() sizes the matrix before iteration starts, so tempIndex always
                    // stays within the row bound.
                    Cursor cursor=sqlHelper.getDB().rawQuery(sqlStr, null);
                    if(cursor.getCount()>0){
                        dataArr=new String[cursor.getCount()][table.getFiledArr().length];
                        int tempIndex=0;
                        while (cursor.moveToNext()) {
                            for(int i=0;i<table.getFiledArr().length;i++){
                                dataArr[tempIndex][i]=cursor.getString(cursor.getColumnIndex(table.getFiledArr()[i]));
                            }
                            tempIndex++;
                        }
                        cursor.close();
                        // The connection is closed only on this non-empty branch; the empty branch
                        // closes just the cursor.
                        sqlHelper.closeDB();
                    }else{
                        cursor.close();
                    }
            }
            return dataArr;
        }
    }
    
  /** 返回List数组 */
    public static ArrayList<String[]> queryList(SqlHelper sqlHelper,Table table,String sqlStr) {
        synchronized (sqlHelper) {
            ArrayList<String[]> dataList=new ArrayList<String[]>();
            if(table != null){
                Cursor cursor=sqlHelper.getDB().rawQuery(sqlStr, null);
                while (cursor.moveToNext()) {
                    String[] fieldDataArr=new String[table.getFiledArr().length];
                    for(int i=0;i<table.getFiledArr().length;i++){
                        fieldDataArr[i]=cursor.getString(cursor.getColumnIndex(table.getFiledArr()[i]));
                    } 
                    dataList.add(fieldDataArr);
                }
                cursor.close();
            }
            return dataList;
        }
    }
    
    /** 返回List数组 */
    public static ArrayList<String[]> queryListNewJSON(SqlHelper sqlHelper,String sqlStr) {
        synchronized (sqlHelper) {
            ArrayList<String[]> dataList=new ArrayList<String[]>();
            Cursor cursor=sqlHelper.getDB().rawQuery(sqlStr, null);
            String[] fieldFiledArr={"id","cityName","isLocCity","json","weatherFlag","province_name"};
            while (cursor.moveToNext()) {
                // The empty-string defaults are always replaced by cursor values, which can be
                // null for SQL NULL columns.
                String[] fieldDataArr={"","","","","",""};
                for(int i=0;i<fieldDataArr.length;i++){
                    fieldDataArr[i]=cursor.getString(cursor.getColumnIndex(fieldFiledArr[i]));
                }
                dataList.add(fieldDataArr);
            }
            cursor.close();
            return dataList;
        }
    }
    

    /**
     * 添加一条数据,传入ContentValues对象,成功返回true，失败返回false
     * 
     * @param table
     *            表名称
     * @param values
     *            ContentValues封装源数据
     * @return boolean 是否添加成功
     */
    public static boolean insertOneData(String table, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, which is the only
        // case mapped to false.
        synchronized (C.sqlHelper) {
            long id = C.sqlHelper.getDB().insert(table, null, values);
            return id != -1;
        }
    }

    /**
     * 根据条件删除数据,成功返回true，失败返回false
     * 
     * @param table
     *            表名称
     * @param whereClause
     *            删除条件sql语句
     * @param whereArgs
     *            删除条件参数值
     * @return boolean 是否删除成功
     */
    public static boolean deleteOneData(String table, String whereClause, String[] whereArgs) {
        synchronized (C.sqlHelper) {
            // Success means at least one row was removed; a condition that matches nothing returns
            // false, the same as a failure.
            int num = C.sqlHelper.getDB().delete(table, whereClause, whereArgs);
            return num > 0;
        }
    }

    /**
     * 更新数据，ContentValues封装更新数据，whereClause,whereArgs参入sql语句
     * 
     * @param table
     *            表名称
     * @param values
     *            更新的数据，ContentValues封装更新数据
     * @param whereClause
     *            参入sql语句
     * @param whereArgs
     *            参入sql语句
     * @return boolean 是否更新成功
     */
    public static boolean updataOneData(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (C.sqlHelper) {
            // As with deleteOneData, zero affected rows counts as false.
            int num = C.sqlHelper.getDB().update(table, values, whereClause, whereArgs);
            return num > 0;
        }
    }

    /**
     * 查询是否有数据 boolean 是否存在符合条件的数据
     */
    public static boolean queryOneData(String table, String selection, String[] selectionArgs) {
        synchronized (C.sqlHelper) {
            // moveToFirst() is true exactly when at least one row matches, and the cursor is
            // closed on both branches before returning.
            Cursor c = C.sqlHelper.getDB().query(table, null, selection, selectionArgs, null, null, null, null);
            if (c.moveToFirst()) {
                c.close();
                return true;
            } else {
                c.close();
                return false;
            }
        }
    }
}
