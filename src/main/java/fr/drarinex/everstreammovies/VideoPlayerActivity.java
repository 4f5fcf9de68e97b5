/*
 * Plays one stream full screen from the URL, referer, index, title, background, media id and sync
 * flag in its launch intent, optionally through a local proxy service. onCreate either shows a
 * recovery panel for a saved position or calls setupUi at once. setupUi wires gestures, system-UI
 * hiding, player listeners and the banner cycle, and it must run before anything that uses
 * uiHandler, systemUiHelper or audioManager. Horizontal swipes seek, and vertical ones set volume
 * on the right half and brightness on the left, with gestureMode locking one kind per touch.
 * resumePosition carries the position across reloads and stops, and onPause saves it.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import fr.drarinex.ads.AdRegistry;
import fr.drarinex.ads.BannerAdapter;
import fr.drarinex.ads.InterstitialManager;
import fr.drarinex.ads.adapters.NoOpStatusListener;
import fr.drarinex.ads.adapters.WaterfallAdapter;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.fullscreen.SystemUiHelper;
import fr.drarinex.everstreammovies.logging.AnalyticsTracker;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;
import fr.drarinex.everstreammovies.preferences.StringUtils;
import fr.drarinex.everstreammovies.services.ProxyService;
import fr.drarinex.everstreammovies.storage.FavoriteStore;
import fr.drarinex.everstreammovies.widgets.SeekBar;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class VideoPlayerActivity extends Activity {

    /**
     * Intent extra keys written by launch and read back in onCreate, setupPlayer, loadVideo,
     * isTrailer and the error dialog.
     */
    private static String EXTRA_VIDEO_URL = "VIDEOURL";
    private static String EXTRA_PLAYER_URL = "PLAYERURL";
    private static String EXTRA_VIDEO_REFERER = "VIDEOREFERER";
    private static String EXTRA_VIDEO_IDX = "VIDEOIDX";
    private static String EXTRA_BG_URL = "BGURL";
    private static String EXTRA_VIDEO_TITLE = "VIDEOTITLE";
    private static String EXTRA_MEDIA_ID = "MEDIAID";
    private static String EXTRA_SYNC = "SYNC";
    /**
     * Banner cycle timing. A banner stays 60,000 ms (one minute) before hideAdRunnable removes it,
     * and the next one is created after 60 * 20 * 1000 = 1,200,000 ms, which is twenty minutes.
     */
    static int AD_SHOW_DELAY_MS = 60000;
    static int AD_RETRY_DELAY_MS = (60 * 20) * 1000;
    /**
     * Period of progressUpdater while it runs, so the seek bar and time labels refresh ten times a
     * second.
     */
    private static int PROGRESS_INTERVAL_MS = 100;
    @InjectView(R.id.video_view)
    VideoView _videoView;
    @InjectView(R.id.control_layout)
    View _controlPanel;
    @InjectView(R.id.scale_button)
    View _uiScale;
    @InjectView(R.id.player_info)
    TextView mPlayerInfo;
    @InjectView(R.id.control_bar)
    SeekBar _seekBar;
    @InjectView(R.id.play_button)
    ImageButton _playButton;
    @InjectView(R.id.current_time)
    TextView _currentTime;
    @InjectView(R.id.length_time)
    TextView _totalTime;
    @InjectView(R.id.ui_panel_loading)
    View _uiPanelLoading;
    @InjectView(R.id.ui_panel_recovery)
    View _uiPanelRecovery;
    @InjectView(R.id.ui_recovery_no)
    Button _uiRecoveryNo;
    @InjectView(R.id.ui_recovery_yes)
    Button _uiRecoveryYes;
    @InjectView(R.id.ui_loading_message)
    TextView _uiLoadingMessage;
    @InjectView(R.id.bg)
    ImageView _bg;
    @InjectView(R.id.title)
    TextView _uiVideoTitle;
    @InjectView(R.id.panel_header)
    View _uiPanelHeader;
    @InjectView(R.id.next_stream)
    Button _uiBtnChangeStream;
    @InjectView(R.id.sync_stream)
    Button _uiBtnSyncStream;
    /**
     * Created in setupUi only when ads are to be shown, which is why onCompletion and
     * onBackPressed check it for null.
     */
    InterstitialManager interstitialManager;
    AnalyticsTracker analyticsTracker;
    View gestureArea;
    Handler adHandler;
    /**
     * Shorter side of the screen in pixels, measured on the first touch. A vertical swipe over
     * this length changes brightness by 1.0 or volume by maxVolume.
     */
    int screenMinPx;
    /**
     * Raw screen coordinates of the gesture's reference point. They are set on ACTION_DOWN and
     * reset on every vertical move, so vertical deltas are per move while horizontal deltas run
     * from the touch start.
     */
    float touchStartY;
    float touchStartX;
    /**
     * Running volume kept as a float, so small per-move steps add up before volumeGesture
     * truncates them to a whole level.
     */
    float startVolume;
    /**
     * Which gesture owns the current touch: 0 undecided (set on ACTION_DOWN), 1 volume, 2
     * brightness, 3 seek. Once it is non-zero, the other gestures return early until the next
     * ACTION_DOWN.
     */
    int gestureMode;
    AudioManager audioManager;
    int maxVolume;
    private SystemUiHelper systemUiHelper;
    private Handler uiHandler;
    /**
     * Stays -1 until setupPlayer reads the index extra. The error branch and the stream buttons
     * set a result only when it is 0 or more.
     */
    private int videoIndex = -1;
    /**
     * Key for the saved position and the watch history; saveProgress does nothing when it is null
     * or empty.
     */
    private String mediaId = null;
    /**
     * True until the first onPrepared. While it is true, hideInfo and the visibility listener
     * leave the header panel alone, so the title stays visible during loading.
     */
    boolean isPreparing = true;
    /**
     * Decided in onCreate. loadVideo uses it to pick the proxy URL form, and onResume uses it to
     * restart the proxy service.
     */
    Boolean useProxy = false;

    /**
     * Current banner, or null once hideAdRunnable has destroyed it. resumeAd uses that null to
     * choose which runnable to schedule.
     */
    BannerAdapter adView = null;

    /**
     * Hide the current AD, then schedule a new one
     */
    Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!AppConfig.isTrialActive()) {
                return;
            }
            if (!AppConfig.verboseErrors ) Log.d("ADVIEW", "HIDE AD");
            if (adView != null)
                adView.destroy();
            adView = null;
            // Removing a pending createAdRunnable first keeps at most one creation queued. With
            // createAdRunnable this forms the loop: show, wait one minute, hide, wait twenty
            // minutes, show again.
            adHandler.removeCallbacks(createAdRunnable);
            adHandler.postDelayed(createAdRunnable, AD_RETRY_DELAY_MS);
        }
    };

    /**
     * Create the AD
     */
    Runnable createAdRunnable = new Runnable() {
        @Override
        public void run() {

            if (!AppConfig.verboseErrors ) Log.d("ADVIEW", "CREATE NEW AD");
            showAd();
            // Mirror of hideAdRunnable: it drops any queued hide and schedules one
            // AD_SHOW_DELAY_MS after the new banner. Both runnables post through adHandler, which
            // showAd creates only for a non-trailer, so this loop never starts for a trailer.
            adHandler.removeCallbacks(hideAdRunnable);
            adHandler.postDelayed(hideAdRunnable, AD_SHOW_DELAY_MS);
        }
    };
    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main thread's looper, where view calls are allowed.
     */
    private Handler progressHandler = new Handler();
    /**
     * Each run reads position, duration and buffer percent from the view and reposts itself, so it
     * keeps running until stopProgressUpdates removes it. The buffered mark converts the percent
     * to milliseconds: 40 percent of a 600,000 ms video gives a secondary progress of 240,000.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            float position = _videoView.getCurrentPosition();
            float duration = _videoView.getDuration();
            int bufferingPosition = _videoView.getBufferPercentage();
            _seekBar.setMax((int) duration);
            _seekBar.setProgress((int) position);
            _seekBar.setSecondaryProgress((int) ((bufferingPosition * duration) / 100.0f));
            progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            _totalTime.setText(StringUtils.formatDuration((long) duration));
            _currentTime.setText(StringUtils.formatDuration((long) position));

        }
    };
    /**
     * Position in ms that onPrepared seeks to when it is above 1000. It is filled from the
     * favorite store in onCreate, cleared by the recovery panel's No button, and overwritten on
     * -1004 errors, back press and onStop.
     */
    int resumePosition = 0;
    /**
     * False when the user left the video paused; onPrepared then leaves it paused, once.
     */
    boolean playWhenPrepared = true;
    /**
     * Cleared once disableAutoBrightness has run, so that call happens only on the first
     * brightness gesture of this activity instance.
     */
    private boolean brightnessNeedsSave = true;//save the brightness
    /**
     * -1 means nothing to restore. Any other value is the system brightness, from 0 to 1, that
     * onStop writes back together with automatic mode.
     */
    private float savedSystemBrightness = -1; //system default brightness to restore
    private Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            hideInfo();
        }
    };
    /**
     * Hides the system UI. Every post of it is preceded by a removal, so at most one is pending.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            systemUiHelper.hide();
        }
    };
    int pausePosition = 0;

    /**
     * Utilitaire pour lancer la vue
     */
    public static void launch(Fragment fragment, String url, String referer, String player, int idx, String imageurl, String title, String mediaId, boolean sync) {
        // A stream passes idx 0 or more, and idx -1 marks a trailer, which hides the stream
        // buttons and never starts the banner cycle. The fragment receives the player's result
        // under request code 1.
        Intent intent = new Intent(fragment.getActivity(), VideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, url);
        intent.putExtra(EXTRA_PLAYER_URL, player);
        intent.putExtra(EXTRA_VIDEO_REFERER, referer);
        intent.putExtra(EXTRA_VIDEO_IDX, idx);
        intent.putExtra(EXTRA_BG_URL, imageurl);
        intent.putExtra(EXTRA_VIDEO_TITLE, title);
        intent.putExtra(EXTRA_MEDIA_ID, mediaId);
        intent.putExtra(EXTRA_SYNC, sync);
        fragment.startActivityForResult(intent, 1);
    }

    private void ignoreProgress(int delay) {
    }

    /*
     * Show loading message.
     */
    private void showLoadingMessage(String message) {
        _uiLoadingMessage.setText(message);
        _uiPanelLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Change screen brightness
     */
    private void changeBrightness(float change){
        // Clamps the window brightness between 0.01 and 1, so it never reaches 0, and shows it on
        // a 0 to 15 scale: 0.6 shows as 9 and 1 as 15. This value applies only to this window; the
        // system setting changes only in disableAutoBrightness and onStop.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = Math.min(Math.max(layout.screenBrightness+ change, 0.01f), 1f);
        getWindow().setAttributes(layout);
        showInfo("Luminosité\u00a0" +  Math.round(layout.screenBrightness *15));
    }

    /**
     * Change stream volume
     */
    private void setVolume(int volume){
        // Sets the music stream silently first. If the device then reports another level, it sets
        // the stream again with FLAG_SHOW_UI so the system volume panel appears. The call also
        // forces gestureMode to 1, locking the touch to volume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        if(volume!=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        gestureMode =1; //switch to volume mode
        showInfo("Volume\u00a0" + Integer.toString(volume));
    }

    /**
     * Load video URI in videoview
     * @param videoUrl
     */
    private void loadVideo(String videoUrl) {
        // This reads the referer extra. With a non-empty referer, the proxy form passes URL and
        // referer as query parameters to the local server on AppConfig.serverPort, each encoded
        // so an address with its own query stays whole. The direct form sends the referer as a
        // Referer header. Without a referer the URI is loaded plain.
        String referer = getIntent().getStringExtra(EXTRA_VIDEO_REFERER);
        Log.d("videoplayer", "player:" + referer);
        Log.d("videoplayer", "url:" + videoUrl);

        if (referer != null && !referer.isEmpty()) {
            Uri uri;
            if (useProxy) {
                uri = Uri.parse("http://127.0.0.1:" + AppConfig.serverPort + "/get?url=" + Uri.encode(videoUrl) + "&referer=" + Uri.encode(referer));
            } else {
                uri = Uri.parse(videoUrl);
            }
            Map<String, String> headers = new Hashtable<>();
            headers.put("Referer", referer);
            if (useProxy) {
                _videoView.setVideoURI(uri);
            } else {
                _videoView.setVideoURI(uri, headers);

            }
        } else {
            _videoView.setVideoURI(Uri.parse(videoUrl));
        }
    }

    /**
     * Screen is in landscape mode
     */
    private boolean isLandscape() {
        // Equal width and height count as landscape, so on a square display the rotation buttons
        // request portrait.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels >= dm.heightPixels;
    }

    /**
     * Show rotation button
     */
    private void showScaleButton() {
        _uiScale.setVisibility(View.VISIBLE);
    }

    /**
     * Save video position
     */
    private void saveProgress() {
        // Above 90 percent of the duration the title counts as watched: it goes into history and
        // its stored position is removed. Otherwise positions over one second are stored. For a
        // 6,000,000 ms video the cut is 5,400,000, so 5,500,000 marks it watched and 3,000,000 is
        // saved. At 800 nothing happens, and any older saved position stays in place.
        if (mediaId == null || mediaId.isEmpty()) {
            return;
        }
        int currentPosition = _videoView.getCurrentPosition();
        int duration = _videoView.getDuration();

        if (currentPosition > 0 && duration > 0 && currentPosition >= ((90 * duration) / 100)) {
            FavoriteStore.instance.addHistory(mediaId);
            FavoriteStore.instance.deletePosition(mediaId);
        } else if (currentPosition > 1000) {
            FavoriteStore.instance.setPosition(mediaId, currentPosition);
        }
    }

    /**
     * Start update loop
     */
    private void startProgressUpdates() {
        // Removing first means repeated calls never stack a second loop; the first update comes
        // one interval later.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, PROGRESS_INTERVAL_MS);
    }

    /**
     * Stop update loop
     */
    private void stopProgressUpdates() {

        progressHandler.removeCallbacks(progressUpdater);
    }


    /**
     * Setup player
     */
    private void setupPlayer() {

        // Black covers the view until the stream is prepared; onPrepared then makes it
        // transparent.
        _videoView.setBackgroundColor(Color.BLACK);
        showLoadingMessage("Chargement de votre vidéo");

        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                             @Override
                                             public void onPrepared(MediaPlayer mp) {
                                                 if (!AppConfig.verboseErrors ) Log.d("YWPlayerActivity", "start");
                                                 isPreparing = false;
                                                 // Restarts the info timer so hideInfo runs three
                                                 // seconds after preparation, which in turn starts
                                                 // the five-second countdown to hide the controls.
                                                 uiHandler.removeCallbacks(hideInfoRunnable);
                                                 uiHandler.postDelayed(hideInfoRunnable, 3000);
                                                 _bg.setVisibility(View.GONE);
                                                 if (playWhenPrepared) _videoView.start();
                                                 _videoView.setBackgroundColor(Color.TRANSPARENT);
                                                 _playButton.setImageResource(playWhenPrepared ? R.drawable.ic_av_pause : R.drawable.ic_av_play);
                                                 // Reset here so any later preparation, such as a
                                                 // -1004 reload, plays unless onStop clears the flag
                                                 // again.
                                                 playWhenPrepared = true;
                                                 // The seek comes after start and uses the position
                                                 // restored by the recovery panel, back press, a
                                                 // -1004 reload or leaving the app (onStop).
                                                 if (resumePosition > 1000) {
                                                     _videoView.seekTo(resumePosition);
                                                 }
                                                 // Progress updates start only here, so the seek bar
                                                 // first reads a stream that is already prepared.
                                                 _uiPanelLoading.setVisibility(View.GONE);
                                                 startProgressUpdates();

                                             }

                                         }
        );

        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()

                                           {
                                               @Override
                                               public void onCompletion(MediaPlayer mp) {
                                                   // An interstitial may be shown on completion, and it
                                                   // is tracked only when show returns true. The
                                                   // activity finishes either way, and this path sets
                                                   // no result code.
                                                   if (AppConfig.shouldShowAds() && interstitialManager != null && interstitialManager.show(false)) {
                                                       analyticsTracker.trackEvent(AnalyticsTracker.CATEGORY_ADS, AnalyticsTracker.ACTION_SHOW_INTERSTITIAL,
                                                               isTrailer() ? "video-trailler-ended" : "video-ended");

                                                   }
                                                   finish();
                                               }
                                           }

        );
        _videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()

        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // MEDIA_ERROR_IO MEDIA_ERROR_TIMED_OUT MEDIA_ERROR_SYSTEM
                boolean handled = false;
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {
                    // The network-error branch keeps the position, so onPrepared for the reloaded
                    // stream seeks back to it, and the activity stays open.
                    resumePosition = mp.getCurrentPosition();
                    Log.d("VideoPlayer", "onError : -1004");
                    Toast.makeText(VideoPlayerActivity.this, "Pb réseau : reconnexion !", Toast.LENGTH_SHORT).show();
                    String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
                    loadVideo(videoUrl);
                    handled = true;
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT && videoIndex >= 0) {
                    // The timeout branch applies only to an indexed stream. The result code is the
                    // index plus one, so index 0 reports 1 and never the 0 of RESULT_CANCELED.
                    // Both AppConfig flags are cleared before finishing, as the sync button also
                    // does.
                    setResult(videoIndex + 1);
                    resumePosition = mp.getCurrentPosition();
                    AppConfig.secureConnections = false;
                    AppConfig.cacheEnabled = false;

                    Toast.makeText(VideoPlayerActivity.this, "Erreur de lecture de cette vidéo ! Recherche d'un autre lien", Toast.LENGTH_LONG).show();
                    finish();
                    handled = true;
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                    // The unsupported-format branch stops playback and asks in a non-cancelable
                    // dialog whether to open the URL in an external player. Both answers finish
                    // the activity.
                    _videoView.stopPlayback();
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this);
                    AlertDialog ad = builder.create();
                    ad.setCancelable(false);
                    ad.setMessage("Le format de cette viéo est incompatible avec le lecteur interne en mode streaming!\n\nVous devez au choix :\n- synchroniser la vidéo\n- utiliser la fonction lecteur externe.\n- choisir un lien compatible (speedvid, ...)\n\nLire avec un lecteur externe ?\n\n(mxplayer ou vlc recommandé)");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
                                            // An address starting with http is passed as a web
                                            // URI; anything else is treated as a local file path.
                                            if (videoUrl.startsWith("http"))
                                                intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                                            else
                                                intent.setDataAndType(Uri.fromFile(new File(videoUrl)), "video/*");
                                            startActivity(intent);
                                            finish();
                                        }

                                    }
                    );
                    ad.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    );
                    ad.show();
                    handled = true;
                }
                return handled;
            }
        }

        );

        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        Log.d("VideoPlayer", "Vidéo:" + videoUrl);
        // videoIndex is filled here, so it stays -1 until setupUi has run.
        videoIndex = getIntent().getIntExtra(EXTRA_VIDEO_IDX, -1);
        loadVideo(videoUrl);
    }

    /**
     * Init Audio
     */
    private void initAudio() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Disable auto brightness
     * Save current brightness values
     */
    private void disableAutoBrightness(){
        // 0.6 is the window brightness used when the system was in automatic mode or a setting
        // could not be read.
        float brightness = .6f;
        try{
            // In automatic mode the system is switched to manual and its level saved for onStop to
            // restore. In manual mode the window simply starts at the system level. Levels are
            // read on the 0 to 255 scale and divided by 255, so 153 becomes 0.6.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                    && Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                savedSystemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            }else{
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) /255f;
            }
        }
        catch (Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = brightness;
        getWindow().setAttributes(layout);
        // Marked done even when a setting was missing, so a failed read is not retried.
        brightnessNeedsSave = false;
    }

    /**
     * Get current position
     */
    private int currentPosition() {
        return _videoView.getCurrentPosition();
    }

    /**
     * Get duration
     */
    private int duration() {
        return _videoView.getDuration();
    }

    /**
     * Hide screen layer info
     */
    private void hideInfo() {
        // Fades only when the label was visible, so repeated calls do not replay the animation.
        if (mPlayerInfo.getVisibility() == View.VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            mPlayerInfo.startAnimation(fadeOut);
        }
        mPlayerInfo.setVisibility(View.INVISIBLE);
        if (!isPreparing) {
            _uiPanelHeader.setVisibility(View.INVISIBLE);
        }
        // Every hideInfo schedules the controls to hide five seconds later, replacing any earlier
        // schedule.
        uiHandler.removeCallbacks(hideControlsRunnable);
        uiHandler.postDelayed(hideControlsRunnable, 5000);
    }

    /**
     * Toggle between play and pause
     */
    private void togglePlayPause() {
        // Pausing stops progress updates and cancels the pending controls hide, so the controls
        // stay up while paused. Resuming restarts both.
        if (_videoView.isPlaying()) {
            pausePosition = _videoView.getCurrentPosition();
            _videoView.pause();
            _playButton.setImageResource(R.drawable.ic_av_play);
            uiHandler.removeCallbacks(hideControlsRunnable);
            stopProgressUpdates();
        } else {
            _videoView.start();
            _playButton.setImageResource(R.drawable.ic_av_pause);
            uiHandler.removeCallbacks(hideControlsRunnable);
            uiHandler.postDelayed(hideControlsRunnable, 5000);
            startProgressUpdates();
        }
    }

    /**
     *
     * return true if is trailer
     */
    private boolean isTrailer() {
        // A missing index extra also counts as a trailer, since the default is -1.
        return getIntent().getIntExtra(EXTRA_VIDEO_IDX, -1) == -1;
    }

    private boolean isSyncEnabled() {
        return getIntent().getBooleanExtra(EXTRA_SYNC, false);
    }

    /**
     * setup Gesture
     */
    void setupUi() {
        _videoView = (VideoView) findViewById(R.id.video_view);
        // This area also hosts the banner: showAd casts it to FrameLayout, so the view with this
        // id must be one.
        gestureArea = findViewById(R.id.frame_x);
        gestureArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });

        systemUiHelper = SystemUiHelper.create(this, gestureArea, 6);
        systemUiHelper.install();
        // When the system bars appear, the control panel shows, the header shows once prepared,
        // the scale button becomes visible, and a five-second hide is scheduled. When the bars
        // disappear, both panels turn invisible.
        systemUiHelper.setListener(new SystemUiHelper.VisibilityListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {

                _controlPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                if (!isPreparing) {
                    _uiPanelHeader.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
                if (visible) {
                    uiHandler.removeCallbacks(hideControlsRunnable);
                    uiHandler.postDelayed(hideControlsRunnable, 5000);
                    showScaleButton();
                }
            }
        });
        systemUiHelper.hide();
        // uiHandler exists only from here on, so showInfo, hideInfo and the player listeners all
        // depend on setupUi having run.
        uiHandler = new Handler(Looper.getMainLooper());
        setupPlayer();
        initAudio();
        if (AppConfig.shouldShowAds()) {
            interstitialManager = new InterstitialManager(this, AdRegistry.interstitialVideoPlacement, null);
        }
        // showAd runs whether or not ads are shown, and checks the trial state itself.
        showAd();
    }

    /**
     * Seek by value
     * @param value
     */
    void seekBy(int value) {
        // Only the lower end is clamped. handleSeekGesture caps the upper end before it calls
        // this.
        int position = currentPosition() + value;
        if(position < 0){
            position = 0;
        }
        _videoView.seekTo(position);
    }

    /**
     * Cancels both pending hides and shows the label for one second, after which hideInfo starts
     * the five-second controls countdown. A stream of calls during a gesture therefore keeps
     * everything visible until one second after the last call.
     */
    protected void showInfo(String text) {
        mPlayerInfo.setVisibility(View.VISIBLE);
        _uiPanelHeader.setVisibility(View.VISIBLE);
        mPlayerInfo.setText(text);
        uiHandler.removeCallbacks(hideControlsRunnable);
        uiHandler.removeCallbacks(hideInfoRunnable);
        uiHandler.postDelayed(hideInfoRunnable, 1000);
    }


    /**
     * Screen seek after an horizontal touch event
     * @param slope
     * @param speed
     */
    private void handleSeekGesture(float slope, float speed, boolean commit) {
        //deny action if user make a diagonal gesture; a seek released this way plays on
        if (slope > 0.5 || Math.abs(speed) < 1f) {
            if (commit && gestureMode == 3) _videoView.start();
            return;
        }
        //lock seek gesture is already lock
        if (gestureMode != 0 && gestureMode != 3) {
            return;
        }
        //pause video and switch mode to seek
        gestureMode = 3;
        if (_videoView.isPlaying()) {
            _videoView.pause();
        }

        // The step in ms grows with the fourth power of the swipe length in cm: 3000 + 600000 *
        // (speed / 8)^4. A 2.54 cm swipe gives about 3000 + 6097 = 9097 ms, 1 cm about 3146 ms,
        // and 8 cm 603,000 ms. Each move recomputes the step from the touch start, so the preview
        // does not accumulate.
        int delta = (int) (Math.signum(speed) * (3000 + 600000 * Math.pow(speed / 8, 4)));
        //forward is disabled at the very end
        if (delta > 0 && currentPosition() + delta > duration()) {
            // At 100,000 ms of a 105,000 ms video, a 9097 ms step is cut to 5000.
            delta = duration() - currentPosition();
        }

        //backward is disabled at the very start
        if (delta < 0 && currentPosition() + delta < 0) {
            delta = -currentPosition();
        }

        //Display the new position
        if (duration() > 0) {
            showInfo(String.format("%s%s (%s)", (delta >= 0) ? "+" : "", StringUtils.formatDuration(delta), StringUtils.formatDuration(currentPosition() + delta)));
        }
        //if press up : seek to new position and start again
        if (commit && duration() > 0) {
            seekBy(delta);
            _videoView.start();
        }
    }

    /**
     * Handle touch event
     * easy quick to manage just one event listener for all gesture
     * @param event
     * @return
     */
    public boolean handleTouch(MotionEvent event) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Measured on the first event and not updated afterwards in this method.
        if (screenMinPx == 0) {
            screenMinPx = Math.min(dm.widthPixels, dm.heightPixels);
        }
        float touchY = event.getRawY() - touchStartY;
        float touchX = event.getRawX() - touchStartX;
        // With no horizontal movement the slope is infinite, which counts as vertical below. When
        // nothing has moved it is NaN, which fails the vertical test and is then rejected by the
        // seek check as too slow.
        float slope = Math.abs(touchY / touchX);
        // Converts horizontal pixels to centimetres: pixels over dots per inch gives inches, times
        // 2.54. For example, 320 px on a 320 dpi screen gives 2.54.
        float swipeSpeed = touchX / dm.xdpi * 2.54f;

        int[] loc = new int[2];
        gestureArea.getLocationOnScreen(loc);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                gestureMode = 0; //switch to gesture init mode
                touchStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                if (gestureMode == 0) { //if gesture not initialised toggle controlbox
                    uiHandler.removeCallbacks(hideControlsRunnable);
                    // A tap that started no gesture hides the controls at once.
                    uiHandler.postDelayed(hideControlsRunnable, 0);

                } else {
                    handleSeekGesture(slope, swipeSpeed, true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                //check if is not a diagonal gesture
                if (slope > 2f) {
                    //update start and set by start value
                    touchStartY = event.getRawY();
                    touchStartX = event.getRawX();
                    // Because the reference point was just moved to the finger, the half is chosen
                    // by where the finger is now: right for volume, left for brightness. A finger
                    // exactly on the middle column changes neither.
                    int screenMiddleX = dm.widthPixels / 2;
                    if ((int) touchStartX > screenMiddleX) {
                        volumeGesture(touchY);
                    }
                    if ((int) touchStartX < screenMiddleX) {
                        brightnessGesture(touchY);
                    }
                } else {
                    // The seek check acts only when the slope is at most 0.5, so moves with a
                    // slope between 0.5 and 2 change nothing.
                    handleSeekGesture(slope, swipeSpeed, false);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so views under the gesture area do not receive touches.
        return (true);
    }

    /**
     * create and load a banner ad
     * when ad is shown, remember the video position
     * when ad is closed, restore it
     */
    void showAd() {
        if (!AppConfig.isTrialActive()) {
            return;
        }
        // The listener records the position when the banner reports being shown, and seeks back to
        // it when the banner closes, showing the loading panel meanwhile.
        adView = new WaterfallAdapter(this, AdRegistry.bannerVideoPlacement, (FrameLayout) gestureArea, new NoOpStatusListener() {
            int position = 0;

            @Override
            public void onLoaded(String placement) {

            }

            @Override
            public void onFailed(String placement) {

            }

            @Override
            public void onShown(String placement) {
                position = _videoView.getCurrentPosition();
                if (!AppConfig.verboseErrors ) Log.d("ADVIEW", "Position =" + position);
                analyticsTracker.trackEvent(AnalyticsTracker.CATEGORY_ADS, AnalyticsTracker.ACTION_CLICK_BANNER + "-" + placement,
                        isTrailer() ? "video-trailler" : "video");
            }

            @Override
            public void onClosed(String placement) {
                showLoadingMessage("Reprise de la vidéo");
                if (!AppConfig.verboseErrors ) Log.d("ADVIEW", "Restoring position:" + position);
                _videoView.seekTo(position);
            }
        });
        adView.load();
        // Only the first call for a non-trailer creates adHandler and starts the cycle; later
        // banners come from createAdRunnable.
        if (!isTrailer() && adHandler == null) {
            adHandler = new Handler(Looper.getMainLooper());
            adHandler.postDelayed(hideAdRunnable, AD_SHOW_DELAY_MS);
        }
    }

    /**
     * clear the ad handlers
     * pause advertising
     */
    void pauseAd() {
        if (!AppConfig.isTrialActive()) {
            return;
        }
        if (adHandler != null) {
            adHandler.removeCallbacks(hideAdRunnable);
            adHandler.removeCallbacks(createAdRunnable);
        }
        if (adView != null)
            adView.pause();
    }

    /**
     * restore ad display
     */
    void resumeAd() {
        if (!AppConfig.isTrialActive()) {
            return;
        }
        // With a banner alive, its hide is rescheduled a full minute out. With none, the next
        // creation waits the full twenty minutes, so a pause restarts whichever timer was running.
        if (adView != null) {
            if (adHandler != null)
                adHandler.postDelayed(hideAdRunnable, AD_SHOW_DELAY_MS);
            adView.resume();
        } else {
            if (adHandler != null)
                adHandler.postDelayed(createAdRunnable, AD_RETRY_DELAY_MS);
        }
    }

    /**
     * destroy ad if will exit video
     */
    void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        //resume player at same position
        if (_videoView != null) {
            resumePosition = _videoView.getCurrentPosition();
        }
        // The back-press interstitial is tracked with the ad network's name appended to the
        // action.
        if (AppConfig.shouldShowAds() && interstitialManager != null && interstitialManager.show(false)) {
            analyticsTracker.trackEvent(AnalyticsTracker.CATEGORY_ADS, AnalyticsTracker.ACTION_SHOW_INTERSTITIAL + "-" + interstitialManager.getNetworkName(),
                    isTrailer() ? "video-trailler-back" : "video-back");
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ButterKnife.inject(this, this);

        /**
         * configure Proxy for youwatch links
         */
        useProxy = false;
        // The proxy is considered only for a non-trailer, non-synced stream whose player extra
        // contains a given host name. The player extra must be present for these streams, since
        // contains is called on it.
        if (!isTrailer() && !isSyncEnabled()) {
            if (getIntent().getStringExtra(EXTRA_PLAYER_URL).contains("youwatch")) {
                int box_settings = PreferenceHelper.getInt(this, "p_box_install", 0);
                // The proxy is off only when the device runs Lollipop or later and the stored
                // p_box_install value is not 1. Older devices, or that value being 1, use the
                // proxy.
                useProxy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && box_settings != 1 ? false : true;
                if(useProxy) {
                    if (!AppConfig.verboseErrors ) Log.d("VideoPlayer", "Use Proxy");
                    ProxyService.startWithMessage(this, getIntent().getStringExtra(EXTRA_VIDEO_TITLE));
                }
            }
        }
        /**
         * get mediaID for resume position
         */
        mediaId = getIntent().getStringExtra(EXTRA_MEDIA_ID);

        /**
         * configure analyticstracker for stats
         */
        analyticsTracker = new AnalyticsTracker(isTrailer() ? "video-trailler" : "video");
        // A negative index hides both stream buttons for good, because later code swaps them
        // between VISIBLE and INVISIBLE only when they are not GONE.
        if (getIntent().getIntExtra(EXTRA_VIDEO_IDX, -1) < 0) {
            _uiBtnChangeStream.setVisibility(View.GONE);
            _uiBtnSyncStream.setVisibility(View.GONE);
        }
        /**
         * video title and screen background
         */
        _uiVideoTitle.setText(getIntent().getStringExtra(EXTRA_VIDEO_TITLE));
        String bgUrl = getIntent().getStringExtra(EXTRA_BG_URL);
        if (bgUrl != null && !bgUrl.isEmpty()) {
            Picasso.with(_bg.getContext())
                    .load(bgUrl)
                    .into(_bg);
        }

        /**
         * unless it is a trailer without sync, look for a resume position for this movie
         */
        if (!isTrailer() || isSyncEnabled()) {
            // With no saved position, setupUi runs at once. With a saved one and
            // AppConfig.cacheEnabled off, setupUi also runs at once, keeping resumePosition so
            // playback resumes there. With cacheEnabled on, the recovery panel waits for a choice
            // before the player is set up at all.
            resumePosition = FavoriteStore.instance.getPosition(mediaId);

            if (resumePosition > 0) {
                if (!AppConfig.cacheEnabled) {
                    _uiPanelRecovery.setVisibility(View.GONE);
                    setupUi();
                } else {
                    _controlPanel.setVisibility(View.GONE);
                    _uiPanelLoading.setVisibility(View.GONE);

                    // While the panel is up, the stream buttons are INVISIBLE, which also keeps
                    // them from taking clicks before setupPlayer has filled videoIndex.
                    _uiPanelRecovery.setVisibility(View.VISIBLE);
                    if (_uiBtnChangeStream.getVisibility() != View.GONE) {
                        _uiBtnChangeStream.setVisibility(View.INVISIBLE);
                        _uiBtnSyncStream.setVisibility(View.INVISIBLE);
                    }

                    _uiRecoveryNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _uiPanelRecovery.setVisibility(View.GONE);
                            if (_uiBtnChangeStream.getVisibility() != View.GONE) {
                                _uiBtnChangeStream.setVisibility(View.VISIBLE);
                                _uiBtnSyncStream.setVisibility(View.VISIBLE);
                            }
                            // No clears the position so onPrepared starts from the beginning; Yes
                            // keeps it.
                            resumePosition = 0;
                            setupUi();
                        }
                    });
                    _uiRecoveryYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _uiPanelRecovery.setVisibility(View.GONE);
                            if (_uiBtnChangeStream.getVisibility() != View.GONE) {
                                _uiBtnChangeStream.setVisibility(View.VISIBLE);
                                _uiBtnSyncStream.setVisibility(View.VISIBLE);
                            }
                            setupUi();
                        }
                    });
                }

            } else {
                _uiPanelRecovery.setVisibility(View.GONE);
                if (_uiBtnChangeStream.getVisibility() != View.GONE) {
                    _uiBtnChangeStream.setVisibility(View.VISIBLE);
                    _uiBtnSyncStream.setVisibility(View.VISIBLE);
                }
                setupUi();
            }
        } else {
            _uiPanelRecovery.setVisibility(View.GONE);
            if (_uiBtnChangeStream.getVisibility() != View.GONE) {
                _uiBtnChangeStream.setVisibility(View.VISIBLE);
                _uiBtnSyncStream.setVisibility(View.VISIBLE);
            }
            setupUi();
        }
    }

    @Override
    protected void onDestroy() {
        // The proxy service is stopped whether or not it was started.
        ProxyService.stopProxy(this);
        super.onDestroy();

        audioManager = null;
        destroyAd();
    }

    @OnClick(R.id.forward_button)
    void onForwardClick() {
        if (_videoView.canSeekForward()) {
            // Moves 10,000 ms ahead without clamping to the duration, unlike the rewind button.
            _videoView.seekTo(_videoView.getCurrentPosition() + 10000);
        }
    }

    @OnClick(R.id.next_stream)
    void onNextStreamClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("action", "change stream");
        // Next stream sets secureConnections true and clears cacheEnabled, while the sync button
        // and the timeout error clear both. The caller reads the result code videoIndex + 1 and
        // the action extra.
        AppConfig.secureConnections = true;
        AppConfig.cacheEnabled = false;
        if (videoIndex >= 0) {
            // With no index, no result is set and the caller gets the default canceled result.
            setResult(videoIndex + 1, intent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopProgressUpdates();
        pauseAd();
        // Runs on every pause, so leaving the app also stores the position or marks the title
        // watched.
        saveProgress();
    }

    @OnClick(R.id.play_button)
    void onPlayPauseClick() {
        togglePlayPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ignoreProgress(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on each resume while useProxy holds; it is stopped only in onDestroy.
        if (useProxy) {
            ProxyService.startWithMessage(this, getIntent().getStringExtra(EXTRA_VIDEO_TITLE));
        }
        resumeAd();
        analyticsTracker.trackScreen();
    }

    @OnClick(R.id.rewind_button)
    void onRewindClick() {
        if (_videoView.canSeekBackward()) {
            // At 7000 ms this goes to 0; at 25,000 ms it goes to 15,000.
            int newPos = _videoView.getCurrentPosition() >= 10000 ? _videoView.getCurrentPosition() - 10000 : 0;
            _videoView.seekTo(newPos);
        }
    }

    @OnClick(R.id.scale_button)
    void onRotateScreenLeftClick() {
        // Left requests landscape and right requests reverse landscape; from landscape, either
        // button returns to portrait.
        setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @OnClick(R.id.btn_rotate_right)
    void onRotateScreenRightClick() {
        setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // The view prepares the stream again on return: onPrepared seeks back here, paused if it was.
        if (_videoView.getCurrentPosition() > 0) {
            resumePosition = _videoView.getCurrentPosition();
            // A position of 0 leaves both fields untouched, so a stop before playback began keeps
            // the resume choice made in onCreate.
            playWhenPrepared = _videoView.isPlaying();
        }
        //If brightness not set to default, restore system setting
        if(savedSystemBrightness != -1){
            // Example: 0.6 * 255 gives 153 after truncation to int.
            int brightness = (int)(savedSystemBrightness * 255);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    @OnClick(R.id.sync_stream)
    void onSynchroThisStreamClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("action", "sync stream");
        AppConfig.secureConnections = false;
        AppConfig.cacheEnabled = false;
        if (videoIndex >= 0) {
            setResult(videoIndex + 1, intent);
        }
        finish();
    }
    /**
     * Handle brightness gesture event
     * @param touchY
     */
    private void brightnessGesture(float touchY){
        //allow gesture only if mode not initialised or brightness already changed
        if(gestureMode !=0 && gestureMode != 2){
            return;
        }
        if(brightnessNeedsSave){
            // The first brightness gesture fixes the window brightness before the first change, so
            // deltas start from a known level.
            disableAutoBrightness();
        }
        gestureMode = 2;
        // Up is negative in screen coordinates, so swiping up brightens: 108 px up on a 1080 px
        // short side adds 0.1.
        float delta = -touchY / screenMinPx;
        changeBrightness(delta);

    }

    /**
     * Handle volume gesture event
     * @param touchY
     */
    private void volumeGesture(float touchY){
        //allow gesture only if mode not initialised or volume already changed
        if(gestureMode !=0 && gestureMode != 1){
            return;
        }
        // With a maximum of 15 and a 1080 px short side, 72 px up adds 1.0 to startVolume. Because
        // startVolume is a float, two 36 px moves also add up to a full level.
        float delta = -touchY / screenMinPx * maxVolume;

        startVolume+=delta;
        int newVolume = (int) Math.min(Math.max(startVolume, 0), maxVolume);
        // A move with no vertical change skips setVolume, so gestureMode stays 0 and the touch can
        // still become a seek.
        if (delta != 0f) {
            setVolume(newVolume);
        }
    }
}
