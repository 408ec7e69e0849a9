/*
 * Fills three text views once in onCreate and offers a single button that replaces this screen
 * with the profile screen; nothing is refreshed while the screen stays open.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;

/**
 * Static token information screen; all values are read from appConfig and pendingResultCode when
 * it opens.
 */
public class TokenIntroductionActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_token_introduction);

        TextView currentTokenPriceText = findViewById(R.id.txt_currentTokenPrice);
        // Count and amount are passed as strings into the two placeholders of the price format
        // resource.
        currentTokenPriceText.setText(getString(R.string.activity_token_introduction_txt_token_price, String.valueOf(appConfig.tokenPriceCount), String.valueOf(appConfig.tokenPriceAmount)));

        TextView tokenCountText = findViewById(R.id.txt_tokenCount);
        // Concatenating with an empty string makes setText take a CharSequence, whereas an int
        // passed alone would be read as a string resource id.
        tokenCountText.setText(pendingResultCode + "");

        TextView referralTokenCountText = findViewById(R.id.txt_referralTokenCount);
        referralTokenCountText.setText(getString(R.string.activity_token_introduction_txt_referral_token_count, String.valueOf(appConfig.referralTokenCount), String.valueOf(appConfig.referralTokenAmount)));

        Button goToProfileButton = findViewById(R.id.btn_goToProfile);
        goToProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(currentActivity, ProfileActivity.class);
                startActivity(profileIntent);
                // Finishing removes this screen, so Back from the profile does not return here.
                finish();
            }
        });

    }
}
