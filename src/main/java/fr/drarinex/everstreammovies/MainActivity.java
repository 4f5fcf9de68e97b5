/*
 * Main movie screen: on creation it restores whether the companion module was already launched and
 * checks the login flag, finishing and opening the login screen if the user is not logged in.
 * Otherwise it picks a layout and pings the API. Each ping callback either shows a dialog
 * (blocking notice, update prompt, text message) or stores settings in preferences (companion
 * module, notify URL), and both the start and the error callbacks run initMainScreen on the UI
 * thread. initMainScreen migrates old favorites, may show the donation prompt, may launch the
 * companion module and the interstitial manager, then shows section content through the drawer or
 * directly. The options menu wires a SearchView into performSearch, which adds or reuses a tagged
 * search fragment and pushes titles onto the app's navigation history.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.drarinex.ads.AdRegistry;
import fr.drarinex.ads.InterstitialManager;
import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.network.ApiRequest.MediaListCallback;
import fr.drarinex.everstreammovies.network.ApiRequest.RequestState;
import fr.drarinex.everstreammovies.network.ApiRequest.ResultListener;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.dialogs.SynopsisDialogFragment;
import fr.drarinex.everstreammovies.fragments.AboutFragment;
import fr.drarinex.everstreammovies.fragments.MediaContainerFragment;
import fr.drarinex.everstreammovies.fragments.MediaListFragment;
import fr.drarinex.everstreammovies.fragments.SearchFragment;
import fr.drarinex.everstreammovies.logging.AnalyticsTracker;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.preferences.ApkDownloader;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;
import fr.drarinex.everstreammovies.preferences.DateFormatUtils;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.DrawerListener,
    MediaListFragment.OnFragmentInteractionListener {
    /**
     * Request code used both when starting AboutActivity for a result and in onActivityResult,
     * where it reruns checkLogin.
     */
    static int requestLogin=100;
    /**
     * Request code for the companion activity started by launchSynapps; its result carries a media
     * id handled in onActivityResult.
     */
    static int requestSynapps=110;
    static int requestDownload=120;
    /**
     * Bundle key that onSaveInstanceState uses to store synapsLaunched and that onCreate reads
     * back.
     */
    private static String savedStateKey="extas";

    private NavigationDrawerFragment drawerFragment;  // Fragment managing the behaviors, interactions and presentation of the navigation drawer.
    private CharSequence title="Movies";              // Used to store the last screen title.
    /**
     * Set to true just before launchSynapps starts the companion activity, and carried across
     * recreation through savedStateKey, so a rotated or restored activity does not launch it
     * again.
     */
    private boolean synapsLaunched;
    Menu optionsMenu;
    /**
     * Stays null until onCreateOptionsMenu finds the search action view, so onBackPressed checks
     * for null before querying it.
     */
    private SearchView searchView=null;
    /**
     * Holds the last dialog built by showMessageDialog.
     */
    private AlertDialog dialog=null;
    /**
     * Shows s in a non-cancelable dialog built from the synopsis layout, so the close button is
     * the only way out; it runs scl, when given, before dismissing, which lets onBlocking open a
     * URL and finish the activity.
     */
    private void showSynopsis(String s, SynopsisDialogFragment.SynopsisCloseListener  scl){
        LayoutInflater li= getLayoutInflater();
        View v= li.inflate(R.layout.fragment_synopsis,null,false);
        TextView tv=(TextView) v.findViewById(R.id.synopsis);
        tv.setText(s);
        new AlertDialog.Builder(this)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (scl!=null){
                            scl.onClose();
                        }
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }
    /**
     * Posts showMessageDialog to the main looper, so callers on any thread can use it. In
     * showUpdateDialog the install handler posts this and then dismisses its own dialog, so the
     * new message appears after the click handling has returned.
     */
    private void postDialog(final String mess,final String buttonmessage,final DialogInterface.OnClickListener  ocl){
        Handler mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                showMessageDialog(mess,buttonmessage,ocl);

            }
        });
    }
    /**
     * Non-cancelable update prompt. "Not now" dismisses it and, when finishAnswereNo is true
     * (critical updates from onUpdate, and every promptSynappsUpdate call), also finishes the
     * activity, so the update cannot be skipped. "Install" starts the APK download of url and
     * posts a message dialog whose single button opens the manual install page in a browser.
     */
    private void showUpdateDialog(String s,final String url,final boolean finishAnswereNo){

        LayoutInflater li= getLayoutInflater();
        View v= li.inflate(R.layout.fragment_synopsis,null,false);
        TextView tv=(TextView) v.findViewById(R.id.synopsis);
        tv.setText(s);
        new AlertDialog.Builder(this)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton("pas maintenant !", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishAnswereNo) {
                            finish();
                        }
                    }
                })
                .setNeutralButton("Installer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApkDownloader apkd=new ApkDownloader(MainActivity.this);
                        apkd.downloadApk(url,"EverStreamMovies.apk","EverStream movies", "mise à jour");
                        postDialog("Installation en cours ...\nVeuillez patienter quelques instants.\n\nEn cas d'échec, démarrer","L'Installation manuelle",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://updates.example"));
                                startActivity(intent);
                            }
                        });
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * retrieve media detail from provider and show it
     */
    private void showMediaDetail(String id){
        // Each call builds a fresh client and RequestState. Only the first returned media is
        // opened, an empty list does nothing, and errors are only logged.
        ApiClient provider=new ApiClient(null);
        provider.fetchMovieDetails(new RequestState(), new Media().setId(id), new MediaListCallback() {
            @Override
            public void onError(Exception e) {
                Log.d("SCHEME","QUERY DETAIL EXCEPTION:"+e.getMessage());
            }

            @Override
            public void onSuccess(ArrayList<Media> array) {
                if (array.size()>0){
                    MediaDetailActivity2.start(MainActivity.this,array.get(0));
                }
            }
        });
    }
    /**
     * When ocl is null no button is added, and since the dialog is not cancelable it can only be
     * closed from code through the dialog field.
     */
    private void showMessageDialog(String s,String buttonmessage,DialogInterface.OnClickListener  ocl){
        AlertDialog.Builder adb=new AlertDialog.Builder(this) .setMessage(s);
        if (ocl!=null){
            adb=adb.setPositiveButton(buttonmessage, ocl);
        }
        adb.setCancelable(false);
        dialog=adb.create();
        dialog.show();
    }
    private void showToast(String s){
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
    }

    private void showSynopsisFragment(String message) {
        // The message travels to the dialog fragment in its arguments under the "text" key; the
        // "overlay_fragment" tag names the shown instance.
        SynopsisDialogFragment fragment = new SynopsisDialogFragment();
        Bundle args = new Bundle();
        args.putString("text", message);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "overlay_fragment");
    }
    private void debugLog(String s){
        // Logs only when AppConfig.verboseErrors is false; the same flag gates the other debug
        // output in this class.
        if (!AppConfig.verboseErrors){
            Log.d("MAINACTIVITY",s);
        }
    }

    /**
     * The first search pushes the current listTitle onto the history, then adds a SearchFragment
     * over the container with a back stack entry, so back returns to the previous list. Later
     * searches find that fragment by the "searchquery" tag and rerun search on it. In both cases
     * the results title is pushed too: with listTitle "Movies" and query "alien", the first search
     * pushes "Movies" and then "Résultats pour : alien".
     */
    private void performSearch(String query){
        showToast("recherche en cours : "+query);
        FragmentManager fm=getSupportFragmentManager();
        Fragment fragment=fm.findFragmentByTag("searchquery");
        if (fragment==null){
            App.getInstance().navigationHistory.push(App.getInstance().listTitle);
            fragment= SearchFragment.newInstance(query);
        fm.beginTransaction()
                .add(R.id.container, fragment, "searchquery")
                .addToBackStack(null)
                .commit();
        }else{
            SearchFragment sf=(SearchFragment) fragment;
            sf.search(query);
        }
        App.getInstance().listTitle="Résultats pour : "+query;
        App.getInstance().navigationHistory.push(App.getInstance().listTitle);
        // Collapses the expanded search field once the query has been handed over.
        getSupportActionBar().collapseActionView();
    }
    private void showInfoToast(String s){
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
    }

    /**
     * write the package and class name to the callback file
     */
    private void sendCallbackPackage(){
        // Writes one line of the form package#class#1 to a cbpkg file in the public Downloads
        // directory. Any exception, for example from storage access, is only logged. It is called
        // just before the module update prompt.
        try {

            Log.d("STARTERAPP", "setCallbackPackage classname:" + getComponentName().getClassName());
            String filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/cbpkg";
            FileOutputStream os = new FileOutputStream(filename);
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write("fr.drarinex.everstream.movies#" + getComponentName().getClassName()+"#1");
            osw.close();
            os.close();

        } catch (Exception e) {
            Log.d("STARTERAPP", "setCallbackPackage error: " + e.getMessage());

        }
    }

    private void promptSynappsUpdate(){

           // The download URL comes from the preference written by onSynapps, with a built-in
           // default. finishAnswereNo is true, so declining closes EverStream.
           String url = PreferenceHelper.getString(this, PreferenceHelper.KEY_SYNAPPS_URL, "http://updates.example/EverStream/Download/module.apk");
           String prompt="Une mise à jour du module complémentaire (Synapps) est nécessaire.\n\nVeuillez l'installer puis redémarrer EverStream.";
           showUpdateDialog(prompt,url,true);

    }

    /**
     * launch synapps module if  enabled
     */
    private void launchSynapps(){
        // Acts only once per activity chain and only when the enabled flag stored by onSynapps is
        // set. A missing package raises NameNotFoundException, which is swallowed and leaves pInfo
        // null, so a missing module is treated like an outdated one.
        if (!synapsLaunched){
            if (PreferenceHelper.getBoolean(this, PreferenceHelper.KEY_SYNAPPS_ENABLED, false)){
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo("fr.drarinex.synapps", 0);
                } catch (PackageManager.NameNotFoundException e1) {
                }

                // The required version comes from preferences, default 3. For example, installed
                // versionCode 2 against a stored 4 leads to the callback file and the update
                // prompt, while versionCode 5 launches the module.
                if (pInfo==null || pInfo.versionCode<PreferenceHelper.getInt(this, PreferenceHelper.KEY_SYNAPPS_VERSION, 3)){
                    sendCallbackPackage();
                    promptSynappsUpdate();
                }else {
                    Intent intent = new Intent();
                    // Explicit component intent into the companion package. The flag is set before
                    // starting, so a state save while the module is in front already records it as
                    // launched.
                    intent.setComponent(new ComponentName("fr.drarinex.synapps", "fr.drarinex.synapps.MainActivity"));
                    intent.putExtra("origine", "123");
                    synapsLaunched = true;
                    startActivityForResult(intent, requestSynapps);
                }
            }
        }
    }

    /**
     * check if donate message must be prompted
     */
    private void checkPreferences(){
        // Shows the stored learned_v12 value in a toast when verboseErrors is false.
        if (!AppConfig.verboseErrors){
            int test=PreferenceHelper.getInt(this, "learned_v12", 0);
            Toast.makeText(this,"pref="+test,Toast.LENGTH_SHORT).show();
        }
        markVersionLearned();
        // A missing key defaults to today's formatted date. When isExpired reports the stored date
        // as expired and ads are on, showDonateDialog runs, and it writes the next date.
        String lastpreference= PreferenceHelper.getString(this, "messagedateexpiration", DateFormatUtils.formatDate(new Date()));
        boolean expired=DateFormatUtils.isExpired(lastpreference);
        if (expired){
            if (AppConfig.showAds)
            showDonateDialog();
        }
    }

    /**
     * Always stores 37 under learned_version; the null return value is ignored by its only caller.
     */
    private String markVersionLearned(){
        PreferenceHelper.putInt(this, "learned_version", 37);
        return null;
    }
    private void checkBuildFlags(){
        // Shows one toast per active build flag, so several can appear in a row at startup.
        if (!AppConfig.verboseErrors){
            showInfoToast("! RELEASE_MODE");
        }
        if (AppConfig.trialMode){
            showInfoToast("FORCE_SHOW_ADS");
        }
        if (AppConfig.debugToast){
            showInfoToast("DEBUG_TOAST");
        }
        if (AppConfig.useDevServer){
            showInfoToast("LOCAL SERVER");
        }
    }
    @Override
    public void onNavigationItemSelected(int number) {
        // update the main content by replacing fragments
        try{
            FragmentManager fm = getSupportFragmentManager();
            String fragmenttag="drawer_"+number;
            Fragment fragment = fm.findFragmentByTag(fragmenttag);
            if (fragment == null) {
                fragment = SectionFragment.newInstance(number+1);
            }
            fm.beginTransaction()
                    .replace(R.id.container, fragment,fragmenttag)
                    .commit();
        }catch(Exception e){
            Log.e("MainActivity",e.getMessage());
            e.printStackTrace();
        }
    }

    public void onMediaSelected(String idmedia) {

    }

    /**
     * Created in onCreate only after the login check passes; onResume and showInterstitial use it.
     */
    AnalyticsTracker logger;
    /**
     * Created in initMainScreen only when ads are shown, so showInterstitial checks it for null.
     */
    InterstitialManager adManager;
    private void setupAds() {

    }
    /**
     * Replaced with a new instance on every showDonateDialog call.
     */
    DonationManager messageManager=null;

    /**
     * show an interstitial ad when allowed and track it
     */
    void showInterstitial(boolean movieonly,String method){
        // Needs both AppConfig.shouldShowAds and an existing adManager. An event is tracked only
        // when show returns true, with the network name appended to the action and method appended
        // to the label; onBackPressed passes true and an empty method.
        if (AppConfig.shouldShowAds()){
            if (adManager!=null){
                boolean showed=adManager.show(movieonly);
                if (showed){
                    logger.trackEvent(AnalyticsTracker.CATEGORY_ADS,
                            AnalyticsTracker.ACTION_SHOW_INTERSTITIAL+"-"+adManager.getNetworkName(),
                            "MainActivity"+method);
                }
            }

        }
    }
    /**
     * Defaults to "Section n" and overrides it for 0 to 3, with 0 and 1 both giving the first
     * section title; for example 5 stays "Section 5". Called from SectionFragment.onAttach. It
     * only sets the title field and does not update the action bar.
     */
    public void setSectionTitle(int number) {
        title="Section "+number;
        switch(number){
            case 0:
            case 1:
                title=getString(R.string.title_section1);
                break;
            case 2:
                title=getString(R.string.title_section2);
                break;
            case 3:
                title=getString(R.string.title_section3);
                break;
        }
    }

    /**
     * open the login screen when the user is not logged
     * @return true if ok
     */
    boolean checkLogin(){
        // A "logged" preference of 0, which is also the default when it is missing, starts
        // LoginActivity with request code 12, the server path, device id, version label and 37,
        // then finishes this activity. The false result makes onCreate skip all setup.
        boolean logged=true;
        if (PreferenceHelper.getInt(getApplication(), "logged", 0)==0){
            logged=false;
            LoginActivity.start(this, 12,
                    AppConfig.buildUrl("/EverStream/"),
                    DeviceUtils.getDeviceId(this),
                    AppConfig.getVersionLabel(),
                    37);
            finish();
        }
        return logged;
    }
    void initMainScreen(){
        // The stored version defaults to 6, so both old installs and fresh ones enter this block.
        // The favorites dialog appears only when favorites or history exist, and writing 37 at the
        // end makes the block run only once.
        int lastLaunchVersion=PreferenceHelper.getInt(this, "version", 6);

        if (lastLaunchVersion<=6){
            // reset favs and history
            if (FavoriteStore.instance.hasFavorites() || FavoriteStore.instance.hasHistory()){
                // Builds a plain-text export with one "title - year" entry per favorite followed
                // by its watched status, to offer before the old data is deleted.
                String body="Liste de vos favoris :\n\n";
                List<Media> favs = FavoriteStore.instance.getFavorites();
                for(Media fav:favs){
                    body+=fav.title+" - "+fav.year+"\n";
                    if (FavoriteStore.instance.isInHistory(fav)){
                        body+="  Visionné !\n";
                    }else{
                        body+="  Non visionné !\n";
                    }
                    body+="\n";
                }
               // Both stores are cleared before the dialog is shown, so they end up empty whatever
               // the user answers.
               FavoriteStore.instance.clearFavorites();
                FavoriteStore.instance.clearHistory();
                LayoutInflater li= getLayoutInflater();
                View v= li.inflate(R.layout.fragment_synopsis,null,false);
                TextView tv=(TextView) v.findViewById(R.id.synopsis);
                tv.setText("La gestion des favoris de cette version n'est pas compatible avec les anciens favoris !\n\nLes favoris existants vont êtres supprimés !\n\nSouhaittez-vous récupérer une copie par email ou sur Drive ?");

                // Final copy of the accumulated text so the anonymous click handler can capture
                // it.
                final String finalbody = body;
                new AlertDialog.Builder(this)
                        .setView(v)
                        .setCancelable(false)
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                                // The rfc822 type makes the chooser offer mail-capable apps for
                                // the export.
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Everstream Movies - Favoris et visionnages");
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,finalbody);
                                Intent chooser =  Intent.createChooser(emailIntent,getString(R.string.contact_mail_chooser));
                                startActivity(chooser);
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("Non", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
            PreferenceHelper.putInt(this, "version", 37);
        }
        checkPreferences();
        // The companion module and the interstitial manager are set up only when ads are shown.
        if (AppConfig.shouldShowAds()){
            launchSynapps();
            adManager=new InterstitialManager(this, AdRegistry.interstitialMediationPlacement,null);
        }

        if (AppConfig.useDrawer){
            // The drawer fragment comes from activity_main; selectItem(0) selects the first entry.
            // The no-drawer layout instead calls onNavigationItemSelected(0) directly.
            drawerFragment= (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            title=getTitle();
            // Set up the drawer.
            drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
            drawerFragment.selectItem(0);
        }else{
            onNavigationItemSelected(0);
        }
    }
    /**
     * Ad builds get the donation dialog and other builds the buy screen. In both cases the next
     * prompt date is stored as one day after now.
     */
    void showDonateDialog(){
        messageManager=new DonationManager(this);
        if (AppConfig.showAds){
            messageManager.showDonationDialog();
        }else {
            messageManager.openBuyActivity();

        }
        // next prompt date: tomorrow
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        // Calendar.add on DATE rolls over months and years, so the stored date is always the
        // following calendar day.
        c.add(Calendar.DATE, 1);

        PreferenceHelper.putString(this, "messagedateexpiration", DateFormatUtils.formatDate(c.getTime()));

    }

    public void onMenuReady(){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login code also comes back from AboutActivity, so returning from it rechecks login,
        // which may finish this activity.
        if (requestCode==requestLogin){
            checkLogin();
        }
        if (requestCode==requestSynapps){
            // A successful module result carries a data URI such as "200#abc": a "200#" prefix
            // sends the second "#" segment, here "abc", to showMediaDetail. The message toast is
            // shown in every successful case. Missing data throws, and the catch turns that into
            // the "ko bis" toast.
            if (resultCode==RESULT_OK){
                try {
                    String message = data.getData().toString();
                    if (message != null) {
                        if (message.startsWith("200#")) {
                            String mediahash = message.split("#")[1];
                            showMediaDetail(mediahash);
                        }
                    }
                    showInfoToast(message);
                }catch(Exception e){
                    showInfoToast("ko bis");
                }
            }else{
                showInfoToast("ko");
            }

        }
    }

    @Override
    public void onBackPressed() {
        // An expanded search field consumes the back press, which only collapses it. Otherwise an
        // interstitial may be shown before the normal back handling.
        boolean processBackKey=true;
        if (searchView!=null) {
            if (!searchView.isIconified()) {
                processBackKey = false;
                this.getSupportActionBar().collapseActionView();
            }
        }
        if (processBackKey){
            showInterstitial(true,"");
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores synapsLaunched after recreation; a fresh start resets it to false.
        if (savedInstanceState!=null){
            Calendar.getInstance().getTimeInMillis();
            synapsLaunched=savedInstanceState.getBoolean(savedStateKey,false);
            Log.d("ONSAVEINSTANCE","saved state ="+synapsLaunched);
        }else{
            synapsLaunched=false;
            Log.d("ONSAVEINSTANCE","no state");
        }
        // Without a login the activity is already finishing, so no layout, tracker or ping is set
        // up.
        if (checkLogin()) {
            if (AppConfig.useDrawer) {
                setContentView(R.layout.activity_main);
            } else {
                setContentView(R.layout.activity_main_without_drawer);
                // Set up the action bar.
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayUseLogoEnabled(true);
                    actionBar.setLogo(R.drawable.action_bar_logo);
                }
            }
            // The beta label overrides the title. homeTitle keeps the result so the back stack
            // listener can restore it.
            if (AppConfig.betaBuild) {
                title = "Movies (BETA)";
            }
            App.getInstance().homeTitle = title.toString();

            setTitle(title);
            logger = new AnalyticsTracker("MainActivity");

            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // When the back stack empties, for example after leaving the search fragment,
                    // the home title is restored in the action bar.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        getSupportActionBar().setTitle(App.getInstance().homeTitle);
                    }
                }
            });

            setupAds();

            // Both onStart and onError run initMainScreen through ThreadUtils.runOnUiThread, so
            // the main screen is built whether or not the ping succeeds.
            ApiClient provider = new ApiClient(null);
            provider.ping(new ResultListener() {
                @Override
                public void onStart() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initMainScreen();
                        }
                    });
                }

                @Override
                public void onAdConfig(AdRegistry config) {
                    // The ad configuration is only logged here; nothing in this class stores it.
                    if (!AppConfig.verboseErrors) {
                        // log config as debug
                        debugLog("adconfig loaded, size=" + config.units.size());
                        for (AdRegistry.AdUnit adu : config.units) {
                            debugLog("ad: " + adu.adNetwork + " / " + adu.placement + " / " + adu.adUnitId);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            debugLog("ERREUR " + e.getMessage());
                            initMainScreen();
                        }
                    });
                }

                @Override
                public void onText(final String text) {
                    if (!AppConfig.verboseErrors) {
                        // Text messages are shown through the dialog fragment rather than an
                        // AlertDialog.
                        debugLog("Message : " + text);
                    }
                    // show message using dialogfragment

                    showSynopsisFragment(text);
                }

                @Override
                public void onBlocking(final String text, final String url) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showSynopsis(text, new SynopsisDialogFragment.SynopsisCloseListener() {
                                @Override
                                public void onClose() {
                                    if (url != null && !url.isEmpty()) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                    }
                                    MainActivity.this.finish();

                                }
                            });
                        }
                    });
                }

                @Override
                public void onUpdate(final String text, final String url, final boolean critical) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // critical is passed as finishAnswereNo, so declining a critical
                            // update closes the activity.
                            showUpdateDialog(text, url, critical);
                        }
                    });
                }

                @Override
                public void onSynapps(boolean synappsenabled, int synappsversion, String synappsurl) {
                    PreferenceHelper.putBoolean(MainActivity.this, PreferenceHelper.KEY_SYNAPPS_ENABLED, synappsenabled);
                    PreferenceHelper.putInt(MainActivity.this, PreferenceHelper.KEY_SYNAPPS_VERSION, synappsversion);
                    PreferenceHelper.putString(MainActivity.this, PreferenceHelper.KEY_SYNAPPS_URL, synappsurl);
                }

                @Override
                public void onNotifyUrl(String s) {
                    // Stored under "notifyurl"; this class never reads it back.
                    PreferenceHelper.putString(MainActivity.this, "notifyurl", s);
                }
            });
            checkBuildFlags();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in optionsMenu for later use.
        optionsMenu=menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        onMenuReady();
        MenuItem item=menu.findItem(R.id.action_search);
        // If the search item has no SearchView action view, the search wiring is skipped and
        // searchView stays null.
        searchView=(SearchView) MenuItemCompat.getActionView(item);
        if (searchView!=null) {
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint("entrez une partie du titre du film à rechercher");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    performSearch(newText);
                    // Returning false lets the SearchView also run its default submit handling
                    // after performSearch.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void cleanup(){

    }

    @Override
    protected void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item returns false so the action view can expand. The home item does not
        // return early: after toggling the drawer, or reselecting section 0, it falls through to
        // the super call, whose result is returned. action_sync is reported as handled without
        // doing anything.
        boolean handled=true;
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_search) {
            handled=false;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            if (id == android.R.id.home) {
                if(AppConfig.useDrawer){
                    drawerFragment.toggleDrawer();
                }else{
                    onNavigationItemSelected(0);
                }
            }
            if (id==R.id.action_about){
                Intent intent=new Intent(this,AboutActivity.class);
                // About is started with requestLogin, so its result triggers the login recheck in
                // onActivityResult.
                startActivityForResult(intent,requestLogin);
            }else if(id == R.id.action_donate){
                showDonateDialog();
            } else if (id != R.id.action_sync) {
                handled=super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onResume() {
        debugLog("onresume");
        super.onResume();
        // Relies on logger, which onCreate creates after a successful login check.
        logger.trackScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("ONSAVEINSTANCE","boolean="+synapsLaunched);
        // Persists the launch flag so a recreated activity does not start the companion module
        // again.
        outState.putBoolean(savedStateKey, synapsLaunched);
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps section numbers to content: 1 gives the media container, 2 the about fragment, and any
     * other number a plain fragment showing fragment_main. The section number is stored in every
     * fragment's arguments.
     */
    public static class SectionFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        public static Fragment newInstance(int sectionNumber) {
            Fragment fragment;
            if (sectionNumber==1){
                fragment=MediaContainerFragment.newInstance("","");
            }else{
                if (sectionNumber==2){
                    fragment = AboutFragment.newInstance();
                }else {
                    fragment = new SectionFragment();
                    Bundle args = new Bundle();
                    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
                    fragment.setArguments(args);
                }
            }
            // Every branch must produce a fragment that already has an arguments bundle, because
            // the section number is added to it here.
            fragment.getArguments().putInt(ARG_SECTION_NUMBER, sectionNumber);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_main, container, false);
        }

        @Override
        public void onAttach(Activity activity) {
            // Only plain SectionFragment instances run this, and the cast requires the host to be
            // MainActivity; it sets the title from the stored section number.
            super.onAttach(activity);
            ((MainActivity) activity).setSectionTitle(getArguments().getInt(ARG_SECTION_NUMBER));
        }


    }
}
