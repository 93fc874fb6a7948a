package stubserver;

import static stubserver.MemberApiServer.fail;
import static stubserver.MemberApiServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

/**
 * Member API replacement: the paths for the registration wizard and address checks (the 27 paths
 * of RegistrationApiInterface). A registration record lives in state.registrationRecords and grows
 * step by step (each PUT merges the non-null fields); completion creates the member, who can then
 * log in, and turns the pre-booking into one of the member's bookings. Seed: seed-registration.json.
 */
final class RegistrationRoutes {
    private RegistrationRoutes() {}

    private static final String MASK = "********";

    static void install(MemberApiServer server) {
        // --- configuration
        server.route("GET", "driver/registration/configurations/products/{productType}", r -> {
            JsonObject steps = server.state.getAsJsonObject("registrationSteps").getAsJsonObject(r.pathParams.get("productType"));
            if (steps == null) return fail(404, "Unknown product");
            JsonObject out = steps.deepCopy();
            String driverType = r.query.get("driverType");
            // The app asks for one driver type; the other list is left empty.
            if ("primary".equals(driverType)) out.add("secondaryDriverSteps", new JsonArray());
            if ("secondary".equals(driverType)) out.add("primaryDriverSteps", new JsonArray());
            return ok(out);
        });
        server.route("GET", "driver/registration/configurations/products/{productType}/data",
                r -> ok(server.state.get("registrationData")));
        server.route("GET", "driver/driver-documents/agreements/rooftops/{rooftopId}/products/{product}/documents", r -> {
            boolean primaryOnly = "true".equals(r.query.get("primaryDriverOnly"));
            boolean secondaryOnly = "true".equals(r.query.get("secondaryDriverOnly"));
            JsonArray out = new JsonArray();
            for (JsonElement e : server.state.getAsJsonArray("registrationTerms")) {
                JsonObject t = e.getAsJsonObject();
                if (primaryOnly && !bool(t, "requiredForPrimaryDriver")) continue;
                if (secondaryOnly && !bool(t, "requiredForSecondaryDriver")) continue;
                out.add(t);
            }
            return ok(out);
        });

        // --- the registration record
        server.route("POST", "driver/registration/registrations", r -> {
            JsonObject body = r.json();
            String id = "reg-" + (records(server).size() + 1);
            body.addProperty("id", id);
            records(server).add(id, body);
            return ok(masked(body));
        });
        server.route("PUT", "driver/registration/registrations/{registrationId}", r -> {
            JsonObject rec = record(server, r);
            if (rec == null) return fail(404, "Registration not found");
            merge(rec, r.json());
            return ok(masked(rec));
        });
        server.route("POST", "driver/registration/registrations/{registrationId}/products/{productType}/pre-booking", r -> {
            JsonObject rec = record(server, r);
            if (rec == null) return fail(404, "Registration not found");
            JsonObject booking = r.json();
            booking.addProperty("product", r.pathParams.get("productType"));
            rec.add("preBooking", booking);
            return ok(null);
        });
        server.route("POST", "driver/registration/registrations/{registrationId}/validate-home-address", r -> {
            if (record(server, r) == null) return fail(404, "Registration not found");
            String state = str(r.json(), "state");
            if (!contains(server.state.getAsJsonArray("registrationHomeStates"), state))
                return fail(400, "We cannot register drivers living in this state yet.");
            return ok(null);
        });
        server.route("POST", "driver/driver-documents/ssn4/save", r -> {
            JsonObject body = r.json();
            JsonObject rec = records(server).getAsJsonObject(String.valueOf(str(body, "registrationId")));
            String ssn4 = str(body, "ssnLastFour");
            if (rec == null) return fail(404, "Registration not found");
            if (ssn4 == null || !ssn4.matches("\\d{4}")) return fail(400, "Enter the last four digits of your SSN.");
            rec.addProperty("ssn4Submitted", true);
            return ok(null);
        });
        server.route("GET", "driver/registration/registrations/{registrationId}/confirmation", r -> {
            JsonObject rec = record(server, r);
            if (rec == null) return fail(404, "Registration not found");
            JsonObject charges = server.state.getAsJsonObject("registrationCharges");
            JsonElement c = charges.get(str(rec, "product"));
            return ok(c != null ? c : charges.get("SUBSCRIPTION"));
        });
        server.route("POST", "driver/registration/registrations/{registrationId}/complete", r -> {
            JsonObject rec = record(server, r);
            if (rec == null) return fail(404, "Registration not found");
            if (bool(rec, "completed")) return fail(400, "This registration is already complete.");
            JsonObject body = r.json();
            if (MASK.equals(str(body, "password"))) body.remove("password");
            merge(rec, body);
            String phone = str(rec, "phoneNumber"), password = str(rec, "password");
            if (phone == null || password == null || str(rec, "emailAddress") == null)
                return fail(400, "Your e-mail address and password are missing.");
            String driverId = "driver-reg-" + str(rec, "id").substring(4);
            JsonObject member = new JsonObject();
            member.addProperty("driverId", driverId);
            member.addProperty("phoneNumber", phone);
            member.addProperty("password", password);
            for (String k : new String[]{"emailAddress", "firstName", "lastName", "homeAddress", "billingAddress", "product", "driverType"})
                member.add(k, rec.has(k) ? rec.get(k) : JsonNull.INSTANCE);
            JsonArray rooftops = new JsonArray();
            rooftops.add(str(rec, "rooftopId"));
            member.add("rooftopIds", rooftops);
            member.add("cards", new JsonArray());
            JsonArray bookings = new JsonArray();
            if (rec.has("preBooking")) {
                JsonObject booking = rec.getAsJsonObject("preBooking").deepCopy();
                booking.addProperty("id", "booking-" + str(rec, "id"));
                bookings.add(booking);
            }
            member.add("bookings", bookings);
            server.state.getAsJsonArray("members").add(member);
            rec.addProperty("completed", true);
            rec.addProperty("driverId", driverId);
            JsonObject out = new JsonObject();
            out.addProperty("driverId", driverId);
            out.addProperty("message", "Welcome aboard!");
            return ok(out);
        });

        // --- payment
        server.route("GET", "driver/stripe/public-key", r -> {
            JsonObject out = new JsonObject();
            out.add("key", server.state.get("registrationStripePublicKey"));
            return ok(out);
        });
        server.route("POST", "driver/registration/registrations/{registrationId}/stripe-setup-intent", r -> {
            if (record(server, r) == null) return fail(404, "Registration not found");
            String id = "seti_" + r.pathParams.get("registrationId").replace("-", "");
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.addProperty("clientSecret", id + "_secret_standin");
            return ok(out);
        });
        server.route("POST", "driver/stripe/tokens", r -> {
            JsonObject body = r.json();
            JsonObject rec = records(server).getAsJsonObject(String.valueOf(str(body, "registrationId")));
            if (rec == null) return fail(404, "Registration not found");
            if (str(body, "token") == null || str(body, "token").isEmpty()) return fail(400, "The card could not be saved.");
            body.addProperty("intermediateId", "ist-" + str(rec, "id"));
            body.addProperty("funding", "credit");
            rec.add("stripeToken", body);
            return ok(body);
        });
        server.route("POST", "driver/stripe/card-entry-attempts", r -> {
            server.state.getAsJsonArray("registrationCardEntryAttempts").add(r.json());
            return ok(null);
        });

        // --- driver's licence: capture SDK documents, or the backup photos
        server.route("POST", "driver/norrilin/documents", r -> {
            if (r.body == null || r.body.isEmpty()) return fail(400, "No image");
            JsonObject doc = new JsonObject();
            doc.addProperty("id", "doc-" + (docs(server).size() + 1));
            doc.addProperty("registrationId", r.query.get("registrationId"));
            doc.add("front", side(true));
            doc.add("back", side(false));
            doc.add("documentData", JsonNull.INSTANCE);
            docs(server).add(str(doc, "id"), doc);
            return ok(doc);
        });
        server.route("POST", "driver/norrilin/documents/{documentId}/images", r -> {
            JsonObject doc = docs(server).getAsJsonObject(r.pathParams.get("documentId"));
            if (doc == null) return fail(400, "Unknown document");
            doc.add("back", side(true));
            return ok(doc);
        });
        server.route("POST", "driver/norrilin/face-match", r -> {
            JsonObject doc = docs(server).getAsJsonObject(String.valueOf(r.query.get("documentId")));
            return doc == null ? fail(400, "Unknown document") : ok(new JsonPrimitive("matched"));
        });
        server.route("POST", "driver/norrilin/scans", r -> {
            JsonObject scan = r.json();
            String id = "scan-" + (scans(server).size() + 1);
            scan.addProperty("norrilinResultId", id);
            scan.add("images", new JsonArray());
            scans(server).add(id, scan);
            JsonObject out = new JsonObject();
            out.addProperty("norrilinResultId", id);
            return ok(out);
        });
        server.route("POST", "driver/norrilin/scans/{resultId}/images/{licenseFrontOrBack}", r -> {
            JsonObject scan = scans(server).getAsJsonObject(r.pathParams.get("resultId"));
            String side = r.pathParams.get("licenseFrontOrBack");
            if (scan == null) return fail(404, "Unknown scan");
            if (!side.equals("license-front") && !side.equals("license-back")) return fail(400, "Unknown side");
            if (r.body == null || !r.body.contains("name=\"image\"")) return fail(400, "No image");
            scan.getAsJsonArray("images").add(side);
            JsonObject out = new JsonObject();
            out.addProperty("norrilinResultId", r.pathParams.get("resultId"));
            return ok(out);
        });

        // --- insurance
        server.route("POST", "driver/registration-documents/registrations/{registrationId}/insurance-documents", r -> {
            if (record(server, r) == null) return fail(404, "Registration not found");
            JsonObject body = r.json();
            String today = LocalDate.now().toString();
            for (String k : new String[]{"insurer", "policyNumber", "namedInsured", "issueDate", "expirationDate"})
                if (str(body, k) == null || str(body, k).isEmpty()) return fail(400, "The insurance " + k + " is missing.");
            if (str(body, "issueDate").compareTo(today) > 0) return fail(400, "The issue date cannot be in the future.");
            if (str(body, "expirationDate").compareTo(today) < 0) return fail(400, "This insurance has expired.");
            JsonObject old = str(body, "id") == null ? null : insurances(server).getAsJsonObject(str(body, "id"));
            String id = old != null ? str(old, "id") : "ins-" + (insurances(server).size() + 1);
            body.addProperty("id", id);
            body.addProperty("hasFrontImage", old != null && bool(old, "hasFrontImage"));
            body.addProperty("hasBackImage", old != null && bool(old, "hasBackImage"));
            insurances(server).add(id, body);
            return ok(body);
        });
        server.route("GET", "driver/registration-documents/registrations/{registrationId}/insurance-documents/{insuranceDocumentId}", r -> {
            JsonObject doc = insurances(server).getAsJsonObject(r.pathParams.get("insuranceDocumentId"));
            return doc == null ? fail(404, "Insurance document not found") : ok(doc);
        });
        server.route("POST", "driver/registration-documents/registrations/{registrationId}/insurance-documents/{documentId}/images/{documentSide}", r -> {
            JsonObject doc = insurances(server).getAsJsonObject(r.pathParams.get("documentId"));
            if (doc == null) return fail(404, "Insurance document not found");
            if (r.body == null || r.body.isEmpty()) return fail(400, "No image");
            switch (r.pathParams.get("documentSide")) {
                case "front": doc.addProperty("hasFrontImage", true); break;
                case "back": doc.addProperty("hasBackImage", true); break;
                default: return fail(400, "Unknown side");
            }
            return ok(doc);
        });

        // --- addresses
        server.route("GET", "driver/app/products/{productType}/booking-addresses",
                r -> ok(server.state.get("registrationBookingAddresses")));
        server.route("POST", "driver/app/products/{productType}/validate-address", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("inServiceArea", contains(server.state.getAsJsonArray("registrationServiceStates"), str(r.json(), "state")));
            return ok(out);
        });
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject records(MemberApiServer s) { return s.state.getAsJsonObject("registrationRecords"); }

