/*
 * Assigns SignupActivity's five view fields from source by resource id, and reset sets them back
 * to null. Every lookup is required, so a layout missing any of these ids makes inject fail, with
 * the field name in the finder's message. No listeners are attached here; the activity wires its
 * own clicks after injection.
 */
package fr.drarinex.everstreammovies;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

/** Injector for SignupActivity */
public class SignupActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SignupActivity target, Object source) {
    target._emailText = (android.widget.EditText) finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._passwordText = (android.widget.EditText) finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._reEnterPasswordText = (android.widget.EditText) finder.findRequiredView(source, R.id.input_reEnterPassword, "field '_reEnterPasswordText'");
    target._signupButton = (android.widget.Button) finder.findRequiredView(source, R.id.btn_signup, "field '_signupButton'");
    target._loginLink = (android.widget.TextView) finder.findRequiredView(source, R.id.link_login, "field '_loginLink'");
  }

  public static void reset(SignupActivity target) {
    target._emailText = null;
    target._passwordText = null;
    target._reEnterPasswordText = null;
    target._signupButton = null;
    target._loginLink = null;
  }
}
