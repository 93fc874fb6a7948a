package com.google.android.libraries.places.api.model;

import java.util.UUID;

/** Stand-in: an opaque session token. */
public final class AutocompleteSessionToken {
    private final String id = UUID.randomUUID().toString();

    private AutocompleteSessionToken() {}

    public static AutocompleteSessionToken newInstance() { return new AutocompleteSessionToken(); }

    @Override
    public String toString() { return id; }
}
