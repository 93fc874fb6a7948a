/*
 * Registers the member API's account paths on MemberApiServer and answers them from server.state
 * alone. Each handler runs inside withMember, finds the member's entry under a state key by
 * driverId, changes that JSON in place and replies through ok or fail. Nothing is passed on to a
 * backing service, so every change lasts only as long as the state in memory. Lookups through own
 * give null for a member with no entry, which the paths answer with 404, while list creates an
 * empty array on first use.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.MemberApiServer.fail;
import static stubserver.MemberApiServer.ok;

/**
 * Member API replacement: the paths for profile, insurance, payment card, past bookings and ratings, referrals, saved locations, reports.
 * State (seed-account.json), all keyed by driverId: accountInformation (also read by the main screen for updatedDocuments),
 * accountUpgradeCredits, pastBookings, referralPackages, bookingAddresses (seed-bookings.json), incidents.
 * GET account-information and past-bookings also serve the main screen; GET booking-addresses and the Stripe public key are in BookingRoutes and RegistrationRoutes.
 */
final class AccountRoutes {
    private AccountRoutes() {}

    private static int counter;

    static void install(MemberApiServer server) {
        // ---- profile
        server.route("GET", "driver/app/drivers/account-information", r -> server.withMember(r, m -> {
            JsonObject info = own(server, "accountInformation", m);
            return info == null ? fail(404, "No account information") : ok(info);
        }));
        server.route("GET", "service/v2/account-information", r -> server.withMember(r, m -> ok(own(server, "accountUpgradeCredits", m))));

        // ---- insurance card: the document, then one image per side
        server.route("POST", "driver/driver-documents/insurance-documents", r -> server.withMember(r, m -> {
            JsonObject info = own(server, "accountInformation", m);
            if (info == null) return fail(404, "No account information");
            JsonObject doc = r.json();
            if (blank(doc, "policyNumber")) return fail(400, "The policy number is required");
            JsonElement old = info.get("insuranceDocument");
            String id = !blank(doc, "id") ? doc.get("id").getAsString()
                    : old != null && old.isJsonObject() && !blank(old.getAsJsonObject(), "id")
                    ? old.getAsJsonObject().get("id").getAsString() : next("insurance");
            doc.addProperty("id", id);
            // A new card has no images until they are uploaded.
            doc.addProperty("hasFrontImage", false);
            doc.addProperty("hasBackImage", false);
            doc.add("images", new JsonObject());
            info.add("insuranceDocument", doc);
            return ok(doc);
        }));
        server.route("POST", "driver/driver-documents/insurance-documents/{documentId}/images/{documentSide}", r -> server.withMember(r, m -> {
            JsonObject info = own(server, "accountInformation", m);
            JsonElement doc = info == null ? null : info.get("insuranceDocument");
            if (doc == null || !doc.isJsonObject() || !r.pathParams.get("documentId").equals(str(doc.getAsJsonObject(), "id")))
                return fail(404, "Insurance document not found");
            String side = r.pathParams.get("documentSide");
            if (!side.equals("front") && !side.equals("back")) return fail(400, "Unknown side " + side);
            if (r.body == null || r.body.isEmpty()) return fail(400, "The image is empty");
            JsonObject d = doc.getAsJsonObject();
            d.addProperty(side.equals("front") ? "hasFrontImage" : "hasBackImage", true);
            if (!d.has("images")) d.add("images", new JsonObject());
            // Only the upload's length in characters is recorded under the side's name; the image
            // itself is not kept anywhere.
            d.getAsJsonObject("images").addProperty(side, r.body.length());
            return ok(null);
        }));

        // ---- payment card (the card confirmation itself goes to Stripe, not here)
        server.route("POST", "driver/app/drivers/stripe-setup-intent", r -> server.withMember(r, m -> {
            // The intent is made here rather than at Stripe. Its id comes from next, and the
            // client secret is that id followed by "_secret_" and a fixed word, in the shape of a
            // Stripe SetupIntent secret. The status is the one a new Stripe SetupIntent starts in
            // when it has no payment method yet.
            String id = next("seti");
            JsonObject intent = new JsonObject();
            intent.addProperty("id", id);
            intent.addProperty("clientSecret", id + "_secret_replacement");
            intent.addProperty("status", "requires_payment_method");
            m.addProperty("pendingSetupIntent", id);
            return ok(intent);
        }));
        server.route("POST", "driver/app/drivers/payment-method", r -> server.withMember(r, m -> {
            String token = str(r.json(), "token");
            if (token == null || token.isBlank()) return fail(400, "A payment method is required");
            m.addProperty("paymentMethodId", token);
            return ok(null);
        }));

        // ---- past bookings and ratings
        server.route("GET", "driver/app/drivers/past-bookings", r -> server.withMember(r, m -> ok(list(server, "pastBookings", m))));
        server.route("POST", "service/v2/upsert-member-vehicle-possession-rating/{bookingId}", r -> server.withMember(r, m -> {
            JsonObject booking = find(list(server, "pastBookings", m), "bookingId", r.pathParams.get("bookingId"));
            if (booking == null) return fail(404, "Booking not found");
            JsonObject rating = r.json();
            if (!rating.has("fitRating") || rating.get("fitRating").isJsonNull()) return fail(400, "Please rate all items");
            JsonElement old = booking.get("bookingRating");
            rating.addProperty("id", old != null && old.isJsonObject() && !blank(old.getAsJsonObject(), "id")
                    ? old.getAsJsonObject().get("id").getAsString() : next("rating"));
            booking.add("bookingRating", rating);
            return ok(rating);
        }));

        // ---- referrals
        server.route("GET", "driver/utilities/referrals/referral-package", r -> server.withMember(r, m -> {
            JsonObject rp = own(server, "referralPackages", m);
            return rp == null ? fail(404, "No referral package") : ok(rp);
        }));
        server.route("POST", "driver/utilities/referrals/contacts", r -> server.withMember(r, m -> {
            JsonObject rp = own(server, "referralPackages", m);
            if (rp == null) return fail(404, "No referral package");
            JsonElement contacts = r.json().get("contacts");
            if (contacts == null || !contacts.isJsonArray() || contacts.getAsJsonArray().size() == 0) return fail(400, "No contacts");
            for (JsonElement e : contacts.getAsJsonArray()) {
                if (!e.isJsonObject() || blank(e.getAsJsonObject(), "phoneNumber")) return fail(400, "A contact needs a phone number");
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("status", "Invited");
                c.addProperty("credits", 0);
                rp.getAsJsonArray("referredContacts").add(c);
            }
            return ok(null);
        }));

        // ---- saved locations
        server.route("POST", "driver/app/drivers/flip-addresses", r -> server.withMember(r, m -> {
            JsonObject book = own(server, "bookingAddresses", m);
            if (book == null || !book.get("canAddAddresses").getAsBoolean()) return fail(403, "You cannot add locations");
            JsonObject a = r.json();
            if (blank(a, "name") || blank(a, "address")) return fail(400, "Name and address are required");
            a.addProperty("id", next("addr"));
            a.addProperty("editable", true);
            book.getAsJsonArray("addresses").add(a);
            return ok(a);
        }));
        server.route("PUT", "driver/app/drivers/flip-addresses/{addressId}", r -> server.withMember(r, m -> {
            JsonObject book = own(server, "bookingAddresses", m);
            JsonObject a = book == null ? null : find(book.getAsJsonArray("addresses"), "id", r.pathParams.get("addressId"));
            if (a == null) return fail(404, "Location not found");
            if (!a.get("editable").getAsBoolean()) return fail(403, "This location cannot be changed");
            JsonObject body = r.json();
            if (blank(body, "name") || blank(body, "address")) return fail(400, "Name and address are required");
            for (String k : new String[]{"name", "address", "notes"}) a.add(k, body.get(k));
            return ok(a);
        }));
        server.route("DELETE", "driver/app/drivers/flip-addresses/{addressId}", r -> server.withMember(r, m -> {
            JsonObject book = own(server, "bookingAddresses", m);
            JsonArray all = book == null ? new JsonArray() : book.getAsJsonArray("addresses");
            JsonObject a = find(all, "id", r.pathParams.get("addressId"));
            if (a == null) return fail(404, "Location not found");
            if (!a.get("editable").getAsBoolean()) return fail(403, "This location cannot be deleted");
            all.remove(a);
            return ok(null);
        }));

        // ---- reports: an incident, then its images
        server.route("POST", "driver/app/incidents", r -> server.withMember(r, m -> {
            JsonObject incident = r.json();
            if (blank(incident, "memberNotes")) return fail(400, "A description is required");
            incident.addProperty("id", next("incident"));
            incident.add("images", new JsonArray());
            list(server, "incidents", m).add(incident);
            return ok(incident);
        }));
        server.route("POST", "driver/app/incidents/{incidentId}/images", r -> server.withMember(r, m -> {
            JsonObject incident = find(list(server, "incidents", m), "id", r.pathParams.get("incidentId"));
            if (incident == null) return fail(404, "Incident not found");
            if (r.body == null || r.body.isEmpty()) return fail(400, "The image is empty");
            JsonObject image = new JsonObject();
            String id = next("image");
            image.addProperty("imageId", id);
            image.addProperty("url", "https://example.com/incidents/" + incident.get("id").getAsString() + "/" + id + ".jpg");
            image.addProperty("bytes", r.body.length());
            incident.getAsJsonArray("images").add(image);
            return ok(image);
        }));
    }

