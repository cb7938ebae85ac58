/*
 * Runs the validation worker directly, outside WorkManager's scheduling, against the test SDK's
 * backend. It checks what the worker leaves in the shared preferences that Koin provides. validate
 * builds WorkerParameters whose executors run tasks on the calling thread and calls doWork under
 * runBlocking. It then polls the preferences, since the session writes can land after doWork
 * returns. A right and a wrong secret both yield Result.success; only the stored values tell them
 * apart.
 */
package com.miriria.validation.worker

import android.app.Application
import android.content.SharedPreferences
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.SerialExecutorImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import androidx.work.workDataOf
import ck.SocialTestSdk
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sdk.SdkEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ValidationServiceTest {
    private val sdk = SocialTestSdk()
    /**
     * Fields initialize in declaration order, so this Koin lookup runs only after SocialTestSdk()
     * has been constructed.
     */
    private val prefs = KoinJavaComponent.get<SharedPreferences>(SharedPreferences::class.java)

    @After
    fun tearDown() = sdk.stop()

    /**
     * An already completed future, returned by the progress and foreground callbacks below, so any
     * call the worker makes to them finishes at once.
     */
    private fun done() = SettableFuture.create<Void>().apply { set(null) }

    /** Runs the worker as WorkManager would, with the keys the facade puts in its input, and waits for its session writes. */
    private fun validate(secret: String): ListenableWorker.Result {
        // Runs each task inline on the caller, so the worker's executor work stays on the test
        // thread with no pool to wait for.
        val direct = Executor { it.run() }
        val tasks = object : TaskExecutor {
            override fun getMainThreadExecutor() = direct
            override fun getSerialTaskExecutor() = SerialExecutorImpl(direct)
        }
        // A random id, empty tags and default runtime extras; the two zeros are the run attempt
        // count and the generation.
        val params = WorkerParameters(UUID.randomUUID(), workDataOf("apiKey" to "social-demo-key", "secretKey" to secret),
            emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct, tasks, WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> done() }, { _, _, _ -> done() })
        val result = runBlocking { ValidationService(sdk.app, params).doWork() }
        val deadline = System.currentTimeMillis() + 3000
        // Waits up to 3 seconds for access_token. With a refused secret it never appears, so that
        // test waits the full 3 seconds before returning.
        while (prefs.getString("access_token", null) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return result
    }

    /** A signed request with the right keys stores the session and the validated key. */
    @Test
    fun theSignedValidationStoresTheSession() {
        assertEquals(ListenableWorker.Result.success(), validate("social-demo-secret"))
        assertTrue(prefs.getString("access_token", null)!!.startsWith("social-"))
        assertTrue(prefs.getBoolean("user_validated", false))
        // The expected key joins the API key and SdkEnvironment.environmentId() with a bar.
        assertEquals("social-demo-key|" + SdkEnvironment.environmentId(), prefs.getString("validation_key", null))
    }

    /** A wrong secret is refused by the backend and nothing is stored (the worker still reports success). */
    @Test
    fun aWrongSecretIsRejectedAndNothingIsStored() {
        // Success is expected even though the backend refuses, so the outcome shows only in the
        // preferences that stay null.
        assertEquals(ListenableWorker.Result.success(), validate("not-the-secret"))
        assertNull(prefs.getString("validation_key", null))
        assertNull(prefs.getString("access_token", null))
    }
}
