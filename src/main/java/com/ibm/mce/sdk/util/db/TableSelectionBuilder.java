package com.ibm.mce.sdk.util.db;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds a selection string and its arguments for table queries
 */
public class TableSelectionBuilder {

	public static final String TAG = "TableSelectionBuilder";

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	public List<String> selectionArgs;
	public StringBuilder selection;

	public TableSelectionBuilder() {
		this.selectionArgs = new LinkedList<String>();
		this.selection = new StringBuilder();
	}

	/**
	 * Adds a clause to the current selection
	 *
	 * @param conjunction             the conjunction substring between current selection and new clause ("AND" or "OR")
	 * @param column                  the column to be queried
	 * @param comparisionOperator     the operator used to compare the column value with 'value'
	 * @param value                   the value to be compared with the column value
	 */
	public void add(String conjunction, String column, String comparisionOperator, Object value) {

		// The first clause's conjunction is dropped. Clauses are never parenthesised, so mixed
		// AND/OR follows SQL precedence. For example, and("a","=",5) then or("b","=","x") gives "a
		// = 5 OR b = ?" with args ["x"].
		if (selection.length() > 0) {
			selection.append(" ");
			selection.append(conjunction);
			selection.append(" ");
		}

		selection.append(column);
		selection.append(" ");

		// A null value ignores the operator: "=" becomes "is null" and any other operator, such as
		// ">", becomes "is not null".
		if (value == null) {
			if (comparisionOperator.equals("=")) {
				selection.append("is null");
			} else {
				selection.append("is not null");
			}
		} else {
			selection.append(comparisionOperator);
			selection.append(" ");

			Class valueClass = value.getClass();
			// Numbers and booleans are written inline as literals, booleans as 1 or 0. Every other
			// value becomes a "?" placeholder and is bound in call order.
			if (Byte.class.equals(valueClass) || Byte.TYPE.equals(valueClass) || Short.class.equals(valueClass) || Short.TYPE.equals(valueClass) || Integer.class.equals(valueClass) || Integer.TYPE.equals(valueClass)
					|| Long.class.equals(valueClass) || Long.TYPE.equals(valueClass) || Float.class.equals(valueClass) || Float.TYPE.equals(valueClass) || Double.class.equals(valueClass) || Double.TYPE.equals(valueClass)) {
				selection.append(String.valueOf(value));
			} else if (Boolean.class.equals(valueClass) || Boolean.TYPE.equals(valueClass)) {
				selection.append((Boolean) value ? "1" : "0");
			} else {
				selection.append("?");
				this.selectionArgs.add(String.valueOf(value));
			}
		}
	}

	/**
	 * Adds an "AND" clause to the current selection
	 *
	 * @param column                  the column to be queried
	 * @param comparisionOperator     the operator used to compare the column value with 'value'
	 * @param value                   the value to be compared with the column value
	 */
	public void and(String column, String comparisionOperator, Object value) {
		add("AND", column, comparisionOperator, value);
	}

	/**
	 * Gets current selection string. Empty string indicates no selection
	 *
	 * @return current selection string
	 */
	public String getSelection() {
		return selection.toString();
	}

	/**
	 * Gets current selection arguments. Null value indicates no arguments
	 *
	 * @return current selection arguments
	 */
	public String[] getSelectionArgs() {
		// Null, not an empty array, when no placeholder was added.
		if (this.selectionArgs.isEmpty()) {
			return null;
		} else {
			return this.selectionArgs.toArray(new String[this.selectionArgs.size()]);
		}
	}

	/**
	 * Adds an "OR" clause to the current selection
	 *
	 * @param column                  the column to be queried
	 * @param comparisionOperator     the operator used to compare the column value with 'value'
	 * @param value                   the value to be compared with the column value
	 */
	public void or(String column, String comparisionOperator, Object value) {
		add("OR", column, comparisionOperator, value);
	}
}
