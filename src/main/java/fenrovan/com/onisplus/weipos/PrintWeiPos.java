/*
 * Drives a receipt printer from an activity with three buttons, talking to it through the SDK's
 * Printer object. The printer and card objects are built on a background thread at startup. Each
 * print button starts a PrintThread, which waits for that thread, resets the printer, writes a
 * receipt from billData and saleItemStatics, feeds paper and finishes. One button repeats this
 * until bloop is cleared. Receipt columns are aligned by padding with spaceString, and totals,
 * payments and change follow the item lines. The UI and print threads share mPrinter and the
 * volatile flags bloop and bthreadrunning.
 */
package fenrovan.com.onisplus.weipos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.CustomCompatActivity;
import fenrovan.com.onisplus.entity.BillData;
import fenrovan.com.onisplus.entity.SaleItem;
import fenrovan.com.onisplus.entity.SaleItemStatic;
import fenrovan.com.onisplus.entity.SaleNonCashDetail;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jalrarix.sdk4.libbasebinder.BankCard;
import jalrarix.sdk4.libbasebinder.Printer;

public class PrintWeiPos extends CustomCompatActivity {

    private BankCard mCore;
    private Printer mPrinter;
    private System mSystem;
    /**
     * Read by PrintThread after every receipt: while true the thread prints again, so clearing it
     * from the UI stops the loop after the current receipt.
     */
    private volatile boolean bloop = false;
    /**
     * Set while a PrintThread is running so the single-print button does not start a second one;
     * cleared when run returns.
     */
    private volatile boolean bthreadrunning = false;
    /**
     * PrintThread joins this thread before touching mPrinter, because mPrinter is only assigned
     * inside it.
     */
    private Thread initThread;
    int billFontLine = 30;
    int billFontBig = 22;
    int billFontMedium = 17;
    ArrayList<SaleItem> saleItems;
    /**
     * Filled in onCreate with two default-constructed items; printBillData prints this list, not
     * saleItems.
     */
    ArrayList<SaleItemStatic> saleItemStatics; //For Bill Printing
    BillData billData;

    /**
     * Logs the int extra "printer_c" from each "com.wpos.printer_card" broadcast, or 0 when the
     * extra is absent; it does not change any printing state.
     */
    private BroadcastReceiver mInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int res = intent.getIntExtra("printer_c", 0);
            Log.e("TAG", "res===" + res);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        billData = new BillData();
        saleItems = new ArrayList<SaleItem>();
        saleItemStatics = new ArrayList<SaleItemStatic>();
        //add two records for bill printing test
        SaleItemStatic item1 = new SaleItemStatic();
        SaleItemStatic item2 = new SaleItemStatic();
        saleItemStatics.add(item1);
        saleItemStatics.add(item2);

