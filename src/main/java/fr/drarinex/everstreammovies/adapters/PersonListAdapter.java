/*
 * Lists people as cards with a name, a character and a photo, each entry being a '#'-separated
 * string that is parsed again on every bind and click. Cards are a third of the content width, and
 * photos are requested square. A click passes the entry's fourth and second tokens to the
 * listener, and only entries with at least four tokens trigger it.
 */
package fr.drarinex.everstreammovies.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.preferences.DisplayUtils;

public class PersonListAdapter extends RecyclerView.Adapter {


	public interface PersonClickListener {
		void onPersonClick(String imdbId, String image);
	}

	PersonClickListener listener;

	private Context context;

	private String[] people;

	private int width;
	private int height;

	public PersonListAdapter(Context context, String []people) {
		super();
		this.context = context;
		this.people = people;
		// For a 1080 px content width, each card and photo request is 360 by 360 px.
		width = DisplayUtils.getContentWidth(context) / 3;
		height = width;
	}

	@Override
	public int getItemCount() {
		// people must not be null here.
		return people.length;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPerson((ViewHolder) holder, position);
	}


	public void bindPerson(final ViewHolder holder, int position) {
		// Get element from your dataset at this position
		// - replace the contents of the view with that element
		RecyclerView.LayoutParams glp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
		glp.width = width;
		holder.itemView.setLayoutParams(glp);


		String item = people[position];

		String name, imagePath = null, character;

		// parse item (name#image#character#id)
		if(item.contains("#")) {
			String[] tokens = item.split("#");
			name = tokens[0];
			imagePath = tokens[1];
			if(!imagePath.endsWith(".jpg")) imagePath = null;
			if(tokens.length >= 3) character = tokens[2];
			else character = "?";
		} else {
			name = item;
			character = "?";
		}

		holder.name.setText(name.trim());
		holder.character.setText(character);

		// Both branches resize and center-crop to the card size, so only the source differs: a
		// fixed placeholder when no image path was accepted.
		Picasso picasso = Picasso.with(holder.imgBg.getContext());
		(imagePath == null
			? picasso
				.load("http://images.example/images/profile.png")
				.resize(width, height)
				.centerCrop()
			: picasso
				.load(imagePath)
				.resize(width, height)
				.centerCrop()
			)
			.into(holder.imgBg);

	}

	public void setListener(PersonClickListener listener) {
		this.listener = listener;
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.profile_item, parent, false);

		return new ViewHolder(v);
	}


	public class ViewHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener{

		@InjectView(R.id.crew) 		TextView name;
		@InjectView(R.id.character)	TextView character;
		@InjectView(R.id.ui_img_crew) ImageView imgBg;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			String item = people[position];
			String[] tokens = item.split("#");
			// tokens[1] is passed as stored, even when bindPerson rejected it for not ending in
			// ".jpg".
			if(tokens.length >= 4 && listener != null) listener.onPersonClick(tokens[3],tokens[1]);
		}
	}
}
