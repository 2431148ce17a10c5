/*
 * Keeps cached objects in a single SQLite table, one row per (dataId, dataType) pair holding a
 * strategy id, an update time and the object's text. The shared instance is built from the
 * application context when the class loads, and SQLiteOpenHelper creates the table on first open
 * through onCreate. Read methods turn cursor rows into CacheObj lists through parseAndCloseCursor.
 * Writes go through replace, insert, update or delete. deleteSome trims the oldest rows of a type
 * by updateTime and reports how many rows of that type remain.
 */
package com.jalravo.im.book.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalravo.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class CacheDataBase extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when this one is higher.
     */
    private static final int VERSION = 3;
    private static final String DATA_NAME = "CACHE_DB";
    private static final String CACHE_TABLE = "CACHE_TABLE";

    /**
     * Built once when the class is initialized, using whatever context
     * MainApplication.getAppContext() returns at that moment.
     */
    private static final CacheDataBase instance = new CacheDataBase(MainApplication.getAppContext(), DATA_NAME, null,
            VERSION);

    public static final CacheDataBase Instance()
    {
        return instance;
    }

    private CacheDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createCacheTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Produces create table CACHE_TABLE (dataId integer, dataType integer, cacheStrategy integer,
     * updateTime integer, josnText text, primary key(dataId,dataType)); the composite key lets the
     * same dataId appear once under each data type.
     */
    private void createCacheTable(SQLiteDatabase db)
    {
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("create table ").append(CACHE_TABLE).append(" (")
        .append("dataId").append(" integer,").append("dataType").append(" integer,")
                .append("cacheStrategy").append(" integer,").append("updateTime")
                .append(" integer,").append("josnText").append(" text,").append("primary key(")
                .append("dataId").append(",").append("dataType").append(")")
                .append(")");
        db.execSQL(sbSql.toString());
    }

    /**
     * Returns every row of one type ordered oldest updateTime first, or an empty list when there
     * are none.
     */
    public List<CacheObj> queryAllDataType(int dataType)
    {
        String[] args = new String[]
        { String.valueOf(dataType) };
        Cursor cursor = this.getWritableDatabase().query(CACHE_TABLE, null, " " + "dataType" + " = ?",
                args, null, null, " " + "updateTime" + " ASC");

        return parseAndCloseCursor(cursor);
    }

    /**
     * At most one row can match because (dataId, dataType) is the primary key; returns null when
     * none matches.
     */
    public CacheObj queryByDataId(long dataId, int dataType)
    {
        String[] args = new String[]
        { String.valueOf(dataId), String.valueOf(dataType) };
        Cursor cursor = getWritableDatabase().query(CACHE_TABLE, null,
                " " + "dataId" + " = ? and " + "dataType" + " = ?", args, null, null,
                null);

        List<CacheObj> list = parseAndCloseCursor(cursor);

        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    // 先删除再插入
    public void updateOrInsert(CacheObj obj)
    {
        // (dataId,dataType,cacheStrategy,updateTime,josnText )
        StringBuilder sbSql = new StringBuilder();
        // SQLite's replace into drops any row with the same (dataId, dataType) key before
        // inserting, so one call both adds missing rows and overwrites existing ones; only
        // josnText is bound as a parameter, while the numeric fields are written into the SQL
        // text.
        sbSql.append("replace into ").append(CACHE_TABLE).append("( ").append("dataId").append(",")
                .append("dataType").append(",").append("cacheStrategy").append(",")
                .append("updateTime").append(",").append("josnText").append(")")
                .append(" values(")
                .append(obj.getDataId()).append(",").append(obj.getDataType()).append(",")
                .append(obj.getCacheStrategy()).append(",").append(obj.getUpdateTime()).append(",")
                .append("?").append(")");

        getWritableDatabase().execSQL(sbSql.toString(), new Object[]
        { obj.getJosnText() });
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example when a row with
     * the same (dataId, dataType) already exists.
     */
    public long insert(CacheObj obj)
    {
        ContentValues values = new ContentValues();
        values.put("dataId", obj.getDataId());
        values.put("dataType", obj.getDataType());
        values.put("cacheStrategy", obj.getCacheStrategy());
        values.put("updateTime", obj.getUpdateTime());
        values.put("josnText", obj.getJosnText());
        return getWritableDatabase().insert(CACHE_TABLE, null, values);
    }

    /**
     * Changes the three non-key columns of the row matching obj's dataId and dataType; nothing is
     * created when no row matches.
     */
    public void update(CacheObj obj)
    {
        ContentValues values = new ContentValues();
        values.put("cacheStrategy", obj.getCacheStrategy());
        values.put("updateTime", obj.getUpdateTime());
        values.put("josnText", obj.getJosnText());
        getWritableDatabase().update(CACHE_TABLE, values, "dataId" + " = ? and " + "dataType"
                + " = ? ",
                new String[]
                { String.valueOf(obj.getDataId()), String.valueOf(obj.getDataType()) });
    }

    /**
     * Returns the number of rows removed, which the primary key limits to 0 or 1.
     */
    public int deleteOne(long dataId, int dataType)
    {
        String[] args = new String[]
        { String.valueOf(dataId), String.valueOf(dataType) };
        return getWritableDatabase().delete(CACHE_TABLE,
                " " + "dataId" + " = ? and " + "dataType" + " = ?", args);
    }

    /**
     * Deletes the delSize rows of this type with the smallest updateTime, then returns the
     * remaining count from sumCacheSize; for example, with 10 rows of type 3 and delSize 4, the
     * four oldest go and 6 is returned.
     */
    public int deleteSome(int dataType, int delSize)
    {
        String sql = "delete from " + CACHE_TABLE + " where " + "dataType" + " = " + dataType + " and  " + "dataId"
                + " in (select  " + "dataId" + " from " + CACHE_TABLE + " where " + "dataType" + " = " + dataType + "  order by "
                + "updateTime" + " ASC  limit 0," + delSize + " )";
        getWritableDatabase().execSQL(sql);
        return sumCacheSize(dataType);
    }

    /**
     * Returns an empty list rather than null when the cursor is null or has no rows, and the
     * finally block closes the cursor on both paths.
     */
    private List<CacheObj> parseAndCloseCursor(Cursor cursor)
    {
        try
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                // Column positions are looked up once by name before the loop instead of once per
                // row.
                int cacheStrategyIndex = cursor.getColumnIndex("cacheStrategy");
                int dataIdIndex = cursor.getColumnIndex("dataId");
                int dataTypeIndex = cursor.getColumnIndex("dataType");
                int updateTimeIndex = cursor.getColumnIndex("updateTime");
                int josnTextIndex = cursor.getColumnIndex("josnText");
                List<CacheObj> list = new ArrayList<CacheObj>(cursor.getCount());
                while (cursor.moveToNext())
                {
                    CacheObj obj = new CacheObj();
                    obj.setCacheStrategy(cursor.getInt(cacheStrategyIndex));
                    obj.setDataId(cursor.getLong(dataIdIndex));
                    obj.setDataType(cursor.getInt(dataTypeIndex));
                    obj.setUpdateTime(cursor.getLong(updateTimeIndex));
                    obj.setJosnText(cursor.getString(josnTextIndex));
                    list.add(obj);
                }
                return list;
            }
            else
            {
                return new ArrayList<CacheObj>(0);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Counts the rows of one type, returning 0 when the cursor is null or yields no row.
     */
    public int sumCacheSize(int dataType)
    {
        int sum = 0;
        Cursor cursor = getWritableDatabase().rawQuery(
                "select count(" + "dataId" + ") from " + CACHE_TABLE + " where " + "dataType" + " = ?",
                new String[]
                { String.valueOf(dataType) });
        if (cursor != null && cursor.getColumnCount() > 0)
        {
            if (cursor.moveToNext())
            {
                sum = cursor.getInt(0);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return sum;
    }

}
