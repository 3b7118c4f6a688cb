/*
 * Base for the app's Robolectric tests. Before each test it takes the application's QMQuickEvent
 * and starts an EventServer on the port of the configured server URL, with a seed file and an
 * optional image directory. After each test it empties the gallery likes network cache and stops
 * the server. Subclasses override getSeedFile or getImageDirectory to change what is served. The
 * helpers insert rows straight into the app database, wait for asynchronous callbacks while
 * driving the main looper, and log on through the logon component.
 */
package com.dralatix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.dralatix.conference.gallerylikes.service.GalleryLikesNetworkCache;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.quickstart.QMApplication;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.stubs.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as Robolectric starts it from the manifest, against the stand-in server on the port
 * the app's settings (quickevent.json) name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    protected EventServer mServer;
    protected QMApplication mApplication;
    protected QMQuickEvent mQuickEvent;

    @Before
    public void startApp() throws Exception {
        mApplication = (QMApplication) RuntimeEnvironment.getApplication();
        mQuickEvent = mApplication.getQMQuickEvent();
        // getRPCUrl("") yields serverUrl + "rpc/". The server therefore listens on the explicit
        // port the app will call, and URL.getPort gives -1 when the URL names no port.
        mServer = new EventServer(new URL(mQuickEvent.getRPCUrl("")).getPort(), getSeedFile(), getImageDirectory());
        mServer.start();
    }

    @After
    public void stopApp() {
        // The cache is reached through getInstance and outlives a single test, so clearing it
        // keeps one test's likes from appearing in the next.
        GalleryLikesNetworkCache.getInstance().invalidateCache();
        mServer.stop();
    }

    protected File getSeedFile() {
        return new File("stubs/seed.json");
    }

    protected File getImageDirectory() throws Exception {
        return null;
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on. The clock
     * moves too, so that delayed messages (such as Picasso's batches) are delivered.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. Each round advances the simulated main looper
        // clock by 10 ms and sleeps 10 ms of real time so that background threads can progress,
        // which allows roughly a thousand rounds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that already holds
            // returns at once, even past the deadline.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A callback that remembers its outcome.
     */
    public static class Outcome<T> implements QMCallback<T> {
        public T result;
        public Exception error;
        public boolean done;

        /**
         * Each call overwrites the previous outcome, so only the last call is kept.
         */
        @Override
        public void done(T result, Exception e) {
            this.result = result;
            this.error = e;
            this.done = true;
        }

        public Outcome<T> await() {
            // Returns itself so a caller can chain, as in failed.await().error; the call fails the
            // test after the 10 s deadline.
            AppTestCase.await(() -> done);
            return this;
        }
    }

    /**
     * Inserts a row of the given columns and values into the app's database.
     */
    protected long insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate between column name and value, so insert("galleries", "galleryId",
        // "G1", "title", "Keynotes") stores two string columns. An odd count throws
        // ArrayIndexOutOfBoundsException for the last name.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // insertOrThrow raises SQLException on a constraint failure instead of returning -1. The
        // returned row id is what the tests later pass as photo and gallery ids.
        return mQuickEvent.getDatabaseManager().getWritableDatabase().insertOrThrow(table, null, values);
    }

    protected QMLogonComponent getLogonComponent() {
        // Looks the component up under the name its class reports, which is the key QMQuickEvent
        // stored it under.
        return (QMLogonComponent) mQuickEvent.getQMComponentsByName().get(QMLogonComponent.getComponentName());
    }

    protected Outcome<Boolean> logOn(String email, String password) {
        Outcome<Boolean> outcome = new Outcome<>();
        // The outcome serves as the callback and is awaited, so the logon has finished before the
        // caller's next step. The Boolean result is not checked here.
        getLogonComponent().logOn(outcome, email, password);
        return outcome.await();
    }
}
