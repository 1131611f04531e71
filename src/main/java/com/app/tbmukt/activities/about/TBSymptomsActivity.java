/*
 * Runs a four-step yes/no questionnaire, showing one question panel at a time and sliding between
 * panels with view animations. Choosing an answer records it in a per-question flag and moves to
 * the next panel; the Previous button moves back. Once question four is answered, any "yes" among
 * the four flags opens a dialog offering a facility search, and all "no" answers return to
 * MainActivity. The questionId counter ties together the radio listeners, next() and
 * changeLinearLayout(), and it changes partly inside animation callbacks, so which question a
 * method acts on depends on whether a slide has finished.
 */
package com.app.tbmukt.activities.about;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.facility.FacilityActivity;
import com.app.tbmukt.activities.startup.MainActivity;
import com.app.tbmukt.util.Utility;

public class TBSymptomsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the facility screen; onActivityResult finishes this activity whatever code
     * or result comes back.
     */
    private static final int GO_MAP = 2001;
    /**
     * Each ycount field is 1 when its question (ycount0 for question one, and so on) was last
     * answered yes and 0 when answered no; they are only compared together once question four is
     * answered.
     */
    int ycount0 = 0;
    int ycount1 = 0;
    int ycount2 = 0;
    int ycount3 = 0;
    private String loginType;
    private RadioGroup rgAnswerOne, rgAnswerTwo, rgAnswerThree, rgAnswerFour;
    private LinearLayout llQuestionOne, llQuestionTwo, llQuestionThree, llQuestionFour;
    private RadioButton rbYesOne, rbYesTwo, rbYesThree, rbYesFour;
    private RadioButton rbNoOne, rbNoTwo, rbNoThree, rbNoFour;
    private Button btnext, btprevious;
    /**
     * Index 0 to 3 of the visible question panel; forward moves raise it only when the outgoing
     * panel's animation ends, so during a slide it still names the old question.
     */
    private int questionId = 0;
    private LinearLayout linearLayout = null;
    /**
     * Set by the radio listeners just before their first changeLinearLayout(0) call; at question
     * one this makes that call skip its slide, leaving the slide to the call made from next().
     */
    private boolean radioClickFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        setHeader();
        initViews();
        btprevious.setOnClickListener(this);

        // Each answer change first calls changeLinearLayout(0), then next(0), which stores the
        // answer and calls changeLinearLayout(0) again; at question one the flag turns the first
        // call into a no-op, so one slide starts from next().
        rgAnswerOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (questionId != 3) {
                    radioClickFlag = true;
                    changeLinearLayout(0);
                    next(0);
                }
            }
        });
        rgAnswerTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (questionId != 3) {
                    radioClickFlag = true;
                    changeLinearLayout(0);
                    next(0);
                }
            }
        });
        rgAnswerThree.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (questionId != 3) {
                    radioClickFlag = true;
                    changeLinearLayout(0);
                    next(0);
                }
            }
        });
        rgAnswerFour.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // On the last question the answer is evaluated instead of advancing; the checked
                // id i is passed but next() does not use its argument.
                if (questionId == 3) {
                    next(i);
                } else {
                    radioClickFlag = true;
                    changeLinearLayout(0);
                    next(0);
                }
            }
        });
    }


    /**
     * Reads the radio buttons of the question named by questionId, stores 1 for yes or 0 for no in
     * that question's ycount, then advances via changeLinearLayout(0); if neither button is
     * checked it only shows a "select answer" toast and stays put.
     */
    private void next(int position) {

        if (questionId == 3) {
            if (rbYesFour.isChecked() || rbNoFour.isChecked()) {
                if (rbYesFour.isChecked()) {
                    ycount3 = 1;
                    Log.e("ycount 3", ycount3 + "");
                } else if (rbNoFour.isChecked()) {
                    ycount3 = 0;
                    Log.e("ycount 3", ycount3 + "");
                }

                // Any single yes is enough to open the dialog; for example answers no, yes, no, no
                // leave ycount1 at 1 and show it, while four no answers go straight to
                // MainActivity.
                if (ycount0 == 1 || ycount1 == 1 || ycount2 == 1 || ycount3 == 1) {
                    Log.e("ycount 0", ycount0 + "");
                    Log.e("ycount 1", ycount1 + "");
                    Log.e("ycount 2", ycount2 + "");
                    Log.e("ycount 3", ycount3 + "");
                    showConfirmDialog();
                } else {
                    // All four answers were no, so the activity is replaced by the main screen and
                    // finished.
                    Intent intent = new Intent(TBSymptomsActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(TBSymptomsActivity.this, getString(R.string.select_answer), Toast.LENGTH_SHORT).show();
            }
        } else if (questionId == 0) {
            if (rbYesOne.isChecked() || rbNoOne.isChecked()) {
                if (rbYesOne.isChecked()) {
                    ycount0 = 1;
                    Log.e("ycount 0", ycount0 + "");
                } else if (rbNoOne.isChecked()) {
                    ycount0 = 0;
                    Log.e("ycount 0", ycount0 + "");
                }
                changeLinearLayout(0);
            } else {
                Toast.makeText(TBSymptomsActivity.this, getString(R.string.select_answer), Toast.LENGTH_SHORT).show();
            }
        } else if (questionId == 1) {
            if (rbYesTwo.isChecked() || rbNoTwo.isChecked()) {
                if (rbYesTwo.isChecked()) {
                    ycount1 = 1;
                    Log.e("ycount 1", ycount1 + "");
                } else if (rbNoTwo.isChecked()) {
                    ycount1 = 0;
                    Log.e("ycount 1", ycount1 + "");
                }
                changeLinearLayout(0);
            } else {
                Toast.makeText(TBSymptomsActivity.this, getString(R.string.select_answer), Toast.LENGTH_SHORT).show();
            }
        } else if (questionId == 2) {
            if (rbYesThree.isChecked() || rbNoThree.isChecked()) {
                if (rbYesThree.isChecked()) {
                    ycount2 = 1;
                    Log.e("ycount 2", ycount2 + "");
                } else if (rbNoThree.isChecked()) {
                    ycount2 = 0;
                    Log.e("ycount 2", ycount2 + "");
                }
                changeLinearLayout(0);
            } else {
                Toast.makeText(TBSymptomsActivity.this, getString(R.string.select_answer), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must run before any listener is attached in onCreate, since every view field used later is
     * looked up here from activity_questions.
     */
    private void initViews() {
        //Linear Layouts
        llQuestionOne = (LinearLayout) findViewById(R.id.llQuestionOne);
        llQuestionTwo = (LinearLayout) findViewById(R.id.llQuestionTwo);
        llQuestionThree = (LinearLayout) findViewById(R.id.llQuestionThree);
        llQuestionFour = (LinearLayout) findViewById(R.id.llQuestionFour);

        //RadioGroups
        rgAnswerOne = (RadioGroup) findViewById(R.id.rgAnswerOne);
        rgAnswerTwo = (RadioGroup) findViewById(R.id.rgAnswerTwo);
        rgAnswerThree = (RadioGroup) findViewById(R.id.rgAnswerThree);
        rgAnswerFour = (RadioGroup) findViewById(R.id.rgAnswerFour);

        //rb
        rbYesOne = (RadioButton) findViewById(R.id.rbYesOne);
        rbYesTwo = (RadioButton) findViewById(R.id.rbYesTwo);
        rbYesThree = (RadioButton) findViewById(R.id.rbYesThree);
        rbYesFour = (RadioButton) findViewById(R.id.rbYesFour);
        rbNoOne = (RadioButton) findViewById(R.id.rbNoOne);
        rbNoTwo = (RadioButton) findViewById(R.id.rbNoTwo);
        rbNoThree = (RadioButton) findViewById(R.id.rbNoThree);
        rbNoFour = (RadioButton) findViewById(R.id.rbNoFour);
        btprevious = (Button) findViewById(R.id.btnPrevious);
    }

    /**
     * Only the Previous button is registered with this listener, so only its id is handled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPrevious:
                // On the first question there is no earlier panel, so the tap does nothing.
                if (questionId != 0) {
                    changeLinearLayout(1);
                }
                break;
        }
    }


    /**
     * Builds a title-less custom dialog from R.layout.dialog, fills its two texts and two buttons
     * from string resources, and wires Yes to the facility screen and No back to the main screen.
     */
    public void showConfirmDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user has to pick Yes or
        // No.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog1);
        text.setText(getResources().getString(R.string.alert_tb_message));
        TextView text2 = (TextView) dialog.findViewById(R.id.text_dialog);
        text2.setText(getResources().getString(R.string.want_to_get_test));
        text2.setVisibility(View.VISIBLE);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setText(getResources().getString(R.string.yes));
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setText(getResources().getString(R.string.no));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
                // The extra tells FacilityActivity it was opened from this questionnaire; it is
                // started for a result so that returning here finishes this activity.
                Intent i = new Intent(TBSymptomsActivity.this, FacilityActivity.class);
                i.putExtra("fromAct", "questionAct");
                startActivityForResult(i, GO_MAP);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Together these flags clear the current task and start MainActivity as the root
                // of a new one, so back from the main screen does not return to the questionnaire.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();
    }


    /**
     * Moves one panel forward when isPrevious is 0 and one back otherwise; the outgoing panel
     * plays an exit animation and only in its end callback is it hidden and the next one shown and
     * animated in. Forward moves use the "One" animation pair and backward moves the other pair,
     * with four new Animation objects loaded on every call.
     */
    private void changeLinearLayout(int isPrevious) {

        Animation rightToLeft = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        final Animation leftToRight = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        final Animation rightToLeftOne = AnimationUtils.loadAnimation(this, R.anim.right_to_left_one);
        final Animation leftToRightOne = AnimationUtils.loadAnimation(this, R.anim.left_to_right_one);


        if (questionId == 0) {
            linearLayout = llQuestionOne;
        } else if (questionId == 1) {
            linearLayout = llQuestionTwo;
        } else if (questionId == 2) {
            linearLayout = llQuestionThree;
        } else if (questionId == 3) {
            linearLayout = llQuestionFour;
        }

        // Forward branch: at questionId 3 no case matches, so a forward call on the last panel
        // does nothing and the answer is handled by next() instead.
        if (isPrevious == 0) {

            if (questionId == 0) {
                // Skipped when the flag was just set by a radio listener; the flag is cleared
                // below either way, so the following call from next() performs the slide.
                if (!radioClickFlag) {
                    llQuestionOne.startAnimation(rightToLeftOne);
                    rightToLeftOne.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The index advances only here, after the slide-out finishes, so the
                            // swap of visibility and the new question number happen together.
                            questionId++;
                            llQuestionOne.setVisibility(View.GONE);
                            llQuestionTwo.setVisibility(View.VISIBLE);

                            llQuestionTwo.startAnimation(leftToRightOne);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                // Reset here so every later forward move from question one animates unless a
                // listener sets the flag again.
                radioClickFlag = false;
            } else if (questionId == 1) {

                llQuestionTwo.startAnimation(rightToLeftOne);
                rightToLeftOne.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        questionId++;
                        llQuestionTwo.setVisibility(View.GONE);
                        llQuestionThree.setVisibility(View.VISIBLE);
                        llQuestionThree.startAnimation(leftToRightOne);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else if (questionId == 2) {

                llQuestionThree.startAnimation(rightToLeftOne);
                rightToLeftOne.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        questionId++;
                        llQuestionThree.setVisibility(View.GONE);
                        llQuestionFour.setVisibility(View.VISIBLE);
                        llQuestionFour.startAnimation(leftToRightOne);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            // Backward branch; from the last panel the index drops only when the slide-out ends,
            // as in the forward moves.
            if (questionId == 3) {

                llQuestionFour.startAnimation(leftToRight);
                leftToRight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        questionId--;
                        llQuestionFour.setVisibility(View.GONE);
                        llQuestionThree.setVisibility(View.VISIBLE);
                        llQuestionThree.startAnimation(rightToLeft);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });


            } else if (questionId == 2) {
                // For panels three and two the index drops immediately, before the slide-out
                // starts, unlike the last-panel case above.
                questionId--;

                llQuestionThree.startAnimation(leftToRight);
                leftToRight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llQuestionThree.setVisibility(View.GONE);
                        llQuestionTwo.setVisibility(View.VISIBLE);
                        llQuestionTwo.startAnimation(rightToLeft);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else if (questionId == 1) {
                questionId--;

                llQuestionTwo.startAnimation(leftToRight);
                leftToRight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llQuestionTwo.setVisibility(View.GONE);
                        llQuestionOne.setVisibility(View.VISIBLE);
                        llQuestionOne.startAnimation(rightToLeft);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }


    /**
     * The default back action finishes this activity, then MainActivity is started explicitly so
     * the user always lands on the main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(TBSymptomsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Sets the action bar up with a back arrow and the app name as title; the up arrow is routed
     * to onBackPressed through onSupportNavigateUp.
     */
    public void setHeader() {
        // Skipped when the theme provides no support action bar, since getSupportActionBar() then
        // returns null.
        if ((getSupportActionBar() != null)) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }


    /**
     * Any return from the facility screen, whatever its result, closes the questionnaire as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
