package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the autocomplete screen's intent: the intent names the action below with the
 * mode, fields and initial query; whatever answers it returns the chosen Place under EXTRA_PLACE.
 */
public final class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    public static final String EXTRA_PLACE = "places/selected_place";

    private Autocomplete() {}

    public static Place getPlaceFromIntent(Intent intent) {
        Place place = intent.getParcelableExtra(EXTRA_PLACE);
        if (place == null) throw new IllegalArgumentException("Intent expected to contain a Place.");
        return place;
    }

    /**
     * Only the initial query can be set here; the SDK builder also takes countries, location bias
     * and type filters.
     */
    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String initialQuery;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setInitialQuery(String query) {
            this.initialQuery = query;
            return this;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields) names.add(f.name());
            // This is an implicit intent answered by an activity in this app, whereas the SDK's
            // intent opens its own autocomplete activity.
            return new Intent(ACTION).setPackage(context.getPackageName())
                    .putExtra("places/mode", mode.name())
                    .putStringArrayListExtra("places/fields", names)
                    .putExtra("places/initial_query", initialQuery);
        }
    }
}