    /** The member's entry under a state key keyed by driverId (null when there is none). */
    private static JsonObject own(MemberApiServer server, String key, JsonObject member) {
        JsonObject byDriver = server.state.getAsJsonObject(key);
        JsonElement e = byDriver == null ? null : byDriver.get(member.get("driverId").getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The member's list under a state key keyed by driverId, created empty when missing. */
    private static JsonArray list(MemberApiServer server, String key, JsonObject member) {
        if (!server.state.has(key)) server.state.add(key, new JsonObject());
        JsonObject byDriver = server.state.getAsJsonObject(key);
        String driverId = member.get("driverId").getAsString();
        if (!byDriver.has(driverId)) byDriver.add(driverId, new JsonArray());
        return byDriver.getAsJsonArray(driverId);
    }

    private static JsonObject find(JsonArray all, String key, String value) {
        for (JsonElement e : all)
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    /**
     * Ids are made locally from the prefix, a counter shared by every path here, and nanoTime
     * modulo 100000, for example "rating-7-4821". The counter lives only in this process, so it
     * starts again from 1 after a restart.
     */
    private static synchronized String next(String prefix) { return prefix + "-" + (++counter) + "-" + System.nanoTime() % 100000; }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(JsonObject o, String k) {
        String s = str(o, k);
        return s == null || s.isBlank();
    }
}
