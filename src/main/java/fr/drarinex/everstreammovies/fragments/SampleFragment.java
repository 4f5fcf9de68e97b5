/*
 * Shows the string passed under the "param1" argument in a single text view, reading the argument
 * in onCreate and binding the view in onViewCreated before onActivityCreated writes the text.
 */
package fr.drarinex.everstreammovies.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.drarinex.everstream.movies.R;

public class SampleFragment extends Fragment {
   @InjectView(R.id.ui_text) TextView _text;

   private String text;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // false leaves attaching the view to the container to the fragment manager.
      return inflater.inflate(R.layout.fragment_sample, container,
            false);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         // Without arguments, text stays null.
         text = getArguments().getString("param1");
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Fills _text from the inflated view.
      ButterKnife.inject(this, view);
   }

   /**
    * Relies on _text having been injected in onViewCreated before this runs.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      _text.setText(text);
   }
}
