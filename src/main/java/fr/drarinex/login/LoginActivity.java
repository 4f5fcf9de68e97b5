/*
 * Runs a single screen that switches between login and sign-up modes by showing and hiding views,
 * and that also offers a password-reset request. The server URL, device id and version strings
 * come from Intent extras and are passed into one AuthClient, whose callback updates the screen.
 * Click handlers check the email and password, call beginRequest to show a busy overlay, record
 * userEmail and start the request. On login or registration success the activity finishes with
 * RESULT_OK and an Intent carrying "logged" and the email.
 */
package fr.drarinex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends Activity {

	/**
	 * Extra keys the starting Intent must supply. A missing extra becomes null, and a null server
	 * URL makes the request URL malformed, which ends in the ERROR_UNKNOWN path.
	 */
	static String serverUrlExtra = "serverurl";
	static String deviceExtra = "device";
	static String versionNameExtra = "versionname";
	static String versionCodeExtra = "versioncode";

	AuthClient client = null;

	/**
	 * Set just before a login or register request so finishWithResult can return the address that
	 * was submitted.
	 */
	String userEmail = null;

	private boolean isValidEmail(String email) {
		// The empty check runs before the pattern match, so an empty field is rejected without
		// using the matcher.
		if (email.isEmpty()) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private boolean hasText(String text) {
		// Only empty text is rejected, so a password made of spaces passes.
		return !text.isEmpty();
	}

	private void showView(int viewId) {
		View v = findViewById(viewId);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	private void hideView(int viewId) {
		View v = findViewById(viewId);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	private String getViewText(int viewId) {
		TextView v = (TextView)findViewById(viewId);
		if (v != null) {
			return v.getText().toString();
		}
		// A missing view reads as empty text, which then fails the email and password checks.
		return "";
	}

	private void setViewText(int viewId, String text) {
		TextView v = (TextView)findViewById(viewId);
		if (v != null) {
			v.setText(text);
		}
	}

	private void hideOverlay() {
		hideView(R.id.ui_overlay);
	}

	private void showError(final String message) {
		setViewText(R.id.ui_error, message);
		showView(R.id.ui_error);
	}

	public void beginRequest() {
		//Hide the keyboard if a view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden first so it does not cover the overlay or the error text
			// while the request runs.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		//Show busy overlay:
		showView(R.id.ui_overlay);
		//Clear error output:
		hideView(R.id.ui_error);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);

		String device = getIntent().getStringExtra(deviceExtra);
		String versionName = getIntent().getStringExtra(versionNameExtra);
		String versionCode = getIntent().getStringExtra(versionCodeExtra);
		String serverUrl = getIntent().getStringExtra(serverUrlExtra);

		//Start with empty credentials:
		setViewText(R.id.editText, "");
		setViewText(R.id.editText2, "");

		client = new AuthClient(serverUrl, device, versionName, versionCode);
		client.setListener(new AuthClient.LoginCallback() {
			@Override
			public void onLoginSuccess() {
				hideOverlay();
				hideView(R.id.ui_error);
				Toast.makeText(LoginActivity.this, "Login success", Toast.LENGTH_SHORT).show();
				finishWithResult();
			}

			@Override
			public void onLoginError(int status) {
				hideOverlay();
				// STATUS_FORBIDDEN gets the invalid-credentials message and ERROR_UNKNOWN gets the
				// connection message. The toast appends the raw number, for example "Login failed
				// :1" for a 403.
				if (status == AuthClient.ERROR_UNKNOWN) {
					setViewText(R.id.ui_error, "Pb de connexion, veuillez ré-essayer ultérieurement !");
				} else {
					setViewText(R.id.ui_error, "Email ou mot de passe invalide !");
				}
				showView(R.id.ui_error);
				Toast.makeText(LoginActivity.this, "Login failed :" + status, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRegisterSuccess() {
				hideOverlay();
				finishWithResult();
			}
			@Override
			public void onRegisterError(int status) {
				hideOverlay();
				if (status == AuthClient.ERROR_UNKNOWN) {
					setViewText(R.id.ui_error, "Pb de connexion, veuillez ré-essayer ultérieurement !");
				} else {
					setViewText(R.id.ui_error, "! Email ou mot de passe invalide !");
				}
				showView(R.id.ui_error);
			}

			@Override
			public void onForgotPasswordSent() {
				// The reset button is hidden after a successful send. No overlay is hidden here
				// because onForgotPasswordClick never calls beginRequest.
				hideView(R.id.ui_btn_pwd_forgotten);
				setViewText(R.id.ui_error, "Un email de réinitialisation du mot de passe à été envoyé à l'adresse indiquée");
				showView(R.id.ui_error);
				Toast.makeText(LoginActivity.this, "Un email de réinitialisation du mot de passe à été envoyé à l'adresse indiquée", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onForgotPasswordError(int status) {
				hideOverlay();
				// STATUS_NOT_FOUND, which covers both 403 and 404, takes the else branch.
				if (status == AuthClient.ERROR_UNKNOWN) {
					setViewText(R.id.ui_error, "Pb de connexion, veuillez ré-essayer ultérieurement !");
				} else {
					setViewText(R.id.ui_error, "! Email ou mot de passe invalide !");
				}
				showView(R.id.ui_error);
			}

			void finishWithResult() {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("logged",true);
				returnIntent.putExtra("email",userEmail);
				// Sets the result before finish so the calling activity receives RESULT_OK with
				// the "logged" flag and the email.
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
			}
		});
	}

	/**
	 * Login mode shows the login, go-to-register and forgot-password buttons, and hides the
	 * register button, its message and the go-to-login button. onToggleSignupClick reverses
	 * exactly this set.
	 */
	public void onToggleLoginClick(View view) {
		setViewText(R.id.textView, "Connexion");
		hideView(R.id.ui_t_message);
		hideView(R.id.ui_error);
		hideView(R.id.ui_btn_register);
		hideView(R.id.ui_btn_to_login);
		showView(R.id.ui_btn_login);
		showView(R.id.ui_btn_to_register);
		showView(R.id.ui_btn_pwd_forgotten);
	}

	public void onToggleSignupClick(View view) {
		setViewText(R.id.textView, "Création compte");
		hideView(R.id.ui_error);
		hideView(R.id.ui_btn_login);
		hideView(R.id.ui_btn_to_register);
		hideView(R.id.ui_btn_pwd_forgotten);
		showView(R.id.ui_btn_register);
		showView(R.id.ui_t_message);
		showView(R.id.ui_btn_to_login);
	}

	public void onLoginClick(View view) {
		String email = getViewText(R.id.editText);
		String password = getViewText(R.id.editText2);


		if (!isValidEmail(email)) {
			showError("Veuillez saisir un mail valide !");
		} else if (!hasText(password)) {
			showError("Mot de passe incorrecte !");
		} else {
			beginRequest();
			userEmail = email;
			// The password is Base64-encoded from the platform default charset using DEFAULT
			// flags, which add a trailing newline. AuthClient then URL-encodes the result again.
			client.login(email, Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
		}
	}

	public void onRegisterClick(View view) {
		String email = getViewText(R.id.editText);
		String password = getViewText(R.id.editText2);


		if (!isValidEmail(email)) {
			showError("Veuillez saisir un mail valide !");
		} else if (!hasText(password)) {
			showError("Mot de passe incorrecte !");
		} else {
			beginRequest();
			userEmail = email;
			client.register(email, Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
		}
	}

	public void onForgotPasswordClick(View view) {
		String email = getViewText(R.id.editText);

		// Only the email is checked here; the password field is ignored.
		if (!isValidEmail(email)) {
			showError("Veuillez saisir un email valide !");
		} else {
			// The old error is cleared so the result callback's message is the only one shown.
			hideView(R.id.ui_error);
			client.requestPasswordReset(email);
		}
	}

}
