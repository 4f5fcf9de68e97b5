/*
 * Binds the about screen's layout views to AboutActivity's fields and routes four button clicks to
 * its handler methods. ButterKnife.inject(this) in AboutActivity.onCreate ends up here, so the
 * content view must already be set, and reset drops the field references afterwards.
 */
package fr.drarinex.everstreammovies;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

public class AboutActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so
        // tv_app_version, btn_buy, btn_contact, btn_web and btn_logout must exist in every layout
        // variant.
        target._uiAppVersion = (TextView) finder.findRequiredView(source, R.id.tv_app_version, "field '_uiAppVersion'");
        // These optional lookups leave the field null when the layout lacks the id, and
        // AboutActivity null-checks both fields before using them.
        target._uiExternPlayer = finder.findOptionalView(source, R.id.ui_extern_player);
        target._uiBoxInstall = finder.findOptionalView(source, R.id.ui_box);
        view = finder.findRequiredView(source, R.id.btn_buy, "field '_btnBuy' and method 'onBuyClick'");
        target._btnBuy = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onBuyClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_contact, "method 'onContactClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onContactClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_web, "method 'onGoWebClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onGoWebClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_logout, "method 'onLogoutClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onLogoutClick(v);
            }
        });
    }

    /**
     * Only the four fields are nulled; the click listeners stay attached to their views.
     */
    public static void reset(AboutActivity target) {
        target._uiAppVersion = null;
        target._uiExternPlayer = null;
        target._uiBoxInstall = null;
        target._btnBuy = null;
    }
}
