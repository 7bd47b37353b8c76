/*
 * Runs one playback request on its own thread while holding SoundManager's lock. Unless a stop was
 * requested, it stops the current player, then either rewinds the track that is already loaded or
 * builds a new player from the track's resource, editing two header bytes when a seek is given. It
 * then applies the stored volume, sets the loop count, starts playback and records the track as
 * playing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

final class MusicPlayerThread extends Thread
{
   private final int trackIndex;
   private final int seekTime;
   private final int loopCount;

   MusicPlayerThread(int track, int seek, int loops)
   {
      trackIndex = track;
      seekTime = seek;
      loopCount = loops;
   }

   public final void run()
   {
      // The lock is held for the whole request, so players are replaced one request at a time. It
      // is released at the end even when a stop request skips playback.
      SoundManager.getLock().acquire();
      if (!SoundManager.isStopRequested())
      {
         SoundManager.stopPlayer(false);
         InputStream streamReader = null;

         try
         {
            // The same track with no seek reuses the existing player: on platform id 6 it is left
            // where it is, and elsewhere it is rewound to time 0 with failures ignored.
            if (trackIndex == SoundManager.getPlayingSound() && seekTime <= 0)
            {
               switch (MidletBase.getPlatformId())
               {
                  case 6:
                     break;

                  default:
                     try
                     {
                        SoundManager.player.setMediaTime(0L);
                     }
                     catch (Exception e)
                     {
                     }
                     break;
               }
            }
            else
            {
               SoundManager.closePlayer(false);

               if (seekTime > 0)
               {
                  ByteBuilder reader = new ByteBuilder();
                  reader.readFrom(SoundManager.getDisplay().getClass().getResourceAsStream(SoundManager.sources[trackIndex][0]));

                  byte[] data = reader.getData();
                  // Reads the big-endian 16-bit value at bytes 12 and 13 and scales it by seekTime
                  // with MathUtil's fixed-point helpers. Bytes 2 and 3 of the converted result are
                  // written back, and the player is built from this edited copy.
                  int poundLen = MathUtil.toFixed((data[12] & 255) << 8 | data[13] & 255);
                  byte[] scaled = MathUtil.toBytes(MathUtil.toInt(MathUtil.mul(seekTime, poundLen)));
                  data[12] = scaled[2];
                  data[13] = scaled[3];

                  streamReader = new ByteArrayInputStream(data);
                  SoundManager.player = SoundManager.createPlayer(streamReader, SoundManager.sources[trackIndex][1]);
               }
               else
               {
                  streamReader = SoundManager.getDisplay().getClass().getResourceAsStream(SoundManager.sources[trackIndex][0]);
                  SoundManager.player = SoundManager.createPlayer(streamReader, SoundManager.sources[trackIndex][1]);
               }

               // Failures in realize and prefetch are ignored, so start is still attempted.
               try
               {
                  SoundManager.player.realize();
               }
               catch (Exception e)
               {
               }

               try
               {
                  SoundManager.player.prefetch();
               }
               catch (Exception e)
               {
               }
            }

            if (SoundManager.getVolumeControlFound())
            {
               SoundManager.setVolumeControl((VolumeControl)SoundManager.player.getControl("VolumeControl"));
               if (SoundManager.getVolumeControl() != null)
               {
                  SoundManager.getVolumeControl().setLevel(SoundManager.getVolume());
               }
            }

            SoundManager.player.setLoopCount(loopCount);
            SoundManager.player.start();
            // The track is recorded only after start returns, so an exception leaves the previous
            // track recorded; the finally block closes any opened stream either way.
            SoundManager.setPlayingSound((byte)trackIndex);
         }
         catch (Exception e)
         {
         }
         finally
         {
            if (streamReader != null)
            {
               try
               {
                  streamReader.close();
               }
               catch (Exception e)
               {
               }
            }
         }
      }
      SoundManager.getLock().release();
   }
}
