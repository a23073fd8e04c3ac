/*
 * Collects server, access key, email and password, saves them to Prefs, then logs in on a
 * background thread and opens ComandaListActivity when login returns normally. A stored token
 * skips the form unless the force extra is set. Validation and login errors appear inline, and the
 * enter button stays disabled while a login runs.
 */
package br.com.telroto.comandas

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.Executors

/**
 * Tela em que o operador digita servidor, chave de acesso e credenciais.
 */
class SetupActivity : AppCompatActivity() {

    private lateinit var prefs: Prefs
    /**
     * A single worker thread keeps the blocking login off the UI thread and runs requests one
     * after another.
     */
    private val io = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)

        // Já configurado? Vai direto para as comandas.
        if (prefs.token.isNotBlank() && !intent.getBooleanExtra(EXTRA_FORCE, false)) {
            // Skipping needs a non-blank token and no force flag; finish keeps Back from returning
            // here, and return stops the layout from being inflated.
            startActivity(Intent(this, ComandaListActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_setup)
        findViewById<TextInputEditText>(R.id.serverInput).setText(prefs.server)
        findViewById<TextInputEditText>(R.id.keyInput).setText(prefs.accessKey)
        findViewById<TextInputEditText>(R.id.emailInput).setText(prefs.email)
        findViewById<TextInputEditText>(R.id.passwordInput).setText(prefs.password)

        findViewById<MaterialButton>(R.id.enterButton).setOnClickListener { enter() }
    }

    private fun enter() {
        val server = findViewById<TextInputEditText>(R.id.serverInput).text?.toString().orEmpty()
        val key = findViewById<TextInputEditText>(R.id.keyInput).text?.toString().orEmpty()
        val email = findViewById<TextInputEditText>(R.id.emailInput).text?.toString().orEmpty()
        val password = findViewById<TextInputEditText>(R.id.passwordInput).text?.toString().orEmpty()
        if (server.isBlank() || key.isBlank() || email.isBlank() || password.isBlank()) {
            showError("Preencha servidor, chave, e-mail e senha.")
            return
        }

        // The fields are saved before login runs, so they remain stored and prefilled even when
        // login fails.
        prefs.server = server
        prefs.accessKey = key
        prefs.email = email
        prefs.password = password

        setBusy(true)
        // The API is built after the saves, so the Prefs it receives already hold the new values.
        val api = PadariaApi(prefs)
        io.execute {
            try {
                api.login()
                runOnUiThread {
                    startActivity(Intent(this, ComandaListActivity::class.java))
                    finish()
                }
            } catch (ex: Exception) {
                // Any exception re-enables the button and shows its message, or a generic text
                // when the message is null.
                runOnUiThread {
                    setBusy(false)
                    showError(ex.message ?: "Falha ao entrar.")
                }
            }
        }
    }

    private fun setBusy(busy: Boolean) {
        findViewById<ProgressBar>(R.id.progress).visibility = if (busy) View.VISIBLE else View.GONE
        findViewById<MaterialButton>(R.id.enterButton).isEnabled = !busy
    }

    private fun showError(message: String) {
        val error = findViewById<TextView>(R.id.errorText)
        error.text = message
        error.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // shutdownNow tries to interrupt a login in progress and drops any queued one.
        io.shutdownNow()
        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra; when true, the stored token is ignored and the form is shown.
         */
        const val EXTRA_FORCE = "force"
    }
}
