/*
 * Drives the movie detail screen. It fills the inflated layout from the media held in
 * BrowseHistory and lets the user play, synchronise (download), favourite or mark the movie
 * watched. Playing and synchronising share one path: showLinkPicker fetches or reuses the stream
 * list and groups it by language and quality. Then tryNextLink, showLinkChooser and tryCurrentLink
 * walk BrowseHistory.instance.currentItems by position until a link resolves, and streamAction
 * decides between launching a player and queuing a download. A background thread polls download
 * progress every five seconds between onResume and onPause, and dialogs gate synchronising behind
 * favourite and count limits.
 */
package fr.drarinex.everstreammovies.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.devspark.robototextview.widget.RobotoCheckBox;
import com.squareup.picasso.Picasso;

import fr.drarinex.ads.AdRegistry;
import fr.drarinex.ads.BannerAdapter;
import fr.drarinex.ads.adapters.NoOpStatusListener;
import fr.drarinex.ads.adapters.WaterfallAdapter;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.DonationManager;
import fr.drarinex.everstreammovies.PersonActivity;
import fr.drarinex.everstreammovies.VideoPlayerActivity;
import fr.drarinex.everstreammovies.adapters.PersonListAdapter;
import fr.drarinex.everstreammovies.dialogs.SynopsisDialogFragment;
import fr.drarinex.everstreammovies.logging.AnalyticsTracker;
import fr.drarinex.everstreammovies.models.BrowseHistory;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.models.StreamInfo;
import fr.drarinex.everstreammovies.network.PlayerBridge;
import fr.drarinex.everstreammovies.network.ApiRequest.Callback;
import fr.drarinex.everstreammovies.network.ApiRequest.ListCallback;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.preferences.AndroidVersionUtils;
import fr.drarinex.everstreammovies.preferences.DisplayUtils;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;
import fr.drarinex.everstreammovies.preferences.SamsungVrChecker;
import fr.drarinex.everstreammovies.preferences.StringUtils;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;
import fr.drarinex.everstreammovies.youtube.VideoUrlResolver;
import fr.drarinex.everstreammovies.services.ProxyService;
import fr.drarinex.everstreammovies.storage.FavoriteStore;
import fr.drarinex.everstreammovies.storage.PlaybackDefaults;
import fr.drarinex.everstreammovies.synchro.SynchroManager;
import fr.drarinex.everstreammovies.synchro.SynchroRequest;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Progress and errors go through the static loader, which the resolver also receives. The current
 * link index lives in BrowseHistory.instance.position rather than in the fragment, so the player
 * result, the dialogs and the resolver callbacks all move the same counter.
 */
public class MovieDetailFragment extends Fragment {
    /**
     * Static, so the latest argument given to newInstance is used by every instance. It shows and
     * clears the loading overlay and is handed to the ApiClient.
     */
    private static PlayerBridge loader;
    public static int RESULT_CODE_SECONDARY = 201;
    public static int RESULT_CODE_PRIMARY = 200;

    @InjectView(R.id.play_button)
    ImageButton mPlayButton;
    @InjectView(R.id.sync_button)
    ImageButton mSyncButton;
    @InjectView(R.id.cb_samsung_vr)
    @Optional
    RobotoCheckBox _playWithSamsung;
    /**
     * Created on the main looper in onResume; the polling thread and showLinkPicker post to it, so
     * both rely on onResume having run.
     */
    Handler handler = null;
    String screenName = "MediaDetail";
    AnalyticsTracker tracker;
    /**
     * Decides what tryCurrentLink does with a resolved URL: View plays it and Synchronise queues a
     * download. The click handlers and onActivityResult set it before a search starts.
     */
    StreamAction streamAction = StreamAction.View;
    /**
     * Recomputed for each resolved link in tryCurrentLink; true when the external player must read
     * the video through the local proxy.
     */
    boolean usingProxy = false;
    ApiClient linkResolver = null;
    private View rootView;
    @InjectView(R.id.synchro_progress_text)
    @Optional
    TextView _uiSynchroProgressText;
    @InjectView(R.id.synchro_status)
    @Optional
    ImageView _uiImgSynchroStatus;
    @InjectView(R.id.synchro_progress)
    @Optional
    ProgressBar _uiSynchroProgressBar;
    @InjectView(R.id.title)
    TextView _uiTitle;
    @InjectView(R.id.synopsis)
    TextView _uiSynopsis;
    @InjectView(R.id.meta)
    TextView _uiMeta;
    @InjectView(R.id.meta_2)
    TextView _uiMeta2;
    @InjectView(R.id.meta_3)
    TextView _uiMeta3;
    @InjectView(R.id.watch_trailer)
    Button _uiBtnTrailer;
    @InjectView(R.id.btn_synchro)
    @Optional
    Button _uiBtnSynchro;
    @InjectView(R.id.wishlist_indicator)
    @Optional
    ImageView _uiWishlistIndicator;
    @InjectView(R.id.mark_favorite)
    @Optional
    Button _uiBtnWishlist;
    @InjectView(R.id.watched_indicator)
    @Optional
    ImageView _uiWatchedIndicator;
    @InjectView(R.id.cover_image)
    @Optional
    ImageView _uiCoverImage;
    @InjectView(R.id.mark_viewed)
    @Optional
    Button _uiBtnMarkViewed;
    @InjectView(R.id.img_3d)
    @Optional
    ImageView _uiLogo3D;
    @InjectView(R.id.img_vr)
    @Optional
    ImageView _uiLogoVR;
    @InjectView(R.id.cb_select_link)
    CheckBox _uiCbSelectLink;
    @InjectView(R.id.rating)
    @Optional
    RatingBar _uiRattingBar;
    @InjectView(R.id.rating_value)
    @Optional
    TextView _uiRattingValue;
    @InjectView(R.id.crew_recycler_view)
    RecyclerView _crewRecyclerView;
    /**
     * Read from BrowseHistory.instance.currentMedia in onCreate and again in onResume.
     */
    private Media media;
    /**
     * Mirrors BrowseHistory.instance.items; null means showLinkPicker must fetch the list from the
     * network.
     */
    private ArrayList<StreamInfo> links;
    /**
     * Volatile because the polling thread reads it while the UI thread sets and clears it.
     */
    private volatile boolean synchroPolling = false;
    /**
     * Stays null unless initAds ran during a trial, which is why the pause, resume and destroy
     * helpers check it.
     */
    BannerAdapter adBanner = null;

