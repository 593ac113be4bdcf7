/*
 * Shows the terms screen that must be accepted before MainActivity opens. The agreement flag
 * starts true in onCreate, and tapping the check image or its layout flips it along with the image
 * and the button label. The start button stores acceptedTerms in SharedPreferences and replaces
 * this screen with MainActivity when the flag is set, or shows a toast otherwise. The agreement
 * sentence is built from spans whose link parts open the Terms of Service or Privacy Policy
 * screens.
 */
package com.zenromex.eyedoctortrainer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class WelcomeActivity extends Activity {
	private SharedPreferences prefs;
	/**
	 * Set true in onCreate and flipped by toggleAgreement; startApp proceeds only when it is true.
	 */
	boolean agreedToTerms;

	// Method toggles ToS agreement.
	public void toggleAgreement() {
		// Keeps the check image and the start button's text in step with the flag.
		if (agreedToTerms) {
			agreedToTerms = false;
			((ImageView) this.findViewById(R.id.welcomeAgreeTosImage))
					.setImageResource(R.drawable.ic_unchecked_black);
			((TextView) this.findViewById(R.id.welcomeStartUse))
					.setText("No, I don't agree");
		} else {
			agreedToTerms = true;
			((ImageView) this.findViewById(R.id.welcomeAgreeTosImage))
					.setImageResource(R.drawable.ic_checked_black);
			((TextView) this.findViewById(R.id.welcomeStartUse))
					.setText("Start using Eye Doctor Trainer");
		}
	}

	public void startApp() {
		if (agreedToTerms) {
			// commit() writes synchronously, so the flag is stored before this activity finishes.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("acceptedTerms", true);
			editor.commit();

			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			// finish() removes this screen, so back from MainActivity does not return to it.
			finish();
		} else {
			Toast.makeText(
					getApplicationContext(),
					"To use Eye Doctor Trainer you have to agree (\u2714) with Terms of Service and Privacy Policy",
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		prefs = getSharedPreferences("EyeDoctorTrainer", MODE_PRIVATE);
		
		agreedToTerms = true;
		this.findViewById(R.id.welcomeAgreeTosImage)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						toggleAgreement();
					}
				});

		this.findViewById(R.id.welcomeAgreeTosLayout)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						toggleAgreement();
					}
				});
		
		this.findViewById(R.id.welcomeStartUse)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						startApp();
					}
				});

		// setText starts the sentence and each append adds a part, so the order of appends is the
		// order shown.
		TextView welcomeAgreeTos = (TextView) this.findViewById(R.id.welcomeAgreeTos);
		// Add clickable ToS and Privacy Policy hyperlinks to the TextView
		welcomeAgreeTos.setText(new SpannableString("I agree to the "));
		// ToS
		Spannable tosSpan = new SpannableString("Terms of Service");
		// Both spans cover the whole link text; SPAN_EXCLUSIVE_EXCLUSIVE keeps them from spreading
		// over text inserted at either edge.
		tosSpan.setSpan(new PolicyLinkSpan(1), 0, tosSpan.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tosSpan.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.blue)), 0, tosSpan.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		welcomeAgreeTos.append(tosSpan);

		welcomeAgreeTos.append(new SpannableString(" and "));

		// Privacy Policy
		Spannable pPolicySpan = new SpannableString("Privacy Policy");
		pPolicySpan.setSpan(new PolicyLinkSpan(2), 0, pPolicySpan.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pPolicySpan.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.blue)), 0, pPolicySpan.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		welcomeAgreeTos.append(pPolicySpan);

		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
		welcomeAgreeTos.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * An inner, non-static class, so onClick can call the activity's startActivity and
	 * getApplicationContext.
	 */
	public class PolicyLinkSpan extends ClickableSpan {
		int linkType;

		public PolicyLinkSpan(int type) {
			linkType = type;
		}

		@Override
		public void onClick(View widget) {
			Intent intent;
			// 1 opens the Terms of Service; any other type opens the Privacy Policy.
			if (linkType == 1) {
				// ToS
				intent = new Intent(getApplicationContext(),
						TermsOfServiceActivity.class);
			} else {
				// Privacy Policy
				intent = new Intent(getApplicationContext(),
						PrivacyPolicyActivity.class);
			}
			startActivity(intent);
		}
	}
}
