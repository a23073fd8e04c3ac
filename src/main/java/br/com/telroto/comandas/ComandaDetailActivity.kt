/*
 * Drives the screen for one comanda: it loads the comanda and the product catalog through
 * PadariaApi, lets the user launch products, change or void items, cancel the comanda, or close it
 * with a payment method. All network calls go to one single-thread executor, so they run one at a
 * time in the order submitted, and each hands its result back to the UI thread with runOnUiThread.
 * run() is the shared path for calls that return an updated ComandaDetail, which show() stores in
 * detail and pushes to the item list. The busy flag makes run() and startPay() ignore new requests
 * while one is pending. Product browsing is local: the catalog is fetched once, then category
 * chips and the search text filter it into visibleProducts.
 */
package br.com.telroto.comandas

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.Executors

/**
 * Tela da comanda.
 *
 * Duas visões: itens já lançados (ajusta/remove/fecha) e "lançar produto",
 * com campo de pesquisa e filtro por categoria.
 */
class ComandaDetailActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key for the comanda id; when the extra is absent, onCreate falls back to id
         * 0.
         */
        const val EXTRA_ID = "comandaId"
    }

    private lateinit var api: PadariaApi
    /**
     * One worker thread, so a load queued behind a mutation always sees that mutation's result; it
     * is shut down in onDestroy.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Set while a request started by run(), startPay(), confirmPay() or confirmCancel() is
     * pending; only run() and startPay() check it before starting.
     */
    private var busy = false

    private var comandaId = 0
    /**
     * Last comanda received from the server; stays null until the first load succeeds, which keeps
     * ItemAdapter at zero rows and makes startPay refuse to open payment.
     */
    private var detail: ComandaDetail? = null
    private var showingAdd = true

    /**
     * Full product list fetched once by loadCatalog; filtering never refetches, it only rebuilds
     * visibleProducts from this list.
     */
    private var catalog: List<ProductHit> = emptyList()
    /**
     * Compared against each chip's tag, so the "all" chip, whose tag is null, is the one
     * highlighted when this is null.
     */
    private var selectedCategory: Int? = null  // null = todas
    private var query = ""
    /**
     * Backing list for ProductAdapter, rebuilt in place by bindProducts so the adapter keeps
     * reading the same instance.
     */
    private val visibleProducts = mutableListOf<ProductHit>()
    /**
     * Chips currently in the category box, kept so paintChips can recolor them all after a
     * selection without walking the layout.
     */
    private val chips = mutableListOf<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = PadariaApi(Prefs(this))
        // Read before load() so the first request already targets the right comanda.
        comandaId = intent.getIntExtra(EXTRA_ID, 0)

        setContentView(R.layout.activity_detail)

        findViewById<RecyclerView>(R.id.items).apply {
            layoutManager = LinearLayoutManager(this@ComandaDetailActivity)
            adapter = ItemAdapter()
        }
        findViewById<RecyclerView>(R.id.products).apply {
            layoutManager = GridLayoutManager(this@ComandaDetailActivity, 2)
            adapter = ProductAdapter()
        }

        findViewById<MaterialButton>(R.id.backButton).setOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.tabItems).setOnClickListener { showTab(false) }
        findViewById<MaterialButton>(R.id.tabAdd).setOnClickListener { showTab(true) }
        findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { confirmCancel() }
        findViewById<MaterialButton>(R.id.payButton).setOnClickListener { startPay() }

        findViewById<TextInputEditText>(R.id.searchInput).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Trimmed so leading or trailing spaces never make a search miss; each
                    // keystroke refilters immediately.
                    query = s?.toString().orEmpty().trim()
                    bindProducts()
                }
            },
        )

        // Opens on the launch-product panel. load() is submitted before loadCatalog(), so on the
        // single worker the comanda fetch finishes before the catalog fetch starts.
        showTab(true)
        load()
        loadCatalog()
    }

    private fun showTab(add: Boolean) {
        showingAdd = add
        findViewById<View>(R.id.addPanel).visibility = if (add) View.VISIBLE else View.GONE
        findViewById<View>(R.id.itemsPanel).visibility = if (add) View.GONE else View.VISIBLE
        paintTab(findViewById(R.id.tabAdd), add)
        paintTab(findViewById(R.id.tabItems), !add)
    }

    /**
     * Selected tabs get the primary fill, white text and no outline; unselected ones get the card
     * fill and a 1 dp outline converted to pixels, e.g. 2 px at density 2.0.
     */
    private fun paintTab(button: MaterialButton, selected: Boolean) {
        button.backgroundTintList = ColorStateList.valueOf(
            getColor(if (selected) R.color.primary else R.color.card),
        )
        button.setTextColor(if (selected) Color.WHITE else getColor(R.color.ink))
        button.strokeWidth = if (selected) 0 else (1 * resources.displayMetrics.density).toInt()
        button.strokeColor = ColorStateList.valueOf(getColor(R.color.line))
    }

    // ===== dados =====

    private fun load() = run("Carregando") { api.getComanda(comandaId) }

    private fun loadCatalog() {
        // Unlike run(), this does not set busy, so the user can still act while products load;
        // errors go to the shared error text instead of closing the screen.
        io.execute {
            try {
                // Calls search with an empty query and treats whatever comes back as the catalog
                // that all local filtering runs against.
                val products = api.search("")
                runOnUiThread {
                    catalog = products
                    renderCategories()
                    bindProducts()
                }
            } catch (ex: Exception) {
                runOnUiThread { showError(ex.message ?: "Falha ao carregar produtos.") }
            }
        }
    }

    // ===== categorias =====

    private fun renderCategories() {
        val box = findViewById<FlexboxLayout>(R.id.categories)
        // Clearing both the views and the chips list keeps the two in step when categories are
        // rebuilt.
        box.removeAllViews()
        chips.clear()

        // One entry per category id; distinctBy keeps the name from the first product seen, blank
        // names become "Outros", and sorting is case-insensitive. Example: (3,"Pães"), (1,""),
        // (3,"x") gives (3,"Pães") and (1,"Outros"), shown as ALL, OUTROS, PÃES.
        val list = catalog
            .map { it.categoryId to it.categoryName.ifBlank { "Outros" } }
            .distinctBy { it.first }
            .sortedBy { it.second.lowercase() }

        addChip(box, null, getString(R.string.all_categories))
        for ((id, name) in list) addChip(box, id, name.uppercase())
        paintChips()
    }

    private fun addChip(box: FlexboxLayout, categoryId: Int?, label: String) {
        val chip = layoutInflater.inflate(R.layout.item_category, box, false) as TextView
        chip.text = label
        chip.setOnClickListener {
            selectedCategory = categoryId
            paintChips()
            bindProducts()
        }
        // The tag carries the category id, or null for the all-categories chip, so paintChips can
        // match it against selectedCategory.
        chip.tag = categoryId
        box.addView(chip)
        chips += chip
    }

    private fun paintChips() {
        for (chip in chips) {
            val on = chip.tag == selectedCategory
            chip.setBackgroundResource(if (on) R.drawable.bg_chip_on else R.drawable.bg_chip)
            chip.setTextColor(if (on) Color.WHITE else getColor(R.color.ink))
        }
    }

    // ===== produtos =====

    private fun bindProducts() {
        // Both the query and the product fields are lowercased, so matching is a case-insensitive
        // substring test on description or code. Example: "PAO" matches code "pao12".
        val q = query.lowercase()
        visibleProducts.clear()
        // A product must pass both filters: the category filter when one is selected, and the text
        // filter when the query is non-empty.
        visibleProducts += catalog.filter { p ->
            (selectedCategory == null || p.categoryId == selectedCategory) &&
                (q.isEmpty() || p.description.lowercase().contains(q) || p.code.lowercase().contains(q))
        }
        findViewById<RecyclerView>(R.id.products).adapter?.notifyDataSetChanged()
        findViewById<TextView>(R.id.emptyProducts).apply {
            // The "no products" text only appears once a catalog exists, so an empty screen during
            // loading or after a failed fetch shows nothing.
            visibility = if (visibleProducts.isEmpty() && catalog.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun add(product: ProductHit) {
        // Items sold by weight ask for a quantity, prefilled with "1"; other products are launched
        // at exactly one unit.
        if (product.soldByWeight) askQuantity(product.description, "1") { qty ->
            run("Lançando") { api.addItem(comandaId, product.id, qty) }
        } else {
            run("Lançando") { api.addItem(comandaId, product.id, 1.0) }
        }
    }

    // ===== quantidades =====

    private fun changeQty(item: ComandaItem, delta: Double) {
        // Example: a unit item at quantity 1 with delta -1 gives 0, so the removal confirmation
        // opens instead of a server call.
        val next = item.quantity + delta
        // Checked before the weight branch, so a weight item at 0.05 pressed minus (-0.1 gives
        // -0.05) also goes to removal.
        if (next <= 0) { confirmRemove(item); return }
        // Decreasing a weight item opens the quantity dialog prefilled with the current amount
        // instead of subtracting a fixed step.
        if (item.soldByWeight && delta < 0) {
            askQuantity(item.description, Format.qty(item.quantity, true)) { qty ->
                run("Atualizando") { api.setQuantity(item.id, qty) }
            }
            return
        }
        run("Atualizando") { api.setQuantity(item.id, next) }
    }

    private fun askQuantity(title: String, current: String, onOk: (Double) -> Unit) {
        val view = layoutInflater.inflate(R.layout.dialog_quantity, null)
        val input = view.findViewById<TextInputEditText>(R.id.quantityInput)
        // Shows the decimal with a comma; the save handler swaps it back, so "1,5" is parsed as
        // 1.5.
        input.setText(current.replace('.', ','))
        MaterialAlertDialogBuilder(this)
            .setTitle(title).setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.save) { _, _ ->
                val qty = input.text?.toString().orEmpty().trim()
                    .replace(',', '.').toDoubleOrNull()
                // Empty, non-numeric, zero or negative input is rejected; the dialog still closes
                // and the message appears on the activity's error text.
                if (qty != null && qty > 0) onOk(qty) else showError("Quantidade invalida.")
            }.show()
    }

    private fun confirmRemove(item: ComandaItem) {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.confirm_remove)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ ->
                run("Removendo") { api.voidItem(item.id) }
            }.show()
    }

    // ===== pagamento =====

    /** Carrega as formas de pagamento e abre o diálogo para fechar a venda. */
    private fun startPay() {
        // Captured before the worker runs, so the payment dialog uses the total from the last
        // shown detail even if detail changes meanwhile.
        val current = detail
        if (busy) return
        if (current == null || current.items.isEmpty()) { showError(getString(R.string.pay_need_items)); return }

        setBusy(true)
        io.execute {
            try {
                val methods = api.paymentMethods()
                runOnUiThread {
                    setBusy(false)
                    // An empty method list would leave the dialog with nothing selectable, so it
                    // is reported instead of shown.
                    if (methods.isEmpty()) {
                        showError("Nenhuma forma de pagamento ativa.")
                        return@runOnUiThread
                    }
                    showPayDialog(current.total, methods)
                }
            } catch (ex: Exception) {
                runOnUiThread {
                    setBusy(false)
                    showError(ex.message ?: "Nao foi possivel carregar as formas de pagamento.")
                }
            }
        }
    }

    /**
     * Builds the payment dialog; selected, buttons and both local functions are closures shared by
     * the method buttons, the amount watcher and the confirm button.
     */
    private fun showPayDialog(total: Double, methods: List<PayMethod>) {
        val view = layoutInflater.inflate(R.layout.dialog_pay, null)
        val totalText = view.findViewById<TextView>(R.id.payTotal)
        val methodsBox = view.findViewById<LinearLayout>(R.id.payMethods)
        val receivedLayout = view.findViewById<View>(R.id.receivedLayout)
        val receivedInput = view.findViewById<TextInputEditText>(R.id.receivedInput)
        val changeText = view.findViewById<TextView>(R.id.changeText)
        val payError = view.findViewById<TextView>(R.id.payError)

        totalText.text = Format.money(total)
        // Prefilled with the exact total, so paying cash without change needs no typing.
        receivedInput.setText(Format.plain(total))

        var selected: PayMethod? = null
        val buttons = mutableListOf<MaterialButton>()

        fun paintMethods() {
            for (button in buttons) {
                // Buttons carry the method id in their tag, so exactly the clicked method is
                // highlighted, or none before the first click.
                val on = button.tag == selected?.id
                button.backgroundTintList = ColorStateList.valueOf(
                    getColor(if (on) R.color.primary else R.color.card),
                )
                button.setTextColor(if (on) Color.WHITE else getColor(R.color.ink))
                button.strokeWidth = if (on) 0 else (1 * resources.displayMetrics.density).toInt()
                button.strokeColor = ColorStateList.valueOf(getColor(R.color.line))
            }
            // Only the "Cash" kind shows the received-amount field and the change line.
            val cash = selected?.kind == "Cash"
            receivedLayout.visibility = if (cash) View.VISIBLE else View.GONE
            changeText.visibility = if (cash) View.VISIBLE else View.GONE
        }

        fun refreshChange() {
            if (selected?.kind != "Cash") return
            // An unparseable amount counts as zero, and change never goes negative. Example: total
            // 12.50 and received 20 show 7.50; received 10 shows 0.
            val received = Format.parseMoney(receivedInput.text?.toString().orEmpty()) ?: 0.0
            val change = (received - total).coerceAtLeast(0.0)
            changeText.text = getString(R.string.change_label, Format.money(change))
        }

        for (method in methods) {
            val button = MaterialButton(
                this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle,
            ).apply {
                text = method.name
                tag = method.id
                isAllCaps = false
                cornerRadius = (16 * resources.displayMetrics.density).toInt()
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { bottomMargin = (8 * resources.displayMetrics.density).toInt() }
                setOnClickListener {
                    selected = method
                    payError.visibility = View.GONE
                    paintMethods()
                    refreshChange()
                }
            }
            buttons += button
            methodsBox.addView(button)
        }
        paintMethods()

        receivedInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = refreshChange()
        })

        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.pay_title)
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.pay_confirm, null) // valida antes de fechar
            .create()

        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val method = selected
                if (method == null) {
                    payError.text = getString(R.string.pay_need_method)
                    payError.visibility = View.VISIBLE
                    return@setOnClickListener
                }
                // Non-cash methods always send the total as the received amount; only cash reads
                // the typed value, which may be null.
                val received = if (method.kind == "Cash") {
                    Format.parseMoney(receivedInput.text?.toString().orEmpty())
                } else total

                if (received == null || received <= 0) {
                    payError.text = getString(R.string.pay_need_amount)
                    payError.visibility = View.VISIBLE
                    return@setOnClickListener
                }
                // The 0.001 tolerance absorbs floating-point error. Example: total 10.00 and
                // received 9.9995 pass because 10.0005 is not below 10.00.
                if (method.kind == "Cash" && received + 0.001 < total) {
                    payError.text = getString(R.string.pay_short)
                    payError.visibility = View.VISIBLE
                    return@setOnClickListener
                }
                dialog.dismiss()
                // Rounds to cents before sending. Example: 20.004 becomes 2000.4, rint gives 2000,
                // sent as 20.0.
                confirmPay(method.id, Math.rint(received * 100.0) / 100.0)
            }
        }
        dialog.show()
    }

    private fun confirmPay(methodId: Int, received: Double) {
        setBusy(true)
        io.execute {
            try {
                val result = api.checkout(comandaId, methodId, received)
                runOnUiThread {
                    setBusy(false)
                    // Change under one cent is treated as none, so floating-point residue never
                    // produces a "change 0,00" message.
                    val message = if (result.change > 0.009) {
                        getString(R.string.pay_done_change, Format.money(result.change))
                    } else {
                        getString(R.string.pay_done)
                    }
                    // Not cancelable, so the user must press OK, which closes the screen once the
                    // sale is done.
                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.pay_done_title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                        .show()
                }
            } catch (ex: Exception) {
                runOnUiThread {
                    setBusy(false)
                    showError(ex.message ?: "Nao foi possivel finalizar a venda.")
                }
            }
        }
    }

    private fun confirmCancel() {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.confirm_cancel)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ ->
                setBusy(true)
                io.execute {
                    try {
                        api.cancel(comandaId)
                        runOnUiThread { finish() }
                    } catch (ex: Exception) {
                        runOnUiThread {
                            setBusy(false)
                            showError(ex.message ?: "Nao foi possivel cancelar.")
                        }
                    }
                }
            }.show()
    }

    // ===== execução =====

    private fun run(label: String, block: () -> ComandaDetail) {
        if (busy) return
        setBusy(true)
        io.execute {
            try {
                val updated = block()
                runOnUiThread { setBusy(false); hideError(); show(updated) }
            } catch (ex: Exception) {
                runOnUiThread {
                    setBusy(false)
                    // A 404 ApiException closes the screen; other failures show the exception
                    // message, or the label when it has none.
                    if (ex is ApiException && ex.code == 404) finish()
                    else showError(ex.message ?: label)
                }
            }
        }
    }

    private fun show(value: ComandaDetail) {
        detail = value
        // Number and label are joined with two spaces on one line, so the separate label view is
        // always hidden.
        findViewById<TextView>(R.id.numberText).text =
            if (value.label.isBlank()) value.number else "${value.number}  ${value.label}"

        findViewById<TextView>(R.id.labelText).visibility = View.GONE

        // The discount is appended only when positive; otherwise just the formatted total is
        // shown.
        findViewById<TextView>(R.id.totalText).text =
            if (value.discount > 0) {
                "${Format.money(value.total)}  (desconto ${Format.money(value.discount)})"
            } else {
                Format.money(value.total)
            }

        findViewById<TextView>(R.id.emptyItems).visibility =
            if (value.items.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.items).adapter?.notifyDataSetChanged()
    }

    private fun setBusy(value: Boolean) {
        busy = value
        findViewById<ProgressBar>(R.id.progress).visibility =
            if (value) View.VISIBLE else View.GONE
    }

    private fun showError(message: String) {
        findViewById<TextView>(R.id.errorText).apply { text = message; visibility = View.VISIBLE }
    }

    private fun hideError() {
        findViewById<TextView>(R.id.errorText).visibility = View.GONE
    }

    /**
     * shutdownNow interrupts the running request and drops queued ones, so no new work starts
     * after the screen is gone.
     */
    override fun onDestroy() { io.shutdownNow(); super.onDestroy() }

    // ===== adapters =====

    private inner class ItemAdapter :
        RecyclerView.Adapter<ItemAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_line, parent, false))

        /**
         * Zero rows while detail is null, which is what makes the non-null assertion in
         * onBindViewHolder hold.
         */
        override fun getItemCount() = detail?.items?.size ?: 0

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = detail!!.items[position]
            holder.name.text = item.description
            holder.price.text =
                "${Format.qty(item.quantity, item.soldByWeight)} × " +
                    "${Format.money(item.unitPrice)} = ${Format.money(item.lineTotal)}"
            holder.qty.text = Format.qty(item.quantity, item.soldByWeight)
            // The minus step is 0.1 for weight items and 1 otherwise; changeQty decides whether
            // that becomes removal, a dialog or a direct update.
            holder.minus.setOnClickListener { changeQty(item, if (item.soldByWeight) -0.1 else -1.0) }
            // Weight items always go to the quantity dialog on plus; unit items add one through
            // changeQty. Listeners are reassigned on every bind because holders are reused for
            // other rows.
            holder.plus.setOnClickListener {
                if (item.soldByWeight) askQuantity(item.description, Format.qty(item.quantity, true)) { qty ->
                    run("Atualizando") { api.setQuantity(item.id, qty) }
                } else changeQty(item, 1.0)
            }
            holder.remove.setOnClickListener { confirmRemove(item) }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.nameText)
            val price: TextView = view.findViewById(R.id.priceText)
            val qty: TextView = view.findViewById(R.id.qtyText)
            val minus: MaterialButton = view.findViewById(R.id.minusButton)
            val plus: MaterialButton = view.findViewById(R.id.plusButton)
            val remove: MaterialButton = view.findViewById(R.id.removeButton)
        }
    }

    private inner class ProductAdapter : RecyclerView.Adapter<ProductAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false))

        override fun getItemCount() = visibleProducts.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val product = visibleProducts[position]
            holder.name.text = product.description.uppercase()
            holder.price.text = Format.money(product.price)
            // Shows the first letter of the trimmed description in upper case, e.g. "  broa" gives
            // "B", or a bullet when the description is blank.
            holder.mark.text = product.description.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "•"
            holder.weight.visibility = if (product.soldByWeight) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener { add(product) }
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.nameText)
            val price: TextView = view.findViewById(R.id.priceText)
            val mark: TextView = view.findViewById(R.id.markText)
            val weight: TextView = view.findViewById(R.id.weightText)
        }
    }
}
