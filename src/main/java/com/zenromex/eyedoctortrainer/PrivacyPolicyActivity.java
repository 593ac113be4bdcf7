/*
 * Reuses the About screen's single TextView with the privacy text; the welcome screen's second
 * link opens it.
 */
package com.zenromex.eyedoctortrainer;

/**
 * Shows the privacy policy.
 */
public class PrivacyPolicyActivity extends AboutActivity {
	@Override
	protected String getText() {
		return "Privacy Policy\n\nYour training and eye test results stay in the app's own database "
				+ "on this device. When you open the statistics with a network connection, the values "
				+ "of your charts are sent to the chart service that draws them. Feedback that you "
				+ "choose to send goes through your own mail app.";
	}
}
