/*
 * Binds the login layout's email field, password field, login button and signup link to
 * LoginActivity's fields, and routes the forgot-password link to onForgotPasswordClick. It runs
 * from ButterKnife.inject in LoginActivity.onCreate, after the layout is set.
 */
package fr.drarinex.everstreammovies;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

public class LoginActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
        View view;
        target._emailText = (EditText) finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
        target._passwordText = (EditText) finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
        target._loginButton = (Button) finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
        target._signupLink = (TextView) finder.findRequiredView(source, R.id.link_signup, "field '_signupLink'");
        // The forgot-password link is not kept in a field; only its click handler is wired. The
        // login button and signup link get their listeners in onCreate instead.
        view = finder.findRequiredView(source, R.id.link_forgot_password, "method 'onForgotPasswordClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onForgotPasswordClick(v);
            }
        });
    }

    public static void reset(LoginActivity target) {
        target._emailText = null;
        target._passwordText = null;
        target._loginButton = null;
        target._signupLink = null;
    }
}
