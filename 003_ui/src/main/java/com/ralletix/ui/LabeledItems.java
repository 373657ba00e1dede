package com.ralletix.ui;

import java.util.Arrays;

import com.ralletix.core.Labeled;

/**
 * Provides a mapping between display and internal names of enumerations composed of Java 5 enum items that implement
 * {@link Labeled}.
 *
 */
public class LabeledItems<I extends Labeled> {

    private final I[] items;

    /**
     * The array is kept as given, not copied, so later changes to it show through in every lookup.
     */
    public LabeledItems(I[] items) {
        super();
        if (items == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing items");
        }
        this.items = items;
    }

    /**
     * @return the list of display names in same order as the Java 5 enum constants
     */
    public String[] getDisplayNames() {
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = items[i].getDisplayName();
        }
        return result;
    }

    /**
     * @return pairs of display name followed by constant name, in same order as the enum constants
     */
    public String[][] getDisplayNameTable() {
        String[][] result = new String[items.length][2];
        for (int i = 0; i < items.length; i++) {
            result[i][0] = items[i].getDisplayName();
            result[i][1] = items[i].name();
        }
        return result;
    }

    /**
     * @return the enum constant corresponding to the display name
     */
    public I fromDisplayName(String name) {
        // Linear search; with duplicate display names the first matching item wins. A null name
        // never matches and ends in the exception.
        for (int i = 0; i < items.length; i++) {
            if (items[i].getDisplayName().equals(name)) {
                return items[i];
            }
        }
        // The message lists all valid display names so a bad value can be corrected from the log
        // alone.
        throw new IllegalArgumentException(String.format("Value \"%s\" not known.  Valid values = %s", name,
            Arrays.toString(getDisplayNames())));
    }
}
