/*
 * Shows a person's page: a background image, their name and a grid of their media, built from a
 * Person parcelled into the launch intent. openPerson first fetches the Person by id and then
 * calls start, which only packs the Person and a fallback image URL into the intent. onCreate must
 * inject the views, create the adapter and size the layout before bindPerson writes into them.
 * Tapping a media item fetches its details and opens the detail screen with the first result, or
 * shows a message when nothing comes back.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.adapters.MediaListAdapter;
import fr.drarinex.everstreammovies.network.ApiRequest;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.preferences.DisplayUtils;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;
import fr.drarinex.everstreammovies.preferences.ViewAnimations;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.models.Person;

import java.util.ArrayList;

public class PersonActivity extends Activity
{
  @InjectView(R.id.title) TextView _uiPersonName;
  @InjectView(R.id.bg_image) ImageView _uiBg;
  @InjectView(R.id.content) RelativeLayout _uiPanelContent;
  @InjectView(R.id.movies_recycler_view) RecyclerView _recyclerView;

  /**
   * Created in onCreate on the main looper; the Picasso success callback posts the fade-in through
   * it.
   */
  protected Handler mainHandler;
  Person person;

  @InjectView(R.id.parallax) @Optional
  FrameLayout mParallaxLayout;

  /**
   * A single request state shared by every item-click details fetch made from this screen.
   */
  ApiRequest.RequestState requestHandle = new ApiRequest.RequestState();
  MediaListAdapter adapter;

  /**
   * Sizes views from the screen height and requires the optional parallax frame to be in the
   * layout, since mParallaxLayout is used without a null check. Example: a screen height of 1920
   * gives the frame 1920 and the grid 960. The panel gets a top margin of -480, which pulls it up
   * over the image, and a minimum height of 426 (1920/3*2 = 1280, then 1280/3).
   */
  private void layoutParallax()
  {
    ViewGroup.LayoutParams mParallaxLayoutParams = mParallaxLayout.getLayoutParams();
    int screenHeight = DisplayUtils.getScreenHeight(this);
    mParallaxLayoutParams.height = screenHeight;

    int panelHeight = screenHeight/3*2;

    // Both casts assume these views sit directly in a LinearLayout. The params are changed in
    // place rather than through setLayoutParams, so they apply when the views are first laid out
    // after onCreate.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _recyclerView.getLayoutParams();
    params.height = screenHeight / 2;

    // reposition top overlay panel content
    LinearLayout.LayoutParams cparams = (LinearLayout.LayoutParams) _uiPanelContent.getLayoutParams();
    cparams.topMargin = -(screenHeight/4);
    _uiPanelContent.setMinimumHeight(panelHeight/3);
  }

  /**
   * The Person goes in as a parcelable "person" extra and image as the "poster" extra; onCreate
   * reads both back.
   */
  public static void start(final Context context, Person person, final String image)
  {
    Intent intent = new Intent(context, PersonActivity.class);
    intent.putExtra("person", person);
    intent.putExtra("poster", image);

    context.startActivity(intent);
  }

  public interface OnCompleteListener
  {
    public void onComplete();
  }

  /**
   * Creates a new ApiClient for each call. If listener is not null, it is told once when the fetch
   * ends, whether it succeeded or failed. On error no screen is opened.
   */
  public static void openPerson(final Context context, String id, final String image, final OnCompleteListener listener)
  {
    new ApiClient(null).fetchPerson(id, new ApiRequest.Callback<Person>() {
      @Override
      public void onSuccess(Person person)
      {
        start(context, person, image);
        if (listener != null) listener.onComplete();
      }

      @Override
      public void onError(Exception e)
      {
        Log.e("PersonActivity", e.getMessage());
        if (!AppConfig.verboseErrors) e.printStackTrace();
        if (listener != null) listener.onComplete();
      }
    });
  }

  /**
   * Each tap starts a fresh details fetch for the tapped Media, and only the first element of the
   * result list is opened. The error case and the empty case each show a message, posted to the UI
   * thread.
   */
  private MediaListAdapter.MediaClickListener itemClickListener =
    new MediaListAdapter.MediaClickListener()
    {
      @Override
      public void onMediaClick(View view, Media media, int position)
      {
        ApiClient provider = new ApiClient(null);
        provider.fetchMovieDetails(requestHandle, media, new ApiRequest.MediaListCallback()
        {
          @Override
          public void onError(Exception e)
          {
            ThreadUtils.runOnUiThread(new Runnable() {
              @Override
              public void run()
              {
                App.showSynopsis(PersonActivity.this, "Ce contenu n'est pas disponible pour le moment !");
              }
            });
          }

          @Override
          public void onSuccess(ArrayList<Media> list)
          {
            if (list.size() > 0) {
              MediaDetailActivity2.start(PersonActivity.this, list.get(0));
            }
            else
              ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                  App.showSynopsis(PersonActivity.this, "Ce contenu n'est plus disponible pour le moment !");
                }
              });
          }
        });
      }
    };

  /**
   * Sets the name at once, then loads the person's own image into the same ImageView that onCreate
   * filled with the poster. The image fades in only on success; on failure the poster stays. The
   * adapter must already exist, so setupRecycler has to run first.
   */
  private void bindPerson(Person person)
  {
    _uiPersonName.setText(person.name);
    Picasso.with(this)
      .load(person.imageUrl)
      .into(_uiBg, new Callback() {
        @Override
        public void onSuccess()
        {
          mainHandler.post(new Runnable() {
            @Override
            public void run()
            {
              ViewAnimations.fadeIn(_uiBg);
            }
          });
        }
        @Override
        public void onError() { }
      });
    // The adapter takes an array, so the person's media list is copied into one.
    adapter.setMedias(person.medias.toArray(new Media[0]));
  }

  /**
   * The column count comes from a resource, so it can differ by configuration, and the same count
   * is passed to the adapter. setHasFixedSize tells the RecyclerView that changes to its content
   * do not change its own size.
   */
  private void setupRecycler()
  {
    int columnsCount = getResources().getInteger(R.integer.overview_cols);
    GridLayoutManager layoutManager = new GridLayoutManager(this, columnsCount);
    _recyclerView.setHasFixedSize(true);
    _recyclerView.setLayoutManager(layoutManager);
    adapter = new MediaListAdapter(this, null, columnsCount);
    adapter.setListener(itemClickListener);
    _recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);
    setContentView(R.layout.activity_person);
    ButterKnife.inject(this);

    mainHandler = new Handler(getMainLooper());
    // Both extras are put there by start. getExtras() is not checked, so the activity must be
    // launched through start or with an intent carrying the same extras.
    person = getIntent().getExtras().getParcelable("person");
    String imageUrl = getIntent().getExtras().getString("poster");

    // show the poster until the person's own image is loaded
    Picasso.with(this).load(imageUrl).into(_uiBg);

    // Order matters: this creates the adapter that bindPerson fills, and layoutParallax relies on
    // the views injected above.
    setupRecycler();
    layoutParallax();

    // bind person
    bindPerson(person);
  }

  @OnClick(R.id.btn_open_tmdb_profile)
  public void onOpenTmdbProfileClick(View view)
  {
    // Builds the profile link from person.id and hands it to whichever app handles ACTION_VIEW for
    // that URI.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.themoviedb.org/person/" + person.id)));
  }
}
