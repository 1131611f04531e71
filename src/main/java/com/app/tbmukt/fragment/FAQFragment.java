/*
 * Collects feedback through a form and emails it in the background. The submit handler validates
 * the fields, checks the network and then starts SendMailTask. That task formats the body in its
 * constructor, sends it in doInBackground and reports the outcome with a dialog in onPostExecute.
 * A failure is not thrown but passed from the background thread to the UI thread through the
 * task's error field. The form is cleared only after a successful send.
 */
package com.app.tbmukt.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.app.tbmukt.R;
import com.app.tbmukt.component.MailSender;
import com.app.tbmukt.custom_dialog.CustomDialog;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.Utility;

public class FAQFragment extends Fragment {
    private Context context;
    private EditText edtName;
    private EditText edtEmail;
    private EditText edtLastName;
    private EditText edtFeedback;
    private EditText edtContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_help, container, false);
        context = getActivity();
        edtName = rootView.findViewById(R.id.edtName);
        edtEmail = rootView.findViewById(R.id.edtEmail);
        edtLastName = rootView.findViewById(R.id.edtLastName);
        edtFeedback = rootView.findViewById(R.id.edtFeedback);
        edtContact = rootView.findViewById(R.id.edtContact);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                Utility.animateView(vw);
                Utility.hideSoftKeyboard(getActivity());
                String edtContactText = edtContact.getText().toString().trim();
                // Name and feedback are required first, and contact details are checked only when
                // both pass.
                if (Utility.validateEditText(edtName) && Utility.validateEditText(edtFeedback)) {
                    // At least one of mobile or email must be given, and each is trimmed before it
                    // is tested.
                    if (!Utility.isValidString(edtContactText) && !Utility.isValidString(edtEmail.getText().toString().trim())) {
                        showToastMessage(getString(R.string.please_enter_mobile_or_email));
                    } else if (Utility.isValidString(edtContactText) && edtContactText.length() != 10) {
                        showToastMessage(getString(R.string.error_mobile));
                    } else if (Utility.isValidString(edtEmail.getText().toString().trim()) &&
                            !Utility.isValidEmaillId(edtEmail.getText().toString().trim())) {
                        // Reached when an email is present but fails the format check, since email
                        // itself is optional.
                        showToastMessage(getString(R.string.please_enter));
                    } else {
                        String edtNameText = edtName.getText().toString().trim();
                        String edtEmailText = edtEmail.getText().toString().trim();
                        String edtFeedbackText = edtFeedback.getText().toString().trim();
                        // The network is checked only after validation, so an offline user with an
                        // invalid form sees the form error first.
                        if (Utility.isNetworkAvailable(getActivity())) {
                            sendFeedback(edtNameText, edtEmailText
                                    , edtContactText, edtFeedbackText);
                        } else {
                            showToastMessage(getString(R.string.no_network));
                        }
                    }
                } else {
                    showToastMessage(getString(R.string.please_fill_form));
                }
            }
        });
        return rootView;
    }

    private void showToastMessage(String message) {
        Utility.showToastMessage(getActivity(), message);
    }

    private void clearEdt(EditText editText) {
        editText.getText().clear();
    }

    private void sendFeedback(String edtName, String edtEmail, String edtContact,
                              String edtFeedback) {
        SendMailTask mailTask = new SendMailTask(edtName, edtEmail, edtContact,
                edtFeedback);
        mailTask.execute();

    }

    /**
     * An inner class, so it can call the fragment's getString and getActivity. The subject is
     * resolved at construction, which needs the fragment to be attached.
     */
    private class SendMailTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set on the background thread when sending throws and read on the UI thread in
         * onPostExecute, where null means success.
         */
        Exception error = null;

        String subject = getString(R.string.feedback_tb_app);
        /**
         * Placeholder body that the constructor replaces.
         */
        String texts = "Hi";
        ProgressDialog progressDialog;

        /**
         * Builds the body once. The name always appears, the contact only when it is non-blank,
         * the email only when it passes the format check and the feedback only when it is
         * non-blank, followed by a fixed sign-off. For example, name X with contact 9876543210 and
         * no email gives the line "Name: X, Contact: 9876543210".
         */
        public SendMailTask(String edtName, String edtEmail, String edtContact,
                            String edtFeedback) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n");
            stringBuilder.append("\n");
            stringBuilder.append("Feedback From:").append("\n");
            stringBuilder.append("Name: ");
            stringBuilder.append(edtName);
            if (Utility.isValidString(edtContact)) {
                stringBuilder.append(", Contact: ");
                stringBuilder.append(edtContact);
            }
            if (Utility.isValidEmaillId(edtEmail)) {
                stringBuilder.append("\n");
                stringBuilder.append("Email: ");
                stringBuilder.append(edtEmail);
            }
            if (Utility.isValidString(edtFeedback)) {
                stringBuilder.append("\n");
                stringBuilder.append("\n");
                stringBuilder.append("Feedback Message: ");
                stringBuilder.append(edtFeedback);
            }
            stringBuilder.append("\n");
            stringBuilder.append("\n");
            stringBuilder.append("\n");
            stringBuilder.append("Thanks!");
            stringBuilder.append("\n");
            stringBuilder.append("\n");
            stringBuilder.append("This is an autogenerated mail");
            stringBuilder.append(", ");
            stringBuilder.append("please do not reply to it.");
            texts = stringBuilder.toString();
        }

        /**
         * Sends the subject and body to the addresses in Constants.EMAILS using the Gmail SMTP
         * properties, and any exception passes up to doInBackground.
         */
        private void sendMail() throws Exception {

            String[] toArr = Constants.EMAILS;

            MailSender sender = new MailSender();

            sender.setToAddresses(toArr);

            // sets the email subject and text.
            sender.setSubject(subject).setMailText(texts);

            // creates a GMail smtp properties.
            sender.useMailPropertiesGMail();

            // Sends the email
            sender.send();
        }

        /**
         * Runs on the UI thread before the send, and the dialog ignores back presses and outside
         * taps, so the user waits for the result.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.sending_feedback));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Runs off the UI thread and catches every exception, so a send failure ends in the error
         * dialog instead of a crash.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {

                sendMail();
            } catch (Exception e) {
                error = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it closes even when no result
            // is shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Left or rotated away meanwhile: the fragment has no activity to show a result on.
            if (!isAdded()) {
                return;
            }
            // On success the form is cleared before the confirmation dialog is shown. On failure
            // the inputs stay so the user can retry.
            if (error == null) {
                clearForm();
                CustomDialog.showDialog(getActivity(), getString(R.string.feedback_submit), false);
            } else {
                CustomDialog.showDialog(getActivity(), getString(R.string.feedback_submit_error),
                        false);
            }
        }
    }

    /**
     * Clears every field, including last name, which the submit checks never read.
     */
    private void clearForm() {
        clearEdt(edtName);
        clearEdt(edtLastName);
        clearEdt(edtFeedback);
        clearEdt(edtEmail);
        clearEdt(edtContact);

    }
}
