package com.ibm.mce.sdk.util.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Property
 * 
 * Represents a java field as a JSONObject property. Public property names must be unique in the
 * scope of the json object in which they are embedded.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {

	/**
	 * When empty, the annotated field name is used.
	 * 
	 * @return The JSONObject property name
	 */
	String name() default "";

}
