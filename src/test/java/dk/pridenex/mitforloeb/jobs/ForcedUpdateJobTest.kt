/*
 * Makes the server demand a newer app version. It checks that launch shows the update prompt with
 * the running version, and that its button opens the store page for this package.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ForcedUpdateJobTest {
    @Test
    fun serverDemandingANewerVersionShowsTheUpdatePrompt() {
        // The seed is copied to a temporary directory so the shared stub files stay unchanged.
        // Only min_android_version is rewritten, to 99.0.0, which is above the 21.2.3 the prompt
        // shows. The regex allows any spaces after the colon.
        val seed = Files.createTempDirectory("seed").toFile()
        File("stubs/seed/records.json").copyTo(File(seed, "records.json"))
        File(seed, "accounts.json").writeText(File("stubs/seed/accounts.json").readText()
                .replace(Regex("\"min_android_version\": *\"[^\"]*\""), "\"min_android_version\": \"99.0.0\""))
        // The property points at the edited seed and is set before the app is launched below.
        System.setProperty("stubserver.seed", seed.path)

        val activity = AppHost.launch().get()
        val prompt = AppHost.screen(activity)
        assertTrue(prompt, prompt.contains("Der findes en nyere version af appen.") && prompt.contains("#currentAppVersion 21.2.3"))
        AppHost.tap(activity, "#updateApp")
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
    }
}
