package de.lanvorio.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to define a table sql column
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * Determines the DataBaseType of the column.
	 */
	FieldType value();

	/**
	 * Minimum version of database that should contain that column. Defaults to 1.
	 */
	int since() default 1;

	/**
	 * Whether this column is the primary key or not.
	 */
	boolean primaryKey() default false;

	/**
	 * Whether this column is unique or not.
	 */
	boolean unique() default false;

	/**
	 * Whether this column's value may be null or not.
	 */
	boolean notNull() default false;

	/**
	 * The database types a column can have.
	 */
	enum FieldType {
		NULL, INTEGER, FLOAT, TEXT, BLOB, REAL;
	}
}
