package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Places client stand-in: predictions are the shipped addresses whose text contains every word
 * typed (case-insensitive); fetchPlace returns the address with its components. The list is read
 * from the file named by -Dplaces.addresses, else stubs/places-addresses.json.
 */
public final class StandInPlacesClient implements PlacesClient {

    /**
     * The file is reread on every call. An unreadable file gives an empty list, so queries return
     * no predictions and every fetch fails as not found.
     */
    private static JsonArray addresses() {
        File file = new File(System.getProperty("places.addresses", "stubs/places-addresses.json"));
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("addresses");
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        // The session token is never read, and matching runs locally rather than as a request to
        // the Places service.
        String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT).trim();
        List<AutocompletePrediction> out = new ArrayList<>();
        if (!query.isEmpty()) {
            for (JsonElement e : addresses()) {
                JsonObject a = e.getAsJsonObject();
                String text = str(a, "address");
                String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : query.split("\\s+")) all &= lower.contains(word);
                if (all) out.add(new AutocompletePrediction(str(a, "placeId"), text));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(out));
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        // The requested fields are ignored: every place comes back with its id, name, address and
        // components, whereas the SDK fills only the fields asked for.
        for (JsonElement e : addresses()) {
            JsonObject a = e.getAsJsonObject();
            if (!request.getPlaceId().equals(str(a, "placeId"))) continue;
            List<AddressComponent> components = new ArrayList<>();
            for (JsonElement c : a.getAsJsonArray("components")) {
                JsonObject o = c.getAsJsonObject();
                List<String> types = new ArrayList<>();
                for (JsonElement t : o.getAsJsonArray("types")) types.add(t.getAsString());
                components.add(new AddressComponent(str(o, "name"), str(o, "shortName"), types));
            }
            return Tasks.forResult(new FetchPlaceResponse(new Place(str(a, "placeId"), str(a, "name"),
                    str(a, "address"), new AddressComponents(components))));
        }
        return Tasks.forException(new Exception("Place not found: " + request.getPlaceId()));
    }
}
