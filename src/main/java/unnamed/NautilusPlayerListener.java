/*
 * Keeps the NautilusPlayer controller and its media library service in step with player callbacks.
 * A speed change is checked against the requested speed, and a mismatch turns off audio offload
 * and reapplies the speed. On READY it refreshes the session buttons and commands and reads the
 * item type and path from the item's extras. On the first READY after PREPARING it marks the item
 * prepared, may resume from a saved position and syncs the open book's spine index, then reports
 * state and starts playback unless it is held back. On ENDED it loads the next audiobook part or
 * stops. Pausing, focus interruptions and seeks update the controller's state and the reported
 * position.
 */
package unnamed;

import android.net.Uri;
import android.os.BaseBundle;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.stream.Collectors;

public final class NautilusPlayerListener implements Player.Listener {

  public final NautilusPlayer playerController;
  /**
   * Last suppression reason seen. It starts at 0 (PLAYBACK_SUPPRESSION_REASON_NONE) and is
   * compared on the next change to spot the end of a transient focus loss.
   */
  public int lastSuppressionReason;

  public NautilusPlayerListener(NautilusPlayer playerController) {
    this.playerController = playerController;
  }

  @Override
  public final void onPlaybackParametersChanged(
      PlaybackParameters playbackParameters) {
    // Throws NullPointerException for a null argument before anything is logged.
    playbackParameters.getClass();

    Logger.log(0, null, "NautilusPlayer playbackParameters changed. playerSpeed: " + playbackParameters.speed);

    Player player = playerController.player;

    try {
      // Uses exact equality, so any difference between the speed the player applied and the
      // controller's requested speed counts as a mismatch.
      boolean speedSustained = Float.valueOf(player.getPlaybackParameters().speed).equals(playerController.speed);
      float requestedSpeed = playerController.speed;
      if (!speedSustained) {
        Logger.log(0, null, "NautilusPlayer speed mismatch detected. Disable audio offload. requestedSpeed: " + requestedSpeed + "; playerSpeed: " + player.getPlaybackParameters().speed);
        TrackSelectionParameters.AudioOffloadPreferences.Builder builder = new TrackSelectionParameters.AudioOffloadPreferences.Builder();
        builder.setAudioOffloadMode(TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_DISABLED);
        TrackSelectionParameters.AudioOffloadPreferences audioOffloadPreferences = builder.build();
        // Only the offload preference changes; buildUpon carries every other track selection
        // parameter over. The requested speed is then applied again.
        playerController.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setAudioOffloadPreferences(audioOffloadPreferences).build());
        playerController.applySpeed(false);
      } else {
        Logger.log(0, null, "NautilusPlayer speed verified. requestedSpeed: " + requestedSpeed + "; playerSpeed: " + player.getPlaybackParameters().speed + "; audio offload enabled: " + (player.getTrackSelectionParameters().audioOffloadPreferences.audioOffloadMode == TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_ENABLED));
      }
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  @Override
  public final void onPlaybackStateChanged(int playbackState) {
    NautilusMediaLibraryService service = playerController.service;
    Player player = playerController.player;

    // Buffering, ready and ended are handled; any other state is only logged at the end.
    if (playbackState == Player.STATE_BUFFERING) {
      Logger.log(0, null, "NautilusPlayer PlayerState Buffering");
      return;
    }
    if (playbackState == Player.STATE_READY) {
      Logger.log(0, null, "NautilusPlayer PlayerState READY. currentState: " + playerController.state);
      NautilusApp app = NautilusApp.instance;
      ArrayList<CommandButton> customActions = service.customActions;
      service.buildCustomActions();

      MediaLibrarySession session = service.session;
      if (session != null) {
        // Custom layout and media button preferences are both set from the same list; each step
        // is skipped while there is no session.
        session.setCustomLayout(customActions);
      }

      session = service.session;
      if (session != null) {
        session.setMediaButtonPreferences(customActions);
      }
      SessionCommands DEFAULT_PLAYER_COMMANDS = MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS;
      // The notification controller gets the default session and library commands plus the session
      // command of each custom button; a button without a command adds nothing.
      HashSet hashSet = new HashSet<>(DEFAULT_PLAYER_COMMANDS.commands);
      for (CommandButton action : customActions) {
        SessionCommand sessionCommand = action.sessionCommand;
        if (sessionCommand != null) {
          hashSet.add(sessionCommand);
        }
      }
      MediaLibrarySession session2 = service.session;
      if (session2 != null) {
        // The notification controller connects only once the notification is shown.
        MediaSession.ControllerInfo playerInfo = session2.getMediaNotificationControllerInfo();
        if (playerInfo != null) {
          session2.setAvailableCommands(playerInfo, new SessionCommands.Builder().addSessionCommands(hashSet).build(), service.buildPlaybackActions());
        }
      }

      String extraStringItemType;
      MediaItem mediaItem = player.getCurrentMediaItem();
      BaseBundle baseBundle = null;
      // Extras come from mediaMetadata first and fall back to requestMetadata. With no item or
      // neither bundle, baseBundle stays null, and so do the item type and path.
      if (mediaItem == null || (mediaItem.mediaMetadata == null || (baseBundle = mediaItem.mediaMetadata.extras) == null)) {
        mediaItem = player.getCurrentMediaItem();
        if (mediaItem != null) {
          MediaItem.RequestMetadata requestMetadata = mediaItem.requestMetadata;
          if (requestMetadata != null) {
            baseBundle = requestMetadata.extras;
          } else {
            baseBundle = null;
          }
        } else {
          baseBundle = null;
        }
      }
      String mediaPath = null;
      if (baseBundle != null) {
        extraStringItemType = baseBundle.getString("itemType");
      } else {
        extraStringItemType = null;
      }

      // Only the first READY after PREPARING does this work; later READY states, such as after a
      // seek, skip it.
      if (playerController.state == PlaybackState.STATE_PREPARING) {
        Logger.log(0, null, "NautilusPlayer set STATE_PREPARED");
        playerController.state = PlaybackState.STATE_PREPARED;

        // RESUME, BOOKMARK and CHAPTER items start from their saved position
        if (extraStringItemType != null) {
          // Each hash test is confirmed with equals, so a hash collision alone never matches.
          int hashCode = extraStringItemType.hashCode();
          if (hashCode != -1881097171) {
            if (hashCode != -1506962122) {
              if (hashCode == 1456998445 && extraStringItemType.equals("CHAPTER")) {
                playerController.startFromSavedPosition(true);
              }
            } else if (extraStringItemType.equals("BOOKMARK")) {
              playerController.startFromSavedPosition(true);
            }
          } else if (extraStringItemType.equals("RESUME")) {
            playerController.startFromSavedPosition(true);
          }
        }
        if (baseBundle != null) {
          mediaPath = baseBundle.getString("path");
        }
        // mediaTag is set only here. It becomes null when no extras were found, and the part name
        // logged below is then empty.
        playerController.mediaTag = mediaPath;

        OpenBookLoader currentOpenbook = app.currentOpenbook;
        if (currentOpenbook != null) {
          ArrayList<PlaylistPart> spineItems = currentOpenbook.spineItems;
          // The first spine item whose path is a suffix of mediaPath wins, so ".../Part02.mp3"
          // matches a spine path "Part02.mp3". No match leaves currentSpineIndex unchanged.
          if (mediaPath != null) {
            int i = 0;
            while (true) {
              if (i >= spineItems.size()) {
                break;
              } else {
                if (mediaPath.endsWith(spineItems.get(i).path)) {
                  currentOpenbook.currentSpineIndex = i;
                  break;
                }
              }
              i++;
            }
          }
        }
      }
      // After a seek, the state is reported once here and once more below, and the seeking flag is
      // cleared.
      if (playerController.seeking) {
        service.reportPlaybackState();
        playerController.seeking = false;
      }
      service.reportPlaybackState();
      MediaItem currentMediaItem = player.getCurrentMediaItem();
      Uri uri = null;
      if (currentMediaItem != null) {
        MediaItem.LocalConfiguration localConfiguration = currentMediaItem.localConfiguration;
        if (localConfiguration != null) {
          uri = localConfiguration.uri;
        }
      }
      // String.valueOf(null) is "null", so a missing item or URI logs false; both http and https
      // URIs log true.
      String isStreaming = String.valueOf(uri).startsWith("http") ? "true" : "false";

      String autoPlayKey = NautilusApp.instance.autoPlay ? "true" : "false";
      boolean playWhenReady = player.getPlayWhenReady();
      String partName;
      try {
        String mediaTag = playerController.mediaTag;
        if (mediaTag != null && mediaTag.contains("Part")) {
          // Example: "book_Part03.mp3" gives "Part03". A tag that contains Part but not .mp3 makes
          // substring throw, and the catch turns that into an empty name.
          partName = mediaTag.substring(mediaTag.indexOf("Part"), mediaTag.indexOf(".mp3"));
        } else {
          partName = "";
        }
      } catch (Throwable th) {
        partName = "";
      }

      Logger.log(0, null, "NautilusPlayer PlayerState READY. isStreaming: " + isStreaming + ", autoPlay: " + autoPlayKey + ", type: " + extraStringItemType + " playWhenReady: " + playWhenReady + " " + partName);

      // Playback is held back only when playWhenReady is false, autoPlay is not set, and
      // there is no open book or it is an audiobook; otherwise it starts.
      if (!player.getPlayWhenReady() && !app.autoPlay) {
        OpenBookLoader currentOpenbook = app.currentOpenbook;
        if (currentOpenbook == null || currentOpenbook.isAudiobook()) {
          return;
        }
      }
      playerController.startPlayback();
      return;
    }
    if (playbackState == Player.STATE_ENDED) {
      Logger.log(0, null, "NautilusPlayer PlayerState END");
      // ENDED with no current item does nothing further.
      if (player.getCurrentMediaItem() != null) {
        NautilusApp app = NautilusApp.instance;

        String nextPartUri;
        OpenBookLoader book = app.currentOpenbook;
        if (book != null && book.isAudiobook()) {
          ArrayList<PlaylistPart> parts = book.spineItems;
          if (parts != null) {
            // A next part exists only for an audiobook whose current index is before the last.
            // With 5 parts, index 3 yields parts.get(4).path and index 4 yields null.
            if (book.currentSpineIndex < parts.size() - 1) {
              nextPartUri = parts.get(book.currentSpineIndex + 1).path;
            }
            else nextPartUri = null;
          } else nextPartUri = null;
        } else nextPartUri = null;

        if (nextPartUri == null) {
          Logger.log(0, null, "NautilusPlayer onCompletion end of title");
          playerController.stop();
          // At the end of the title the player is stopped first, then a PlayerAction with code 5
          // is posted to the app's task runner.
          app.taskRunner.post(new PlayerAction(playerController, 5));
          return;
        }
        OpenBookLoader currentOpenbook = app.currentOpenbook;
        // A book that is open but not ready goes through the error path instead of loading the
        // next part.
        if (currentOpenbook != null && !currentOpenbook.isReady()) {
          Logger.log(0, null, "NautilusPlayer onCompletion title not playable");
          playerController.handleError();
          return;
        } else {
          Logger.log(0, null, "NautilusPlayer onCompletion play next file");
          // Setting autoPlay makes the next READY state start playback whatever playWhenReady
          // is; the next part loads from position 0.
          app.autoPlay = true;
          playerController.loadingNextPart = true;
          service.handleSeek(nextPartUri, 0L, PrepareType.SHELL);
          return;
        }
      } else {
        return;
      }
    }
    Logger.log(0, null, "NautilusPlayer PlayerState " + playbackState);
  }

  @Override
  public final void onEvents(Player player, Player.Events events) {
    NautilusMediaLibraryService service = playerController.service;

    player.getClass();

    // Runs on any event batch while the controller still records STARTED but the player no longer
    // wants to play. The event ids are sorted only for the log line.
    if (!player.getPlayWhenReady() && playerController.state == PlaybackState.STATE_STARTED) {
      ArrayList<Integer> eventTypes = new ArrayList<Integer>();
      int size = events.size();
      for (int i = 0; i < size; i++) {
        eventTypes.add(events.get(i));
      }

      Logger.log(0, null, "NautilusPlayer onEvent change state, stop timer. Event IDs: " + eventTypes.stream().sorted().map(String::valueOf).collect(Collectors.joining(", ")));

      playerController.cancelPlaybackTimer();
      service.cancelSleepTimer();
      // With no current item the controller becomes STOPPED, otherwise PAUSED. Both paths cancel
      // the playback and sleep timers first, then report the state and refresh the widget.
      if (player.getCurrentMediaItem() == null) {
        playerController.state = PlaybackState.STATE_STOPPED;
      } else {
        playerController.state = PlaybackState.STATE_PAUSED;
        // as in pausePlayer, the position at the pause is kept for the resume
        playerController.seekPosition = player.getCurrentPosition();
      }
      service.reportPlaybackState();
      NautilusApp.instance.updateWidget();
    }
  }

  @Override
  public final void onPlayerError(PlaybackException error) {
    Logger.error(1302, error);
    // the player stopped on the error: pause and tell the page (PlayerAction 2)
    playerController.handleError();
  }

  @Override
  public final void onPlayerErrorChanged(PlaybackException error) {
    error.getClass();

    // Only logs; unlike onPlayerError, it does not call handleError.
    Logger.error(1301, error);
  }

  @Override
  public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    Logger.log(0, null, "NautilusPlayer playback suppression changed; reason: " + playbackSuppressionReason + "; playerState: " + playerController.state);

    // Only the end of a transient audio focus loss during playback seeks, and only if the adjusted
    // position differs from the current one.
    if (playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE && lastSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS && playerController.state == PlaybackState.STATE_STARTED) {
      long adjustedPosition = playerController.getInterruptionAdjustedPosition();
      Player player = playerController.player;
      if (adjustedPosition != player.getCurrentPosition()) {
        playerController.seekTo(adjustedPosition);
      }
    }
    // Recorded after the check, so the comparison above always sees the previous reason.
    lastSuppressionReason = playbackSuppressionReason;
  }

  @Override
  public final void onPositionDiscontinuity(
      Player.PositionInfo oldPosition,
      Player.PositionInfo newPosition,
      int reason) {
    // Both positions are null-checked through getClass before logging.
    oldPosition.getClass();
    newPosition.getClass();

    Logger.log(0, null, "NautilusPlayer onPositionDiscontinuity " + reason);
    // A seek discontinuity ends the controller's seeking state and reports the new position.
    if (reason == Player.DISCONTINUITY_REASON_SEEK) {
      playerController.seeking = false;
      playerController.service.reportPlaybackState();
    }
  }

  @Override
  public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    // Only logs the transition with its reason.
    playerController.logState("onMediaItemTransition", reason);
  }
}
