/*
 * Converts objects to and from a tagged JSON form, where each value becomes an object holding its
 * class name under "class", its payload under "data" and a one-letter kind under "type_data".
 * toJSON picks the kind from the runtime type and recurses into collection items, array elements,
 * bundle values and Property-annotated fields. fromJSON reads the kind back and rebuilds the
 * value, loading classes through this class's loader and creating collections and objects with
 * their no-argument constructors. An empty JSON object stands for null in both directions.
 */
package com.ibm.mce.sdk.util.property;

import android.os.Bundle;

import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.json.JsonTemplate;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PropertyContainerJsonTemplate
 * 
 * Template to deal with json serialization of objects whose fields are annotated with Property
 */
@SuppressWarnings("rawtypes")
public class PropertyContainerJsonTemplate implements JsonTemplate<Object> {

	public static final String TAG = "PropertyContainerJsonTemplate";

	/**
	 * These one-letter codes are written by toJSON and select the branch in fromJSON, so both
	 * sides must use the same set.
	 */
	public static final String TYPE_BUNDLE = "b";
	public static final String TYPE_ARRAY = "a";
	public static final String TYPE_COLLECTION = "c";
	public static final String TYPE_STANDARD = "s";
	public static final String TYPE_OBJECT = "o";
	public static final String TYPE_DATE = "d";

	/**
	 * Prefix and data key combine into "type_data", the key that holds the kind code.
	 */
	public static final String TYPE_PREFIX_KEY = "type_";
	public static final String DATA_KEY = "data";
	public static final String CLASS_KEY = "class";

	public PropertyContainerJsonTemplate() {
	}

	/**
	 * Maps the string that toJSON stores for an array's component type back to a Class. That
	 * string is the Class's toString form, which is the bare name for primitives, such as "int",
	 * and "class " plus the binary name for classes; any other form gives null.
	 */
	private Class getClassFromType(String typeName) throws ClassNotFoundException {
		// Handle primitive type case
		if (boolean.class.getName().equals(typeName)) {
			return boolean.class;
		} else if (byte.class.getName().equals(typeName)) {
			return byte.class;
		} else if (short.class.getName().equals(typeName)) {
			return short.class;
		} else if (int.class.getName().equals(typeName)) {
			return int.class;
		} else if (long.class.getName().equals(typeName)) {
			return long.class;
		} else if (float.class.getName().equals(typeName)) {
			return float.class;
		} else if (double.class.getName().equals(typeName)) {
			return double.class;
		} else if (typeName.startsWith("class ")) {
			// else create anything else
			return loadClass(typeName.substring(6));
		}

		return null;
	}

	private Class loadClass(String className) throws ClassNotFoundException {
		// Passing false keeps the loaded class's static initializers from running at lookup time.
		return Class.forName(className, false, PropertyContainerJsonTemplate.class.getClassLoader());
	}

