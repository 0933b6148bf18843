package com.facebook;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's cached user profile.
 */
public class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    /**
     * Only id and name are kept here; the SDK's Profile keeps the other arguments too.
     */
    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
