/*
 * Builds the settings screen in one of two shapes. On extra-large screens from API 11 up, it loads
 * headers that open the three nested PreferenceFragments in a two-pane view. Otherwise it stacks
 * the general, notification and data sync preferences on one screen, with category titles between
 * them. In both shapes, selected preferences go through bindSummary, which shows each one's
 * current value as its summary and keeps it updated through one shared change listener.
 */
package fr.drarinex.everstreammovies;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import fr.drarinex.everstream.movies.R;

import java.util.List;

public class SettingsActivity extends PreferenceActivity
{
  /**
   * Shared by every bound preference. It only updates the summary and always returns true, so
   * every change is accepted and saved.
   */
  private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener()
  {
    @Override
    public boolean onPreferenceChange(final Preference preference, Object o)
    {
      // Expects a non-null value; bindSummary passes the stored string, or "" when nothing is
      // stored.
      String stringValue = o.toString();

      if (preference instanceof ListPreference) {
        // For list preferences, look up the correct display value in
        // the preference's 'entries' list.
        ListPreference listPreference = (ListPreference) preference;
        // Example: if a list's values are "a" and "b" with entries "Alpha" and "Beta", the value
        // "b" gives index 1 and the summary "Beta". A value not in the list gives -1 and clears
        // the summary.
        int index = listPreference.findIndexOfValue(stringValue);

        // Set the summary to reflect the new value.
        preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

      } else if (preference instanceof RingtonePreference) {
        // For ringtone preferences, look up the correct display value
        // using RingtoneManager.
        if (TextUtils.isEmpty(stringValue)) {
          // Empty values correspond to 'silent' (no ringtone).
          preference.setSummary(R.string.pref_ringtone_silent);
        } else {
          // The lookup can yield null when the URI cannot be resolved, and the check below handles
          // that case.
          Ringtone ringtone = RingtoneManager.getRingtone(
            preference.getContext(), Uri.parse(stringValue));

          if (ringtone == null) {
            // Clear the summary if there was a lookup error.
            preference.setSummary(null);
          } else {
            // Set the summary to reflect the new ringtone display name.
            String name = ringtone.getTitle(preference.getContext());
            preference.setSummary(name);
          }
        }
      } else {
        // For all other preferences, set the summary to the value's simple
        // string representation.
        preference.setSummary(stringValue);
      }
      return true;
    }
  };

  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void onBuildHeaders(List<Header> target)
  {
    // In the legacy layout no headers are added; initHeaders fills the single screen instead.
    if (!useLegacyLayout(this))
      loadHeadersFromResource(R.xml.pref_headers, target);
  }

  @Override
  public boolean onIsMultiPane()
  {
    return isLargeScreen(this) && !useLegacyLayout(this);
  }

  @Override
  protected boolean isValidFragment(String fragmentName)
  {
    // Accepts only class names that start with this class's name plus "$", which covers the nested
    // fragments below; any other fragment name is refused.
    return fragmentName.startsWith(SettingsActivity.class.getName() + "$");
  }

  private static boolean useLegacyLayout(Context context)
  {
    // Counts as legacy below API 11 or on any screen smaller than extra-large, so both phones and
    // large-but-not-xlarge tablets get the single-screen layout.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isLargeScreen(context);
  }

  private static boolean isLargeScreen(Context context)
  {
    // Masks out the size bits of screenLayout and compares them with XLARGE. The size constants
    // rise from small to xlarge, so >= matches only xlarge screens.
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
      Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }

  private void initHeaders()
  {
    // Runs only in the legacy layout. The PreferenceCategory objects serve as section titles
    // because there are no headers. Each category is added just before the resource it titles, so
    // it appears above those preferences.
    if (useLegacyLayout(this)) {
      addPreferencesFromResource(R.xml.pref_general);

      PreferenceCategory fakeHeader = new PreferenceCategory(this);
      fakeHeader.setTitle(R.string.pref_header_notifications);
      getPreferenceScreen().addPreference(fakeHeader);
      addPreferencesFromResource(R.xml.pref_notification);

      fakeHeader = new PreferenceCategory(this);
      fakeHeader.setTitle(R.string.pref_header_data_sync);
      getPreferenceScreen().addPreference(fakeHeader);
      addPreferencesFromResource(R.xml.pref_data_sync);

      // Bound only after all three resources are added, because findPreference must find each key
      // on the screen. These are the same keys the fragments bind in the two-pane layout.
      bindSummary(findPreference("example_text"));
      bindSummary(findPreference("example_list"));
      bindSummary(findPreference("notifications_new_message_ringtone"));
      bindSummary(findPreference("sync_frequency"));
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    initHeaders();
  }

  /**
   * Attaches the shared listener, then calls it once with the currently stored string so the
   * summary is right before any change. Reading with getString means a stored non-string value
   * would throw here.
   */
  private static void bindSummary(Preference target)
  {
    target.setOnPreferenceChangeListener(changeListener);
    changeListener.onPreferenceChange(target,
      PreferenceManager.getDefaultSharedPreferences(target.getContext())
        .getString(target.getKey(), ""));
  }

  /**
   * Loaded when its header is chosen in the two-pane layout; it binds only the ringtone preference
   * from its resource.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class NotificationPreferenceFragment extends PreferenceFragment
  {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_notification);

      bindSummary(findPreference("notifications_new_message_ringtone"));
    }
  }

  /**
   * Loaded when its header is chosen in the two-pane layout; it binds only the sync frequency
   * list.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class DataSyncPreferenceFragment extends PreferenceFragment
  {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_data_sync);

      bindSummary(findPreference("sync_frequency"));
    }
  }

  /**
   * Loaded when its header is chosen in the two-pane layout; it binds the text and list
   * preferences of the general resource.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class GeneralPreferenceFragment extends PreferenceFragment
  {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_general);

      bindSummary(findPreference("example_text"));
      bindSummary(findPreference("example_list"));
    }
  }
}
