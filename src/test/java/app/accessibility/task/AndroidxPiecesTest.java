/*
 * Exercises small tasks and a factory under Robolectric. RectTrackingTask, given a C0.d and a
 * T0.c_2 callback, starts an emoji metadata load on a supplied executor and reports failures to
 * the callback. AccessibilityTask hands a result or a send failure to an ActivityResultRegistry
 * under a request code. ViewModelFactory picks a view model by kind. Each test checks only what
 * the callback, registry lists or returned object record.
 */
package app.accessibility.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import listeners.FlagViewModel;
import listeners.ViewModelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import result.ResultData;
import state.SimpleViewModel;

@RunWith(RobolectricTestRunner.class)
public class AndroidxPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ThreadPoolExecutor executor() {
        // Zero core threads and at most one worker with a one-second keep-alive, so the tests can
        // watch it shut down and terminate.
        return new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    @Test
    public void emojiMetadataLoadFailsWithoutAFontProvider() {
        T0.c_2 callback = new T0.c_2();
        ThreadPoolExecutor executor = executor();
        new RectTrackingTask(new C0.d(context), callback, executor, 1).run();
        assertEquals("EmojiCompat font provider not available on this device.", callback.failure.getMessage());
        // With no provider found, the task both reports the failure and shuts the executor down.
        assertTrue(executor.isShutdown());
    }

    @Test
    public void emojiMetadataLoadStartsOnTheGivenExecutorWithTheCallback() throws Exception {
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = "com.example.emoji";
        info.providerInfo.packageName = "com.example.emoji";
        info.providerInfo.applicationInfo = new ApplicationInfo();
        // The resolve info is marked as a system app, so the lookup accepts it as a font provider.
        info.providerInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), info);

        T0.c_2 callback = new T0.c_2();
        ThreadPoolExecutor executor = executor();
        new RectTrackingTask(new C0.d(context), callback, executor, 1).run();
        // Termination shows the load ran on this executor and the executor was shut down after it.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        // The provider is not running here, so the load that started reports that.
        assertTrue(callback.failure.getMessage().contains("com.example.emoji"));
    }

    @Test
    public void resultsReachTheCallbackOfTheirRequestCode() {
        ActivityResultRegistry registry = new ActivityResultRegistry();
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        // Each request code gets its own list, so a delivery to the wrong code would show up in
        // the other list.
        registry.register(5, first::add);
        registry.register(6, second::add);

        new AccessibilityTask(5, 3, registry, new ActivityResultContract.SynchronousResult<>("ready")).run();
        assertEquals(List.of("ready"), first);

        IntentSender.SendIntentException failure = new IntentSender.SendIntentException("gone");
        // A send failure reaches the callback as RESULT_CANCELED, with an intent that carries the
        // exception itself.
        new AccessibilityTask(6, 4, registry, failure).run();
        ResultData result = (ResultData) second.get(0);
        assertEquals(Activity.RESULT_CANCELED, result.resultCode);
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", result.data.getAction());
        assertSame(failure, result.data.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"));
        // The first list still holds only "ready", so code 6 never reached code 5's callback.
        assertEquals(1, first.size());
    }

    @Test
    public void viewModelFactoryKinds() {
        // Kind 0 yields a FlagViewModel whose flag is true, and kind 1 a SimpleViewModel. The
        // requested class is Object in both cases.
        assertTrue(((FlagViewModel) new ViewModelFactory(0).create(Object.class)).flag);
        assertTrue(new ViewModelFactory(1).create(Object.class) instanceof SimpleViewModel);
    }
}