    public MovieDetailFragment() {
    }

    /**
     * With the select checkbox ticked, the user picks the link. The title is 'Choisissez un lien'
     * before any try (position -1) and otherwise shows the one-based last index; for example,
     * position 2 gives 'dernier lien :3'. Unticked, it steps to the next index: from -1 that is 0,
     * the first link of the chosen group.
     */
    private void tryNextLink() {
        // Try Next Link
        if (_uiCbSelectLink.isChecked()) {
            showLinkChooser(BrowseHistory.instance.position == -1 ? "Choisissez un lien" : "dernier lien :" + (BrowseHistory.instance.position + 1));
        } else {
            BrowseHistory.instance.position++;
            tryCurrentLink();
        }
    }


    /**
     * Tries the link at position. On every failure path it advances position and calls itself
     * again, so it walks the list without user input. The walk stops at a player launch, at a
     * queued download or at the 'no valid link' overlay.
     */
    private void tryCurrentLink() {
        // A null list and an index at or past the size both fall through to the overlay in the
        // else branch at the end.
        if (BrowseHistory.instance.currentItems != null && BrowseHistory.instance.position < BrowseHistory.instance.currentItems.size()) {
            loader.showProgress("Liens trouvés", "Recherche d'un lien valide " + (BrowseHistory.instance.position + 1) + " / " + BrowseHistory.instance.currentItems.size());
            final StreamInfo stream = BrowseHistory.instance.currentItems.get(BrowseHistory.instance.position);
            if (!AppConfig.verboseErrors)
                logDebug("Liens : " + stream.host + " - " + stream.id);

            // A link without a URL must be unlocked first. A successful unlock stores the URL on
            // the stream and retries the same index.
            if (stream.url == null || stream.url.isEmpty()) {
                getLinkResolver().unlockProtectStream(stream, new Callback<StreamInfo>() {
                    @Override
                    public void onSuccess(StreamInfo result) {
                        if (result.url != null && !result.url.isEmpty()) {
                            // This decrement and the increment below leave position unchanged, so
                            // the retry resolves this same stream, now through the
                            // resolveStreamUrl branch. Example: at position 2, a successful unlock
                            // calls tryCurrentLink with 2 again, and a failure calls it with 3.
                            BrowseHistory.instance.position--;
                            stream.url = result.url;
                            getLinkResolver().reportPlayer(media, result);
                        } else
                            getLinkResolver().reportFailure(media, stream);

                        BrowseHistory.instance.position++;
                        tryCurrentLink();
                    }

                    @Override
                    public void onError(Exception e) {
                        getLinkResolver().reportFailure(media, stream);
                        BrowseHistory.instance.position++;
                        tryCurrentLink();

                    }
                });
            } else {
                getLinkResolver().resolveStreamUrl(stream, new Callback<String>() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        if (streamUrl != null && !streamUrl.isEmpty()) {
                            // URLs with this prefix are skipped to the next link without a failure
                            // report.
                            if (streamUrl.startsWith("http://enc")) {
                                BrowseHistory.instance.position++;
                                tryCurrentLink();
                            } else {
                                // The overlay is cleared before either action, so it is gone even
                                // if the launch or the queued download step below fails.
                                loader.onReady();
                                if (streamAction == StreamAction.View) {
                                    // The built-in player is used only for non-3D media, when the
                                    // p_extern_player preference is not 1 and the Samsung VR box
                                    // is absent or unticked; every other case goes to an external
                                    // app. The title has the form 'title-language-year (n/total)'
                                    // with a one-based n, so position 0 of 3 links gives '(1/3)'.
                                    if (!media.is3d && PreferenceHelper.getInt(getActivity(), "p_extern_player", 0) != 1 && (_playWithSamsung == null || !_playWithSamsung.isChecked()))
                                        VideoPlayerActivity.launch(MovieDetailFragment.this, streamUrl, stream.referer, stream.url, BrowseHistory.instance.position, media.synopsis != null && !media.synopsis.isEmpty() ? media.synopsis : media.genre, media.title + "-" + stream.language + "-" + media.year + " (" + (BrowseHistory.instance.position + 1) + "/" + BrowseHistory.instance.currentItems.size() + ")", media.id, false);
                                    else {
                                        Uri videoUri = null;
                                        usingProxy = false;

                                        // Only links whose page URL contains 'youwatch' go through
                                        // ProxyService, which receives the resolved URL and the
                                        // referer.
                                        if (stream.url.contains("youwatch")) {
                                            usingProxy = true;
                                            Log.d("VideoPlayer", "Use Proxy");
                                            ProxyService.startProxy(getActivity(), media.title + "-" + stream.language + "-" + media.year + " (" + (BrowseHistory.instance.position + 1) + "/" + BrowseHistory.instance.currentItems.size() + ")", streamUrl, stream.referer);
                                        }

                                        // With the proxy, the player is pointed at this device's
                                        // Wi-Fi address on AppConfig.serverPort instead of at the
                                        // remote URL.
                                        if (usingProxy)
                                            videoUri = Uri.parse("http://" + getLocalIpAddress() + ":" + AppConfig.serverPort + "/video_180x180_3dh.mp4");
                                        else
                                            videoUri = Uri.parse(streamUrl);

                                        if (_playWithSamsung != null && _playWithSamsung.isChecked()) {
                                            Intent samsungVrIntent = new Intent();
                                            // The sideload URI carries the URL-encoded video
                                            // address, a video_type of _3dph for 3D media or _2dp
                                            // otherwise, and the title as it is.
                                            samsungVrIntent.setData(Uri.parse("samsungvr://sideload/?url=" + StringUtils.urlEncode(videoUri.toString()) + "&audio_type=other&video_type=" + ("movies".equals("adult") ? "180x180_3dh" : (media.is3d ? "_3dph" : "_2dp")) + "&title=" + media.title));
                                            startActivity(samsungVrIntent);
                                        } else {
                                            // startActivity throws when no app can handle the
                                            // video intent; that case shows an overlay instead.
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(videoUri, "video/*");
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                showMessageOverlay("lecteur externe non trouvé ou indisponible !");
                                            }
                                        }
                                    }
                                } else {
                                    // In Synchronise mode, the resolved URL is queued with
                                    // SynchroManager and polling starts so the progress views
                                    // follow it. The flag check in startSynchroUpdateProcess
                                    // returns at once if a poller is already running.
                                    SynchroManager.enqueueDownload(media, stream, streamUrl, 0);
                                    startSynchroUpdateProcess();
                                }
                            }
                        } else {
                            // An empty or null resolved URL counts as a failed link, the same as
                            // an error callback.
                            getLinkResolver().reportFailure(media, stream);
                            BrowseHistory.instance.position++;
                            tryCurrentLink();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        getLinkResolver().reportFailure(media, stream);
                        BrowseHistory.instance.position++;
                        tryCurrentLink();

                    }
                });
            }
        } else
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This end of the walk can be reached from the resolver callbacks, so the
                    // overlay and the loader reset go through ThreadUtils.runOnUiThread.
                    showMessageOverlay("Aucun lien valide trouvé !");
                    loader.onReady();
                }
            });
    }


    /**
     * Created on first use and kept for the fragment's life, so isResolving and onDestroy see the
     * client the link search used. Both read the field directly and treat null as never used.
     */
    private ApiClient getLinkResolver() {
        if (linkResolver == null)
            linkResolver = new ApiClient(loader);
        return linkResolver;
    }

    /**
     * Shows the loading overlay. It then either fetches the streams or reuses
     * BrowseHistory.instance.items, resets position to -1 and posts chooseLink to the main-thread
     * handler. On both paths currentItems holds the full list until the user picks a group.
     */
    private void showLinkPicker() {
        loader.showLoading("Recherche des liens");

        final Runnable chooseLink = new Runnable() {
            @Override
            public void run() {
                // An empty list ends here with a message, without asking the user anything.
                if (links.size() == 0) {
                    showMessageOverlay("Désolé ! Aucun lien n'est actuellement disponible pour ce film !");
                    loader.onReady();
                } else {
                /*
				 * Show the link choices categorized by language
				 */
                    final HashMap<String, ArrayList<StreamInfo>> categorizedLinks = new HashMap<String, ArrayList<StreamInfo>>();
                    for (StreamInfo item : links) {
                        // Categorize by language
                        String language = (item.language == null || item.language.equals("") ? "[VF]" : item.language) + (item.quality == null || item.quality.equals("") ? "" : ("-" + item.quality));

                        ArrayList<StreamInfo> items;
                        if (categorizedLinks.containsKey(language)) {
                            items = categorizedLinks.get(language);
                        } else {
                            items = new ArrayList<StreamInfo>();
                            categorizedLinks.put(language, items);
                        }

                        items.add(item);
                    }
                    final ArrayList<String> languageChoices = new ArrayList<String>();
                    // HashMap iteration order is unspecified, so the groups may appear in any
                    // order. Each label reads 'key / n liens'.
                    for (String s : categorizedLinks.keySet()) {
                        languageChoices.add(s + " / " + categorizedLinks.get(s).size() + " liens");
                    }

                    new AlertDialog.Builder(getActivity())
                            .setCancelable(true)
                            .setTitle("Sélectionnez la version souhaitée")
                            .setItems(languageChoices.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int index) {
                                    String language = languageChoices.get(index);
                                    // Cutting at the first ' / ' recovers the map key from the
                                    // label; for example, '[VF]-HD / 4 liens' gives '[VF]-HD'.
                                    language = language.substring(0, language.indexOf(" / "));
                                    // The chosen group becomes the list that tryNextLink walks,
                                    // starting just before index 0.
                                    BrowseHistory.instance.currentItems = categorizedLinks.get(language);
                                    BrowseHistory.instance.position = -1;

                                    tryNextLink();
                                }
                            })
                            .setNegativeButton("Abandon", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // cancel rather than dismiss, so the cancel listener below
                                    // runs and the overlay is cleared for both Abandon and the
                                    // back key.
                                    dialog.cancel();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    Toast.makeText(getActivity(), "Abandon !", Toast.LENGTH_SHORT).show();
                                    loader.onReady();
                                }
                            })
                            .show();
                }
            }
        };

        // links is null after onCreate clears the shared lists, so the first search on a new
        // screen always goes to the network.
        if (links == null) {
            getLinkResolver().fetchStreams(null, media, new ListCallback<StreamInfo>() {
                @Override
                public void onSuccess(ArrayList<StreamInfo> resultList) {
                    // Both shared lists point at the same result until a group is chosen. Keeping
                    // items lets onResume and later searches reuse it.
                    BrowseHistory.instance.items = resultList;
                    BrowseHistory.instance.currentItems = resultList;
                    BrowseHistory.instance.position = -1;

                    links = resultList;
                    // The handler runs chooseLink on the main looper, where the dialog is built.
                    handler.post(chooseLink);

                }

                @Override
                public void onError(final Exception error) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.onReady();
                            showMessageOverlay(error.getMessage());
                        }
                    });
                }

            });
        } else {
            // Reuse path: there is no network call. The shared list is reset to the full set and
            // position to -1.
            links = BrowseHistory.instance.items;
            BrowseHistory.instance.currentItems = links;
            BrowseHistory.instance.position = -1;

            handler.post(chooseLink);
        }
    }

    /**
     * returns true while the synchronisation of this media is still in progress
     */
    private boolean refreshSynchroUi() {
        // A movie counts as local when a download request exists or its file is already
        // downloaded. Local movies get the delete icon and a red circle, the others get the
        // download icon. active is true only while a request exists whose status is not
        // successful, so a failed request also keeps polling going.
        boolean active = false;

        SynchroRequest req = SynchroManager.findRequest(media);
        boolean isLocalMovie = req != null || SynchroManager.isDownloaded(media);

        if (_uiBtnSynchro != null)
            _uiBtnSynchro.setText(isLocalMovie ? "Supprimer" : "Synchroniser");
        if (mSyncButton != null) {
            mSyncButton.setImageResource(isLocalMovie ? R.drawable.ic_delete_white_24dp : R.drawable.ic_file_download_white_36dp);
        }

        if (AndroidVersionUtils.isJellyBeanOrLater())
            mSyncButton.setBackground(DisplayUtils.createCircleBackground(mSyncButton.getContext(), R.drawable.play_button_circle, isLocalMovie ? Color.RED : Color.parseColor("#19D276")));
        if (!isLocalMovie) {
            if (_uiSynchroProgressBar != null) {
                _uiSynchroProgressBar.setEnabled(false);
                _uiSynchroProgressBar.setProgress(0);
            }
            if (_uiSynchroProgressText != null) {
                _uiSynchroProgressText.setText("0%");
                _uiSynchroProgressText.setVisibility(View.INVISIBLE);
            }
            if (_uiImgSynchroStatus != null)
                _uiImgSynchroStatus.setVisibility(View.INVISIBLE);
        } else {
            // status 8: download finished, status 16: download failed
            if (req != null) {
                // The request is refreshed before its status and sizes are read, so each poll
                // shows current values.
                SynchroManager.refreshRequest(req);
                active = req.status != DownloadManager.STATUS_SUCCESSFUL;
            }

            if (_uiSynchroProgressBar != null) {
                _uiSynchroProgressBar.setEnabled(true);
                // Without a request the file is complete, so the bar is drawn full as 100 of 100.
                _uiSynchroProgressBar.setMax(req == null ? 100 : req.totalSize);
                _uiSynchroProgressBar.setProgress(req == null ? 100 : req.bytesSoFar);
            }
            if (_uiSynchroProgressText != null) {
                _uiSynchroProgressText.setVisibility(View.VISIBLE);
                if (req != null) {
                    logDebug("synchro sizes :" + req.bytesSoFar + " / " + req.totalSize);
                    // Float math keeps bytesSoFar * 100 from overflowing an int above
                    // 21,474,836 bytes. Example: 250 of 1000 gives 25%.
                    int percent = (int) (req.bytesSoFar * 100f / req.totalSize);
                    // With totalSize 0 and bytesSoFar 0 the float division gives NaN, which the
                    // int cast turns into 0%.
                    _uiSynchroProgressText.setText(percent + "%");
                } else
                    _uiSynchroProgressText.setText("100%");
            }
            if (_uiImgSynchroStatus != null) {
                // Icon choice: storage when no request remains or it succeeded, report for a
                // failed request, and hourglass for any other status such as pending or running.
                _uiImgSynchroStatus.setImageResource(req == null || req.status == DownloadManager.STATUS_SUCCESSFUL ? R.drawable.ic_sd_storage_white_24dp : (req.status == DownloadManager.STATUS_FAILED ? R.drawable.ic_report_white_24dp : R.drawable.ic_hourglass_full_white_24dp));
                _uiImgSynchroStatus.setVisibility(View.VISIBLE);
                if (req != null && req.status == DownloadManager.STATUS_FAILED)
                    Log.d("SYNCHRO", req.statusMessage);
            }
        }

        return active;
    }

    /**
     * The flag makes a call return at once while it is set. The thread posts refreshSynchroUi to
     * the handler, sleeps five seconds and repeats. It stops once the flag is cleared by a refresh
     * that finds no active download, by stopSynchroUpdateProcess or by an interrupted sleep.
     */
    private void startSynchroUpdateProcess() {
        logDebug("startSynchroUpdateProcess");
        if (synchroPolling)
            return;

        synchroPolling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    // handler is null before the first onResume; in that case the loop only
                    // sleeps.
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread. A false result ends the loop after the
                                // current sleep.
                                if (!refreshSynchroUi())
                                    synchroPolling = false;
                            }
                        });

                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        synchroPolling = false;
                    }
                }
                while (synchroPolling);

                logDebug("SynchroUpdateProcess stopped");
            }
        }).start();
    }

    /**
     * Only clears the flag. The thread sees it after its current sleep, up to five seconds later.
     */
    private void stopSynchroUpdateProcess() {
        logDebug("stopSynchroUpdateProcess");
        synchroPolling = false;
    }

    /**
     * When the favourite count has reached the limit from PlaybackDefaults.getPrimaryCode, it
     * returns false and offers the unlock screen; -1 means no limit. Otherwise it adds the media
     * to the favourites itself and returns true, so callers only update the indicator. Example:
     * with limit 5, a sixth favourite is refused, while with 4 existing ones the media becomes the
     * fifth.
     */
    private boolean checkFavoriteLimit() {
        boolean canUse = true;

        int max = PlaybackDefaults.getPrimaryCode();
        if (max != -1 && FavoriteStore.instance.getFavorites().size() >= max) {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setMessage("Limite du nombre de favoris atteinte !!\n\nVotre version d'EverStream est limitée à " + max + " favoris.\n\nDébloquer l'application ?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            new DonationManager(getActivity()).openBuyActivity();
                        }
                    })
                    .setNegativeButton("Non merci!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            canUse = false;
        } else
            FavoriteStore.instance.addFavorite(media);

        return canUse;
    }

    /**
     * Returns true only when synchronising is allowed: AppConfig.analyticsEnabled must be set, and
     * the downloaded count must be below PlaybackDefaults.getSecondaryCode, where a negative value
     * means no limit. Example: with limit 3, two downloads pass and three show the unlock dialog.
     * The dialogs do not block, so the method returns false at once when one is shown.
     */
    private boolean checkSynchroLimit() {
        boolean canUse = false;
        if (!AppConfig.analyticsEnabled) {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setMessage("Les synchronisations ne sont pas activées !\n\nDébloquer l'application ?")
                    .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new DonationManager(getActivity()).openBuyActivity();
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("Non", null)
                    .show();
        } else {
            int max = PlaybackDefaults.getSecondaryCode();
            if (max < 0 || SynchroManager.countDownloadedMovies() < max)
                canUse = true;
            else {
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setMessage("Vous avez atteint la limite de " + max + " synchronisations !\n\nDébloquer l'application ?")
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new DonationManager(getActivity()).openBuyActivity();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("Non", null)
                        .show();
            }
        }

        return canUse;
    }

    /**
     * Re-reads the history flag; onActivityResult calls this each time a launched activity
     * returns.
     */
    private void refreshWatchedIndicator() {
        if (_uiWatchedIndicator == null)
            return;

        boolean is_seen = FavoriteStore.instance.isInHistory(media);
        _uiWatchedIndicator.setVisibility(is_seen ? View.VISIBLE : View.INVISIBLE);
        _uiBtnMarkViewed.setText(is_seen ? "Marquer comme non vus" : "Marquer comme vus");
    }


    /**
     * Returns a new instance of this fragment and keeps the given loader for all instances.
     */
    public static MovieDetailFragment newInstance(Media media, PlayerBridge loader) {
        // The fragment takes its media from BrowseHistory.instance.currentMedia in onCreate, which
        // must be set before the fragment is created.
        MovieDetailFragment.loader = loader;
        return new MovieDetailFragment();
    }

    private void setWishlistIndicator(boolean is_wished) {
        if (_uiWishlistIndicator != null)
            _uiWishlistIndicator.setImageResource(is_wished ? R.drawable.bookmark_orange : R.drawable.bookmark_stared_grey);
        if (_uiBtnWishlist != null)
            _uiBtnWishlist.setText(is_wished ? "Retirer des favoris" : "Ajouter en favoris");
    }

    /**
     * Returns true at once when the media is already a favourite, so the caller proceeds itself.
     * Otherwise it asks the user and returns false. The continuation runs later only if the user
     * accepts and checkFavoriteLimit passes, and that check also adds the favourite. Callers write
     * 'checkSynchroLimit() && ensureFavorite(c)' and repeat c's work in the true branch, so the
     * action runs on either path.
     */
    private boolean ensureFavorite(final Continuation continuation) {
        boolean alreadyFavorite = true;

        if (!FavoriteStore.instance.isFavorite(media)) {
            alreadyFavorite = false;
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setMessage("Pour démarrer la synchronisation, vous devez ajouter ce film à vos favoris !")
                    .setPositiveButton("Ajouter", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (checkFavoriteLimit()) {
                                setWishlistIndicator(true);
                                if (continuation != null)
                                    continuation.onContinue();
                            }
                        }
                    })
                    .setNegativeButton("Non merci", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

        return alreadyFavorite;
    }

    /**
     * Lists every link of currentItems as '#n label' with a one-based n. Picking one sets position
     * straight to that index instead of stepping from the last try. Abandon and back both end in
     * the cancel listener, which clears the overlay.
     */
    private void showLinkChooser(String title) {
        final ArrayList<String> labels = new ArrayList<String>();
        int number = 0;
        for (StreamInfo item : BrowseHistory.instance.currentItems) {
            labels.add("#" + (++number) + " " + item.label);
        }
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        BrowseHistory.instance.position = index;
                        tryCurrentLink();
                    }
                })
                .setNegativeButton("Abandon", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Toast.makeText(getActivity(), "Abandon !", Toast.LENGTH_SHORT).show();
                        loader.onReady();
                    }
                })
                .show();
    }

    private void logDebug(String msg) {
        // Logs only when AppConfig.verboseErrors is false.
        if (!AppConfig.verboseErrors) Log.d("MOVIEDETAIL", msg);
    }

    private void showMessageOverlay(String txt) {
        // Only one overlay at a time: while a fragment tagged 'overlay_fragment' exists, later
        // messages are dropped.
        if (getFragmentManager().findFragmentByTag("overlay_fragment") == null) {
            SynopsisDialogFragment synopsis_frag = new SynopsisDialogFragment();
            Bundle args = new Bundle();
            args.putString("text", txt);
            synopsis_frag.setArguments(args);
            synopsis_frag.show(getFragmentManager(), "overlay_fragment");
        }
    }

    /**
     * True while the link resolver exists and reports busy, and false before any search has
     * created it.
     */
    public boolean isResolving() {
        boolean busy = false;
        if (linkResolver != null && linkResolver.isBusy()) {
            busy = true;
        }
        if (busy) {
            linkResolver.getClient();
        }

        return busy;
    }

    /**
     * Runs only during a trial and needs the fragment's view to find panel_ads, so onViewCreated
     * calls it. Only onShown reports to analytics, as a banner event named after the adapter.
     */
    void initAds() {
        if (AppConfig.isTrialActive()) {
            adBanner = new WaterfallAdapter(getActivity(), AdRegistry.bannerDirectPlacement, (FrameLayout) getView().findViewById(R.id.panel_ads), new NoOpStatusListener() {
                @Override
                public void onLoaded(String adapterName) {
                }

                @Override
                public void onFailed(String adapterName) {
                }

                @Override
                public void onShown(String adapterName) {
                    tracker.trackEvent(AnalyticsTracker.CATEGORY_ADS, AnalyticsTracker.ACTION_CLICK_BANNER + "-" + adapterName, screenName);
                }
            });
            adBanner.setTopMargin(30);
            adBanner.load();
        }
    }

    void pauseAds() {
        if (adBanner != null)
            adBanner.pause();
    }

    void resumeAds() {
        if (adBanner != null)
            adBanner.resume();
    }

    void destroyAds() {
        if (adBanner != null)
            adBanner.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState){
        // Binds the views first and then fills them from media, which onCreate has already read
        // from BrowseHistory.
        super.onCreateView(inflater, container, savedState);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_media_detail, container, false);
        ButterKnife.inject(this, rootView);

        // The VR checkbox is hidden unless the Samsung VR app is installed.
        if (_playWithSamsung != null && !SamsungVrChecker.isSamsungVrInstalled())
            _playWithSamsung.setVisibility(View.GONE);

        // setBackground needs Jelly Bean, so older versions use setBackgroundDrawable, and both
        // buttons get a red circle there.
        if (!AndroidVersionUtils.isJellyBeanOrLater()) {
            mPlayButton.setBackgroundDrawable(DisplayUtils.createCircleBackground(mPlayButton.getContext(), R.drawable.play_button_circle, Color.RED));
            mSyncButton.setBackgroundDrawable(DisplayUtils.createCircleBackground(mSyncButton.getContext(), R.drawable.play_button_circle, Color.RED));
        } else {
            mPlayButton.setBackground(DisplayUtils.createCircleBackground(mPlayButton.getContext(), R.drawable.play_button_circle, Color.parseColor("#1976D2")));
            mSyncButton.setBackground(DisplayUtils.createCircleBackground(mSyncButton.getContext(), R.drawable.play_button_circle, Color.parseColor("#19D276")));
        }
        if (_uiLogo3D != null)
            _uiLogo3D.setVisibility(media.is3d ? View.VISIBLE : View.GONE);
        if (_uiLogoVR != null)
            _uiLogoVR.setVisibility(media.watched ? View.VISIBLE : View.GONE);
        // 3D media show a 3D icon on the play button.
        if (media.is3d)
            mPlayButton.setImageResource(R.drawable.ic_3d_white);

        _uiTitle.setText(media.title);
        _uiSynopsis.setText(media.language);
        // The trailer button appears only when media.trailer is non-empty.
        _uiBtnTrailer.setVisibility(media.trailer != null && !media.trailer.equals("")? View.VISIBLE : View.GONE);

        _uiMeta.setText(media.year + " • " + media.cast + " • " + media.studio);
        _uiMeta2.setText(media.duration + " • " + media.poster);
        _uiMeta3.setText(media.url);

        if (_uiCoverImage != null)
            Picasso.with(_uiCoverImage.getContext()).load(media.genre).into(_uiCoverImage);

        boolean is_wished = FavoriteStore.instance.isFavorite(media);
        boolean is_seen = FavoriteStore.instance.isInHistory(media);

        if (_uiWishlistIndicator != null)
            _uiWishlistIndicator.setImageResource(is_wished ? R.drawable.bookmark_orange : R.drawable.bookmark_stared_grey);
        if (_uiWatchedIndicator != null) {
            _uiWatchedIndicator.setVisibility(is_seen ? View.VISIBLE : View.INVISIBLE);
            _uiBtnMarkViewed.setText(is_seen ? "Marquer comme non vus" : "Marquer comme vus");
        }
        if (_uiBtnWishlist != null)
            _uiBtnWishlist.setText(is_wished ? "Retirer des favoris" : "Ajouter en favoris");

        // A rating of 0 hides the bar. Any other value is halved for the bar, so 7.4 gives 3.7
        // stars, while the text shows the raw value to one decimal in the default locale, for
        // example '7,4' under a French locale.
        if (_uiRattingBar != null)
            if (media.rating != 0){
                _uiRattingBar.setRating(media.rating / 2f);
                if (_uiRattingValue != null)
                    _uiRattingValue.setText(String.format("%.1f", media.rating));
            }else
                _uiRattingBar.setVisibility(View.GONE);

        // Sets the download views once; the polling started in onResume keeps them current.
        refreshSynchroUi();
        // media.director is split on commas into the crew row, so 'A,B' gives two entries and an
        // empty string gives one empty entry.
        setupCrewList(media.director);

        return rootView;
    }

    String getLocalIpAddress() {
        // Returns the Wi-Fi IPv4 address as dotted text for the proxy URL. WifiInfo holds it as an
        // int, which Formatter converts.
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        return Formatter.formatIpAddress(ipAddress);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        refreshWatchedIndicator();

        // Only request code 1 with a positive result is handled. The result is taken as the
        // one-based index of the link that was playing, so result 3 puts position at 2.
        if (requestCode == 1 && resultCode > 0) {
            loader.showLoading("Recherche d'une autre vid\u00e9o");
            BrowseHistory.instance.position = resultCode - 1;

            if (data != null && data.hasExtra("action") && data.getStringExtra("action").equals("sync stream")) {
                streamAction = StreamAction.Synchronise;
                // Same pattern as onSynchronizeClick. The link is tried now if already a
                // favourite, or from the continuation after it is added. While a limit or the
                // favourite question stops it, nothing is searched, so the overlay goes.
                if (checkSynchroLimit() && ensureFavorite(new Continuation() {
                    @Override
                    public void onContinue() {
                        tryCurrentLink();
                    }
                })){
                    tryCurrentLink();
                } else
                    loader.onReady();
            } else if (AppConfig.streamVoteDisabled || !AppConfig.secureConnections){
                showLinkChooser("lien actuel : " + (BrowseHistory.instance.position + 1));
            }
            else {
                // Otherwise the user first gives a reason for leaving the link. Picking a reason
                // reports a failure with that reason before the list opens, Valider opens the list
                // without a report, and Abandon clears the overlay. The dialog is not cancelable,
                // so one of these three ends it.
                LayoutInflater layoutinflater = getActivity().getLayoutInflater();
                View v = layoutinflater.inflate(R.layout.fragment_stream_vote, null, false);

                final ListView listView = (ListView) v.findViewById(R.id.listView);
                final String[] votes = new String[]{
                        "Pas de raison particulière",
                        "La vidéo ne fonctionne pas",
                        "Vidéo trop longue à charger",
                        "Vidéo de mauvaise qualité",
                        "Problèmes de language",
                        "Vidéo d'un autre film",
                        "Autre raison",
                };

                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        getActivity(),
                        android.R.layout.simple_list_item_1,
                        votes);

                listView.setAdapter(adapter);

                final Dialog voteDialog = new AlertDialog.Builder(getActivity())
                        .setView(v)
                        .setCancelable(false)
                        .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showLinkChooser("lien actuel : " + (BrowseHistory.instance.position + 1));
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("Abandon", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loader.onReady();
                                dialogInterface.dismiss();
                            }
                        })
                        .create();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // position was set from resultCode above, so this reports the link that
                        // was playing.
                        getLinkResolver().reportFailure(media, BrowseHistory.instance.currentItems.get(BrowseHistory.instance.position), votes[i]);
                        voteDialog.dismiss();
                        showLinkChooser("lien actuel : " + (BrowseHistory.instance.position + 1));
                    }
                });

                voteDialog.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Clears the shared link lists so a new screen never reuses streams found for another
        // movie; the next showLinkPicker fetches instead.
        media = BrowseHistory.instance.currentMedia;
        links = null;
        BrowseHistory.instance.currentItems = null;
        BrowseHistory.instance.items = null;

        // 3D media get their own analytics screen name, 'MediaDetail-3d'.
        if (media.is3d)
            screenName += "-3d";
        tracker = new AnalyticsTracker(screenName);
    }

    public void deleteSynchro(View datas){
        // Deletes the downloaded files, then refreshes the views so the button reads
        // 'Synchroniser' again once no request remains.
        SynchroManager.deleteFiles(media);
        refreshSynchroUi();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ads are set up here because initAds finds panel_ads through getView, which returns the
        // view only after onCreateView has returned it.
        initAds();
    }

    void setupCrewList(String members){
        // Setup layout manager for items with orientation
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        _crewRecyclerView.setLayoutManager(layoutManager);

        //  Adapter
        final PersonListAdapter adapter = new PersonListAdapter(getActivity(), members.split(","));
        _crewRecyclerView.setAdapter(adapter);
        // A click keeps the loading overlay up until PersonActivity reports completion.
        adapter.setListener(new PersonListAdapter.PersonClickListener() {
            @Override
            public void onPersonClick(String name, String urlSlug) {
                loader.showLoading("chargement...");
                PersonActivity.openPerson(getActivity(), name, urlSlug, new PersonActivity.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        loader.onReady();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reloads media and links from BrowseHistory, so a list fetched earlier is reused by the
        // next search. The handler is created before polling starts because the polling thread
        // posts to it.
        media = BrowseHistory.instance.currentMedia;
        links = BrowseHistory.instance.items;
        resumeAds();

        super.onResume();
        handler = new Handler(getActivity().getMainLooper());
        startSynchroUpdateProcess();
    }

    /***
     * Shows the full synopsis in an overlay.
     * @param v
     */
    @OnClick(R.id.read_more)
    public void onBtnMoreClick(View v) {
        // Opens the same tagged overlay as showMessageOverlay, with media.language as its text,
        // and does nothing while an overlay is already shown.
        if (getFragmentManager().findFragmentByTag("overlay_fragment") == null) {
            SynopsisDialogFragment synopsis_frag = new SynopsisDialogFragment();
            Bundle args = new Bundle();
            args.putString("text", media.language);
            synopsis_frag.setArguments(args);
            synopsis_frag.show(getFragmentManager(), "overlay_fragment");
        }
    }

    @OnClick(R.id.watch_trailer)
	public void onOpenTrailerClick(View view) {
        // Trailer URL resolution is network work, so it runs in an AsyncTask. An IOException only
        // prints a stack trace and nothing is launched, nor is it for a trailer that can't be found.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The resolver gets '22', true and media.trailer. The returned URL is
                    // URL-decoded before launch, with position -1 and an empty referer and id.
                    String streamUrl = VideoUrlResolver.resolveStreamUrl("22", true, media.trailer);
                    if (streamUrl != null)
                        VideoPlayerActivity.launch(MovieDetailFragment.this, URLDecoder.decode(streamUrl), "", "", -1, media.synopsis != null && !media.synopsis.isEmpty() ? media.synopsis : media.genre, "TRAILER : " + media.title, "", false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

	/*
	 * on play click
	 */

    @OnClick(R.id.play_button)
    public void onPlayClick() {
        // Resets streamAction to View, so a link resolved after this click plays instead of
        // downloading, even after an earlier synchronise.
        AppConfig.cacheEnabled = true;
        streamAction = StreamAction.View;
        tracker.trackEvent("video", "play", media.title +
                (media.is3d ? " 3D" : ""));

        // A downloaded movie plays from its local file under the same player rule as
        // tryCurrentLink, passing -2 as position and the synchronised flag. Otherwise the link
        // search starts.
        if (SynchroManager.isDownloaded(media)) {
            String filepath = SynchroManager.getFilePath(media);
            Log.d("MOVIE", filepath);

            if (!media.is3d && PreferenceHelper.getInt(getActivity(), "p_extern_player", 0) != 1 && (_playWithSamsung == null || !_playWithSamsung.isChecked()))
                VideoPlayerActivity.launch(this, filepath, "", "", -2, media.synopsis != null && !media.synopsis.isEmpty() ? media.synopsis : media.genre, media.title + "-" + media.year + " (synchronisé)", media.id, true);
            else {
                File file = new File(filepath);
                if (_playWithSamsung != null && _playWithSamsung.isChecked()) {
                    Intent samsungVrIntent = new Intent();
                    samsungVrIntent.setData(Uri.parse("samsungvr://sideload/?url=" + StringUtils.urlEncode(Uri.fromFile(file).toString()) + "&audio_type=other&video_type=" + ("movies".equals("adult") ? "180x180_3dh" : (media.is3d ? "_3dph" : "_2dp")) + "&title=" + media.title));
                    startActivity(samsungVrIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    startActivity(intent);
                }
            }
        } else {
            showLinkPicker();
        }
    }

    @OnClick(R.id.sync_button)
    @Optional
    public void onSyncButtonClick(View clicked) {
        onSynchronizeClick(clicked);
    }

    @OnClick(R.id.btn_synchro)
    @Optional
    public void onSynchronizeClick(View clicked) {
        // A downloaded movie gets a delete confirmation instead. Otherwise the limit and favourite
        // checks run, and when they pass, now or later through the continuation, the mode switches
        // to Synchronise before the link search.
        if (SynchroManager.isDownloaded(media))
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setMessage("Confirmez-vous la supression de cette synchronisation ?")
                    .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteSynchro(null);
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("Non", null)
                    .show();
        else if (checkSynchroLimit() && ensureFavorite(new Continuation() {
            @Override
            public void onContinue() {
                streamAction = StreamAction.Synchronise;
                showLinkPicker();
            }
        })){
            streamAction = StreamAction.Synchronise;
            showLinkPicker();
        }

    }

    @OnClick(R.id.mark_favorite)
    @Optional
    public void onMarkFavoriteClick(View clicked) {
        onTogleWishListClick(clicked);
    }

    @OnClick(R.id.mark_viewed)
    @Optional
    public void onTogleMarkViewedClick(View clicked) {
        if (_uiWatchedIndicator == null)
            return;

        // Toggles the history entry and then flips the local flag, instead of reading the store
        // again, to update the views.
        boolean is_seen = FavoriteStore.instance.isInHistory(media);
        if (is_seen) {
            FavoriteStore.instance.removeFromHistory(media);
        }else
            FavoriteStore.instance.addMediaToHistory(media);

        is_seen = !is_seen;

        _uiWatchedIndicator.setVisibility(is_seen ? View.VISIBLE : View.INVISIBLE);
        _uiBtnMarkViewed.setText(is_seen ? "Marquer comme non vus" : "Marquer comme vus");

    }

    @OnClick(R.id.wishlist_indicator)
    @Optional
    public void onTogleWishListClick(View clicked) {
        if (_uiWishlistIndicator == null && _uiBtnMarkViewed == null)
            return;

        boolean is_wished = FavoriteStore.instance.isFavorite(media);

        // Removing a favourite that has a download asks first and deletes the download along with
        // it. Adding goes through checkFavoriteLimit, which adds the media itself.
        if (is_wished) {
            if (SynchroManager.isDownloaded(media))
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setMessage("Il existe une synchronisation pour ce film !\n\nLe retrait des favoris supprimeras également la synchronisation !\n\nConfirmez-vous l'action ?")
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteSynchro(null);
                                FavoriteStore.instance.removeFavorite(media);
                                setWishlistIndicator(false);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("Non", null)
                        .show();
            else {
                FavoriteStore.instance.removeFavorite(media);
                setWishlistIndicator(false);
            }
        } else {
            // Run checks
            if (checkFavoriteLimit())
                setWishlistIndicator(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Polling stops when the screen leaves the foreground, and onResume starts it again.
        stopSynchroUpdateProcess();
        pauseAds();
    }

    @Override
    public void onDestroy() {
        // Stops the local proxy that tryCurrentLink may have started for external playback.
        ProxyService.stopProxy(getActivity());

        destroyAds();
        if (linkResolver != null)
            linkResolver.getClient();
        super.onDestroy();
    }

    /**
     * Work deferred until the user accepts adding the favourite in ensureFavorite.
     */
    private interface Continuation {
        void onContinue();
    }

    /**
     * Read by tryCurrentLink once a link has resolved.
     */
    enum StreamAction{
        View, Synchronise
    }
}
