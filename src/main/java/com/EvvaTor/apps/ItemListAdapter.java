/*
 * Fills a list view from a Playlist. The count and items come from the playlist, and a null
 * playlist shows as empty. Each row shows its item's title, and its marker is visible only at the
 * playlist's current index. setPlaylist swaps the list and asks the view to redraw.
 */
package com.EvvaTor.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the items of a playlist by title; the current item's row shows its marker.
 */
public class ItemListAdapter extends BaseAdapter {
	
	private final Context context;
	
	private Playlist playlist;
	
	public ItemListAdapter(Context context, Playlist playlist) {
		this.context = context;
		this.playlist = playlist;
	}
	
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}
	
	@Override
	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so after a shuffle or setPlaylist the same id can
		// name a different item.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is reused as is; its title and marker are both set again below, so
		// nothing of its previous item remains.
		View row = convertView != null ? convertView :
				LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false);
		
		((TextView) row.findViewById(R.id.row_title)).setText(getItem(position).getTitle());
		
		// INVISIBLE, unlike GONE, keeps the marker's space in every row.
		row.findViewById(R.id.row_current).setVisibility(
				playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
		
		return row;
	}
}
