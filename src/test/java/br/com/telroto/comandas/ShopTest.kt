package br.com.telroto.comandas

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import br.com.telroto.comandas.stubs.PadariaServer
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the app against the shop server's stand-in, started on a free port of this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {
    protected lateinit var server: PadariaServer
    protected var port = 0
    protected val prefs by lazy { Prefs(RuntimeEnvironment.getApplication()) }

    @Before
    fun startServer() {
        server = PadariaServer(JSONObject(File("stubs/padaria.json").readText()))
        port = server.start("127.0.0.1", 0)
    }

    @After
    fun stopServer() = server.stop()

    /** Lets the main looper run the posted work until done() holds. */
    protected fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Waits for the activity that [from] starts and opens it with the intent the app built. */
    protected fun <T : Activity> next(from: Activity, type: Class<T>): T {
        var intent: android.content.Intent? = null
        waitFor { intent = shadowOf(from).nextStartedActivity; intent != null }
        check(intent!!.component!!.className == type.name) { "started ${intent!!.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    protected fun type(activity: Activity, id: Int, text: String) =
        activity.findViewById<TextInputEditText>(id).setText(text)

    protected fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    protected fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** Fills the setup form as a user types it and taps Entrar; the list screen that opens. */
    protected fun signIn(password: String = "1234"): SetupActivity {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        type(setup, R.id.serverInput, "127.0.0.1:$port")
        type(setup, R.id.keyInput, "padaria-teste")
        type(setup, R.id.emailInput, "caixa@padaria.local")
        type(setup, R.id.passwordInput, password)
        setup.findViewById<View>(R.id.enterButton).performClick()
        return setup
    }
}
