/*
 * Shows a donation dialog whose radio buttons act as one exclusive choice, and turns the chosen
 * button's tag into a donation page opened through an ACTION_VIEW intent. showDonationDialog
 * inflates the layout and calls bindRadioButtons, which fills the shared radioButtons list and
 * wires the go button. That button reads the list and calls openPaypal, which logs an analytics
 * event and builds the URL.
 */
package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.logging.AnalyticsTracker;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DonationManager {

	ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	Context context;

	AnalyticsTracker analytics = new AnalyticsTracker("DonateActivity");

	public DonationManager(Context context) {
		super();
		this.context = context;
	}

	public void openBuyActivity()
	{
		Intent intent = new Intent(context.getApplicationContext(), BuyActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Unchecks every bound button, then checks the clicked one, so at most one stays checked
	 * without a RadioGroup; it is attached only to bound RadioButtons, which makes the cast hold.
	 */
	View.OnClickListener radioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for(RadioButton btn : radioButtons) {
				btn.setChecked(false);
			}
			RadioButton btn = (RadioButton) v;
			btn.setChecked(true);
		}
	};



	public void bindRadioButtons(View root, int ...viewIds) {
		if (root == null) return;
		// Clearing first makes a later call replace the earlier buttons; ids not found under root
		// are skipped.
		radioButtons.clear();

		// search radio buttons
		for(int idRes : viewIds) {
			RadioButton btn = (RadioButton) root.findViewById(idRes);
			if(btn != null) {
				radioButtons.add(btn);
				btn.setOnClickListener(radioClickListener);
			}
		}

		// root must contain R.id.btn_start_donation, since the listener is set without a null
		// check.
		View btnGo = root.findViewById(R.id.btn_start_donation);
		btnGo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String tag = "free";
				// check checked button and get amount
				for(RadioButton rb : radioButtons) if(rb.isChecked()) {
					tag = rb.getTag().toString();
				}

				openPaypal(tag);
			}
		});
	}


	void openPaypal(String amount) {
		analytics.trackEvent("donate", "amount=" + (amount == null ? "free" : amount), "");

		// donate
		String notify_url = PreferenceHelper.getString(context, "notifyurl", null);
		if(!AppConfig.verboseErrors) Toast.makeText(context, "notify_url="+(notify_url==null?"(null)":notify_url), Toast.LENGTH_SHORT).show();
		// A null or "free" amount leaves out the amount parameter; any other tag is appended as is
		// plus "%2e00", the encoded ".00", so tag "10" gives "&amount=10%2e00". notify_url is
		// added only when the preference is set.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business="+urlEncode("donations@studio.example")+"&lc=FR&item_name="+urlEncode("example-studio")+"&item_number="+urlEncode("everstream-movies:")+urlEncode(DeviceUtils.getDeviceId(context))+ (amount != null && !amount.equals("free") ? "&amount="+amount+"%2e00" : "") + (notify_url==null ? "" : "&notify_url="+urlEncode(notify_url)) + "&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));  
		context.startActivity(i);
	}
	String urlEncode(String str) {
		try {
			// Every Java platform must support UTF-8, so the empty-string fallback is not reached
			// in practice.
			return URLEncoder.encode(str, "utf-8");
		} catch(UnsupportedEncodingException e) {
		}
		return "";
	}


	public void showDonationDialog()
	{
		// track
		analytics.trackScreen();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the donation layout
		final View view = inflater.inflate(R.layout.fragment_donation, null);
		bindRadioButtons(view, R.id.btn_d_3, R.id.btn_d_5, R.id.btn_d_10, R.id.btn_d_20, R.id.btn_d_30, R.id.btn_d_50, R.id.btn_d_100, R.id.btn_d_other);

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setView(view)
		.setCancelable(true);
		builder.show();


		// update learned_v12 counter
		int learnedCount = PreferenceHelper.getInt(context, "learned_v12", 0);
		if(learnedCount == 0 || learnedCount == 2) {
			PreferenceHelper.putInt(context, "learned_v12", ++learnedCount);
		}
	}
}