	/**
	 * Only fields declared by the class itself count; inherited annotated fields are not seen here
	 * or in the field loops of fromJSON and toJSON.
	 */
	private boolean hasPropertyFields(Class c) {
		for (Field f : c.getDeclaredFields()) {
			if (f.getAnnotation(Property.class) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object fromJSON(JSONObject jsonObj) throws JSONException {
		try {
			// Input without the kind key, such as the empty object that toJSON writes for null,
			// decodes to null.
			if (!jsonObj.has(TYPE_PREFIX_KEY + DATA_KEY))
				return null;
			String type = jsonObj.getString(TYPE_PREFIX_KEY + DATA_KEY);

			if (TYPE_STANDARD.equals(type)) {
				// Numbers, booleans and strings are returned as stored, with no conversion to the
				// recorded class.
				return jsonObj.get(DATA_KEY);
			} else if (TYPE_DATE.equals(type)) {
				return new Date(jsonObj.getLong(DATA_KEY));
			} else if (TYPE_COLLECTION.equals(type)) {
				// The collection class needs a public no-argument constructor for newInstance;
				// each element is decoded recursively, so an element written as null comes back as
				// null.
				Class collClass = loadClass(jsonObj.getString(CLASS_KEY));
				if (!Collection.class.isAssignableFrom(collClass)) {
					throw new IllegalArgumentException("Not a collection class: " + collClass.getName());
				}
				Collection coll = (Collection) collClass.newInstance();
				JSONArray arr = jsonObj.getJSONArray(DATA_KEY);
				for (int j = 0; j < arr.length(); j++) {
					coll.add(fromJSON(arr.getJSONObject(j)));
				}
				return coll;
			} else if (TYPE_ARRAY.equals(type)) {
				Class c = getClassFromType(jsonObj.getString(CLASS_KEY));
				JSONArray arr = jsonObj.getJSONArray(DATA_KEY);
				// With a primitive class, Array.newInstance builds a primitive array and Array.set
				// unboxes each decoded element into it.
				Object newArr = Array.newInstance(c, arr.length());
				for (int j = 0; j < arr.length(); j++) {
					Array.set(newArr, j, fromJSON(arr.getJSONObject(j)));
				}
				return newArr;
			} else if (TYPE_BUNDLE.equals(type)) {
				JSONObject bundleObj = jsonObj.getJSONObject(DATA_KEY);
				Bundle newBundle = new Bundle();

				// Each value is decoded and put with the typed setter that matches its boxed type;
				// values of any other type, including null and Double, are left out of the new
				// bundle.
				Iterator<String> iter = bundleObj.keys();
				while (iter.hasNext()) {
					String nextKey = iter.next();

					Object valueObj = fromJSON(bundleObj.getJSONObject(nextKey));
					if (valueObj instanceof Boolean) {
						newBundle.putBoolean(nextKey, (Boolean) valueObj);
					} else if (valueObj instanceof Integer) {
						newBundle.putInt(nextKey, (Integer) valueObj);
					} else if (valueObj instanceof Long) {
						newBundle.putLong(nextKey, (Long) valueObj);
					} else if (valueObj instanceof String) {
						newBundle.putString(nextKey, (String) valueObj);
					} else if (valueObj instanceof Byte) {
						newBundle.putByte(nextKey, (Byte) valueObj);
					} else if (valueObj instanceof Float) {
						newBundle.putFloat(nextKey, (Float) valueObj);
					} else if (valueObj instanceof Short) {
						newBundle.putShort(nextKey, (Short) valueObj);
					} else if (valueObj instanceof Character) {
						newBundle.putChar(nextKey, (Character) valueObj);
					}
				}

				return newBundle;
			} else if (TYPE_OBJECT.equals(type)) {
				Class c = loadClass(jsonObj.getString(CLASS_KEY));
				// Classes with no Property field are rejected before any instance is created.
				if (!hasPropertyFields(c)) {
					throw new IllegalArgumentException("No Property fields in class: " + c.getName());
				}
				Object obj = c.newInstance();
				JSONObject dataObj = jsonObj.getJSONObject(DATA_KEY);

				Field[] fields = c.getDeclaredFields();
				for (int j = 0; j < fields.length; j++) {
					Field f = fields[j];
					Property property = f.getAnnotation(Property.class);
					if (property != null) {
						String propertyName = property.name();

						// An empty name() makes the Java field name the JSON key, the same rule
						// toJSON applies.
						if (propertyName.equals(""))
							propertyName = f.getName();
						// setAccessible lets private annotated fields be written.
						f.setAccessible(true);

						if (dataObj.has(propertyName)) {
							// recursively deserialize our fields
							Object fieldObj = fromJSON(dataObj.getJSONObject(propertyName));
							f.set(obj, fieldObj);
						} else {
							// A missing key means the field was null when written, because toJSON
							// skips null fields, so the field is reset to null here.
							f.set(obj, null);
						}
					}
				}

				return obj;
			}
		} catch (Exception ex) {
			Logger.e(TAG, "Failed to read from JSON:  " + jsonObj, ex);
			return null;
		}

		return null;
	}

	@Override
	public JSONObject toJSON(Object obj) throws JSONException {
		try {
			JSONObject jsonObj = new JSONObject();

			// Null becomes an empty object, which fromJSON reads back as null.
			if (obj == null) {
				return jsonObj;
			}

			// Example: the string "hi" becomes
			// {"class":"java.lang.String","data":"hi","type_data":"s"}.
			jsonObj.put(CLASS_KEY, obj.getClass().getName());
			if (obj instanceof Number || obj instanceof Boolean || obj instanceof String) {
				jsonObj.put(DATA_KEY, obj);
				jsonObj.put(TYPE_PREFIX_KEY + DATA_KEY, TYPE_STANDARD);
			} else if (obj instanceof Date) {
				// Dates are stored as epoch milliseconds and rebuilt with new Date(long).
				jsonObj.put(DATA_KEY, ((Date) obj).getTime());
				jsonObj.put(TYPE_PREFIX_KEY + DATA_KEY, TYPE_DATE);
			} else if (obj instanceof Collection) {
				JSONArray arr = new JSONArray();
				for (Object item : (Collection) obj) {
					arr.put(toJSON(item));
				}
				jsonObj.put(DATA_KEY, arr);
				jsonObj.put(TYPE_PREFIX_KEY + DATA_KEY, TYPE_COLLECTION);
			} else if (obj.getClass().isArray()) {
				JSONArray arr = new JSONArray();
				int len = Array.getLength(obj);
				for (int i = 0; i < len; i++) {
					arr.put(toJSON(Array.get(obj, i)));
				}

				jsonObj.put(DATA_KEY, arr);
				// Overwrites the class entry with the component Class itself; its string form,
				// such as "int" or "class java.lang.String", is what getClassFromType parses.
				jsonObj.put(CLASS_KEY, obj.getClass().getComponentType());
				jsonObj.put(TYPE_PREFIX_KEY + DATA_KEY, TYPE_ARRAY);
			} else if (obj instanceof Bundle) {
				Bundle bundle = (Bundle) obj;
				JSONObject bundleObj = new JSONObject();
				for (String key : bundle.keySet()) {
					Object value = bundle.get(key);
					bundleObj.put(key, toJSON(value));
				}

				jsonObj.put(DATA_KEY, bundleObj);
				jsonObj.put(CLASS_KEY, obj.getClass().getComponentType());
				jsonObj.put(TYPE_PREFIX_KEY + DATA_KEY, TYPE_BUNDLE);
			} else {
				// Other objects are serialized through their Property-annotated fields
				jsonObj.put(TYPE_PREFIX_KEY + DATA_KEY, TYPE_OBJECT);
				// Fields are keyed by their Property name, or by the field name when that is
				// empty; null fields are left out.
				JSONObject dataObj = new JSONObject();
				Field[] fields = obj.getClass().getDeclaredFields();
				for (int j = 0; j < fields.length; j++) {
					Field f = fields[j];
					Property property = f.getAnnotation(Property.class);
					if (property != null) {
						String propertyName = property.name();

						if (propertyName.equals(""))
							propertyName = f.getName();
						f.setAccessible(true);

						// Recursively serialize our fields
						Object fieldObj = f.get(obj);
						if (fieldObj != null) {
							dataObj.put(propertyName, toJSON(fieldObj));
						}
					}
				}

				jsonObj.put(DATA_KEY, dataObj);
			}

			return jsonObj;
		} catch (IllegalAccessException e) {
			Logger.e(TAG, "Failed to read from JSON:  " + obj, e);
		}
		// Reached only when a field could not be read, in which case the caller gets null instead
		// of a partial object.
		return null;
	}

}