    private static JsonObject bucket(MemberApiServer s, String key) {
        if (!s.state.has(key)) s.state.add(key, new JsonObject());
        return s.state.getAsJsonObject(key);
    }

    private static JsonObject docs(MemberApiServer s) { return bucket(s, "registrationLicenceDocuments"); }

    private static JsonObject scans(MemberApiServer s) { return bucket(s, "registrationLicenceScans"); }

    private static JsonObject insurances(MemberApiServer s) { return bucket(s, "registrationInsuranceDocuments"); }

    private static JsonObject record(MemberApiServer s, MemberApiServer.Req r) {
        return records(s).getAsJsonObject(r.pathParams.get("registrationId"));
    }

    /** Non-null fields of the step overwrite the record; the id never changes. */
    private static void merge(JsonObject rec, JsonObject step) {
        for (Map.Entry<String, JsonElement> e : step.entrySet()) {
            if (e.getValue().isJsonNull() || e.getKey().equals("id")) continue;
            if (e.getKey().equals("password") && MASK.equals(e.getValue().getAsString())) continue;
            rec.add(e.getKey(), e.getValue());
        }
    }

    /** The record as the app sees it: the password is never sent back in clear. */
    private static JsonObject masked(JsonObject rec) {
        JsonObject out = rec.deepCopy();
        out.remove("preBooking");
        if (str(out, "password") != null) out.addProperty("password", MASK);
        return out;
    }

    private static JsonObject side(boolean accepted) {
        JsonObject side = new JsonObject();
        side.addProperty("accepted", accepted);
        side.addProperty("required", true);
        side.add("metrics", JsonNull.INSTANCE);
        return side;
    }

    private static boolean contains(JsonArray list, String value) {
        if (value == null) return false;
        for (JsonElement e : list) if (e.getAsString().equalsIgnoreCase(value.trim())) return true;
        return false;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
