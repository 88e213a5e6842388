// Stands in for the app's server: the data it keeps, in memory only.
package backend;

import java.time.LocalDateTime;
import java.util.*;
import java.util.stream.Collectors;

final class Data {
    static final class Shop {
        int id, vatPayer, vat;
        String regnum, name = "", owner, phone, address, distcode = "00";
        String merchantId, posId, mmPhone;
        String[] pending; // merchantId, posId, TAN of the last checkMerchant
    }

    static final class User {
        int id, storeId;
        String username, password, phone, empName, classCode = "000", imei;
    }

    static final class Cat { int id, storeId; String name; }

    static final class Inv {
        int id, storeId, categoryId, isCityTax, isVatTax;
        long price, stock, cost;
        String barcode, name, imageUrl;
        boolean deleted;
    }

    /** A sale line, with item data copied at the time of sale. */
    static final class Line {
        int invId = -1, categoryId, isCityTax;
        String barcode, name, catName, goodsCode;
        long price, discPct, discAbs, gross, net;
        double qty, vat, cityTax;
        boolean vatable, byValue;
    }

    static final class Pay { int type; long amount; String detailNum, phone; }

    static final class Sale {
        int id, storeId, userId, billType, isReturn, returnOf;
        String num, imei, taxNum, taxName, phone, email, merchantId, billid, billidNv, lottery, lotteryNv, qr, qrNv;
        LocalDateTime date;
        long amount, discount, cash, noncash, repay;
        double vat, cityTax;
        boolean returned;
        List<Line> lines = new ArrayList<>();
        List<Pay> pays = new ArrayList<>();
    }

    static final class MostTx { int storeId; String traceNo, refNo, phone, tan; long amount; LocalDateTime date; boolean used; }

    static final class Note { int userId, storeId; String text; LocalDateTime date; }

    // Reference data the screens pick from (codes invented; "00" and "000" mean "not set" in the app).
    static final String[][] DISTRICTS = {{"01", "Багануур"}, {"02", "Баянгол"}, {"03", "Баянзүрх"}, {"04", "Налайх"},
            {"05", "Сонгинохайрхан"}, {"06", "Сүхбаатар"}, {"07", "Хан-Уул"}, {"08", "Чингэлтэй"}};
    static final String[][] CLASSES = {{"001", "Хүнсний дэлгүүр"}, {"002", "Хувцас, гутал"}, {"003", "Ресторан, кафе"},
            {"004", "Эм, эмнэлгийн хэрэгсэл"}, {"005", "Гэр ахуйн бараа"}, {"006", "Үйлчилгээ"}};

    int seq;
    final Map<Integer, Shop> shops = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Cat> cats = new LinkedHashMap<>();
    final Map<Integer, Inv> invs = new LinkedHashMap<>();
    final Map<Integer, Sale> sales = new LinkedHashMap<>();
    final Map<String, MostTx> most = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<Note> notes = new ArrayList<>();

    static String name(String[][] table, String code) {
        for (String[] r : table) if (r[0].equals(code == null ? null : code.trim())) return r[1];
        return null;
    }

    Shop shopByRegnum(String regnum) {
        return shops.values().stream().filter(s -> s.regnum.equals(regnum)).findFirst().orElse(null);
    }

    User userByName(String name) {
        return users.values().stream().filter(u -> u.username.equals(name == null ? null : name.trim())).findFirst().orElse(null);
    }

    User user(Shop s, int id) { User u = users.get(id); return u != null && u.storeId == s.id ? u : null; }

    Cat cat(Shop s, int id) { Cat c = cats.get(id); return c != null && c.storeId == s.id ? c : null; }

    List<Cat> cats(Shop s) { return cats.values().stream().filter(c -> c.storeId == s.id).collect(Collectors.toList()); }

    List<Inv> items(Shop s) { return invs.values().stream().filter(i -> i.storeId == s.id && !i.deleted).collect(Collectors.toList()); }

    Inv item(Shop s, int id) { Inv i = invs.get(id); return i != null && i.storeId == s.id && !i.deleted ? i : null; }

    Inv item(Shop s, String barcode) {
        Inv exact = items(s).stream().filter(i -> i.barcode.equals(barcode)).findFirst().orElse(null);
        return exact != null ? exact : items(s).stream().filter(i -> i.barcode.equalsIgnoreCase(barcode)).findFirst().orElse(null);
    }

    List<Sale> sales(Shop s) { return sales.values().stream().filter(x -> x.storeId == s.id).collect(Collectors.toList()); }

    Sale sale(Shop s, String num) { return sales(s).stream().filter(x -> x.num.equals(num)).findFirst().orElse(null); }
}
