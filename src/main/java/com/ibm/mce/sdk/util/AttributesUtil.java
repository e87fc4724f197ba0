/*
 * Turns attribute lists and attribute-key lists into JSON payload strings for the SDK's attribute
 * requests. Each build method creates a JSONObject with a single member, "attributes" or "keys",
 * whose value is the array made by AttributeJson or DeliveryChannelImpl.StringJson. The
 * getXAsString methods simply delegate to the matching build method, so both routes yield
 * identical text. Any JSONException from the converters or from put propagates to the caller.
 */
package com.ibm.mce.sdk.util;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.attributes.AttributeJson;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributesUtil {

	public static final String COPYRIGHT = 	"\n\n" +
			"Licensed Materials - " +
			"Property of Acme Software\n" +
			"5725E28, 5725S01, 5725I03\n" +
			"© Copyright Acme Software 2015, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	
	/**
	 * Extras keys shared with other SDK code; only ATTRIBUTES_EXTRAS_KEY and
	 * ATTRIBUTE_KEYS_EXTRAS_KEY are used by the builders here.
	 */
	public static final String UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY = "update";

	public static final String ATTRIBUTES_EXTRAS_KEY = "attributes";
	public static final String ATTRIBUTE_KEYS_EXTRAS_KEY = "keys";
	public static final String CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY = "channels";
	
	/**
	 * Produces text shaped like {"keys":[...]}, with the array contents decided by
	 * StringJson.toJSONArray.
	 */
	public static String buildAttributesKeysPayload(final List<String> m_attributesKeys) throws JSONException {
		final JSONObject jsonPayload = new JSONObject();
		jsonPayload.put(ATTRIBUTE_KEYS_EXTRAS_KEY, createJSONAttributeKeysArray(m_attributesKeys));
		
		return jsonPayload.toString();
	}
	
	/**
	 * Produces text shaped like {"attributes":[...]}, each element being whatever AttributeJson
	 * emits for one Attribute.
	 */
	public static String buildAttributesPayload(final List<Attribute> m_attributes) throws JSONException {
		final JSONObject jsonPayload = new JSONObject();
		jsonPayload.put(ATTRIBUTES_EXTRAS_KEY, createJSONAttributesArray(m_attributes));
		
		return jsonPayload.toString();
	}
	
	public static JSONArray createJSONAttributeKeysArray(final List<String> m_attributesKeys) throws JSONException {
		final JSONArray jsonAttributeKeysArray = DeliveryChannelImpl.StringJson.toJSONArray(m_attributesKeys);
		
		return jsonAttributeKeysArray;
	}
	
	public static JSONArray createJSONAttributesArray(final List<Attribute> m_attributes) throws JSONException {
		final JSONArray jsonAttributesArray = AttributeJson.toJSONArray(m_attributes);
		
		return jsonAttributesArray;
	}
	
	/**
	 * Same result as buildAttributesKeysPayload.
	 */
	public static String getAttributeKeysAsString(final List<String> m_attributesKeys) throws JSONException {
		return buildAttributesKeysPayload(m_attributesKeys);
	}
	
	/**
	 * Same result as buildAttributesPayload.
	 */
	public static String getAttributesAsString(final List<Attribute> m_attributes) throws JSONException {
		return buildAttributesPayload(m_attributes);
	}
}
