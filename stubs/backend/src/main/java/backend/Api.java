// Stands in for the app's server: the 45 endpoints of utils/Service.java, each computed from the data in Data.
package backend;

import backend.Data.*;
import backend.Main.J;
import backend.Main.Req;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Main.*;

/**
 * Endpoint handlers that register binds to method and path pairs. Each handler takes the request,
 * whose token, user and shop authorize has already filled in when the route needs it, and reads or
 * changes the shared Data in d. The result is built with ok or fail. Many responses carry the same
 * field under two spellings (userId and userID, phoneNum and phonenum) so that either key the app
 * reads finds a value.
 */
final class Api {
    /**
     * Set only by register. Every handler reads it when it is called, so register has to run
     * before the first request is served.
     */
    static Data d;
    /**
     * The one random source behind generated usernames, reset passwords, TAN codes, lottery
     * strings and reference numbers.
     */
    static final Random RND = new SecureRandom();
    static final String UNCATEGORIZED = "Ангилалгүй", BY_VALUE = "Үнийн дүнгээр";
    // Settings from the environment: the app version on sale (default: the manifest's versionName) and the session length (0: no expiry).
    static final String APP_VERSION = System.getenv().getOrDefault("ONISPLUS_APP_VERSION", "1.0");
    /**
     * Seconds are turned into milliseconds: ONISPLUS_SESSION_SECONDS=3600 gives 3,600,000. The
     * default of 0 turns off the expiry check in authorize. A value that is not a number throws
     * NumberFormatException when the class is first loaded.
     */
    static final long SESSION_MS = 1000L * Long.parseLong(System.getenv().getOrDefault("ONISPLUS_SESSION_SECONDS", "0"));
    /**
     * Holds the issue time in milliseconds of each token that login hands out. authorize compares
     * it with the clock, but only when SESSION_MS is above zero.
     */
    static final Map<String, Long> ISSUED = new HashMap<>();

    static void register(Data data) {
        // d is assigned before any route is added, so the handlers, which all read d at call time,
        // see this Data.
        d = data;
        // A. session and registration (the calls made before login need no token)
        route("POST", "/Login/Login/LoginPlus", false, Api::login);
        // Only the token on this request is removed; other sessions of the same user stay live.
        route("PUT", "/Login/Login/Logout", true, r -> { d.tokens.remove(r.token); return ok("Системээс гарлаа.", null); });
        route("PUT", "/api/Store/CheckRegnum/{}", false, Api::checkRegnum);
        route("PUT", "/api/Store/CheckRegnumOnis/{}", false, Api::checkRegnumOnis);
        route("GET", "/api/User/CheckPhoneNum/{}", false, Api::checkPhone);
        route("PUT", "/api/Store/InsertPlusStore", false, Api::insertStore);
        route("POST", "/api/User/GetAllUsers/{}", false, Api::allUsers);
        route("POST", "/api/User/ResetPassword/{}", false, Api::resetPassword);
        route("POST", "/api/User/ChangePassword", true, Api::changePassword);
        // B. store and user profile
        route("GET", "/api/District/Districts", true, r -> ok("", table(Data.DISTRICTS, "distcode", "distname", "name")));
        // The store id in the path has to be the caller's own shop; asking for another shop fails
        // even when that shop exists.
        route("GET", "/api/Store/GetStoreInformation/{}", true, r -> r.pi(0) == r.shop.id ? ok("", store(r.shop)) : fail("Дэлгүүрийн мэдээлэл олдсонгүй."));
        route("PUT", "/api/Store/UpdatePlusStore", true, Api::updateStore);
        route("GET", "/api/User/CheckUserInfo/{}", true, Api::checkUserInfo);
        route("GET", "/api/User/GetUserInformation/{}", true, r -> { User u = d.user(r.shop, r.pi(0)); return u == null ? fail("Хэрэглэгч олдсонгүй.") : ok("", user(u)); });
        route("GET", "/api/GoodsClass/GoodsClasslist", true, r -> ok("", table(Data.CLASSES, "classcode", "classname", "classCode", "className")));
        route("PUT", "/api/User/UpdatePlusUser", true, Api::updateUser);
        // C. licence: this stand-in grants none
        route("GET", "/api/License/getDuration", true, r -> ok("Лиценз идэвхжээгүй байна.", 0));
        route("POST", "/api/License/SendConfirmNum/{}/{}", true, Api::refuse);
        route("POST", "/api/License/ApproveConfirmNum/{}/{}", true, Api::refuse);
        route("POST", "/api/License/LicenseMobile/{}/{}/{}", true, Api::refuse);
        route("POST", "/api/License/InsertLicenseByQrCode/{}", true, Api::refuse);
        // D. categories
        route("POST", "/api/Inventory/GetCategories", true, Api::categories);
        route("POST", "/api/Inventory/GetCategory/{}", true, Api::category);
        route("PUT", "/api/Inventory/InsertCategory/{}", true, r -> saveCategory(r, 0, r.p(0)));
        route("PUT", "/api/Inventory/UpdateCategory/{}/{}", true, r -> saveCategory(r, r.pi(0), r.p(1)));
        route("PUT", "/api/Inventory/DeleteCategory/{}", true, Api::deleteCategory);
        // E. inventory
        route("GET", "/api/Inventory/GetInventory/{}", true, r -> { Inv i = d.item(r.shop, r.p(0)); return i == null ? fail("Бараа олдсонгүй.") : ok("", inv(i)); });
        route("POST", "/api/Inventory/GetInventoryList", true, r -> ok("", d.items(r.shop).stream().map(Api::inv).collect(Collectors.toList())));
        // Compares each item's categoryId with the number in the path, so a 0 in the path lists
        // the uncategorized items.
        route("GET", "/api/Inventory/GetInventoryByCatId/{}", true, r -> ok("", d.items(r.shop).stream().filter(i -> i.categoryId == r.pi(0)).map(Api::inv).collect(Collectors.toList())));
        route("DELETE", "/api/Inventory/DeleteInventory/{}", true, Api::deleteInventory);
        route("PUT", "/api/Inventory/InsertUpdateInventory", true, Api::saveInventory);
        // F. sales and transactions
        route("POST", "/api/SalePlus/sales", true, Api::sale);
        route("PUT", "/api/SalePlus/getsalelistall", true, Api::transactions);
        route("GET", "/api/SalePlus/getsaledetail/{}", true, Api::saleDetail);
        route("GET", "/api/SalePlus/printBill/{}", true, r -> { Sale x = d.sales.get(r.pi(0)); return x == null || x.storeId != r.shop.id ? fail("Гүйлгээ олдсонгүй.") : ok("", bill(x)); });
        route("GET", "/api/Returns/PlusReturnSale/{}/{}", true, Api::returnSale);
        // G. reports
        route("GET", "/api/Report/stock", true, Api::stock);
        route("PUT", "/api/Report/sale", true, Api::saleReport);
        route("PUT", "/api/Report/saledashboard", true, Api::dashboard);
        // H. MostMoney
        route("PUT", "/GetMerchantId", true, r -> r.shop.merchantId == null ? fail("MostMoney мерчант бүртгэгдээгүй байна.") : ok("", merchant(r.shop)));
        route("PUT", "/checkMerchant/{}/{}", true, Api::checkMerchant);
        route("PUT", "/InsertMerchant", true, Api::insertMerchant);
        route("PUT", "/deleteMerchantId/{}/{}", true, Api::deleteMerchant);
        route("POST", "/MostSaleTan", true, Api::mostSaleTan);
        // I. other
        route("POST", "/api/FeedBack/InsertFeedBack", true, Api::feedback);
    }

