/*
 * Hosts the main list screen: a ViewPager of child list fragments with a tab strip, a one-time
 * explanatory text for each tab, and an optional banner ad. Setup is spread over the lifecycle.
 * onCreate reads the arguments and builds the analytics tracker, and onViewCreated binds views,
 * registers the page listener and starts the banner. onActivityCreated then builds the pages,
 * picks the starting tab and shows its text. A tap dismisses a tab's text for good through a
 * preference keyed by tab position, and the banner, when one exists, follows onResume, onPause and
 * onDestroy.
 */
package fr.drarinex.everstreammovies.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;

import fr.drarinex.ads.AdRegistry;
import fr.drarinex.ads.BannerAdapter;
import fr.drarinex.ads.adapters.NoOpStatusListener;
import fr.drarinex.ads.adapters.WaterfallAdapter;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.adapters.MainPagerAdapter;
import fr.drarinex.everstreammovies.ui.TabEntry;
import fr.drarinex.everstreammovies.logging.AnalyticsTracker;
import fr.drarinex.everstreammovies.preferences.NetworkUtils;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaContainerFragment extends Fragment {

    /**
     * Null until onActivityCreated; updateShowcase reads the tab titles through it.
     */
    private MainPagerAdapter pagerAdapter;

    // Parameters
    private String firstArg, secondArg;

    // Ads
    @InjectView(R.id.panel_ads) FrameLayout _uiPanelAds;
    /**
     * True while the current tab's explanatory text is on screen. updateShowcase sets it and a tap
     * on the text clears it.
     */
    boolean showcaseVisible = false;

    // Analytics
    AnalyticsTracker tracker;

    @InjectView(R.id.pager)
    ViewPager _viewPager;

    @InjectView(R.id.tabs)
    PagerSlidingTabStrip _pagerTabs;

    private ContainerListener listener;

    /**
     * Both strings go into the arguments bundle under "param1" and "param2", and onCreate reads
     * them back into firstArg and secondArg.
     */
    public static MediaContainerFragment newInstance(String param1, String param2) {
        logDebug("newInstance");
        MediaContainerFragment fragment = new MediaContainerFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MediaContainerFragment() {
        logDebug("constructeur");
    }

    /**
     * The order here is the tab order; updateShowcase picks its text by title and its dismissed
     * flag by position. With experimentalFeatures off, the list is Populaires, Derniers, Tous,
     * WishList, Par genre, 3D at positions 0 to 5. With it on, Tous is left out and every later
     * tab moves down one place.
     */
    private List<TabEntry> createPages() {
        List<TabEntry> entries = new ArrayList<TabEntry>();

        if (!"movies".equals("adult"))
            entries.add(new TabEntry("Populaires", MediaListFragment.newInstance("bypop", "")));

        entries.add(new TabEntry("Derniers", MediaListFragment.newInstance("bydate", "")));

        if (!AppConfig.experimentalFeatures)
            entries.add(new TabEntry("Tous", MediaListFragment.newInstance("", "")));

        entries.add(new TabEntry("WishList", FavoriteListFragment.newInstance()));

        if (!"movies".equals("adult"))
            entries.add(new TabEntry("Par genre", GenreSelectionFragment.newInstance()));

        if (!"movies".equals("adult"))
            entries.add(new TabEntry("3D", OverviewFragment.newInstance()));

        return entries;
    }

    /**
     * Affiche un showCase différent selon l'onglet actif.
     */
    private void updateShowcase(int position) {
        // The title chooses the text below, so it must match a TabEntry title from createPages
        // exactly; any other title falls to default, which hides the text.
        String pageTitle = pagerAdapter.getPageTitle(position).toString();

        // Looked up through the activity, and nothing is done when the view is not found there.
        TextView showcaseText = (TextView) getActivity().findViewById(R.id.ui_showcasetext);
        // A stored value above 0 means the text for this position was dismissed, and a missing
        // value reads as 0, so a first visit shows it. For example, the first time tab 1 opens,
        // the Derniers text appears. After a tap stores 1 under "showcase_1", later visits hide
        // it.
        if (showcaseText!=null)
            if (PreferenceHelper.getInt(getActivity().getApplication(), "showcase_" + position, 0)>0) {
                showcaseText.setVisibility(View.GONE);
                showcaseVisible = false;
            } else {
                showcaseVisible = true;
                switch (pageTitle) {
                    case "Populaires":
                        showcaseText.setText("LES FILMS POPULAIRES\n\n\nCette liste présente les films classés par popularité décroissante\n\n\nOK");
                        showcaseText.setVisibility(View.VISIBLE);
                        break;
                    case "Derniers":
                        showcaseText.setText("LES DERNIERS FILMS\n\n\nCette liste présente les films récemment ajoutés OU mis à jours\n\n\nOK");
                        showcaseText.setVisibility(View.VISIBLE);
                        break;
                    case "Tous":
                        showcaseText.setText("TOUS LES FILMS\n\n\nCette liste présente les films classés par année décroissante et par ordre alphabétique pour chaque année\n\n\nOK");
                        showcaseText.setVisibility(View.VISIBLE);
                        break;
                    case "WishList":
                        showcaseText.setText("VOS FILMS FAVORIS\n\n\nCette liste présente vos favoris\n\n\nOK");
                        showcaseText.setVisibility(View.VISIBLE);
                        break;
                    // This tab never shows a text, whether or not it was dismissed.
                    case "Par genre":
                        showcaseText.setVisibility(View.GONE);
                        showcaseVisible = false;
                        break;
                    case "3D":
                        showcaseText.setText("UNIVERS 3D\n\n\nVivez une expérience en immertion complète dans une sélection de film 3D en HD\n\n\nOK");
                        showcaseText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        showcaseText.setVisibility(View.GONE);
                        showcaseVisible = false;
                        break;
                }
            }
    }

    public interface ContainerListener {
    }

    /**
     * Logs under the class's simple name, and only when AppConfig.verboseErrors is false.
     */
    static void logDebug(String message) {
        if (!AppConfig.verboseErrors)
            Log.d(MediaContainerFragment.class.getSimpleName(), message);
    }

    //region Ads

    BannerAdapter adBanner = null;

    /**
     * adBanner stays null unless setupAds ran while a trial was active, and in that case this
     * helper and the two below do nothing.
     */
    void pauseAds() {
        if(adBanner != null) adBanner.pause();
    }

    void resumeAds() {
        if(adBanner != null) adBanner.resume();
    }

    void destroyAds() {
        if(adBanner != null) adBanner.destroy();
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logDebug("onCreateView");
        View view = inflater.inflate(R.layout.fragment_media_container, container, false);
        return view;
    }

    /**
     * Runs from onViewCreated after injection because the banner is placed into _uiPanelAds.
     * Nothing is created when the trial is not active, and the listener acts only on a shown ad,
     * sending an analytics event that names the ad adapter.
     */
    void setupAds() {
        logDebug("AdOnCreate");
        if(AppConfig.isTrialActive()) {
            logDebug("activity="+getActivity().toString());
            logDebug("key="+AdRegistry.bannerMediationPlacement);
            logDebug("panel="+_uiPanelAds.toString());
            adBanner = new WaterfallAdapter(getActivity(), AdRegistry.bannerMediationPlacement, _uiPanelAds, new NoOpStatusListener() {
                @Override
                public void onLoaded(String adapter) {
                }

                @Override
                public void onFailed(String adapter) {
                }

                @Override
                public void onShown(String adapter) {
                    // tracker is assigned in onCreate(Bundle). This callback reads it, so it must exist
                    // before any ad is shown.
                    tracker.trackEvent(AnalyticsTracker.CATEGORY_ADS, AnalyticsTracker.ACTION_CLICK_BANNER + "-" + adapter, "MainActivity");
                }
            });
            adBanner.load();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logDebug("onCreate");
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, and both
        // fields then stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }

        tracker = new AnalyticsTracker("MainActivity-MediaContainer");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logDebug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // Every page selection re-evaluates the explanatory text for the newly selected position.
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                          @Override
                          public void onPageSelected(int position) {
                              updateShowcase(position);
                          }

                          @Override
                          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                          }

                          @Override
                          public void onPageScrollStateChanged(int state) {

                          }
                      });

        // INVISIBLE rather than GONE hides the strip but keeps its space in the layout.
        if (AppConfig.experimentalFeatures)
            _pagerTabs.setVisibility(View.INVISIBLE);

        setupAds();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pages are child fragments managed by this fragment's child fragment manager, and
        // they are built here once the host activity exists.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), createPages());
        _viewPager.setAdapter(pagerAdapter);
        // Phones open on position 3 and tablets on 0. With experimentalFeatures off, 3 is
        // WishList; with it on, Tous is dropped and 3 is Par genre.
        _viewPager.setCurrentItem(NetworkUtils.isTablet(getActivity()) ? 0 : 3);

        // The strip builds its tabs from the pager's adapter, so it is attached after setAdapter.
        _pagerTabs.setViewPager(_viewPager);

        // Called directly so the starting tab gets its text without relying on a page-change
        // event.
        updateShowcase(_viewPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        logDebug("onResume");
        super.onResume();
        // Resumes the banner, if there is one, together with the fragment, and onPause below
        // pauses it again.
        resumeAds();
    }

    @OnClick(R.id.ui_showcasetext)
    void onShowcaseTextClick(View view) {
        view.setVisibility(View.GONE);
        showcaseVisible = false;
        // Stores 1 under the current position's key, which updateShowcase reads as dismissed from
        // then on. Because the key follows position and not title, a stored flag applies to
        // whatever tab sits at that position if the page list changes.
        PreferenceHelper.putInt(getActivity().getApplication(), "showcase_"+_viewPager.getCurrentItem(), 1);
    }

    @Override
    public void onPause() {
        logDebug("onPause");
        super.onPause();
        pauseAds();
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy");
        // Releases the banner, if there is one, as the fragment is destroyed.
        destroyAds();
        super.onDestroy();
    }
}
