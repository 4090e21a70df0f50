/*
 * Immutable record of one promoted app for the app list, built by the caller; getUrl turns the
 * package name into a store link.
 */
package com.priratec.images;

/**
 * A promoted app as the list shows it.
 */
public final class AppInfo {
    private final int id;
    private final String name;
    private final String packageName;
    private final String imageUrl;
    private final String description;
    private final String rank;
    private final boolean free;
    private final boolean enabled;

    public AppInfo(int id, String name, String packageName, String imageUrl, String description, String rank, boolean free, boolean enabled) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.imageUrl = imageUrl;
        this.description = description;
        this.rank = rank;
        this.free = free;
        this.enabled = enabled;
    }

    public String getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * The app's store page.
     */
    public String getUrl() {
        // The market scheme opens the device's store app on that package's page; a null package
        // name would become the text "null" in the link.
        return "market://details?id=" + packageName;
    }
}
