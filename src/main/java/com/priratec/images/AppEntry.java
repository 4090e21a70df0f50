/*
 * Holds one promoted app's fields as Gson reads them from JSON by field name; none are checked, so
 * the strings may be null.
 */
package com.priratec.images;

/**
 * One app of the promoted apps list, as its JSON names the fields.
 */
public final class AppEntry {
    public String name;
    public String packageName;
    public String iconUrl;
    public String rank;
    public boolean enabled;
    public String price;
    public String description;
}
