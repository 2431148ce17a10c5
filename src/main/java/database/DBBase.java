package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalravo.util.AssistFunc;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBBase {

	/**
	 * 批量插入阀值
	 */
	public static final int BEGIN_TRANSACTION_SIZE = 10;

	/**
	 * Null until createOrOpenDatabase succeeds; close() leaves the closed handle here, and later
	 * calls reopen it through openDatabase.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;

	private Context mContext = null;

	/**
	 * Base name without the ".db" suffix, reused by openDatabase, setContext and deleteDataBase to
	 * find the same file.
	 */
	private String mDatabaseName;

	/**
	 * Created on the first getInstance(Context) call with a non-null context.
	 */
	private static DBBase dbBaseInstance = null;

	/**
	 * Serializes the two open paths, createOrOpenDatabase and openDatabase, so the handle is
	 * assigned under one lock.
	 */
	private Object objLock = new Object();

	/**
	 * Monitor for the transaction flag; beginTransaction waits on it and endTransaction notifies
	 * it.
	 */
	private Object dbLock = new Object();

	/**
	 * True between beginTransaction and endTransaction; a second beginTransaction waits on dbLock
	 * while it is set.
	 */
	private boolean isbeginTransaction = false;

	private String mSqlStatement;

	/**
	 * Table for generic key/value pairs; it uses the same two-column layout as windCodeSectype.
	 */
	private final String keyValue = "key_value";

	private final String windCodeSectype = "windcode_sectype";

	/**
	 * creatTable(String, String[]) makes the first name the TEXT primary key, and the upserts
	 * match on it; the second name holds the stored value.
	 */
	private String[] keyAndValue = { "sign_key", "sign_value" };
	
	private final String historyValueTable = "history_value";
	
	/**
	 * Index order matches historyValueTable_columns_type, and getHistoryValue reads index 1 as the
	 * update time and index 2 as the serialized list.
	 */
	private String[] historyValueTable_columns = {"_onlymark","_updatetime","_historyvalue"};
	
	private String[] historyValueTable_columns_type = {"TEXT","TEXT","BLOB"};

	/**
	 * Only true entries let tableIsExist skip the sqlite_master query; deleteTable stores false
	 * and deleteDataBase clears the whole map.
	 */
	private Map<String, Boolean> tableNameMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
	
	public static DBBase getInstance() {
		// Returns null until getInstance(Context) has created the instance.
		return dbBaseInstance;
	}

	public static DBBase getInstance(Context context) {
		// After the first creation the context argument is ignored and the existing instance comes
		// back unchanged; a null context before creation yields null.
		if (dbBaseInstance == null) {
			if (context == null)
				return null;
			dbBaseInstance = new DBBase(context);
		}
		return dbBaseInstance;
	}

	private DBBase(Context context) {
		mContext = context;
	}

	public void setContext(Context context) {
		if (context != null) {
			mContext = context;
			// With no handle yet this retries the open under the stored name; if no name was ever
			// given, createOrOpenDatabase sees null and does nothing.
			if (mSQLiteDatabase == null) {
				try {
					createOrOpenDatabase(mDatabaseName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/******************************************
	 * description:数据库创建
	 * 
	 * @category(属性):
	 * @param databaseName
	 * @return void
	 ******************************************/
	public void createOrOpenDatabase(String databaseName)
			throws FileNotFoundException {
		// An already open handle ends the call, so a different name passed now is ignored and the
		// current database stays in use.
		if (isOpen() == true)
			return;
		synchronized (objLock) {
			if (databaseName != null) {
				try {
					// The name is stored before the context check, so later openDatabase and
					// deleteDataBase calls use it even when this open fails.
					mDatabaseName = databaseName;
					if (mContext == null) {
						// This NullPointerException is not a SQLiteException, so the catch below
						// does not take it and it reaches the caller.
						NullPointerException nullP = new NullPointerException(
								"context is null!");
						throw nullP;
					}
					// A base name of "market" opens or creates the file "market.db" in private
					// mode.
					mSQLiteDatabase = mContext.openOrCreateDatabase(
							databaseName + ".db",
							Context.MODE_PRIVATE | Context.MODE_PRIVATE, null);
				} catch (SQLiteException se) {
					// Open failures are only printed; the handle keeps its previous value, so
					// callers see failure only through isOpen() or the null checks.
					se.printStackTrace();
				}
			}
		}
	}

	/******************************************
	 * description:设置数据库版本
	 * 
	 * @category(属性):
	 * @param version
	 * @return void
	 ******************************************/
	public void setVersion(int version) {
		if (mSQLiteDatabase != null)
			mSQLiteDatabase.setVersion(version);
	}

	/******************************************
	 * description:获取数据库版本
	 * 
	 * @category(属性):
	 * @return int
	 ******************************************/
	public int getVersion() {
		// With no handle this returns 0, the same value a fresh database reports.
		return mSQLiteDatabase == null ? 0 : mSQLiteDatabase.getVersion();
	}

	/******************************************
	 * description:得到这个数据库实例
	 * 
	 * @category(属性):
	 * @return SQLiteDatabase
	 ******************************************/
	public SQLiteDatabase getSQLiteDatabase() {
		return mSQLiteDatabase == null ? null : mSQLiteDatabase;
	}

	/******************************************
	 * description:打开这个数据库
	 * 
	 * @category(属性):
	 * @return void
	 ******************************************/
	public synchronized void openDatabase() {
		// Opens only when no open handle exists, reusing the name given to createOrOpenDatabase.
		synchronized (objLock) {
			// Returns without reopening when there is no context or the handle is already open, so
			// repeated calls are cheap.
			if (mContext == null || (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()))
				return;
			mSQLiteDatabase = mContext.openOrCreateDatabase(mDatabaseName
					+ ".db", Context.MODE_PRIVATE | Context.MODE_PRIVATE, null);
		}
	}

	/******************************************
	 * description:检查该数据库是否打开
	 * 
	 * @category(属性):
	 * @return boolean
	 ******************************************/
	public boolean isOpen() {
		// Reports false while the context is null, even if a handle exists.
		return mContext == null || mSQLiteDatabase == null ? false
				: mSQLiteDatabase.isOpen();
	}

	/******************************************
	 * description:关闭这个数据库
	 * 
	 * @category(属性):
	 * @return void
	 ******************************************/
	public void close() {
		// Only an open handle is closed; the field keeps the closed object so the lazy reopen
		// paths can use it.
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			try {
				mSQLiteDatabase.close();
			} catch (SQLiteException sqlException) {
				;
			}
		}
	}

	/**
	 * Closes the handle, deletes the file and clears the table cache so tableIsExist queries
	 * again; the next use reopens through openDatabase, which creates an empty file under the same
	 * name.
	 */
	public void deleteDataBase() {
		if (mContext != null) {
			close();
			mContext.deleteDatabase(mDatabaseName + ".db");
			tableNameMap.clear();
		}
	}

	public synchronized void updateKeyValue(String key, String value) {
		// An empty value is stored, but a null value or an empty key is ignored.
		if (mSQLiteDatabase == null || key == null || key.isEmpty() || value == null)
			return;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		// The table is created on first use with sign_key as TEXT primary key and sign_value as
		// TEXT.
		if (!tableIsExist(keyValue))
			creatTable(keyValue, keyAndValue);
		// insertValue calls check on sign_key and then inserts a new pair or rewrites the existing
		// row's value.
		insertValue(keyValue, keyAndValue, new Object[] { key, value },
				new String[] { "TEXT", "TEXT" });
	}

	public synchronized void deleteKeyValue(String key) {
		if (mSQLiteDatabase == null || key == null || key.isEmpty())
			return;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		// The table is created first so that deleteValue's CheckDatabaseEnv check finds it; the
		// delete then removes the row whose sign_key equals the key.
		if (!tableIsExist(keyValue))
			creatTable(keyValue, keyAndValue);
		deleteValue(keyValue, keyAndValue[0], key);
	}

	/**
	 * Same insert-or-update as updateKeyValue, but into windcode_sectype, keyed by the window
	 * code.
	 */
	public synchronized void updateWindCodeSecType(String windCode,
			String secType) {
		if (mSQLiteDatabase == null || windCode == null || windCode.isEmpty()
				|| secType == null)
			return;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		if (!tableIsExist(windCodeSectype))
			creatTable(windCodeSectype, keyAndValue);
		insertValue(windCodeSectype, keyAndValue, new Object[] { windCode,
				secType }, new String[] { "TEXT", "TEXT" });
	}

	public synchronized String getWindCodeType(String windCode) {
		if (mSQLiteDatabase == null || windCode == null || windCode.isEmpty())
			return null;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		// A missing table returns null here without creating it.
		if (!tableIsExist(windCodeSectype))
			return null;
		String result = null;
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT sign_value FROM "
				+ windCodeSectype + " WHERE " + keyAndValue[0] + "=?",
				new String[] { windCode });
		try {
			// sign_key is the primary key, so at most one row matches; the loop keeps the last
			// value read.
			while (cur.moveToNext()) {
				result = cur.getString(cur.getColumnIndex(keyAndValue[1]));
			}
			cur.close();
		} catch (Exception sqlException) {
			cur.close();
		}
		return result;
	}

	public synchronized String getKeyValue(String key) {
		// CheckDatabaseEnv returns false for a missing table, so a never-written key/value table
		// yields null.
		if (!CheckDatabaseEnv(keyValue))
			return null;
		if (key == null || key.isEmpty())
			return null;
		String result = null;
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT sign_value FROM "
				+ keyValue + " WHERE " + keyAndValue[0] + "=?",
				new String[] { key });
		try {
			while (cur.moveToNext()) {
				result = cur.getString(cur.getColumnIndex(keyAndValue[1]));
			}
			cur.close();
		} catch (Exception sqlException) {
			cur.close();
		}
		return result;
	}
	
	public synchronized void updateHistoryValue(DBHistoryModel model) {
		// A non-empty only-mark and a non-null data list are required; otherwise nothing is
		// written.
		if (mSQLiteDatabase == null || model == null || model.getOnlyMark() == null
				|| model.getOnlyMark().equals("") || model.getDataList()== null)
			return;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		if (!tableIsExist(historyValueTable)){
			// Produces "(_onlymark TEXT PRIMARY KEY, _updatetime TEXT, _historyvalue BLOB)", which
			// creatTable(String, String) appends right after the table name.
			String sql = "("+historyValueTable_columns[0] + " " + historyValueTable_columns_type[0] + " PRIMARY KEY";
		    int len = historyValueTable_columns.length;
		    for (int i = 1; i < len; i++) {
		    	sql += ", " + historyValueTable_columns[i] + " "
	                + historyValueTable_columns_type[i];
		    }
		    sql +=")";
		    
			creatTable(historyValueTable, sql);
		}
		// Values follow column order: the mark, the current time formatted as "yyyy-MM-dd
		// HH:mm:ss", and DBAssist.serialize's result stored through the BLOB branch, which casts
		// it to byte[].
		Object[] objs = new Object[]{model.getOnlyMark(),AssistFunc.getCurDate("yyyy-MM-dd HH:mm:ss"),DBAssist.serialize(model.getDataList())};
		// Keyed on _onlymark: a new mark inserts a row and an existing mark replaces its time and
		// blob.
		insertValue(historyValueTable, historyValueTable_columns, objs,
				historyValueTable_columns_type);
	}
	
     /**
     * 根据唯一标识码，获取存储的列表值
     * @param modle
     * @return
     */
	public synchronized DBHistoryModel getHistoryValue(DBHistoryModel modle) {
		// The passed model is filled in place and returned; if no row matches it comes back
		// unchanged rather than null.
		if (mSQLiteDatabase == null || modle == null
				|| modle.getOnlyMark() == null
				|| modle.getOnlyMark().equals(""))
			return null;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		ArrayList<Object[]> listResult = new ArrayList<Object[]>();
		try {
			// This query does not check that the table exists; "no such table" raises a
			// SQLiteException, caught below, and the method returns null.
			Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM "
					+ historyValueTable + " WHERE "
					+ historyValueTable_columns[0] + " = ?",
					new String[] { modle.getOnlyMark() });
			while (cur.moveToNext()) {
				// SELECT * returns the columns in table-definition order, which is the order of
				// historyValueTable_columns_type, so index i gets the right getter.
				Object[] os = getValuesByType(cur, historyValueTable_columns_type);
				if (os != null && os[1] != null) {
					modle.setUpdateTime(os[1].toString());
				}
				if(os != null && os[2] != null) {
					// The stored bytes go through DBAssist.unSerialize, the read side of the
					// serialize call in updateHistoryValue.
					modle.setDataList(DBAssist.unSerialize((byte[])os[2]));
				}
			}
			cur.close();
		} catch (SQLiteException se) {
			return null;
		}
		return modle;
	}


	/******************************************
	 * description:创建表
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param SQLstatement
	 *            return void
	 ******************************************/
	public void creatTable(String tableName, String SQLstatement) {
		// The statement must begin with "(" because it is appended with no space, as in "Create
		// table history_value(...)"; the cache is marked only when execSQL succeeds, and errors
		// such as an existing table are dropped silently.
		if (!CheckDatabase(tableName))
			return;
		if (SQLstatement != null && !SQLstatement.isEmpty())
			try {
				mSQLiteDatabase.execSQL("Create table " + tableName
						+ SQLstatement);
				tableNameMap.put(tableName, true);
			} catch (SQLiteException sqlException) {
				;
			}
	}

	/******************************************
	 * description:表的删除
	 * 
	 * @category(属性):
	 * @param tableName
	 *            return void
	 ******************************************/
	public void deleteTable(String tableName) {
		if (!CheckDatabase(tableName))
			return;
		try {
			// With IF EXISTS, dropping a missing table is not an error; the false entry makes
			// tableIsExist query sqlite_master again.
			mSQLiteDatabase.execSQL(" DROP TABLE IF EXISTS " + tableName);
			tableNameMap.put(tableName, false);
		} catch (SQLiteException sqlException) {
			;
		}
	}

	/******************************************
	 * description:创建表
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param columns
	 *            return void
	 ******************************************/
	public void creatTable(String tableName, String[] columns) {
		// Every column is TEXT and the first is the primary key: {"sign_key","sign_value"} builds
		// "sign_key TEXT PRIMARY KEY, sign_value TEXT ". An empty array fails at columns[0] with
		// an ArrayIndexOutOfBoundsException, which the SQLiteException catch does not take.
		if (!CheckDatabase(tableName) || columns == null)
			return;
		try {
			String strSql = "";
			String primary = columns[0];
			for (int i = 0; i < columns.length; i++) {
				if (columns[i] == primary) {
					strSql += columns[i]
							+ " TEXT"
							+ (i == columns.length - 1 ? " PRIMARY KEY "
									: " PRIMARY KEY, ");
					continue;
				}
				strSql += columns[i] + " TEXT"
						+ (i == columns.length - 1 ? " " : ", ");
			}
			mSQLiteDatabase.execSQL("Create table " + tableName + "(" + strSql
					+ ")");
			tableNameMap.put(tableName, true);
		} catch (SQLiteException sqlException) {
			;
		}
	}

	/******************************************
	 * description:判断该表是否存在
	 * 
	 * @category(属性):
	 * @param tableName
	 * @return boolean
	 ******************************************/
	public boolean tableIsExist(String tableName) {
		// The cache answers only positive results; a missing table is looked up in sqlite_master
		// on every call because false results are never cached as absent.
		boolean result = false;
		if (tableName == null) {
			return false;
		} else if (tableNameMap.get(tableName) != null
				&& tableNameMap.get(tableName).equals(true)) {
			result = true;
		} else if (mSQLiteDatabase == null) {
			return false;
		} else {
			if (!mSQLiteDatabase.isOpen()) {
				openDatabase();
			}
            Cursor cursor = null;
            String sql = "select count(*) as c from Sqlite_master "
                + " where type ='table' and name =? ";
            try {
                // The name is trimmed for the lookup but cached under the untrimmed key, so " t"
                // and "t" are separate cache entries.
                cursor = mSQLiteDatabase.rawQuery(sql, new String[] { tableName.trim() });
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                        tableNameMap.put(tableName, true);
                    }
                }
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
		}
		return result;
	}

	/******************************************
	 * description:获取表的记录数
	 * 
	 * @category(属性):
	 * @param tableName
	 * @return int
	 ******************************************/
	public int getTableCount(String tableName) {
		// Returns the row count, or 0 for an empty table, a null name or any query error, which
		// the catch turns into 0.
		if (tableName == null)
			return 0;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		try {
			int result = 0;
			String sql = "select count(*) as c from '" + tableName.trim()
					+ "' ";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
				// A count of 0 falls through to the final return, which gives the same 0.
				if (result > 0) {
					cursor.close();
					return result;
				}
			}
			cursor.close();
		} catch (Exception ex) {
			return 0;
		}
		return 0;
	}

	/******************************************
	 * description:在表中添加一个字段
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param columnName
	 *            return void
	 ******************************************/
	public void addColumn(String tableName, String columnName) {
		// The new column is always TEXT; failures such as an already existing column are printed
		// to standard output and otherwise ignored.
		if (!CheckDatabase(tableName) || columnName == null)
			return;
		try {
			String insertSQLStr = "ALTER table " + tableName + " add "
					+ columnName + " TEXT";
			mSQLiteDatabase.execSQL(insertSQLStr);
		} catch (SQLiteException se) {
			System.out.println(se.toString());
		}
	}

	/******************************************
	 * description:在某一字段中插入一个值
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param columnName
	 * @param value
	 *            return void
	 ******************************************/
	public void insertValue(String tableName, String columnName, String value) {
		// The match column and the written column are the same, so the update branch rewrites the
		// value with itself; in effect the value is added only when it is absent.
		if (!CheckDatabase(tableName) || columnName == null
				|| columnName == null || value == null)
			return;
		try {
			ContentValues cv = new ContentValues();
			cv.put(columnName, value);
			if (check(tableName, columnName, value)) {
				mSQLiteDatabase.insert(tableName, null, cv);
			} else {
				mSQLiteDatabase.update(tableName, cv, columnName + "=?",
						new String[] { value });
			}
		} catch (SQLiteException sqlException) {
			;
		}
	}

	/******************************************
	 * description:在某一字段中插入一个值数组
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param columns
	 * @param values
	 * @param valuesType
	 *            return void
	 ******************************************/
	public void insertValue(String tableName, String[] columns,
			Object[] values, String[] valuesType) {
		// Only columns and values must have equal lengths; a shorter valuesType array makes
		// buildContentValue throw an ArrayIndexOutOfBoundsException that the SQLiteException catch
		// does not take.
		if (!CheckDatabase(tableName) || columns == null || values == null
				|| values.length != columns.length)
			return;
		try {
			ContentValues cv = buildContentValue(columns, values, valuesType);
			// Nothing is written when every value is null or no type tag is recognized.
			if (cv.size() == 0)
				return;
			// check is true only when no row has columns[0] equal to String.valueOf(values[0]); a
			// missing table makes check false, the update then fails and is swallowed, so callers
			// create the table first.
			if (check(tableName, columns[0], values[0])) {
				mSQLiteDatabase.insert(tableName, null, cv);
			} else {
				mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
						new String[] { String.valueOf(values[0]) });
			}
		} catch (SQLiteException sqlException) {
			;
		}
	}

	/******************************************
	 * description:构建ContentValues
	 * 
	 * @category(属性):
	 * @param columns
	 * @param values
	 * @param valuesType
	 * @return ContentValues
	 ******************************************/
	private ContentValues buildContentValue(String[] columns, Object[] values,
			String[] valuesType) {
		// Null values are skipped, so an insert uses the column default and an update leaves that
		// column unchanged; an unrecognized tag also leaves the column out.
		ContentValues cv = new ContentValues();
		try {
			for (int j = 0; j < columns.length; j++) {
				if (values[j] == null) {
					continue;
				}
				if (valuesType[j] == "TEXT") {
					cv.put(columns[j], values[j].toString());
				}
				if (valuesType[j] == "INTEGER") {
					// A bad number raises NumberFormatException, which only the caller can catch
					// because just NullPointerException is caught here.
					cv.put(columns[j],
							Integer.parseInt(values[j].toString()));
				}
				if (valuesType[j] == "BIGINT") {
					cv.put(columns[j], Long.parseLong(values[j].toString()));
				}
				if (valuesType[j] == "FLOAT") {
					cv.put(columns[j],
							Float.parseFloat(values[j].toString()));
				}
				if (valuesType[j] == "INT") {
					// "INT" is stored as a Java short, so a value such as "40000" is beyond the
					// 32767 limit and throws NumberFormatException.
					cv.put(columns[j], Short.parseShort(values[j].toString()));
				}
				if (valuesType[j] == "DOUBLE") {
					cv.put(columns[j], Double.parseDouble((values[j].toString())));
				}
				if(valuesType[j] == "BLOB") {
					// BLOB values must already be byte[]; any other type throws
					// ClassCastException.
					cv.put(columns[j], (byte[])values[j]);
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}

		return cv;
	}

	/******************************************
	 * description:在某一字段中插入一个值数据
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param columns
	 * @param values
	 * @param valuesType
	 *            return void
	 ******************************************/
	public void insertValues(String tableName, String[] columns,
			Object[] values, String[] valuesType) {
		// Same insert-or-update as insertValue with arrays, except that an empty ContentValues is
		// still passed to insert or update.
		if (!CheckDatabase(tableName) || columns == null || values == null
				|| values.length != columns.length)
			return;
		try {
			ContentValues cv = buildContentValue(columns, values, valuesType);
			if (check(tableName, columns[0], values[0])) {
				mSQLiteDatabase.insert(tableName, null, cv);
			} else {
				mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
						new String[] { String.valueOf(values[0]) });
			}
		} catch (SQLiteException sqlException) {
			;
		}
	}

	public void insertValue(String tableName, String[] columns,
			Object[] values, String[] valuesType, boolean flag) {
		if (!CheckDatabase(tableName) || columns == null || values == null
				|| values.length != columns.length)
			return;
		try {
			ContentValues cv = buildContentValue(columns, values, valuesType);
			// Requires at least three columns; the row whose first column equals values[0] is
			// updated only when values[1] and values[2] each already occur somewhere in the table,
			// possibly in different rows, otherwise a new row is inserted.
			if (!check(tableName, columns[2], values[2])
					&& !check(tableName, columns[1], values[1])) {
				mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
						new String[] { String.valueOf(values[0]) });
			} else {
				mSQLiteDatabase.insert(tableName, null, cv);
			}
		} catch (SQLiteException sqlException) {
			;
		}
	}

	/**
	 * Inserts without any existence check and returns the new row id cast to int, or -1 when input
	 * is rejected or the insert fails.
	 */
	public int onlyInsertValue(String tableName, String[] columns,
			Object[] values, String[] valuesType, boolean flag) {
		int result = -1;
		if (!CheckDatabase(tableName) || columns == null || values == null
				|| values.length != columns.length)
			return result;
		try {
			ContentValues cv = buildContentValue(columns, values, valuesType);
			result = (int) mSQLiteDatabase.insert(tableName, null, cv);
		} catch (SQLiteException sqlException) {
			;
		}
		return result;
	}

	/******************************************
	 * description:在字段中插入数据
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param columns
	 * @param values
	 *            return void
	 ******************************************/
	public void insertValue(String tableName, String[] columns,
			ArrayList<String> values) {
		// Values are a flat row-major list: with columns {a,b} and [k1,v1,k2,v2], row i takes
		// items 2i and 2i+1, giving two rows; the size must be a multiple of the column count.
		if (!CheckDatabase(tableName) || columns == null || values == null
				|| values.size() % columns.length != 0){
			return;
		}
		try {
			if(values.size() > BEGIN_TRANSACTION_SIZE)
			    beginTransaction();
			for (int i = 0; i < values.size() / columns.length; i++) {
				ContentValues cv = new ContentValues();
				for (int j = 0; j < columns.length; j++) {
					cv.put(columns[j], values
							.get(columns.length * i + j).toString());
				}
				// Each row is inserted or updated separately, keyed on its first cell.
				if (check(tableName, columns[0],
						values.get(columns.length * i).toString())) {
					mSQLiteDatabase.insert(tableName, null, cv);
				} else {
					mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
							new String[] { values.get(columns.length * i).toString() });
				}
			}
		} catch (SQLiteException sqlException) {
			;
		} finally {
			// The same size test as the begin call keeps the two calls paired; endTransaction
			// marks success, so rows written before a swallowed SQLiteException are committed.
			if(values.size() > BEGIN_TRANSACTION_SIZE)
			    endTransaction();
		}
	}

	/**
	 * description:插入表的库值，表名，map表的属性值,valuesType表的属性值的类型,unIndexsCol唯一索引字段
	 * 
	 * @param tableName
	 * @param values
	 * @param unIndexsCol
	 * @param valuesType
	 * @return void
	 * [参数说明]
	 */
	public void insertValues(String tableName, Map<String, Object> values,
			List<String> unIndexsCol, List<String> valuesType) {
		if (!CheckDatabase(tableName) || values == null || values.size() == 0)
			return;
		Cursor cur = null;
		try {
			// Keys from unIndexsCol that are in the map become "col=?" terms: [code, date] gives
			// "where code=? and date=? ".
			String querySQl = "select * from " + tableName + " where ";// 通过索引查ID的sql
			List<String> queryArgs = new ArrayList<String>();
			for (String col : unIndexsCol) {
				if (values.containsKey(col)) {
					if (!queryArgs.isEmpty())
						querySQl += "and ";
					querySQl += col + "=? ";
					queryArgs.add(String.valueOf(values.get(col)));
				}
			}
			if (queryArgs.isEmpty())
				querySQl += "0 ";
			cur = mSQLiteDatabase.rawQuery(querySQl,
					queryArgs.toArray(new String[queryArgs.size()]));
			int count = 0;
			if (cur.moveToNext())
				count = cur.getCount();// 记录不存在则添加新记录，否则修改

			if (count > 0) {
				// The update targets _id, so the table's first column must be _id; its value comes
				// from the first matching row.
				String id = cur.getString(cur.getColumnIndex(cur
						.getColumnNames()[0]));// 获取第一个值，表的第一个字段要为_id
				// The caller's map is modified, gaining the found _id.
				values.put("_id", id);
				ContentValues cv = buildContentValue(values, valuesType);
				mSQLiteDatabase.update(tableName, cv, "_id=?",
						new String[] { String.valueOf(id) });
			} else {
				// The insert path removes _id from the map and drops the first type entry, so the
				// caller's lists must put _id's type first; both collections stay modified after
				// the call.
				values.remove("_id");
				valuesType.remove(0);
				ContentValues cv = buildContentValue(values, valuesType);
				mSQLiteDatabase.insert(tableName, null, cv);
			}
			cur.close();
		} catch (SQLiteException sqlException) {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * description:构造表中的值
	 * 
	 * @param values
	 * @param valuesType
	 * @return ContentValues
	 * [参数说明]
	 */
	private ContentValues buildContentValue(Map<String, Object> values,
			List<String> valuesType) {
		// Pairs the j-th type with the j-th key in keySet() order, so the map must iterate in the
		// same order as valuesType; j moves on for every key, including null or unmatched ones, to
		// keep the pairing aligned.
		ContentValues cv = new ContentValues();
		int j = 0;
		for (String key : values.keySet()) {
			if (values.get(key) == null) {
				j++;
				continue;
			}
			if (valuesType.get(j) == "TEXT") {
				cv.put(key, values.get(key).toString());
				j++;
				continue;
			}
			if (valuesType.get(j) == "INTEGER") {
				cv.put(key, Integer.parseInt(values.get(key).toString()));
				j++;
				continue;
			}
			if (valuesType.get(j) == "BIGINT") {
				cv.put(key, Long.parseLong(values.get(key).toString()));
				j++;
				continue;
			}
			if (valuesType.get(j) == "FLOAT") {
				cv.put(key, Float.parseFloat(values.get(key).toString()));
				j++;
				continue;
			}
			if (valuesType.get(j) == "INT") {
				cv.put(key, Short.parseShort(values.get(key).toString()));
				j++;
				continue;
			}
			if (valuesType.get(j) == "DOUBLE") {
				cv.put(key, Double.parseDouble((values.get(key).toString())));
				j++;
				continue;
			}
			if (valuesType.get(j) == "BLOB") {
				cv.put(key, (byte[]) values.get(key));
				j++;
				continue;
			}
			j++;
		}
		return cv;
	}

	public void beginTransaction() {
		synchronized (dbLock) {
			try {
				// wait() releases dbLock while blocked and returns after endTransaction's notify,
				// so one flagged transaction runs at a time.
				if (isbeginTransaction) {
					dbLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The flag is set even when there is no handle, as long as no exception occurs.
			if (mSQLiteDatabase != null) {
				if (!mSQLiteDatabase.isOpen()) {
					openDatabase();
				}
				mSQLiteDatabase.beginTransaction();
			}
			isbeginTransaction = true;

		}
	}

	public void endTransaction() {
		synchronized (dbLock) {
			if (mSQLiteDatabase != null) {
				// Marked successful unconditionally, so ending always commits what was done since
				// beginTransaction.
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
				// Wakes one waiting beginTransaction caller before the flag is reset; the waiter
				// resumes only after this block releases dbLock.
				dbLock.notify();
				isbeginTransaction = false;
			}
		}
	}

	/**
	 * Each array is one row, element j going to columns[j]; a shorter array throws
	 * ArrayIndexOutOfBoundsException, but the finally block still ends an opened transaction.
	 */
	public void insertListValue(String tableName, String[] columns,
			ArrayList<String[]> values) {
		if (!CheckDatabase(tableName) || columns == null || values == null)
			return;
		try {
			if(values.size() > BEGIN_TRANSACTION_SIZE)
			    beginTransaction();
			for (int i = 0; i < values.size(); i++) {
				ContentValues cv = new ContentValues();
				for (int j = 0; j < columns.length; j++) {
					cv.put(columns[j], values.get(i)[j]);
				}
				if (check(tableName, columns[0], values.get(i)[0])) {
					mSQLiteDatabase.insert(tableName, null, cv);
				} else {
					mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
							new String[] { String.valueOf(values.get(i)[0]) });
				}
			}
		} catch (SQLiteException sqlException) {
			;
		} finally {
			if(values.size() > BEGIN_TRANSACTION_SIZE)
			    endTransaction();
		}
	}

	public void updateValue(String tableName, String indexedColumn,
			String indexedValue, String changedColumn, String changedValue) {
		// Sets one column on every row where indexedColumn equals indexedValue, through bound
		// arguments; no match changes nothing and existence of the table is not checked.
		if (!CheckDatabase(tableName) || indexedColumn == null
				|| indexedColumn.isEmpty() || indexedValue == null
				|| changedColumn == null || changedColumn.isEmpty()
				|| changedValue == null)
			return;
		try {
			String insertSQLStr = "update " + tableName + " set "
					+ changedColumn + "=?" + " where "
					+ indexedColumn + "=?";
			mSQLiteDatabase.execSQL(insertSQLStr, new Object[] { changedValue,
					indexedValue });
		} catch (SQLiteException sqlException) {
			;
		}
	}

	public void updateValue(String tableName, String indexedColumn,
			String indexedValue, String changedColumn, byte[] changedValue) {
		// Byte-array form of updateValue that goes through ContentValues, so the value is bound as
		// a blob.
		if (!CheckDatabase(tableName) || indexedColumn == null
				|| indexedColumn.isEmpty() || indexedValue == null
				|| changedColumn == null || changedColumn.isEmpty()
				|| changedValue == null)
			return;
		try {
			ContentValues cv = new ContentValues();
			cv.put(changedColumn, changedValue);
			mSQLiteDatabase.update(tableName, cv, indexedColumn + "=?",
					new String[] { indexedValue });
		} catch (SQLiteException sqlException) {
			;
		}
	}

	/**
	 * description:根据条件查询某条记录，表名
	 * 
	 * @param tableName
	 * @param clazz
	 *            泛类
	 * @param columnName
	 *            表中属性
	 * @param columnValue
	 *            属性的值
	 * @return ArrayList<Object> 返回的表属性和属性值的数组列表
	 * [参数说明]
	 */
	public ArrayList<Object> selectAllByTerm(String tableName, Class clazz,
			String columnName, String columnValue) {
		// Returns null for a missing table and an empty list when no row matches; a null
		// columnValue becomes the text "null" through String.valueOf.
		if (!CheckDatabaseEnv(tableName))
			return null;
		ArrayList<Object> list = new ArrayList<Object>();
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName
				+ " WHERE " + columnName + " = ?",
				new String[] { String.valueOf(columnValue) });
		try {
			while (cur.moveToNext()) {
				Object[] obj = getValuesByCursor(cur, clazz);
				list.add(DBAssist.setAttriValue(obj,
						clazz));
			}
			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return list;
	}

	/**
	 * description:根据条件查询某条记录，表名
	 * 
	 * @param tableName
	 * @param clazz
	 *            泛类
	 * @param columnName
	 *            表中属性
	 * @param columnValue
	 *            属性的值
	 * @return Object[] 返回的对象数组
	 * [参数说明]
	 */
	public Object[] selectArrayByTerm(String tableName, Class clazz,
			String columnName, String columnValue) {
		if (!CheckDatabaseEnv(tableName))
			return null;
		Object[] list = null;
		String sql = "SELECT * FROM " + tableName + " WHERE " + columnName + " = ?";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(columnValue) });
		try {
			// The array is sized from getCount, so null, not an empty array, means no match.
			if(cur != null && cur.getCount() > 0) {
				list = new Object[cur.getCount()];
				int i =0;
				while (cur.moveToNext()) {
					list[i++] = DBAssist.setAttriValue(getValuesByCursor(cur, clazz), clazz);
				}
			}
			cur.close();
		} catch (SQLiteException se) {
			cur.close();
			se.printStackTrace();
		}
		return list;
	}
	
	/**
	 * description:分页根据条件，查询列表
	 * 
	 * @param tableName
	 * @param clazz
	 * @param columnNames
	 * @param columnValues
	 * @param pageSize
	 * @param pageNum
	 * @return ArrayList<Object> [参数说明]
	 */
	public ArrayList<Object> selectAllByTermAndPage(String tableName,
			Class clazz, List<String> columnNames, List<Object> columnValues,
			int pageSize, int pageNum) {
		// pageNum counts from zero here: pageSize 20 and pageNum 2 give "LIMIT 40,20", rows 41 to
		// 60 in descending _id order, so the table needs an _id column.
		if (!CheckDatabaseEnv(tableName))
			return null;
		ArrayList<Object> list = new ArrayList<Object>();
		String sql = "";
		String[] args = new String[columnNames.size()];
		// Names and values pair by index and are joined with "and"; columnValues must be at least
		// as long as columnNames.
		for (int i = 0; i < columnNames.size(); i++) {
			if (i == 0) {
				sql += columnNames.get(i) + " = ?";
			} else {
				sql += " and " + columnNames.get(i) + " = ?";
			}
			args[i] = String.valueOf(columnValues.get(i));
		}
		Cursor cur = mSQLiteDatabase
				.rawQuery("SELECT * FROM " + tableName + " WHERE " + sql + " order by _id DESC" + " LIMIT "
						+ pageNum * pageSize + "," + pageSize, args);
		try {
			while (cur.moveToNext()) {
				Object[] obj = getValuesByCursor(cur, clazz);
				list.add(DBAssist.setAttriValue(obj, clazz));
			}
			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
			return list;
		}
		return list;
	}
	/**
	 * description: 根据条件查询大小
	 * @param tableName
	 * @param clazz
	 * @param columnNames
	 * @param columnValues
	 * @return
	 */
	public int selectSizeByTermAndPage(String tableName,
			Class clazz, List<String> columnNames, List<Object> columnValues) {
		if (!CheckDatabaseEnv(tableName))
			return 0;
		String sql = "";
		String[] args = new String[columnNames.size()];
		for (int i = 0; i < columnNames.size(); i++) {
			if (i == 0) {
				sql += columnNames.get(i) + " = ?";
			} else {
				sql += " and " + columnNames.get(i) + " = ?";
			}
			args[i] = String.valueOf(columnValues.get(i));
		}
		sql= "SELECT * FROM " + tableName + " WHERE " + sql + " order by _id DESC";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, args);
		int size = 0;
		try {
			// The count comes from getCount on the full matching result; the ORDER BY does not
			// change it.
			size= cur.getCount();
			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
			return size;
		}
		return size;
	}

	/**
	 * description:根据条件列表，查询列表
	 * 
	 * @param tableName
	 * @param clazz
	 * @param columnNames
	 * @param columnValues
	 * @return ArrayList<Object> [参数说明]
	 */
	public ArrayList<Object> selectAllByTerms(String tableName, Class clazz,
			List<String> columnNames, List<Object> columnValues) {
		// Same condition building as selectAllByTermAndPage, without ordering or paging.
		if (!CheckDatabaseEnv(tableName))
			return null;
		ArrayList<Object> list = new ArrayList<Object>();
		String sql = "";
		String[] args = new String[columnNames.size()];
		for (int i = 0; i < columnNames.size(); i++) {
			if (i == 0) {
				sql += columnNames.get(i) + " = ?";
			} else {
				sql += " and " + columnNames.get(i) + " = ?";
			}
			args[i] = String.valueOf(columnValues.get(i));
		}

		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName
				+ " WHERE " + sql, args);
		try {
			while (cur.moveToNext()) {
				Object[] obj = getValuesByCursor(cur, clazz);
				list.add(DBAssist.setAttriValue(obj,
						clazz));
			}

			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
			return list;
		}
		return list;
	}
	
	/**
	 * description:默认空实现，供子类复写
	 * @param sql
	 * @param result
	 */	
	public void implSelectByTerm(String sql, ArrayList<String> result) {

	}

	/******************************************
	 * description:查询表某一字段的所有信息
	 * 
	 * @category(属性):
	 * @param tableName
	 * @return ArrayList<String>
	 ******************************************/
	public ArrayList<String> selectAll(String tableName) {
		// Returns every cell as a string in row-major order: 2 rows of 3 columns give 6 entries,
		// so callers regroup by column count.
		if (!CheckDatabaseEnv(tableName))
			return null;
		ArrayList<String> list = new ArrayList<String>();
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName,
				null);
		try {
			while (cur.moveToNext()) {
				for (int i = 0; i < cur.getColumnCount(); i++) {
					list.add(cur.getString(cur.getColumnIndex(cur
							.getColumnNames()[i])));
				}
			}
			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return list;
	}

	/******************************************
	 * description:查询表某些字段的所有信息
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param columns
	 *            哪些字段
	 * @return ArrayList<String[]>
	 ******************************************/
	public ArrayList<String[]> selectByColumns(String tableName,
			String[] columns) {
		if (!CheckDatabaseEnv(tableName))
			return null;
		ArrayList<String[]> list = new ArrayList<String[]>();
		Cursor cur = mSQLiteDatabase.query(tableName, columns, null, null,
				null, null, null);
		try {
			while (cur.moveToNext()) {
				// The projection yields exactly columns.length columns, so length is 1 and (i + 1)
				// * j equals j: columns {a,b,c} read indexes 0, 1, 2 into one array per row.
				int length = cur.getColumnCount() / columns.length;
				String[] values;
				for (int i = 0; i < length; i++) {
					values = new String[columns.length];
					for (int j = 0; j < columns.length; j++) {
						values[j] = cur.getString(cur.getColumnIndex(cur
								.getColumnNames()[(i + 1) * j]));
					}
					list.add(values);
				}
			}
			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return list;
	}

	/******************************************
	 * description:分页查询表的所有信息
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param clazz
	 *            反射对象
	 * @param pageSize
	 *            页大小
	 * @param pageNum
	 *            页号 return ArrayList<Object>
	 ******************************************/
	public ArrayList<Object> selectByPage(String tableName, Class clazz,
			int pageSize, int pageNum) {
		// pageNum counts from one here: pageSize 20 and pageNum 1 give "LIMIT 20 offset 0"; with
		// no ORDER BY rows follow SQLite's scan order.
		if (!CheckDatabaseEnv(tableName))
			return null;
		ArrayList<Object> list = new ArrayList<Object>();
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName
				+ " LIMIT " + pageSize + " offset "
				+ (pageNum - 1) * pageSize, null);
		try {
			while (cur.moveToNext()) {
				Object[] obj = getValuesByCursor(cur, clazz);
				list.add(DBAssist.setAttriValue(obj,
						clazz));
			}

			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return list;
	}

	/**
	 * Reads the whole table and maps each row through getValuesByCursor and
	 * DBAssist.setAttriValue.
	 */
	public ArrayList<Object> selectAll(String tableName, Class clazz) {
		if (!CheckDatabaseEnv(tableName))
			return null;
		ArrayList<Object> list = new ArrayList<Object>();
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName,
				null);
		try {
			while (cur.moveToNext()) {
				Object[] obj = getValuesByCursor(cur, clazz);
				list.add(DBAssist.setAttriValue(obj,
						clazz));
			}

			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
			sqlException.printStackTrace();
		}
		return list;
	}

	/**
	 * description:获取属性的值（待定）
	 * 
	 * @param cur
	 * @param clazz
	 * @return Object[] [参数说明]
	 */
	public Object[] getValuesByCursor(Cursor cur, Class clazz) {
		if(cur == null || clazz == null) 
			return null;
		// The i-th field's type tag is used for the i-th cursor column, so the field order from
		// DBAssist.sortProperty must match the table's column order.
		Field[] fds = DBAssist.sortProperty(clazz);
		String[] values_type = null;
		if (fds != null && fds.length > 0) {
			values_type = new String[fds.length];
			for (int i = 0; i < fds.length; i++) {
				// A null field leaves its tag null, so that column is read as null.
				if(fds[i] == null)
					continue;
				values_type[i] = DBAssist.checkType(fds[i]
						.getType());
			}
		}
		// A class with no fields gives a null tag array, and getValuesByType then returns null.
		return getValuesByType(cur, values_type);
	}
	
	/**
	 * description:按照数据的类型，取出值
	 * @param cur
	 * @param values_type
	 * @return
	 */
	private Object[] getValuesByType(Cursor cur, String[] values_type) {
		if (values_type != null) {
			// The tag array must cover every cursor column or this throws
			// ArrayIndexOutOfBoundsException; columns with an unknown tag stay null.
			Object[] os = new Object[cur.getColumnCount()];
			for (int i = 0; i < cur.getColumnCount(); i++) {
				if (values_type[i] == "TEXT") {
					os[i] = cur.getString(cur.getColumnIndex(cur
							.getColumnNames()[i]));
				}
				if (values_type[i] == "INTEGER") {
					os[i] = cur.getInt(cur.getColumnIndex(cur.getColumnNames()[i]));
				}
				if (values_type[i] == "BIGINT") {
					os[i] = cur.getLong(cur.getColumnIndex(cur.getColumnNames()[i]));
				}
				if (values_type[i] == "FLOAT") {
					os[i] = cur.getFloat(cur
							.getColumnIndex(cur.getColumnNames()[i]));
				}
				if (values_type[i] == "INT") {
					os[i] = cur.getShort(cur
							.getColumnIndex(cur.getColumnNames()[i]));
				}
				if (values_type[i] == "DOUBLE") {
					os[i] = cur.getDouble(cur
							.getColumnIndex(cur.getColumnNames()[i]));
				}
				if (values_type[i] == "BLOB") {
					os[i] = cur.getBlob(cur
							.getColumnIndex(cur.getColumnNames()[i]));
				}
			}
			return os;
		}
		return null;
	}

	public Object selectLastObj(String tableName, Class clazz) {
		// The whole table is queried just to move to its final row.
		if (!CheckDatabaseEnv(tableName))
			return null;
		Object o = null;
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName,
				null);
		try {
			clazz.getDeclaredFields();
			// With an empty table no values are read and null is returned. "Last" means the last
			// row of an unordered scan.
			if (cur.moveToLast()) {
				Object[] obj = getValuesByCursor(cur, clazz);
				o = DBAssist.setAttriValue(obj,
						clazz);
			}
			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return o;
	}

	/**
	 * False when there is no handle, the name is null or empty, or the table is absent; reopening
	 * a closed handle is a side effect even when it returns false.
	 */
	private boolean CheckDatabaseEnv(String tableName) {
		if (mSQLiteDatabase == null || tableName == null || tableName.isEmpty())
			return false;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		if (!tableIsExist(tableName))
			return false;
		return true;
	}

	/**
	 * Unlike CheckDatabaseEnv this does not look for the table, so writes against a missing table
	 * fail inside SQLite and are swallowed by the callers.
	 */
	private boolean CheckDatabase(String tableName) {
		if (mSQLiteDatabase == null || tableName == null || tableName.isEmpty())
			return false;
		if (!mSQLiteDatabase.isOpen())
			openDatabase();
		return true;
	}

	public Object selectFirstObj(String tableName, Class clazz) {
		if (!CheckDatabaseEnv(tableName))
			return null;
		Object o = null;
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName,
				null);
		try {
			// moveToFirst is false on an empty table, so null is returned.
			if (cur.moveToFirst()) {
				Object[] obj = getValuesByCursor(cur, clazz);
				o = DBAssist.setAttriValue(obj,
						clazz);
			}
			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		} finally {
			cur.close();
		}
		return o;
	}

	/******************************************
	 * description:分页查询表某一字段的所有信息
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param pageSize
	 *            页大小
	 * @param pageNum
	 *            页号 return ArrayList<String>
	 ******************************************/
	public ArrayList<String> selectByPage(String tableName, int pageSize,
			int pageNum) {
		// Pages count from one and non-positive sizes or numbers return null: pageSize 10 and
		// pageNum 3 give "LIMIT 20,10"; cells come back flattened as in selectAll(String).
		if (!CheckDatabaseEnv(tableName) || pageSize <= 0 || pageNum <= 0)
			return null;
		ArrayList<String> list = new ArrayList<String>();
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName
				+ " LIMIT " + (pageNum - 1) * pageSize + "," + pageSize, null);
		try {
			while (cur.moveToNext()) {
				for (int i = 0; i < cur.getColumnCount(); i++) {
					list.add(cur.getString(cur.getColumnIndex(cur
							.getColumnNames()[i])));
				}
			}

			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return list;
	}

	/******************************************
	 * description:根据条件查询某条记录
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param indexedColumn
	 * @param indexedValue
	 *            return String[]
	 ******************************************/
	public String[] selectByTerm(String tableName, String indexedColumn,
			String indexedValue) {
		if (!CheckDatabaseEnv(tableName) || indexedColumn == null
				|| indexedColumn.isEmpty() || indexedValue == null
				|| indexedValue.isEmpty())
			return null;
		String[] list = null;
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName
				+ " WHERE " + indexedColumn + "=?", new String[] { indexedValue });
		try {
			// Column 0 is skipped and the rest returned, so for a two-column table the array has
			// one entry; when several rows match the last one wins, and with no match an array of
			// nulls is returned.
			if (cur.getColumnCount() > 1) {
				list = new String[cur.getColumnCount() - 1];
				while (cur.moveToNext()) {
					for (int i = 1; i < cur.getColumnCount(); i++) {
						list[i - 1] = cur.getString(cur.getColumnIndex(cur
								.getColumnNames()[i]));
					}
				}
				cur.close();
			} else {
				cur.close();
				return null;
			}
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return list;
	}

	/******************************************
	 * description:根据条件查询某条记录的某个字段值
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param indexedColumn
	 * @param indexedValue
	 * @param targetColumn
	 * @return String
	 ******************************************/
	public String selectTheValueByTerm(String tableName, String indexedColumn,
			String indexedValue, String targetColumn) {
		if (!CheckDatabaseEnv(tableName) || indexedColumn == null
				|| indexedColumn.isEmpty() || indexedValue == null
				|| indexedValue.isEmpty())
			return null;
		String list = null;
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT " + targetColumn
				+ " FROM " + tableName + " WHERE " + indexedColumn + "=?",
				new String[] { indexedValue });
		try {
			// Only the first matching row is read; null comes back when nothing matches.
			if (cur.getColumnCount() > 0) {
				if (cur.moveToFirst())
					list = cur.getString(cur.getColumnIndex(cur.getColumnNames()[0]));
				cur.close();
			} else {
				return null;
			}
		} catch (SQLiteException sqlException) {
			cur.close();
			return null;
		}
		return list;
	}

	/******************************************
	 * description:判断某个字段值是否不存在（不存在时返回true）
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param indexedColumn
	 * @param indexedValue
	 * @return boolean
	 ******************************************/
	public boolean check(String tableName, String indexedColumn,
			Object indexedValue) {
		// True means absence: no row has indexedColumn equal to String.valueOf(indexedValue);
		// false covers a present value, a missing table and a query error, and the write methods
		// insert only on true.
		if (!CheckDatabaseEnv(tableName))
			return false;
		boolean result = false;
		ArrayList<String> list = new ArrayList<String>();
		Cursor cur = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName
				+ " WHERE " + indexedColumn + " = ?",
				new String[] { String.valueOf(indexedValue) });
		try {
			if (cur.getCount() == 0) {
				result = true;
				cur.close();
			} else {
				cur.close();
				return result;
			}
		} catch (SQLiteException sqlException) {
			cur.close();
			return result;
		}
		return result;
	}

	/******************************************
	 * description:查询表的所有信息
	 * 
	 * @category(属性):
	 * @param tableName
	 * @param columns
	 * @return ArrayList<String>
	 ******************************************/
	public ArrayList<String> selectBycolumns(String tableName, String[] columns) {
		// Flattens the requested columns row by row: columns {a,b} over 3 rows give a1, b1, a2,
		// b2, a3, b3.
		if (!CheckDatabaseEnv(tableName))
			return null;
		ArrayList<String> list = new ArrayList<String>();
		Cursor cur = mSQLiteDatabase.query(tableName, columns, null, null,
				null, null, null);
		try {
			while (cur.moveToNext()) {
				for (int i = 0; i < columns.length; i++) {
					list.add(cur.getString(cur.getColumnIndex(columns[i])));
				}
			}

			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return list;
	}

	public String selectLastValueBycolumn(String tableName, String column) {
		if (!CheckDatabaseEnv(tableName))
			return null;
		String value = null;
		Cursor cur = mSQLiteDatabase.query(tableName, new String[] { column },
				null, null, null, null, null);
		try {
			// Every row is scanned and the last value read is kept; an empty table returns null.
			while (cur.moveToNext()) {
				value = cur.getString(cur.getColumnIndex(column));
			}
			cur.close();
		} catch (SQLiteException sqlException) {
			cur.close();
		}
		return value;
	}

	public void deleteValue(String tableName, String column, Object value) {
		// Deletes every row whose column equals String.valueOf(value); a missing table or a failed
		// statement changes nothing and reports nothing.
		if (!CheckDatabaseEnv(tableName) || column == null || value == null)
			return;
		try {
			String deleteSQL = "DELETE FROM " + tableName + " WHERE " + column
					+ " = ?";
			mSQLiteDatabase.execSQL(deleteSQL, new Object[] { String.valueOf(value) });
		} catch (SQLiteException sqlException) {
			;
		}
	}

	/**
	 * description:根据条件删除数据
	 * 
	 * @param tableName
	 * @param column
	 *            多个删除属性
	 * @param value
	 *            多个删除的属性值，与属性一一对应
	 * @return boolean [参数说明]
	 */
	public boolean deleteValue(String tableName, String[] column, Object[] value) {
		if (!CheckDatabaseEnv(tableName) || column == null || value == null
				|| column.length != value.length)
			return false;
		try {
			String condition = "";
			Object[] args = new Object[value.length];
			// Builds " a = ?  and b = ? " with bound arguments, so all pairs must match for a row
			// to be deleted.
			for (int i = 0; i < column.length; i++) {
				if (i == 0) {
					condition += " " + column[i] + " = ? ";
				} else {
					condition += " and " + column[i] + " = ? ";
				}
				args[i] = String.valueOf(value[i]);
			}
			String deleteSQL = "DELETE FROM " + tableName + " WHERE "
					+ condition;
			mSQLiteDatabase.execSQL(deleteSQL, args);
			// True means the statement ran, even if it deleted no rows; empty arrays leave "WHERE
			// " with no condition, which fails and returns false.
			return true;
		} catch (SQLiteException sqlException) {
			;
			return false;
		}
	}

	public void clearTable(String tableName) {
		if (!CheckDatabase(tableName))
			return;
		try {
			// Removes all rows but keeps the table and its cache entry, so later inserts need no
			// new creatTable call.
			mSQLiteDatabase.execSQL("DELETE FROM " + tableName);
		} catch (SQLiteException sqlException) {
			;
		}
	}
}
