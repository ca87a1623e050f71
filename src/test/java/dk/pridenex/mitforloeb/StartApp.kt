package dk.pridenex.mitforloeb

import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): starts the app as its host does and prints the screen, then runs the user
 * steps of the file named by -Dsteps, one a line:
 *   tap #id | tap Text      type #id text...      menu item_id      drawer [Text]      back      wait
 * After each step it prints the screen and saves target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.launch().get()
        show(activity, 0, "start")
        val steps = System.getProperty("steps")?.let { File(it).readLines() } ?: emptyList()
        steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("//") }.forEachIndexed { i, step ->
            val (verb, rest) = (step.split(" ", limit = 2) + "").let { it[0] to it[1] }
            AppHost.stepStarts()
            when (verb) {
                "tap" -> AppHost.tap(activity, rest)
                "type" -> rest.split(" ", limit = 2).let { AppHost.type(activity, it[0], it.getOrElse(1) { "" }) }
                "menu" -> AppHost.menu(activity, rest)
                "drawer" -> if (rest.isBlank()) { NavigationDrawerFragment.openDrawer(); AppHost.idle() } else AppHost.drawer(activity, rest)
                "back" -> { activity.onBackPressed(); AppHost.idle() }
                "wait" -> AppHost.idle()
                else -> throw IllegalArgumentException("Unknown step: $step")
            }
            show(activity, i + 1, step)
        }
    }

    private fun show(activity: MainActivity, n: Int, step: String) {
        val png = File("target/screens/%02d.png".format(n))
        AppHost.screenshot(activity, png)
        println("=== $n: $step  (${png.path})\n${AppHost.screen(activity)}\n")
    }
}
