/*
 * Robolectric tests of the feedback form on the FAQ page, which checks its fields by toast and
 * mails a valid form over SMTP to the GreenMail server held in Host.mail, showing the outcome in a
 * dialog. setUp opens the FAQ page from the drawer and waits for the submit button, and fill()
 * types the four fields and submits once. Outcomes arrive asynchronously, so the tests poll with
 * Host.waitFor rather than asserting straight after the click. One test points the SMTP port
 * system property at a closed port to force the failure dialog, and another leaves the page while
 * a mail is still being sent.
 */
package com.app.tbmukt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.activities.startup.MainActivity;
import com.app.tbmukt.util.Constants;
import com.google.android.material.navigation.NavigationView;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

import jakarta.mail.internet.MimeMessage;

/** The feedback form of the main drawer's FAQ entry, mailed over SMTP. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_faq, 0);
        // The FAQ fragment is committed asynchronously, so the tests wait until its submit button
        // exists.
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.btnSubmit) != null));
    }

    private void fill(String name, String email, String contact, String feedback) {
        ((EditText) activity.findViewById(R.id.edtName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtContact)).setText(contact);
        ((EditText) activity.findViewById(R.id.edtFeedback)).setText(feedback);
        // Submits only after all four fields are set, so each call is exactly one submission.
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    /** Waits for the CustomDialog that tells the result; returns it. */
    private Dialog resultDialog(int message) {
        // Polls until the latest dialog is showing and its text_dialog holds the expected string;
        // the null checks cover polls made before any dialog exists.
        String expected = activity.getString(message);
        assertTrue(Host.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog != null ? dialog.findViewById(R.id.text_dialog) : null;
            return text != null && dialog.isShowing() && expected.equals(text.getText().toString());
        }));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedbackIsMailedAndConfirmed() throws Exception {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof FAQFragment);
        fill("Asha Verma", "asha@example.org", "9876543210", "The facility finder helped me.");

        Dialog dialog = resultDialog(R.string.feedback_submit);
        // The mailbox may hold other tests' messages, so the one whose body contains the name is
        // picked; a body that cannot be read counts as no match.
        MimeMessage mail = Arrays.stream(Host.mail.getReceivedMessages()).filter(m -> {
            try {
                return GreenMailUtil.getBody(m).contains("Asha Verma");
            } catch (Exception e) {
                return false;
            }
        }).findFirst().get();
        assertEquals(activity.getString(R.string.feedback_tb_app), mail.getSubject());
        assertEquals(Constants.EMAIL1, mail.getFrom()[0].toString());
        assertEquals(Constants.EMAIL, mail.getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body, body.contains("Contact: 9876543210") && body.contains("Email: asha@example.org")
                && body.contains("Feedback Message: The facility finder helped me."));
        // A successful send clears the form.
        assertEquals("", ((EditText) activity.findViewById(R.id.edtName)).getText().toString());
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackFormChecksItsFieldsAndTheNetwork() {
        // Each call breaks one rule: a missing name gives please_fill_form, no email and no
        // contact gives please_enter_mobile_or_email, the five-digit contact 98765 gives
        // error_mobile, and the incomplete address asha@ gives please_enter.
        fill("", "asha@example.org", "", "Text");
        assertEquals(activity.getString(R.string.please_fill_form), ShadowToast.getTextOfLatestToast());
        fill("Asha", "", "", "Text");
        assertEquals(activity.getString(R.string.please_enter_mobile_or_email), ShadowToast.getTextOfLatestToast());
        fill("Asha", "", "98765", "Text");
        assertEquals(activity.getString(R.string.error_mobile), ShadowToast.getTextOfLatestToast());
        fill("Asha", "asha@", "", "Text");
        assertEquals(activity.getString(R.string.please_enter), ShadowToast.getTextOfLatestToast());

        // With the network off, even a valid form gets only the no_network toast and keeps what
        // was typed.
        Host.noNetwork();
        fill("Asha", "asha@example.org", "", "Text");
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", ((EditText) activity.findViewById(R.id.edtName)).getText().toString());
    }

    @Test
    public void feedbackMailFailureShowsTheErrorDialogAndKeepsTheForm() throws Exception {
        // The current port is saved, then a free port is bound and released at once, so nothing
        // listens there and the send must fail; the finally block puts the old value back for the
        // other tests.
        String port = System.getProperty("tbmukt.smtp.port");
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("tbmukt.smtp.port", String.valueOf(closed));
        try {
            fill("Ravi", "", "9876543210", "No mail server.");
            resultDialog(R.string.feedback_submit_error);
            assertEquals("Ravi", ((EditText) activity.findViewById(R.id.edtName)).getText().toString());
        } finally {
            System.setProperty("tbmukt.smtp.port", port);
        }
    }

    @Test
    public void feedbackSentAfterLeavingThePageClosesItsProgressOnly() {
        // The mail count before submitting, so the wait below can tell that this message arrived
        // after the user switched to home; the progress dialog must close while HomeFragment stays
        // shown.
        int before = Host.mail.getReceivedMessages().length;
        fill("Meena", "", "9876543210", "Sent while I left.");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertTrue(Host.waitFor(() -> Host.mail.getReceivedMessages().length > before
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
    }
}