    /** Finds the user behind any header carrying a live token ("Authorization: Bearer <token>" and the like). */
    static boolean authorize(Req r, Headers h) {
        for (List<String> vs : h.values())
            for (String v : vs) {
                String t = v.trim().replaceFirst("(?i)^bearer\\s+", "");
                Integer id = d.tokens.get(t);
                if (id != null && SESSION_MS > 0 && System.currentTimeMillis() - ISSUED.get(t) > SESSION_MS) { d.tokens.remove(t); id = null; }
                // Fills in token, user and shop on the request so that handlers use r.user and
                // r.shop with no further lookup; the shop is the one named by the user's storeId.
                if (id != null) { r.token = t; r.user = d.users.get(id); r.shop = d.shops.get(r.user.storeId); return true; }
            }
        return false;
    }

    /**
     * Builds n independent decimal digits, keeping leading zeros, so digits(6) can give "042917".
     * It backs reset passwords, TAN codes, lottery strings and reference numbers.
     */
    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RND.nextInt(10));
        return b.toString();
    }

    /**
     * Upper-casing under Locale.ROOT makes a registration number compare the same whatever the
     * default locale of the machine, so lookups by regnum match however the client typed the
     * letters.
     */
    static String regnum(String s) { return trim(s).toUpperCase(Locale.ROOT); }

    /**
     * Each row is {code, name}. The code always goes under codeKey. Each extra key ending in
     * "code" (in any case) also gets row[0]; every other key gets row[1]. With keys classcode,
     * classCode, className and row {"A", "B"}, the result is classcode A, classCode A, className
     * B.
     */
    static List<Map<String, Object>> table(String[][] t, String codeKey, String... nameKeys) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String[] row : t) {
            Map<String, Object> e = m(codeKey, row[0]);
            for (String k : nameKeys) e.put(k, k.toLowerCase(Locale.ROOT).endsWith("code") ? row[0] : row[1]);
            l.add(e);
        }
        return l;
    }

    // ---------------- A. session and registration ----------------
    static Object login(Req r) {
        J b = r.json();
        User u = d.userByName(b.s("username", "userName", "user"));
        if (u == null || !u.password.equals(b.s("password"))) return fail("Нэвтрэх нэр эсвэл нууц үг буруу байна.");
        Shop s = d.shops.get(u.storeId);
        // A random UUID without its four dashes gives a 32-character hex token.
        String token = UUID.randomUUID().toString().replace("-", "");
        d.tokens.put(token, u.id);
        ISSUED.put(token, System.currentTimeMillis());
        // The device id sent under any of three keys is stored on the user at every login.
        u.imei = b.s("imei", "imecode", "IMEI");
        // isLicensed: no licence is ever granted by this stand-in.
        return ok("Амжилттай нэвтэрлээ.", m("userID", u.id, "storeId", s.id, "regnum", s.regnum, "storeName", s.name, "isLicensed", false,
                "token", token, "phoneNum", u.phone, "empName", u.empName, "isVatPayer", s.vatPayer == 1, "classCode", u.classCode, "username", u.username,
                "android", APP_VERSION, "updateInfoText", "Шинэ хувилбар " + APP_VERSION + " гарлаа. Шинэчилнэ үү."));
    }

    /**
     * Succeeds only when the number is free to register. A blank number or one already taken fails
     * with its own message.
     */
    static Object checkRegnum(Req r) {
        String reg = regnum(r.p(0));
        if (reg.isEmpty()) return fail("Регистрийн дугаараа оруулна уу.");
        return d.shopByRegnum(reg) != null ? fail("Энэ регистрийн дугаар бүртгэлтэй байна.") : ok("Бүртгэх боломжтой.", null);
    }

    /**
     * The opposite test to checkRegnum: it succeeds only when a shop with this number exists, and
     * answers with its number and name.
     */
    static Object checkRegnumOnis(Req r) {
        Shop s = d.shopByRegnum(regnum(r.p(0)));
        return s == null ? fail("Байгууллага олдсонгүй.") : ok("Байгууллага олдлоо.", m("regnum", s.regnum, "name", s.name));
    }

    /**
     * Fails when any user in any shop already has this phone, so one phone serves one account.
     */
    static Object checkPhone(Req r) {
        String phone = trim(r.p(0));
        if (phone.isEmpty()) return fail("Утасны дугаараа оруулна уу.");
        return d.users.values().stream().anyMatch(u -> phone.equals(u.phone)) ? fail("Энэ утасны дугаар бүртгэлтэй байна.") : ok("Бүртгэх боломжтой.", null);
    }

    /**
     * Registers a shop and its first user together; no token is needed. The username is generated
     * rather than chosen, and the success value is that username.
     */
    static Object insertStore(Req r) {
        J b = r.json();
        String reg = regnum(b.s("regnum", "register", "regNum")), phone = b.s("phone", "phoneNum", "phonenum"), pw = b.s("password");
        if (reg.isEmpty() || blank(pw)) return fail("Регистрийн дугаар, нууц үгээ оруулна уу.");
        if (d.shopByRegnum(reg) != null) return fail("Энэ регистрийн дугаар бүртгэлтэй байна.");
        Shop s = new Shop();
        // Shop and user ids both come from the one counter d.seq, so they never collide: with seq
        // at 10 the shop gets 11 and the user 12.
        s.id = ++d.seq; s.regnum = reg; s.phone = phone;
        d.shops.put(s.id, s);
        User u = new User();
        u.id = ++d.seq; u.storeId = s.id; u.password = pw; u.phone = phone;
        // 100000 + nextInt(900000) lies between 100000 and 999999, so usernames always have six
        // digits. Drawing repeats until no user has the name.
        do u.username = String.valueOf(100000 + RND.nextInt(900000)); while (d.userByName(u.username) != null);
        d.users.put(u.id, u);
        return ok("Бүртгэл амжилттай.", u.username);
    }

    /**
     * Lists the usernames and phones of a shop found by registration number. The route needs no
     * token, so this works before login.
     */
    static Object allUsers(Req r) {
        Shop s = d.shopByRegnum(regnum(r.p(0)));
        if (s == null) return fail("Энэ регистрийн дугаараар бүртгэл олдсонгүй.");
        return ok("", d.users.values().stream().filter(u -> u.storeId == s.id)
                .map(u -> m("username", u.username, "phonenum", u.phone, "phoneNum", u.phone)).collect(Collectors.toList()));
    }

    /**
     * The new password is six random digits and is returned in the message as well as printed to
     * standard output. Any of the user's tokens still live are dropped, so open sessions end.
     */
    static Object resetPassword(Req r) {
        User u = d.userByName(r.p(0));
        if (u == null) return fail("Хэрэглэгч олдсонгүй.");
        u.password = digits(6);
        // Removing through the values view deletes whole entries from d.tokens, which logs out
        // every session of this user.
        d.tokens.values().removeIf(id -> id == u.id);
        System.out.println("[SMS to " + u.phone + "] new password for " + u.username + ": " + u.password);
        return ok("Таны шинэ нууц үг: " + u.password, null);
    }

    /**
     * A username in the body is optional, but when present it has to be the caller's own. The old
     * password must match and the new one must not be blank. Other sessions of the user stay live
     * after the change.
     */
    static Object changePassword(Req r) {
        J b = r.json();
        String name = b.s("userName", "username"), nw = b.s("newPassword");
        if (name != null && !name.trim().equals(r.user.username)) return fail("Хэрэглэгчийн нэр таарахгүй байна.");
        if (!r.user.password.equals(b.s("oldPassword"))) return fail("Хуучин нууц үг буруу байна.");
        if (blank(nw)) return fail("Шинэ нууц үгээ оруулна уу.");
        r.user.password = nw;
        return ok("Амжилттай солигдлоо.", null);
    }

    // ---------------- B. store and user profile ----------------
    static Map<String, Object> store(Shop s) {
        return m("storeId", s.id, "regNum", s.regnum, "storeName", s.name, "ownerName", s.owner, "isVatPayer", s.vatPayer, "vat", s.vat,
                "distcode", s.distcode, "address", s.address);
    }

    /**
     * Only fields present in the body change. A blank address clears the address to null. District
     * code "00" is accepted without a table lookup; any other code must name a known district.
     */
    static Object updateStore(Req r) {
        J b = r.json();
        Shop s = r.shop;
        int id = (int) b.d(s.id, "storeId");
        // Only a storeId of 0 or the caller's own shop id gets through, so no caller can edit
        // another shop.
        if (id != 0 && id != s.id) return fail("Дэлгүүрийн мэдээлэл олдсонгүй.");
        String dist = b.s("distcode");
        if (dist != null && !dist.trim().equals("00") && Data.name(Data.DISTRICTS, dist) == null) return fail("Дүүрэг буруу байна.");
        if (b.s("storeName") != null) s.name = b.s("storeName").trim();
        if (b.s("ownerName") != null) s.owner = b.s("ownerName").trim();
        if (b.s("address") != null) s.address = blank(b.s("address")) ? null : b.s("address").trim();
        if (dist != null) s.distcode = dist.trim();
        if (b.s("isVatPayer") != null) s.vatPayer = b.b("isVatPayer") ? 1 : 0;
        // vat is worked out again on every save: 10 for a VAT payer, 0 otherwise. This happens
        // even when isVatPayer was not sent.
        s.vat = s.vatPayer == 1 ? 10 : 0;
        return ok("Дэлгүүрийн мэдээлэл хадгалагдлаа.", store(s));
    }

    /**
     * Mixes shop data (address, district) with the class code of the user named in the path, who
     * is looked up within the caller's shop.
     */
    static Object checkUserInfo(Req r) {
        User u = d.user(r.shop, r.pi(0));
        if (u == null) return fail("Хэрэглэгч олдсонгүй.");
        return ok("", m("address", r.shop.address, "district", r.shop.distcode, "classcode", u.classCode));
    }

    /**
     * className comes from Data.name. For a code the table lacks it can be null, as the checks in
     * updateStore and updateUser expect.
     */
    static Map<String, Object> user(User u) {
        String cls = Data.name(Data.CLASSES, u.classCode);
        return m("userId", u.id, "userID", u.id, "username", u.username, "empName", u.empName, "phoneNum", u.phone,
                "classCode", u.classCode, "classcode", u.classCode, "className", cls, "classname", cls, "storeId", u.storeId);
    }

    /**
     * Edits the user whose id is in the body, looked up in the caller's shop, so staff of other
     * shops cannot be reached. Class code "000" is let through without a lookup.
     */
    static Object updateUser(Req r) {
        J b = r.json();
        User u = d.user(r.shop, (int) b.d(r.user.id, "userId", "userID"));
        if (u == null) return fail("Хэрэглэгч олдсонгүй.");
        String cls = b.s("classCode", "classcode");
        if (cls != null && !cls.trim().equals("000") && Data.name(Data.CLASSES, cls) == null) return fail("Үйл ажиллагааны чиглэл буруу байна.");
        if (cls != null) u.classCode = cls.trim();
        if (b.s("empName") != null) u.empName = b.s("empName").trim();
        if (b.s("phoneNum", "phonenum") != null) u.phone = b.s("phoneNum", "phonenum").trim();
        return ok("Хэрэглэгчийн мэдээлэл хадгалагдлаа.", user(u));
    }

    // ---------------- C. licence ----------------
    static Object refuse(Req r) {
        return fail("Лицензийн хүсэлтийг хүлээн авах боломжгүй байна.");
    }

    // ---------------- D. categories ----------------
    static Map<String, Object> cat(Shop s, int id, String name) {
        return m("categoryid", id, "categoryname", name, "invcount", d.items(s).stream().filter(i -> i.categoryId == id).count());
    }

    /**
     * Category 0 is not stored; it is always put first, ahead of the shop's stored categories.
     */
    static Object categories(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(cat(r.shop, 0, UNCATEGORIZED));
        for (Cat c : d.cats(r.shop)) l.add(cat(r.shop, c.id, c.name));
        return ok("", l);
    }

    /**
     * Id 0 is answered from the constant name, without a lookup.
     */
    static Object category(Req r) {
        int id = r.pi(0);
        if (id == 0) return ok("", cat(r.shop, 0, UNCATEGORIZED));
        Cat c = d.cat(r.shop, id);
        return c == null ? fail("Ангилал олдсонгүй.") : ok("", cat(r.shop, c.id, c.name));
    }

    /**
     * id 0 means insert; any other id edits that category of the caller's shop. Names are compared
     * without regard to case, and the category being edited is left out of the duplicate check. If
     * "Tea" exists, renaming it to "tea" passes, but inserting "TEA" fails, and so does the name
     * of category 0.
     */
    static Object saveCategory(Req r, int id, String name) {
        String n = trim(name);
        if (n.isEmpty()) return fail("Ангиллын нэрээ оруулна уу.");
        Cat c = id == 0 ? new Cat() : d.cat(r.shop, id);
        if (c == null) return fail("Ангилал олдсонгүй.");
        if (n.equalsIgnoreCase(UNCATEGORIZED) || d.cats(r.shop).stream().anyMatch(o -> o != c && o.name.equalsIgnoreCase(n)))
            return fail("Ийм нэртэй ангилал бүртгэлтэй байна.");
        // Only a new category gets an id, an owner shop and a place in d.cats. An edit changes the
        // stored object in place.
        if (id == 0) { c.id = ++d.seq; c.storeId = r.shop.id; d.cats.put(c.id, c); }
        c.name = n;
        return ok(id == 0 ? "Ангилал нэмэгдлээ." : "Ангилал засагдлаа.", cat(r.shop, c.id, c.name));
    }

    static Object deleteCategory(Req r) {
        Cat c = d.cat(r.shop, r.pi(0));
        if (c == null) return fail("Ангилал олдсонгүй.");
        // Items of the removed category move to 0 first, so no item is left pointing at a category
        // that no longer exists.
        for (Inv i : d.invs.values()) if (i.categoryId == c.id) i.categoryId = 0;
        d.cats.remove(c.id);
        return ok("Ангилал устгагдлаа.", null);
    }

    // ---------------- E. inventory ----------------
    static Map<String, Object> inv(Inv i) {
        return m("invUserId", i.id, "categoryId", i.categoryId, "isCityTax", i.isCityTax, "isVatTax", i.isVatTax, "price", i.price,
                "stock", i.stock, "invCost", i.cost, "barcode", i.barcode, "invName", i.name, "imageUrl", i.imageUrl);
    }

    static Object deleteInventory(Req r) {
        Inv i = d.item(r.shop, r.pi(0));
        if (i == null) return fail("Бараа олдсонгүй.");
        // The item stays in d.invs. returnSale relies on this when it looks up d.invs by a line's
        // invId to put stock back.
        i.deleted = true; // sales keep their lines
        return ok("Бараа устгагдлаа.", null);
    }

    /**
     * The body is multipart. The invString part holds the item as JSON, and any other part is
     * taken as a picture. Without an invUserId an item with the same barcode is updated instead of
     * a second one being made, so posting a known barcode acts as an edit.
     */
    static Object saveInventory(Req r) {
        Map<String, byte[]> parts = multipart(r.body, r.ctype);
        byte[] js = parts.remove("invString");
        if (js == null) return fail("Барааны мэдээлэл (invString) ирсэнгүй.");
        J b = J.parse(new String(js, StandardCharsets.UTF_8));
        Shop s = r.shop;
        String barcode = trim(b.s("barcode")), name = trim(b.s("invName"));
        if (barcode.isEmpty() || name.isEmpty()) return fail("Баркод, барааны нэрээ оруулна уу.");
        // Math.max turns a negative categoryId into 0, the uncategorized group.
        int id = (int) b.d(0, "invUserId"), catId = Math.max(0, (int) b.d(0, "categoryId"));
        Inv i = id > 0 ? d.item(s, id) : d.item(s, barcode);
        if (id > 0 && i == null) return fail("Бараа олдсонгүй.");
        Inv other = d.item(s, barcode);
        // When an id is given, the barcode must not belong to a different item of the shop.
        if (other != null && other != i) return fail("Энэ баркод өөр бараанд бүртгэлтэй байна.");
        if (catId != 0 && d.cat(s, catId) == null) return fail("Ангилал олдсонгүй.");
        // Prices and costs are rounded to whole units, so 2500.4 is stored as 2500. Negative
        // values fail.
        long price = Math.round(b.d(0, "price")), cost = Math.round(b.d(0, "invCost"));
        if (price < 0 || cost < 0) return fail("Үнэ буруу байна.");
        boolean isNew = i == null;
        if (isNew) { i = new Inv(); i.id = ++d.seq; i.storeId = s.id; d.invs.put(i.id, i); }
        i.barcode = barcode; i.name = name; i.categoryId = catId; i.price = price; i.cost = cost;
        i.stock = Math.round(b.d(i.stock, "stock"));
        i.isCityTax = b.b("isCityTax") ? 1 : 0;
        i.isVatTax = b.b("isVatTax") ? 1 : 0;
        // The first non-empty part other than invString is the picture; empty file parts are
        // ignored.
        byte[] pic = parts.values().stream().filter(p -> p.length > 0).findFirst().orElse(null);
        // A new picture or the isDeleteImg flag drops the old image bytes too. The stored key is
        // the URL without its "/images/" prefix.
        if (pic != null || b.b("isDeleteImg")) {
            if (i.imageUrl != null) d.images.remove(i.imageUrl.substring("/images/".length()));
            i.imageUrl = null;
        }
        if (pic != null) {
            // A fresh counter value keeps every upload's name new: item 12 with seq at 40 gets
            // inv12_41.jpg.
            String file = "inv" + i.id + "_" + (++d.seq) + ".jpg";
            d.images.put(file, pic);
            i.imageUrl = "/images/" + file;
        }
        return ok(isNew ? "Бараа бүртгэгдлээ." : "Барааны мэдээлэл шинэчлэгдлээ.", inv(i));
    }

    // ---------------- F. sales ----------------
    /** Stores a sale: percentage discounts become amounts, VAT/city tax per line, stock goes down, MostMoney payments are matched. */
    static Object sale(Req r) {
        // The body holds a header object, saleCom, and the list saleItems. Every check runs before
        // anything is stored, so a failing sale changes no stock, no payment and no sale list.
        J b = r.json(), c = b.o("saleCom");
        Shop s = r.shop;
        List<J> items = b.a("saleItems");
        if (items.isEmpty()) return fail("Борлуулах бараа алга.");
        Sale x = new Sale();
        x.billType = (int) c.d(1, "billType");
        x.taxNum = blank(c.s("taxPayerNum")) ? null : regnum(c.s("taxPayerNum"));
        x.taxName = c.s("taxPayerName"); x.phone = c.s("custPhone"); x.email = c.s("custEmail"); x.imei = c.s("imecode");
        x.date = dateTime(c.s("slsdate"));
        if (x.date == null) x.date = LocalDateTime.now().withNano(0);
        // Bill type 3 needs the buyer's registration number. If the buyer is a registered shop and
        // no name was sent, that shop's name is filled in.
        if (x.billType == 3 && x.taxNum == null) return fail("Худалдан авагчийн регистрийн дугаарыг оруулна уу.");
        if (x.billType == 3 && blank(x.taxName) && d.shopByRegnum(x.taxNum) != null) x.taxName = d.shopByRegnum(x.taxNum).name;
        // Collects the quantity sold per item across all lines, in first-seen order. Stock is only
        // lowered at the end, after every check has passed.
        Map<Inv, Double> take = new LinkedHashMap<>();
        for (J it : items) {
            Line l = new Line();
            l.byValue = it.b("byValue");
            l.barcode = trim(it.s("barcode")); l.goodsCode = it.s("goodsCode");
            l.qty = it.d(1, "qty"); l.price = Math.round(it.d(0, "price"));
            // Lines sold by value have no item behind them: they take no stock and, unless a name
            // is sent, get the by-value name.
            Inv inv = l.byValue ? null : d.item(s, l.barcode);
            if (!l.byValue && inv == null) return fail("Бараа олдсонгүй: " + l.barcode);
            if (l.qty <= 0 || l.price < 0) return fail("Тоо хэмжээ, үнэ буруу байна: " + l.barcode);
            l.name = blank(it.s("invName")) ? (inv == null ? BY_VALUE : inv.name) : it.s("invName");
            if (inv != null) {
                l.invId = inv.id; l.categoryId = inv.categoryId;
                Cat cat = d.cat(s, inv.categoryId);
                // The category name is copied onto the line at sale time. saleReport falls back to
                // this copy when the category has since been deleted.
                l.catName = cat == null ? UNCATEGORIZED : cat.name;
                // Lines for the same item add up: quantities 2 and 3 give 5 to take from stock.
                take.merge(inv, l.qty, Double::sum);
            }
            // The line's own isCityTax wins over the item's flag; a by-value line defaults to 0.
            l.isCityTax = (int) it.d(inv == null ? 0 : inv.isCityTax, "isCityTax");
            l.gross = Math.round(it.d(0, "amount"));
            // When no positive amount is sent, gross is price times quantity: 2500 × 2 = 5000.
            if (l.gross <= 0) l.gross = Math.round(l.price * l.qty);
            l.discPct = Math.max(0, Math.min(100, Math.round(it.d(0, "discount", "discount_num"))));
            // The percentage, kept between 0 and 100, is turned into an amount: 10% of 5000 is
            // 500, leaving a net of 4500.
            l.discAbs = Math.round(l.gross * l.discPct / 100.0);
            l.net = l.gross - l.discAbs;
            // A line is VAT-able only when the shop pays VAT and the line's item is taxed.
            // By-value lines count as VAT-able in a VAT-paying shop.
            l.vatable = s.vatPayer == 1 && (inv == null || inv.isVatTax == 1);
            // Taxes are taken out of the net price, which already contains them. With city tax,
            // net 4500 gives base 4500/1.11 ≈ 4054.05, VAT ≈ 405.41 and city tax ≈ 40.54. VAT
            // alone is net/11, so 1100 gives 100. City tax alone is net − net/1.01, so 1010 gives
            // 10.
            if (l.vatable && l.isCityTax == 1) { double base = l.net / 1.11; l.vat = r2(base * 0.10); l.cityTax = r2(base * 0.01); }
            else if (l.vatable) l.vat = r2(l.net / 11.0);
            else if (l.isCityTax == 1) l.cityTax = r2(l.net - l.net / 1.01);
            x.lines.add(l);
            x.amount += l.net; x.discount += l.discAbs; x.vat += l.vat; x.cityTax += l.cityTax;
        }
        x.vat = r2(x.vat); x.cityTax = r2(x.cityTax);
        // Merchant transactions used by this sale. They are marked used only after the sale
        // succeeds; the contains check stops one transaction paying twice within a sale.
        List<MostTx> used = new ArrayList<>();
        for (J pj : b.a("saleNonCashDetails")) {
            Pay p = new Pay();
            p.type = (int) pj.d(0, "payTypeId"); p.amount = Math.round(pj.d(0, "amount")); p.detailNum = pj.s("detailNum");
            // Only payment types 1 to 3 with a positive amount are accepted. The dashboard relies
            // on this when it indexes its four-slot array by type.
            if (p.type < 1 || p.type > 3 || p.amount <= 0) return fail("Бэлэн бус төлбөрийн мэдээлэл буруу байна.");
            if (p.type == 1) {
                // detailNum has to be the traceNo that mostSaleTan stored under d.most, for this
                // shop, unused, and for exactly this amount.
                MostTx t = p.detailNum == null ? null : d.most.get(p.detailNum.trim());
                if (t == null || t.storeId != s.id || t.used || used.contains(t)) return fail("MostMoney гүйлгээ олдсонгүй: " + p.detailNum);
                if (t.amount != p.amount) return fail("MostMoney гүйлгээний дүн таарахгүй байна.");
                p.phone = t.phone;
                used.add(t);
                x.merchantId = s.merchantId;
            }
            x.pays.add(p);
            x.noncash += p.amount;
        }
        // Non-cash payments may not exceed the total. Cash is the rest: a total of 7000 with 2000
        // non-cash leaves 5000 cash.
        if (x.noncash > x.amount) return fail("Бэлэн бус төлбөр нийт дүнгээс их байна.");
        x.cash = x.amount - x.noncash;
        double cashSent = c.d(-1, "cashAMount", "cashAmount");
        // When the client reports cash paid, cash plus non-cash must cover the total: 4000 plus
        // 2000 against 7000 fails. A negative value skips this check.
        if (cashSent >= 0 && Math.round(cashSent) + x.noncash < x.amount) return fail("Төлбөр дутуу байна.");
        x.repay = Math.max(0, Math.round(c.d(0, "repay")));
        x.id = ++d.seq; x.storeId = s.id; x.userId = r.user.id;
        // The sale number is the date as yyyyMMdd followed by the id padded to five digits, so id
        // 42 ends in 00042.
        x.num = x.date.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", x.id);
        String stamp = x.date.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        if (x.lines.stream().anyMatch(l -> l.vatable)) {
            // The VAT bill id is the shop id in 7 digits, the 14-character timestamp, the sale id
            // in 8 digits and a final 1. The non-VAT id below ends in 2, and a sale with both
            // kinds of line gets both.
            x.billid = String.format("%07d%s%08d1", s.id, stamp, x.id);
            // Only bill type 1 gets a lottery string; other types get an empty one.
            x.lottery = x.billType == 1 ? lottery() : "";
            // The QR text is the bill id, the whole sale's amount, an x and the VAT in hundredths,
            // so VAT 405.41 adds x40541.
            x.qr = x.billid + x.amount + "x" + Math.round(x.vat * 100);
        }
        if (x.lines.stream().anyMatch(l -> !l.vatable)) {
            x.billidNv = String.format("%07d%s%08d2", s.id, stamp, x.id);
            x.lotteryNv = x.billType == 1 ? lottery() : "";
            x.qrNv = x.billidNv + x.amount;
        }
        // Summed quantities are rounded before subtracting, so 1.5 + 1 = 2.5 takes 3 from stock.
        for (Map.Entry<Inv, Double> e : take.entrySet()) e.getKey().stock -= Math.round(e.getValue());
        for (MostTx t : used) t.used = true;
        d.sales.put(x.id, x);
        return ok("Борлуулалт амжилттай хийгдлээ.", bill(x));
    }

    /**
     * Two capital letters from A to Z, a space and eight digits, such as "QK 01234567".
     */
    static String lottery() {
        return "" + (char) ('A' + RND.nextInt(26)) + (char) ('A' + RND.nextInt(26)) + " " + digits(8);
    }

    /**
     * amount is the line's net after discount; discount carries the amount and discount_num the
     * percentage.
     */
    static Map<String, Object> saleItem(Line l) {
        return m("barcode", l.barcode, "invName", l.name, "goodsCode", l.goodsCode, "price", l.price, "qty", num(l.qty), "amount", l.net,
                "discount", l.discAbs, "discount_num", l.discPct, "isCityTax", l.isCityTax, "cityTax", l.cityTax, "byValue", l.byValue);
    }

    static List<Map<String, Object>> pays(Sale x) {
        return x.pays.stream().map(p -> m("payTypeId", p.type, "amount", p.amount, "detailNum", p.detailNum)).collect(Collectors.toList());
    }

    /**
     * Only type 1 payments get a phone, so this lists the distinct phones of merchant payers and
     * is empty otherwise.
     */
    static List<String> customers(Sale x) {
        return x.pays.stream().map(p -> p.phone).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }

    /** The receipt (BillData) of a stored sale. */
    static Map<String, Object> bill(Sale x) {
        Shop s = d.shops.get(x.storeId);
        List<Line> vat = x.lines.stream().filter(l -> l.vatable).collect(Collectors.toList()), nv = x.lines.stream().filter(l -> !l.vatable).collect(Collectors.toList());
        return m("slsnum", x.num, "regnum", s.regnum, "storename", s.name, "storeaddress", s.address, "billdate", fmt(x.date),
                "billid", x.billid, "billidwithoutvat", x.billidNv, "discount", x.discount, "amount", x.amount, "vat", x.vat, "citytax", x.cityTax,
                "lottery", x.lottery, "qrdata", x.qr, "lotterynonvat", x.lotteryNv, "qrdatanonvat", x.qrNv, "billtype", x.billType,
                "taxpayername", x.taxName, "taxpayernum", x.taxNum, "phone", x.phone, "email", x.email,
                "items", vat.stream().map(Api::saleItem).collect(Collectors.toList()), "itemsNonVat", nv.stream().map(Api::saleItem).collect(Collectors.toList()),
                "nonCashDetails", pays(x), "cashamount", x.cash, "merchantid", x.merchantId, "customers", customers(x), "repay", x.repay,
                "billAmount", vat.stream().mapToLong(l -> l.net).sum(), "billAmountNonVat", nv.stream().mapToLong(l -> l.net).sum());
    }

    /**
     * The first label is for no non-cash payment, the second for no cash, and the third for a mix
     * of both.
     */
    static String payType(Sale x) { return x.noncash == 0 ? "Бэлэн" : x.cash == 0 ? "Бэлэн бус" : "Холимог"; }

    /**
     * Newest first: reversed() applies to the whole comparator, so date and then id both run from
     * high to low.
     */
    static List<Sale> inRange(Shop s, Predicate<LocalDateTime> in) {
        return d.sales(s).stream().filter(x -> in.test(x.date))
                .sorted(Comparator.comparing((Sale x) -> x.date).thenComparing(x -> x.id).reversed()).collect(Collectors.toList());
    }

    static Object transactions(Req r) {
        J b = r.json();
        // Date filtering is on unless isdatefilter is sent and false; without it every sale of the
        // shop is listed.
        boolean dated = b.s("isdatefilter") == null || b.b("isdatefilter");
        List<Sale> rows = inRange(r.shop, dated ? range(b.s("startDate"), b.s("endDate")) : t -> true);
        long returns = rows.stream().filter(x -> x.isReturn == 1).count();
        return ok("", m("saleCount", m("amount", rows.size(), "salesAmount", rows.size() - returns, "returnsAmount", returns),
                "transactions", rows.stream().map(x -> m("slsnum", x.num, "slsdate", fmt(x.date), "type", payType(x), "amount", x.amount,
                        "slsid", x.id, "isReturn", x.isReturn)).collect(Collectors.toList())));
    }

    static Object saleDetail(Req r) {
        Sale x = d.sale(r.shop, trim(r.p(0)));
        if (x == null) return fail("Гүйлгээ олдсонгүй.");
        Shop s = r.shop;
        List<String> cust = customers(x);
        // billid falls back to the non-VAT id when the sale has no VAT-able line. isReturn is true
        // both for a return row and for a sale that has already been returned.
        return ok("", m("slsid", x.id, "slsnum", x.num, "billid", x.billid != null ? x.billid : x.billidNv, "billidnonvat", x.billidNv, "slsdate", fmt(x.date),
                "storename", s.name, "regnum", s.regnum, "storeid", s.id, "totaldiscount", x.discount, "totalamount", x.amount, "vat", x.vat,
                "citytax", x.cityTax, "cashamount", x.cash, "noncashamount", x.noncash,
                "saleItems", x.lines.stream().map(l -> m("barcode", l.barcode, "invName", l.name, "qty", num(l.qty), "price", l.price,
                        "discount", l.discAbs, "amount", l.net, "cityTax", l.cityTax)).collect(Collectors.toList()),
                "mmMerchantID", x.merchantId, "mmPhoneNumber", cust.isEmpty() ? null : cust.get(0), "nonCashDetails", pays(x),
                "taxpayername", x.taxName, "taxpayernum", x.taxNum, "phone", x.phone, "email", x.email, "billtype", x.billType,
                "customers", cust, "isReturn", x.isReturn == 1 || x.returned));
    }

    /** A return: a new row with isReturn 1 and the same amounts, stock back, the original marked returned. */
    static Object returnSale(Req r) {
        // Return rows cannot be returned themselves, and a sale can be returned only once because
        // of the returned flag set below.
        Sale o = d.sale(r.shop, trim(r.p(0)));
        if (o == null || o.isReturn == 1) return fail("Гүйлгээ олдсонгүй.");
        if (o.returned) return fail("Энэ гүйлгээ буцаагдсан байна.");
        Sale x = new Sale();
        // The device id comes from the second path segment. The return row gets its own id, number
        // and current time, so it can fall into a different report range than the sale it undoes.
        x.id = ++d.seq; x.storeId = o.storeId; x.userId = r.user.id; x.imei = r.p(1); x.isReturn = 1; x.returnOf = o.id;
        x.date = LocalDateTime.now().withNano(0);
        x.num = x.date.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", x.id);
        x.billType = o.billType; x.taxNum = o.taxNum; x.taxName = o.taxName; x.phone = o.phone; x.email = o.email; x.merchantId = o.merchantId;
        x.billid = o.billid; x.billidNv = o.billidNv;
        x.amount = o.amount; x.discount = o.discount; x.cash = o.cash; x.noncash = o.noncash; x.vat = o.vat; x.cityTax = o.cityTax;
        // The return row holds the very same line and payment lists as the sale it undoes, so
        // reports read identical lines with the sign flipped.
        x.lines = o.lines; x.pays = o.pays;
        // Only lines with an item id above 0 put stock back, which leaves out by-value lines.
        // Items that were deleted are still found, because deleting only marks them.
        for (Line l : o.lines) if (l.invId > 0) d.invs.get(l.invId).stock += Math.round(l.qty);
        o.returned = true;
        d.sales.put(x.id, x);
        return ok("Буцаалт амжилттай хийгдлээ.", m("slsnum", x.num, "slsid", x.id, "returnOf", o.num));
    }

    // ---------------- G. reports ----------------
    static Object stock(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        long total = 0, qty = 0;
        for (Inv i : d.items(r.shop)) {
            l.add(m("invId", i.id, "invName", i.name, "invCost", i.cost, "stock", i.stock, "totalCost", i.cost * i.stock));
            total += i.cost * i.stock; qty += i.stock;
        }
        return ok("", m("stockList", l, "total", total, "qty", qty));
    }

    /**
     * Return rows count with sign −1, so a 5000 sale and its return in the same range give total 0
     * and returnsTotal 5000. Sales are grouped per day, newest day first, and lines per category
     * and item; by-value lines go to a separate sum.
     */
    static Object saleReport(Req r) {
        J b = r.json();
        List<Sale> rows = inRange(r.shop, range(b.s("startDate"), b.s("endDate")));
        long sales = 0, returns = 0, disc = 0, byValue = 0;
        double tax = 0;
        Map<LocalDate, List<Sale>> days = new TreeMap<>(Comparator.reverseOrder());
        Map<Integer, Map<String, Object>> cats = new LinkedHashMap<>();
        Map<Integer, Map<Integer, Map<String, Object>>> invs = new HashMap<>();
        for (Sale x : rows) {
            int sign = x.isReturn == 1 ? -1 : 1;
            if (sign > 0) sales += x.amount; else returns += x.amount;
            disc += sign * x.discount;
            tax += sign * (x.vat + x.cityTax);
            days.computeIfAbsent(x.date.toLocalDate(), k -> new ArrayList<>()).add(x);
            for (Line l : x.lines) {
                if (l.byValue) { byValue += sign * l.net; continue; }
                Cat cur = d.cat(r.shop, l.categoryId);
                // A category keeps its current name when it still exists, and otherwise the name
                // copied onto the line at sale time.
                Map<String, Object> cg = cats.computeIfAbsent(l.categoryId, k -> m("categoryId", k, "categoryName", cur != null ? cur.name : l.catName,
                        "catQty", 0.0, "totalAmount", 0L, "invItems", new ArrayList<>()));
                cg.put("catQty", (double) cg.get("catQty") + sign * l.qty);
                cg.put("totalAmount", (long) cg.get("totalAmount") + sign * l.net);
                Map<String, Object> ig = invs.computeIfAbsent(l.categoryId, k -> new LinkedHashMap<>()).computeIfAbsent(l.invId, k -> m("invId", k,
                        "invName", l.name, "saleQty", 0.0, "invAmount", 0L));
                ig.put("saleQty", (double) ig.get("saleQty") + sign * l.qty);
                ig.put("invAmount", (long) ig.get("invAmount") + sign * l.net);
            }
        }
        List<Map<String, Object>> saleList = new ArrayList<>();
        days.forEach((day, xs) -> saleList.add(m("slsDate", day.toString(), "saleCount", xs.size(),
                "total", xs.stream().mapToLong(x -> x.isReturn == 1 ? -x.amount : x.amount).sum(),
                "saleItems", xs.stream().map(x -> m("salenum", x.num, "dateTime", fmt(x.date), "totalamount", x.amount, "isReturns", x.isReturn)).collect(Collectors.toList()))));
        List<Map<String, Object>> invList = new ArrayList<>(cats.values());
        for (Map<String, Object> cg : invList) {
            // Never null: every key of cats gets its entry in invs in the same pass of the loop.
            List<Map<String, Object>> items = new ArrayList<>(invs.get((Integer) cg.get("categoryId")).values());
            // Negating the amount sorts from the largest amount down; the categories are sorted
            // the same way below.
            items.sort(Comparator.comparingLong(i -> -(long) i.get("invAmount")));
            items.forEach(i -> i.put("saleQty", num((double) i.get("saleQty"))));
            cg.put("invItems", items);
            cg.put("catQty", num((double) cg.get("catQty")));
        }
        invList.sort(Comparator.comparingLong(c -> -(long) c.get("totalAmount")));
        return ok("", m("total", sales - returns, "discount", disc, "tax", r2(tax), "returnsTotal", returns, "categoryQty", invList.size(),
                "saleList", saleList, "invList", invList, "saleReportItemByValue", m("name", BY_VALUE, "amount", byValue)));
    }

    /** Today's (or the posted filterDate's) top ten items, payment mix and totals. */
    static Object dashboard(Req r) {
        J b = r.json();
        LocalDate day = day(b.s("filterDate"));
        if (day == null) day = LocalDate.now();
        String dd = day.toString();
        List<Sale> rows = inRange(r.shop, range(dd, dd));
        long totalSale = 0, discounts = 0, returns = 0, cash = 0, all = 0;
        long[] pay = new long[4];
        double vat = 0, cityTax = 0;
        Map<Integer, Map<String, Object>> top = new LinkedHashMap<>();
        for (Sale x : rows) {
            int sign = x.isReturn == 1 ? -1 : 1;
            if (sign > 0) { totalSale += x.amount; discounts += x.discount; } else returns += x.amount;
            vat += sign * x.vat; cityTax += sign * x.cityTax; cash += sign * x.cash;
            // Slots 1 to 3 follow the payment type ids that sale allows; slot 0 stays unused.
            for (Pay p : x.pays) pay[p.type] += sign * p.amount;
            for (Line l : x.lines) {
                all += sign * l.net;
                if (l.byValue) continue;
                Map<String, Object> t = top.computeIfAbsent(l.invId, k -> m("invid", k, "invname", l.name, "qty", 0.0, "amount", 0L, "percent", 0.0));
                t.put("qty", (double) t.get("qty") + sign * l.qty);
                t.put("amount", (long) t.get("amount") + sign * l.net);
            }
        }
        // all is reassigned in the loop, so the lambda below needs this copy, which never changes.
        long sum = all;
        List<Map<String, Object>> ten = top.values().stream().sorted(Comparator.comparingLong(t -> -(long) t.get("amount"))).limit(10).collect(Collectors.toList());
        // A day whose nets sum to zero gives 0.0 instead of a division by zero.
        ten.forEach(t -> { t.put("qty", num((double) t.get("qty"))); t.put("percent", sum == 0 ? 0.0 : r2((long) t.get("amount") * 100.0 / sum)); });
        return ok("", m("topTenList", ten, "nonCashDetail", m("cash", cash, "mostMoney", pay[1], "candy", pay[2], "qpay", pay[3]),
                "pieChart", m("totalSale", totalSale, "discounts", discounts, "returns", returns, "vat", r2(vat), "cityTax", r2(cityTax))));
    }

    // ---------------- H. MostMoney ----------------
    static Map<String, Object> merchant(Shop s) { return m("merchantId", s.merchantId, "phoneNumber", s.mmPhone, "posId", s.posId); }

    /**
     * A merchant and POS pair already held by another shop is refused. Otherwise the pair and a
     * new six-digit TAN are stored as the shop's pending request, replacing any earlier one, and
     * the TAN is printed to standard output.
     */
    static Object checkMerchant(Req r) {
        String mid = trim(r.p(0)), pos = trim(r.p(1));
        if (mid.isEmpty() || pos.isEmpty()) return fail("Мерчант болон POS дугаараа оруулна уу.");
        if (d.shops.values().stream().anyMatch(o -> o != r.shop && mid.equals(o.merchantId) && pos.equals(o.posId)))
            return fail("Энэ мерчант өөр дэлгүүрт бүртгэлтэй байна.");
        r.shop.pending = new String[]{mid, pos, digits(6)};
        System.out.println("[MostMoney SMS to " + r.shop.phone + "] TAN for merchant " + mid + " / POS " + pos + ": " + r.shop.pending[2]);
        return ok("Баталгаажуулах код илгээгдлээ.", m("merchantId", mid, "posId", pos, "phoneNumber", r.shop.phone));
    }

    /**
     * Needs a pending request from checkMerchant. The ids default to the pending ones and must
     * equal them, and the TAN must match. Clearing pending makes each TAN single-use. The merchant
     * phone becomes the shop's phone.
     */
    static Object insertMerchant(Req r) {
        J b = r.json();
        String[] p = r.shop.pending;
        if (p == null) return fail("Эхлээд мерчантаа шалгуулна уу.");
        String mid = b.s("merchantId") == null ? p[0] : b.s("merchantId").trim(), pos = b.s("posId") == null ? p[1] : b.s("posId").trim();
        if (!mid.equals(p[0]) || !pos.equals(p[1])) return fail("Мерчантын мэдээлэл таарахгүй байна.");
        if (!p[2].equals(trim(b.s("tan")))) return fail("Баталгаажуулах код буруу байна.");
        r.shop.merchantId = mid; r.shop.posId = pos; r.shop.mmPhone = r.shop.phone; r.shop.pending = null;
        return ok("MostMoney мерчант амжилттай бүртгэгдлээ.", merchant(r.shop));
    }

    static Object deleteMerchant(Req r) {
        Shop s = r.shop;
        // Both the merchant id and the POS id in the path must match the shop's, or nothing is
        // removed.
        if (s.merchantId == null || !s.merchantId.equals(trim(r.p(0))) || !s.posId.equals(trim(r.p(1)))) return fail("Мерчант олдсонгүй.");
        s.merchantId = null; s.posId = null; s.mmPhone = null;
        return ok("Мерчант устгагдлаа.", null);
    }

    /**
     * Accepts a TAN of 4 to 8 digits, an eight-digit phone starting with 7, 8 or 9, and a positive
     * amount, and then always approves. The stored transaction is keyed by traceNo, which sale
     * later takes as a type 1 payment's detailNum.
     */
    static Object mostSaleTan(Req r) {
        J b = r.json();
        Shop s = r.shop;
        if (s.merchantId == null) return fail("MostMoney мерчант бүртгэгдээгүй байна.");
        String tan = trim(b.s("tan")), phone = trim(b.s("phoneNum"));
        long amount = Math.round(b.d(0, "tranAmount"));
        if (!tan.matches("\\d{4,8}")) return fail("TAN код буруу байна.");
        if (!phone.matches("[789]\\d{7}")) return fail("Утасны дугаар буруу байна.");
        if (amount <= 0) return fail("Гүйлгээний дүн буруу байна.");
        MostTx t = new MostTx();
        t.storeId = s.id; t.tan = tan; t.phone = phone; t.amount = amount; t.date = LocalDateTime.now().withNano(0);
        // traceNo is a 12-digit time stamp followed by the counter modulo 10000, padded to four
        // digits, so seq 12345 adds 2345.
        t.traceNo = t.date.format(DateTimeFormatter.ofPattern("yyMMddHHmmss")) + String.format("%04d", ++d.seq % 10000);
        t.refNo = digits(12);
        d.most.put(t.traceNo, t);
        return ok("Гүйлгээ амжилттай хийгдлээ", m("responseCode", "000", "responseDesc", "Approved", "traceNo", t.traceNo, "refNo", t.refNo,
                "tranDate", fmt(t.date), "vatUserNo", s.regnum, "tranAmount", t.amount, "feeAmount", 0));
    }

    // ---------------- I. other ----------------
    static Object feedback(Req r) {
        // A note that is blank after trimming fails; otherwise it is kept with the user, the shop
        // and the current time.
        String text = trim(r.json().s("note"));
        if (text.isEmpty()) return fail("Санал хүсэлтээ бичнэ үү.");
        Note n = new Note();
        n.userId = r.user.id; n.storeId = r.shop.id; n.text = text; n.date = LocalDateTime.now().withNano(0);
        d.notes.add(n);
        return ok("Санал хүсэлт илгээгдлээ. Баярлалаа.", null);
    }
}
