package br.com.telroto.comandas

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Runs the app against the shop server's stand-in, started on a free port of this machine. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
abstract class ShopTest {
    protected lateinit var server: PadariaServer
    protected var port = 0
    protected val prefs by lazy { Prefs(RuntimeEnvironment.getApplication()) }

    @Before
    fun startServer() {
        server = standIn()
        port = server.start("127.0.0.1", 0)
    }

    protected fun standIn() = PadariaServer(JSONObject(File("stubs/padaria.json").readText()))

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

    protected fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextInputEditText>(id).setText(text)

    protected fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    protected fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    protected fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    protected fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The rows that a list shows, once laid out. */
    protected fun rows(activity: Activity, id: Int): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(id)
        return List(list.childCount) { list.getChildAt(it) }
    }

    /** Waits for the row of a list whose text [textId] reads [value]. */
    protected fun row(activity: Activity, id: Int, value: String, textId: Int = R.id.nameText): View {
        waitFor { rows(activity, id).any { text(it, textId) == value } }
        return rows(activity, id).first { text(it, textId) == value }
    }

    protected fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    protected fun confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A signed-in session saved in Prefs, as SetupActivity leaves it. */
    protected fun session(): PadariaApi {
        prefs.server = "127.0.0.1:$port"
        prefs.accessKey = "padaria-teste"
        prefs.email = "caixa@padaria.local"
        prefs.password = "1234"
        return PadariaApi(prefs).also { it.login() }
    }

    protected fun listScreen() = Robolectric.buildActivity(ComandaListActivity::class.java).setup().get()

    /** Opens the comanda's screen with a tap on its row in the list. */
    protected fun detailOf(number: String): ComandaDetailActivity {
        val list = listScreen()
        row(list, R.id.list, number, R.id.numberText).performClick()
        val detail = next(list, ComandaDetailActivity::class.java)
        waitFor { text(detail, R.id.numberText).startsWith(number) && rows(detail, R.id.products).isNotEmpty() }
        return detail
    }

    /** Fills the setup form as a user types it and taps Entrar; returns the setup screen. */
    protected fun signIn(password: String = "1234"): SetupActivity {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        type(setup, R.id.serverInput, "127.0.0.1:$port")
        type(setup, R.id.keyInput, "padaria-teste")
        type(setup, R.id.emailInput, "caixa@padaria.local")
        type(setup, R.id.passwordInput, password)
        click(setup, R.id.enterButton)
        return setup
    }
}
