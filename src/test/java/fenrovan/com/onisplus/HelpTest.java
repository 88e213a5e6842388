/*
 * Tests the help page, reached from the drawer of a logged-in MainActivity, and the contact,
 * guide, terms and feedback screens it opens. Every test but the last starts through help(), which
 * also checks the header; the last opens the feedback screen directly with the default user.
 */
package fenrovan.com.onisplus;

import android.view.View;

import fenrovan.com.onisplus.activity.CommentActivity;
import fenrovan.com.onisplus.activity.ContactActivity;
import fenrovan.com.onisplus.activity.InformationActivity;
import fenrovan.com.onisplus.activity.LegalInformationActivity;
import fenrovan.com.onisplus.activity.MainActivity;

import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;

public class HelpTest extends AccountCase {

    private MainActivity help() throws InterruptedException {
        MainActivity main = main();
        drawer(main, R.id.help);
        assertEquals(main.getString(R.string.Help), text(main, R.id.header));
        return main;
    }

    @Test
    public void showsTheContactPage() throws Exception {
        MainActivity main = help();
        tap(main, R.id.rv_contact);
        ContactActivity contact = follow(main, ContactActivity.class);
        tap(contact, R.id.rv_back);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void theGuideOpensOneSectionAtATime() throws Exception {
        MainActivity main = help();
        tap(main, R.id.rv_information);
        InformationActivity guide = follow(main, InformationActivity.class);
        // Sections start collapsed. Opening one closes the other, and tapping the open one again
        // collapses it.
        assertEquals(View.GONE, guide.findViewById(R.id.ll_license_payment).getVisibility());
        tap(guide, R.id.rv_pay_for_license);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_license_payment).getVisibility());
        tap(guide, R.id.rv_connect_to_printer);
        assertEquals(View.GONE, guide.findViewById(R.id.ll_license_payment).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_connect_printer).getVisibility());
        tap(guide, R.id.rv_connect_to_printer);
        assertEquals(View.GONE, guide.findViewById(R.id.ll_connect_printer).getVisibility());
    }

    @Test
    public void showsTheTerms() throws Exception {
        MainActivity main = help();
        tap(main, R.id.rv_customer_service_condition);
        LegalInformationActivity terms = follow(main, LegalInformationActivity.class);
        tap(terms, R.id.rv_back);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void sendsFeedback() throws Exception {
        MainActivity main = help();
        tap(main, R.id.rv_commentation);
        CommentActivity comment = follow(main, CommentActivity.class);
        // The greeting shows the default username 749989 followed by a question mark.
        assertEquals("749989?", text(comment, R.id.tv_userName));
        type(comment, R.id.et_note, "Тайлан хэвлэх боломж нэмээрэй");
        answer("/api/FeedBack/InsertFeedBack", true, "Санал хүсэлт илгээгдлээ. Баярлалаа.", null);
        tap(comment, R.id.rv_send);
        RecordedRequest sent = sent("/api/FeedBack/InsertFeedBack");
        assertEquals("POST", sent.getMethod());
        // The typed note is sent as the note field of the POST's JSON body.
        assertEquals("Тайлан хэвлэх боломж нэмээрэй", json(sent).get("note").getAsString());
        assertEquals("Санал хүсэлт илгээгдлээ. Баярлалаа.", dialogText());
        tapDialog(R.id.alertButton);
        // Closing the success dialog finishes the screen.
        assertTrue(comment.isFinishing());
    }

    @Test
    public void emptyOrRefusedFeedbackKeepsTheScreen() throws Exception {
        user();
        CommentActivity comment = open(CommentActivity.class);
        // An empty note is rejected locally with a dialog and no request. A note the server
        // refuses shows the server's message, and the screen stays open.
        tap(comment, R.id.rv_send);
        assertEquals("Санал хүсэлт оруулаагүй байна.", dialogText());
        assertEquals(0, server.getRequestCount());
        type(comment, R.id.et_note, "Сайн");
        answer("/api/FeedBack/InsertFeedBack", false, "Санал хүсэлтээ бичнэ үү.", null);
        tap(comment, R.id.rv_send);
        assertEquals("Санал хүсэлтээ бичнэ үү.", dialogText());
        assertFalse(comment.isFinishing());
    }
}
