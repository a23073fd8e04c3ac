/*
 * Shows the open comandas that the server lists, reloading them on every resume and on the refresh
 * button, and leads either to a comanda's screen or back to setup. Each server call goes through
 * run(), which executes it on one background thread and drops any further call while it runs. Back
 * on the UI thread, run() clears the busy state and then either hides the error and applies the
 * result or shows the failure's message. The new-comanda dialog and a tap on a row both end in
 * open(), which starts the detail screen with the comanda's server id.
 */
package br.com.telroto.comandas

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.Executors

/**
 * Lista das comandas abertas: abre uma nova, entra numa existente ou encerra a sessão.
 */
class ComandaListActivity : AppCompatActivity() {

    /**
     * Both are set in onCreate, which runs before onResume's first load(); api is built on these
     * prefs.
     */
    private lateinit var prefs: Prefs
    private lateinit var api: PadariaApi
    /**
     * A single thread, so requests run one at a time in the order given; it is shut down in
     * onDestroy.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Read and written only on the UI thread: run() checks it where it is called and clears it
     * through runOnUiThread, so no lock is needed.
     */
    private var busy = false
    /**
     * The adapter reads these rows directly; load() replaces the whole list, so the adapter must
     * be notified afterwards.
     */
    private var comandas: List<ComandaSummary> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)
        api = PadariaApi(prefs)

        setContentView(R.layout.activity_list)
        findViewById<TextView>(R.id.userText).text = prefs.userName
        // The first letter of the trimmed name in capitals, so " maria" shows "M"; a blank name
        // shows a bullet.
        findViewById<TextView>(R.id.avatarText).text =
            prefs.userName.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "•"

        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@ComandaListActivity)
            adapter = ComandaAdapter()
        }
        findViewById<MaterialButton>(R.id.refresh).setOnClickListener { load() }
        findViewById<MaterialButton>(R.id.newButton).setOnClickListener { askNew() }
        findViewById<MaterialButton>(R.id.logoutButton).setOnClickListener { logout() }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so a comanda closed or cancelled on its screen leaves the list.
        load()
    }

    /**
     * A failed load keeps the previous rows and empty state and only shows the error; the empty
     * group shows only when the server returned no open comandas.
     */
    private fun load() = run({ api.listComandas() }) { list ->
        comandas = list
        findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
        findViewById<View>(R.id.emptyGroup).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun askNew() {
        val view = layoutInflater.inflate(R.layout.dialog_open, null)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.new_comanda).setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.open) { _, _ ->
                val number = view.findViewById<TextInputEditText>(R.id.numberInput).text?.toString().orEmpty().trim()
                val label = view.findViewById<TextInputEditText>(R.id.labelInput).text?.toString().orEmpty().trim()
                // Runs only if no other request is in flight; on success the new comanda's screen
                // opens, while a refusal such as a number already open shows in the error text.
                run({ api.openComanda(number, label) }) { open(it.id) }
            }.show()
    }

    private fun open(id: Int) {
        // The extra carries the server id, not the number that the customer sees.
        startActivity(Intent(this, ComandaDetailActivity::class.java).putExtra(ComandaDetailActivity.EXTRA_ID, id))
    }

    private fun logout() {
        // ListTest shows that this empties the token but keeps the server, key and e-mail for the
        // setup form; finish() takes the list off the back stack.
        prefs.clearSession()
        startActivity(Intent(this, SetupActivity::class.java).putExtra(SetupActivity.EXTRA_FORCE, true))
        finish()
    }

    // ===== execução =====

    /** Runs block on the single background thread; taps made while a request runs are dropped. */
    private fun <T> run(block: () -> T, done: (T) -> Unit) {
        // A call made while another runs returns at once, and its done is never invoked, whichever
        // button made it.
        if (busy) return
        setBusy(true)
        io.execute {
            try {
                // Runs on the background thread, so block must not touch views.
                val result = block()
                // busy is cleared before done runs, so done could start another request; the old
                // error is hidden before the new result appears.
                runOnUiThread { setBusy(false); hideError(); done(result) }
            } catch (ex: Exception) {
                runOnUiThread {
                    setBusy(false)
                    // Any exception ends here; one without a message falls back to a fixed text.
                    showError(ex.message ?: "Nao foi possivel falar com o servidor.")
                }
            }
        }
    }

    private fun setBusy(value: Boolean) {
        busy = value
        findViewById<ProgressBar>(R.id.progress).visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun showError(message: String) {
        findViewById<TextView>(R.id.errorText).apply { text = message; visibility = View.VISIBLE }
    }

    private fun hideError() {
        findViewById<TextView>(R.id.errorText).visibility = View.GONE
    }

    /**
     * shutdownNow stops the thread and interrupts a request still in progress instead of waiting
     * for it.
     */
    override fun onDestroy() { io.shutdownNow(); super.onDestroy() }

    // ===== adapter =====

    private inner class ComandaAdapter : RecyclerView.Adapter<ComandaAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_comanda, parent, false))

        override fun getItemCount() = comandas.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val comanda = comandas[position]
            holder.number.text = comanda.number
            holder.label.text = comanda.label
            // The item count and the opening time as rendered by Format.clock, which FormatTest
            // shows as hours and minutes.
            holder.meta.text = getString(R.string.items_count, comanda.itemCount, Format.clock(comanda.openedAt))
            holder.total.text = Format.money(comanda.total)
            // Set again on every bind because holders are reused for other rows; it captures this
            // row's comanda.
            holder.itemView.setOnClickListener { open(comanda.id) }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val number: TextView = view.findViewById(R.id.numberText)
            val label: TextView = view.findViewById(R.id.labelText)
            val meta: TextView = view.findViewById(R.id.metaText)
            val total: TextView = view.findViewById(R.id.totalText)
        }
    }
}
