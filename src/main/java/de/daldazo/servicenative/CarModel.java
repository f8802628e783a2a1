/*
 * Immutable value holding a model's title, id and brand. Ordering compares titles ignoring case,
 * and toString shows the title, or an empty string when the title is null.
 */
package de.daldazo.servicenative;

/**
 * Provides information for a car model.
 */
public class CarModel implements Comparable<CarModel> {
    public final String title;
    public final String model_id;
    public final String brand;

    public CarModel(final String title, final String model_id, final String brand) {
        this.title = title;
        this.model_id = model_id;
        this.brand = brand;
    }

    @Override
    public String toString() {
        return title == null ? "" : title;
    }

    @Override
    public int compareTo(final CarModel another) {
        return title.compareToIgnoreCase(another.title);
    }
}
