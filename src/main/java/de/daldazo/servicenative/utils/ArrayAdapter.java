package de.daldazo.servicenative.utils;

import de.daldazo.servicenative.JSONArrayAdapter;

/**
 * Adapter over objects of any type added one by one; subclasses create the views.
 */
public abstract class ArrayAdapter<T> extends JSONArrayAdapter<T> {
}
