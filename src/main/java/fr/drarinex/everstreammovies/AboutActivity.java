/*
 * Shows the about screen: the version label, two toggles saved as 0/1 integer preferences, and
 * buttons for donating, emailing support, opening the website and logging out. onCreate sets the
 * layout, injects the views through AboutActivity$$ViewInjector and then wires the optional
 * toggles. The analytics tracker built at the end of onCreate is used by onResume to record the
 * screen each time it comes forward.
 */
package fr.drarinex.everstreammovies;

import onboarding.prefs.store.flags.ShowFlags;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.logging.AnalyticsTracker;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

public class AboutActivity extends AppCompatActivity {

	/**
	 * The fields are package-private so the generated injector can assign them.
	 */
	@InjectView(R.id.tv_app_version) TextView _uiAppVersion;
	@InjectView(R.id.ui_extern_player) @Optional View _uiExternPlayer;
	@InjectView(R.id.ui_box) @Optional View _uiBoxInstall;
	@InjectView(R.id.btn_buy) View _btnBuy;
	AnalyticsTracker analytics;

	@OnClick(R.id.btn_buy)
	void onBuyClick(View view) {

		// AppConfig.showAds picks the path: a donation dialog when ads are on, the purchase screen
		// otherwise.
		DonationManager manager = new DonationManager(this);

		if( AppConfig.showAds ) {
			manager.showDonationDialog();
		}
		else {
			manager.openBuyActivity();
		}

	}

	@OnClick(R.id.btn_contact)
	void onContactClick(View view) {

		Intent intent=new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"infos@vendor.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT,"EverStream movies");
		// The body carries the device id, the saved account email and the version label so that
		// support can identify the sender.
		intent.putExtra(Intent.EXTRA_TEXT,"\nMes références:\nandroid." + DeviceUtils.getDeviceId(this)+"\nMon compte: " + AppConfig.getSavedEmail() + "\nv " + AppConfig.getVersionLabel() +  "\n\n");
		startActivity(Intent.createChooser(intent, getString(R.string.contact_mail_chooser)));

	}

	@OnClick(R.id.btn_web)
	void onGoWebClick(View view) {
		Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
		startActivity(webintent);
	}

	@OnClick(R.id.btn_logout)
	void onLogoutClick(View view) {
		// Logging out writes 0 to the logged flag and to showcase steps 0 through 5, resets two
		// ShowFlags entries, and then closes this screen.
		PreferenceHelper.putInt(getApplication(), "logged", 0);

		PreferenceHelper.putInt(getApplication(), "showcase_0", 0);
		PreferenceHelper.putInt(getApplication(), "showcase_1", 0);
		PreferenceHelper.putInt(getApplication(), "showcase_2", 0);
		PreferenceHelper.putInt(getApplication(), "showcase_3", 0);
		PreferenceHelper.putInt(getApplication(), "showcase_4", 0);
		PreferenceHelper.putInt(getApplication(), "showcase_5", 0);

		ShowFlags.reset(this, "show_3dtab");
		ShowFlags.reset(this, "show_select_link_cb");
		finish();
	}

	@Override
	@SuppressLint("SetTextI18n")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Raises learned_v12 by 2 only while it is below 2: 0 becomes 2, 1 becomes 3, and a value
		// of 2 or more is left alone.
		int iLearned = PreferenceHelper.getInt(this, "learned_v12", 0);
		if(iLearned<2) {
			iLearned+=2;
			PreferenceHelper.putInt(this, "learned_v12",iLearned);

		}
		// Injection must follow setContentView so that the ids can be found in the inflated
		// layout.
		ButterKnife.inject(this);

		_btnBuy.setVisibility(View.VISIBLE);

		// The view is present only in layouts that include it, and the cast requires a
		// CompoundButton such as a CheckBox or Switch. The state is set before the listener is
		// attached, so restoring it does not write the preference back.
		if (_uiExternPlayer != null) {
			((CompoundButton) _uiExternPlayer).setChecked(
					PreferenceHelper.getInt(this, "p_extern_player", 0) == 1
			);

			((CompoundButton) _uiExternPlayer).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
					PreferenceHelper.putInt(AboutActivity.this, "p_extern_player", isChecked ? 1 : 0);
				}
			});
		}

		if (_uiBoxInstall != null) {
			((CompoundButton) _uiBoxInstall).setChecked(
					PreferenceHelper.getInt(this, "p_box_install", 0) == 1
			);

			((CompoundButton) _uiBoxInstall).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
					PreferenceHelper.putInt(AboutActivity.this, "p_box_install", isChecked ? 1 : 0);
				}
			});
		}

		_uiAppVersion.setText("EverStream movies Version : " + AppConfig.getVersionLabel());

		analytics = new AnalyticsTracker("AboutActivity");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The settings item is consumed with no action.
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// analytics is built at the end of onCreate, which always runs before onResume.
		analytics.trackScreen();
	}
}
