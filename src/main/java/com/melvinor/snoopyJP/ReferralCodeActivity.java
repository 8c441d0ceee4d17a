package com.melvinor.snoopyJP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/** 
 * This class is used to get the referral code from the user.
 */
public class ReferralCodeActivity extends Activity implements View.OnClickListener {
	Button submitButton;

	/** 
	 * This function is called when a button is pressed.
	 * 
	 *@param view The pressed view
	 */
	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			
			EditText editText = (EditText)findViewById(R.id.EditTextReferral);
			String referralCode = editText.getText().toString();
			
			// getText().toString() is never null, so an empty string is the only input rejected.
			if(referralCode != null && !referralCode.equals("")){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("REFERRAL_STRING",referralCode);
				setResult(RESULT_OK,returnIntent);  
				finish();
			}else{
				Toast.makeText(this,"Please enter valid charecters",Toast.LENGTH_LONG).show();
			}
			
		
		} else // if it is the back button
		{
			// Finishes without setResult, so the caller receives RESULT_CANCELED by default.
			finish();
		}
	}

	/** 
	 * This function is the entry point for the activity class. It is called at the 
	 * start of the activity.
	 * 
	 *@param savedInstanceState the previously saved state of the activity or NULL
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral_code);
		submitButton = (Button) findViewById(R.id.btnreferral);
		submitButton.setOnClickListener(this);
		Button backButton = (Button) findViewById(R.id.btnback);
		backButton.setOnClickListener(this);
	}

}
