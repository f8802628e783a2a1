package de.lanvorio.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to define a table
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/**
	 * The name of the table to be used. Defaults to an empty string.
	 */
	String value() default "";

	/**
	 * Minimum version of database that should contain that table. Defaults to 1.
	 */
	int since() default 1;
}
