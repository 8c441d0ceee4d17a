package com.melvinor.snoopyJP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/** 
 * This activity is used to search by nickname.
 */
public class SearchNicknameActivity extends Activity implements View.OnClickListener {
	Button submitButton;

	/** 
	 * This function is called when a button is pressed.
	 * 
	 *@param view the pressed view
	 */
	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			
			EditText editText = (EditText)findViewById(R.id.EditTextReferral);
			String nickname = editText.getText().toString();
			// Accepts 1 to 8 characters, but rejects exactly 8 that are all digits, for example
			// "12345678".
			if(nickname != null && !nickname.equals("") && nickname.length()<=8 && !(nickname.length()==8 && nickname.matches("^[0-9]*$"))){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("REFERRAL_STRING",nickname);
				setResult(RESULT_OK,returnIntent);  
				finish();
			}else {
				Toast.makeText(this,"正しい文字を入力してください",Toast.LENGTH_LONG).show();
			}				
		
		} else // if it is the back button
		{
			// Cancelling explicitly returns no data intent.
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}

	/** 
	 * This function is called at the start of this activity.
	 * 
	 *@param savedInstanceState the saved instance state of the activity or NULL
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_nickname);
		submitButton = (Button) findViewById(R.id.btnreferral);
		submitButton.setOnClickListener(this);
		Button backButton = (Button) findViewById(R.id.btnback);
		backButton.setOnClickListener(this);
		EditText et = (EditText)findViewById(R.id.EditTextReferral);
		// This filter replaces any filters already set from the layout.
		et.setFilters(new InputFilter[]{new NicknameInputFilter(this)});
	}

}
