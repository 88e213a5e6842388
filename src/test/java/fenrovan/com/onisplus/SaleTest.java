/*
 * Drives the sale page's cart the way a cashier would, checking the cart rows, the running total
 * and the keypad's expression line after each step. Amounts arrive in several ways: as keypad
 * expressions that become one by-value line, as items picked from the inventory list (filtered by
 * search text or by category), as scanned codes, or through the quick registration form. The line
 * editor then changes a line's quantity, price or discount. Each test starts from salePage(), so
 * the item names and prices asserted are the stock that page loads.
 */
package fenrovan.com.onisplus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.RegisterInventoryActivity;
import fenrovan.com.onisplus.activity.SaleItemDetailedActivity;
import fenrovan.com.onisplus.activity.ScannerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J08-J12: the cart on the sale page, by keypad, inventory list, scanner, quick registration and the line editor. */
public class SaleTest extends SaleCase {

    /**
     * Indexed by digit value, so DIGITS[c - '0'] turns the character '7' into the seven key; the
     * strings passed to number() hold digits only, which keeps the index within 0..9.
     */
    static final int[] DIGITS = {R.id.rv_zero, R.id.rv_one, R.id.rv_two, R.id.rv_three, R.id.rv_four, R.id.rv_five, R.id.rv_six, R.id.rv_seven, R.id.rv_eight, R.id.rv_nine};

    /** Types a number on the keypad, key by key. */
    static void number(Activity a, String n) throws InterruptedException {
        for (char c : n.toCharArray()) a.findViewById(DIGITS[c - '0']).performClick();
        // The looper runs once after the last key, so the check that follows sees the holder as it
        // stands after the whole number.
        settle();
    }

    /**
     * Flattens the cart into "name price;" pairs such as "Ус 1,000;Боорцог 6,000;", so an empty
     * cart reads as "".
     */
    String cart(Activity main) {
        return rows(main, R.id.saleItemList, R.id.name, R.id.price);
    }

    @Test
    public void keypadExpressionsBecomeOneByValueLine() throws Exception {
        MainActivity main = salePage();
        number(main, "12500");
        keys(main, R.id.rv_plus);
        number(main, "3000");
        keys(main, R.id.rv_times);
        number(main, "20");
        assertEquals("12,500+3,000*20", text(main, R.id.holder));
        // The keypad evaluates left to right, not by precedence: (12,500 + 3,000) × 20 = 310,000,
        // where precedence would give 72,500.
        keys(main, R.id.rv_equal);
        number(main, "2000");
        // The second amount joins the same by-value line instead of adding a row: 310,000 + 2,000
        // = 312,000, and the holder empties after each equals.
        keys(main, R.id.rv_equal);
        assertEquals("Үнийн дүнгээр 312,000;", cart(main));
        assertEquals("312,000", text(main, R.id.total_price));
        assertEquals("", text(main, R.id.holder));
    }

    @Test
    public void keypadCapsOperandsAndKeys() throws Exception {
        MainActivity main = salePage();
        number(main, "0");
        keys(main, R.id.rv_plus);
        // A lone zero is not kept, so the plus that follows has no operand and is dropped as well.
        assertEquals("", text(main, R.id.holder));
        number(main, "500000000");
        keys(main, R.id.rv_plus, R.id.rv_minus);
        // The first operand stops at eight digits, so the ninth zero of 500000000 is ignored and
        // 50,000,000 remains; the minus that comes straight after the plus is refused rather than
        // replacing it.
        assertEquals("50,000,000+", text(main, R.id.holder));
        keys(main, R.id.rv_clear);
        number(main, "2");
        keys(main, R.id.rv_times);
        number(main, "1234");
        // After the times sign only three digits are taken, so 1234 becomes 123.
        assertEquals("2*123", text(main, R.id.holder));
        keys(main, R.id.rv_clear);
        number(main, "12345");
        keys(main, R.id.rv_back);
        // Back removes the last digit and the grouping is redrawn: 12,345 becomes 1,234.
        assertEquals("1,234", text(main, R.id.holder));
    }

    @Test
    public void keypadBackOverAnOperatorMeasuresTheOperandFromTheOneBefore() throws Exception {
        MainActivity main = salePage();
        number(main, "12");
        keys(main, R.id.rv_plus);
        number(main, "3");
        keys(main, R.id.rv_times, R.id.rv_back);
        number(main, "4000");
        // Backing over the times sign leaves "12+3", and the operand is then limited as one
        // following the plus, so 3 followed by 4000 grows to 34,000 instead of stopping at three
        // digits.
        assertEquals("12+34,000", text(main, R.id.holder));
    }

