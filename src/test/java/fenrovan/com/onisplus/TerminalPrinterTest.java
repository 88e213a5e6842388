/*
 * Checks that PrintWeiPos, the screen the POS terminal starts, prints through the jalrarix clients
 * bound to BinderPoolService inside Robolectric. Every test starts from an emptied shared
 * `printed` list, with the service's binder registered for its intent and connection callbacks
 * delivered directly. Printing runs on other threads, so the tests wait by counting "[feed" lines,
 * one per finished receipt. One receipt is 19 lines: the tests cover a single print, a print loop
 * stopped by exit, a tap made before binding, a refused bind, and the Key and Updatesp clients
 * reaching the same service.
 */
package fenrovan.com.onisplus;

import android.content.ComponentName;
import android.content.Intent;

import fenrovan.com.onisplus.weipos.PrintWeiPos;

import jalrarix.sdk4.base.service.BinderPoolService;
import jalrarix.sdk4.libbasebinder.BinderPoolClient;
import jalrarix.sdk4.libbasebinder.Printer;
import jalrarix.sdk4.libbasebinder.Updatesp;
import jalrarix.sdk4.libkeymanagerbinder.Key;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J18: the POS terminal starts PrintWeiPos, which prints through the jalrarix clients on the terminal's service. */
public class TerminalPrinterTest extends ScreenCase {

    static final String DASHES = "------------------------------------------------------------------------";
    /**
     * A static list on the service that outlives each test, which is why `terminal()` clears it
     * first.
     */
    static final List<String> printed = BinderPoolService.printed;

    @Before
    public void terminal() {
        printed.clear();
        Intent i = new Intent("jalrarix.sdk4.base.service.BinderPoolService").setPackage("jalrarix.sdk4.base");
        // The binder comes from a service built by `Robolectric.setupService`, so any bindService
        // for this action and package gets that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName("jalrarix.sdk4.base",
                BinderPoolService.class.getName()), Robolectric.setupService(BinderPoolService.class).onBind(i));
        // onServiceConnected then runs inside bindService instead of being posted to the main
        // looper, so clients that bind from background threads connect without the looper running.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /** Started by intent from the manifest, as the terminal starts it. */
    private PrintWeiPos started() throws Exception {
        Intent i = new Intent().setClassName(app.getPackageName(), PrintWeiPos.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The terminal launches the screen from outside the app, so the manifest entry must be
        // exported.
        assertTrue(app.getPackageManager().resolveActivity(i, 0).activityInfo.exported);
        PrintWeiPos p = open(PrintWeiPos.class, i);
        settle();
        return p;
    }

    /** The pool binding is static and outlives a test: dropped, the next client binds afresh. */
    private static void unbound() throws Exception {
        Field pool = BinderPoolClient.class.getDeclaredField("binderPool");
        pool.setAccessible(true);
        // Sets the static field to null, so the next client must bind again.
        pool.set(null, null);
    }

    private static long feeds() {
        return printed.stream().filter(l -> l.startsWith("[feed")).count();
    }

    private static void awaitFeeds(int n) throws InterruptedException {
        // Polls at most 100 times, 20 ms apart (about 2 s), and then returns anyway; a short count
        // shows up in the assertions that follow.
        for (int t = 0; t < 100 && feeds() < n; t++) Thread.sleep(20);
    }

    @Test
    public void printsTheTestReceiptOnce() throws Exception {
        PrintWeiPos p = started();
        tap(p, R.id.buttonprinter);
        awaitFeeds(1);
        // The first eight lines hold the header, the column titles and one item line.
        assertEquals(Arrays.asList("", "", "Баримт:", "", DASHES, "Бараа                       Тоо                Үнэ                   Дүн", DASHES,
                "123456987      604854              200            "), printed.subList(0, 8));
        // The last six lines hold zero totals and the closing feed. With 8 + 6 fixed, the 5 lines
        // between them go unchecked.
        assertEquals(Arrays.asList(DASHES, "          0", "          0", "ТӨЛӨХ ДҮН:          0", DASHES, "[feed 70]"),
                printed.subList(printed.size() - 6, printed.size()));
        assertEquals(19, printed.size());
    }

    @Test
    public void printsInALoopUntilExit() throws Exception {
        PrintWeiPos p = started();
        p.findViewById(R.id.buttonpres).performClick();
        // Both print buttons stay disabled while the loop runs.
        assertFalse(p.findViewById(R.id.buttonprinter).isEnabled());
        assertFalse(p.findViewById(R.id.buttonpres).isEnabled());
        awaitFeeds(3);
        p.findViewById(R.id.buttonexitprint).performClick();
        assertTrue(p.isFinishing());
        int n;
        // Waits until the list stops growing for a full 300 ms, meaning the print thread has
        // stopped after exit.
        do { n = printed.size(); Thread.sleep(300); } while (n != printed.size());
        assertEquals("[feed 70]", printed.get(n - 1));
        // A count that is a multiple of 19 and ends on a feed means the loop stops only between
        // whole receipts; four receipts give 76 lines.
        assertEquals(0, n % 19);
    }

    @Test
    public void keyAndUpdatespReachTheSameTerminalService() throws Exception {
        Updatesp update = new Updatesp(app);
        // Updatesp and Key are separate clients, and each gets 0 back from the service bound in
        // `terminal()`.
        assertEquals(0, update.updatesp("/sdcard/s1.vsp"));
        assertArrayEquals(new String[]{"0", "0", "0"}, update.getStatus());
        assertEquals(0, new Key(app).checkKeyExist("TMK", 1));
    }

    @Test
    public void aTapBeforeThePrinterIsBoundPrintsOnceItIs() throws Exception {
        unbound();
        PrintWeiPos p;
        // Holding this monitor makes the tap arrive before PrintWeiPos's client has bound. Once it
        // is released, the print still comes out, and only once: 19 lines.
        synchronized (BinderPoolClient.class) { // holds back the binding onCreate's thread makes
            p = open(PrintWeiPos.class);
            p.findViewById(R.id.buttonprinter).performClick();
            Thread.sleep(300);
        }
        awaitFeeds(1);
        assertEquals(19, printed.size());
    }

    @Test
    public void aRefusedBindDoesNotHoldTheCaller() throws Exception {
        unbound();
        // Makes bindService fail for this action, so Printer's constructor gets no connection.
        shadowOf(app).declareActionUnbindable("jalrarix.sdk4.base.service.BinderPoolService");
        Thread t = new Thread(() -> new Printer(app));
        t.start();
        // If the thread is still alive after 2 s, the constructor is blocked waiting for a bind
        // that never comes.
        t.join(2000);
        assertFalse(t.isAlive());
    }

    @Test
    public void keyInjectionTakesAnEncryptionFlagForPekDekOrDdek() throws Exception {
        Key key = new Key(app);
        byte[] tlk = {Key.KEY_PROTECT_TLK}, index = {1};
        assertEquals(0, key.updateKeyWithAlgorithm_br(2, Key.KEY_PROTECT_TMK, Key.KEY_REQUEST_PEK, tlk, index, false, 16, new byte[16], "", 8));
        // The same TLK flag is accepted for a PEK request (0) but gives -98 for a MAK request.
        assertEquals(-98, key.updateKeyWithAlgorithm_br(2, Key.KEY_PROTECT_TMK, Key.KEY_REQUEST_MAK, tlk, index, false, 16, new byte[16], "", 8));
    }
}
