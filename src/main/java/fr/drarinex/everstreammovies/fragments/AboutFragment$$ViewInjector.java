/*
 * Binds AboutFragment's view fields and button handlers to views found in the fragment's layout
 * through ButterKnife's Finder. inject looks up the three text views as required views, so a
 * layout missing one of those ids fails right there with the quoted field name in the message. The
 * progress overlay is an optional lookup and may stay null. Each of the three buttons gets a click
 * listener that forwards the tapped view to the matching fragment method. reset nulls only the
 * four view fields.
 */
package fr.drarinex.everstreammovies.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

/**
 * A class that initializes views annotated with the {@link butterknife.InjectView} annotation.
 */
public class AboutFragment$$ViewInjector {
    /**
     * source is the object the views are searched in, here the root view handed to
     * ButterKnife.inject; target is captured by every listener below, so the fragment stays
     * reachable from its buttons.
     */
    public static void inject(final ButterKnife.Finder finder, final AboutFragment target, Object source) {
        target._uiBetaText = (TextView) finder.findRequiredView(source, R.id.beta_text, "field '_uiBetaText'");
        target._uiHistoText = (TextView) finder.findRequiredView(source, R.id.tv_histo, "field '_uiHistoText'");
        target._uiAppVersion = (TextView) finder.findRequiredView(source, R.id.tv_app_version, "field '_uiAppVersion'");
        // Optional lookup: when the layout has no progressOverlay id this yields null, which
        // AboutFragment checks before touching the field.
        target._progressOverlay = finder.findOptionalView(source, R.id.progressOverlay);
        View view;
        // One local is reused for all three buttons; each button id is required because a handler
        // method depends on it.
        view = finder.findRequiredView(source, R.id.btn_contact, "method 'onContactClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onContactClick(
                                p0
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.btn_web, "method 'onGoWebClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onGoWebClick(
                                p0
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.btn_donate, "method 'onDonateClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onDonateClick(
                                p0
                        );
                    }
                });
    }

    /**
     * Only the field references are cleared; the click listeners attached by inject stay on the
     * button views.
     */
    public static void reset(AboutFragment target) {
        target._uiBetaText = null;
        target._uiHistoText = null;
        target._uiAppVersion = null;
        target._progressOverlay = null;
    }
}