        // The Printer and BankCard constructors run here rather than on the UI thread. Until this
        // thread ends, mPrinter is null.
        initThread = new Thread() {

            @Override
            public void run() {
                mCore = new BankCard(getApplicationContext());
                mPrinter = new Printer(getApplicationContext());

                try {
                    // An IOException or RemoteException is only logged, so printing still goes
                    // ahead with whatever font the printer already has.
                    mPrinter.setPrintFontType(PrintWeiPos.this, "");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        initThread.start();

        findViewById(R.id.buttonprinter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing bloop first makes a single receipt even if a repeating thread is
                // running. That thread then stops after its current pass.
                bloop = false;
                if (false == bthreadrunning) {
                    bthreadrunning = true;
                    new PrintThread().start();
                }
            }
        });
        findViewById(R.id.buttonpres).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other button, this one does not check bthreadrunning; it disables
                // both print buttons instead, and nothing in this class enables them again.
                bloop = true;
                findViewById(R.id.buttonprinter).setEnabled(false);
                findViewById(R.id.buttonpres).setEnabled(false);
                new PrintThread().start();
            }
        });
        findViewById(R.id.buttonexitprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any repeating PrintThread after its current receipt. The thread may still
                // be running when the activity finishes.
                bloop = false;
                finish();
            }
        });

        registerReceiver(mInfoReceiver, new IntentFilter("com.wpos.printer_card"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInfoReceiver != null) {
            unregisterReceiver(mInfoReceiver);
        }
    }

    /**
     * Returns spaceToAdd + 1 spaces, so text of length currentTextSpace plus the padding ends one
     * column past specificSpace. Example: spaceString(20, 5) gives 16 spaces. When
     * currentTextSpace exceeds specificSpace the loop never runs and the result is empty, so long
     * text pushes later columns right.
     */
    String spaceString(int specificSpace, int currentTextSpace) {
        int spaceToAdd = specificSpace - currentTextSpace;
        String space = "";
        for (int i = 0; i <= spaceToAdd; i++) {
            space = space + " ";
        }
        return space;

    }

    /**
     * Prints one or more lines per item, then the totals block from billData. The printStatus
     * argument is only a local variable here. An exception on one item line is caught for that
     * line alone, but the totals share one try, so a failure there skips the remaining totals.
     */
    private void printBillItems(ArrayList<SaleItemStatic> saleBillItems, int printStatus) {
        long discount = billData.getDiscount();
        float amount = billData.getAmount();

        for (int i = 0; i < saleBillItems.size(); i++) {
            String name = saleBillItems.get(i).getInvName();
            int qty = saleBillItems.get(i).getQty();
            long specificDiscount = saleBillItems.get(i).getDiscount();
            long price = saleBillItems.get(i).getPrice();
            // Columns use the US number format, with commas for thousands. A price of 1500 becomes
            // "1,500", so its width of 5 counts the comma.
            String priceFormat = NumberFormat.getNumberInstance(Locale.US).format(price);
            // This is the gross line amount, price times qty, and it is shown only when the item
            // has no discount. Otherwise the discount line shows the item's stored amount.
            String amtString = NumberFormat.getNumberInstance(Locale.US).format(price * qty);

            long disc = saleBillItems.get(i).getDiscount();
            String discString = NumberFormat.getNumberInstance(Locale.US).format(disc);
            long amt = saleBillItems.get(i).getAmount();
            String amtFormat = NumberFormat.getNumberInstance(Locale.US).format(amt);

            int lname = name.length();
            int lqty = ("" + qty).length();
            int lpriceFormat = priceFormat.length();
            int lamtString = amtString.length();
            int ldiscString = discString.length();
            int lamtFormat = amtFormat.length();

            // Items sold by value print only name and amount. The qty and price columns are
            // dropped, and the amount is padded from column 16 as if the price were empty.
            boolean byValue = saleBillItems.get(i).byValue;
            try {
                // Example for a by-quantity item "Milk", qty 2, price "1,500": spaceString(20, 5)
                // adds 16 spaces, so qty starts at column 20. spaceString(16, 5) then adds 12
                // spaces before the price. With a discount, the amount column is replaced by 12
                // spaces of padding and no number.
                printStatus = mPrinter.printStringExt(name + spaceString(20, byValue ? lname : lname + lqty) + (byValue ? "" : qty) + spaceString(16, byValue ? 0 : lpriceFormat) +
                                (byValue ? "" : priceFormat) + spaceString(11, (specificDiscount == 0) ? lamtString : 0) + ((specificDiscount == 0) ? amtString : ""),
                        0, 0, 1.0f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (specificDiscount > 0) {
                String dis = "-" + NumberFormat.getNumberInstance(Locale.US).format(specificDiscount);
                try {
                    // Discount row: 26 spaces (spaceString(33, 8) for the 8-character label), then
                    // the label, then the negated discount padded to 15, then the item's net
                    // amount padded to 11.
                    printStatus = mPrinter.printStringExt(spaceString(33, 8) + "Хямдрал:" + spaceString(15, dis.length()) + dis +
                                    spaceString(11, lamtFormat) + amtFormat,
                            0, 0, 0.5f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.v("getCityTax()", "name: " + name + "" + saleBillItems.get(i).getCityTax() + "" + saleBillItems.get(i).getIsCityTax());
            if (saleBillItems.get(i).getCityTax() > 0) {
                String citytax = NumberFormat.getNumberInstance(Locale.US).format(saleBillItems.get(i).getCityTax());
                try {
                    // City-tax row: 58 leading spaces from spaceString(62, 5), then the tax padded
                    // to 11. It is printed only for items whose city tax is positive.
                    printStatus = mPrinter.printStringExt(spaceString(62, 5) +
                                    "" + spaceString(11, citytax.length()) + citytax,
                            0, 0, 1f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            printStatus = mPrinter.printString("------------------------------------------------------------------------", billFontMedium, Printer.Align.CENTER, false, false);

            // Adding the long discount to the float amount gives a float. NumberFormat may then
            // show up to three decimal places.
            String totalNonDiscountAmt = NumberFormat.getNumberInstance(Locale.US).format(amount + discount);
            printStatus = mPrinter.printStringExt("" + spaceString(10, totalNonDiscountAmt.length()) + totalNonDiscountAmt,
                    0, 0, 1.0f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);

            String totalDiscount = "-" + NumberFormat.getNumberInstance(Locale.US).format(discount);
            String prepaidAmount = NumberFormat.getNumberInstance(Locale.US).format(amount);
            // The discount and city-tax totals are printed only when positive, but the VAT line is
            // always printed, even when it is zero.
            if (discount > 0) {
                printStatus = mPrinter.printStringExt("ХЯМДРАЛ:" + spaceString(10, totalDiscount.length()) + totalDiscount,
                        0, 0, 1.0f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);
            }
            String vat = NumberFormat.getNumberInstance(Locale.US).format(billData.getVat());
            printStatus = mPrinter.printStringExt("" + spaceString(10, vat.length()) + vat,
                    0, 0, 1.0f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);
            String citytax = NumberFormat.getNumberInstance(Locale.US).format(billData.getCitytax());
            if (billData.getCitytax() > 0) {
                printStatus = mPrinter.printStringExt("" + spaceString(10, citytax.length()) + citytax,
                        0, 0, 1.0f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);
            }
            // The amount to pay is printed with the first style flag of printStringExt set, unlike
            // the neighbouring total lines.
            printStatus = mPrinter.printStringExt("ТӨЛӨХ ДҮН:" + spaceString(10, prepaidAmount.length()) + prepaidAmount,
                    0, 0, 1.0f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, true, false, false);

            //cash

            if (billData.getCashamount() > 0) {
                String cashtotal = NumberFormat.getNumberInstance(Locale.US).format(billData.getCashamount());

                printStatus = mPrinter.printStringExt("БЭЛНЭЭР:" + spaceString(10, cashtotal.length()) + cashtotal,
                        0, 0, 1.0f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);
            }
            // Non-cash payments go to printNonCash only when the list is non-null. An empty list
            // still reaches it.
            if (billData.getNonCashDetails() != null)
                printNonCash(billData.getNonCashDetails());

            //repay
            if (billData.getRepay() > 0) {
                String repay = NumberFormat.getNumberInstance(Locale.US).format(billData.getRepay());
                printStatus = mPrinter.printStringExt("ХАРИУЛТ:" + spaceString(10, repay.length()) + repay,
                        0, 0, 1.0f, Printer.Font.DEFAULT, billFontMedium, Printer.Align.LEFT, false, false, false);
            }

            printStatus = mPrinter.printString("------------------------------------------------------------------------", billFontMedium, Printer.Align.CENTER, false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sums the amounts of the details by pay type id 1, 2 and 3 into three totals. Details with
     * any other id are ignored. Only the list size and the first total are logged.
     */
    private void printNonCash(ArrayList<SaleNonCashDetail> saleNonCashDetails) {
        Log.v("saleNonCashDetails", "" + saleNonCashDetails.size());
        long mostmoney_amt = 0, candy_amt = 0, qpay_amt = 0;
        for (SaleNonCashDetail nonCashDetail : saleNonCashDetails) {
            if (nonCashDetail.getPayTypeId() == 1)
                mostmoney_amt = mostmoney_amt + nonCashDetail.getAmount();
            else if (nonCashDetail.getPayTypeId() == 2)
                candy_amt = candy_amt + nonCashDetail.getAmount();
            else if (nonCashDetail.getPayTypeId() == 3)
                qpay_amt = qpay_amt + nonCashDetail.getAmount();
        }
        if (mostmoney_amt > 0)
            NumberFormat.getNumberInstance(Locale.US).format(mostmoney_amt);
        if (candy_amt > 0)
            NumberFormat.getNumberInstance(Locale.US).format(candy_amt);
        if (qpay_amt > 0)
            NumberFormat.getNumberInstance(Locale.US).format(mostmoney_amt);
        Log.v("saleNonCashDetails_mm", "" + mostmoney_amt);
    }

    /**
     * Each pass calls printInit and clears the cached data, then sends the receipt, feeds 70 units
     * of paper with printPaper and calls printFinish. The pass runs again while bloop is true.
     */
    public class PrintThread extends Thread {
        @Override
        public void run() {
            int state = 0;
            bthreadrunning = true;
            // mPrinter is set by the thread started in onCreate; a tap before that waits for it.
            try {
                initThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            do {
                try {
                    // The state returned by printInit is passed to printBillData. If printInit
                    // throws, the receipt is still sent with the previous state.
                    state = mPrinter.printInit();
                    mPrinter.clearPrintDataCache();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {
                    //printBillData() print data inside
                    printBillData(state);

                    // printPaper and printFinish share a try with printBillData. An exception
                    // there skips the feed and finish for this pass, but the loop condition is
                    // still checked.
                    state = mPrinter.printPaper(70);

                    state = mPrinter.printFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (bloop);

            bthreadrunning = false;
        }
    }

    /**
     * Prints a heading followed by greeting lines in several scripts, mostly at size 25 and
     * centred, with blank lines as spacers. A RemoteException ends the sequence early.
     */
    private void testPrintLaguage(int printStatus) {
        try {
            printStatus = mPrinter.printString("A number of national languages, for example：", 22, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("Bonjour Comment ça va Au revoir!", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("Guten Tag Wie geht's?Auf Wiedersehen.", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString(" \u0641\u064a \u0645\u062a\u0635\u0641\u062d\u0647. \u0639\u0628\u0627\u0631\u0629 \u0627\u0635\u0641\u062d\u0629 \u0627\u0631\u0626\u064a\u0633\u064a\u0629 \u062a\u0633\u062a\u062e\u062f\u0645 \u0623\u064a\u0636\u0627\u064b \u0625\u0634\u0627", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("Доброго дня Як справи? Бувайте!", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("안녕하세요 잘 지내세요 안녕히 가세요!", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("こんにちは お元気ですか またね！", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("Selamat Pagi/Siang Apa kabar? Sampai nanti!", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("", 25, Printer.Align.CENTER, false, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the receipt header: blank lines, a label, a column heading framed by separator lines,
     * and then the item and total lines through printBillItems. The column heading's gaps line up
     * with the padding widths used by printBillItems.
     */
    private void printBillData(int printStatus) {

        try {
            printStatus = mPrinter.printString("", billFontBig, Printer.Align.CENTER, true, false);
            printStatus = mPrinter.printString("", billFontMedium, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("Баримт:", billFontMedium, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("", billFontMedium, Printer.Align.LEFT, false, false);

            printStatus = mPrinter.printString("------------------------------------------------------------------------", billFontMedium, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("\u0411\u0430\u0440\u0430\u0430                       \u0422\u043e\u043e                \u04ae\u043d\u044d                   \u0414\u04af\u043d", billFontMedium, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("------------------------------------------------------------------------", billFontMedium, Printer.Align.CENTER, false, false);

            //for Saving Item
            printBillItems(saleItemStatics, printStatus);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a sample receipt and then one line for each call style. It uses printString, which
     * wraps, printStringExt with different fonts, scales and alignments, and print2StringInLine
     * with left and right text on one line.
     */
    private void testPrintString(int printStatus) {
        try {
            printStatus = mPrinter.printString("", 25, Printer.Align.CENTER, true, false);

            printStatus = mPrinter.printString("北京微智全景信息技术有限公司", 25, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("  ", 30, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("--------------------------------------------", 30, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("Meal Package:KFC $100 coupons", 25, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("Selling Price:$90", 25, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("Merchant Name:KFC（ZS Park）", 25, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("Payment Time:17/3/29 9:27", 25, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("--------------------------------------------", 30, Printer.Align.CENTER, false, false);
            printStatus = mPrinter.printString("NO. of Coupons:5", 25, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("Total Amount:$450", 25, Printer.Align.LEFT, false, false);
            printStatus = mPrinter.printString("", 25, Printer.Align.LEFT, false, false);
            //print too long string,move to next line automatically
            printStatus = mPrinter.printString("1、content too long and moves to the next line automatically ，，，", 25, Printer.Align.LEFT, false, false);
            //print too long string without moving to the next line
            printStatus = mPrinter.printStringExt("2、content too long but not move to next line，，，", 0, 0, 1.0f, Printer.Font.SERIF, 25, Printer.Align.LEFT, false, false, false);
            //print String Ext
            printStatus = mPrinter.printStringExt("Default Bold Font ", 0, 0, 2.0f, Printer.Font.DEFAULT, 30, Printer.Align.LEFT, false, false, false);
            printStatus = mPrinter.printStringExt("Default Bold Font ", 0, 0, 2.0f, Printer.Font.DEFAULT_BOLD, 30, Printer.Align.CENTER, false, false, false);
            printStatus = mPrinter.printStringExt("Monospace Font ", 0, 0, 2.0f, Printer.Font.MONOSPACE, 30, Printer.Align.RIGHT, false, false, false);
            printStatus = mPrinter.printStringExt("Sans Serif Font ", 0, 0, 1.0f, Printer.Font.SANS_SERIF, 30, Printer.Align.LEFT, false, false, false);
            printStatus = mPrinter.printStringExt("Sans Serif Font", 0, 0, 1.0f, Printer.Font.SERIF, 25, Printer.Align.LEFT, true, false, false);
            printStatus = mPrinter.print2StringInLine("left", "right", 1.0f, Printer.Font.DEFAULT, 25, Printer.Align.LEFT, false, false, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each recognised name decodes a PNG from the app's assets. "logo" prints at 100x100 aligned
     * left, and the other name prints at 300x300 centred. Any other name prints nothing. The
     * bitmap is recycled after it is printed, and a null name throws before the try can catch it.
     */
    private void testPrintImageBase(String imgName) {
        Bitmap testBitmap = null;
        try {
            if (imgName.equals("logo")) {
                testBitmap = BitmapFactory.decodeStream(getAssets().open("logo.png"));
                mPrinter.printImageBase(testBitmap, 100, 100, Printer.Align.LEFT, 0);
            } else if (imgName.equals("wiseasy")) {
                testBitmap = BitmapFactory.decodeStream(getAssets().open("wechat.png"));
                mPrinter.printImageBase(testBitmap, 300, 300, Printer.Align.CENTER, 0);
            }
            if (testBitmap != null) {
                testBitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites runs of spaces. Each pair of consecutive spaces becomes one ideographic space, and
     * an odd space left before the next character becomes one ordinary space. Spaces at the end
     * are dropped. Examples: "a b" stays "a b"; "a  b" becomes "a" + ideographic space + "b"; "a
     * b" becomes "a", an ideographic space, an ordinary space, then "b"; "a " becomes "a".
     */
    private String strToSBC(String str) {
        char[] chars = str.toCharArray();
        StringBuilder buff = new StringBuilder("");
        int addSpaceFlg = 0;
        int spaceNum = 0;
        for (int i = 0; i < chars.length; i++) {

            if (chars[i] != ' ') {
                if (spaceNum > 0) {
                    buff.append(' ');
                }
                buff.append(chars[i]);
                addSpaceFlg = 0;
                spaceNum = 0;
            } else {
                // A second space in a row completes a pair, so one ideographic space is emitted
                // and the counters reset. The next space then starts a new run.
                if (addSpaceFlg == 1 && spaceNum == 1) {
                    buff.append('　');
                    addSpaceFlg = 0;
                    spaceNum = 0;
                } else {
                    //删除其他的中间空格
                    spaceNum++;
                    addSpaceFlg = 1;
                }
            }
        }
        return buff.toString();
    }
}
