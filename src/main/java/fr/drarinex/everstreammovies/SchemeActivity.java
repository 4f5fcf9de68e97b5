/*
 * Acts as a short-lived entry point for links. It reads the id from the link, fetches details for
 * a Media that carries only that id, opens the detail screen with the first result and then
 * finishes. Every path ends in finish, including a missing id, a failed request and an empty
 * result, so this activity never stays on screen by itself.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import fr.drarinex.everstreammovies.network.ApiRequest;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.models.Media;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opens the media referenced by the "id" query parameter of an incoming link.
 */
public class SchemeActivity extends Activity
{
  private void loadMediaById(String id)
  {
    // Uses a fresh request state and client for each lookup; nothing is kept once the callback has
    // run.
    ApiRequest.RequestState state = new ApiRequest.RequestState();
    ApiClient provider = new ApiClient(null);
    provider.fetchMovieDetails(state, new Media().setId(id), new ApiRequest.MediaListCallback()
    {
      @Override
      public void onError(Exception e)
      {
        Log.d("SCHEME", "QUERY DETAIL EXCEPTION:" + e.getMessage());
        finish();
      }

      @Override
      public void onSuccess(ArrayList<Media> list)
      {
        if (list.size() > 0) {
          MediaDetailActivity2.start(SchemeActivity.this, list.get(0));
          finish();
        } else {
          finish();
        }
      }
    });

  }

  protected void handleIntent()
  {
    Intent intent = getIntent();
    Uri appLinkData = intent.getData();
    // A missing data URI and a link without an id both finish at once. For example, a link ending
    // in "?id=42" passes "42" to loadMediaById.
    if (appLinkData != null && appLinkData.getQueryParameter("id") != null) {
      String movieId = appLinkData.getQueryParameter("id");
      Log.d("MEDIA", "" + getIntent().getAction());
      Log.d("MEDIA", appLinkData.getPath());
      Log.d("MEDIA", Arrays.toString(appLinkData.getPathSegments().toArray()));
      Log.d("MEDIA", movieId);
      loadMediaById(movieId);
    } else {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);
    handleIntent();
  }
}
