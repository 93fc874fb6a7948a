package com.google.android.libraries.places.widget.model;

/** Stand-in: how the autocomplete screen is shown. */
public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
