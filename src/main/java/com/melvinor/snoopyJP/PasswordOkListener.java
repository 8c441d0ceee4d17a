/*
 * Reads four password fields and submits them for migration only when all are filled. Otherwise it
 * shows a toast and leaves the view open so the user can correct the input.
 */
package com.melvinor.snoopyJP;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class PasswordOkListener implements View.OnClickListener {
    final SnoopysStreetFairActivity activity;

	PasswordOkListener( SnoopysStreetFairActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		EditText editText1 = (EditText) activity.findViewById(R.id.EditTextPassword1);
		EditText editText2 = (EditText) activity.findViewById(R.id.EditTextPassword2);
		EditText editText3 = (EditText) activity.findViewById(R.id.EditTextPassword3);
		EditText editText4 = (EditText) activity.findViewById(R.id.EditTextPassword4);
		String[] src = new String[4];
		src[0] = editText1.getText().toString();
		src[1] = editText2.getText().toString();
		src[2] = editText3.getText().toString();
		src[3] = editText4.getText().toString();
		// Any empty field blocks submission; a field holding only spaces counts as filled.
		boolean emptyField = false;
		for(int si = 0 ; si < 4 ; si++ ){
			if(src[si]==null||src[si].equals("")) emptyField = true;
		}
		if( emptyField ){
			//未入力の欄がある場合
			Toast toast = Toast.makeText(activity.getApplicationContext(), "正しい文字を入力してください", Toast.LENGTH_LONG);
			toast.show();
			
		}else{
			// The password is passed on before the view is removed, the reverse of the order in
			// the cancel path.
			SnoopysStreetFairActivity.enterMigrationPassword(true, src );
			SnoopysStreetFairActivity.mainLayout.removeView(activity.migrationView);
			activity.migrationFlag = false;
		}
		
	}
}