    @Test
    public void keypadRefusesNothingZeroAndOverTheCeiling() throws Exception {
        MainActivity main = salePage();
        // Equals with an empty holder is refused with the no-amount message.
        keys(main, R.id.rv_equal);
        assertEquals("Дүн оруулаагүй байна.", dialogText());
        number(main, "5");
        keys(main, R.id.rv_minus);
        number(main, "5");
        // 5 − 5 = 0 is refused because a by-value line must be above zero.
        keys(main, R.id.rv_equal);
        assertEquals("Дүн 0-ээс их байх ёстой.", dialogText());
        keys(main, R.id.rv_clear);
        number(main, "50000000");
        keys(main, R.id.rv_times);
        number(main, "3");
        keys(main, R.id.rv_equal);
        // 50,000,000 × 3 = 150,000,000 is over the 100,000,000 ceiling; the message quotes both
        // figures, and the holder keeps the expression so it can still be edited.
        assertEquals("Борлуулалтын нийт дүн 100,000,000 -с их байж болохгүй.\nОруулсан дүн: 150,000,000", dialogText());
        assertEquals("50,000,000*3", text(main, R.id.holder));
        ((ViewPager) main.findViewById(R.id.saleContainer)).setCurrentItem(1);
        settle();
        // While the cart is empty the pager does not move: asking for page 1 leaves it on page 0.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.saleContainer)).getCurrentItem());
        tap(main, R.id.btnPay);
        // Pay with an empty cart shows the add-items warning and starts no activity.
        assertEquals(main.getString(R.string.insert_item_warning), dialogText());
        assertNull(started(main));
        assertEquals("", cart(main));
    }

    @Test
    public void inventoryRowsBySearchAndCategoryAddLines() throws Exception {
        MainActivity main = salePage();
        List<String> paths = new ArrayList<>();
        // Opening the page sends four requests in no fixed order, so the paths are collected and
        // only the presence of the category and inventory list calls is checked; takeRequest
        // without a timeout blocks until each request arrives.
        for (int i = 0; i < 4; i++) paths.add(server.takeRequest().getPath());
        assertTrue(paths.containsAll(Arrays.asList("/api/Inventory/GetCategories", "/api/Inventory/GetInventoryList")));
        type(main, R.id.saleInventorSearch, "ус");
        // The search text filters the list down to the one matching item.
        assertEquals("Ус 1,000;", rows(main, R.id.saleInventoryList, R.id.productName, R.id.productPrice));
        tapRow(main, R.id.saleInventoryList, 0, R.id.inventory_item);
        type(main, R.id.saleInventorSearch, "");
        tap(main, R.id.slide_icon);
        tapRow(main, R.id.saleCategoryList, 2, R.id.rvCategory);
        // Picking a category writes its name into the search box, and that text is what then
        // filters the list.
        assertEquals("Талх", text(main, R.id.saleInventorSearch));
        assertEquals("Боорцог 3,000;", rows(main, R.id.saleInventoryList, R.id.productName, R.id.productPrice));
        tapRow(main, R.id.saleInventoryList, 0, R.id.inventory_item);
        tapRow(main, R.id.saleInventoryList, 0, R.id.inventory_item);
        // Picking the same item twice gives one line of 2 × 3,000 = 6,000 rather than two rows, so
        // the total is 1,000 + 6,000 = 7,000.
        assertEquals("Ус 1,000;Боорцог 6,000;", cart(main));
        assertEquals("7,000", text(main, R.id.total_price));

        tap(main, R.id.slide_icon);
        tapRow(main, R.id.saleInventoryList, 3, R.id.inventory_item);
        // The fourth row opens the line editor instead of going straight into the cart, and the
        // price typed there (1,500) becomes the line's price.
        SaleItemDetailedActivity editor = follow(main, SaleItemDetailedActivity.class);
        assertEquals("Чихэр", text(editor, R.id.title));
        type(editor, R.id.price, "1500");
        tap(editor, R.id.saveSaleItem);
        back(main, editor);
        assertEquals("Ус 1,000;Боорцог 6,000;Чихэр 1,500;", cart(main));
    }

