package com.ibm.mce.sdk.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.mce.sdk.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An abstract class for creating a sqlite database and accessing the data in it.
 * 
 * The database, its tables and their columns are described by a Database.DatabaseTemplate that is
 * built from the subclass. Data is accessed through ClassAccess subclasses (one per table) and
 * ResultAccess subclasses (for custom result sets), whose generic type argument selects the
 * template class.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper
{
    public static final String COLUMN_TYPE_FLOAT = "FLOAT";
    
    public static final String COLUMN_TYPE_INTEGER = "INTEGER";
    
    public static final String COLUMN_TYPE_TEXT = "TEXT";
    
    public static final String TAG = "DatabaseHelper";
    
    /**
     * registry of Database.DatabaseTemplate per DatabaseHelper child classes
     */
    public static final Map<Class, Database.DatabaseTemplate> DATABASE_TEMPLATE_REGISTRY = new HashMap<Class, Database.DatabaseTemplate>();
    
    /**
     * registry of all type templates to be used for the db
     */
    public static final Map<Class, TypeTemplate> TYPE_TEMPLATES_REGISTRY = new HashMap<Class, TypeTemplate>();
    
    /**
     * registry of ClassAccess per DatabaseHelper child object
     */
    public Map<Class, ClassAccess> classAccessRegistry = new HashMap<Class, ClassAccess>();
    
    /**
     * registry of ResultAccess per DatabaseHelper child object
     */
    public Map<Class, ResultAccess> resultAccessRegistry = new HashMap<Class, ResultAccess>();
    
    public Database.DatabaseTemplate template;
    
    /**
     * The template describes the database, the tables within and how columns are associated with
     * classes (the latter is called TypeTemplate).
     */
    @SuppressWarnings("rawtypes")
    public DatabaseHelper(Context context, Class callerClass)
    {
        // getTemplate is static and memoised, so the name and version given to SQLiteOpenHelper
        // and the template kept in this object are all the same instance for a given caller class.
        super(context, getTemplate(callerClass).getName(), null, getTemplate(callerClass).getVersion());
        this.template = getTemplate(callerClass);
    }
    
    /**
     * Creates an object of the given class and fills its fields from the current cursor row.
     */
    public static Object createObjectFromRowData(Cursor resultSet, Database.RowTemplate rowTemplate, Class clazz)
    {
        try
        {
            int columnIndex;
            // The target class needs an accessible no-argument constructor; if it has none, the
            // exception is logged and null is returned, and callers then skip the row.
            Object obj = clazz.newInstance();
            
            for (Database.ColumnTemplate column : rowTemplate.getColumns())
            {
                // Every column in the row template must appear in the cursor; a missing column
                // throws IllegalArgumentException, which is not caught here.
                columnIndex = resultSet.getColumnIndexOrThrow(column.getName());
                int columnType = resultSet.getType(columnIndex);
                
                Object value = null;
                Database.ColumnTemplate.FieldType fieldType = column.getFieldType();
                // A SQL NULL, and any BLOB, matches none of these cases and leaves value null, so
                // the field is set to null; a primitive field keeps its default instead.
                switch (columnType)
                {
                case Cursor.FIELD_TYPE_STRING:
                    String text = resultSet.getString(columnIndex);
                    value = text;
                    break;
                
                case Cursor.FIELD_TYPE_INTEGER:
                    Long lnumber = resultSet.getLong(columnIndex);
                    if (fieldType == Database.ColumnTemplate.FieldType.BOOLEAN)
                    {
                        // Booleans are stored as 0/1 (see ClassAccess.add), so only exactly 1
                        // reads back as true; a stored 2 reads back as false.
                        boolean boolValue = lnumber == 1;
                        value = boolValue;
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.BYTE)
                    {
                        // Narrowing keeps only the low bits: a stored 300 comes back as byte 44
                        // and a stored 70000 as short 4464. Values written through add never go
                        // out of range.
                        byte bValue = lnumber.byteValue();
                        value = bValue;
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.SHORT)
                    {
                        short sValue = lnumber.shortValue();
                        value = sValue;
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.INTEGER)
                    {
                        int iValue = lnumber.intValue();
                        value = iValue;
                    }
                    else
                    {
                        // LONG, NUMBER and any other field type receive the boxed Long unchanged.
                        value = lnumber;
                    }
                    break;
                
                case Cursor.FIELD_TYPE_FLOAT:
                    // DOUBLE fields are read as double, so they keep their full precision.
                    Float fnumber = resultSet.getFloat(columnIndex);
                    Object fValue = fnumber;
                    if (fieldType == Database.ColumnTemplate.FieldType.DOUBLE)
                    {
                        fValue = resultSet.getDouble(columnIndex);
                    }
                    value = fValue;
                    break;
                }
                
                // convert the db value through the column's type template
                if (value != null && column.getTypeTemplate() != null)
                {
                    // The converter receives the value already narrowed to the field type. This is
                    // why getField().set is given the converted object and not the raw column
                    // value.
                    value = column.getTypeTemplate().fromDbValue(value);
                }

                Logger.d(TAG, "Set field: " + column.getName() + ", " + columnIndex + ", " + fieldType + ", " + columnType + ", " + value + (value != null ? ", " + value.getClass() : ""));
                // Field.set unboxes for primitive fields, so the boxed type chosen above must
                // match the field type exactly.
                if (value != null || !column.getField().getType().isPrimitive())
                {
                    column.getField().set(obj, value);
                }
            }
            
            return obj;
        }
        catch (InstantiationException e)
        {
            Logger.e(TAG, "Failed to generate object from db data", e);
        }
        catch (IllegalAccessException e)
        {
            Logger.e(TAG, "Failed to generate object from db data", e);
        }
        
        return null;
    }
    
    /**
     * Return the cached DatabaseTemplate for the caller class, creating it on first use.
     * 
     * @param callerClass
     * @return
     */
    public static Database.DatabaseTemplate getTemplate(Class callerClass)
    {
        // Templates are built once per helper subclass and shared across all its instances. The
        // lock keeps two threads from each building one.
        synchronized (DATABASE_TEMPLATE_REGISTRY)
        {
            Database.DatabaseTemplate result = DATABASE_TEMPLATE_REGISTRY.get(callerClass);
            if (result == null)
            {
                result = new Database.DatabaseTemplate(callerClass);
                DATABASE_TEMPLATE_REGISTRY.put(callerClass, result);
            }
            
            return result;
        }
    }
    
    /**
     * Return the cached TypeTemplate instance of the given class, creating it on first use.
     * 
     * @param typeTemplateClass
     * @return
     */
    public static TypeTemplate getTypeTemplate(Class<? extends TypeTemplate> typeTemplateClass)
    {
        synchronized (TYPE_TEMPLATES_REGISTRY)
        {
            TypeTemplate result = TYPE_TEMPLATES_REGISTRY.get(typeTemplateClass);
            if (result == null)
            {
                try
                {
                    // The type template needs a public no-argument constructor. If creation fails,
                    // null is returned and nothing is cached, so the next call tries again.
                    result = typeTemplateClass.newInstance();
                    TYPE_TEMPLATES_REGISTRY.put(typeTemplateClass, result);
                }
                catch (InstantiationException e)
                {
                    Logger.e(TAG, "Failed to create type template " + typeTemplateClass, e);
                }
                catch (IllegalAccessException e)
                {
                    Logger.e(TAG, "Failed to create type template " + typeTemplateClass, e);
                }
            }
            
            return result;
        }
    }
    
    /**
     * A commodity function for starting a transaction on the writable database.
     */
    public void beginTransaction()
    {
        getWritableDatabase().beginTransaction();
    }
    
    /**
     * Creates the table described by the table template, followed by its column indexes.
     */
    public void createTable(SQLiteDatabase db, Database.TableTemplate tableTemplate)
    {
        StringBuilder sql = new StringBuilder();
        
        // Names are double-quoted so that table and column names that are SQL keywords or contain
        // hyphens still parse.
        sql.append("CREATE TABLE IF NOT EXISTS \"");
        sql.append(tableTemplate.getName());
        sql.append("\"");
        sql.append(" (");
        
        List<Database.ColumnTemplate> columns = tableTemplate.getColumns();
        for (int i = 0; i < columns.size(); i++)
        {
            Database.ColumnTemplate column = columns.get(i);
            sql.append("\"").append(column.getName()).append("\"").append(" ").append(column.getType());
            
            if (column.isPrimaryKey())
            {
                sql.append(" PRIMARY KEY");
            }
            
            if (column.isNotNull())
            {
                sql.append(" NOT NULL");
            }
            
            // The comma goes between columns only, never after the last one. An empty column list
            // would produce "()" and execSQL would fail.
            if (i < (columns.size() - 1))
            {
                sql.append(", ");
            }
        }
        
        sql.append(");");
        Logger.d(TAG, "SQL: create table " + tableTemplate.getName() + ": " + sql);
        
        db.execSQL(sql.toString());
        
        // create indexes
        for (Database.ColumnTemplate column : columns)
        {
            String index = column.getIndex();
            // Only the literal "none" skips the index. Any other value, null included, creates an
            // index.
            if ("none".equals(index))
            {
                continue;
            }
            
            sql = new StringBuilder();
            
            sql.append("CREATE INDEX IF NOT EXISTS ");
            // The index name follows the pattern "<table>-<column>-idx", so each column has at
            // most one index and IF NOT EXISTS makes a rerun a no-op.
            sql.append("\"").append(tableTemplate.getName()).append("-").append(column.getName()).append("-idx\"");
            sql.append(" ON ");
            sql.append("\"").append(tableTemplate.getName()).append("\"");
            sql.append(" (");
            sql.append("\"").append(column.getName()).append("\"");
            
            // Only ASC and DESC are added as a sort order; any other value gives a plain index.
            if ("ASC".equals(index) || "DESC".equals(index))
            {
                sql.append(" ").append(index);
            }
            
            sql.append(");");
            
            Logger.d(TAG, "SQL: create index for " + tableTemplate.getName() + "." + column.getName() + ": "
                    + sql);
            
            db.execSQL(sql.toString());
        }
    }
    
    /**
     * A commodity functiui to be used after beginTransaction
     */
    public void endTransaction()
    {
        getWritableDatabase().endTransaction();
    }
    
    /**
     * This is a commodity class for the user to access an object per table
     * 
     * @param classClass
     * @return
     */
    @SuppressWarnings("unchecked")
    public ClassAccess getClassAccess(Class<? extends ClassAccess> classClass)
    {
        // The registry is per helper instance, so each ClassAccess subclass is created once per
        // helper and reused.
        synchronized (classAccessRegistry)
        {
            ClassAccess access = classAccessRegistry.get(classClass);
            if (access == null)
            {
                try
                {
                    // The ClassAccess subclass must declare a public (DatabaseHelper,
                    // TableTemplate) constructor, or getConstructor fails.
                    Constructor constructor = classClass.getConstructor(DatabaseHelper.class, Database.TableTemplate.class);
                    // The subclass must extend ClassAccess directly with a concrete type argument,
                    // such as ClassAccess<Foo>. Otherwise this cast or the one below throws
                    // ClassCastException, which is not caught.
                    ParameterizedType superClass = (ParameterizedType) classClass.getGenericSuperclass();
                    Class templateClass = (Class) superClass.getActualTypeArguments()[0];
                    Logger.d(TAG, "Template class is: " + templateClass);
                    // The type argument selects the table template. Any reflective failure leaves
                    // access null, which is returned without being cached.
                    access = (ClassAccess) constructor.newInstance(this, template.getTableTemplate(templateClass));
                    classAccessRegistry.put(classClass, access);
                }
                catch (InstantiationException e)
                {
                    Logger.e(TAG, "Failed to create class access " + classClass.getName(), e);
                }
                catch (IllegalAccessException e)
                {
                    Logger.e(TAG, "Failed to create class access " + classClass.getName(), e);
                }
                catch (NoSuchMethodException e)
                {
                    Logger.e(TAG, "Failed to create class access " + classClass.getName(), e);
                }
                catch (InvocationTargetException e)
                {
                    Logger.e(TAG, "Failed to create class access " + classClass.getName(), e);
                }
            }
            
            return access;
        }
    }
    
    /**
     * Runs a raw query and returns the first column of the first row as a number (0 if there is
     * no numeric result).
     * 
     * @param sql
     * @param selectionArgs
     * @return
     */
    public Number getNumericResult(String sql, String[] selectionArgs)
    {
        Cursor resultCursor = getReadableDatabase().rawQuery(sql, selectionArgs);
        // No rows gives the Integer 0, not a Long, so callers should read the result through the
        // Number methods.
        if (resultCursor.getCount() == 0)
        {
            resultCursor.close();
            return 0;
        }
        
        resultCursor.moveToNext();
        
        // A NULL, text or blob first cell also gives 0; for example MAX over an empty table
        // returns NULL and so yields 0.
        int columnType = resultCursor.getType(0);
        switch (columnType)
        {
        case Cursor.FIELD_TYPE_INTEGER:
            Long value = resultCursor.getLong(0);
            resultCursor.close();
            return value;
        
        case Cursor.FIELD_TYPE_FLOAT:
            Double dvalue = resultCursor.getDouble(0);
            resultCursor.close();
            return dvalue;
        }
        
        resultCursor.close();
        return 0;
    }
    
    /**
     * This is a commodity class for the user to access the result of a query result set. The
     * generic type argument of the ResultAccess subclass selects the result row template.
     * 
     * @param resultAccessClass
     * @return
     */
    @SuppressWarnings("unchecked")
    public ResultAccess getResultAccess(Class<? extends ResultAccess> resultAccessClass)
    {
        synchronized (resultAccessRegistry)
        {
            ResultAccess access = resultAccessRegistry.get(resultAccessClass);
            if (access == null)
            {
                try
                {
                    // The ResultAccess subclass must declare a public (DatabaseHelper,
                    // RowTemplate) constructor.
                    Constructor constructor = resultAccessClass.getConstructor(DatabaseHelper.class, Database.RowTemplate.class);
                    // As with getClassAccess, the type argument must be given directly on the
                    // superclass, or the casts throw.
                    ParameterizedType superClass = (ParameterizedType) resultAccessClass.getGenericSuperclass();
                    Class templateClass = (Class) superClass.getActualTypeArguments()[0];
                    Database.RowTemplate template = this.template.getResultRowTemplate(templateClass);
                    Logger.d(TAG, "Template class is: " + templateClass + ", template is " + template);
                    access = (ResultAccess) constructor.newInstance(this, template);
                    resultAccessRegistry.put(resultAccessClass, access);
                }
                catch (InstantiationException e)
                {
                    Logger.e(TAG, "Failed to create result access " + resultAccessClass.getName(), e);
                }
                catch (IllegalAccessException e)
                {
                    Logger.e(TAG, "Failed to create result access " + resultAccessClass.getName(), e);
                }
                catch (NoSuchMethodException e)
                {
                    Logger.e(TAG, "Failed to create result access " + resultAccessClass.getName(), e);
                }
                catch (InvocationTargetException e)
                {
                    Logger.e(TAG, "Failed to create result access " + resultAccessClass.getName(), e);
                }
            }
            
            return access;
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every statement uses IF NOT EXISTS, so running this on an existing database only adds
        // what is missing.
        for (Database.TableTemplate table : template.getTables())
        {
            createTable(db, table);
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // create any tables and indexes that do not exist yet
        onCreate(db);
    }
    
    /**
     * A commodity function for marking the current transaction as successful.
     */
    public void setTransactionSuccessful()
    {
        // Marks the transaction on the writable database so that endTransaction commits it instead
        // of rolling back.
        getWritableDatabase().setTransactionSuccessful();
    }
    
    /**
     * Internal interface to describes a type template.
     *
     * @param <T> Daata type
     * @param <V> Converted database data type
     *
     */
    public static interface TypeTemplate<T, V>
    {
        /**
         * Get the sqlite3 data type
         * 
         * @return
         */
        public String getColumnType();
        
        /**
         * Converts the object type (T) to the database type (V)
         * 
         * @param obj
         * @return
         */
        public V toDbValue(T obj);
        
        /**
         * Converts the database type (V) to the object type (T)
         * 
         * @param dbValue
         * @return
         */
        public T fromDbValue(V dbValue);
        
        /**
         * A helper class for not having the implement this methods.
         */
    	public class EmptyTypeTemplate implements TypeTemplate<Object, Object>
    	{
    		@Override
    		public String getColumnType()
    		{
    			return null;
    		}
    		
			@Override
			public Object toDbValue(Object obj)
			{
				return null;
			}

			@Override
			public Object fromDbValue(Object dbValue)
			{
				return null;
			}
    	}
    }
    
    /**
     * A commodity class that assist in accessing the database tables.
     * 
     * @param <T>
     */
    public static class ClassAccess<T>
    {
        public DatabaseHelper databaseHelper;
        
        public Database.TableTemplate template;
        
        public ClassAccess(DatabaseHelper databaseHelper, Database.TableTemplate template)
        {
            this.databaseHelper = databaseHelper;
            this.template = template;
        }
        
        /**
         * Add a sqlite row filled with the data of the object.
         * 
         * @param obj
         */
        public void add(T obj)
        {
            Logger.d(TAG, "Adding to db: " + obj);
            
            final ContentValues values = new ContentValues();
            
            // Each column is read from the object's field by reflection. The column names must
            // match those in the table template.
            for (Database.ColumnTemplate col : template.getColumns())
            {
                Database.ColumnTemplate.FieldType fieldType = col.getFieldType();
                try
                {
                    Object value = col.getField().get(obj);
                    if (value == null)
                    {
                        // A null field is stored as SQL NULL whether or not a type template is
                        // set.
                        values.putNull(col.getName());
                    }
                    else if (col.getTypeTemplate() != null)
                    {
                    	// A converter returning null stores NULL. continue skips the remaining
                    	// branches for this column only.
                    	Object dbValue = col.getTypeTemplate().toDbValue(value);
						if (dbValue == null)
						{
							values.putNull(col.getName());
							continue;
						}
						
                    	String columnType = col.getTypeTemplate().getColumnType();
                    	// The type template's column type decides how the converted value is
                    	// stored. INTEGER requires a Number and stores it as a long.
                    	if (COLUMN_TYPE_INTEGER.equals(columnType))
                    	{
                    		values.put(col.getName(), ((Number) dbValue).longValue());
                    	}
                    	else if (COLUMN_TYPE_FLOAT.equals(columnType))
                    	{
                    		// A float result is kept as float; every other Number is stored as
                    		// double.
                    		if (dbValue.getClass().equals(Float.class)
                    		|| dbValue.getClass().equals(float.class))
                    		{
                                values.put(col.getName(), ((Number) dbValue).floatValue());
                    		}
                    		else
                    		{
                    			values.put(col.getName(), ((Number) dbValue).doubleValue());
                    		}
                    	}
                    	else if (COLUMN_TYPE_TEXT.equals(columnType))
                    	{
                    		values.put(col.getName(), String.valueOf(dbValue));
                    	}
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.BOOLEAN)
                    {
                        // Booleans are stored as 1/0, which createObjectFromRowData reads back.
                        int intValue = (boolean) value ? 1 : 0;
                        values.put(col.getName(), intValue);
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.BYTE)
                    {
                        values.put(col.getName(), (Byte) value);
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.SHORT)
                    {
                        values.put(col.getName(), (Short) value);
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.INTEGER)
                    {
                        values.put(col.getName(), (Integer) value);
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.LONG)
                    {
                        values.put(col.getName(), (Long) value);
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.FLOAT)
                    {
                        values.put(col.getName(), (Float) value);
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.DOUBLE)
                    {
                        values.put(col.getName(), (Double) value);
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.STRING)
                    {
                        values.put(col.getName(), (String) value);
                    }
                    else if (fieldType == Database.ColumnTemplate.FieldType.NUMBER)
                    {
                        // Without a type template, the column's declared type decides how
                        // the number is stored.
                        String columnType = col.getType();
                    	if (COLUMN_TYPE_INTEGER.equals(columnType))
                    	{
                    		values.put(col.getName(), ((Number) value).longValue());
                    	}
                    	else if (COLUMN_TYPE_FLOAT.equals(columnType))
                    	{
                    		values.put(col.getName(), ((Number) value).floatValue());
                    	}
                    }
                }
                catch (IllegalAccessException ex)
                {
                }
            }
            
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // The insert result is only logged. The -1 that SQLiteDatabase.insert returns on
            // failure, such as a primary key conflict, is not reported to the caller.
            long id = db.insert(template.getName(), null, values);
            Logger.d(TAG, "Insert for " + template.getName() + ": " + values + " -> " + id);
        }
        
        /**
         * Delete a sqlite row from the table in the db
         */
        public int delete(TableSelectionBuilder builder)
        {
            return delete(builder.getSelection(), builder.getSelectionArgs());
        }
        
        /**
         * Delete all the rows of the table in the db.
         */
        public void deleteAll()
        {
            // A null selection deletes every row.
            delete((String) null, (String[]) null);
        }
        
        /**
         * Delete the corresponding db rows for the rows with ids.
         */
        public int deleteByIds(List<Object> key)
        {
            // Each id is deleted separately and the counts are summed, for example 3 ids matching
            // 1, 0 and 1 rows give 2.
            int count = 0;
            for (Object k : key)
            {
                count += deleteById(k);
            }
            
            return count;
        }
        
        /**
         * Delete a sqlite row from the table in the db
         */
        public int deleteById(Object key)
        {
            // get the id field
            final String[] ids = template.getIdColumns();
            if (ids.length != 1)
            {
                // only single-column ids are supported
                return 0;
            }
            
            TableSelectionBuilder builder = new TableSelectionBuilder();
            // The key is used as the single selection value for the id column, with no type
            // template conversion.
            builder.and(ids[0], "=", key);
            return delete(builder);
        }
        
        /**
         * See
         * {@link ClassAccess#getAll(String, String[], String, String)}
         */
        public List<T> getAll(TableSelectionBuilder builder, String groupBy, String orderBy)
        {
            return getAll(builder.getSelection(), builder.getSelectionArgs(), groupBy, orderBy);
        }
        
        /**
         * See
         * {@link ClassAccess#getAll(String, String[], String)}
         */
        public List<T> getAll(TableSelectionBuilder builder, String orderBy)
        {
            return getAll(builder.getSelection(), builder.getSelectionArgs(), orderBy);
        }
        
        /**
         * Get all the sqlite rows from the table in the db
         * 
         * @param selection selection used in sql query
         * @param selectionArgs selectionArgs used in sql query
         * @param groupBy groupby used in sql query
         * @param orderBy orderBy used in sql query
         * 
         * @return
         */
        public List<T> getAll(String selection, String[] selectionArgs, String groupBy, String orderBy)
        {
            Logger.d(TAG, "getAll: table: " + template.getName() + ", columns: " + Arrays.asList(template.getColumnNames()) + ", selection: " + selection + " args: " + (selectionArgs == null ? "null)" : Arrays.asList(selectionArgs)));
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor resultSet = db.query(template.getName(), template.getColumnNames(), selection, selectionArgs, groupBy, null, orderBy);
            Logger.d(TAG, "getAll returned " + resultSet.getCount() + " results");
            List<T> resultList = new LinkedList<T>();
            
            /** Get the data from the result set and add it to resultList (the result) */
            while (resultSet.moveToNext())
            {
                // Rows that cannot be turned into objects are skipped, so the list may be shorter
                // than the cursor count.
                T obj = (T) createObjectFromRowData(resultSet, template, template.getClazz());
                if (obj != null)
                {
                    resultList.add(obj);
                }
            }
            
            resultSet.close();
            return resultList;
        }
        
        /**
         * See
         * {@link ClassAccess#getAll(String, String[], String, String)}
         */
        public List<T> getAll(String selection, String[] selectionArgs, String orderBy)
        {
            return getAll(selection, selectionArgs, null, orderBy);
        }
        
        /**
         * Get all the sqlite rows from the table in the db
         * 
         * @param orderBy
         *            Generates orderby clause. No orderby clause is generated if null.
         * 
         * @return
         */
        public List<T> getAll(String orderBy)
        {
            return getAll((String) null, (String[]) null, orderBy);
        }
        
        /**
         * 
         * @param id
         * @return
         */
        public T getInstance(Map<String, Object> id)
        {
            final String[] ids = template.getIdColumns();
            
            TableSelectionBuilder builder = new TableSelectionBuilder();
            for (String _id : ids)
            {
                // A missing key in the map passes null to the builder for that id column.
                builder.and(_id, "=", id.get(_id));
            }
            
            List<T> list = getAll(builder, null);
            if (list.isEmpty())
            {
                return null;
            }
            
            // Only the first match is returned when more than one row fits.
            return list.get(0);
        }
        
        /**
         * 
         * @param id
         * @return
         */
        public T getInstance(Object id)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            String[] ids = template.getIdColumns();
            // Only the first id column is set. On a table with a composite key the other parts
            // stay unset in the map and are looked up as null.
            map.put(ids[0], id);
            return getInstance(map);
        }
        
        /**
         * Get the results from several sqlite rows from the table in the db.
         * 
         * @param ids
         * @return
         */
        public List<T> getInstances(List<Object> ids)
        {
            List<T> list = new LinkedList<T>();
            
            for (Object id : ids)
            {
                // Ids with no matching row are skipped, so the result keeps the order of the ids
                // but may be shorter.
                T obj = getInstance(id);
                if (obj != null)
                {
                    list.add(obj);
                }
            }
            
            return list;
        }
        
        /**
         * 
         * @param function
         * @param column
         * @param builder
         * @return
         */
        public Number getNumericResult(String function, String column, TableSelectionBuilder builder)
        {
            String selection = null;
            String[] selectionArgs = null;
            if (builder != null)
            {
                selection = builder.getSelection();
                selectionArgs = builder.getSelectionArgs();
            }
            
            return getNumericResult(function, column, selection, selectionArgs);
        }

        /**
         * 
         * @param function
         * @param column
         * @param selection
         * @param selectionArgs
         * @return
         */
        public Number getNumericResult(String function, String column, String selection, String[] selectionArgs)
        {
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // The function and column are joined as "function(column)", for example "MAX(ts)", and
            // are not quoted or escaped.
            Cursor resultCursor = db.query(template.getName(), new String[] { function + "(" + column + ")" }, selection, selectionArgs, null, null, null);
            if (resultCursor.getCount() == 0)
            {
                resultCursor.close();
                return 0;
            }
            
            resultCursor.moveToNext();
            
            int columnType = resultCursor.getType(0);
            switch (columnType)
            {
            // A text result falls through to return 0 like an unknown type.
            case Cursor.FIELD_TYPE_STRING:
                break;
            
            case Cursor.FIELD_TYPE_INTEGER:
                Long value = resultCursor.getLong(0);
                resultCursor.close();
                return value;
            
            case Cursor.FIELD_TYPE_FLOAT:
                Double dvalue = resultCursor.getDouble(0);
                resultCursor.close();
                return dvalue;
            }
            
            resultCursor.close();
            return 0;
        }
        
        /**
         * See
         * {@link ClassAccess#update(Object, String[], String, String[])}
         */
        public int update(T obj)
        {
            return update(obj, null);
        }
        
        /**
         * See
         * {@link ClassAccess#update(Object, String[], String, String[])}
         */
        public int update(T obj, String[] columns)
        {
            return update(obj, columns, (String) null, (String[]) null);
        }
        
        /**
         * See
         * {@link ClassAccess#update(Object, String[], String, String[])}
         */
        public int update(T obj, String[] columns, TableSelectionBuilder builder)
        {
            return update(obj, columns, builder.getSelection(), builder.getSelectionArgs());
        }
        
        /**
         * Update one or more sqlite columns. If selection is null then the pk field is selection
         * with argument the value of the databasehelper that the objects holds.
         * 
         * @param obj
         * @param columns
         * @param selection
         * @param selectionArgs
         * @return
         */
        public int update(T obj, String[] columns, String selection, String[] selectionArgs)
        {
            // A null column list updates every column of the template.
            List<String> columnList = columns == null ? null : Arrays.asList(columns);
            
            final ContentValues values = new ContentValues();
            
            for (Database.ColumnTemplate col : template.getColumns())
            {
                // Column names are matched exactly against the template names.
                boolean found = columnList == null || columnList.contains(col.getName());
                if (found)
                {
                    Logger.d(TAG, "Update processing: " + col.getName());
                    try
                    {
                        Object value = col.getField().get(obj);
                        
                        // Unlike add, the type template conversion always runs here, and the
                        // stored type is then taken from the converted value's runtime class.
                        value = getTypeValue(col, value);
                        
                        if (value == null)
                        {
                            values.putNull(col.getName());
                        }
                        else
                        {
                            // A value of any other class, such as a converter result that is not a
                            // primitive wrapper or String, is left out of the update without
                            // notice.
                            if (value instanceof Boolean)
                            {
                                int intValue = (boolean) value ? 1 : 0;
                                values.put(col.getName(), intValue);
                            }
                            else if (value instanceof Byte)
                            {
                                values.put(col.getName(), (Byte) value);
                            }
                            else if (value instanceof Short)
                            {
                                values.put(col.getName(), (Short) value);
                            }
                            else if (value instanceof Integer)
                            {
                                values.put(col.getName(), (Integer) value);
                            }
                            else if (value instanceof Long)
                            {
                                values.put(col.getName(), (Long) value);
                            }
                            else if (value instanceof Float)
                            {
                                values.put(col.getName(), (Float) value);
                            }
                            else if (value instanceof Double)
                            {
                                values.put(col.getName(), (Double) value);
                            }
                            else if (value instanceof String)
                            {
                                values.put(col.getName(), (String) value);
                            }
                        }
                    }
                    catch (IllegalAccessException ex)
                    {
                        Logger.e(TAG, "Failed to process column " + col.getName(), ex);
                    }
                }
            }
            
            // With no selection given, the update targets the row whose id columns equal the
            // object's values, converted as for storage.
            if (selection == null)
            {
                // get the id field
                final TableSelectionBuilder builder = getIdSelection(obj);
                selection = builder.getSelection();
                selectionArgs = builder.getSelectionArgs();
            }
            
            Logger.d(TAG, "Update sql for " + template.getName() + ": " + values + ", " + selection + ", " + selectionArgs);
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // The return value is the number of rows changed, 0 if no row matched.
            return db.update(template.getName(), values, selection, selectionArgs);
        }
        
        /**
         * Delete the sqlite row matching the id columns of the object.
         */
        public int delete(T obj)
        {
            // get the id field
            final TableSelectionBuilder builder = getIdSelection(obj);
            return delete(builder);
        }
        
        /**
         * Delete the rows of the table matching the selection. If the selection is null all the db
         * rows will get removed.
         * 
         * @param selection
         * @param selectionArgs
         * @return
         */
        public int delete(String selection, String[] selectionArgs)
        {
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            int count = db.delete(template.getName(), selection, selectionArgs);
            Logger.d(TAG, "Deleting class table " + template.getName() + " " + selection + " ("+ count + ")");
            return count;
        }
        
        private TableSelectionBuilder getIdSelection(T obj)
        {
            // get the id field
            final String[] ids = template.getIdColumns();
            
            TableSelectionBuilder builder = new TableSelectionBuilder();
            for (String id : ids)
            {
                final Database.ColumnTemplate col = template.getColumnTemplate(id);
                try
                {
                    // The id values are converted through the type template so that they match
                    // what was stored.
                    Object key = col.getField().get(obj);
                    key = getTypeValue(col, key);
                    builder.and(id, "=", key);
                }
                catch (IllegalAccessException ex)
                {
                    Logger.e(TAG, "Failed to process column " + id, ex);
                }
                
            }
            
            return builder;
        }
        
        private Object getTypeValue(Database.ColumnTemplate col, Object key)
        {
            if (col.getTypeTemplate() != null)
            {
            	// The converter gets the raw field value, which may be null, so converters must
            	// handle null.
            	key = col.getTypeTemplate().toDbValue(key);
                Logger.d(TAG, "Value is transformed to " + key);
            }
            
        	return key;
        }
    }
    
    /**
     * A commodity class that assists in accessing custom ResultSets.
     * 
     * @param <T> the class
     * 
     */
    public static class ResultAccess<T>
    {
        public DatabaseHelper databaseHelper;
        
        public Database.RowTemplate template;
        
        public ResultAccess(DatabaseHelper databaseHelper, Database.RowTemplate template)
        {
            this.databaseHelper = databaseHelper;
            this.template = template;
        }
        
        /**
         * Execute a query and store the row into the T object.
         * 
         * @param sql
         * @return
         */
        public T getResult(String sql, String[] selectionArgs)
        {
            List<T> results = getResults(sql, selectionArgs);
            if (results.isEmpty())
            {
                return null;
            }
            
            // only get the first one
            return results.get(0);
        }
        
        /**
         * Execute a raw query and store each row into a T object
         * 
         * @param sql
         * @return
         */
        public List<T> getResults(String sql, String[] selectionArgs)
        {
        	Logger.d(TAG, "Running raw query: " + sql);
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // The rawQuery result must have every column named in the row template, or
            // createObjectFromRowData throws.
            Cursor resultSet = db.rawQuery(sql, selectionArgs);
            List<T> resultList = new LinkedList<T>();
            
            /** Get the data from the result set and add it to resultList (the result) */
            while (resultSet.moveToNext())
            {
                T obj = (T) DatabaseHelper.createObjectFromRowData(resultSet, template, template.getClazz());
                if (obj != null)
                {
                    resultList.add(obj);
                }
            }
            
            resultSet.close();
            return resultList;
        }
    }
}
