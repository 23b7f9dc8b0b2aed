/*
 * Tests the translate and reverse-record screens with a scripted microphone. Mic replaces
 * Robolectric's AudioRecord source: it returns silent or loud data by read index and can hold the
 * reading thread at a chosen read count. The tests use this to step the recorder and the
 * main-looper clock in turn. They then check the WAV written to the external files directory (its
 * length and header), the coins and achievement earned, and playback through the last created
 * MediaPlayer. Reads happen on another thread than the test, so Mic's counters are volatile and
 * tests wait in await before idling or asserting.
 */
package com.telratro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WEnums;
import com.telratro.staff.Achieves;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TranslateTest extends AppTestBase {
    // Loud reads 2 and 12: the recorder runs at 11025 Hz, so a 4096-byte read is 16 chunks of
    // 1024 bytes at 44100 Hz; the phrase runs from the first loud chunk to the start of the last
    // ten, (12 - 2) * 16 + 6 chunks, after the 44-byte header.
    private static final long PHRASE_WAV = 44 + ((12 - 2) * 16 + 6) * 1024;

    /**
     * Set by the create listener to the most recently created MediaPlayer, so the play checks look
     * at the player the last tap made.
     */
    private MediaPlayer lastPlayer;

    /** The microphone: 4096-byte reads, loud where a range [from, to) says so; waits at allowed. */
    static class Mic implements ShadowAudioRecord.AudioRecordSource, ShadowAudioRecord.AudioRecordSourceProvider {
        /**
         * Pairs of read indices, each a range [from, to): Mic(2, 3, 12, 13) makes reads 2 and 12
         * loud and all others silent.
         */
        final int[] loud;
        /**
         * reads counts completed reads, and reading pauses once it reaches allowed;
         * Integer.MAX_VALUE means it never pauses.
         */
        volatile int reads, allowed = Integer.MAX_VALUE;
        /**
         * True while the reader is paused, which lets await tell a paused reader from one that is
         * still reading.
         */
        volatile boolean held;
        /**
         * Captured when the shadow asks for a source, so await can see when the recording has
         * stopped.
         */
        volatile AudioRecord record;

        Mic(int... loud) {
            this.loud = loud;
            // Registering in the constructor means each new Mic becomes the source for
            // AudioRecords created after it.
            ShadowAudioRecord.setSourceProvider(this);
        }

        @Override
        public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
            record = audioRecord;
            return this;
        }

        @Override
        public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
            // Sleeps in 2 ms steps until the test raises allowed; an interrupt ends the read with
            // 0 bytes.
            while (reads >= allowed) {
                held = true;
                try { Thread.sleep(2); } catch (InterruptedException e) { return 0; }
            }
            held = false;
            boolean on = false;
            // Checks every range. For example, at reads = 12 with {2, 3, 12, 13}, the test 12 >=
            // 12 && 12 < 13 makes the read loud.
            for (int i = 0; i < loud.length; i += 2) on |= reads >= loud[i] && reads < loud[i + 1];
            // Steps two bytes at a time, filling each two-byte sample with the same fixed non-zero
            // pair when loud and zeros otherwise; size must be even.
            for (int i = off; i < off + size; i += 2) {
                b[i] = on ? (byte) 0x10 : 0;
                b[i + 1] = on ? (byte) 0x40 : 0;
            }
            // Counted after filling, so the first read has index 0.
            reads++;
            return size;
        }

        /** Waits (10 s at most) until the recording has stopped, or has taken n reads and waits. */
        void await(int n) throws InterruptedException {
            // Polls at most 5000 times at 2 ms, which is 10 s. await(-1) can never match reads, so
            // only a stopped recording or the timeout ends it. A timeout returns quietly and the
            // later asserts catch it.
            for (int i = 0; i < 5000 && !(held && reads == n); i++) {
                if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) return;
                Thread.sleep(2);
            }
        }
    }

    @Before
    public void openTranslate() {
        // Granting the permission up front lets the record button start recording without a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                lastPlayer = player;
            }
        });
        click(R.id.choose_record);
    }

    private File wav() {
        // The file the recorder writes and the play button plays.
        return new File(activity.getExternalFilesDir(null), "wav.wav");
    }

    private void assertPlaysWav() {
        activity.findViewById(R.id.play_btn).performClick();
        // The player must have the WAV path as its data source and be playing.
        assertEquals(DataSource.toDataSource(wav().getPath()), shadowOf(lastPlayer).getDataSource());
        assertTrue(lastPlayer.isPlaying());
    }

    @Test
    public void heardPhraseBecomesCatPhraseAfterQuiet() throws Exception {
        Mic mic = new Mic(2, 3, 12, 13);
        // With allowed at 0, no read happens until the loop lets one through.
        mic.allowed = 0;
        click(R.id.rec_btn);
        // One read each 186 ms, as a device delivers them, until the popup has closed.
        for (int k = 1; k < 100 && shown(R.id.popup); k++) {
            // Each step allows one more read and waits until the reader is held there, then
            // advances the clock 186 ms. That is one 4096-byte read: 2048 samples at 11025 Hz, or
            // about 185.8 ms. The loop ends once the popup closes after the quiet period.
            mic.allowed = k;
            mic.await(k);
            idle(186);
        }
        // Releases the reader and waits until the recording stops. The 3 s idle then runs the
        // posted work whose results are checked: the file, 3 coins and one TranslateMessage
        // achievement.
        mic.allowed = Integer.MAX_VALUE;
        mic.await(-1);
        idle(3000);
        assertEquals(PHRASE_WAV, wav().length());
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav().toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44100 * 2, header.getInt(28)); // bytes a second
        assertEquals(2, header.getShort(32)); // bytes a sample
        assertFalse(shown(R.id.play_btn_hider));
        assertEquals("3", text(R.id.money_all_count));
        assertEquals(1, Achieves.getAchieve(WEnums.AchieveTypes.TranslateMessage));
        assertPlaysWav();
    }

    @Test
    public void quietStopsRecordingAlsoWhenLevelsComeTwoAtATime() throws Exception {
        Mic mic = new Mic();
        mic.allowed = 0;
        click(R.id.rec_btn);
        // Two reads are allowed per step and twice 186 ms is idled, so levels arrive in pairs. The
        // quiet period must still close the popup within 20 steps.
        for (int k = 2; k <= 40 && shown(R.id.popup); k += 2) {
            mic.allowed = k;
            mic.await(k);
            idle(372);
        }
        assertFalse(shown(R.id.popup));
        mic.allowed = Integer.MAX_VALUE;
        mic.await(-1);
    }

    @Test
    public void nothingHeardInFullBufferSavesNothing() throws Exception {
        Mic mic = new Mic();
        // With no limit, the reader fills the whole buffer with silence and the recording stops.
        // No WAV is saved, the play button stays hidden and no coins are given.
        click(R.id.rec_btn);
        mic.await(-1);
        // A full buffer stops at once, long before the 2 s quiet timer.
        for (int i = 0; i < 100 && shown(R.id.popup); i++) {
            Thread.sleep(5);
            idle(10);
        }
        assertFalse(shown(R.id.popup));
        assertFalse(wav().exists());
        assertTrue(shown(R.id.play_btn_hider));
        assertEquals("0", text(R.id.money_all_count));
    }

    @Test
    public void lockedVoiceOpensByVideo() {
        // The voice rows sit in the first child of cats_record_layout, and row 1 starts locked.
        ViewGroup voices = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cats_record_layout)).getChildAt(0);
        View lock = voices.getChildAt(1).findViewById(R.id.record_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // After the offer's positive button and a 1 s idle, voice 1 must be owned, its lock hidden
        // and a tap on its picture must start playback.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(MainActivity.buyer.checkVoice(1));
        // The rows are looked up again rather than reusing the earlier reference.
        voices = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cats_record_layout)).getChildAt(0);
        assertEquals(View.INVISIBLE, voices.getChildAt(1).findViewById(R.id.record_lock).getVisibility());
        voices.getChildAt(1).findViewById(R.id.record_img).performClick();
        assertTrue(lastPlayer.isPlaying());
    }

    @Test
    public void pushToTalkBuildsPhraseOnRelease() throws Exception {
        // On the reverse screen the six voice rows are direct children of cats_record_layout, and
        // tapping the sixth selects it.
        click(R.id.choose_reverse_record);
        ViewGroup voices = (ViewGroup) activity.findViewById(R.id.cats_record_layout);
        assertEquals(6, voices.getChildCount());
        voices.getChildAt(5).performClick();
        Mic mic = new Mic(2, 3, 12, 13);
        // Twenty reads cover both loud reads, 2 and 12, so holding the button yields the same
        // phrase length as the quiet-stop test.
        mic.allowed = 20;
        View rec = activity.findViewById(R.id.rec_btn);
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mic.await(20);
        assertTrue(shown(R.id.record_progress));
        // The phrase is built during the UP event itself: its length is checked right after, with
        // no idle.
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(PHRASE_WAV, wav().length());
        assertFalse(shown(R.id.play_btn_hider));
        assertPlaysWav();
        // Releasing the reader and waiting for the stop keeps the recording from running past the
        // end of the test.
        mic.allowed = Integer.MAX_VALUE;
        mic.await(-1);
    }

    @Test
    public void pushToTalkStopsAtFullBufferAndBuildsOnRelease() throws Exception {
        click(R.id.choose_reverse_record);
        Mic mic = new Mic(2, 3, 12, 13);
        View rec = activity.findViewById(R.id.rec_btn);
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // With no limit, the buffer fills and the recording stops while the button is still held;
        // the file appears only after UP.
        mic.await(-1);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, mic.record.getRecordingState());
        assertFalse(wav().exists()); // the phrase is built on release, on the UI thread
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(PHRASE_WAV, wav().length());
    }

    @Test
    public void pushToTalkHeldWhileAppClosesEndsQuietly() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread, because a reader still running after
        // destroy must not throw.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        click(R.id.choose_reverse_record);
        Mic mic = new Mic();
        // The reader is held at 3 reads while the activity is destroyed, then released; the 200 ms
        // sleep lets it run on.
        mic.allowed = 3;
        activity.findViewById(R.id.rec_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mic.await(3);
        controller.pause().stop().destroy();
        mic.allowed = Integer.MAX_VALUE;
        Thread.sleep(200);
        // The previous handler is restored before asserting, so a failed assertion still leaves
        // other tests with the usual handler.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
