/*
 * Presents the login form, validates it, sends the credentials through ApiClient and, on success,
 * records the logged-in state and opens MainActivity. Network callbacks are posted back to the
 * main looper before any dialog or view is touched. A separate AuthClient, built from the intent
 * extras written by start, serves only the forgot-password request. Back moves the whole task to
 * the background, so the screen can be left only by logging in or by following the signup link.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.network.ApiRequest.ActionListener;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;
import fr.drarinex.login.AuthClient;

public class LoginActivity extends AppCompatActivity {
    @InjectView(R.id.input_email) EditText _emailText;
    @InjectView(R.id.input_password) EditText _passwordText;
    @InjectView(R.id.btn_login) Button _loginButton;
    @InjectView(R.id.link_signup) TextView _signupLink;

    AuthClient loginSession;
    String email;
    String password;

    /**
     * Extra keys shared by start and onCreate; the version code travels as a string.
     */
    static String EXTRA_URL="url";
    static String extraDevice="device";
    static String extraVersionName="vname";
    static String extraVersionCode="vcode";


    static public void start(Activity activity, int requestCode, String url,
                      String device, String versionName, int versionCode)
    {
        Intent intent=new Intent(activity, LoginActivity.class);

        intent.putExtra(LoginActivity.EXTRA_URL, url);
        intent.putExtra(LoginActivity.extraDevice, device);
        intent.putExtra(LoginActivity.extraVersionName, versionName);
        // The int is sent as text (42 becomes the string 42) because onCreate reads every extra
        // with getStringExtra.
        intent.putExtra(LoginActivity.extraVersionCode, "" + versionCode);


        activity.startActivityForResult(intent, requestCode);

    }



    /**
     * For callbacks that may arrive off the main thread: this posts to the main looper, since
     * showAlert builds a dialog directly and needs to run there.
     */
    private void showMessageOnUi(final String message) {

        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showAlert(message);
            }
        });
    }

    private void showAlert(String s) {
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(s)
                .create().show();
    }


    /**
     * Flow: hide the keyboard, stop on invalid input, disable the button to block repeated
     * submissions, show a progress dialog, then call login. The button is re-enabled only in
     * onLoginFailure; on success the activity finishes.
     */
    public void attemptLogin() {
        Log.d("LoginActivity", "Login");

        hideKeyboard();

        if (!validateForm()) {
            return;
        }

        _loginButton.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this,
                R.style.AppTheme_Login_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Autentification...");
        progressDialog.show();

        // Stored in fields so that onLoginSuccess can save the email after the asynchronous reply.
        email = _emailText.getText().toString();
        password = _passwordText.getText().toString();

        ApiClient apiClient=new ApiClient(null);

        // The password is sent Base64-encoded with NO_WRAP, so no line breaks are inserted;
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] passwordBytes=password.getBytes();
        apiClient.login(
                        email,
                        android.util.Base64.encodeToString(passwordBytes, android.util.Base64.NO_WRAP),
                        new ActionListener() {
                            @Override
                            public void onSuccess() {
                                // Both outcomes move to the main looper because they dismiss the
                                // dialog and touch views.
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onLoginSuccess();
                                        progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        onLoginFailure();
                                    }
                                });
                            }
                        }
        );
    }

    void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // getCurrentFocus is null when no view holds focus; there is then no window token to pass
        // and no keyboard to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }



    public void onLoginSuccess() {
        // The result reaches whichever activity launched this one with startActivityForResult, for
        // example through start.
        setResult(RESULT_OK, null);

        // logged = 1 is the counterpart of the 0 written by AboutActivity.onLogoutClick.
        PreferenceHelper.putInt(getApplication(), "logged", 1);
        PreferenceHelper.putString(getApplication(), "email", email);

        Toast.makeText(getApplicationContext(), "Vous êtes connectés !", Toast.LENGTH_LONG).show();

        startActivity(new Intent(this, MainActivity.class));
        this.finish();

        // Called after finish so that the slide animation applies to the switch to MainActivity.
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    public void onLoginFailure() {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("Echec de connexion")
                .setMessage("Vérifiez votre email et votre mot de passe.\n\n" +
                        "Si vous n'avez pas de compte utilisez la page création de compte !" +
                        "\n\nSi vous avez oublié votre mote de passe, cliquez sur le lien Mot de passe oublié")
                .create().show();

        _loginButton.setEnabled(true);
    }

    /**
     * Checks the email first and the password only if the email passes, so only one error shows at
     * a time. With both fields empty, only the email error appears and the email field takes
     * focus.
     */
    public boolean validateForm() {
        boolean valid = false;
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        // An empty email or one that does not match Patterns.EMAIL_ADDRESS counts as invalid; the
        // only password rule is that it is not empty, with no length check.
        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("enter a valid email address");
            _emailText.requestFocus();
        } else {
            _emailText.setError(null);

            if (password.isEmpty()) {
                _passwordText.setError("invalid password");
                _passwordText.requestFocus();
            } else {
                _passwordText.setError(null);
                valid = true;
            }
        }

        return valid;
    }



    @Override
    public void onBackPressed() {
        // Send the task to the background instead of leaving the login screen
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.inject(this);

        // Built from the extras set by start; a missing extra arrives as null.
        loginSession=new AuthClient(getIntent().getStringExtra(EXTRA_URL),
                getIntent().getStringExtra(extraDevice),
                getIntent().getStringExtra(extraVersionName),
                getIntent().getStringExtra(extraVersionCode)
        );

        // Only the forgot-password callbacks act, and the others are empty. The success callback
        // calls showAlert directly, while the error goes through showMessageOnUi.
        loginSession.setListener(new AuthClient.LoginCallback() {
                                     @Override
                                     public void onRegisterSuccess() {
                                     }
                                     @Override
                                     public void onRegisterError(int result) {
                                     }
                                     @Override
                                     public void onLoginSuccess() {
                                     }
                                     @Override
                                     public void onLoginError(int result) {
                                    }
                                     @Override
                                     public void onForgotPasswordSent() {
                                        showAlert("Un email de réinitialisation du mot de passe à été envoyé à l'adresse indiquée");
                                    }
                                     @Override
                                     public void onForgotPasswordError(int result) {
                                         showMessageOnUi("Echec de réinitialisation du mot de passe, veuillez ré-essayer dans quelques instants.");
                                    }
                                 }
        );


        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Signup activity
                Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                // finish removes the login screen, so pressing back from signup does not return
                // here.
                finish();
            }
        });
    }

    @OnClick(R.id.link_forgot_password)
    public void onForgotPasswordClick(View v){
        String emailValue;
        emailValue=_emailText.getText().toString();
        // Uses the same email rule as validateForm. The reset request is sent only for a
        // well-formed address, and the outcome arrives through the AuthClient listener set in
        // onCreate.
        if (emailValue.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(emailValue).matches()) {
            _emailText.setError("Veuillez saisir un email valide !\"");
            return ;
        }
        _emailText.setError(null);

        loginSession.requestPasswordReset(emailValue);
    }
}
