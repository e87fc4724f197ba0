/*
 * Describes a database schema through runtime annotations and turns it into templates by
 * reflection. The Database annotation gives a name, a version, the table classes and the
 * result-row classes. DatabaseTemplate builds a TableTemplate for each table class and a
 * RowTemplate for each result-row class. RowTemplate wraps each declared field marked with Column
 * in a ColumnTemplate, keyed by column name, and TableTemplate adds the table name and the id
 * columns. ColumnTemplate maps the field's Java type to a FieldType and picks the SQL column type,
 * unless a DatabaseHelper type template is named.
 */
package com.ibm.mce.sdk.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Database {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	String name();

	int version() default 1;

	// Each class listed here must carry the Table annotation, because TableTemplate reads that
	// annotation without a null check.
	Class[] tables();

	// These classes get plain RowTemplates: their columns are mapped, but they have no table name
	// or id columns.
	Class[] resultRows() default {};

	// ===================
	// Annotation definitions

	@Target({ElementType.FIELD})
	@Retention(RetentionPolicy.RUNTIME)
	@interface Column {
		public static final String ASC_INDEX = "ASC";
		public static final String DESC_INDEX = "DESC";
		public static final String NO_INDEX = "none";

		/**
		 * Column name, default: field name
		 *
		 * @return column name
		 */
		String name() default "";

		String type() default "";

		String index() default NO_INDEX;

		boolean primaryKey() default false;

		boolean notNull() default false;

		boolean id() default false;

		// EmptyTypeTemplate is a marker for "no template"; ColumnTemplate compares against it
		// before asking DatabaseHelper for an instance.
		Class typeTemplate() default DatabaseHelper.TypeTemplate.EmptyTypeTemplate.class;
	}

	@Target({ElementType.TYPE})
	@Retention(RetentionPolicy.RUNTIME)
	@interface Table {
		/**
		 * Table name, default class name
		 *
		 * @return table name
		 */
		String name() default "";
	}

	// ===================
	// Template class definitions

	public static class DatabaseTemplate {

		public Class clazz;
		public String name;
		public int version;
		public Map<Class, TableTemplate> tables;
		public Map<Class, RowTemplate> resultRows;

		public DatabaseTemplate(Class clazz) {
			this.clazz = clazz;
			Database anno = (Database) this.clazz.getAnnotation(Database.class);
			this.name = anno.name();
			this.version = anno.version();
			Class[] tableClasses = anno.tables();
			this.tables = new HashMap<Class, TableTemplate>();
			for (Class tableClass : tableClasses) {
				// The map is keyed by the class object, so a class listed twice keeps a single
				// template.
				this.tables.put(tableClass, new TableTemplate(tableClass));
			}

			Class[] resultClasses = anno.resultRows();
			this.resultRows = new HashMap<Class, RowTemplate>();
			for (Class resultClass : resultClasses) {
				RowTemplate template = new RowTemplate(resultClass);
				this.resultRows.put(resultClass, template);
			}
		}

		public Class getClazz() {
			return this.clazz;
		}

		public String getName() {
			return this.name;
		}

		public RowTemplate getResultRowTemplate(Class clazz) {
			return this.resultRows.get(clazz);
		}

		public List<RowTemplate> getResultRows() {
			// This returns a new list each call, ordered by HashMap iteration rather than by the
			// order in the annotation.
			return new ArrayList<RowTemplate>(this.resultRows.values());
		}

		public TableTemplate getTableTemplate(Class clazz) {
			return this.tables.get(clazz);
		}

		public List<TableTemplate> getTables() {
			return new ArrayList<TableTemplate>(this.tables.values());
		}

		public int getVersion() {
			return this.version;
		}
	}

	public static class RowTemplate {

		public Class clazz;
		public String[] columnNames;
		public Map<String, ColumnTemplate> columns;

		public RowTemplate(Class clazz) {
			this.clazz = clazz;
			this.columns = new HashMap<String, ColumnTemplate>();

			// Only fields declared on this class are read, so columns on a superclass are not
			// picked up.
			Field[] fields = this.clazz.getDeclaredFields();
			if (fields != null) {
				for (Field field : fields) {
					Column column = field.getAnnotation(Column.class);
					if (column != null) {
						ColumnTemplate fieldTemplate = new ColumnTemplate(field);
						// Columns are keyed by their resolved name, so if two fields map to the
						// same name, only one ColumnTemplate remains.
						this.columns.put(fieldTemplate.getName(), fieldTemplate);
					}
				}
			}

			// The array is sized once the map is complete, and it follows the map's iteration
			// order, not field declaration order.
			this.columnNames = new String[this.columns.size()];
			int i = 0;
			for (ColumnTemplate column : this.columns.values()) {
				this.columnNames[i++] = column.getName();
			}
		}

		public Class getClazz() {
			return this.clazz;
		}

		public String[] getColumnNames() {
			return this.columnNames;
		}

		public ColumnTemplate getColumnTemplate(String name) {
			return this.columns.get(name);
		}

		public List<ColumnTemplate> getColumns() {
			return new ArrayList<ColumnTemplate>(this.columns.values());
		}
	}

	public static class TableTemplate extends RowTemplate {

		public String name;
		public String[] idColumns;

		public TableTemplate(Class clazz) {
			super(clazz);
			Table table = (Table) this.clazz.getAnnotation(Table.class);
			// If no name is given, the fully qualified class name is used; for example, class
			// a.b.Foo becomes table "a.b.Foo".
			if (!table.name().isEmpty()) {
				this.name = table.name();
			} else {
				this.name = clazz.getName();
			}

			List<String> idColumnsList = new LinkedList<String>();
			// Id columns are found by scanning columnNames, so they keep the same relative order
			// as that array.
			for (String column : this.columnNames) {
				ColumnTemplate template = getColumnTemplate(column);
				if (template.isId()) {
					idColumnsList.add(column);
				}
			}
			this.idColumns = new String[idColumnsList.size()];
			this.idColumns = idColumnsList.toArray(this.idColumns);
		}

		public String[] getIdColumns() {
			return this.idColumns;
		}

		public String getName() {
			return this.name;
		}
	}

	public static class ColumnTemplate {

		public static enum FieldType {
			BOOLEAN, BYTE, SHORT, INTEGER, LONG, FLOAT, DOUBLE, NUMBER, STRING, OBJECT
		}

		public Field field;
		public String name;
		public String type;
		public String index;
		public boolean primaryKey;
		public boolean notNull;
		public boolean id;
		public FieldType fieldType;
		public DatabaseHelper.TypeTemplate typeTemplate;

		public ColumnTemplate(Field field) {
			this.field = field;

			// Boxed and primitive forms map to the same FieldType. Number matches only when the
			// field is declared exactly as Number; for example, a BigDecimal field becomes OBJECT.
			Class clazz = this.field.getType();
			if (clazz.equals(Boolean.class) || clazz.equals(Boolean.TYPE)) {
				this.fieldType = FieldType.BOOLEAN;
			} else if (clazz.equals(Byte.class) || clazz.equals(Byte.TYPE)) {
				this.fieldType = FieldType.BYTE;
			} else if (clazz.equals(Short.class) || clazz.equals(Short.TYPE)) {
				this.fieldType = FieldType.SHORT;
			} else if (clazz.equals(Integer.class) || clazz.equals(Integer.TYPE)) {
				this.fieldType = FieldType.INTEGER;
			} else if (clazz.equals(Long.class) || clazz.equals(Long.TYPE)) {
				this.fieldType = FieldType.LONG;
			} else if (clazz.equals(Float.class) || clazz.equals(Float.TYPE)) {
				this.fieldType = FieldType.FLOAT;
			} else if (clazz.equals(Double.class) || clazz.equals(Double.TYPE)) {
				this.fieldType = FieldType.DOUBLE;
			} else if (clazz.equals(String.class)) {
				this.fieldType = FieldType.STRING;
			} else if (clazz.equals(Number.class)) {
				this.fieldType = FieldType.NUMBER;
			} else {
				this.fieldType = FieldType.OBJECT;
			}

			// This lets private fields be read and written through reflection later.
			this.field.setAccessible(true);
			Column column = this.field.getAnnotation(Column.class);
			if (!column.name().isEmpty()) {
				this.name = column.name();
			} else {
				this.name = field.getName();
			}
			this.index = column.index();
			this.primaryKey = column.primaryKey();
			this.notNull = column.notNull();
			this.id = column.id();
			if (!column.typeTemplate().equals(DatabaseHelper.TypeTemplate.EmptyTypeTemplate.class)) {
				this.typeTemplate = DatabaseHelper.getTypeTemplate(column.typeTemplate());
			}

			// If type template is null then determine the column type from @Column annotation or the field type
			if (this.typeTemplate == null) {
				if (!column.type().isEmpty()) {
					this.type = column.type();
				} else {
					// For example, a boolean field becomes an INTEGER column. NUMBER and OBJECT
					// fields get no derived type, so type stays null unless Column.type is set.
					if (this.fieldType.equals(FieldType.BOOLEAN) || this.fieldType.equals(FieldType.BYTE) || this.fieldType.equals(FieldType.SHORT) || this.fieldType.equals(FieldType.INTEGER) || this.fieldType.equals(FieldType.LONG)) {
						this.type = "INTEGER";
					} else if (this.fieldType.equals(FieldType.FLOAT) || this.fieldType.equals(FieldType.DOUBLE)) {
						this.type = "FLOAT";
					} else if (this.fieldType.equals(FieldType.STRING)) {
						this.type = "TEXT";
					}
				}
			}
		}

		public Field getField() {
			return this.field;
		}

		public FieldType getFieldType() {
			return this.fieldType;
		}

		public String getIndex() {
			return this.index;
		}

		public String getName() {
			return this.name;
		}

		public String getType() {
			// A type template takes priority; the stored type was only derived when no template
			// was named.
			if (this.typeTemplate != null) {
				return this.typeTemplate.getColumnType();
			} else {
				return this.type;
			}
		}

		public DatabaseHelper.TypeTemplate getTypeTemplate() {
			return this.typeTemplate;
		}

		public boolean isId() {
			return this.id;
		}

		public boolean isNotNull() {
			return this.notNull;
		}

		public boolean isPrimaryKey() {
			return this.primaryKey;
		}
	}

}
