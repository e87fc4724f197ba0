package com.ibm.security.verifysdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LookupStrings;
import unnamed.StringBuilders;

/**
 * Utility methods.
 */
public final class SdkUtils {
	/**
	 * Create a {@link java.util.ArrayList}&lt;T&gt; from a {@link java.util.List}&lt;T&gt; where T extends {@link Parcelable}.
	 *
	 * @param <T> Type of Parcelable.
	 * @param src The source list to copy elements from.
	 * @param creator The {@link Parcelable.Creator}&lt;T&gt; to use.
	 * @return The newly created list.
	 */
	public static <T extends Parcelable> ArrayList<T> toParcelableList(List<T> src, Parcelable.Creator<T> creator) {
		final Parcel parcel = Parcel.obtain();
		parcel.writeTypedList(src);
		parcel.setDataPosition(0);
		final ArrayList<T> res = new ArrayList<>();
		parcel.readTypedList(res, creator);
		parcel.recycle();
		return res;
	}

    /**
     * Convert a {@link android.os.Bundle} into a {@link HashMap}.
     *
     * @param bundle The {@link Bundle} to be converted.
     * @return The converted {@link HashMap}.
     */
	public static HashMap bundleToMap(Bundle bundle) {
		final HashMap<String, String> res = new HashMap<>();
		for (String key : bundle.keySet()) {
			final Object val = bundle.get(key);
			if (val != null) {
				res.put(key, val.toString());
			}
		}
		return res;
	}

    /**
     * Convert a map in JSON input to a {@link HashMap}.
     *
     * @param json The source JSON.
     * @return The converted map instance.
     * @throws IllegalArgumentException Parsing the given string as JSON failed.
     */
	public static HashMap<String, String> parseJsonMap(String json) throws IllegalArgumentException {
		HashMap<String, String> map = new HashMap<>();
		if (json != null) {
			try {
				final ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				map = objectMapper.readValue(json, new TypeReference<HashMap<String, String>>() {});
			} catch (IOException e) {
				throw new IllegalArgumentException("Can not parse json input");
			}
		}
		return map;
	}

    /**
     * For each element in the input &lt;String, V&gt; map, convert the Value to {@link String} (using
     * {@link Object#toString()}) for the Value in the output &lt;String, String&gt; map.
     *
     * @param <V> Type of Value objects in the given map.
     * @param map The source map.
     * @return The converted map instance.
     */
	public static <V> HashMap stringifyMap(HashMap<String, V> map) {
		final HashMap<String, String> strMap = new HashMap<>();
		for (Map.Entry<String, V> entry : map.entrySet()) {
			strMap.put(entry.getKey(), entry.getValue().toString());
		}
		return strMap;
	}

    /**
     * Throw {@link IllegalArgumentException} if the given object is null.
     *
     * @param item The object to be checked for null.
     * @param message Message to be included in the exception if thrown.
     * @throws IllegalArgumentException If item is null.
     */
    public static void requireNotNull(Object item, String message) throws IllegalArgumentException {
        if (item == null) {
            if (message.contains(" ")) {
                throw new IllegalArgumentException(message);
            }
            throw new IllegalArgumentException(StringBuilders.from(message).append(LookupStrings.get("")).toString());
        }
    }

	public static Bundle mapToBundle(Map<String, ?> map) throws IllegalArgumentException {
		final Bundle bundle = new Bundle();
		if (map != null) {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				if (entry.getValue() instanceof String) {
					bundle.putString(entry.getKey(), (String) entry.getValue());
				} else if (entry.getValue() instanceof Integer) {
					bundle.putInt(entry.getKey(), (Integer) entry.getValue());
				} else if (entry.getValue() instanceof Float) {
					bundle.putFloat(entry.getKey(), (Float) entry.getValue());
				} else if (entry.getValue() instanceof Long) {
					bundle.putLong(entry.getKey(), (Long) entry.getValue());
				} else if (entry.getValue() instanceof Short) {
					bundle.putShort(entry.getKey(), (Short) entry.getValue());
				} else {
					throw new IllegalArgumentException("Value type '" + entry.getValue().getClass().getName() + "' is not supported");
				}
			}
		}
		return bundle;
	}

    /**
     * Parse the input string with a Map in string format to a {@link HashMap}.
     *
     * @param mapString The source map in text format.
     * @return The converted map instance.
     */
	public static HashMap<String, String> parseMapString(String mapString) {
		final HashMap<String, String> map = new HashMap<>();
		if (mapString != null) {
			final String[] parts = mapString.replaceAll("^\\{|\\}$", "").split(", *");
			for (String part : parts) {
				final String[] entry = part.split("=");
				if (entry.length > 1) {
					map.put(entry[0], entry[1]);
				}
			}
		}
		return map;
	}
}
