/*
 * Plays a fixed playlist through a bound AudioService and shows it as a list with play, pause,
 * previous, next, shuffle, repeat and seek controls. onStart binds the service and registers three
 * broadcast receivers, which onStop unregisters again. Those receivers call back into the
 * package-visible methods here to update the title, times, seek bar, buttons and playlist. The
 * playlist is either built directly in onCreate or loaded and expanded by
 * Audio43740_PlaylistManager, which hands it over through its static setPlaylist and getPlaylist.
 * Shuffle and repeat modes persist in the shared preferences file com.EvvaTor.apps.AudioActivity,
 * and the list scroll position persists in the activity preferences.
 */
package com.EvvaTor.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity for playing audio files from a playlist.
 */
public class Audio43740 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Relative path that onCreate and expandPlaylist build the playlist from; onPrepareDialog also
	 * uses it as the asset folder while no playlist exists yet.
	 */
	private static final String PLAYLIST_PATH = "Audio43740/playlist_368101_361802_43740";
	
	// Delay before the next seek bar update, in milliseconds.
	static final int progressDelay = 1000;
	
	// Maximum age of the saved playlist: one day, in milliseconds.
	private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;
	
	private static boolean defaultEnabled = true;
	
	/* Active theme */
	
	private static ThemeProvider themeProvider = new ThemeProvider();
	
	/**
	 * -1 means the theme index has not been read yet. onCreate then fetches it once from
	 * ThemeUtils, and it is later used for the title, the subtitle and the share fallback text.
	 */
	int themeIndex = -1;
	
	/* UI controls */
	
	TextView currentTimeView;
	/**
	 * Looked up lazily by setTotalTime the first time it is null, then reused.
	 */
	private TextView totalTimeView;
	/**
	 * Cleared by onStop and playTrack, so the next updateSeekBar looks it up again and refreshes
	 * the title from the service's now-playing text.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/* Information dialogs */
	
	private View trackInfoView;
	
	/* Toast message */
	
	private Toast toast = null;
	
	/*
	 * Service binding state of activity.
	 */
	boolean serviceBound = false;
	/**
	 * Set while a bindService call is outstanding, so onStart does not bind a second time; onStop
	 * clears it together with serviceBound.
	 */
	private boolean serviceBinding = false;
	
	/**
	 * The bound playback service. onDestroy sets it back to null, so code here tests it for null
	 * before calling it.
	 */
	AudioService audioService;
	
	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop, so the same
	 * instance serves both sides of the binding.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	/* Broadcast receivers */
	
	private AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Registered in onStart and unregistered and nulled in onStop; the null test in onStart keeps
	 * it to one registration per start.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Same lifecycle as setRingtoneReceiver: registered in onStart, unregistered and nulled in
	 * onStop.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	boolean cacheServiceBound;
	
	/**
	 * The playlist source type.
	 */
	private SourceType sourceType = SourceType.STREAM;
	
	/* Playlist */
	
	Playlist playlist;
	
	/**
	 * When this is null, the cache actions in the context menu go to AudioCacheService as
	 * startService intents instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Cleared by processPendingCaching.
	 */
	ItemCache pendingPlayTask;
	
	/**
	 * Handler
	 */
	private final Handler handler = new Handler();
	
	/** 
	 * Used to hide the current time while playback is paused
	 */
	TimeHider timeHider = new TimeHider(new StatusBlinkRunnable(this));

	/**
	 * Used to synchronize the seek bar with the current position.
	 */
	Runnable progressRunnable = new ProgressUpdater(this);
	
	/**
	 * Handle data describing an item selected for a ContextMenu.
	 * 
	 * {@inheritDoc}
	 * 
	 * @return true if the item was successfully processed, false otherwise
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean result;
		
		// The group id tells which action was picked, and the item id carries the raw list
		// position. onCreateContextMenu adds groups 1 ringtone, 2 notification, 3 alarm, 4 share
		// and 6 track info. An id of -1 goes straight to the superclass.
		int itemId = item.getItemId();
		
		if (itemId != -1) {
		
			// Menu item ids are list positions; add the offset to get the playlist index
			int index = listOffset + itemId;
			
			// Each handled group ends with result true, while unknown groups return the superclass
			// result. For example, group 2 at position 4 with listOffset 0 sets playlist item 4 as
			// the notification sound.
			switch (item.getGroupId()) {
			
			case 1:
				
				// Each ringtone-type action is checked against its enabled flag again. A flag that
				// was turned off after the menu was built makes the click do nothing, yet it is
				// still reported as handled.
				if (ringtoneEnabled) 
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				
				break;
				
			case 2:
				
				if (notificationEnabled) 
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				
				break;
				
			case 3:
				
				if (alarmEnabled) 
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				
				break;
				
			case 4:
				
				if (shareEnabled) {
				
					// Stays null when there is no playlist or no item; a toast then explains why
					// and no share activity starts.
					Intent intent = null;
					
					if (playlist != null) {
						
						final AudioItem track = playlist.getItem(index);
						
						if (track != null) {
							
							String desc = getItemDescription(track);
							
							// An item with neither a title nor a URI gives an empty description,
							// so the share text falls back to the app title from ThemeUtils.
							if (desc.length() == 0)
								desc = getString(R.string.listening_to, 
										ThemeUtils.getTitle(this, themeIndex));
							
							intent = new Intent(Intent.ACTION_SEND);
							
							intent.setType("text/plain");
							
							intent.putExtra(Intent.EXTRA_TEXT, desc);
							
						} else {
							Toast.makeText(this, 
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (intent != null)
						startActivity(intent);
				}
				
				break;
				
			case 6:
				
				if (playlist != null) {
					
					final AudioItem infoItem = playlist.getItem(index);
					
					if (infoItem != null) {
						
						infoItem.getSource().isLiveStream();
						
						// Kept so that onPrepareDialog for dialog 3 knows which track to fetch
						// details for; onSaveInstanceState also saves it across recreation.
						trackInfoItem = infoItem;
						
						showDialog(3);
					}
				}
				
				break;
				
			case 11:
				
				if (playlist != null) {
				
					final AudioItem track = playlist.getItem(index);
					
					// Only cacheable items that are not live streams are downloaded. Group 11 asks
					// for playback after the download and group 12 does not, as the last argument
					// and the AUTOPLAY extra show.
					if (track != null && track.isCacheable()
							&& !track.getSource().isLiveStream()) {
						
						if (audioCacheService != null) {
							
							audioCacheService.requestDownload(track.getUri(), false, 
									true);
							
						} else {
							
							// Without a bound cache service, the request goes out as a DOWNLOAD
							// intent that carries the URI and the autoplay flag.
							Intent intent = new Intent(
									"com.EvvaTor.apps.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.EvvaTor.apps.extra.FROM_URI", 
									track.getUri());
							
							intent.putExtra("com.EvvaTor.apps.extra.AUTOPLAY", 
									true);
							
							startService(intent);
						}
					}
				}
				
				break;
				
			case 12:
				
				if (playlist != null) {
				
					final AudioItem track = playlist.getItem(index);
					
					if (track != null && track.isCacheable()
							&& !track.getSource().isLiveStream()) {
						
						if (audioCacheService != null) {
							
							audioCacheService.requestDownload(track.getUri(), 
									false, false);
							
						} else {
							
							Intent intent = new Intent(
									"com.EvvaTor.apps.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.EvvaTor.apps.extra.FROM_URI", 
									track.getUri());
							
							intent.putExtra("com.EvvaTor.apps.extra.AUTOPLAY", 
									false);
							
							startService(intent);
						}
					}
				}
				
				break;
				
			case 13:
				
				// Cancelling needs the bound cache service; without it, group 13 does nothing.
				if (playlist != null &&
						audioCacheService != null) {
				
					final AudioItem track = playlist.getItem(index);
					
					if (track != null) {
						
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				
				break;
				
			case 14:
				
				// Groups 14 and 15 both start playback of the chosen track through playTrack.
				playTrack(index);
				
				break;
				
			case 15:
				
				playTrack(index);
				
				break;
				
			case 16:
				
				// Pause (16) and stop (17) act only when the service plays this playlist and the
				// chosen track is its current one; otherwise the click is ignored.
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					
					// Auto-play is turned off first, and then the pause is requested through a
					// startService intent rather than by a direct call.
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null, this, audioService.getClass());
					
					startService(intent);
				}
				
				break;
				
			case 17:
				
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					
					Intent intent = new Intent(
							audioService.getStopAction(),
							null, this, audioService.getClass());
					
					startService(intent);
				}
				
				break;
				
			case 18:
					
				if (audioService != null && playlist != null) {
				
					boolean changed;
					
					// Restarting the current track seeks the service to 0. For any other track,
					// only the stored cache resume position is reset to 0, which needs the cache
					// service. The list is redrawn only when something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setResumePosition(playlist.getUri(index), 0);
						}
						
						changed = true;

					} else if (audioCacheService != null) {
						
						audioCacheService.setResumePosition(playlist.getUri(index), 0);
						
						changed = true;
						
					} else {
						
						changed = false;
					}
					
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				
				break;
				
			case 19:
				
				if (playlist != null) {
					
					final AudioItem track = playlist.getItem(index);
					
					if (track != null) {
						
						// A cached copy is deleted directly through the cache service when it is
						// bound, or else through a DELETE intent.
						if (audioCacheService != null) {
							
							audioCacheService.deleteItem(track.getUri());
							
						} else {
							
							Intent intent = new Intent(
									"com.EvvaTor.apps.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.EvvaTor.apps.extra.FROM_URI", 
									track.getUri());
							
							startService(intent);
						}
					}
				}
				
				break;
				
			default:
				
				return super.onContextItemSelected(item);
			}
			
			result = true;
			
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		AdCallbacks.onStart(this);
		
		ThemeUtils.setSubtitle(
				getSupportActionBar(), themeIndex);
		
		sourceType = PodcastPreferences.getSourceType(this);
		
		// Start and bind to AudioService, if that has not already been done.
		if (!serviceBound &&
				!serviceBinding) {

			// Marked before binding, and the mark lasts until onStop; playTrack checks
			// serviceBound to decide whether to bind again.
			serviceBinding = true;
			
			Intent intent = new Intent("com.EvvaTor.apps.audio.action.START", 
					null,
					this, 
					AudioService.class);
			
			// Player type 0 is also sent with the play intent from onClick.
			intent.putExtra("com.EvvaTor.apps.extra.PLAYER_TYPE", 0);
			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register a broadcast receiver to follow the playback state.
		if (audioServiceReceiver == null) {
			
			IntentFilter intentFilter = new IntentFilter("com.EvvaTor.apps.broadcast.STATE_CHANGED");
			
			intentFilter.addAction("com.EvvaTor.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
			
			intentFilter.addAction("com.EvvaTor.apps.broadcast.POSITION_CHANGED");
			
			intentFilter.addAction("com.EvvaTor.apps.broadcast.TRACK_CHANGED");
			
			intentFilter.addAction("com.EvvaTor.apps.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// onStop unregisters and nulls each receiver, so every start registers a fresh one.
			audioServiceReceiver = new AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		
		if (setRingtoneReceiver == null) {
		
			IntentFilter intentFilter = 
				new IntentFilter("com.EvvaTor.apps.SetRingtoneService.RINGTONE_SET");
			
			intentFilter.addAction("com.EvvaTor.apps.SetRingtoneService.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, intentFilter);
		}

		if (playlistManagerReceiver == null) {
		
			// Register a broadcast receiver to listen for loading and saving of the playlist.
			IntentFilter intentFilter = 
					new IntentFilter("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			intentFilter.addAction("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			
			intentFilter.addAction("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.PLAYLIST_SAVED");
			
			intentFilter.addAction("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			
			intentFilter.addAction("com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}
		
		// Brings the seek bar, times and buttons in line with the service; before the service is
		// bound, this only disables the seek bar.
		updateSeekBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The controls come from a ViewStub. Setting the inflated id to NO_ID keeps the root id of
		// the music_controls layout instead of replacing it with the stub's id.
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		
		if (musicControls != null) {
			
			musicControls.setLayoutResource(R.layout.music_controls);
			
			musicControls.setInflatedId(View.NO_ID);
			
			View musicCtrlView = musicControls.inflate();
			if (musicCtrlView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)musicCtrlView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}
		
		// The buttons may be found here or later in updatePlayPauseButtons, whichever runs first.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton previous = (ImageButton) findViewById(R.id.prev);

		if (previous != null) {
			previous.setOnClickListener(this);
		}

		ImageButton next = (ImageButton) findViewById(R.id.next);

		if (next != null) {
			next.setOnClickListener(this);
		}
		
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		
		if (themeIndex == -1)
			themeIndex = ThemeUtils.getThemeIndex(this);
		
		final ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			
			// The action bar always gets the classic theme, while the title follows themeIndex.
			ThemeUtils.applyTheme(actionBar, false,
					themeProvider.getTheme(this, "classic"));
			
			ThemeUtils.setTitle(actionBar, themeIndex);
		}
		
		ListView listview = getListView();
		
		// A long press on a list row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listview);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
				
			Resources resources = getResources();
			
			// Read the image bounds first to choose a sample size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, 
					R.drawable.audio43740_background_image,
					options);
			// The second decode uses this sample size to load a reduced bitmap. inJustDecodeBounds
			// must be reset to false first, or BitmapFactory decodes no pixels and returns null.
			options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 1024, 1024);
			
			options.inJustDecodeBounds = false;
			
			Bitmap bitmapTemp = 
					BitmapFactory.decodeResource(resources, 
							R.drawable.audio43740_background_image,
							options);
			
			if (bitmapTemp != null) {
				
				backgroundImage.setImageBitmap(bitmapTemp);
			}
		}
		
		View frosting = findViewById(R.id.background_frosting);
		
		if (frosting != null) {
			
			// The colour int is ARGB, so an alpha of 0x7f lays a half-transparent dark grey over
			// the background image.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean restoringTrackInfo;
		
		// The keys read here are the ones onSaveInstanceState writes, so the two methods must keep
		// the same key names.
		if (savedInstanceState != null) {
			
			boolean wasShowingTrackInfo = showingTrackInfo = 
					savedInstanceState.getBoolean("ShowingTrackInfo");
			
			// Track info dialog data
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			// Track info counts as being restored when a fetch was pending for an item or when the
			// dialog was showing.
			restoringTrackInfo = trackInfoItem != null || wasShowingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// Use saved state
			statusText = savedInstanceState.getString("StatusText");
			
			// Only a saved non-null title is pushed to the title view.
			if (statusText != null) {
				
				setTrackTitle(statusText);
			} 
			
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			
			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			
			restoringTrackInfo = false;
		}
		
		needsInitialSelection = false;
		
		// When isRunning reports true, neither a load nor a build starts here; only the progress
		// indicator is shown, and only if isExpanding is true.
		if (!Audio43740_PlaylistManager.isRunning(this)) {
			
			// An expandable playlist is loaded from the saved file and needs the refresh action.
			// Otherwise a fixed automatic playlist is built at once.
			playlistIsExpandable = Playlist.isExpandable(this);
			
			if (playlistIsExpandable) {
				
				needRefreshAction = true;
				
				// Reload right away when restoring track info
				long maxAgeMillis = (!showingTrackInfo && !restoringTrackInfo) ?
						PLAYLIST_MAX_AGE_MILLIS : 0L;
				
				// Normally maxAgeMillis is 86,400,000 ms; it becomes 0 when the track info dialog
				// is showing or being restored. The value is passed as MAX_AGE_MILLISECS.
				loadPlaylist(maxAgeMillis);
				
			} else {
				
				playlist = new PlaylistBuilder(this)
					.setPath(PLAYLIST_PATH)
					.setContext(this)
					.setType(PlaylistType.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName()).build();
				
				// Since we're not loading a playlist from a file in this case, 
				// we must make a full refresh of the ListView here.
				refreshList(listview);
			}
			
		} else {
			
			// Without saved state both flags are read again; with saved state they were already
			// restored above.
			if (savedInstanceState == null) {
				
				this.needRefreshAction = 
						playlistIsExpandable = Playlist.isExpandable(this);
			}
			
			if (Audio43740_PlaylistManager.isExpanding(this)) {
				
				showProgress();
			}
		}
		
		// Let the volume keys control the media volume
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdCallbacks.onCreate(this);
		
		AppLaunchHelper.onCreate(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// A position outside the playlist returns before any item is added, so no entries appear.
		int idx = adapterMenuInfo.position + listOffset;
		
		if (!(playlist != null &&
				playlist.isValidIndex(idx))) 
			return;
		
		final AudioItem track = playlist.getItem(idx);
		
		if (track != null) {
			menu.setHeaderTitle(track.getTitle());
			
			// Each item id is the raw list position and each group id names the action;
			// onContextItemSelected adds listOffset back.
			menu.add(6, adapterMenuInfo.position, 0, 
					R.string.audio_context_menu_track_info);
		}
		
		else {
			
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		
		if (ringtoneEnabled) {

			menu.add(1, adapterMenuInfo.position, 0, 
					R.string.audio_context_menu_ringtone);
		}
		
		if (notificationEnabled) {

			menu.add(2, adapterMenuInfo.position, 0, 
					R.string.audio_context_menu_notification_sound);
		}

		if (alarmEnabled) {

			menu.add(3, adapterMenuInfo.position, 0, 
					R.string.audio_context_menu_alarm_sound);
		}
		
		if (shareEnabled) {
			
			menu.add(4, adapterMenuInfo.position, 0, 
					R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Creates the managed dialogs.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		
		// Dialog ids: 0 comes from DialogFactory, 2 shows the track info view, and 3 is the
		// cancellable spinner shown while track details are fetched. Any other id goes to the
		// superclass.
		switch (id) {
		case 0: {
			
			dialog = DialogFactory.create(this);
			
			break;
		}
		
		case 2: {
			
			LayoutInflater factory = LayoutInflater.from(this);
			
			// The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach
			// its text fields and scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			
			dialog =
				new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, 
							new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			
			break;
		}
		
		case 3: {
			
			ProgressDialog progressDialog = new ProgressDialog(this);
			
			dialog = progressDialog;
			
			progressDialog.setMessage(getString(R.string.getting_track_info));
			
			progressDialog.setIndeterminate(true);
			
			// Cancelling the spinner is handled by CancelTaskListener.
			progressDialog.setOnCancelListener(
					new CancelTaskListener(this));
			
			break;
		}
		
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		
		return dialog;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				
				// The provider gets its share text from buildShareIntent when the menu is built,
				// and it keeps the share history in share_history.xml.
				ShareActionProvider provider = 
						(ShareActionProvider) shareItem.getActionProvider();
				
				provider.setShareHistoryFileName("share_history.xml");
				
				Intent shareIntent = buildShareIntent();
				
				provider.setShareIntent(shareIntent);
			}
			
		} else {
			
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists. A progress request made before
		// the menu existed is applied now.
		if (needRefreshAction) {
			
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				
				showProgress();
			}
		} else {
			
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * <p>Cancels a running track info task and releases the background image.</p>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		
		AdCallbacks.onDestroy(this);
		
		super.onDestroy();
		
		// cancel(true) is called on a running track info fetch before the reference is dropped.
		if (fetchTask != null) {
			
			fetchTask.cancel(true);
			
			fetchTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
		// Clearing the drawable and the background means the view no longer references the decoded
		// bitmap.
		if (backgroundImage != null) {
			
			backgroundImage.setImageDrawable(null);
			
			backgroundImage.setBackgroundDrawable(null);
			
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
				
		final int idx = listOffset + position;
		
		// Negative indexes are ignored, but the superclass still sees every click.
		if (idx >= 0) {
			
			playTrack(idx);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Handle data describing an item selected for an options menu.
	 * 
	 * {@inheritDoc}
	 * 
	 * @return true if the item was successfully processed, false otherwise
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;

		switch (item.getItemId()) {

		case R.id.stop: {
			
			if (audioService != null) {
			
				Intent intent = new Intent(
						audioService.getStopAction(), null, 
						this, 
						audioService.getClass());
				
				startService(intent);
			}
			
			result = true;	
			
			break;
		}
		
		case R.id.refresh: {
			
			saveListState();
			
			expandPlaylist();
			
			result = true;
			
			break;
		}
		
		case R.id.share: {
			
			startActivity(buildShareIntent());
			
			result = true;
			
			break;
		}
		
		case R.id.shuffle_mode_on: {
			
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			
			// The shuffle cases report false, so the return expression still offers the item to
			// ThemeUtils and the superclass.
			result = false;
			
			break;
		}
		
		case R.id.shuffle_mode_off: {
			
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			
			result = false;
			
			break;
		}
		
		case R.id.repeat_mode_off: {
			
			if (playlist != null) {
				
				setRepeatMode(
						RepeatMode.OFF,
							null);
				
				result = true;
				
			} else {
				
				result = false;
			}
			
			break;
		}
		
		case R.id.repeat_mode_single: {
			
			if (playlist != null) {
				
				setRepeatMode(
						RepeatMode.ONE_TRACK,
							null);
				
				result = true;
				
			} else {
				
				result = false;
			}
			
			break;
		}
		
		case R.id.repeat_mode_all: {
			
			if (playlist != null) {
				
				setRepeatMode(
						RepeatMode.ALL_TRACKS,
							null);
				
				result = true;
				
			} else {
				
				result = false;
			}
			
			break;
		}
		
		// This item only shows the no_current_track toast; no lookup is made.
		case R.id.goto_current_track: {
			
			Toast.makeText(this, 
					R.string.no_current_track,
					Toast.LENGTH_LONG)
				.show();
			
			result = true;
			
			break;
		}
		
		default:
			
			result = false;
			
			break;
		}

		// Short-circuit evaluation: ThemeUtils sees the item only when no case above set true, and
		// the superclass sees it only when ThemeUtils also returns false.
		return result || 
				
				ThemeUtils.handleOptionsItem(this,
						item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves the list position.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		
		AdCallbacks.beforePause();
		
		AdCallbacks.onPause(this);
		
		super.onPause();
		
		// The list position and the playlist state are saved on every pause, so refreshList can
		// restore them later.
		saveListState();
		
		// onRetainNonConfigurationInstance sets configChanging, and every pause resets it.
		configChanging = false;
	}
	
	/**
	 * Prepares to show the track info dialogs.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		
		case 2:
			
			// Dialog 2 is filled only while showingTrackInfo is set. Artist, album, year,
			// shoutcast and description each have a heading, a divider line and a text view; all
			// three are shown when the text is non-empty and hidden otherwise.
			if (showingTrackInfo &&
					trackInfoView != null) {
		
				TextView textView;
				
				View line;
				
				View heading;
				
				// The title row is always shown; a missing or empty title shows track_has_no_title
				// instead.
				TextView titleView = 
						(TextView) trackInfoView
							.findViewById(R.id.title_text);
				
				if (titleView != null) {
				
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						
						titleView.setText(trackInfoTitle);
						
					} else {
						
						titleView.setText(
								getString(R.string.track_has_no_title));
					}
				}
				
				heading =
						trackInfoView
							.findViewById(R.id.artist_heading);
				
				line =
						trackInfoView
							.findViewById(R.id.artist_line);
				
				textView =
						(TextView) trackInfoView
							.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
					
						textView.setText(trackInfoArtist);
						
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null) {
						
						textView.setVisibility(View.GONE);
					}
				}
				
				heading =
						trackInfoView
							.findViewById(R.id.album_heading);
				
				line =
						trackInfoView
							.findViewById(R.id.album_line);
				
				textView =
						(TextView) trackInfoView
							.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
					
						textView.setText(trackInfoAlbum);
						
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null) {
						
						textView.setVisibility(View.GONE);
					}
				}
				
				heading =
						trackInfoView
							.findViewById(R.id.year_heading);
				
				line =
						trackInfoView
							.findViewById(R.id.year_line);
				
				textView =
						(TextView) trackInfoView
							.findViewById(R.id.year_text);
				
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
					
						textView.setText(trackInfoYear);
						
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null) {
						
						textView.setVisibility(View.GONE);
					}
				}
				
				heading =
						trackInfoView
							.findViewById(R.id.shoutcast_heading);
				
				line =
						trackInfoView
							.findViewById(R.id.shoutcast_line);
				
				textView =
						(TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
					
						textView.setText(trackInfoShoutcast);
						
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null) {
						
						textView.setVisibility(View.GONE);
					}
				}
				
				heading =
						trackInfoView
							.findViewById(
									R.id.description_heading);
				
				line =
						trackInfoView
							.findViewById(R.id.description_line);
				
				textView =
						(TextView) trackInfoView
							.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null) {

						textView.setText(
								trackInfoDescription);
						
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = 
								(ScrollView) trackInfoView
									.findViewById(
											R.id.scrollview);
						
						if (scrollView != null) {
							
							// Posting runs the ScrollRunnable after the current layout pass has
							// had its turn on the view's message queue.
							scrollView.post(
									new ScrollRunnable(this, 
											scrollView));
						}
					}
				} else {
					
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null) {
						
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
			
		case 3:
			
			// The field is read once, so the rest of this case works on one item even after
			// trackInfoItem is cleared, as the IOException path does before it posts
			// ExtraInfoRunnable.
			AudioItem trackInfoItemCopy = 
					trackInfoItem;
			
			if (trackInfoItemCopy != null) {
				
				// The fetcher depends on the source: live streams are read by URL, packaged assets
				// through a file descriptor, and anything else by its URI as a file. Each task is
				// kept in fetchTask so onDestroy can cancel it.
				if (trackInfoItemCopy.getSource()
						.isLiveStream()) {	
					
					final OnlineMetadataCallback callback = 
							new OnlineMetadataCallback(
									this, trackInfoItemCopy);
					
					final UrlMetadataTask task = 
							new UrlMetadataTask(
									callback);
					
					fetchTask = task;
					
					task.execute(
							trackInfoItemCopy.getUri());
				} else {
					
					final TrackDetailsCallback callback = 
							new TrackDetailsCallback(
									this, 
									trackInfoItemCopy);
					
					// AssetManager.openFd works only for assets stored uncompressed; a compressed
					// or missing asset throws and takes the IOException path.
					if (trackInfoItemCopy
							.isAsset()) {
						
						final MetadataTask task = 
								new MetadataTask(callback);
						
						fetchTask = task;
						
						try {

							String file = trackInfoItemCopy
									.getUri();

							// Asset URIs are relative to the playlist folder; a null or empty
							// folder leaves the URI as is. For example, folder "birds" and
							// "wren.mp3" give "birds/wren.mp3". While an expandable playlist is
							// still loading, its folder is PLAYLIST_PATH, which it is built from.
							String path = playlist != null ? playlist
									.getFolder() : PLAYLIST_PATH;

							if (path != null && 
									!"".equals(path))
								file = path + "/" + file;

							AssetFileDescriptor afd = 
									getAssets()
											.openFd(file);

							task.execute(afd);
							
						} catch (IOException e) {

							// When the asset cannot be opened, the fetch is abandoned and
							// ExtraInfoRunnable is posted to the main handler instead.
							e.printStackTrace();
							
							fetchTask = null;
							
							trackInfoItem = null;
							
							if (handler != null) {
								
								final ExtraInfoRunnable runnable = 
										new ExtraInfoRunnable(
												this, 
												trackInfoItemCopy);
								
								handler.post(runnable);
							}
						}
						
					} else {
						
						// Other items that are not live streams are read by FileMetadataTask from
						// their URI.
						final FileMetadataTask task = 
								new FileMetadataTask(callback);
						
						fetchTask = task;
						
						task.execute(
								trackInfoItemCopy.getUri());
					}
				}
			} else {
				
				// With no item to fetch, ToastOnFailure is posted to the handler instead of
				// showing anything here.
				if (handler != null) {
					
					final ToastOnFailure toasted = 
							new ToastOnFailure(
									this);
					
					handler.post(toasted);
				}
			}
			
			break;
		}
	}
	
	/**
	 * Checks the current shuffle and repeat modes in the options menu.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		final MenuItem shuffleMenu = 
				menu.findItem(R.id.shuffle_mode);
		
		if (shuffleMenu != null) {
			
			final SubMenu shuffleSubMenu =
					shuffleMenu.getSubMenu();
			
			if (shuffleSubMenu != null) {
				
				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				final int id = 
						getPlaylistMode() == PlaylistMode.SEQUENTIAL ? 
								R.id.shuffle_mode_off :
									R.id.shuffle_mode_on;
				
				final MenuItem item = 
						shuffleSubMenu.findItem(id);
				
				if (item != null)
					item.setChecked(true);
			}
		}
		
		final MenuItem repeatMenu = 
				menu.findItem(R.id.repeat_mode);
		
		if (repeatMenu != null) {
			
			final SubMenu repeatSubMenu =
					repeatMenu.getSubMenu();
			
			if (repeatSubMenu != null) {
				
				final int id;
				
				// The modes come from the saved preferences, the same source that
				// updateModeIndicators uses, so the check marks match the indicator icons.
				switch (getRepeatMode()) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				
				final MenuItem item = 
						repeatSubMenu.findItem(id);
				
				if (item != null)
					item.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
		// Only expandable playlists are refreshed: a manager status of EXPANDED starts a new
		// expansion, and SAVED starts a load with the one-day age limit. Any other status leaves
		// the playlist as it is.
		if (playlistIsExpandable) {
			
			AdCallbacks.onRestart();
			
			PlaylistStatus status = 
					Audio43740_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				
				expandPlaylist();
				
			} else if (status == PlaylistStatus.SAVED) {
				
				loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
			}
		}
	}
	
	/**
	 * Keeps the saved list position until the activity resumes.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once and then clears it.
		this.savedListState = 
				savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * Restores the previous list position.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		
		super.onResume();

		if (savedListState != null) {
			// ListView.onRestoreInstanceState puts back the scroll position captured in
			// onSaveInstanceState.
			getListView().onRestoreInstanceState(this.savedListState);
			savedListState = null;
		}

		AdCallbacks.onResume(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * <p>Saves the ListView scroll position and the track info dialog data.</p>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		this.savedListState = getListView().onSaveInstanceState();
		outBundle.putParcelable("listState", savedListState);

		// A pending fetch item is saved only when one exists; onCreate treats its presence as a
		// track info dialog to restore.
		if (trackInfoItem != null)
			outBundle.putParcelable("GettingTrackInfo", trackInfoItem);
		
		outBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read from the dialog only while it shows; otherwise the last stored
		// trackInfoScrollY is written.
		if (showingTrackInfo &&
				trackInfoView != null) {
			
			View scrollView = 
					trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				
				trackInfoScrollY = scrollView.getScrollY();
				
				outBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outBundle.putString("TrackInfoTitle", trackInfoTitle);
		
		outBundle.putString("TrackInfoAlbum", trackInfoAlbum);
		
		outBundle.putString("TrackInfoArtist", trackInfoArtist);
		
		outBundle.putString("TrackInfoYear", trackInfoYear);
		
		outBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		
		outBundle.putString("TrackInfoDescription", trackInfoDescription);
		
		outBundle.putBoolean("StartProgressWhenActionReady", progressPending);
		
		outBundle.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outBundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outBundle.putString("StatusText", statusText);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// An expandable playlist is saved on every stop unless the manager reports that it is
		// already saving.
		if (playlistIsExpandable &&
				!Audio43740_PlaylistManager.isSaving(this)) {
		
			savePlaylist();
		}
		
		// The pending load task is cancelled with interruption allowed and then dropped.
		if (pendingLoadTask != null) {
			
			pendingLoadTask.cancel(true);
			
			pendingLoadTask = null;
		}
		
		// Unbinds when bound or binding. Both flags are reset so the next onStart binds again.
		if (serviceBound || serviceBinding) {
			
			unbindService(audioConnection);
			
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (audioServiceReceiver != null) {
			
			unregisterReceiver(audioServiceReceiver);
			
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			
			unregisterReceiver(setRingtoneReceiver);
			
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			
			unregisterReceiver(playlistManagerReceiver);
			
			playlistManagerReceiver = null;
		}
		
		// Dropping the title and seek bar references makes setTrackTitle and resetSeekBar look
		// them up again after the next start, and lets updateSeekBar refresh the title.
		trackTitleView = null;
		
		seekBar = null;
		
		// hideProgress also clears progressPending, so a spinner request waiting for the menu is
		// forgotten.
		hideProgress();
		
		AdCallbacks.onStop();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	public void onBackPressed() {
		
		AdCallbacks.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	/**
	 * This method receives actions from the buttons 
	 * Play, Pause, Stop, Previous, Next, Shuffle and Repeat.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {

		Intent intent;
		
		// onCreate registers this activity as the listener for play, pause, previous, next and
		// both indicator boxes.
		if (v != null) {
			
			int id = 
					
					v.getId();
			
			if (id ==
					R.id.play) {

				AudioService service = 
						audioService;
				
				if (service != null) {
					
					// The service is given this playlist and refreshed before the play intent goes
					// out. TRACK_INDEX is the playlist's current index, or 0 when there is no
					// playlist.
					service.setPlaylist(playlist);
					service.refreshPlaylist();
					
					intent = new Intent(
							service.getPlayAction(),
							null, this, service.getClass());

					intent.putExtra("com.EvvaTor.apps.extra.TRACK_INDEX",
							
							playlist != null ?
							playlist.getCurrentIndex() :
							0
							);
					
					intent.putExtra("com.EvvaTor.apps.extra.PLAYER_TYPE", 0);
					
					startService(intent);
				}
			}
			else if (id ==
					R.id.pause) {

				AudioService service = audioService;
				
				if (service != null) {
				
					intent = new Intent(
							service.getPauseAction(),
							null, this, service.getClass());
					
					startService(intent);
				}
			}
			else if (id ==
					R.id.stop) {

				AudioService service = audioService;
				
				if (service != null) {
					
					intent = new Intent(
							service.getStopAction(),
							null, this, service.getClass());
					
					startService(intent);
				}
			}
			else if (id ==
					R.id.prev) {
				
				// When the service plays this playlist, previous goes to it as an intent.
				// Otherwise only the local playlist's current index moves and the list is redrawn,
				// with no change to playback; next works the same way.
				if (isPlayingPlaylist()) {
					
					intent = new Intent(
							audioService.getPreviousAction(),
							null, this, audioService.getClass());
					
					startService(intent);
				} else if (playlist != null) {
					
					playlist.moveToPrevious();
					
					BaseAdapter list = 
							(BaseAdapter) getListAdapter();
					
					if (list != null)
						list.notifyDataSetChanged();
					
				} else {
					
					Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
				
			}
			else if (id ==
					R.id.next) {
	
				if (isPlayingPlaylist()) {
					
					intent = new Intent(
							audioService.getNextAction(),
							null, this, audioService.getClass());
					
					startService(intent);
					
				} else if (playlist != null) {
					
					playlist.moveToNext(AdvanceMode.MANUAL);
					
					BaseAdapter list = 
							(BaseAdapter) getListAdapter();
					
					if (list != null)
						list.notifyDataSetChanged();
					
				} else {
					
					Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id ==
					R.id.indicator_shuffle_box) {
				
				// Shuffle toggles between SEQUENTIAL and SHUFFLE and shows the fixed English text
				// as a toast.
				if (getPlaylistMode() == 
						
						PlaylistMode.SEQUENTIAL) {
				
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							"Shuffle is on.");
					
				} else {
					
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							"Shuffle is off.");
				}
			}
			else if (id ==
					R.id.indicator_repeat_box) {
				
				RepeatMode repeatMode = 
										
										getRepeatMode();
				
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// at each step.
				switch (repeatMode) {
				case OFF:
					
					setRepeatMode(
							
							RepeatMode.ONE_TRACK,
					
						getString(R.string.repeating_current_song));
					
					break;
				case ONE_TRACK:
					
					setRepeatMode(
							
							RepeatMode.ALL_TRACKS,
					
						getString(R.string.repeating_all_songs));
					
					break;
				case ALL_TRACKS:
					
					setRepeatMode(
							
							RepeatMode.OFF,
					
						getString(R.string.repeat_is_off));
					
					break;
				default:
					
					break;
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Set by onRestoreInstanceState and onSaveInstanceState; onResume applies it and clears it.
	 */
	private Parcelable savedListState;
		
	// Whether the refresh progress should be shown once the options menu exists.
	private boolean progressPending;
	
	// Action bar
	private MenuItem refreshMenuItem;
	
	/**
	 * True for expandable playlists; onCreateOptionsMenu keeps the refresh item only then, and it
	 * survives recreation through the saved state.
	 */
	private boolean needRefreshAction;
	
	private boolean configChanging;
	
	/**
	 * Vertical scroll offset of the track info dialog, carried through the instance state.
	 */
	int trackInfoScrollY;
	
	// Track info dialog data
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	// Track info dialog
	AudioItem trackInfoItem;
	/**
	 * Saved as ShowingTrackInfo; onPrepareDialog fills dialog 2 only while it is set.
	 */
	boolean showingTrackInfo;
	
	// Lets us replace the status message
	String statusText;
	
	/**
	 * Whether the first track should be played once the playlist is shown.
	 */
	boolean needsInitialSelection;
	
	// Background task that fetches the track info
	MetadataSource fetchTask;
	
	private PlaylistLoadTask pendingLoadTask;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = true;
	
	/**
	 * The ringtone, notification, alarm and share flags each control both the entry added in
	 * onCreateContextMenu and its handling in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;
	
	/**
	 * Cleared by showCurrentTime together with timeHider.hidden.
	 */
	boolean currentTimeHidden = false;
	
	/** Whether the playlist can be expanded now. */
	private boolean playlistIsExpandable;
	
	/**
	 * Shows the playlist in the list view and restores the saved list position.
	 * 
	 * @param list The list view.
	 */
	void refreshList(ListView list) {
		
		if (list != null) {
			
			// The first call creates the adapter. Later calls hand the new playlist to the
			// existing adapter, so the list view keeps the same adapter object.
			if (getListAdapter() == null) {
				
				setListAdapter(
						new ItemListAdapter(
								this, playlist));
				
			} else {
			
				ItemListAdapter adapter = 
						(ItemListAdapter) getListAdapter();
				
				if (adapter != null) {
					
					adapter.setPlaylist(playlist);
				}
			}
			
			// listIndex and listTop are written by saveListState; both default to 0, the top of
			// the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null) {
				
				// setSelectionFromTop places row listIndex listTop pixels below the list's top
				// edge, which undoes what saveListState recorded.
				int index = prefs.getInt("listIndex", 0);
				
				int pos = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, pos);
			}
			
			if (needsInitialSelection &&
					playlist != null &&
					audioService != null) {
				
				boolean isServicePlaylist = 
						playlist.matches(
								audioService.getPlaylist());
				
				// && binds tighter than ||, so track 0 plays when the service is idle, or when it
				// is stopped and holds another playlist. A stopped service that already holds this
				// playlist is left alone.
				if (audioService.isIdle() ||
						audioService.isStopped() && 
						!isServicePlaylist) {
			
					playTrack(0);
				}
				
				needsInitialSelection = false;
			}
		}
	}
	
	// Empties the six track info texts and the saved scroll position
	void clearTrackInfo() {
		
		trackInfoTitle = "";
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
		
		trackInfoScrollY = 0;
	}
	
	// The fetch has ended: nothing is pending for the track info dialog any more
	void setupTrackInfoView() {
		
		fetchTask = null;
		
		trackInfoItem = null;
	}
	
	/**
	 * Called once the trackInfo texts are filled; every caller then calls showDialog(2), whose
	 * onPrepareDialog puts them into the view. A host may prepare a managed dialog only when it
	 * creates it (Robolectric does), so an already-created dialog is dropped to be built anew.
	 */
	void updateTrackInfoText() {
		
		if (trackInfoView != null)
			removeDialog(2);
	}
	
	// For shuffle button onClick
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		
		ImageView shuffleIcon = 
				(ImageView) 
				findViewById(R.id.indicator_shuffle);
		
		if (shuffleIcon != null) {
			
			// Any mode other than SHUFFLE shows the off icon.
			switch (playlistMode) {
			case SEQUENTIAL:
				
				shuffleIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				
				break;
			case SHUFFLE:
				
				shuffleIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				
				break;
			default:
				
				shuffleIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				
				break;
			}
		}
	}
	
	/**
	 * Applies a playlist mode to the shown playlist and to the service's playlist, then updates
	 * the indicator, the list and the PLAYLIST_MODE preference.
	 */
	private void setPlaylistMode(
			
			PlaylistMode playlistMode, 
			
			final String msg) {
		
		// The shown playlist is shuffled again each time SHUFFLE is chosen, even when it was
		// already in shuffle mode.
		if (playlist != null) {
			
			playlist.setPlaylistMode(playlistMode);
			
			if (playlistMode == PlaylistMode.SHUFFLE) {
				
				playlist.shuffle();
			}
		}
		
		Playlist audioServicePlaylist = 
				audioService != null ?
						audioService.getPlaylist() :
							null;
		
		// The service's playlist takes the same mode. It is shuffled separately only when its
		// order differs from the shown playlist, or when no playlist is shown.
		if (audioServicePlaylist != null) {
			
			audioServicePlaylist.setPlaylistMode(playlistMode);
			
			if (playlistMode == PlaylistMode.SHUFFLE &&
					(
						playlist != null ?
								
							!audioServicePlaylist.hasSameOrder(playlist) :
								
						true)) {
				
				audioServicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(playlistMode);
		
		BaseAdapter list = 
				(BaseAdapter) getListAdapter();
		
		if (list != null)
			list.notifyDataSetChanged();
		
		// The mode is stored by its enum name, and getPlaylistMode reads it back with valueOf, so
		// a stored name that is no longer a constant makes valueOf throw.
		SharedPreferences prefs = 
				getSharedPreferences(
						"com.EvvaTor.apps.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			
			SharedPreferences.Editor editor = 
					prefs.edit();
			
			if (editor != null) {
			
				editor.putString(
						"PLAYLIST_MODE", playlistMode.name());
				
				// commit writes the preference synchronously before it returns.
				editor.commit();
			}
		}
		
		// Menu callers pass null, so only the indicator buttons show a toast.
		if (msg != null && 
				msg.length() > 0)
			showToast(msg);
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {

		ImageView repeatIcon = 
				(ImageView) 
				findViewById(R.id.indicator_repeat);
		
		if (repeatIcon != null) {
			
			// Unknown modes show the off icon.
			switch (repeatMode) {
			case OFF:

				repeatIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));

				break;
			case ONE_TRACK:

				repeatIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_one));

			break;
			case ALL_TRACKS:

				repeatIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));

			break;
			default:

				repeatIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));

			break;
			}
		}
	}
	
	private void setRepeatMode(
			
			RepeatMode repeatMode, 
			
			final String msg) {
		
		// The service and the playlist both get the mode, then the indicator and the REPEAT_MODE
		// preference follow.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(
				"com.EvvaTor.apps.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
			
				editor.putString(
						
						"REPEAT_MODE", repeatMode.name());
				
				editor.commit();
			}
		}
		
		if (msg != null && 
				msg.length() > 0)
			showToast(msg);
	}
	
	private void showToast(String message) {
		
		if (message != null && message.length() > 0) {
			// One Toast is created lazily and reused, so a new message replaces the text of the
			// one on screen instead of queueing another toast.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			if (toast != null) {
			
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	void updatePlayPauseButtons(boolean playing) {

		// playPaused is true only while playback runs on this activity's playlist; then pause is
		// shown and play hidden, otherwise the reverse, so one of the two is visible when both
		// exist.
		boolean playPaused = playing &&
				isPlayingPlaylist();
			
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null) {
			
			if (playPaused) {
				
				playButton.setVisibility(View.GONE);
				
			} else {
				
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		
		if (pauseButton != null) {
			
			if (playPaused) {
				
				pauseButton.setVisibility(View.VISIBLE);
				
			} else {
				
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts playback at a playlist index: the playlist's current index moves first, then the
	 * service is given the playlist and a play intent.
	 */
	private void playTrack(int index) {
		
		// The playlist index is also used as the adapter position.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		
		// Without a bound service nothing starts, but the playlist's current index has still
		// moved.
		AudioItem clicked = 
				(AudioItem)
				getListAdapter().getItem(index);
		
		if (clicked != null && audioService != null) {
				
			audioService.setPlaylist(playlist);
			
			audioService.refreshPlaylist();
			
			// Auto-play is turned off before the play intent carrying TRACK_INDEX is sent.
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(
					audioService.getPlayAction(),
					null, this, 
					audioService.getClass());
			
			intent.putExtra("com.EvvaTor.apps.extra.TRACK_INDEX", index);
			
			startService(intent);
			
			// Dropping the title view makes the next updateSeekBar refresh the title from the
			// service.
			trackTitleView = null;
			
			// When the service is not yet bound, the play intent also serves as the bind intent;
			// serviceBinding stops onStart from binding a second time.
			if (!serviceBound) {
				
				serviceBinding = true;
				
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Looks the total time view up on first use and skips the text when the layout has no such
	 * view.
	 */
	void setTotalTime(String timeText) {
		
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		
		if (totalTimeView != null)
			totalTimeView.setText(timeText);
	}
	
	private String getRingtoneTypeName(int ringtoneType) {
		
		String result;
		
		// Only the three RingtoneManager types that setRingtone uses have names here; any other
		// value throws.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			
			result = getString(R.string.ringtone);
			
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			
			result = getString(R.string.notification_sound);
			
			break;
		case RingtoneManager.TYPE_ALARM: 
			
			result = getString(R.string.alarm_sound);
			
			break;
		default:
			
			throw new IllegalArgumentException(
					"Invalid type: " + ringtoneType);
		}
		
		return result;
	}
	
	/**
	 * Sets the track at the given position as ringtone, notification or alarm sound.
	 * 
	 * @param position The playlist index of the track.
	 * 
	 * @param ringtoneType The RingtoneManager type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		
		// Each failing check shows its own toast: no mounted external storage, no playlist, an
		// invalid index, a live stream, or a ringtone request on a device without telephony.
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
		
			if (playlist != null) {			

				AudioItem selected = null;

				if (playlist.isValidIndex(position))
					selected = playlist.getItem(position);

				if (selected != null) {

					if (selected.getSource().isLiveStream()) {
						
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, 
										getRingtoneTypeName(ringtoneType)), 
										Toast.LENGTH_LONG).show();
						
					} else {
					
						TelephonyManager telephonyManager = 
								(TelephonyManager) 
								getSystemService(TELEPHONY_SERVICE);

						// Devices without telephony cannot use a ringtone
						boolean isPhone = !(telephonyManager != null &&
								telephonyManager.getPhoneType() ==
								TelephonyManager.PHONE_TYPE_NONE);

						// A null TelephonyManager counts as a phone, so only a reported
						// PHONE_TYPE_NONE blocks the ringtone type; notification and alarm sounds
						// are still allowed on such devices.
						if (!isPhone &&
								(ringtoneType == 
								
								RingtoneManager.TYPE_RINGTONE)) {

							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();

						} else {

							// SetRingtoneService gets the item, its playlist folder and the type;
							// onStart registers SetRingtoneReceiver for that service's
							// RINGTONE_SET and ERROR broadcasts.
							Intent intent = new Intent(this, SetRingtoneService.class);

							intent.putExtra("com.EvvaTor.apps.SetRingtoneService.AUDIO_ITEM", 
									selected);
						
							intent.putExtra("com.EvvaTor.apps.SetRingtoneService.AUDIO_FOLDER", 
									playlist.getFolder());

							intent.putExtra("com.EvvaTor.apps.SetRingtoneService.RINGTONE_TYPE", 
									ringtoneType);

							startService(intent);
						}
					}
					
				} else {
					
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}	

			} else {
				
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		} else {
			
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
							getRingtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * updateSeekBar looks this up again on each call and onStop nulls it, so the receivers test it
	 * for null before use.
	 */
	SeekBar seekBar;
	
	/**
	 * Updates the seek bar, the time views and the play and pause buttons 
	 * to match the current track.
	 */
	final void updateSeekBar() {
		
		seekBar = 
				(SeekBar) findViewById(
						R.id.seekbar);
		
		if (seekBar != null) {
			
			// The bar is enabled only while the service plays this playlist; otherwise it is
			// disabled and its progress is left unchanged.
			if (audioService != null &&
					isPlayingPlaylist()) {
				
				seekBar.setEnabled(true);
				
				// Before the track is prepared, only the progress is zeroed; the times and the
				// title wait for a later call.
				if (audioService.isPrepared()) {		
				
					// Max and progress both use the values that getDuration and getCurrentPosition
					// return, and TimeFormatter turns those same values into text.
					seekBar.setMax(
							audioService
								.getDuration());
					
					if (trackTitleView == null) 
						setTrackTitle(audioService.getNowPlayingText());
					
					int position = audioService.getCurrentPosition();
					
					// A position of -1 is shown as progress 0 and 0:00; a duration of -1 gets the
					// same treatment below.
					if (position != -1) {
						
						seekBar.setProgress(
								position);
						
						setCurrentTime(TimeFormatter.format(position));
						
					} else {
						
						seekBar.setProgress(0);
						
						setCurrentTime("0:00");
					}
					
					int duration = audioService.getDuration();
					
					if (duration != -1) {
					
						setTotalTime(TimeFormatter.format(duration));
						
					} else {

						setTotalTime("0:00");
					}
					
					// progressRunnable is posted on the seek bar one progressDelay (1000 ms)
					// later, and only while the service is playing.
					if (audioService.isPlaying()) {
						
						seekBar.postDelayed(progressRunnable, 
								progressDelay);
					}
					
				} else {
					
					seekBar.setProgress(0);
				}
				
				// A new SeekListener is attached on every call that reaches this point.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				
				// The buttons follow isPlaying even when the track is not yet prepared.
				updatePlayPauseButtons(audioService.isPlaying());
				
			} else {
				
				seekBar.setEnabled(false);
			}
		}
	}
	
	// Asks the playlist manager to save the playlist
	final void savePlaylist() {

		Intent intent = new Intent(
				
				"com.EvvaTor.apps.Audio43740.PlaylistManager.action.SAVE", 
				null, this, Audio43740_PlaylistManager.class);
		
		intent.putExtra(
				"com.EvvaTor.apps.PlaylistManager.extra.FILENAME", 
				"Audio43740_playlist.json");
		
		// The playlist reaches the manager through its static setter, and it is set before
		// startService, so it is in place when the SAVE request is handled.
		Audio43740_PlaylistManager.setPlaylist(playlist);
		
		startService(intent);
	}
	
	/**
	 * Builds the "listening to" text for the given item.
	 */
	private String getItemDescription(AudioItem item) {
		
		String description;
		
		if (item != null) {
			
			description = item.getTitle();
			
			if (description != null && description.length() > 0) {
				
				String artist = item.getArtist();
				
				String album = item.getAlbum();
				
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				
				boolean hasAlbum = album != null && album.length() > 0;
				
				boolean hasYear = year != null && year.length() > 0;
				
				// Artist, album and year go in brackets, comma-separated, skipping empty ones. For
				// example, title "Wren" with only album "Songs" gives "Wren (Songs)". A shareable
				// URI follows after a space. Without a title the URI alone is used, or "" when it
				// is empty. A non-empty result is wrapped in listening_to.
				if (hasArtist || hasAlbum || hasYear) {
					
					String details = description + " (";
					
					// For example, title Wren with artist Birds and album Songs gives Wren (Birds,
					// Songs).
					if (hasArtist) {
						
						details = details + artist;
						
						if (hasAlbum)
							details = details + ", " + album;
						
						if (hasYear)
							details = details + ", " + year;
						
					} else if (hasAlbum) {
						
						details = details + album;
						
						if (hasYear)
							details = details + ", " + year;
						
					} else if (hasYear) {
						
						details = details + year;
					}
					
					description = details + ")";
				}
				
				if (item.hasShareableUri()) {
					
					// A space is added only after text that is not empty, and the title makes the
					// text non-empty here.
					if (description.length() > 0)
						description = description + " ";
					
					description = description + item.getUri();
				}
				
			} else {
				
				String uri = item.getUri();
				
				if (uri != null && uri.length() > 0)
					description = item.getUri();
				else
					description = "";
			}
			
		} else {
			
			description = "";
		}
		
		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
	}
	
	// Asks the playlist manager to load the saved playlist
	private void loadPlaylist(long maxAgeMillis) {
		
		// PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts
		// and calls expandPlaylist on the latter.
		Intent intent = new Intent(
				"com.EvvaTor.apps.Audio43740.PlaylistManager.action.LOAD", 
				null, this, Audio43740_PlaylistManager.class);
		
		intent.putExtra("com.EvvaTor.apps.PlaylistManager.extra.FILENAME", 
				"Audio43740_playlist.json");
		
		intent.putExtra("com.EvvaTor.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeMillis);
		
		startService(intent);
	}
	
	boolean isFileCached(String uri) {
		
		// False without a cache service or for a null or empty URI; otherwise true only when the
		// cache path for the URI exists on disk.
		return audioCacheService != null && 
				uri != null && 
				uri.length() > 0 && 
				new File(audioCacheService.getItemPath(uri)).exists();
	}
	
	/**
	 * Hands the new playlist to the service, keeping the current track 
	 * if the service plays the same playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		
		if (audioService != null && newPlaylist != null) {
			
			Playlist oldPlaylist = audioService.getPlaylist();
			
			if (oldPlaylist != null) {
				
				Playlist.lock();
				
				// When the service already holds the shown playlist object, only the player state
				// is copied. Otherwise the service's playlist must match the new one, or the
				// method returns without touching the service.
				if (!oldPlaylist.isSameInstance(playlist)) {
					
					// The service plays another playlist; leave it alone
					if (!oldPlaylist.matches(newPlaylist))
						return;
					
					int index = oldPlaylist.getCurrentIndex();
					
					// The old index is kept only when its item is the one the service is playing.
					// Otherwise the playing item is looked up in the new playlist, first as an
					// item and then by URI. For example, old index 3 holding another track, with
					// the playing track at new index 5, gives 5.
					if (index == -1 ||
							!AudioItem.isSame(oldPlaylist.getItem(index), 
									audioService.getCurrentItem())) {
						
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null) {
							
							index = newPlaylist.indexOf(currentItem);
							
							if (index == -1)
								index = newPlaylist.indexOf(currentItem.getUri());
							
						} else {
							
							index = -1;
						}
					}
					
					// An index that is not valid in the new playlist leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				
				// The new playlist takes over the service's player state before it replaces the
				// old playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			
			audioService.refreshPlaylist();
		}
	}
	
	void setCurrentTime(String timeText) {
		
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}
	
	final void setTrackTitle(String title) {
		
		// statusText is updated before the view, so onSaveInstanceState and the receivers see the
		// latest title even when no title view exists.
		this.statusText = title;
		
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	// Asks the playlist manager to build the playlist from the resources
	final void expandPlaylist() {
		
		Intent intent = new Intent(
				"com.EvvaTor.apps.Audio43740.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio43740_PlaylistManager.class);
		
		// A fresh playlist is built and handed to the manager statically. The intent names the
		// four string-array resources, the file name and SAVE_AFTER_EXPANDING.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setPath(PLAYLIST_PATH)
				.setType(PlaylistType.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		
		if (newPlaylist != null) {
			
			Audio43740_PlaylistManager.setPlaylist(newPlaylist);
			
			intent.putExtra("com.EvvaTor.apps.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio43740_track_files);
			
			intent.putExtra("com.EvvaTor.apps.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio43740_track_titles);
			
			intent.putExtra("com.EvvaTor.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio43740_track_descriptions);
			
			intent.putExtra("com.EvvaTor.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio43740_track_types);
			
			intent.putExtra("com.EvvaTor.apps.PlaylistManager.extra.FILENAME", 
					"Audio43740_playlist.json");
			
			intent.putExtra("com.EvvaTor.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			
			startService(intent);
			
			// The progress stays visible until PlaylistManagerReceiver sees PLAYLIST_EXPANDED, or
			// an ERROR with the status ERROR_EXPANDING.
			showProgress();
			
		} else {
			
			// When the builder returns null, the list is redrawn with the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			
			refreshList(getListView());
		}
	}
	
	final RepeatMode getRepeatMode() {
		
		RepeatMode repeatMode = null;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.EvvaTor.apps.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			
			// The stored enum name defaults to OFF, and valueOf throws IllegalArgumentException
			// for a name that is not a RepeatMode constant. The playlist, the service and OFF are
			// fallbacks used only when no preferences object is returned.
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			
			if (playlist != null) {
				
				repeatMode = playlist.getRepeatMode();
				
			} else if (audioService != null) {
				
				repeatMode = audioService.getRepeatMode();
				
			} else {
				
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	final PlaylistMode getPlaylistMode() {
		
		PlaylistMode playlistMode = null;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.EvvaTor.apps.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			
			// Same scheme as getRepeatMode, with SEQUENTIAL as the stored default and the final
			// fallback.
			playlistMode = PlaylistMode.valueOf(
					prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) {
			
			if (playlist != null) {
				
				playlistMode = playlist.getPlaylistMode();
				
			} else if (audioService != null) {
				
				playlistMode = audioService.getPlaylistMode();
				
			} else {
				
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	
	// Saves the list position and the playlist state in the activity preferences
	private void saveListState() {
		
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		
		View firstChild = getListView().getChildAt(0);
		
		// top is the pixel offset of the first visible row from the list's top edge, negative when
		// that row is partly scrolled out; an empty list stores 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null) {
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				
				editor.putInt("listIndex", firstVisiblePosition);
				
				editor.putInt("listTop", top);
				
				// playerState and currentTrack are written only when a playlist exists.
				if (playlist != null) {
					
					editor.putString("playerState", playlist.getState().name());
					
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	// True if the service is playing the playlist shown here
	final boolean isPlayingPlaylist() {
		
		return audioService != null && 
				playlist != null && 
				playlist.matches(audioService.getPlaylist());
	}
	
	private Intent buildShareIntent() {
		
		String text = "";
		
		// Prefers the service's now-playing text once it is prepared, skipping the no_track
		// placeholder, and adds the current item's shareable URI. Otherwise it uses the
		// description of the playlist's current item. For example, an unprepared service with no
		// current index gives listening_to with the app title.
		if (audioService != null && audioService.isPrepared()) {
			
			String nowPlaying = audioService.getNowPlayingText();
			
			if (nowPlaying != null && 
					nowPlaying.length() > 0 && 
					!nowPlaying.equals(getString(R.string.no_track))) {
				
				text = getString(R.string.listening_to, nowPlaying);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null && item.hasShareableUri()) {
				
				if (text.length() > 0)
					text = text + " ";
				
				text = text + item.getUri();
			}
			
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			
			text = getItemDescription(playlist.getCurrentItem());
		}
		
		String shareText = text.length() == 0 ? 
				getString(R.string.listening_to, ThemeUtils.getTitle(this, themeIndex)) : 
					text;
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("text/plain");
		
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return intent;
	}
	
	// Cancels the pending hiding of the current time and shows it
	void showCurrentTime() {
		
		// Nothing happens until setCurrentTime has found the current time view.
		if (timeHider != null && currentTimeView != null) {
			
			timeHider.handler.removeCallbacks(timeHider.hideRunnable);
			
			timeHider.hidden = false;
			
			currentTimeHidden = false;
			
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showProgress() {
		
		if (refreshMenuItem != null) {
			
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			progressPending = false;
			
		} else {
			
			// The options menu is not created yet
			progressPending = true;
		}
	}
	
	/**
	 * Clears progressPending as well, so a spinner request still waiting for the menu is dropped.
	 */
	final void hideProgress() {
		
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		
		progressPending = false;
	}
	
	void resetSeekBar() {
		
		// onStop may have dropped the seek bar, so it is looked up again here.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null)
			seekBar.setProgress(0);
		
		setCurrentTime("0:00");
	}
	
	// Schedules hiding of the current time while playback is paused
	void scheduleTimeHiding() {
		
		if (timeHider != null) {
			
			// hidden is set when the hiding is scheduled, not when it runs, so repeated calls
			// while paused post it once; showCurrentTime removes the callback and clears the flag.
			if (!timeHider.hidden) {
				
				timeHider.handler.postDelayed(timeHider.hideRunnable, timeHider.delayMillis);
				
				timeHider.hidden = true;
			}
		}
	}
	
	// Drops the caching request that was waiting for the cache service.
	void processPendingCaching() {
		
		pendingPlayTask = null;
	}
	
	void updateModeIndicators() {
		
		// Both indicators follow the saved preferences, not the playlist's own modes.
		updateShuffleIndicator(getPlaylistMode());
		
		updateRepeatIndicator(getRepeatMode());
	}
}
