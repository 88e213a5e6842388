/*
 * Connects to a Bluetooth receipt printer and lays out a sale receipt on it. print() loads the
 * saved printer and the paired-device list, then connect() tries the saved printer first. After
 * that printer's first failure, the listener in ConnectPrinter walks the paired list, one device
 * per failed attempt. On success the address is saved and, half a second later, control passes to
 * the sale fragment or the transaction activity, chosen by isReprint. printBill() and its helpers
 * write text, totals and QR images through the BluetoothPrinter made by the last attempt, and
 * PrinterAlert receives every progress and failure report.
 */
package fenrovan.com.onisplus.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import fenrovan.com.onisplus.activity.TransactionDetailActivity;
import fenrovan.com.onisplus.app.App;
import fenrovan.com.onisplus.entity.BillData;
import fenrovan.com.onisplus.entity.SaleItem;
import fenrovan.com.onisplus.entity.SaleNonCashDetail;
import fenrovan.com.onisplus.fragment.SaleBillFragment;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintBill {
    private BluetoothPrinter   bluetoothPrinter;
    private BluetoothDevice    device;
    /**
     * Preferred device tried before the paired list. It is set from the saved MAC address or by
     * setBluetoothDevice, and cleared after its first failed attempt so later retries use the
     * list.
     */
    private BluetoothDevice    macDevice;
    /**
     * Fallback candidates from FindPrinter, tried in order by checkingIndex.
     */
    private ArrayList<BluetoothDevice> pairedBTPrinters;
    /**
     * Reset to 0 on each successful connection.
     */
    private      int           CONNECTION_FAIL=0;
    private SaleBillFragment saleFrag;
    private TransactionDetailActivity transactionDetailActivity;
    /**
     * Position in pairedBTPrinters of the next device to try. It advances only on failures that
     * happen while no preferred device is set, and print() and a successful connection reset it to
     * 0.
     */
    int checkingIndex=0;
    private App app=App.getInstance();
    private FindPrinter      findPrinter=new FindPrinter();
    PrinterAlert printerAlert;
    /**
     * Chooses which callback runs after connecting, and adds the reprint heading and the
     * print-time footer to the receipt.
     */
    boolean isReprint;

    public PrintBill(PrinterAlert printerAlert) {
        this.printerAlert=printerAlert;
    }

    public PrintBill(PrinterAlert printerAlert, boolean isReprint) {
        this.printerAlert=printerAlert;
        this.isReprint = isReprint;
    }

    // bluetooth-н хаягаар холболт хийсниий дараа байж таарвал
    public void setBluetoothDevice(BluetoothDevice device) {
        // The chosen device also becomes macDevice, so connect() tries it directly instead of the
        // paired list.
        this.device = device;
        this.macDevice = device;
        Log.v("setBluetoothDevice", "Name: " + this.device.getName() + " Address: "+ this.device.getAddress());
        if(deviceIsSelected()) {
            // An unbonded device must first be paired through FindPrinter, and the address is
            // saved and a connection started only if that succeeds. A device still in the bonding
            // state matches neither branch, so nothing happens.
            if(this.device.getBondState()== BluetoothDevice.BOND_NONE) {
                if (findPrinter.connect(this.device)) {
                    app.saveDeviceMacAddress(this.device.getAddress());
                    connect();
                }
            } else if(this.device.getBondState()==BluetoothDevice.BOND_BONDED) {
                app.saveDeviceMacAddress(this.device.getAddress());
                connect();
            }
        }
        else {
            Log.v("deviceIsSelected", "Device not selected");
        }
    }

    /**
     * Starts one attempt. It notifies the UI, then uses macDevice when present and otherwise the
     * paired device at checkingIndex. With Bluetooth off it only reports ConnectionCheck.
     */
    private void connect() {
        printerAlert.startConnect();
        if(isBluetoothEnabled()) {
            if(this.macDevice!=null) {
                ConnectPrinter(macDevice);
            }
            else {
                connectPairedDevices();
            }
        }
        else {
            printerAlert.ConnectionCheck();
        }
    }

    /**
     * Reports failure when the list is null, empty or used up. For example, with 2 paired devices,
     * after failures at index 0 and 1 checkingIndex is 2 and the search ends.
     */
    private void connectPairedDevices() {
        if(pairedBTPrinters!=null && pairedBTPrinters.size()>0 ) {
            if(checkingIndex<pairedBTPrinters.size()) {
                ConnectPrinter(pairedBTPrinters.get(checkingIndex));
            }
            else {
                connectionFailed();
            }
        }
        else {
            connectionFailed();
        }
    }

    /**
     * Replaces any previous BluetoothPrinter with a fresh one for dev and registers the listener
     * that drives retries. Any exception during this ends the search through connectionFailed().
     */
    private void ConnectPrinter(final BluetoothDevice dev) {
        Log.e("adad", dev.getName());
        try
        {
            if(bluetoothPrinter!=null) {
                bluetoothPrinter.finish();
                bluetoothPrinter=null;
            }
            // connectionState is static and shared by every BluetoothPrinter, so it is zeroed
            // before the new instance is built.
            BluetoothPrinter.connectionState=0;
            bluetoothPrinter = new BluetoothPrinter(dev, this);
            // If the constructor left the shared state at CONNECTED, the state is cleared and the
            // setup is redone for the same device before connectPrinter is called.
            if(getConnectionState()!= BluetoothPrinter.CONNECTING
                    && BluetoothPrinter.connectionState == BluetoothPrinter.CONNECTED) {
                BluetoothPrinter.connectionState = 0;
                ConnectPrinter(dev);
                return;
            }
            bluetoothPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                @Override
                public void onConnected() {
                    app.saveDeviceMacAddress(dev.getAddress());
                    // Success ends the search, so the index and the failure counter go back to 0.
                    checkingIndex = 0;
                    printerAlert.finishConnect();
                    CONNECTION_FAIL=0;
                    // The follow-up is posted with a 500 ms delay to the looper of the thread
                    // running onConnected. It uses the saleFrag or transactionDetailActivity
                    // stored by print().
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isReprint) {
                                saleFrag.sendSale();
                            } else {
                                transactionDetailActivity.rePrint();
                            }
                        }
                    },500);

                    printerAlert.ConnectionSuccess();
                }

                @Override
                public void onFailed() {
                    // A failed preferred device does not advance the index, so the first list
                    // device tried afterwards is at index 0. Each later failure moves on by one
                    // before connect() retries.
                    if(macDevice ==null) {  // bluetooth device бүрээр шалгах
                        checkingIndex++;
                    }
                    if(macDevice !=null) macDevice =null;
                    connect();
                }
            });
        } catch(Exception e) {
            connectionFailed();
        }
    }

    /**
     * Returns maxCount - length + 1 spaces, or an empty string when length exceeds maxCount. For
     * example, spaceString(10, 8) gives 3 spaces, so a label, its padding and an 8-character
     * number line up on the right.
     */
    String spaceString(int maxCount, int length) {
        String resultText = "";
        for (int k = 0; k <= maxCount - length; k++) {
            resultText += " ";
        }
        return resultText;
    }

    /**
     * Null arguments keep the fragment or activity stored earlier. The saved printer is looked up
     * before the paired list, and both lookups use the MAC address kept in App.
     */
    public void print(SaleBillFragment saleFrag,TransactionDetailActivity transactionDetailActivity) {
        if(isBluetoothEnabled()) {
            if (saleFrag!=null) this.saleFrag = saleFrag;
            if (transactionDetailActivity!=null) this.transactionDetailActivity = transactionDetailActivity;
            checkingIndex = 0;
            getPairedMacDevice();
            getPairedDevice();
            connect();
        }
        else {
            printerAlert.ConnectionCheck();
        }
    }

    /**
     * Writes the receipt in this order: header, taxpayer block, item sections, totals, payments,
     * lottery QR codes and reprint footer, then feeds paper. It needs bluetoothPrinter from an
     * earlier connection, and a null billData prints nothing.
     */
    public void printBill(BillData billData) {
        if (billData != null) {
            bluetoothPrinter.printText(bluetoothPrinter.InitializePrinter);
            bluetoothPrinter.setLineSpacing(20);
            bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_CENTER);

            if (isReprint) {
                bluetoothPrinter.printUnicode("Дахин хэвлэсэн баримт");
            }

            bluetoothPrinter.addNewLine();
            bluetoothPrinter.setBold(true);
            bluetoothPrinter.printUnicode(billData.getStorename());
            bluetoothPrinter.addNewLine();
            bluetoothPrinter.setBold(false);
            bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_LEFT);

            bluetoothPrinter.printUnicode("ТТД   : " + app.getUserData().getRegnum());
            bluetoothPrinter.addNewLine();

            bluetoothPrinter.printUnicode("Баримт: " + billData.getSlsnum());
            bluetoothPrinter.addNewLine();
            String billDate = "";
            // The timestamp's T separator becomes a space, and everything from the first dot on,
            // such as fractional seconds, is dropped. A missing date prints an empty value.
            if (billData.getBilldate() != "" && billData.getBilldate() != null) {
                billDate = billData.getBilldate().replaceAll("T", " ");
                if (billDate.contains(".")) {
                    billDate = billDate.substring(0, billDate.indexOf("."));
                }
            }
            bluetoothPrinter.printUnicode("Огноо : " + billDate);
            bluetoothPrinter.addNewLine();
            bluetoothPrinter.addNewLine();

            // Bill type 3 prints the taxpayer name and number. A number made of two Cyrillic
            // letters and eight digits is masked in billData itself: its first 8 characters are
            // kept and the last two become **.
            if (billData.getBilltype() == 3 ) {
                Pattern patternReg = Pattern.compile("^(([А-Яа-яөүҮӨ]{2}[0-9]{8}))$");
                Matcher matcherReg = patternReg.matcher(billData.getTaxpayernum());
                if (matcherReg.matches()) {
                    billData.setTaxpayernum(billData.getTaxpayernum().substring(0, 8) + "**");
                }
                bluetoothPrinter.printUnicode("Худалдан авагч: " + billData.getTaxpayername());
                bluetoothPrinter.addNewLine();
                bluetoothPrinter.printUnicode("PД            : " + billData.getTaxpayernum());
                bluetoothPrinter.addNewLine();
            }

            float discount = billData.getDiscount();
            float amount = billData.getAmount();
            // The first total line is amount plus discount. For example, amount 9,000 and discount
            // 1,000 print 10,000.00.
            float alltotal = amount + discount;

            if (billData.getItems().size() > 0) {
                bluetoothPrinter.setSmall(true);
                // The 1 and 2 suffixes on the two ID labels appear only when the bill has both
                // regular and non-VAT items.
                bluetoothPrinter.printUnicode("ДДТД" + (billData.getItemsNonVat().size() > 0 ? "1" : "") + ": ");
                if (billData.getBillid() != null) bluetoothPrinter.printText(billData.getBillid());
                bluetoothPrinter.addNewLine();
                bluetoothPrinter.setSmall(false);
                printItems(billData.getItems());
            }

            // The non-VAT section gets its own heading only when a regular item section was
            // printed above it.
            if(billData.getItemsNonVat().size()>0) {
                bluetoothPrinter.setSmall(true);
                if(billData.getItems().size()>0) {
                    bluetoothPrinter.addNewLines(2);
                    bluetoothPrinter.printUnicode("НӨАТ-с чөлөөлөгдөх бараа");
                    bluetoothPrinter.addNewLine();
                }
                bluetoothPrinter.printUnicode("ДДТД" + (billData.getItems().size() > 0 ? "2" : "") + ": ");
                if (billData.getBillidwithoutvat() != null)
                    bluetoothPrinter.printText(billData.getBillidwithoutvat());
                bluetoothPrinter.addNewLine();
                bluetoothPrinter.setSmall(false);
                printItems(billData.getItemsNonVat());
            }

            double cityTax = billData.getCitytax();
            bluetoothPrinter.setSmall(false);
            bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_RIGHT);
            bluetoothPrinter.printLine2();
            bluetoothPrinter.setBold(true);
            // Only this total is forced to two decimals. The other amounts use the default US
            // number format, with grouping commas and up to three decimals.
            NumberFormat f = NumberFormat.getInstance(Locale.US);
            f.setMaximumFractionDigits(2);
            f.setMinimumFractionDigits(2);
            String allTotalStr = f.format(alltotal);
            bluetoothPrinter.printUnicode("НИЙТ:" + spaceString(10, allTotalStr.length()) + allTotalStr);
            bluetoothPrinter.setBold(false);
            bluetoothPrinter.addNewLine();
            bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_LEFT);
            bluetoothPrinter.printLine2();
            bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_RIGHT);
            bluetoothPrinter.addNewLine();
            bluetoothPrinter.setLineSpacing(35);
            String discountStr = "-" + NumberFormat.getNumberInstance(Locale.US).format(discount);
            String amountStr = NumberFormat.getNumberInstance(Locale.US).format(amount);
            // The discount line appears only for a positive discount, while the VAT line below is
            // always printed.
            if (discount > 0) {
                bluetoothPrinter.printUnicode("ХЯМДРАЛ:" + spaceString(10, discountStr.length()) + discountStr);
                bluetoothPrinter.addNewLine();
            }
            String vatStr = NumberFormat.getNumberInstance(Locale.US).format(billData.getVat());
            Log.e("adya", String.valueOf(billData.getVat()));
            Log.e("adya", vatStr);
            bluetoothPrinter.printUnicode("НӨАТ(10%):" + spaceString(10, vatStr.length()) + vatStr);
            bluetoothPrinter.addNewLine();

            String cityTaxStr = NumberFormat.getNumberInstance(Locale.US).format(cityTax);

            // The city tax line appears only when the bill's city tax is positive.
            if (billData.getCitytax() > 0) {
                bluetoothPrinter.printUnicode("НХАТ (1%):" + spaceString(10, cityTaxStr.length()) + cityTaxStr);
                bluetoothPrinter.addNewLine();
            }
            bluetoothPrinter.setBold(true);
            bluetoothPrinter.printUnicode("ТӨЛӨХ ДҮН:" + spaceString(10, amountStr.length()) + amountStr);
            bluetoothPrinter.setBold(false);
            bluetoothPrinter.addNewLine();

            // Cash and change lines appear only when positive, and the non-cash breakdown appears
            // whenever its list is non-null.
            if (billData.getCashamount() > 0) {
                String cashStr = NumberFormat.getNumberInstance(Locale.US).format(billData.getCashamount());
                bluetoothPrinter.printUnicode("БЭЛНЭЭР:" + spaceString(10, cashStr.length()) + cashStr);
                bluetoothPrinter.addNewLine();
            }
            if (billData.getNonCashDetails() != null) {
                printNonCash(billData.getNonCashDetails());
            }

            if (billData.getRepay() > 0) {
                String cashStr = NumberFormat.getNumberInstance(Locale.US).format(billData.getRepay());
                bluetoothPrinter.printUnicode("ХАРИУЛТ:" + spaceString(10, cashStr.length()) + cashStr);
                bluetoothPrinter.addNewLine();
            }

            // The merchant block needs both a non-empty non-cash list and a non-empty merchant ID.
            // It then prints one line for every entry of getCustomers().
            if (billData.getNonCashDetails()!=null && billData.getMerchantid() != null && billData.getNonCashDetails().size() > 0 && !billData.getMerchantid().isEmpty()) {
                bluetoothPrinter.printLine2();
                bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_LEFT);
                bluetoothPrinter.addNewLine();
                bluetoothPrinter.printUnicode("Most Money merchantID: " + billData.getMerchantid());

                for (String customer : billData.getCustomers()) {
                    bluetoothPrinter.addNewLine();
                    bluetoothPrinter.printUnicode("Төлсөн дугаар: " + customer);
                }

                bluetoothPrinter.addNewLine();
            }

            // The regular and the non-VAT receipt each get their own lottery block when their QR
            // data is non-empty and their lottery value is non-null.
            if (billData.getQrdata() != null && !billData.getQrdata().isEmpty() && billData.getLottery() != null) {
                lottery(billData, billData.getLottery(), billData.getBillAmount(), billData.getQrdata());
            }

            if (billData.getQrdatanonvat() != null && !billData.getQrdatanonvat().isEmpty() && billData.getLotterynonvat() != null) {
                lottery(billData, billData.getLotterynonvat(), billData.getBillAmountNonVat(), billData.getQrdatanonvat());
            }

            // A reprint ends with the current device time, which marks when this copy was printed.
            if(isReprint) {
                bluetoothPrinter.addNewLine();
                bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_CENTER);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeNow = sdf.format(cal.getTime());
                bluetoothPrinter.printUnicode("Хэвлэсэн: "+timeNow);
            }

            bluetoothPrinter.feedPaper();
        }
    }

    /**
     * The lottery number and amount are printed only for bill type 1, but the QR code of qrdata is
     * printed for any type. The printer is re-initialized before the image. On an encoding failure
     * the stack trace is printed and the image is skipped.
     */
    private void lottery(BillData billData, String data, float amount, String qrdata) {
        bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_CENTER);
        if(billData.getBilltype()==1) {
            bluetoothPrinter.addNewLine();
            bluetoothPrinter.printUnicode("Сугалааны дугаар: "+data);
            bluetoothPrinter.addNewLine();
            bluetoothPrinter.printUnicode("И-Баримтын дүн: "+ NumberFormat.getNumberInstance(Locale.US).format(amount));
        }
        bluetoothPrinter.addNewLine();
        bluetoothPrinter.printText(bluetoothPrinter.InitializePrinter);
        bluetoothPrinter.setAlign(BluetoothPrinter.ALIGN_CENTER);
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        Bitmap bitmap = null;
        try {
            bitmap = barcodeEncoder.encodeBitmap(qrdata, BarcodeFormat.QR_CODE, 255, 255);
            bluetoothPrinter.printImage(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        bluetoothPrinter.addNewLine();
    }

    /**
     * Prints a column header and a separator, then one row per item. Extra discount and city-tax
     * rows follow when those values are positive.
     */
    private void printItems(ArrayList<SaleItem> items) {
        bluetoothPrinter.setSmall(true);
        bluetoothPrinter.addNewLine();
        bluetoothPrinter.printUnicode("Бараа              Тоо       Үнэ       Дүн");
        bluetoothPrinter.setSmall(false);
        bluetoothPrinter.addNewLine();
        bluetoothPrinter.printLine2();
        bluetoothPrinter.addNewLine();
        bluetoothPrinter.setSmall(true);
        for (int i = 0; i < items.size(); i++) {
            String name = items.get(i).getInvName();
            float qty = items.get(i).getQty();
            long discount = items.get(i).getDiscount();
            long price = items.get(i).getPrice();
            String priceStr = NumberFormat.getNumberInstance(Locale.US).format(price);
            String amountStr = NumberFormat.getNumberInstance(Locale.US).format(price * qty);
            String discountStr = NumberFormat.getNumberInstance(Locale.US).format(discount);
            float amount = items.get(i).getAmount();
            String netAmountStr = NumberFormat.getNumberInstance(Locale.US).format(amount);
            String qtyStr = "";
            // Names are cut to 15 characters so each row keeps to its column widths.
            if (name.length() > 15) {
                name = name.substring(0, 15);
            }
            int nameLength = name.length();
            // The quantity is the float's own string form, for example 2.0 rather than 2.
            qtyStr += qty;
            int qtyLength = qtyStr.length();
            int priceLength = priceStr.length();
            int amountLength = amountStr.length();
            int netAmountLength = netAmountStr.length();
            boolean byValue = items.get(i).byValue;
            // For items sold by value, quantity and price are left blank and their lengths set to
            // 0, so the padding alone fills their columns.
            if (byValue) {
                qtyLength = 0;
                priceLength = 0;
            }
            // Quantity is right-aligned to column 22. For the name Milk and qty 2.0,
            // spaceString(21, 7) adds 15 spaces, giving 4+15+3 characters. The line amount price *
            // qty appears only when there is no discount; otherwise the net amount goes on the
            // next row.
            bluetoothPrinter.printUnicode(name + spaceString(21, qtyLength + nameLength)
                    + (byValue ? "" : qty)
                    + spaceString(9, priceLength)
                    + (byValue ? "" : priceStr) + spaceString(9, (discount == 0 ? amountLength : 0))
                    + (discount == 0 ? amountStr : ""));
            if (discount > 0) {
                discountStr = "-" + NumberFormat.getNumberInstance(Locale.US).format(discount);
                bluetoothPrinter.addNewLine();
                bluetoothPrinter.printUnicode(spaceString(19, 8) + "Хямдрал:" + spaceString(11, discountStr.length()) + discountStr + spaceString(9, netAmountLength) + netAmountStr);
            }
            Log.v("getCityTax()",   "name: "+name+" Tax: " + items.get(i).getCityTax()
                    +" IsCityTax: " + items.get(i).getIsCityTax());
            if (items.get(i).getCityTax() > 0) {
                String cityTaxStr = NumberFormat.getNumberInstance(Locale.US).format(items.get(i).getCityTax());
                bluetoothPrinter.addNewLine();
                bluetoothPrinter.printUnicode(spaceString(31, 5) + "НХАТ:"
                        + spaceString(9, cityTaxStr.length()) + cityTaxStr);
            }
            bluetoothPrinter.addNewLine();
        }

    }

    /**
     * Sums amounts by pay type id 1, 2 and 3 into three labelled totals. Other ids are ignored,
     * and a total of zero prints nothing.
     */
    private void printNonCash(ArrayList<SaleNonCashDetail> nonCashDetails) {
        long mostMoney = 0;
        long candy     = 0;
        long qpay      = 0;
        for (SaleNonCashDetail d:nonCashDetails) {
            if(d.getPayTypeId()==1) {
                mostMoney+=d.getAmount();
            }
            else if(d.getPayTypeId()==2) {
                candy+=d.getAmount();
            }
            else if(d.getPayTypeId()==3) {
                qpay+=d.getAmount();
            }
        }
        if(mostMoney>0) {
            String mostMoneyStr = NumberFormat.getNumberInstance(Locale.US).format(mostMoney);
            bluetoothPrinter.printUnicode("MOST MONEY:" + spaceString(10, mostMoneyStr.length()) + mostMoneyStr);
            bluetoothPrinter.addNewLine();
        }
        if(candy>0) {
            String candyStr = NumberFormat.getNumberInstance(Locale.US).format(candy);
            bluetoothPrinter.printUnicode("CANDY:" + spaceString(10, candyStr.length()) + candyStr);
            bluetoothPrinter.addNewLine();
        }
        if(qpay>0) {
            String qpayStr = NumberFormat.getNumberInstance(Locale.US).format(qpay);
            bluetoothPrinter.printUnicode("QPAY:" + spaceString(10, qpayStr.length()) + qpayStr);
            bluetoothPrinter.addNewLine();
        }
    }

    /**
     * Does nothing when there is no printer; otherwise it re-initializes the printer before
     * sending the image.
     */
    private void printBitmap(Bitmap qrCodeMonpay) {
        if(bluetoothPrinter==null) return;
        bluetoothPrinter.printText(bluetoothPrinter.InitializePrinter);
        bluetoothPrinter.printImage(qrCodeMonpay);
    }

    /**
     * Returns a 250x250 QR bitmap, or null when encoding fails.
     */
    private Bitmap qrCodeGenerate(String qrdataMonpay) {
        Bitmap bitmap = null;
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.encodeBitmap(qrdataMonpay, BarcodeFormat.QR_CODE, 250, 250);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Prints one generated QR code and feeds paper. It expects bluetoothPrinter to exist from an
     * earlier connection attempt.
     */
    public void printTest() {
        String str1="15464984654231fsf123sd6fdsdfdsffvvqqweqeqweqweqw";
        String str2="25464984654231fsf123sd6fdsdfdsffvvqqweqeqweqweqw";
        Bitmap qrCode1=qrCodeGenerate(str1);
        Bitmap qrCode2=qrCodeGenerate(str2);

        printBitmap(qrCode1);
        bluetoothPrinter.feedPaper();
    }

    /**
     * Stores FindPrinter's paired list for the saved MAC address. With Bluetooth off, null is
     * returned and the field keeps its old value.
     */
    private ArrayList<BluetoothDevice> getPairedDevice() {
        if(isBluetoothEnabled()) {
            pairedBTPrinters=findPrinter.getPairedDevice(app.getDeviceMacAddress());
            return pairedBTPrinters;
        }
        else return null;
    }

    /**
     * Looks up the saved printer by its stored MAC address. With Bluetooth off, null is returned
     * and macDevice keeps its old value.
     */
    private BluetoothDevice getPairedMacDevice() {
        if(isBluetoothEnabled()) {
            macDevice=findPrinter.getPairedMacDevice(app.getDeviceMacAddress());
            return macDevice;
        }
        else return null;
    }

    /**
     * Clears the app-wide connected flag before telling the UI that the link dropped.
     */
    public void connectionLost() {
        App.PRINTER_IS_CONNECTED=false;
        printerAlert.ConnectionLost();
    }

    /**
     * Ends the connecting state in the UI, then reports the failure.
     */
    private void connectionFailed() {
        printerAlert.finishConnect();
        printerAlert.ConnectionFailed();
    }

    /**
     * Returns false when no connection attempt has created a printer yet.
     */
    public boolean isConnected() {
        return bluetoothPrinter !=null? bluetoothPrinter.isConnected() : false;
    }

    /**
     * Returns false on devices with no Bluetooth adapter as well as when Bluetooth is off.
     */
    private boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter.getDefaultAdapter().isEnabled(): false ;
    }

    private int getConnectionState() {
        return BluetoothPrinter.connectionState;
    }

    private boolean deviceIsSelected() {
        return device != null;
    }
}
