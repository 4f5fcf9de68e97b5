/*
 * Shows an about screen with the app version label, a beta notice only on beta builds, a fixed
 * change-history line and three buttons that hand off to other apps through intents. onCreateView
 * only inflates the layout. onViewCreated binds the views, including the button handlers, and
 * fills the texts. onCreate creates the analytics tracker, and onResume reports the screen to it
 * each time the fragment resumes.
 */
package fr.drarinex.everstreammovies.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.logging.AnalyticsTracker;

public class AboutFragment extends Fragment {
    @InjectView(R.id.beta_text)
    TextView _uiBetaText;
    @InjectView(R.id.tv_histo)
    TextView _uiHistoText;
    @InjectView(R.id.tv_app_version)
    TextView _uiAppVersion;
    @InjectView(R.id.progressOverlay)
    @Optional
    View _progressOverlay;

    AnalyticsTracker tracker;

    /**
     * Attaches an empty arguments Bundle, so getArguments() returns a non-null Bundle for
     * fragments built here.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AboutFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume() dereferences tracker, so this must have run before onResume() is called.
        tracker = new AnalyticsTracker("AboutActivity");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first; until it runs every view field is null and the setText calls
        // below would fail.
        ButterKnife.inject(this, view);

        // The overlay lookup is optional, so this null check is what keeps a layout without it
        // from crashing.
        if (_progressOverlay != null) {
            _progressOverlay.setVisibility(View.GONE);
        }
        String versionLabel = AppConfig.getVersionLabel();
        _uiAppVersion.setText("EverStream movies Version : "+versionLabel);

        // On non-beta builds the notice is hidden. On beta builds it is filled, and the three
        // leading newlines add blank lines above the text.
        if (!AppConfig.betaBuild) {
            _uiBetaText.setVisibility(View.GONE);
        }
        else {
            _uiBetaText.setText("\n\n\n"+
                    "!!! Ceci est une version BETA d'everstream movies :\n\n"+
                    "Le catalogue n'est pas complet, il peut y avoir des erreurs d'indexations, il peut y avoir des ralentissement serveur, ...\n\n"+
                    "- si vous rencontrez une anomalie qui vous paraît anormale\n"+
                    "- si vous avez une suggestion à nous faire\n"+
                    "Veuillez utiliser le bouton Contact ci-dessus"
            );
        }

        // The history text is fixed here, so it does not follow the version label shown above.
        _uiHistoText.setText("-v1.0.3.beta :\nDétection automatique de la fin de visionnage\nminor bug fixes");

    }

    @Override
    public void onResume() { super.onResume(); tracker.trackScreen(); }

    @OnClick(R.id.btn_contact)
    void onContactClick(View v) {
        // ACTION_SEND with the message/rfc822 type is offered to email apps; the chooser built
        // below lets the user pick one.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"infos@devstudio.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "EverStream movies");
        // The body lists the device id from DeviceUtils and the version label, each on its own
        // line under a heading line.
        intent.putExtra(Intent.EXTRA_TEXT, "\nMes références:\nandroid."+ DeviceUtils.getDeviceId(getActivity()) + "\nv "+ AppConfig.getVersionLabel() );
         startActivity(Intent.createChooser(intent, getString(R.string.contact_mail_chooser)));
    }

    @OnClick(R.id.btn_web)
    void onGoWebClick(View v) {
        // Opens the studio site in whichever app handles this http URI.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://devstudio.example"));
        startActivity(intent);
    }

    @OnClick(R.id.btn_donate)
    void onDonateClick(View v) {
        // Opens a donation page whose query string is already filled in, in an app that handles
        // ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=infos%40devstudio%2eexample&lc=FR&item_name=devstudio&item_number=everstream%2dmovies&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));
        startActivity(intent);
    }
}
