// Stand-in for the directory web API and the Google Places web service (test stub, not the
// real services): the data of stubs/server/data.json and the state the app's calls change
// (accounts, lists, bookings). Every answer is computed from that data: matching, paging by 20,
// haversine distances, free time slots less bookings, places within a radius.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Directory {

    static final int PAGE_SIZE = 20;

    // The shapes of data.json (read with Gson).
    static final class Town { String name; double lat, lon; }
    static final class Listing {
        String docid, brand, name, category, town, address, tel, email, logo, keywords, keywordMapping, mobisite;
        Double lat, lon;
    }
    static final class UserList { int listid; String listName; List<String> docids = new ArrayList<>(); }
    static final class Note { String docid, content; }
    static final class User {
        String name, surname, number, email, password;
        List<UserList> lists = new ArrayList<>();
        List<String> favs = new ArrayList<>(), recs = new ArrayList<>();
        List<Note> notes = new ArrayList<>();
    }
    static final class Place {
        String reference, name, icon, vicinity, formatted_address, formatted_phone_number;
        List<String> types = new ArrayList<>();
        double lat, lng;
    }
    static final class Data {
        Town country;
        List<Town> towns;
        Map<String, List<String>> problems, bookingServices;
        List<String> timeSlots;
        List<User> users;
        List<Listing> listings, brandedOutlets;
        List<Place> places;
    }

    /** A result of a call that changes state: an HTTP status and what to answer. */
    record Result(int status, JsonElement body) {
        static Result ok(JsonElement body) { return new Result(200, body); }
        static Result error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return new Result(status, o);
        }
    }

    private final Path file;
    private Data data;
    private final Map<String, Set<String>> booked = new HashMap<>(); // "company|yyyy/MM/dd" -> start times
    private int nextListId;

    Directory(Path file) throws IOException {
        this.file = file;
        reset();
    }

    /** (Re)reads the data file: accounts, lists and bookings go back to what it says. */
    synchronized void reset() throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        }
        booked.clear();
        nextListId = 100;
        for (User u : data.users) {
            for (UserList l : u.lists) nextListId = Math.max(nextListId, l.listid);
        }
        nextListId++;
    }

    synchronized Data data() { return data; }

    // ---------------------------------------------------------------- searches

    /** /api/search and /api/mobilesearch: what in name or keywords, where the town; 20 a page. */
    synchronized JsonObject search(String what, String where, int page, boolean nearestFirst) {
        String w = norm(what);
        Town town = town(where);
        boolean anywhere = isAnywhere(where);
        List<Listing> matches = new ArrayList<>();
        for (Listing l : data.listings) {
            boolean inTown = anywhere || (town != null && l.town.equalsIgnoreCase(town.name));
            if (inTown && (norm(l.name).contains(w) || norm(l.keywords).contains(w))) matches.add(l);
        }
        Town centre = anywhere ? data.country : town;
        if (nearestFirst && centre != null) sortByDistance(matches, centre.lat, centre.lon);
        return page(matches, page, centre == null ? null : centre.lat, centre == null ? null : centre.lon);
    }

    /** /api/mobilesearch/{what}/{where}: the centre of that place (the country's when it is anywhere or unknown). */
    synchronized JsonObject centre(String where) {
        Town t = isAnywhere(where) ? data.country : town(where);
        if (t == null) t = data.country;
        JsonObject o = new JsonObject();
        o.addProperty("centXcoord", coord(t.lat));
        o.addProperty("centYcoord", coord(t.lon));
        o.addProperty("name", t.name);
        return o;
    }

    /** /api/mobilebrandedlist/getbrandedResults: the outlets of one brand, nearest to lat/lon first. */
    synchronized JsonObject branded(String brand, int page, String latText, String lonText) {
        String b = norm(brand);
        List<Listing> matches = new ArrayList<>();
        for (Listing l : data.brandedOutlets) if (norm(l.brand).equals(b)) matches.add(l);
        Double lat = number(latText), lon = number(lonText);
        if (lat != null && lon != null) sortByDistance(matches, lat, lon);
        return page(matches, page, lat, lon);
    }

    private JsonObject page(List<Listing> matches, int page, Double fromLat, Double fromLon) {
        JsonObject o = new JsonObject();
        o.addProperty("count", matches.size());
        o.addProperty("centXcoord", fromLat == null ? null : coord(fromLat));
        o.addProperty("centYcoord", fromLon == null ? null : coord(fromLon));
        o.addProperty("page", page);
        JsonArray results = new JsonArray();
        int start = (page - 1) * PAGE_SIZE;
        for (int i = start; i >= 0 && i < matches.size() && i < start + PAGE_SIZE; i++) {
            Listing l = matches.get(i);
            JsonObject r = summary(l);
            JsonObject meta = r.getAsJsonObject("metadata");
            meta.addProperty("distance", fromLat == null || l.lat == null
                    ? null : String.format(Locale.ROOT, "%.2f", km(fromLat, fromLon, l.lat, l.lon)));
            results.add(r);
        }
        o.add("results", results);
        return o;
    }

    private JsonObject summary(Listing l) {
        JsonObject r = new JsonObject();
        r.addProperty("docid", l.docid);
        r.addProperty("name", l.name);
        r.addProperty("email", l.email);
        r.addProperty("logo", l.logo);
        r.addProperty("address", l.address);
        r.addProperty("mobisite", l.mobisite);
        r.addProperty("webTrendsDocId", digits(l.docid));
        JsonObject tel = new JsonObject();
        tel.addProperty("main", l.tel);
        r.add("tel", tel);
        JsonObject meta = new JsonObject();
        meta.addProperty("lat", l.lat);
        meta.addProperty("lon", l.lon);
        meta.addProperty("keywords", l.keywords);
        meta.addProperty("keywordMapping", l.keywordMapping);
        r.add("metadata", meta);
        return r;
    }

    /** /api/business/details/{docid} (outlet=false) and /api/mobilebrandedlist/getDetails/{id}; null when unknown. */
    synchronized JsonObject details(String id, boolean outlet) {
        Listing l = outlet ? outlet(id) : listing(id);
        if (l == null) return null;
        JsonObject r = summary(l);
        r.addProperty("mysite", l.mobisite);
        r.addProperty("website", (outlet ? "http://www.directory.example/site/" : "http://www.listings.example/site/") + l.docid);
        return r;
    }

    /** /api/autocomplete/taxonomy/{what}: the category's problems (none for no category). */
    synchronized JsonArray problems(String what) {
        String w = norm(what);
        JsonArray a = new JsonArray();
        String cat = category(data.problems.keySet(), w);
        if (cat != null) data.problems.get(cat).forEach(a::add);
        return a;
    }

    /** /api/Settings/getAllCompanyServices/{digits}: the services a company takes bookings for; null when unknown. */
    synchronized JsonArray services(String company) {
        Listing l = company(company);
        if (l == null) return null;
        JsonArray a = new JsonArray();
        int n = 0;
        for (String cat : mapped(l.keywordMapping, "Book")) {
            for (String s : data.bookingServices.getOrDefault(cat, List.of())) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", "svc_" + company + "_" + (++n));
                o.addProperty("masterId", company);
                o.addProperty("serviceType", cat);
                o.addProperty("serviceName", s);
                a.add(o);
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- bookings

    /** GetIYPBookingsByDay: the day's slots less those booked for that company on that day. */
    synchronized Result freeSlots(JsonObject body) {
        String date = date(text(body, "fullDate"));
        String company = text(body, "masterId");
        if (date == null) return Result.error(400, "fullDate must be a date yyyy/MM/dd");
        if (company == null || company.isBlank()) return Result.error(400, "masterId is required");
        Set<String> taken = booked.getOrDefault(company.trim() + "|" + date, Set.of());
        JsonArray slots = new JsonArray();
        for (String slot : data.timeSlots) {
            if (!taken.contains(time(slot))) {
                JsonObject s = new JsonObject();
                s.addProperty("time", slot);
                slots.add(s);
            }
        }
        JsonObject o = new JsonObject();
        o.add("slots", slots);
        return Result.ok(o);
    }

    /** POST /api/Booking: every {StartDate, Time} of bookingDates becomes taken for that company. */
    synchronized Result book(JsonObject body) {
        String company = text(body, "companyID");
        if (company == null || company.isBlank()) return Result.error(400, "companyID is required");
        JsonElement dates = body.get("bookingDates");
        if (dates == null || !dates.isJsonArray() || dates.getAsJsonArray().isEmpty()) {
            return Result.error(400, "bookingDates must list at least one {StartDate, Time}");
        }
        List<String[]> wanted = new ArrayList<>();
        for (JsonElement e : dates.getAsJsonArray()) {
            if (!e.isJsonObject()) return Result.error(400, "bookingDates holds objects");
            String d = date(text(e.getAsJsonObject(), "StartDate"));
            String t = time(text(e.getAsJsonObject(), "Time"));
            if (d == null || t == null) return Result.error(400, "bad StartDate or Time in " + e);
            wanted.add(new String[] {d, t});
        }
        for (String[] w : wanted) booked.computeIfAbsent(company.trim() + "|" + w[0], k -> new LinkedHashSet<>()).add(w[1]);
        JsonObject o = new JsonObject();
        o.addProperty("booked", wanted.size());
        return Result.ok(o);
    }

    // ---------------------------------------------------------------- accounts

    /** The user of an "Authorization: Basic base64(email:password)" header, or null. */
    synchronized User user(String authorization) {
        String email = basicEmail(authorization), password = basicPassword(authorization);
        if (email == null) return null;
        for (User u : data.users) {
            if (u.email.equalsIgnoreCase(email) && u.password.equals(password)) return u;
        }
        return null;
    }

    synchronized JsonObject account(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("name", u.name);
        info.addProperty("surname", u.surname);
        info.addProperty("number", u.number);
        info.addProperty("email", u.email);
        JsonArray lists = new JsonArray();
        for (UserList l : u.lists) lists.add(list(l));
        info.add("lists", lists);
        info.add("favs", docids(u.favs));
        info.add("recs", docids(u.recs));
        JsonArray notes = new JsonArray();
        for (Note n : u.notes) {
            JsonObject o = new JsonObject();
            o.addProperty("docid", n.docid);
            o.addProperty("content", n.content);
            notes.add(o);
        }
        info.add("notes", notes);
        JsonObject o = new JsonObject();
        o.add("info", info);
        return o;
    }

    /** POST /api/recommend/ or /api/favourites/ {businessId}. */
    synchronized Result add(List<String> to, JsonObject body) {
        String id = text(body, "businessId");
        Result bad = checkBusiness(id);
        if (bad != null) return bad;
        if (!to.contains(id.trim())) to.add(id.trim());
        return Result.ok(new JsonObject());
    }

    /** DELETE /api/recommend/{id} or /api/favourites/{id}. */
    synchronized Result remove(List<String> from, String id) {
        from.removeIf(d -> d.equalsIgnoreCase(id.trim()));
        return Result.ok(new JsonObject());
    }

    /** POST /api/lists/ {listName, businessId}: a new list holding that business. */
    synchronized Result createList(User u, JsonObject body) {
        String name = text(body, "listName");
        if (name == null || name.isBlank()) return Result.error(400, "listName is required");
        String id = text(body, "businessId");
        UserList l = new UserList();
        if (id != null && !id.isBlank()) {
            Result bad = checkBusiness(id);
            if (bad != null) return bad;
            l.docids.add(id.trim());
        }
        l.listid = nextListId++;
        l.listName = name.trim();
        u.lists.add(l);
        return Result.ok(list(l));
    }

    /** POST /api/lists/{listid} {businessId}: adds the business to that list of the user. */
    synchronized Result addToList(User u, String listid, JsonObject body) {
        UserList l = ownList(u, listid);
        if (l == null) return Result.error(404, "no list " + listid + " of this user");
        String id = text(body, "businessId");
        Result bad = checkBusiness(id);
        if (bad != null) return bad;
        if (!l.docids.contains(id.trim())) l.docids.add(id.trim());
        return Result.ok(list(l));
    }

    private Result checkBusiness(String id) {
        if (id == null || id.isBlank()) return Result.error(400, "businessId is required");
        String d = id.trim();
        if (listing(d) != null || outlet(d) != null) return null;
        if (!d.toUpperCase(Locale.ROOT).endsWith("_BUS") && outlet(digits(d)) != null) return null;
        return Result.error(404, "no business " + id);
    }

    private UserList ownList(User u, String listid) {
        for (UserList l : u.lists) if (String.valueOf(l.listid).equals(listid.trim())) return l;
        return null;
    }

    private static JsonObject list(UserList l) {
        JsonObject o = new JsonObject();
        o.addProperty("listid", l.listid);
        o.addProperty("listName", l.listName);
        JsonArray d = new JsonArray();
        l.docids.forEach(d::add);
        o.add("docids", d);
        return o;
    }

    private static JsonArray docids(List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject o = new JsonObject();
            o.addProperty("docid", id);
            a.add(o);
        }
        return a;
    }

    static String basicEmail(String authorization) {
        String up = basicDecoded(authorization);
        return up == null ? null : up.substring(0, up.indexOf(':'));
    }

    private static String basicPassword(String authorization) {
        String up = basicDecoded(authorization);
        return up == null ? null : up.substring(up.indexOf(':') + 1);
    }

    private static String basicDecoded(String authorization) {
        if (authorization == null) return null;
        String a = authorization.trim();
        if (!a.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String up = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
            return up.indexOf(':') > 0 ? up : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- Google Places

    /** place/search/json: the places within radius metres of location having one of the types. */
    synchronized JsonObject places(String location, String radius, String types) {
        JsonObject o = new JsonObject();
        o.add("html_attributions", new JsonArray());
        String[] ll = location == null ? new String[0] : location.split(",");
        Double lat = ll.length == 2 ? number(ll[0]) : null, lng = ll.length == 2 ? number(ll[1]) : null;
        Double r = number(radius);
        // No API key is checked here, whereas the real service answers REQUEST_DENIED to a search
        // without one.
        if (lat == null || lng == null || r == null || r <= 0) {
            o.addProperty("status", "INVALID_REQUEST");
            o.add("results", new JsonArray());
            return o;
        }
        Set<String> wanted = new LinkedHashSet<>();
        if (types != null) for (String t : types.split("\\|")) if (!t.isBlank()) wanted.add(t.trim());
        List<Place> found = new ArrayList<>();
        for (Place p : data.places) {
            boolean typed = wanted.isEmpty() || p.types.stream().anyMatch(wanted::contains);
            if (typed && km(lat, lng, p.lat, p.lng) * 1000 <= r) found.add(p);
        }
        // Results come nearest first here, while the real search ranks by prominence unless asked
        // to rank by distance.
        found.sort(Comparator.comparingDouble(p -> km(lat, lng, p.lat, p.lng)));
        JsonArray results = new JsonArray();
        // Every match comes in one answer with no next_page_token, whereas the real service gives
        // at most 20 a page.
        for (Place p : found) results.add(place(p, false));
        o.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        o.add("results", results);
        return o;
    }

    /** place/details/json by reference. */
    synchronized JsonObject place(String reference) {
        JsonObject o = new JsonObject();
        o.add("html_attributions", new JsonArray());
        if (reference == null || reference.isBlank()) {
            o.addProperty("status", "INVALID_REQUEST");
            return o;
        }
        for (Place p : data.places) {
            if (p.reference.equals(reference.trim())) {
                o.addProperty("status", "OK");
                o.add("result", place(p, true));
                return o;
            }
        }
        o.addProperty("status", "NOT_FOUND");
        return o;
    }

    private static JsonObject place(Place p, boolean details) {
        JsonObject o = new JsonObject();
        o.addProperty("name", p.name);
        o.addProperty("reference", p.reference);
        o.addProperty("icon", p.icon);
        o.addProperty("vicinity", p.vicinity);
        JsonArray types = new JsonArray();
        p.types.forEach(types::add);
        o.add("types", types);
        if (details) {
            o.addProperty("formatted_address", p.formatted_address);
            o.addProperty("formatted_phone_number", p.formatted_phone_number);
        }
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", p.lat);
        loc.addProperty("lng", p.lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", loc);
        o.add("geometry", geometry);
        return o;
    }

    // ---------------------------------------------------------------- look-ups and helpers

    synchronized Listing anyBusiness(String id) {
        Listing l = listing(id);
        return l != null ? l : outlet(id);
    }

    private Listing listing(String docid) {
        for (Listing l : data.listings) if (l.docid.equalsIgnoreCase(docid.trim())) return l;
        return null;
    }

    private Listing outlet(String id) {
        for (Listing l : data.brandedOutlets) if (l.docid.equals(id.trim())) return l;
        return null;
    }

    /** A company by the digits of its docid (SA_<digits>_BUS) or an outlet's id. */
    private Listing company(String company) {
        String c = company.trim();
        for (Listing l : data.listings) if (digits(l.docid).equals(c)) return l;
        return outlet(c);
    }

    private Town town(String where) {
        String w = norm(where);
        if (w.isEmpty()) return null;
        for (Town t : data.towns) if (norm(t.name).equals(w)) return t;
        Town first = null; // a town named inside it, as in "Braamfontein, Johannesburg": the first named
        for (Town t : data.towns) {
            int at = w.indexOf(norm(t.name));
            if (at >= 0 && (first == null || at < w.indexOf(norm(first.name)))) first = t;
        }
        return first;
    }

    private static boolean isAnywhere(String where) {
        String w = norm(where);
        return w.isEmpty() || w.equals("south africa");
    }

    private static String category(Iterable<String> categories, String w) {
        if (w.isEmpty()) return null;
        for (String c : categories) if (norm(c).equals(w)) return c;
        for (String c : categories) if (norm(c).contains(w) || w.contains(norm(c))) return c;
        return null;
    }

    /** The categories named in a keywordMapping like "Quote (Plumbers),Book (Plumbers)" for one action. */
    private static List<String> mapped(String keywordMapping, String action) {
        List<String> cats = new ArrayList<>();
        if (keywordMapping == null) return cats;
        Matcher m = Pattern.compile(action + " \\(([^)]*)\\)").matcher(keywordMapping);
        while (m.find()) cats.add(m.group(1).trim());
        return cats;
    }

    private static void sortByDistance(List<Listing> list, double lat, double lon) {
        // stable: listings without a position keep their order, after all the others
        list.sort(Comparator.comparingDouble(l -> l.lat == null || l.lon == null ? Double.MAX_VALUE : km(lat, lon, l.lat, l.lon)));
    }

    /** Haversine distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "yyyy/M/d" (slashes or dashes, maybe with spaces) as "yyyy/MM/dd", or null. */
    static String date(String s) {
        if (s == null) return null;
        String[] p = s.trim().split("\\s*[/-]\\s*");
        if (p.length != 3) return null;
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return String.format(Locale.ROOT, "%04d/%02d/%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A slot's start "H:MM" (or "HH:MM - HH:MM") as "HH:MM", or null. */
    static String time(String s) {
        if (s == null) return null;
        Matcher m = Pattern.compile("^\\s*(\\d{1,2}):(\\d{2})").matcher(s);
        if (!m.find()) return null;
        int h = Integer.parseInt(m.group(1)), min = Integer.parseInt(m.group(2));
        return h < 24 && min < 60 ? String.format(Locale.ROOT, "%02d:%02d", h, min) : null;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    private static String norm(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private static Double number(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String coord(double d) { return String.valueOf(d); }
}
