/*
 * Top-level object of the apps JSON; entries stays null when the JSON has no such field.
 */
package com.priratec.images;

import java.util.List;

/**
 * The promoted apps list.
 */
public final class AppList {
    public List<AppEntry> entries;
}