    @Test
    public void aLinePricedInTheEditorAndChosenAgainRaisesTheTotal() throws Exception {
        MainActivity main = salePage();
        tapRow(main, R.id.saleInventoryList, 3, R.id.inventory_item);
        SaleItemDetailedActivity editor = follow(main, SaleItemDetailedActivity.class);
        type(editor, R.id.price, "1500");
        tap(editor, R.id.saveSaleItem);
        back(main, editor);
        tapRow(main, R.id.saleInventoryList, 3, R.id.inventory_item);
        // Picking the item again after the editor uses the price set there: 2 × 1,500 = 3,000.
        assertEquals("Чихэр 3,000;", cart(main));
        assertEquals("3,000", text(main, R.id.total_price));
    }

    /** Play services that answer, so the camera scanner is used. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Robolectric runs this in place of the real availability check, so the sale page takes
         * its Play services branch and uses the library scanner.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void aScannedCodeAddsItsItem() throws Exception {
        MainActivity main = salePage();
        // The scanner hands back this code on its next scan, so the barcode key adds that code's
        // item without a camera.
        MaterialBarcodeScanner.nextCode = "8650000000024";
        tap(main, R.id.rv_barcode);
        assertEquals("Ус 1,000;", cart(main));
    }

    @Test
    public void withoutPlayServicesTheScannerScreenReadsAndAnUnknownCodeIsSaid() throws Exception {
        MainActivity main = salePage();
        tap(main, R.id.rv_barcode);
        // With the default Play services answer, the barcode key opens ScannerActivity instead.
        ScannerActivity scanner = follow(main, ScannerActivity.class);
        BarcodeView camera = scanner.findViewById(R.id.zxing_barcode_surface);
        // BarcodeView keeps its decode handler in a private field, so reflection is used to post a
        // decode-succeeded message carrying an EAN-13 result, just as a camera read would.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((android.os.Handler) handler.get(camera), R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result("4000000000000", null, null, BarcodeFormat.EAN_13), null)).sendToTarget();
        settle();
        back(main, scanner);
        // An unregistered code is reported as the code followed by the not-registered message, and
        // the cart stays empty.
        assertEquals("4000000000000 Бараа бүртгэлгүй байна.", dialogText());
        assertEquals("", cart(main));

        // Denying the camera overrides the grant made in startServer for the rest of this test;
        // the barcode key then shows the permission warning and starts no scanner for a result.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        tap(main, R.id.rv_barcode);
        assertEquals(main.getString(R.string.CAMERA_PERMISSION_WARNING), dialogText());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void anItemRegisteredFromTheSalePageLandsInTheCart() throws Exception {
        MainActivity main = salePage();
        tap(main, R.id.addInventory);
        RegisterInventoryActivity form = follow(main, RegisterInventoryActivity.class);
        settle();
        type(form, R.id.barcode, "8650000000055");
        type(form, R.id.inventoryName, "Шоколад");
        type(form, R.id.et_price, "4000");
        answer("/api/Inventory/InsertUpdateInventory", true, "Бараа бүртгэгдлээ.", "{barcode:'8650000000055',invName:'Шоколад',price:4000}");
        // Both answers are queued before Save. The refreshed inventory list is ITEMS with the new
        // item placed before its closing bracket, so the sale page can match the new barcode.
        answer("/api/Inventory/GetInventoryList", true, "", ITEMS.replace("]", ",{barcode:'8650000000055',invName:'Шоколад',price:4000}]"));
        tap(form, R.id.btnSave);
        String part = sent("/api/Inventory/InsertUpdateInventory").getBody().readUtf8();
        // Field order in the sent JSON is not fixed, so each pair is checked as a substring, and a
        // failure prints the whole body.
        assertTrue(part, part.contains("\"barcode\":\"8650000000055\"") && part.contains("\"invName\":\"Шоколад\"") && part.contains("\"price\":4000"));
        assertEquals("Бараа бүртгэгдлээ.", dialogText());
        tapDialog(R.id.alertButton);
        back(main, form);
        // After the confirmation is dismissed and the form is left, the new item is in the cart at
        // its registered price.
        assertEquals("Шоколад 4,000;", cart(main));
    }

    @Test
    public void aCartLineIsEditedAndRemoved() throws Exception {
        MainActivity main = salePage();
        tapRow(main, R.id.saleInventoryList, 0, R.id.inventory_item);
        number(main, "5000");
        keys(main, R.id.rv_equal);
        tapRow(main, R.id.saleItemList, 0, R.id.select_item);
        SaleItemDetailedActivity editor = follow(main, SaleItemDetailedActivity.class);
        // The editor receives the whole cart total, which here is the drink line plus the 5,000
        // by-value line = 7,500, so the drink costs 2,500.
        assertEquals(7500, editor.getIntent().getExtras().getLong("totalAmount"));
        type(editor, R.id.amount, "3");
        type(editor, R.id.discount, "10");
        // 3 × 2,500 = 7,500, less 10% = 6,750, shown while typing and before saving.
        assertEquals("6,750", text(editor, R.id.inventory_price_total));
        tap(editor, R.id.saveSaleItem);
        back(main, editor);
        assertEquals("Кока кола 6,750;Үнийн дүнгээр 5,000;", cart(main));
        // 6,750 + 5,000 = 11,750; the lines keep their order.
        assertEquals("11,750", text(main, R.id.total_price));
        tapRow(main, R.id.saleItemList, 1, R.id.delete);
        assertEquals("Кока кола 6,750;", cart(main));
        // Deleting the by-value row leaves the drink alone, and the total drops back to 6,750.
        assertEquals("6,750", text(main, R.id.total_price));
    }

    @Test
    public void theLineEditorKeepsTheCartUnderItsCeilingAndNeedsPriceAndQuantity() throws Exception {
        MainActivity main = salePage();
        number(main, "50000000");
        keys(main, R.id.rv_plus);
        number(main, "49000000");
        // 50,000,000 + 49,000,000 = 99,000,000 as one by-value line, which is still under the
        // ceiling.
        keys(main, R.id.rv_equal);
        // Four picks make one drink line of 4 × 2,500 = 10,000.
        for (int i = 0; i < 4; i++) tapRow(main, R.id.saleInventoryList, 0, R.id.inventory_item);
        tapRow(main, R.id.saleItemList, 1, R.id.select_item);
        SaleItemDetailedActivity editor = follow(main, SaleItemDetailedActivity.class);
        type(editor, R.id.amount, "400");
        settle();
        // A quantity of 400 would cost 400 × 2,500 = 1,000,000; the editor warns as soon as the
        // quantity is typed, before any save.
        assertEquals("Борлуулалтын нийт дүн 100,000,000 -с их байж болохгүй", dialogText());
        tapDialog(R.id.alertButton);
        tap(editor, R.id.saveSaleItem);
        // Save is refused and states the room left: 100,000,000 − 99,010,000 = 990,000, where the
        // cart total still counts this line's current 10,000; the editor stays open.
        assertEquals("Борлуулалтын нийт дүн 100,000,000 -с их байж болохгүй.\nБоломжит дүн: 990,000", dialogText());
        assertFalse(editor.isFinishing());
        type(editor, R.id.amount, "1");
        type(editor, R.id.amount, "");
        tap(editor, R.id.saveSaleItem);
        // With the quantity emptied, save is refused with the price-or-quantity message and the
        // editor stays open.
        assertEquals("Үнийн дүн эсвэл барааны тоо оруулаагүй байна", dialogText());
        assertFalse(editor.isFinishing());
        tap(editor, R.id.finish);
        back(main, editor);
        // Leaving through finish discards the edits, so both lines keep their earlier amounts.
        assertEquals("Үнийн дүнгээр 99,000,000;Кока кола 10,000;", cart(main));
    }

    @Test
    public void aQuantityShownWithCommasStepsByOne() throws Exception {
        MainActivity main = salePage();
        tapRow(main, R.id.saleInventoryList, 0, R.id.inventory_item);
        tapRow(main, R.id.saleItemList, 0, R.id.select_item);
        SaleItemDetailedActivity editor = follow(main, SaleItemDetailedActivity.class);
        type(editor, R.id.amount, "1000");
        tap(editor, R.id.saveSaleItem);
        back(main, editor);
        tapRow(main, R.id.saleItemList, 0, R.id.select_item);
        editor = follow(main, SaleItemDetailedActivity.class);
        // The saved quantity comes back grouped with a comma.
        assertEquals("1,000", text(editor, R.id.amount));
        tap(editor, R.id.amount_plus);
        // The plus key reads the grouped text as 1000, adds one, and writes the result back as a
        // decimal: "1001.0".
        assertEquals("1001.0", text(editor, R.id.amount));
        type(editor, R.id.amount, "1,000");
        tap(editor, R.id.amount_minus);
        // Minus does the same with typed grouped text: 1,000 − 1 is shown as "999.0".
        assertEquals("999.0", text(editor, R.id.amount));
    }
}
