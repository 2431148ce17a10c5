/*
 * Maps plain Java objects to database tables by reflection, naming each table after the object's
 * simple class name and each column after a field, and hands the SQL work to the DBBase singleton.
 * Each write method clears shared state with init, stores a sample object, asks DBAssist for its
 * ordered fields in fds, creates the table if it is missing, then reads each field's value and
 * type into parallel arrays for an insert. Three column layouts are built from fds: the first
 * field as primary key; an autoincrement _id in place of the first field; or that same _id layout
 * with the first field left out of the insert. Batches of more than ten items are wrapped in a
 * DBBase transaction. Several read methods instantiate the class through its no-argument
 * constructor only to learn the table name.
 */
package database;

import android.provider.BaseColumns;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance whose fields hold per-call working state; the synchronized methods stop one
 * call from overwriting another's fds, columns and tableName midway, while the unsynchronized ones
 * only forward to DBBase and never touch those fields.
 */
public class DBManager {

	/**
	 * Set by getTableName() and read by the inserts, deletes and clears that use the class-derived
	 * table name.
	 */
	private String tableName=null;
	/**
	 * Column names in the same order as the values arrays, rebuilt by getColumns, getIncreColumns
	 * or getNoIdColumns before each insert.
	 */
	private  String[] columns=null;
	/**
	 * Sample object whose class supplies the table name and the field list.
	 */
	private Object object;
	private static DBManager dbManager;
	/**
	 * Fields of the sample object's class in the order DBAssist.sortProperty returns; index 0 is
	 * the field used as primary key or replaced by _id.
	 */
	private Field[] fds;

	private DBManager(){};

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static DBManager getInstance() {

		if (dbManager == null) {
			dbManager = new DBManager();
		}
		return dbManager;
	}

	/**
	 * Because object is reset to null here, the identity check in each write method always passes,
	 * so fds is recomputed from the argument's class on every call.
	 */
	private void init(){
		tableName=null;
		columns=null;
		fds=null;
		object=null;
	}

	/**
	 * Forwards to DBBase; callers pair it with endTransaction.
	 */
	public void beginTransaction(){
		DBBase .getInstance() .beginTransaction();
	}

	public void endTransaction(){
		DBBase .getInstance() .endTransaction();
	}


	/**
	 * Inserts one object into the table named after its class, with the first field as primary
	 * key; returns false for null input or a class with no fields.
	 */
	public   synchronized boolean updateValue(Object obj) {

		init();
		boolean flag = false;
		if (obj != null) {
			if (this.object != obj) {
				this.object = obj;
				fds = DBAssist.sortProperty(this.object.getClass());
			}
			// getTableName also sets the tableName field that the insert below uses.
			if (!DBBase .getInstance() .tableIsExist(getTableName())) {
				creatTable();
			}
			if (fds != null && fds.length > 0) {

				// values[i] and valuesType[i] line up with columns[i]: fields {id, name} give
				// columns {id, name} and values {obj.id, obj.name}.
				Object[] values = new Object[fds.length];
				String[] valuesType = new String[fds.length];

				for (int i = 0; i < fds.length; i++) {
					if (fds[i] != null) {
						values[i] = DBAssist.getAttriValue(fds[i], this.object);
						valuesType[i] = DBAssist.checkType(fds[i].getType());
					}
				}
				if (values != null) {
					// columns must be rebuilt here because init cleared it, and creatTable only
					// fills it when the table did not exist yet.
					getColumns();
					getTableName();
					DBBase .getInstance() .insertValue(tableName, columns, values, valuesType);
					flag = true;
				}

			}
		}
		return flag;
	}

