/*
 * Shows an array of Media items as grid cells with a cover, title, year and five state indicators.
 * The constructor fixes the poster size from screen width and column count. bindMedia widens a
 * cell by the item's rank and loads the cover through Picasso with GradientTransformation applied.
 * setMedias swaps the array and requests a refresh, and clicks reach the listener with the item
 * from getMedia.
 */
package fr.drarinex.everstreammovies.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.storage.FavoriteStore;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.preferences.DisplayUtils;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;
import fr.drarinex.everstreammovies.synchro.SynchroManager;

public class MediaListAdapter extends RecyclerView.Adapter {

	/** Fades the bottom half of the image to transparent
	 */
	private static class GradientTransformation implements Transformation {
		/**
		 * A single shared instance suffices because the transformation keeps no state.
		 */
		static Transformation INSTANCE = new GradientTransformation();

		@Override
		public Bitmap transform(Bitmap bitmap) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// Drawing into a new ARGB_8888 bitmap provides the alpha channel the fade needs;
			// Picasso requires the source to be recycled when a new bitmap is returned.
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas rcanvas = new Canvas(result);
			rcanvas.drawBitmap(bitmap, 0, 0, null);
			bitmap.recycle();


			Paint paint = new Paint();

			float side = h / 2.0F;

			// With DST_IN, pixels keep their colour scaled by the gradient's alpha, which runs
			// from opaque at h/2 to clear at h; for h = 600, row 450 keeps about half its alpha.
			paint.setShader(new LinearGradient(
					0, h - side,
					0, h,
					0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			rcanvas.drawRect(0, h - side, w, h, paint);

			return result;
		}

		@Override
		public String key() {
			// Picasso includes this key in its cache key, so changing the drawing without changing
			// the key can return older cached bitmaps.
			return "gradient()";
		}

	}


	public interface MediaClickListener {

		void onMediaClick(View view, Media media, int position);
	}

	private Media medias[];
	private int columns = 3;

	private int posterWidth;
	private int posterHeight;
	private int spacing;

	private MediaClickListener listener;

	public MediaListAdapter(Context context, Media []medias, int columns) {
		super();
		this.medias = medias;
		this.columns = columns;
		// For a 1080 px screen and 3 columns the poster is 360 by 531 px; 0 columns throws
		// ArithmeticException.
		posterWidth = DisplayUtils.getScreenWidth(context) / this.columns;
		posterHeight = (int) (posterWidth / 0.677);
		spacing = DisplayUtils.dpToPx(context, 2);
	}

	@Override
	public int getItemCount() {
		return medias == null ? 0 : medias.length;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindMedia((ViewHolder) holder, position);
	}


	public void bindMedia(final ViewHolder holder, int position) {
		// Get element from your dataset at this position
		// - replace the contents of the view with that element
		Media item = medias[position];

		GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) holder.rootView.getLayoutParams();
		glp.height = posterHeight;
		glp.width = posterWidth;
		// A positive rank multiplies the width, so rank 2 gives 720 px at 360 per poster; rank 0
		// or below keeps a single width.
		glp.width = posterWidth * (item.rank > 0 ? item.rank : 1);
		holder.rootView.setLayoutParams(glp);

		// bind other data
		holder.mTitle.setText(item.title);
		holder.mYear.setText(item.year);

		// INVISIBLE rather than GONE keeps each indicator's space, so the layout does not shift
		// between items.
		holder._ui3DIndicator.setVisibility(item.is3d ? View.VISIBLE : View.INVISIBLE);
		holder._uiVRIndicator.setVisibility(item.watched ? View.VISIBLE : View.INVISIBLE);
		holder._uiFavIndicator.setVisibility(FavoriteStore.instance.isFavorite(item) ? View.VISIBLE : View.INVISIBLE);
		holder._uiWatchedIndicator.setVisibility(FavoriteStore.instance.isInHistory(item) ? View.VISIBLE : View.INVISIBLE);
		holder._uiSynchroIndicator.setVisibility(SynchroManager.isDownloaded(item) ? View.VISIBLE : View.INVISIBLE);

		// item.genre holds the location passed to Picasso; it must be non-null, and an empty value
		// hides the cover.
		if (!item.genre.equals("")) {
			Picasso picasso = Picasso.with(holder.coverImage.getContext());
			picasso.load(item.genre)
						.resize(posterWidth, posterHeight)
						.transform(GradientTransformation.INSTANCE)
						.into(holder.coverImage, new Callback() {
							@Override
							public void onSuccess() {
								// Restores visibility because a recycled holder may still have the
								// cover hidden by an earlier item without an image.
								holder.coverImage.setVisibility(View.VISIBLE);
							}

							@Override
							public void onError() {
								// The title is set again on every bind, so this suffix does not
								// pile up across rebinds.
								holder.mTitle.setText(holder.mTitle.getText().toString() + "ERROR loading image");
							}
						});
		} else {
			// no image, hide element
			holder.coverImage.setVisibility(View.GONE);
		}
	}

	public void setListener(MediaClickListener listener) {
		this.listener = listener;
	}

	public void setMedias(Media[] medias) {
		this.medias = medias;
		// The array is replaced at once on the calling thread, while notifyDataSetChanged is
		// handed to ThreadUtils.runOnUiThread.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.media_griditem, parent, false);

		return new ViewHolder(v);
	}


	public class ViewHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener{

		@InjectView(R.id.cover_image) ImageView coverImage;
		@InjectView(R.id.title) TextView mTitle;
		@InjectView(R.id.year) TextView mYear;
		@InjectView(R.id.fav_indicator) ImageView _uiFavIndicator;
		@InjectView(R.id.ic_3d) ImageView _ui3DIndicator;
		@InjectView(R.id.ic_vr) ImageView _uiVRIndicator;
		@InjectView(R.id.ic_synchronised) ImageView _uiSynchroIndicator;
		@InjectView(R.id.watched_indicator) ImageView _uiWatchedIndicator;

		View rootView;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
			this.rootView = itemView;
			this.rootView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// getAdapterPosition can be -1, which getMedia turns into a null item.
				int position = getAdapterPosition();
				Media item = getMedia(position);
				listener.onMediaClick(rootView, item, position);
			}
		}
	}

	public Media getMedia(int position) {
		return position < 0 || medias.length <= position ? null : medias[position];
	}

}
