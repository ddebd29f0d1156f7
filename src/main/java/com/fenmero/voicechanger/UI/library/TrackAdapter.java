/*
 * Binds a list of Song objects to a RecyclerView, one card per track, for LibraryActivity.
 * setTracks replaces the adapter's own list and triggers a full redraw. onBindViewHolder fills
 * each card's title, artist and mm:ss duration and alternates the background colour by row. A
 * click on a card passes that track back to the activity through openEffectScreen.
 */
package com.fenmero.voicechanger.UI.library;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.media.model.Song;

import java.util.ArrayList;

public final class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
  /**
   * Owned by the adapter. setTracks copies entries into it instead of keeping the caller's list,
   * so later edits to the caller's list do not show here until setTracks is called again.
   */
  private ArrayList<Song> tracks;
  private final LibraryActivity activity;

  /**
   * Возвращает общее число элементов списка.
   */
  @Override
  public int getItemCount() {
    return tracks.size();
  }

  public TrackAdapter(LibraryActivity activity) {
    tracks = new ArrayList<>();
    this.activity = activity;
  }

  @Override
  public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the item view itself; parent is passed
    // only so the layout params of the item layout are applied.
    View view = LayoutInflater.from(activity).inflate(R.layout.item_track, parent, false);
    return new TrackViewHolder(view);
  }

  /**
   * Вызывается RecyclerView, чтобы отобразить данные в указанной позиции.
   *
   * @param holder holder, который должен быть обновлен для отображения элемента в данной позиции.
   * @param position позиция элемента в наборе данных адаптера.
   */
  @Override
  public void onBindViewHolder(TrackViewHolder holder, int position) {
    Song track = tracks.get(position);
    holder.getTitleView().setText(track.getTitle());
    holder.getArtistView().setText(track.getArtist());
    // длительность в формате mm:ss
    int duration = track.getDuration() / 1000;
    // Example: a duration of 125000 becomes 125 seconds, giving second 5 and minute 2.
    int second = duration % 60;
    int minute = duration / 60;
    // Builds each field digit by digit, which zero-pads to two places: minute 2 and second 5 give
    // "02:05". Minutes of 100 or more still print in full, since minute / 10 can itself have two
    // digits.
    String durationText = "" + minute / 10 + minute % 10 + ":" + second / 10 + second % 10;
    holder.getDurationView().setText(durationText);
    // Odd positions get one colour and even positions the other, so neighbouring rows always
    // differ.
    if (position % 2 == 1) {
      holder.getTrackLayout().setCardBackgroundColor(ContextCompat.getColor(activity, R.color.black_150));
    } else {
      holder.getTrackLayout().setCardBackgroundColor(ContextCompat.getColor(activity, R.color.black_100));
    }
    // A new listener is set on every bind and replaces the previous one, so a recycled card always
    // opens the track it is currently showing.
    holder.getTrackLayout().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        getActivity().openEffectScreen(track);
      }
    });

  }

  /**
   * Clears the list before copying in the new tracks, then redraws every row because
   * notifyDataSetChanged does not say which items changed.
   */
  public final void setTracks(ArrayList<Song> newTracks) {
    tracks.clear();
    tracks.addAll(newTracks);
    notifyDataSetChanged();

  }


  public final LibraryActivity getActivity() {
    return activity;
  }

  public static final class TrackViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView artistView;
    private TextView durationView;
    private ImageView stateIcon;
    private CardView trackLayout;

    /**
     * Looks up every child view once, when the holder is created, so binding a row does no further
     * findViewById calls.
     */
    public TrackViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.title);
      artistView = (TextView) itemView.findViewById(R.id.artist);
      durationView = (TextView) itemView.findViewById(R.id.duration);
      stateIcon = (ImageView) itemView.findViewById(R.id.iconState);
      trackLayout = (CardView) itemView.findViewById(R.id.trackLayout);

    }

    public final TextView getTitleView() {
      return titleView;
    }

    public final TextView getArtistView() {
      return artistView;
    }

    public final TextView getDurationView() {
      return durationView;
    }

    public final CardView getTrackLayout() {
      return trackLayout;
    }
  }
}
