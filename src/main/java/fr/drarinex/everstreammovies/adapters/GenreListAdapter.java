/*
 * Shows an array of Genre items as fixed-size grid cells, each with a name and a Picasso-loaded
 * image. The constructor computes the cell size once from screen width and column count, and
 * bindGenre applies it on every bind. Clicks go through the ViewHolder, which resolves its item
 * with getGenre and forwards it to the listener from setListener, if one is set.
 */
package fr.drarinex.everstreammovies.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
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
import fr.drarinex.everstreammovies.models.Genre;
import fr.drarinex.everstreammovies.preferences.DisplayUtils;

public class GenreListAdapter extends RecyclerView.Adapter {




	public interface GenreClickListener {

		void onGenreClick(View view, Genre genre, int position);
	}

	private Genre[] genres;

	private int itemWidth;
	private int itemHeight;
	private int spacing;

	GenreClickListener listener;

	public GenreListAdapter(Context context,  Genre[] genres, int columns) {
		super();
		this.genres = genres;
		// A columns value of 0 throws ArithmeticException. With a 1080 px screen and 3 columns,
		// width is 360 and height 360 / 0.677, truncated to 531.
		itemWidth = DisplayUtils.getScreenWidth(context) / columns;
		itemHeight = (int) (itemWidth / 0.677);
		spacing = DisplayUtils.dpToPx(context, 2);
	}

	@Override
	public int getItemCount() {
		return genres == null ? 0 : genres.length;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindGenre((ViewHolder) holder, position);
	}


	public void bindGenre(final ViewHolder holder, int position) {

		// The cast requires the RecyclerView to use a GridLayoutManager.
		GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
		glp.height = itemHeight;
		glp.width = itemWidth;
		holder.itemView.setLayoutParams(glp);


		Genre genre = genres[position];

		holder.name.setText(genre.name);

		Picasso.with(holder.imgBg.getContext())
					.load(genre.imageRes)
					.into(holder.imgBg);

	}



	public void setListener(GenreClickListener listener) {
		this.listener = listener;
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.genre_griditem, parent, false);



		return new ViewHolder(v);
	}


	public class ViewHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener{

		@InjectView(R.id.genre) TextView name;
		@InjectView(R.id.ui_img_genre) ImageView imgBg;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition can return -1; getGenre then yields null, and the listener is
			// still called.
			int position = getAdapterPosition();
			Genre item = getGenre(position);
			if(listener != null) listener.onGenreClick(v, item, position);
		}
	}

	public Genre getGenre(int position) {
		// Out-of-range positions, including -1, return null instead of throwing.
		return position < 0 || genres.length <= position ? null : genres[position];
	}

}
