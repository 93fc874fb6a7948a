/*
 * Registers the member API's booking paths and answers them from server.state alone; each reads
 * and changes per-driver lists or objects, which perDriver creates empty on first use. Creating or
 * changing a booking runs apply, which uses availability to check the window against the rooftop's
 * opening hours in its time zone, the minimum window length and the member's other bookings. The
 * PUT path applies the changes to a deep copy and copies the fields back only when apply succeeds.
 * Seeded bookings that give only a day offset get real times from placeOffsetBooking the first
 * time they are listed. All data stays in memory, and ids and image URLs are made up locally.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import static stubserver.MemberApiServer.fail;
import static stubserver.MemberApiServer.ok;

/** Member API replacement: the paths for multi-vehicle subscription bookings, templates, first delivery, simple rules. */
final class BookingRoutes {
    private BookingRoutes() {}

    private static final String[] DAY_KEYS = {"mon", "tue", "wed", "thur", "fri", "sat", "sun"};

    static void install(MemberApiServer server) {
        server.route("GET", "driver/app/drivers/upcoming-bookings", r -> server.withMember(r, m -> {
            JsonArray list = bookings(server, m);
            for (JsonElement e : list) placeOffsetBooking(server, m, e.getAsJsonObject());
            return ok(MainRoutes.upcoming(server, m, list));
        }));
        server.route("GET", "driver/app/drivers/booking-addresses", r -> server.withMember(r, m -> ok(addresses(server, m))));
        server.route("GET", "driver/app/drivers/products/{product}/booking-templates", r -> server.withMember(r, m -> ok(templates(server, m))));
        server.route("PUT", "driver/app/drivers/products/{product}/booking-templates/{bookingTemplateId}", r -> server.withMember(r, m -> {
            JsonObject t = byId(templates(server, m), "id", r.pathParams.get("bookingTemplateId"));
            if (t == null) return fail(404, "Booking template not found");
            if (!String.valueOf(r.exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/"))
                return fail(400, "A multipart request is expected");
            // The multipart body is read as plain text by formField: only the name field's value
            // is taken, and the image part only has to be present. Its bytes are not kept, and
            // imageUrl is a newly made-up address on every call.
            String name = formField(r.body, "name");
            if (name == null || name.isBlank()) return fail(400, "A name is required");
            if (!r.body.contains("name=\"image\"")) return fail(400, "An image is required");
            t.addProperty("name", name.trim());
            t.addProperty("imageUrl", "https://api.members.example/images/" + t.get("id").getAsString() + "-" + System.nanoTime() + ".jpg");
            return ok(t);
        }));
        server.route("DELETE", "driver/app/drivers/products/{product}/booking-templates/{bookingTemplateId}", r -> server.withMember(r, m -> {
            JsonArray list = templates(server, m);
            JsonObject t = byId(list, "id", r.pathParams.get("bookingTemplateId"));
            if (t == null) return fail(404, "Booking template not found");
            list.remove(t);
            return ok(null);
        }));
        server.route("GET", "driver/app/drivers/products/{product}/upgrade-options", r -> server.withMember(r, m -> ok(server.state.get("upgradeOptions"))));
        server.route("POST", "driver/app/drivers/products/{product}/validate-booking-address-time", r -> server.withMember(r, m -> {
            JsonObject body = r.json();
            return ok(availability(server, m, str(body, "addressId"), millis(body, "bookingWindowStartMs"), millis(body, "bookingWindowEndMs"), null));
        }));
        server.route("GET", "driver/app/drivers/rules", r -> server.withMember(r, m ->
                agreed(server, m) ? ok(null) : ok(server.state.get("simpleRules"))));
        server.route("POST", "driver/app/drivers/rules-agreement", r -> server.withMember(r, m -> {
            JsonObject body = r.json();
            // The app sends Pair("rulesAgreedTo", ids), which Gson writes as {"first": ..., "second": [...]}.
            JsonElement ids = body.has("rulesAgreedTo") ? body.get("rulesAgreedTo") : body.get("second");
            List<String> agreed = new ArrayList<>();
            if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) agreed.add(e.getAsString());
            for (JsonElement rule : server.state.getAsJsonObject("simpleRules").getAsJsonArray("rules"))
                if (!agreed.contains(rule.getAsJsonObject().get("id").getAsString()))
                    return fail(400, "Please agree to every rule");
            server.state.getAsJsonObject("rulesAgreements").addProperty(str(m, "driverId"), true);
            return ok(null);
        }));
        server.route("POST", "driver/app/drivers/products/{product}/booking", r -> server.withMember(r, m -> {
            JsonObject booking = new JsonObject();
            // The id is made locally from nanoTime written in base 36; no counter or stored
            // sequence is involved.
            booking.addProperty("bookingId", "booking-" + Long.toString(System.nanoTime(), 36));
            booking.addProperty("bookingStatus", "Requested");
            booking.addProperty("product", r.pathParams.get("product"));
            booking.addProperty("callToAction", "View booking");
            booking.addProperty("linkType", "viewMultiVehicleSubscriptionBooking");
            booking.addProperty("linkId", booking.get("bookingId").getAsString());
            MemberApiServer.Reply error = apply(server, m, booking, r.json());
            if (error != null) return error;
            bookings(server, m).add(booking);
            return ok(booking);
        }));
        server.route("PUT", "driver/app/drivers/products/{product}/booking/{bookingId}", r -> server.withMember(r, m -> {
            JsonObject booking = byId(bookings(server, m), "bookingId", r.pathParams.get("bookingId"));
            if (booking == null) return fail(404, "Booking not found");
            String status = str(booking, "bookingStatus");
            if (!"Requested".equals(status) && !"Confirmed".equals(status)) return fail(400, "This booking can no longer be changed");
            JsonObject changed = booking.deepCopy();
            MemberApiServer.Reply error = apply(server, m, changed, r.json());
            if (error != null) return error;
            for (String k : changed.keySet()) booking.add(k, changed.get(k));
            return ok(booking);
        }));
        server.route("DELETE", "driver/app/drivers/products/{product}/booking/{bookingId}", r -> server.withMember(r, m -> {
            JsonArray list = bookings(server, m);
            JsonObject booking = byId(list, "bookingId", r.pathParams.get("bookingId"));
            if (booking == null) return fail(404, "Booking not found");
            list.remove(booking);
            return ok(null);
        }));
    }

    /** Copies the editable fields of the app's MvsBooking body onto booking; answers an error reply if they don't make a valid booking. */
    private static MemberApiServer.Reply apply(MemberApiServer server, JsonObject m, JsonObject booking, JsonObject body) {
        JsonObject address = byId(addresses(server, m).getAsJsonArray("addresses"), "id", str(body, "driverAddressId"));
        if (address == null) return fail(400, "Please choose a location");
        Long start = millis(body, "bookingWindowStartMs"), end = millis(body, "bookingWindowEndMs");
        if (start == null || end == null) return fail(400, "Please choose a day and time");
        JsonObject check = availability(server, m, str(address, "id"), start, end, str(booking, "bookingId"));
        if (!check.get("available").getAsBoolean()) return fail(400, check.get("message").getAsString());
        JsonObject template = byId(templates(server, m), "id", str(body, "bookingTemplateId"));
        if (template == null && booking.has("bookingTemplate") && !booking.get("bookingTemplate").isJsonNull())
            template = booking.getAsJsonObject("bookingTemplate");
        JsonObject upgrade = byId(server.state.getAsJsonArray("upgradeOptions"), "id", str(body, "upgradeOptionId"));
        // A first delivery is booked without a template: the vehicle is then the one of the member's plan.
        booking.add("bookingTemplate", template == null ? JsonNull.INSTANCE : template.deepCopy());
        booking.addProperty("bookingDescription", template == null ? "Delivery" : str(template, "name"));
        booking.add("driverAddress", address.deepCopy());
        booking.addProperty("bookingWindowStartMs", start);
        booking.addProperty("bookingWindowEndMs", end);
        booking.add("notes", body.has("notes") ? body.get("notes") : JsonNull.INSTANCE);
        booking.add("upgradeOption", upgrade == null ? JsonNull.INSTANCE : upgrade.deepCopy());
        booking.add("upgradeOptionId", upgrade == null ? JsonNull.INSTANCE : upgrade.get("id"));
        return null;
    }

    /**
     * AddressAvailability for a window: the rooftop must be open that day, the window must lie within its
     * hours and last at least the minimum window, and it must not overlap another booking of the member
     * (other than exceptBookingId). The next available window is the next open day's opening time.
     */
    private static JsonObject availability(MemberApiServer server, JsonObject m, String addressId, Long start, Long end, String exceptBookingId) {
        int minWindow = server.state.get("minBookingWindowMinutes").getAsInt();
        JsonObject rooftop = rooftopOf(server, m);
        ZoneId zone = zone(rooftop);
        JsonObject hours = rooftop == null ? null : rooftop.getAsJsonObject("hoursOfOperation");
        String message = null;
        if (byId(addresses(server, m).getAsJsonArray("addresses"), "id", addressId) == null) {
            message = "This location is not available";
        } else if (start != null && end != null) {
            ZonedDateTime s = Instant.ofEpochMilli(start).atZone(zone), e = Instant.ofEpochMilli(end).atZone(zone);
            JsonObject day = openingHours(hours, s.getDayOfWeek());
            if (s.isBefore(ZonedDateTime.now(zone))) message = "Please choose a time in the future";
            else if (day == null) message = "We're closed on " + s.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US) + "s";
            else if (s.toLocalTime().isBefore(time(day, "open")) || e.toLocalTime().isAfter(time(day, "close")) || !e.toLocalDate().equals(s.toLocalDate()))
                message = "Please choose a time between " + time(day, "open") + " and " + time(day, "close");
            else if (end - start < minWindow * 60_000L) message = "Please choose a window of at least " + minWindow + " minutes";
            else for (JsonElement b : bookings(server, m)) {
                JsonObject o = b.getAsJsonObject();
                Long os = millis(o, "bookingWindowStartMs"), oe = millis(o, "bookingWindowEndMs");
                if (os != null && oe != null && !java.util.Objects.equals(str(o, "bookingId"), exceptBookingId) && start < oe && os < end) {
                    message = "You already have a booking at that time";
                    break;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("available", message == null);
        out.addProperty("message", message);
        ZonedDateTime next = null;
        for (LocalDate d = LocalDate.now(zone).plusDays(1); next == null && d.isBefore(LocalDate.now(zone).plusDays(15)); d = d.plusDays(1)) {
            JsonObject day = openingHours(hours, d.getDayOfWeek());
            if (day != null) next = d.atTime(time(day, "open")).atZone(zone);
        }
        out.add("nextAvailableStartTimeMs", next == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(next.toInstant().toEpochMilli()));
        out.add("nextAvailableEndTimeMs", next == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(next.plusMinutes(minWindow).toInstant().toEpochMilli()));
        out.addProperty("minBookingWindowMinutes", minWindow);
        return out;
    }

    /** A seeded booking given as bookingDayOffset gets its window that many days from today, 10:00-12:00 rooftop time. */
    private static void placeOffsetBooking(MemberApiServer server, JsonObject m, JsonObject b) {
        if (!b.has("bookingDayOffset")) return;
        ZoneId zone = zone(rooftopOf(server, m));
        ZonedDateTime start = LocalDate.now(zone).plusDays(b.remove("bookingDayOffset").getAsInt()).atTime(10, 0).atZone(zone);
        b.addProperty("bookingWindowStartMs", start.toInstant().toEpochMilli());
        b.addProperty("bookingWindowEndMs", start.plusHours(2).toInstant().toEpochMilli());
    }

    private static JsonArray bookings(MemberApiServer server, JsonObject m) { return perDriver(server, "upcomingBookings", m, new JsonArray()).getAsJsonArray(); }
    private static JsonArray templates(MemberApiServer server, JsonObject m) { return perDriver(server, "bookingTemplates", m, new JsonArray()).getAsJsonArray(); }
    private static JsonObject addresses(MemberApiServer server, JsonObject m) {
        JsonObject empty = new JsonObject();
        empty.addProperty("canAddAddresses", true);
        empty.add("addresses", new JsonArray());
        return perDriver(server, "bookingAddresses", m, empty).getAsJsonObject();
    }

    private static boolean agreed(MemberApiServer server, JsonObject m) {
        return server.state.getAsJsonObject("rulesAgreements").has(str(m, "driverId"));
    }

    private static JsonElement perDriver(MemberApiServer server, String key, JsonObject m, JsonElement empty) {
        if (!server.state.has(key)) server.state.add(key, new JsonObject());
        JsonObject all = server.state.getAsJsonObject(key);
        String id = str(m, "driverId");
        if (!all.has(id)) all.add(id, empty);
        return all.get(id);
    }

    private static JsonObject rooftopOf(MemberApiServer server, JsonObject m) {
        JsonArray ids = m.getAsJsonArray("rooftopIds");
        return ids == null || ids.size() == 0 ? null : server.rooftop(ids.get(0).getAsString());
    }

    private static ZoneId zone(JsonObject rooftop) {
        return rooftop == null || !rooftop.has("timezone") ? ZoneId.of("UTC") : ZoneId.of(rooftop.get("timezone").getAsString());
    }

    private static JsonObject openingHours(JsonObject hours, DayOfWeek day) {
        JsonElement e = hours == null ? null : hours.get(DAY_KEYS[day.getValue() - 1]);
        return e == null || e.isJsonNull() ? null : e.getAsJsonObject();
    }

    private static LocalTime time(JsonObject day, String which) {
        JsonObject t = day.getAsJsonObject(which);
        return LocalTime.of(t.get("hours").getAsInt(), t.get("minutes").getAsInt());
    }

    /** The value of a multipart form field: the text after its part's headers, up to the line end. */
    private static String formField(String body, String field) {
        int at = body.indexOf("name=\"" + field + "\"");
        int start = at < 0 ? -1 : body.indexOf("\r\n\r\n", at);
        if (start < 0) return null;
        int end = body.indexOf("\r\n", start + 4);
        return body.substring(start + 4, end < 0 ? body.length() : end);
    }

    private static JsonObject byId(JsonArray list, String key, String id) {
        if (list == null || id == null) return null;
        for (JsonElement e : list) if (id.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Long millis(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }
}
