/*
 * Builds a profile screen where the user edits a sheba number, its owner name and a token amount,
 * renames the account and submits a spend request. Text watchers on the three fields update this
 * activity's matching fields, save accepted sheba details through saveShebaInfo, and call
 * validateInputs. validateInputs recomputes validity from the current text and colors the claim
 * button green or gray. The claim button re-checks the inherited balance and the fields, then
 * passes a spendTokens parameter map to sendRequest. sendRequest posts the map through Volley,
 * with ProfileUpdateCallback and ProfileTaskFailureListener handling the outcome. Sheba details
 * are shared through AppSettings statics and saved preferences.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import app.leitner.callbacks.DialogDismissListener;
import app.leitner.callbacks.ConfirmUsernameListener;
import app.leitner.callbacks.ProfileTaskFailureListener;
import app.leitner.callbacks.ProfileUpdateCallback;
import network.PostRequest;

import util.SocketFactoryProvider;
import util.AppSettings;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends BaseActivity {
    /**
     * Holds the stored value at start, then the last text that passed the 24-character check in
     * the watcher. The claim request sends this field, not the live text.
     */
    public String shebaNumber = "";
    public String shebaOwnerName = "";
    /**
     * Amount sent with the claim. It starts at 100 and is overwritten by the amount watcher, where
     * empty text gives 0.
     */
    public int tokenAmount = 100;

    public TextInputLayout shebaNumberLayout;
    public EditText shebaNumberInput;
    public TextInputLayout shebaOwnerNameLayout;
    public EditText shebaOwnerNameInput;
    public TextInputLayout tokenAmountLayout;
    public EditText tokenAmountInput;
    public Button checkShebaButton;
    public ProgressBar spendTokensProgress;
    public static String updateUserNameUrl = G.apiUrl + "/updateUserName";
    public static String spendTokensUrl = G.apiUrl + "/spendTokens";
    public TextView userNameText;
    public Button claimCoinsButton;
    public TextView tokenCountText;
    /**
     * Set by the watchers, but validateInputs recomputes both from the live text on every call, so
     * they only mirror the latest check.
     */
    public boolean shebaNumberValid = false;
    public boolean shebaOwnerNameValid = false;
    public ProgressBar changeUserNameProgress;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        profileLayout.setVisibility(View.GONE);

        changeUserNameProgress = findViewById(R.id.progress_changeUserName);

        claimCoinsButton = findViewById(R.id.btn_claimCoins);
        claimCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance in pendingResultCode is checked before any field, so a user below
                // appConfig.minCoinAmount gets only this toast, even with valid fields.
                if (pendingResultCode < appConfig.minCoinAmount) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.error_min_coin_amount, appConfig.minCoinAmount + ""), Toast.LENGTH_SHORT).show();
                    return;
                }
                // validateInputs also repaints the claim button, so a click refreshes its color
                // even when no request is sent.
                if (validateInputs()) {
                    HashMap<String, String> params = new HashMap<>();
                    // The same map is handed to both callbacks, and its task entry selects which
                    // progress bar sendRequest shows.
                    params.put("token_amount", "" + tokenAmount);
                    params.put("sheba_number", shebaNumber);
                    params.put("sheba_owner_name", shebaOwnerName);
                    params.put("task", "spendTokens");
                    sendRequest(spendTokensUrl, params);
                } else {
                    Toast.makeText(ProfileActivity.this, getLocalizedString(currentActivity, (R.string.toast_profile_activity_fill_all_fields)), Toast.LENGTH_SHORT).show();
                }
            }
        });

        shebaNumberLayout = ((TextInputLayout) findViewById(R.id.inputLayoutShebaNumber));
        shebaNumberInput = (EditText) findViewById(R.id.edt_shebaNumber);
        // The stored value is set before the watcher is attached, so no watcher runs for it. The
        // final validateInputs call in onCreate settles the initial state.
        shebaNumberInput.setText(AppSettings.userShebaNumber);
        shebaNumber = AppSettings.userShebaNumber;

        shebaNumberInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Only length is checked here, and saveShebaInfo then applies the stricter
                // OBJECT_ID_PATTERN match before anything is saved. A shorter or longer entry
                // leaves shebaNumber at its last 24-character value.
                if (s.toString().length() != 24) {
                    shebaNumberValid = false;

                    shebaNumberLayout.setError(getLocalizedString(currentActivity, (R.string.error_profile_activity_not_valid_sheba_number)));
                } else {
                    shebaNumber = s.toString();
                    // Runs on every edit that yields 24 characters, so if the owner name is still
                    // empty, a toast appears here and nothing is saved.
                    saveShebaInfo(ProfileActivity.this);
                    shebaNumberLayout.setError("");
                    shebaNumberValid = true;
                }
                validateInputs();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        shebaOwnerNameLayout = ((TextInputLayout) findViewById(R.id.inputLayoutShebaOwnerName));
        shebaOwnerNameInput = (EditText) findViewById(R.id.edt_shebaOwnerName);
        shebaOwnerNameInput.setText(AppSettings.shebaOwnerName);
        shebaOwnerName = AppSettings.shebaOwnerName;
        shebaOwnerNameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts as a valid owner name, including text made only of
                // spaces.
                if (s.toString().equals("")) {
                    shebaOwnerNameValid = false;
                    shebaOwnerNameLayout.setError(getLocalizedString(currentActivity, (R.string.error_profile_activity_not_valid_sheba_owner_name)));
                } else {
                    shebaOwnerName = s.toString();
                    saveShebaInfo(ProfileActivity.this);
                    shebaOwnerNameLayout.setError("");
                    shebaOwnerNameValid = true;
                }
                validateInputs();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        tokenAmountLayout = ((TextInputLayout) findViewById(R.id.inputLayoutTokenAmount));
        tokenAmountInput = (EditText) findViewById(R.id.edt_tokenAmount);
        tokenAmountInput.setText(tokenAmount + "");

        // With the balance below the minimum, the amount field is disabled, so the default of 100
        // stays in place. For example, a minimum of 100 and a balance of 80 shows this error and
        // locks the field.
        if (pendingResultCode < appConfig.minCoinAmount) {
            tokenAmountLayout.setError(getString(R.string.error_min_coin_amount, appConfig.minCoinAmount + ""));
            tokenAmountInput.setEnabled(false);
        } else {
            tokenAmountLayout.setError("");
            tokenAmountInput.setEnabled(true);
        }
        tokenAmountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Empty text maps to 0, so deleting every digit gives an out-of-range error rather
                // than a parse attempt.
                if (s.toString().length() > 0) {
                    tokenAmount = Integer.parseInt(s.toString());
                } else {
                    tokenAmount = 0;
                }

                // The error text shows appConfig.minCoinAmount and the balance as the allowed
                // range.
                if (tokenAmount < 100 || tokenAmount > pendingResultCode) {
                    tokenAmountLayout.setError(ProfileActivity.this.getString(R.string.error_min_and_max_coin_amount, appConfig.minCoinAmount + "",  pendingResultCode + ""));
                } else {
                    tokenAmountLayout.setError("");
                }
                validateInputs();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        checkShebaButton = (Button) findViewById(R.id.btn_checkShebaNumber);
        // The button starts green only when the stored details already pass the same two checks
        // saveShebaInfo applies. Otherwise the layout's own background stays until a save attempt.
        if (G.OBJECT_ID_PATTERN.matcher(shebaNumber).matches() && !shebaOwnerName.equals("")) {
            checkShebaButton.setBackgroundResource(R.drawable.bg_green_gradient_button);
        }

        userNameText = findViewById(R.id.txt_userName);
        userNameText.setText(getLocalizedString(G.appContext, (R.string.games_activity_welcome_text)) + " " + userName);

        ((ImageView) findViewById(R.id.img_checkShebaNumber)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the save on the shebaNumber and shebaOwnerName fields, which hold the
                // last accepted values rather than the live text.
                saveShebaInfo(ProfileActivity.this);
            }
        });


        ((ImageView) findViewById(R.id.img_changeUserName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Change Username (max 20 characters)");

                // The Persian title replaces the English one only when the language setting equals
                // fa exactly.
                if (AppSettings.language.equals("fa")) {
                    builder.setTitle("تغییر نام کاربری (حداکثر20 کاراکتر)");
                }
                LinearLayout layout = new LinearLayout(ProfileActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(100, 60, 100, 0);
                final EditText input = new EditText(ProfileActivity.this);

                input.setText(userName);
                input.setTextSize(14);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                input.requestFocus();
                // The length filter caps typed text at 20 characters, matching the limit named in
                // the title.
                input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
                input.setLayoutParams(layoutParams);
                layout.addView(input);

                builder.setView(layout);
                // ConfirmUsernameListener receives this activity and the input field, and it
                // handles the confirmed name.
                builder.setPositiveButton(getResources().getString((R.string.btn_confirm)), new ConfirmUsernameListener(ProfileActivity.this, input));
                builder.setNegativeButton(getResources().getString((R.string.btn_cancel)), new DialogDismissListener());

                // The soft input mode is set between create() and show(), so the keyboard opens
                // together with the dialog.
                AlertDialog dialog = builder.create();
                //noinspection ConstantConditions
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
            }
        });

        findViewById(R.id.img_copyToClipboard).setOnClickListener(new CopyToClipboardListener());

        TextView refCodeText = findViewById(R.id.txt_referralCode);


        // The referral code shown is the inherited userId.
        refCodeText.setText(getLocalizedString(currentActivity, (R.string.activity_profile_your_referral_code_txt)) + " " + userId + " ");

        tokenCountText = findViewById(R.id.txt_tokenCount);
        // The balance shown is the inherited pendingResultCode, which is also the upper bound for
        // the token amount.
        tokenCountText.setText(pendingResultCode + "");

        ((TextView) findViewById(R.id.txt_coinHints)).setText(getString(R.string.activity_profile_referral_hint_txt, appConfig.minCoinAmount + "", appConfig.referralReward + ""));


        ((Button) findViewById(R.id.btn_showAllSpentTokes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BaseActivity.currentActivity, TokenSpentDetailsActivity.class);
                startActivity(i);
            }
        });



        ((Button) findViewById(R.id.btn_tokenDistributionDetail)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BaseActivity.currentActivity, TokenDistributionDetailActivity.class);
                startActivity(i);
            }
        });

        spendTokensProgress = findViewById(R.id.progress_spendTokens);

        // Runs only after every view that validateInputs reads has been assigned. It is needed
        // because the initial setText calls ran before any watcher was attached.
        validateInputs();
    }

    public final void sendRequest(String url, Map<String, String> params) {
        // The task entry picks which progress bar to show, and a map with any other task shows
        // none.
        if (params.get("task") == "updateUserName") {
            changeUserNameProgress.setVisibility(View.VISIBLE);
        }
        if (params.get("task") == "spendTokens") {
            spendTokensProgress.setVisibility(View.VISIBLE);
        }
        // Both callbacks receive the same activity and parameter map, so each can tell which task
        // the request belonged to.
        @SuppressWarnings("unchecked")
        PostRequest postRequest = new PostRequest(url,
                new ProfileUpdateCallback(this, params), new ProfileTaskFailureListener(this, params), params);
        // A new request queue is built on each call, using a HurlStack whose socket factory comes
        // from SocketFactoryProvider.
        RequestQueue queue = Volley.newRequestQueue(this,
                new HurlStack(null, SocketFactoryProvider.get(this)));
        // With zero retries the request makes a single attempt, which times out after the
        // inherited requestTimeoutMs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    /**
     * Static, so it works on the given activity's fields rather than on this. Both checks always
     * run, so a bad number with an empty owner name shows two toasts and turns the button red.
     */
    public static void saveShebaInfo(ProfileActivity that) {
        boolean isValid = true;
        if (!G.OBJECT_ID_PATTERN.matcher(that.shebaNumber).matches()) {
            that.checkShebaButton.setBackgroundResource(R.drawable.bg_red_gradient_button);
            Toast.makeText(that, getLocalizedString(currentActivity, (R.string.error_profile_activity_not_valid_sheba_number)), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        if (that.shebaOwnerName.equals("")) {
            that.checkShebaButton.setBackgroundResource(R.drawable.bg_red_gradient_button);
            Toast.makeText(that, getLocalizedString(currentActivity, (R.string.error_profile_activity_not_valid_sheba_owner_name)), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        if (isValid) {
            // commit() writes the preferences synchronously. AppSettings is updated as well,
            // because onCreate reloads both fields from it.
            prefsEditor.putString("RefUserShebaNumber", that.shebaNumber);
            prefsEditor.putString("RefShebaOwnerName", that.shebaOwnerName);
            prefsEditor.commit();
            AppSettings.userShebaNumber = that.shebaNumber;
            AppSettings.shebaOwnerName = that.shebaOwnerName;
            that.checkShebaButton.setBackgroundResource(R.drawable.bg_green_gradient_button);
        }
    }

    /**
     * Recomputes every flag from the live text instead of trusting the watcher flags. For example,
     * with minCoinAmount 100 and a balance of 120, the text 150 fails the upper bound, so the
     * button turns gray even when both sheba fields are valid.
     */
    public final boolean validateInputs() {
        boolean valid = true;

        // A sheba number is exactly 24 characters long
        shebaNumberValid = shebaNumberInput.getText().toString().length() == 24;
        shebaOwnerNameValid = !shebaOwnerNameInput.getText().toString().equals("");

        // This local variable shadows the tokenAmount field, so validation never changes the
        // amount that gets sent.
        int tokenAmount = 0;
        if (tokenAmountInput.getText().toString().length() > 0) {
            tokenAmount = Integer.parseInt(tokenAmountInput.getText().toString());
        }
        boolean tokenAmountValid = (tokenAmount >= appConfig.minCoinAmount && tokenAmount <= pendingResultCode);

        if (!shebaNumberValid || !shebaOwnerNameValid || !tokenAmountValid) {
            valid = false;
        }

        if (valid) {
            claimCoinsButton.setBackground(androidx.core.content.ContextCompat.getDrawable(ProfileActivity.this, R.drawable.bg_green_gradient_button));
        } else {
            claimCoinsButton.setBackground(androidx.core.content.ContextCompat.getDrawable(ProfileActivity.this, R.drawable.bg_gray_gradient_button));
        }
        return valid;
    }
}
