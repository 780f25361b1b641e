package com.EvvaTor.apps;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current item of its playlist with a MediaPlayer. Clients send the actions below with
 * startService and follow the player through the broadcasts, which carry CATEGORY_DEFAULT.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener {
	
	private static final String ACTION = "com.EvvaTor.apps.audio.action.";
	
	private static final String BROADCAST = "com.EvvaTor.apps.broadcast.";
	
	static final String EXTRA_TRACK_INDEX = "com.EvvaTor.apps.extra.TRACK_INDEX";
	
	MediaPlayer player;
	
	/** True from onPrepared until the player is released. */
	private boolean prepared;
	
	private PlayerState state = PlayerState.Idle;
	
	private Playlist playlist;
	
	/** The item given to the player last. */
	private AudioItem currentItem;
	
	/** Cleared when the user takes over playback. */
	private boolean autoPlay;
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		String action = intent != null ? intent.getAction() : null;
		
		if (getPlayAction().equals(action)) {
			
			play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
			
		} else if (getPauseAction().equals(action)) {
			
			if (isPlaying()) {
				player.pause();
				setState(PlayerState.Paused);
			}
			
		} else if (getStopAction().equals(action)) {
			
			stop();
			
		} else if (getNextAction().equals(action)) {
			
			if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL))
				changeTrack();
			
		} else if (getPreviousAction().equals(action)) {
			
			if (playlist != null && playlist.moveToPrevious())
				changeTrack();
		}
		
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}
	
	public String getPlayAction() {
		return ACTION + "PLAY";
	}
	
	public String getPauseAction() {
		return ACTION + "PAUSE";
	}
	
	public String getStopAction() {
		return ACTION + "STOP";
	}
	
	public String getNextAction() {
		return ACTION + "NEXT";
	}
	
	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}
	
	/**
	 * Plays the item at index (the current one for an invalid index, the first when there is none).
	 * The item already loaded keeps playing, or resumes when paused.
	 */
	private void play(int index) {
		
		if (playlist == null || playlist.size() == 0)
			return;
		
		if (playlist.isValidIndex(index))
			playlist.setCurrentIndex(index);
		else if (playlist.getCurrentItem() == null)
			playlist.setCurrentIndex(0);
		
		if ((isPlaying() || isPaused()) && AudioItem.isSame(currentItem, playlist.getCurrentItem())) {
			
			if (isPaused()) {
				player.start();
				setState(PlayerState.Playing);
			}
			
		} else {
			
			start();
		}
	}
	
	/** After next or previous: a busy player plays the new item; otherwise clients redraw. */
	private void changeTrack() {
		
		if (isPlaying() || isPaused() || state == PlayerState.Preparing) {
			
			start();
			
		} else {
			
			sendBroadcast(broadcast("TRACK_CHANGED"));
			
			setState(state);
		}
	}
	
	/** Prepares the playlist's current item; playback starts in onPrepared. */
	private void start() {
		
		release();
		
		currentItem = playlist.getCurrentItem();
		
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		
		try {
			
			if (currentItem.isAsset()) {
				
				AssetFileDescriptor afd = getAssets().openFd(
						playlist.getFolder() + "/" + currentItem.getUri());
				
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				
				afd.close();
				
			} else {
				
				player.setDataSource(currentItem.getUri());
			}
			
			setState(PlayerState.Preparing);
			
			sendBroadcast(broadcast("TRACK_CHANGED"));
			
			sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED")
					.putExtra("com.EvvaTor.apps.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
			
			player.prepareAsync();
			
		} catch (IOException e) {
			
			fail();
		}
	}
	
	private void stop() {
		
		release();
		
		setState(PlayerState.Stopped);
		
		sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED")
				.putExtra("com.EvvaTor.apps.extra.NOW_PLAYING_TEXT", ""));
	}
	
	/** Stops and reports that the current item could not be played. */
	private void fail() {
		
		stop();
		
		sendBroadcast(broadcast("ERROR").putExtra("com.EvvaTor.apps.extra.ERROR_MESSAGE",
				getString(R.string.unable_to_play, currentItem.getTitle())));
	}
	
	private void release() {
		
		if (player != null) {
			player.release();
			player = null;
		}
		
		prepared = false;
	}
	
	private void setState(PlayerState newState) {
		
		state = newState;
		
		if (playlist != null)
			playlist.setPlayerState(newState);
		
		sendBroadcast(broadcast("STATE_CHANGED")
				.putExtra("com.EvvaTor.apps.extra.STATE", newState.name()));
	}
	
	private static Intent broadcast(String name) {
		return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		prepared = true;
		
		mp.start();
		
		setState(PlayerState.Playing);
	}
	
	/** Advances by the repeat mode: ONE_TRACK replays, ALL_TRACKS wraps, OFF stops after the last. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC))
			start();
		else
			stop();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		fail();
		
		return true;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
		sendBroadcast(broadcast("POSITION_CHANGED")
				.putExtra("com.EvvaTor.apps.extra.SEEK_POSITION", mp.getCurrentPosition()));
	}
	
	public PlayerState getState() {
		return state;
	}
	
	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}
	
	public boolean isPaused() {
		return state == PlayerState.Paused;
	}
	
	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}
	
	public boolean isIdle() {
		return state == PlayerState.Idle;
	}
	
	public boolean isPrepared() {
		return prepared;
	}
	
	/** True when the loaded item comes over the network. */
	public boolean isStreaming() {
		return currentItem != null && currentItem.hasShareableUri();
	}
	
	/** Duration in milliseconds, -1 when nothing is prepared. */
	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}
	
	/** Position in milliseconds, -1 when nothing is prepared. */
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}
	
	/** Seeks when prepared; POSITION_CHANGED follows. */
	public void seekTo(int ms) {
		
		if (prepared)
			player.seekTo(ms);
	}
	
	/** The loaded item's title, "" while stopped or idle. */
	public String getNowPlayingText() {
		
		return currentItem == null || isStopped() || isIdle() ? "" : currentItem.getTitle();
	}
	
	public AudioItem getCurrentItem() {
		return currentItem;
	}
	
	public Playlist getPlaylist() {
		return playlist;
	}
	
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}
	
	/**
	 * Brings the playlist in line with the player: the loaded item is current while playing or
	 * paused, and the playlist carries the player state.
	 */
	public void refreshPlaylist() {
		
		if (playlist != null) {
			
			int index = playlist.indexOf(currentItem);
			
			if (index != -1 && (isPlaying() || isPaused() || state == PlayerState.Preparing))
				playlist.setCurrentIndex(index);
			
			playlist.setPlayerState(state);
		}
	}
	
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
	/** The playlist's repeat mode, OFF without a playlist. */
	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}
	
	public void setRepeatMode(RepeatMode repeatMode) {
		
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}
	
	/** The playlist's mode, SEQUENTIAL without a playlist. */
	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}
	
	/** Sets the playlist's mode; shuffling itself is the caller's call to Playlist.shuffle(). */
	public void setPlayMode(PlaylistMode playlistMode) {
		
		if (playlist != null)
			playlist.setPlaylistMode(playlistMode);
	}
}
