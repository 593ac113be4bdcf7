/*
 * Reuses the About screen's single TextView with the terms text; the welcome screen's first link
 * opens it, and the tests check that it begins with Terms of Service.
 */
package com.zenromex.eyedoctortrainer;

/**
 * Shows the terms of service.
 */
public class TermsOfServiceActivity extends AboutActivity {
	@Override
	protected String getText() {
		return "Terms of Service\n\nEye Doctor Trainer offers eye exercises and a simple eye test. "
				+ "It is no medical device and gives no diagnosis: it does not replace a visit to your "
				+ "eye doctor. Take your glasses or lenses off before each training or eye test. If "
				+ "you feel any problem during a training, stop it and consult your doctor. You use "
				+ "the app at your own risk.";
	}
}
