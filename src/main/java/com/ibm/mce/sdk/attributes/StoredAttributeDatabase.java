/*
 * Keeps a local copy of attribute values, one row per attribute key holding that attribute's JSON,
 * and uses it to drop requests that would change nothing. The @Database annotation maps
 * StoredAttribute onto a table. getHelper hands out one shared Helper, which reads and writes the
 * table through StoredAttributesAccess. The two filter methods rewrite an outgoing JSON message to
 * keep only changed attributes or only stored keys. They return null when nothing is left, and the
 * message as given when it cannot be parsed.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Database(name= "mce.attributes", tables = StoredAttributeDatabase.StoredAttribute.class)
public class StoredAttributeDatabase {

	public static final String TAG = "StoredAttributeDatabase";
	public final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

	public static final String KEY_COLUMN = "key";
	public static final String ATTRIBUTE_JSON_COLUMN = "attributeJSON";


	@Database.Table(name = "stored_attributes")
	public static class StoredAttribute {

		/**
		 * The key is the id column, so there is at most one row per attribute key, and lookups,
		 * updates and deletes all match on it.
		 */
		@Database.Column(name = KEY_COLUMN, id = true)
		public String key;

		@Database.Column(name = ATTRIBUTE_JSON_COLUMN)
		public String attributeJSON;

		public StoredAttribute() {}

		public StoredAttribute(String key, String attributeJSON) {
			this.key = key;
			this.attributeJSON = attributeJSON;
		}

		public String getAttributeJSON() {
			return attributeJSON;
		}

		public void setAttributeJSON(String attributeJSON) {
			this.attributeJSON = attributeJSON;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		@Override
		public String toString() {
			return "StoredAttributeDatabase{" +
					"key='" + key + '\'' +
					", attributeJSON='" + attributeJSON + '\'' +
					'}';
		}
	}

	/**
	 * Created lazily by getHelper; the Context of the first caller is the one the Helper is built
	 * with.
	 */
	public static Helper instance;
	public static class Helper extends DatabaseHelper {

		/**
		 * Updates write only the JSON column; the key column identifies the row and stays as it
		 * is.
		 */
		public final static String[] UPDATE_COLUNMS = { ATTRIBUTE_JSON_COLUMN };

		public Helper(Context context) {
			super(context, StoredAttributeDatabase.class);
		}

		public StoredAttributesAccess getStoredAttributesAccess() {
			return (StoredAttributesAccess) getClassAccess(StoredAttributesAccess.class);
		}

		/**
		 * Two nulls are equal. Otherwise every key of the first object must map to an equal value
		 * in the second, and keys found only in the second are not checked. Example: {"k":"a"}
		 * against {"k":"a","t":"x"} gives true, but the reverse gives false, because opt returns
		 * null for "t".
		 */
		private boolean compareJSON(String JSON1, String JSON2) throws JSONException {
			Logger.d(TAG, "Comparing JSON: " + JSON1 + " , " + JSON2);
			if (JSON1 == null) {
				if (JSON2 == null) {
					Logger.d(TAG, "Both JSON! & JSON2 are null. Return true");
					return true;
				} else {
					Logger.d(TAG, "JSON1 is null. Return false");
					return false;
				}
			}

			if (JSON2 == null) {
				Logger.d(TAG, "JSON2 is null. Return false");
				return false;
			}

			JSONObject jsonObj1 = new JSONObject(JSON1);
			JSONObject jsonObj2 = new JSONObject(JSON2);
			Iterator<String> objIterator = jsonObj1.keys();
			while (objIterator.hasNext()) {
				String currKey = objIterator.next();
				Object currObj1 = jsonObj1.get(currKey);
				Object currObj2 = jsonObj2.opt(currKey);

				if (!currObj1.equals(currObj2)) {
					Logger.d(TAG, "Missmatch on key "+ currKey + ". Returning false");
					return false;
				}
			}
			Logger.d(TAG, "All keys match. Return true");
			return true;
		}

		public boolean hasKey(String key) {
			StoredAttribute instance = getStoredAttributesAccess().getInstance(key);
			return (instance != null);
		}

		/**
		 * True when no row exists for the key, when the stored JSON differs from the attribute's
		 * current JSON, or when conversion or parsing throws. Only a matching stored copy gives
		 * false.
		 */
		public boolean isUpdated(Attribute attribute) {
			StoredAttributesAccess storedAttributesAccess = getStoredAttributesAccess();
			StoredAttribute instance = storedAttributesAccess.getInstance(attribute.getKey());
			if (instance == null) {
				return true;
			}

			try {
				return !compareJSON(AttributeJson.toJSON(attribute).toString(), instance.getAttributeJSON());
			} catch (JSONException e) {
				return true;
			}
		}

		/**
		 * Serializes first and stores nothing if that fails. When isUpdated reports true,
		 * including when no row exists, the row goes through add; otherwise it goes through an
		 * update of the JSON column only.
		 */
		public void storeAttribute(Attribute attribute) {
			StoredAttributesAccess storedAttributesAccess = getStoredAttributesAccess();
			StoredAttribute storedAttribute = new StoredAttribute();
			storedAttribute.setKey(attribute.getKey());
			try {
				storedAttribute.setAttributeJSON(AttributeJson.toJSON(attribute).toString());
			} catch (JSONException e) {
				return;
			}
			if (isUpdated(attribute)) {
				storedAttributesAccess.add(storedAttribute);
			} else {
				storedAttributesAccess.update(storedAttribute, UPDATE_COLUNMS);
			}
		}

		/**
		 * Each element must be a JSON object with a string under the key field, and the whole
		 * object text becomes the row's JSON. Rows are upserted one by one, so a JSONException on
		 * a later element leaves the earlier rows already written.
		 */
		public void storeAttributes(JSONArray attributes) throws JSONException {
			StoredAttributesAccess storedAttributesAccess = getStoredAttributesAccess();
			for (int i=0; i<attributes.length(); ++i) {
				JSONObject attribute = attributes.getJSONObject(i);
				String key = attribute.getString(AttributeJson.Key.key.name());
				StoredAttribute storedAttribute = new StoredAttribute(key, attribute.toString());
				if (!hasKey(key)) {
					storedAttributesAccess.add(storedAttribute);
				} else {
					storedAttributesAccess.update(storedAttribute, UPDATE_COLUNMS);
				}
			}
		}

		/**
		 * Only the key is set, since the key is the id column that selects the row.
		 */
		public void deleteAttribute(String attributeKey) {
			getStoredAttributesAccess().delete(new StoredAttribute(attributeKey, null));
		}

		public void deleteAttribute(JSONArray attributeKeys) throws JSONException {
			for (int i=0; i<attributeKeys.length(); ++i) {
				String key = attributeKeys.getString(i);
				deleteAttribute(key);
			}
		}

		public List<StoredAttribute> getAllStoredAttributes() {
			StoredAttributesAccess storedAttributesAccess = getStoredAttributesAccess();
			List<StoredAttribute> all = storedAttributesAccess.getAll("");

			return all;
		}

		public void clear() {
			Logger.d(TAG, "Clearing stored attributes data");
			getStoredAttributesAccess().deleteAll();
		}
	}

	/**
	 * After the first call, it returns the same Helper whatever Context is passed.
	 */
	public static Helper getHelper(Context context) {
		if (instance == null) {
			instance = new Helper(context);
		}
		return instance;
	}

	public static class StoredAttributesAccess extends DatabaseHelper.ClassAccess<StoredAttribute> {
		public StoredAttributesAccess(DatabaseHelper databaseHelper, Database.TableTemplate tableTemplate) {
			super(databaseHelper, tableTemplate);
		}
	}

	/**
	 * Keeps only keys that have a stored row. Example: {"keys":["a","b"]} with only "a" stored
	 * becomes {"keys":["a"]}; with neither key stored, the result is null. A message that fails to
	 * parse or lacks a keys array is returned unchanged.
	 */
	public static String filterAttributesKeysData(Context context, String message){
		try {
			Logger.d(TAG, "Filtering attributes keys: " + message);
			JSONObject json = new JSONObject(message);

			JSONArray attributesKeys = json.getJSONArray("keys");
			Helper helper = getHelper(context);

			JSONArray removedJSONArray = new JSONArray();

			for (int i = 0; i < attributesKeys.length(); i++) {
				String currKey = attributesKeys.getString(i);

				if (helper.hasKey(currKey)) {
					removedJSONArray.put(currKey);
				}
			}
			if (removedJSONArray.length() > 0) {
				json.put("keys", removedJSONArray);
				Logger.d(TAG, "After keys filter: " + json.toString());
				return json.toString();
			}
		} catch (JSONException e) {
			Logger.e(TAG, "Failed to filter attributes: " + message, e);
			return message;
		}

		return null;
	}


	/**
	 * Keeps the attributes for which isUpdated is true and leaves other message fields alone.
	 * Returns null when the array is empty or every attribute matches its stored copy. Nothing is
	 * stored here.
	 */
	public static String filterAttributesData(Context context, String message) {
		try {
			Logger.d(TAG, "Filtering attributes: " + message);
			JSONObject json = new JSONObject(message);

			List<Attribute> attributesList = AttributeJson.fromJSONArray(json.getJSONArray("attributes"));

			List<Attribute> updateList = new LinkedList<>();

			Helper helper = getHelper(context);

			for (Attribute currAtt : attributesList) {
				if (helper.isUpdated(currAtt)) {
					updateList.add(currAtt);
				}
			}

			if (!updateList.isEmpty()) {
				json.put("attributes", AttributeJson.toJSONArray(updateList));
				Logger.d(TAG, "After filter: " + json.toString());
				return json.toString();
			}
		} catch (JSONException e) {
			Logger.e(TAG, "Failed to filter attributes: " + message, e);
			return message;
		}

		return null;
	}

	public static void clear(Context context) {
		getHelper(context).clear();
	}
}