	/**
	 * Same as the single-object insert but into a caller-named table, with fields taken from the
	 * Field[] overload of sortProperty.
	 */
	public  synchronized boolean updateValue(String _tableName, Object obj) {

		init();
		boolean flag = false;
		if (obj != null) {
			if (object != obj) {
				object = obj;
				fds = DBAssist.sortProperty(object.getClass().getDeclaredFields());
			}

			if (!DBBase .getInstance() .tableIsExist(_tableName)) {
				creatTable(_tableName);
			}

			if (fds != null && fds.length > 0) {

				Object[] values = new Object[fds.length];
				String[] valuesType = new String[fds.length];

				for (int i = 0; i < fds.length; i++) {
					if (fds[i] != null) {
						values[i] = DBAssist.getAttriValue(fds[i], object);
						valuesType[i] = DBAssist.checkType(fds[i].getType());
					}
				}

				if (values != null) {
					getColumns();
					DBBase .getInstance() .insertValue(_tableName, columns, values, valuesType);
					flag = true;
				}

			}
		}
		return flag;
	}

	/**
	 * Inserts every element using the first element's class for table name and fields, so all
	 * elements are expected to share that class.
	 */
	public synchronized boolean updateValue(ArrayList<Object> list) {

		init();
		boolean flag = false;
		if (list != null && list.size() > 0) {

			if (object != list.get(0)) {
				object = list.get(0);
				fds = DBAssist.sortProperty(object.getClass());
			}

			if (!DBBase .getInstance() .tableIsExist(getTableName())) {
				creatTable();
			}

			// Columns and table name are computed once and reused for every element.
			getColumns();
			getTableName();

			// More than ten items go inside one transaction; ten or fewer are inserted call by
			// call.
			if (list.size() > 10) {
				DBBase .getInstance() .beginTransaction();
			}
			for (int i2 = 0; i2 < list.size(); i2++) {
				if (fds != null && fds.length > 0) {

					Object[] values = new Object[fds.length];
					String[] valuesType = new String[fds.length];

					for (int i = 0; i < fds.length; i++) {
						if (fds[i] != null) {
							values[i] = DBAssist.getAttriValue(fds[i], list.get(i2));
							valuesType[i] = DBAssist.checkType(fds[i].getType());
						}
					}
					if(values != null){
						try {
							DBBase .getInstance() .insertValue(this.tableName, columns, values, valuesType);
						}catch(NullPointerException e){
							if (list.size() > 10) {
								DBBase .getInstance() .endTransaction();
							}
							return false;
						}
					}	
				}
			}
			if (list.size() > 10) {
				DBBase .getInstance() .endTransaction();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Named-table variant of the list insert; exceptions from DBBase are not caught here.
	 */
	public synchronized boolean updateValue(String _tableName, ArrayList<Object> list) {

		init();
		boolean flag = false;
		if (list != null && list.size() > 0) {

			if (object != list.get(0)) {
				object = list.get(0);
				fds = DBAssist.sortProperty(object.getClass().getDeclaredFields());
			}

			if (!DBBase .getInstance() .tableIsExist(_tableName)) {
				creatTable(_tableName);
			}

			getColumns();

			if (list.size() > 10) {
				DBBase .getInstance() .beginTransaction();
			}
			for (int i2 = 0; i2 < list.size(); i2++) {
				if (fds != null && fds.length > 0) {

					Object[] values = new Object[fds.length];
					String[] valuesType = new String[fds.length];

					for (int i = 0; i < fds.length; i++) {
						if (fds[i] != null) {
							values[i] = DBAssist.getAttriValue(fds[i], list.get(i2));
							valuesType[i] = DBAssist.checkType(fds[i].getType());
						}
					}
					if (values != null) {
						DBBase .getInstance() .insertValue(_tableName, columns, values, valuesType);
					}
				}
			}
			if (list.size() > 10) {
				DBBase .getInstance() .endTransaction();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Inserts into a table whose _id column is filled by the database: fds[0] is skipped, so each
	 * row supplies fds.length-1 values.
	 */
	public synchronized boolean updateValue(String _tableName, List<Object> list) {

		init();
		boolean flag = false;
		if (list != null && list.size() > 0) {

			if (object != list.get(0)) {
				object = list.get(0);
				fds = DBAssist.sortProperty(object.getClass());
			}

			if (!DBBase .getInstance() .tableIsExist(_tableName)) {
				// The flagged creatTable builds the autoincrement _id layout.
				creatTable(_tableName,true);
			}

			if (list.size() > 10) {
				DBBase .getInstance() .beginTransaction();
			}
			for (int i2 = 0; i2 < list.size(); i2++) {
				if (fds != null && fds.length > 0) {

					// Values shift down by one: fds {id, name, age} give values {name, age}, with
					// field i stored at i-1.
					Object[] values = new Object[fds.length-1];
					String[] valuesType = new String[fds.length];

					// the first field is the auto-increment id and is skipped
					for (int i = 0; i < fds.length; i++) {
						if (fds[i] != null && i != 0) {
							values[i-1] = DBAssist.getAttriValue(fds[i], list.get(i2));
							valuesType[i-1] = DBAssist.checkType(fds[i].getType());
						}
					}
					if(values != null){
						// getNoIdColumns drops the first field so columns matches values; it
						// yields the same result on every element.
						getNoIdColumns();
						DBBase .getInstance() .onlyInsertValue(_tableName, columns, values, valuesType,true);
					}	
				}
			}
			if (list.size() > 10) {
				DBBase .getInstance() .endTransaction();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * began records whether a transaction is open so the catch can end it; any exception makes the
	 * method return false.
	 */
	public synchronized boolean updateValue(String _tableName, Object[] list) {

		boolean flag = false;
		boolean began = false;
		try{

			init();

			if (list != null && list.length > 0) {

				if (object != list[0]) {
					object = list[0];
					fds = DBAssist.sortProperty(object.getClass());
				}

				if (!DBBase .getInstance() .tableIsExist(_tableName)) {
					creatTable(_tableName,true);
				}
				// Columns are computed once before the loop, without _id, to match the shifted
				// values.
				getNoIdColumns();

				if (list.length > 10) {
					DBBase .getInstance() .beginTransaction();
					began = true;
				}
				for (int i2 = 0; i2 < list.length; i2++) {
					if (fds != null && fds.length > 0) {

						Object[] values = new Object[fds.length - 1];
						String[] valuesType = new String[fds.length];

						// the first field is the auto-increment id and is skipped
						for (int i = 0; i < fds.length; i++) {
							if (fds[i] != null && i != 0) {
								values[i-1] = DBAssist.getAttriValue(fds[i], list[i2]);
								valuesType[i-1] = DBAssist.checkType(fds[i].getType());
							}
						}
						if(values != null){
							DBBase .getInstance() .onlyInsertValue(_tableName, columns, values, valuesType,true);
						}	
					}
				}
				if (list.length > 10) {
					// began is cleared before ending, so the catch does not end the transaction a
					// second time if endTransaction itself throws.
					began = false;
					DBBase .getInstance() .endTransaction();
				}
				flag = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			if (began) {
				DBBase .getInstance() .endTransaction();
			}
		}
		return flag;
	}

	/**
	 * Writes one object with all its field values through insertValues, pairing the first value
	 * with the _id column; returns false for null input or a class with no fields.
	 */
	public  synchronized boolean updateValues(String _tableName, Object obj) {

		init();
		boolean flag = true;
		if (obj != null) {
			if (object != obj) {
				object = obj;
				fds = DBAssist.sortProperty(object.getClass());
			}

			if (!DBBase .getInstance() .tableIsExist(_tableName)) {
				creatTable(_tableName,true);
			}

			if (fds != null && fds.length > 0) {

				Object[] values = new Object[fds.length];
				String[] valuesType = new String[fds.length];

				for (int i = 0; i < fds.length; i++) {
					if (fds[i] != null) {
						values[i] = DBAssist.getAttriValue(fds[i], object);
						valuesType[i] = DBAssist.checkType(fds[i].getType());
					}
				}

				if (values != null) {
					// getIncreColumns sets columns[0] to _id and the rest to field names, the same
					// length as values.
					getIncreColumns();
					DBBase .getInstance() .insertValues(_tableName, columns, values, valuesType);
					flag = true;
				}else{
					flag=false;
				}

			}else{
				flag=false;
			}
		}else{
			flag=false;
		}
		return flag;
	}

	/**
	 * Inserts one object, leaving _id to the database, and returns the int from onlyInsertValue,
	 * or -1 when obj is null or its class has no fields.
	 */
	public synchronized int insertValues(String _tableName, Object obj) {

		int i=-1;
		init();
		if (obj != null) {
			if (object != obj) {
				object = obj;
				fds = DBAssist.sortProperty(object.getClass());
			}
			if (!DBBase .getInstance() .tableIsExist(_tableName)) {
				creatTable(_tableName,true);
			}
			if (fds != null && fds.length > 0) {

				Object[] values = new Object[fds.length-1];
				String[] valuesType = new String[fds.length];

				// the first field is the auto-increment id and is skipped
				for (int index = 0; index < fds.length; index++) {
					if (fds[index] != null && index != 0) {
						values[index-1] = DBAssist.getAttriValue(fds[index], object);
						valuesType[index-1] = DBAssist.checkType(fds[index].getType());
					}
				}
				if (values != null) {
					getNoIdColumns();

					i = DBBase .getInstance() .onlyInsertValue(_tableName, columns, values, valuesType,true);
				}
			}
		}
		return i;
	}

	/**
	 * List form of updateValues; returns true for any non-empty list and false only for null or
	 * empty input.
	 */
	public synchronized boolean updateValues(String _tableName, ArrayList<Object> list) {

		init();
		boolean flag = true;
		if (list != null && list.size() > 0) {

			if (object != list.get(0)) {
				object = list.get(0);
				fds = DBAssist.sortProperty(object.getClass());
			}

			if (!DBBase .getInstance() .tableIsExist(_tableName)) {
				creatTable(_tableName,true);
			}

			if (list.size() > 10) {
				DBBase .getInstance() .beginTransaction();
			}
			for (int i2 = 0; i2 < list.size(); i2++) {
				if (fds != null && fds.length > 0) {

					Object[] values = new Object[fds.length];
					String[] valuesType = new String[fds.length];

					for (int i = 0; i < fds.length; i++) {
						if (fds[i] != null) {
							values[i] = DBAssist.getAttriValue(fds[i], list.get(i2));
							valuesType[i] = DBAssist.checkType(fds[i].getType());
						}
					}
					if (values != null) {
						getIncreColumns();
						DBBase .getInstance() .insertValues(_tableName, columns, values, valuesType);
					}
				}
			}
			if (list.size() > 10) {
				DBBase .getInstance() .endTransaction();
			}
		}else{
			flag = false;
		}
		return flag;
	}

	/**
	 * Like the list form of updateValues, but each row goes to DBBase as a column-to-value map
	 * together with unIndexsColList.
	 */
	public synchronized boolean updateValues(String _tableName, List<Object> list,
											 List<String> unIndexsColList) {

		init();
		boolean flag = true;
		if (list != null && list.size() > 0) {

			if (object != list.get(0)) {
				object = list.get(0);
				fds = DBAssist.sortProperty(object.getClass());
			}

			if (!DBBase .getInstance() .tableIsExist(_tableName)) {
				creatTable(_tableName,true);
			}

			// Built once so that columns[i] names the column for fds[i] when i >= 1.
			getIncreColumns();
			// LinkedHashMap keeps insertion order, so map entries stay aligned with valuesType;
			// both are cleared and refilled for each element.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			List<String> valuesType = new ArrayList<String>();
			if (list.size() > 10) {
				DBBase .getInstance() .beginTransaction();
			}
			for (int i2 = 0; i2 < list.size(); i2++) {
				if (fds != null && fds.length > 0) {

					map.clear();
					valuesType.clear();
					for (int i = 0; i < fds.length; i++) {
						if (fds[i] != null) {

							if (i == 0) {

								// The first field's value goes under BaseColumns._ID, the _id
								// column created by getIncreColumns, typed INTEGER to match it.
								map.put(BaseColumns._ID,
										DBAssist.getAttriValue(fds[i], list.get(i2)));
								valuesType.add("INTEGER");

							} else {

								map.put(columns[i],
										DBAssist.getAttriValue(fds[i], list.get(i2)));
								valuesType.add(DBAssist.checkType(fds[i].getType()));

							}
						}
					}
					if (map != null) {
						DBBase .getInstance() .insertValues(_tableName, map, unIndexsColList,
								valuesType);
					}
				}
			}
			if (list.size() > 10) {
				DBBase .getInstance() .endTransaction();
			}
		}else{
			flag = false;
		}
		return flag;
	}


	/**
	 * Returns null for a blank table or column name or for a missing table; otherwise returns
	 * DBBase's result.
	 */
	public ArrayList<Object> selectAllByTerm(String tableName, Class<?> clazz, String columnName,
											 String columnValue) {

		ArrayList<Object> list = null;
		if (tableName != null && !tableName.isEmpty() && columnName != null && !columnName.isEmpty()) {

			if (DBBase .getInstance() .tableIsExist(tableName)) {
				list = DBBase .getInstance() .selectAllByTerm(tableName, clazz, columnName, columnValue);
			}
		}
		return list;
	}

	public Object[] selectArrayByTerm(String tableName, Class<?> clazz, String columnName,
									  String columnValue) {

		Object[] list = null;
		if (tableName != null && !tableName.isEmpty() && columnName != null && !columnName.isEmpty()) {

			if (DBBase .getInstance() .tableIsExist(tableName)) {
				list = DBBase .getInstance() .selectArrayByTerm(tableName, clazz, columnName, columnValue);
			}
		}
		return list;
	}

	/**
	 * Makes no table-existence check; null means a blank table name or empty column lists.
	 */
	public ArrayList<Object> selectAllByTerms(String tableName, Class<?> clazz,
											  List<String> columnNames, List<Object> columnValues) {

		ArrayList<Object> list = null;
		if (tableName != null && !tableName.isEmpty() && columnNames != null && columnNames.size() > 0
				&& columnValues != null && columnValues.size() > 0) {

			list = DBBase .getInstance() .selectAllByTerms(tableName, clazz, columnNames,
					columnValues);

		}
		return list;
	}


	/**
	 * The class needs a no-argument constructor; if instantiation throws, the exception is
	 * printed, tableName stays null and null is returned.
	 */
	public synchronized ArrayList<Object> selectAll(Class<?> clazz) {

		init();
		ArrayList<Object> list = null;
		// This local shadows the field, so the shared sample object is left untouched.
		Object object=null;
		String tableName=null;

		try {

			object = clazz.newInstance();
			tableName=getTableName(object);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		if (tableName!=null && DBBase .getInstance() .tableIsExist(tableName)) {
			list = DBBase .getInstance() .selectAll(tableName, clazz);
		}
		return list;
	}

	/**
	 * Logs which branch ran; returns null when the table does not exist.
	 */
	public synchronized ArrayList<Object> selectAllByTableName(String _tableName, Class<?> clazz) {

		init();
		ArrayList<Object> list = null;

		if (DBBase .getInstance() .tableIsExist(_tableName)) {
			Log.d("dbshi", "selectAllByTableName--1");
			list = DBBase .getInstance() .selectAll(_tableName, clazz);
		}else{
			Log.d("dbshi", "selectAllByTableName--2");
		}
		return list;
	}

	/**
	 * pageSize and pageNum must both be at least 1, otherwise null is returned before the class is
	 * instantiated.
	 */
	public synchronized ArrayList<Object> selectByPage(Class<?> clazz, int pageSize, int pageNum) {

		init();
		ArrayList<Object> list = null;
		Object object=null;
		String tableName=null;
		if (pageSize < 1 || pageNum < 1)
			return list;

		try {

			object = clazz.newInstance();
			tableName=getTableName(object);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		if (tableName!=null && DBBase .getInstance() .tableIsExist(tableName)) {
			list = DBBase .getInstance() .selectByPage(tableName, clazz, pageSize, pageNum);
		}
		return list;
	}

	/**
	 * Table name comes from a throwaway instance; null is returned if instantiation fails or the
	 * table does not exist.
	 */
	public synchronized Object selectLastObj(Class<?> clazz) {

		init();
		Object ob = null;
		Object object=null;
		String tableName=null;

		try {

			object = clazz.newInstance();
			tableName=getTableName(object);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}


		if (tableName!=null && DBBase .getInstance() .tableIsExist(tableName)) {
			ob = DBBase .getInstance() .selectLastObj(tableName, clazz);
		}
		return ob;
	}

	/**
	 * Same lookup as selectLastObj, but asks DBBase for the first row.
	 */
	public synchronized Object selectFirstObj(Class<?> clazz) {

		init();
		Object ob = null;
		Object object=null;
		String tableName=null;

		try {

			object = clazz.newInstance();
			tableName=getTableName(object);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}


		if (tableName!=null && DBBase .getInstance() .tableIsExist(tableName)) {
			ob = DBBase .getInstance() .selectFirstObj(tableName, clazz);
		}
		return ob;
	}


	/**
	 * Deletes rows matching the first field, in fds order, that has a non-null value: fields
	 * {id=null, name="a"} delete where name is "a".
	 */
	public   synchronized boolean deleteValue(Object obj) {

		init();
		boolean flag = false;
		if (obj != null) {
			if (object != obj) {
				object = obj;
				fds = DBAssist.sortProperty(object.getClass()
						.getDeclaredFields());
			}

			if (DBBase .getInstance() .tableIsExist(getTableName())) {

				if (fds != null && fds.length > 0) {

					Object value = null;
					String column = null;

					// the first field with a non-null value is used as the delete condition
					int i = 0;
					while (i < fds.length) {

						if (DBAssist.getAttriValue(fds[i], object) == null) {
							i++;
							continue;
						}

						if (fds[i] != null) {
							value = DBAssist.getAttriValue(fds[i], object);
							column = fds[i].getName();
						}
						break;
					}

					// If every field is null, nothing is deleted and false is returned.
					if (value != null && column != null) {
						getTableName();
						DBBase .getInstance() .deleteValue(tableName, column, value);
						flag = true;
					}
				}
			}
		}

		return flag;
	}

	/**
	 * Same first-non-null-field delete, but against a caller-named table.
	 */
	public   synchronized boolean deleteValue(Object obj,String tableName) {

		init();
		boolean flag = false;
		if (obj != null) {
			if (object != obj) {
				object = obj;
				fds = DBAssist.sortProperty(object.getClass()
						.getDeclaredFields());
			}

			if (DBBase .getInstance() .tableIsExist(tableName)) {

				if (fds != null && fds.length > 0) {

					Object value = null;
					String column = null;

					// the first field with a non-null value is used as the delete condition
					int i = 0;
					while (i < fds.length) {

						if (DBAssist.getAttriValue(fds[i], object) == null) {
							i++;
							continue;
						}

						if (fds[i] != null) {
							value = DBAssist.getAttriValue(fds[i], object);
							column = fds[i].getName();
						}
						break;
					}

					if (value != null && column != null) {
						DBBase .getInstance() .deleteValue(tableName, column, value);
						flag = true;
					}
				}
			}
		}

		return flag;
	}

	/**
	 * Empties the table named after clazz; the instance from the no-argument constructor only
	 * supplies that name.
	 */
	public synchronized void clearTable(Class<?> clazz){

		init();
		try {

			object=null;
			object = clazz.newInstance();
			getTableName();

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		if(DBBase .getInstance() .tableIsExist(tableName)){
			DBBase .getInstance() .clearTable(tableName);
		}

	}

	/**
	 * Not synchronized and uses no shared fields.
	 */
	public void clearTable(String _tableName){
		if(DBBase .getInstance() .tableIsExist(_tableName)){
			DBBase .getInstance() .clearTable(_tableName);
		}
	}


	/**
	 * Creates the class-named table with the first field as primary key; getColumns also refills
	 * columns as a side effect.
	 */
	private void creatTable() {

		if (getTableName() != null && !getTableName().isEmpty()
				&& getColumns() != null && !getColumns().isEmpty()) {
			DBBase .getInstance() .creatTable(getTableName(), getColumns());
		}
	}

	private void creatTable(String tableName) {

		if (tableName != null && !tableName.isEmpty() && getColumns() != null
				&& !getColumns().isEmpty()) {
			DBBase .getInstance() .creatTable(tableName, getColumns());
		}
	}


	/**
	 * Checks getColumns for a non-empty definition but creates with getIncreColumns, so columns
	 * ends up in the _id layout.
	 */
	private void creatTable(String tableName,boolean flag) {

		if (tableName != null && !tableName.isEmpty() && getColumns() != null
				&& !getColumns().isEmpty()) {

			DBBase .getInstance() .creatTable(tableName, getIncreColumns());

		}
	}

	/**
	 * Requires object to be set; stores its simple class name in tableName and returns it.
	 */
	private String getTableName() {

		tableName = object.getClass().getSimpleName();
		return tableName;
	}

	private String getTableName(Object object) {

		if(object == null){
			return null;
		}
		return object.getClass().getSimpleName();
	}

	/**
	 * Builds the column definition for table creation: fields {a, b} give "(a T PRIMARY KEY, b
	 * U)", where T and U come from DBAssist.checkType, and columns becomes {a, b}.
	 */
	private String getColumns() {

		String columsSql;
		columsSql = "(";
		columns = new String[fds.length];
		for (int i = 0; i < fds.length; i++) {

			columsSql += i == 0 ? fds[i].getName() + " "
					+ DBAssist.checkType(fds[i].getType()) + " PRIMARY KEY"
					: ", " + fds[i].getName() + " "
					+ DBAssist.checkType(fds[i].getType());

			columns[i] = fds[i].getName();
		}
		columsSql += ")";
		return columsSql;
	}

	/**
	 * The first field is replaced by an autoincrement _id: fields {id, name} give "(_id integer
	 * PRIMARY KEY autoincrement, name U)" and columns {_id, name}.
	 */
	private String getIncreColumns() {

		String columsSql;
		columsSql = "(_id" + " integer PRIMARY KEY autoincrement";
		columns = new String[fds.length];
		columns[0]="_id";

		for (int i = 1; i < fds.length; i++) {

			columsSql += ", " + fds[i].getName() + " "
					+ DBAssist.checkType(fds[i].getType());
			columns[i] = fds[i].getName();
		}
		columsSql += ")";
		return columsSql;
	}
	
	/**
	 * Same SQL as getIncreColumns, but columns leaves out _id and has fds.length-1 entries, e.g.
	 * {name} for fields {id, name}, matching inserts where the database fills _id.
	 */
	private String getNoIdColumns() {

		String columsSql;
		columsSql = "(_id" + " integer PRIMARY KEY autoincrement";
		columns = new String[fds.length-1];

		for (int i = 1; i < fds.length; i++) {

			columsSql += ", " + fds[i].getName() + " "
					+ DBAssist.checkType(fds[i].getType());
			columns[i-1] = fds[i].getName();
		}
		columsSql += ")";
		return columsSql;
	}

}
