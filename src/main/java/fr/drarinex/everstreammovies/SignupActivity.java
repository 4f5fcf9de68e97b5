/*
 * Creates an account from an email and a password typed twice. signup checks the input, disables
 * the button, shows a progress dialog and sends the email with the Base64 form of the password to
 * the API. The result is handled back on the main looper: on success it stores the logged-in state
 * and opens the main screen, and on failure it shows a dialog and re-enables the button. The email
 * field carries the submitted address from the request to the success handler.
 */
package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.network.ApiRequest;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

public class SignupActivity extends AppCompatActivity
{
  @InjectView(R.id.input_email) EditText _emailText;
  @InjectView(R.id.input_password) EditText _passwordText;
  @InjectView(R.id.input_reEnterPassword) EditText _reEnterPasswordText;
  @InjectView(R.id.btn_signup) Button _signupButton;
  @InjectView(R.id.link_login) TextView _loginLink;

  String email;

  public void signup()
  {
    Log.d("SignupActivity", "Signup");

    if (!validateInput()) {
      return;
    }

    // Enabled again only in onSignupFailure, so further taps cannot start a second request while
    // one is pending, and after success the activity finishes.
    _signupButton.setEnabled(false);

    final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this,
      R.style.AppTheme_Dark_Dialog);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("Creating Account...");
    progressDialog.show();

    email = _emailText.getText().toString();
    String password = _passwordText.getText().toString();

    // getBytes uses the platform default charset, and NO_WRAP keeps the encoded text on one line.
    // For example, "abc" becomes "YWJj".
    byte[] passwordData = password.getBytes();

    String passwordBase64 = Base64.encodeToString(passwordData, Base64.NO_WRAP);

    new ApiClient(null).register(email, passwordBase64, new ApiRequest.ActionListener()
    {
      @Override
      public void onSuccess()
      {
        // The code does not rely on the thread the callback arrives on; dialog and navigation work
        // is posted to the main looper.
        new Handler(getMainLooper()).post(new Runnable()
        {
          @Override
          public void run()
          {
            onSignupSuccess();
            progressDialog.dismiss();
          }
        });
      }

      @Override
      public void onFailure()
      {
        new Handler(getMainLooper()).post(new Runnable() {
          @Override
          public void run()
          {
            progressDialog.dismiss();
            onSignupFailure();
          }
        });
      }
    });
  }


  public void onSignupSuccess()
  {
    Toast.makeText(getApplicationContext(), "Vous êtes connectés !", Toast.LENGTH_LONG).show();
    setResult(RESULT_OK, null);

    // Stores "logged" as 1 along with the submitted email, which AppConfig.getSavedEmail reads
    // back later.
    PreferenceHelper.putInt(getApplication(), "logged", 1);
    PreferenceHelper.putString(getApplication(), "email", email);

    Intent intent = new Intent(SignupActivity.this, MainActivity.class);

    startActivity(intent);
    finish();
    // Called after finish so the given animations play for this screen's exit and the main
    // screen's entry.
    overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
  }

  public void onSignupFailure()
  {
    new AlertDialog.Builder(SignupActivity.this, R.style.AppTheme_Dark_Dialog)
      .setTitle("Echec de création du compte")
      .setMessage("Pour vous connecter à un compte existant, utiliser la page de Login.\n")
      .create()
      .show();

    _signupButton.setEnabled(true);
  }

  public boolean validateInput()
  {
    boolean valid = true;

    String email = _emailText.getText().toString();
    String password = _passwordText.getText().toString();
    String reEnterPassword = _reEnterPasswordText.getText().toString();

    if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      _emailText.setError("enter a valid email address");
      _emailText.requestFocus();
      valid = false;
    } else {
      _emailText.setError(null);

      // Only the length is checked, allowing 1 to 20 characters; the characters themselves are
      // not.
      if (password.isEmpty() || password.length() > 20) {
        _passwordText.setError("between 1 and 20 alphanumeric characters");
        _passwordText.requestFocus();
        valid = false;
      } else {
        _passwordText.setError(null);

        if (!password.equals(reEnterPassword)) {
          _reEnterPasswordText.setError("Password Do not match");
          _reEnterPasswordText.requestFocus();
          valid = false;
        } else
          _reEnterPasswordText.setError(null);
      }
    }
    return valid;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signup);
    ButterKnife.inject(this);

    _signupButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        signup();
      }
    });

    _loginLink.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Switches to the login screen, passing the backend URL from AppConfig.buildUrl, this
        // device's id and the version label; the two numeric arguments are passed unchanged.
        LoginActivity.start(SignupActivity.this,12,AppConfig.buildUrl("/EverStream/"),DeviceUtils.getDeviceId(SignupActivity.this),AppConfig.getVersionLabel(),37);
        finish();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
      }
    });
  }
}
