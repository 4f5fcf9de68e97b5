/*
 * Sends login, registration and password-reset requests as HTTP GETs with query parameters, and
 * passes the HTTP status back through a LoginCallback. Each public request method starts a new
 * AsyncTask: doInBackground builds the URL from the shared baseUrl and calls sendRequest, which
 * adds the device and version headers and returns the status code. onPostExecute then runs on the
 * main thread and maps that code to one callback method. Because the tasks are inner classes, they
 * read baseUrl and the current listener from the enclosing client at run time.
 */
package fr.drarinex.login;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AuthClient {

	/**
	 * Returned by sendRequest when no response code could be read, and handed to the callbacks for
	 * any status that is not otherwise mapped.
	 */
	public static int ERROR_UNKNOWN = -1;

	public static int STATUS_SUCCESS = 0;
	public static int STATUS_FORBIDDEN = 1;
	public static int STATUS_OTHER = 2;
	public static int STATUS_NOT_FOUND = 3;

	public interface LoginCallback {
		void onLoginSuccess();
		void onLoginError(int status);
		void onRegisterSuccess();
		void onRegisterError(int status);
		void onForgotPasswordSent();
		void onForgotPasswordError(int status);
	}

	class LoginTask extends AsyncTask<Credentials, Void, Integer> {

		@Override
		protected Integer doInBackground(Credentials... credentials) {
			return performRequest(credentials);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected void handleResult(Integer result) {
			if (listener != null) {
				// 403 maps to STATUS_FORBIDDEN and 200 maps to success. Every other value,
				// including the -1 from a failed connection, reaches onLoginError as
				// ERROR_UNKNOWN.
				switch (result) {
					case HttpURLConnection.HTTP_FORBIDDEN:
						listener.onLoginError(STATUS_FORBIDDEN);
						break;
					case HttpURLConnection.HTTP_OK:
						listener.onLoginSuccess();
						break;
					default:
						listener.onLoginError(ERROR_UNKNOWN);
						break;
				}
			}
		}

		protected Integer performRequest(Credentials... params) {
			String url = baseUrl + "login/?" +
					"email=" + encode(params[0].email) + "&" +
					"password=" + encode(params[0].password);

			return sendRequest(url);
		}
	}

	class ForgotPasswordTask extends AsyncTask<Credentials, Void, Integer> {

		@Override
		protected Integer doInBackground(Credentials... credentials) {
			return performRequest(credentials);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}
		protected void handleResult(Integer result) {
			if (listener != null) {
				switch (result) {
					// 403 and 404 both report STATUS_NOT_FOUND, so the caller cannot tell the two
					// apart.
					case HttpURLConnection.HTTP_FORBIDDEN:
					case HttpURLConnection.HTTP_NOT_FOUND:
						listener.onForgotPasswordError(STATUS_NOT_FOUND);
						break;
					case HttpURLConnection.HTTP_OK:
						listener.onForgotPasswordSent();
						break;
					default:
						listener.onForgotPasswordError(ERROR_UNKNOWN);
						break;
				}
			}
		}

		protected Integer performRequest(Credentials... params) {
			// Sends only the email; the null password in the Credentials is never read.
			String url = baseUrl + "ForgotPassword/?" +
					"email=" + encode(params[0].email);

			return sendRequest(url);
		}
	}

	class RegisterTask extends AsyncTask<Credentials, Void, Integer> {

		@Override
		protected Integer doInBackground(Credentials... credentials) {
			return performRequest(credentials);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected void handleResult(Integer result) {
			if (listener != null) {
				switch (result) {
					case HttpURLConnection.HTTP_FORBIDDEN:
						listener.onRegisterError(STATUS_FORBIDDEN);
						break;
					case HttpURLConnection.HTTP_OK:
						listener.onRegisterSuccess();
						break;
					default:
						listener.onRegisterError(ERROR_UNKNOWN);
						break;
				}
			}
		}

		protected Integer performRequest(Credentials... params) {
			String url = baseUrl + "register/?" +
					"email=" + encode(params[0].email) + "&" +
					"password=" + encode(params[0].password);

			return sendRequest(url);
		}
	}

	/**
	 * Concatenated directly before the endpoint path, so it must end with a separator for the URLs
	 * to form.
	 */
	String baseUrl = null;
    String deviceUnid;
    String versionName;
    String versionCode;
	AuthClient.LoginCallback listener = null;

	public AuthClient(String baseUrl, String deviceUnid, String versionName, String versionCode) {
		this.baseUrl = baseUrl;
        this.deviceUnid = deviceUnid;
        this.versionName = versionName;
        this.versionCode = versionCode;
	}

	// URL-encodes a query parameter value
	private static String encode(String value) {
		// A null value comes back as null, which the string concatenation in the callers turns
		// into the text "null".
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private int sendRequest(String url) {
		HttpURLConnection urlConnection = null;
		int status = ERROR_UNKNOWN;
		try {
			URL requestedUrl = new URL(url);
			urlConnection = (HttpURLConnection) requestedUrl.openConnection();
            urlConnection.addRequestProperty("deviceunid", deviceUnid);
            urlConnection.addRequestProperty("versionname", versionName);
            urlConnection.addRequestProperty("versioncode", versionCode);
			// getResponseCode is what actually sends the request. Any exception, such as a
			// malformed URL or an I/O failure, leaves status at ERROR_UNKNOWN.
			status = urlConnection.getResponseCode();
		} catch (Exception e) {
			//Nothing to do, status is already set to unknown error
		} finally {
			if (urlConnection != null) {
				// Runs on both success and failure, so the connection is released even when the
				// status could not be read.
				urlConnection.disconnect();
			}
		}

		return status;
	}

	public void setListener(AuthClient.LoginCallback listener) {
		this.listener = listener;
	}

	public void requestPasswordReset(String email) {
		// A fresh task is created for every call, because an AsyncTask instance can be executed
		// only once.
		new ForgotPasswordTask().execute(new Credentials(email, null));
	}

	public void login(String email, String password) {
		new LoginTask().execute(new Credentials(email, password));
	}

	public void register(String email, String password) {
		new RegisterTask().execute(new Credentials(email, password));
	}

	public class Credentials {
		public String email;
		public String password;

		public Credentials(String email, String password) {
			this.email = email;
			this.password = password;
		}
	}
}
