/*
 * ShopBackend: a stand-in for the shop's backend, which cannot be had.
 *
 * A plain Java 17 HTTP server (JDK only, com.sun.net.httpserver) on 127.0.0.1 that answers the
 * app's API the way the real backend does: POST {host}admin/index.php/api/user/<method> with a
 * form-encoded body, replying {"ResponseCode": bool, "MessageWhatHappen": "...", "GetData": ...};
 * GET {host}faq.php and {host}privacyandterms.php serve small HTML pages. Anything else is 404.
 *
 * It keeps all its state in memory (lost when it stops) and is seeded with lookup lists only:
 * business types, cities with their localities, and phone codes. Everything else it does for
 * real: it stores sign-ups, checks passwords and phone codes, moves purchase (credit) and sales
 * (debit) limits, filters searches, records requests and their status and ratings, and builds the
 * month's opening balances from its ledger of balance moves. What the real backend would send by
 * SMS (the random 4-digit phone code, the password of a new sub user) it prints on its console.
 *
 * Start it:   java stubs/backend/shopbackend/ShopBackend.java [port]      (port defaults to 8080)
 * Point the app at it with the JVM system property  shop.host=http://127.0.0.1:PORT/
 * (the tests start it in their own JVM through ShopBackend.start(port)).
 */
package shopbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ShopBackend {

    private static final String API = "/admin/index.php/api/user/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long NEW_USER_LIMIT = 50000;

    // ---- seeded lookup lists ----
    private static final String[] BUSINESS_TYPES = {"Grocery", "Pharmacy", "Hardware", "Electronics", "Clothing", "Stationery"};
    /** {cityid, cityname, then pairs of locality id and name}; the last city has no localities. */
    private static final Object[][] CITIES = {
            {1, "Mumbai", 1, "Andheri", 2, "Bandra", 3, "Dadar"},
            {2, "Delhi", 4, "Karol Bagh", 5, "Saket"},
            {3, "Bengaluru", 6, "Indiranagar", 7, "Jayanagar"},
            {4, "Nashik"}};
    private static final String[][] PHONE_CODES = {
            {"India", "IN", "+91"}, {"United States", "US", "+1"}, {"United Kingdom", "GB", "+44"},
            {"United Arab Emirates", "AE", "+971"}};

    // ---- in-memory state ----
    static final class User {
        int id, businessId, type, debitFlag;   // type 1 main user, 2 sub user; debitFlag 1 = may sell
        String fullname, email, password, phonecode, phone, fbId = "", signupType = "", businessType = "",
                businessName = "", address = "", city = "", area = "", otp = "", token = "";
        long credit, debit;                    // a sub user's debit is its main user's (see debitOf)
        boolean verified;
    }

    static final class Request {
        int id, fromId, toBusiness, acceptedUserId;
        long amount;
        String status = "0", rating = "0", review = "", created, answered;   // 0 pending, 2 declined, 3 completed
    }

    /** One change of a user's credit or debit, after the user's starting limit. */
    record Move(int userId, LocalDateTime at, long credit, long debit) { }

    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final List<Request> requests = new ArrayList<>();
    private static final List<Move> ledger = new ArrayList<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final List<String> contacts = new ArrayList<>();
    private static final Random random = new Random();
    private static int nextUserId = 1, nextBusinessId = 1001;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("[ShopBackend] stand-in backend on http://127.0.0.1:" + port
                + "/ (run the app with -Dshop.host=http://127.0.0.1:" + port + "/)");
    }

    /** Starts the server on 127.0.0.1:port; a second call in the same class loader does nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", ShopBackend::handle);
        s.start();
        server = s;
    }

    /** The last phone code "sent by SMS" to this phone number, or null. */
    public static synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The messages received through the contact endpoint, oldest first. */
    public static synchronized List<String> contactMessages() {
        return new ArrayList<>(contacts);
    }

    // ---- HTTP ----
    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                route(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", "Server error");
            }
        }
    }

    private static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int api = path.indexOf(API);
        if (path.endsWith("/faq.php")) {
            send(ex, 200, "text/html", page("Frequently asked questions",
                    "<h3>How do I get a purchase limit?</h3><p>Every new business starts with a limit that the shop team reviews.</p>"
                            + "<h3>Can my staff buy for my business?</h3><p>Yes: add them as sub users and hand them part of your limit.</p>"));
        } else if (path.endsWith("/privacyandterms.php")) {
            send(ex, 200, "text/html", page("Privacy and terms",
                    "<p>We keep the details you give us to run your account and share them with no one else.</p>"));
        } else if (api >= 0 && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Map<String, Object> reply = call(path.substring(api + API.length()), p);
            if (reply == null)
                send(ex, 404, "text/plain", "Not found");
            else
                send(ex, 200, "application/json", json(reply));
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static synchronized Map<String, Object> call(String method, Map<String, String> p) {
        switch (method) {
            case "getBusinessTypes": return getBusinessTypes(p);
            case "signup": return signup(p);
            case "verify": return verify(p);
            case "resendotp": return resendotp(p);
            case "login": return login(p);
            case "logout": return ok("Logged out successfully", null);
            case "changepassword": return changepassword(p);
            case "contact": return contact(p);
            case "myaccount": return myaccount(p);
            case "listSubuser": return listSubuser(p);
            case "subusersSignup": return subusersSignup(p);
            case "updateSubuser": return updateSubuser(p);
            case "searchBuisness": return searchBuisness(p);
            case "shoppingNotification": return shoppingNotification(p);
            case "listnotifications": return listnotifications(p);
            case "accep_decRequest": return accepDecRequest(p);
            case "addrating": return addrating(p);
            default: return null;
        }
    }

    // ---- endpoints ----
    private static Map<String, Object> getBusinessTypes(Map<String, String> p) {
        String list = arg(p, "list");
        switch (list) {
            case "0": return ok("Business types", businessTypes());
            case "1": return ok("Cities", cities());
            case "2": {
                Map<String, Object> reply = ok("Business types, cities and phone codes", cities());
                reply.put("GetData1", businessTypes());
                List<Object> codes = new ArrayList<>();
                for (int i = 0; i < PHONE_CODES.length; i++)
                    codes.add(obj("id", i + 1, "name", PHONE_CODES[i][0], "iso", PHONE_CODES[i][1], "phonecode", PHONE_CODES[i][2]));
                reply.put("Countriescode", codes);
                return reply;
            }
            default: return fail("Invalid list");
        }
    }

    private static List<Object> businessTypes() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < BUSINESS_TYPES.length; i++)
            out.add(obj("id", i + 1, "name", BUSINESS_TYPES[i]));
        return out;
    }

    private static List<Object> cities() {
        List<Object> out = new ArrayList<>();
        for (Object[] c : CITIES) {
            List<Object> areas = new ArrayList<>();
            for (int i = 2; i < c.length; i += 2)
                areas.add(obj("id", c[i], "area", c[i + 1]));
            out.add(obj("cityid", c[0], "cityname", c[1], "area", areas));
        }
        return out;
    }

    private static Map<String, Object> signup(Map<String, String> p) {
        String phone = arg(p, "phone").trim(), fullname = arg(p, "fullname").trim();
        if (phone.isEmpty() || fullname.isEmpty() || arg(p, "business_name").trim().isEmpty())
            return fail("Please fill all required fields");
        if (byPhone(phone) != null)
            return fail("Phone number already registered");
        User u = new User();
        u.id = nextUserId++;
        u.businessId = nextBusinessId++;
        u.type = 1;
        u.fullname = fullname;
        u.email = arg(p, "email");
        u.password = arg(p, "password");
        u.fbId = arg(p, "fb_id");
        u.phone = phone;
        u.phonecode = arg(p, "phonecode");
        u.signupType = arg(p, "signup_type");
        u.businessType = arg(p, "business_type").trim();
        u.businessName = arg(p, "business_name").trim();
        u.address = arg(p, "address");
        u.city = arg(p, "city").trim();
        u.area = arg(p, "area").trim().isEmpty() ? "0" : arg(p, "area").trim();
        u.token = arg(p, "token_id");
        u.credit = NEW_USER_LIMIT;
        u.debit = NEW_USER_LIMIT;
        u.debitFlag = 1;
        users.put(u.id, u);
        sendCode(u);
        return ok("Registered successfully. Verification code sent to your phone", user(u));
    }

    private static Map<String, Object> verify(Map<String, String> p) {
        User u = userById(arg(p, "user_id"));
        if (u == null || u.otp.isEmpty() || !u.otp.equals(arg(p, "otp").trim()))
            return fail("Invalid verification code");
        u.verified = true;
        return ok("Phone number verified", user(u));
    }

    private static Map<String, Object> resendotp(Map<String, String> p) {
        User u = userById(arg(p, "user_id"));
        if (u == null)
            return fail("User not found");
        sendCode(u);
        return ok("Verification code sent", null);
    }

    private static Map<String, Object> login(Map<String, String> p) {
        User u = byPhone(arg(p, "phone").trim());
        String password = arg(p, "password");
        if (u == null || password.isEmpty() || !password.equals(u.password))
            return fail("Invalid phone number or password");
        if (p.containsKey("token_id"))
            u.token = arg(p, "token_id");
        return ok("Logged in successfully", user(u));
    }

    private static Map<String, Object> changepassword(Map<String, String> p) {
        User u = userById(arg(p, "user_Id"));
        if (u == null)
            return fail("User not found");
        if (!u.password.equals(arg(p, "oldpassword")))
            return fail("Old password is incorrect");
        if (arg(p, "newpassword").isEmpty())
            return fail("Please enter a new password");
        u.password = arg(p, "newpassword");
        return ok("Password changed successfully", null);
    }

    private static Map<String, Object> contact(Map<String, String> p) {
        String message = arg(p, "message").trim();
        if (message.isEmpty())
            return fail("Please enter your message");
        contacts.add(message);
        System.out.println("[ShopBackend] contact message from user " + arg(p, "user_id") + ": " + message);
        return ok("Thank you, we will contact you soon", null);
    }

    private static Map<String, Object> myaccount(Map<String, String> p) {
        User u = userById(arg(p, "user_id"));
        if (u == null)
            return fail("User not found");
        List<Request> completed = new ArrayList<>();
        for (Request r : requests)
            if (r.status.equals("3") && takesPart(r, u))
                completed.add(r);
        completed.sort(Comparator.comparing((Request r) -> r.answered).thenComparingInt(r -> r.id).reversed());
        List<Object> transactions = new ArrayList<>();
        for (Request r : completed) {
            boolean purchase = buyer(r).businessId == u.businessId;
            User other = purchase ? mainOf(r.toBusiness) : buyer(r);
            User otherMain = mainOf(other.businessId);
            User accepter = users.get(r.acceptedUserId);
            transactions.add(obj("type", purchase ? "1" : "0", "fullname", other.fullname,
                    "business_name", otherMain.businessName, "balance", "" + r.amount, "address", otherMain.address,
                    "city", cityName(otherMain.city), "area", areaName(otherMain.area),
                    "accepted_user_name", accepter == null ? "" : accepter.fullname,
                    "phonecode", other.phonecode, "phone", other.phone, "date_created", r.answered));
        }
        // Opening = now less this month's moves; an account opened this month opens with its starting limit.
        User debitOwner = mainOf(u.businessId);
        LocalDateTime monthStart = LocalDate.now().withDayOfMonth(1).atStartOfDay();
        long creditMoved = 0, debitMoved = 0;
        for (Move m : ledger) {
            if (m.at().isBefore(monthStart))
                continue;
            if (m.userId() == u.id)
                creditMoved += m.credit();
            if (m.userId() == debitOwner.id)
                debitMoved += m.debit();
        }
        Map<String, Object> reply = ok(transactions.isEmpty() ? "No transactions this month" : "Account details", transactions);
        reply.put("opening_credit_balance", "" + (u.credit - creditMoved));
        reply.put("opening_debit_balance", "" + (debitOf(u) - debitMoved));
        reply.put("closing_credit_balance", "" + u.credit);
        reply.put("closing_debit_balance", "" + debitOf(u));
        reply.put("date", LocalDate.now().format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)));
        reply.put("areadatabaseupdate", 0);
        reply.put("citydatabaseupdate", 0);
        reply.put("businessdatabaseupdate", 0);
        return reply;
    }

    private static Map<String, Object> listSubuser(Map<String, String> p) {
        int business = toInt(arg(p, "bussiness_id"));
        List<Object> out = new ArrayList<>();
        for (User u : users.values())
            if (u.type == 2 && u.businessId == business)
                out.add(obj("id", "" + u.id, "fullname", u.fullname, "phone", u.phone, "credit_balance", u.credit,
                        "debit_flag", u.debitFlag, "businessid", "" + u.businessId, "profile_pic", ""));
        return ok(out.isEmpty() ? "No sub user found" : "Sub users", out);
    }

    private static Map<String, Object> subusersSignup(Map<String, String> p) {
        User main = mainOf(toInt(arg(p, "businessid")));
        String phone = arg(p, "phone").trim(), fullname = arg(p, "fullname").trim();
        long amount = amount(arg(p, "credit_balance"));
        if (main == null)
            return fail("Business not found");
        if (phone.isEmpty() || fullname.isEmpty())
            return fail("Please fill all required fields");
        if (byPhone(phone) != null)
            return fail("Phone number already registered");
        if (amount < 0)
            return fail("Enter a valid limit");
        if (amount > main.credit)
            return fail("Exceeds your credit limit.");
        User s = new User();
        s.id = nextUserId++;
        s.businessId = main.businessId;
        s.type = 2;
        s.fullname = fullname;
        s.email = "";
        s.phone = phone;
        s.phonecode = arg(p, "phonecode").isEmpty() ? main.phonecode : arg(p, "phonecode");
        s.password = String.format("%06d", random.nextInt(1000000));
        s.credit = amount;                     // its starting limit, taken from the main user's credit
        s.debitFlag = toInt(arg(p, "debit_balance")) != 0 ? 1 : 0;
        s.verified = true;                     // the main user vouches for the phone
        users.put(s.id, s);
        move(main, -amount, 0);
        System.out.println("[ShopBackend] SMS to " + s.phonecode + " " + s.phone + ": you were added as a sub user of "
                + main.businessName + "; your password is " + s.password);
        return ok("Sub user added successfully", obj("id", "" + s.id, "businessid", "" + s.businessId,
                "credit_balance", s.credit, "debit_balance", s.debitFlag));
    }

    private static Map<String, Object> updateSubuser(Map<String, String> p) {
        User s = userById(arg(p, "user_id"));
        if (s == null || s.type != 2)
            return fail("Sub user not found");
        User main = mainOf(s.businessId);
        String phone = arg(p, "phone").trim();
        long amount = amount(arg(p, "credit_balance"));
        if (amount < 0)
            return fail("Enter a valid limit");
        if (amount > main.credit)
            return fail("Exceeds your credit limit.");
        User owner = phone.isEmpty() ? null : byPhone(phone);
        if (owner != null && owner != s)
            return fail("Phone number already registered");
        if (!arg(p, "fullname").trim().isEmpty())
            s.fullname = arg(p, "fullname").trim();
        if (!phone.isEmpty())
            s.phone = phone;
        if (!arg(p, "phonecode").isEmpty())
            s.phonecode = arg(p, "phonecode");
        s.debitFlag = toInt(arg(p, "debit_balance")) != 0 ? 1 : 0;
        if (amount > 0) {
            move(main, -amount, 0);
            move(s, amount, 0);
        }
        return ok("Sub user updated successfully", obj("id", "" + s.id, "credit_balance", s.credit, "debit_flag", s.debitFlag));
    }

    private static Map<String, Object> searchBuisness(Map<String, String> p) {
        User asker = userById(arg(p, "user_id"));
        String type = arg(p, "business_type").trim(), city = arg(p, "city").trim(), area = arg(p, "area").trim();
        List<Object> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.type != 1 || !u.verified || (asker != null && u.businessId == asker.businessId)
                    || !u.businessType.equals(type) || !u.city.equals(city)
                    || !(area.isEmpty() || area.equals("0") || u.area.equals(area)))
                continue;
            out.add(obj("id", "" + u.id, "businessid", "" + u.businessId, "fullname", u.fullname, "email", u.email,
                    "profile_pic", "", "business_logo", "", "contact_number", u.phonecode + u.phone,
                    "business_type", businessTypeName(u.businessType), "business_name", u.businessName, "phone", u.phone,
                    "address", u.address, "avg_rating", avgRating(u.businessId), "credit_balance", "" + u.credit,
                    "debit_balance", "" + u.debit));
        }
        return out.isEmpty() ? fail("No business found") : ok("Businesses found", out);
    }

    private static Map<String, Object> shoppingNotification(Map<String, String> p) {
        User from = userById(arg(p, "from_id"));
        User seller = mainOf(toInt(arg(p, "to_id")));
        long amount = amount(arg(p, "amount"));
        if (from == null)
            return fail("User not found");
        if (seller == null)
            return fail("Business not found");
        if (seller.businessId == from.businessId)
            return fail("You cannot send a request to your own business");
        if (amount <= 0)
            return fail("Enter a valid amount");
        if (amount > from.credit)
            return fail("Exceeds your credit limit.");
        if (amount > seller.debit)
            return fail("Exceeds " + seller.businessName + "'s sales limit");
        Request r = new Request();
        r.id = requests.size() + 1;
        r.fromId = from.id;
        r.toBusiness = seller.businessId;
        r.amount = amount;
        r.created = now();
        requests.add(r);
        System.out.println("[ShopBackend] push to business " + seller.businessId + ": " + from.fullname + " requests " + amount);
        return ok("request sent successfully", entry(r, from));
    }

    private static Map<String, Object> listnotifications(Map<String, String> p) {
        User u = userById(arg(p, "user_id"));
        if (u == null)
            return fail("User not found");
        List<Object> out = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--)
            if (takesPart(requests.get(i), u))
                out.add(entry(requests.get(i), u));
        Map<String, Object> reply = ok(out.isEmpty() ? "No notification found" : "Notifications", out);
        reply.put("Offers", new ArrayList<>());
        return reply;
    }

    private static Map<String, Object> accepDecRequest(Map<String, String> p) {
        Request r = request(arg(p, "request_id"));
        User u = userById(arg(p, "user_id"));
        String status = arg(p, "status");
        if (r == null)
            return fail("Request not found");
        if (u == null || u.businessId != r.toBusiness)
            return fail("You cannot answer this request");
        if (!r.status.equals("0"))
            return fail("This request has already been answered");
        if (status.equals("accepted")) {
            User buyer = buyer(r), seller = mainOf(r.toBusiness);
            if (u.debitFlag != 1)
                return fail("You are not allowed to sell");
            if (r.amount > buyer.credit)
                return fail("Exceeds the buyer's credit limit");
            if (r.amount > seller.debit)
                return fail("Exceeds your sales limit");
            move(buyer, -r.amount, 0);
            move(seller, 0, -r.amount);
            r.status = "3";
        } else if (status.equals("decline")) {
            r.status = "2";
        } else {
            return fail("Invalid status");
        }
        r.acceptedUserId = u.id;
        r.answered = now();
        return ok(r.status.equals("3") ? "Request accepted" : "Request declined", entry(r, u));
    }

    private static Map<String, Object> addrating(Map<String, String> p) {
        Request r = request(arg(p, "request_id"));
        User u = userById(arg(p, "user_id"));
        String rating = arg(p, "rating").trim();
        if (r == null)
            return fail("Request not found");
        if (u == null || buyer(r).businessId != u.businessId)
            return fail("You cannot rate this request");
        if (!r.status.equals("3"))
            return fail("Only completed requests can be rated");
        double value;
        try {
            value = Double.parseDouble(rating);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 1 || value > 5)
            return fail("Please give a rating from 1 to 5");
        r.rating = rating;
        r.review = arg(p, "review").trim();
        return ok("Rating added successfully", entry(r, u));
    }

    // ---- building replies ----
    private static Map<String, Object> user(User u) {
        User main = mainOf(u.businessId);
        return obj("id", "" + u.id, "businessid", "" + u.businessId, "fullname", u.fullname, "email", u.email,
                "phonecode", u.phonecode, "phone", u.phone,
                "signup_via_email", main.signupType.equalsIgnoreCase("facebook") ? "0" : "1",
                "signup_via_fb", main.signupType.equalsIgnoreCase("facebook") ? "1" : "0",
                "fb_id", u.fbId, "profile_pic", "", "business_type", main.businessType, "business_name", main.businessName,
                "credit_balance", "" + u.credit, "debit_balance", "" + debitOf(u), "address", main.address,
                "city", main.city, "area", main.area, "type", "" + u.type, "business_logo", "",
                "otpverified", u.verified ? "1" : "0", "admin_status", "Accept", "debit_flag", u.debitFlag);
    }

    /** A request as the given user sees it: type 1 when the user's business asked, else 0. */
    private static Map<String, Object> entry(Request r, User viewer) {
        boolean purchase = buyer(r).businessId == viewer.businessId;
        User other = purchase ? mainOf(r.toBusiness) : buyer(r);
        User accepter = users.get(r.acceptedUserId);
        return obj("request_id", "" + r.id, "from_id", "" + r.fromId, "to_id", "" + r.toBusiness,
                "businessid", "" + other.businessId, "fullname", other.fullname,
                "business_name", mainOf(other.businessId).businessName, "business_logo", "", "amount", "" + r.amount,
                "status", r.status, "type", purchase ? 1 : 0, "rating", r.rating, "review", r.review,
                "accepted_user_id", accepter == null ? "" : "" + accepter.id,
                "accepted_user_name", accepter == null ? "" : accepter.fullname, "date_created", r.created);
    }

    private static String avgRating(int businessId) {
        double sum = 0;
        int count = 0;
        for (Request r : requests)
            if (r.toBusiness == businessId && r.status.equals("3") && !r.rating.equals("0")) {
                sum += Double.parseDouble(r.rating);
                count++;
            }
        return String.format(Locale.US, "%.4f", count == 0 ? 0 : sum / count);
    }

    // ---- state helpers ----
    private static void sendCode(User u) {
        u.otp = String.format("%04d", random.nextInt(10000));
        lastCodes.put(u.phone, u.otp);
        System.out.println("[ShopBackend] SMS to " + u.phonecode + " " + u.phone + ": your verification code is " + u.otp);
    }

    private static void move(User u, long credit, long debit) {
        u.credit += credit;
        u.debit += debit;
        ledger.add(new Move(u.id, LocalDateTime.now(), credit, debit));
    }

    /** Sales come out of the business's limit, which its main user holds. */
    private static long debitOf(User u) {
        return mainOf(u.businessId).debit;
    }

    private static boolean takesPart(Request r, User u) {
        return r.toBusiness == u.businessId || buyer(r).businessId == u.businessId;
    }

    private static User buyer(Request r) {
        return users.get(r.fromId);
    }

    private static User mainOf(int businessId) {
        for (User u : users.values())
            if (u.type == 1 && u.businessId == businessId)
                return u;
        return null;
    }

    private static User byPhone(String phone) {
        for (User u : users.values())
            if (u.phone.equals(phone))
                return u;
        return null;
    }

    private static User userById(String id) {
        return users.get(toInt(id));
    }

    private static Request request(String id) {
        int i = toInt(id);
        return i >= 1 && i <= requests.size() ? requests.get(i - 1) : null;
    }

    private static String businessTypeName(String id) {
        int i = toInt(id);
        return i >= 1 && i <= BUSINESS_TYPES.length ? BUSINESS_TYPES[i - 1] : "";
    }

    private static String cityName(String id) {
        for (Object[] c : CITIES)
            if (c[0].equals(toInt(id)))
                return (String) c[1];
        return "";
    }

    private static String areaName(String id) {
        for (Object[] c : CITIES)
            for (int i = 2; i < c.length; i += 2)
                if (c[i].equals(toInt(id)))
                    return (String) c[i + 1];
        return "";
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A whole, non-negative amount, or -1. */
    private static long amount(String s) {
        try {
            return Math.max(-1, Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    // ---- a tiny JSON writer: maps, collections, strings, numbers, booleans ----
    private static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> reply = obj("ResponseCode", true, "MessageWhatHappen", message);
        if (data != null)
            reply.put("GetData", data);
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        return obj("ResponseCode", false, "MessageWhatHappen", message);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object o : c) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                switch (ch) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (ch < 0x20)
                            sb.append(String.format("\\u%04x", (int) ch));
                        else
                            sb.append(ch);
                }
            }
            sb.append('"');
        }
    }
}
