/*
 * Robolectric UI tests that drive the real MainActivity through its Compose semantics. Helpers
 * walk the activity window and any showing dialog windows and collect semantics nodes. They invoke
 * click and set-text actions, then advance the main looper in 10 ms steps. A shadow WebView
 * records every evaluated script, so tests can fire page and window callbacks by hand and then
 * check which scripts ran and what the screen shows. Each test starts signed out with Profile
 * stopped.
 */
package com.quavador.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.time.Duration

/**
 * The tall window gives lazy lists room to compose the rows the assertions look for, since only
 * composed items have semantics nodes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.RecordingWebView::class], qualifiers = "w400dp-h1200dp")
class MainActivityTest {
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        val scripts = ArrayList<String>()
        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            super.evaluateJavascript(script, callback)
        }
    }

    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Signing out and stopping Profile before building the activity makes every test open on the
     * sign-up form, whatever the previous test left behind.
     */
    @Before fun launch() {
        FirebaseAuth.getInstance().signOut()
        Profile.stop()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
    }

    @After fun close() { controller.pause().stop().destroy(); settle() }

    /**
     * Idles the main looper in 10 ms slices so delayed posts fire in order. For example, 500 ms
     * gives 50 slices, while any value under 10 gives none because of integer division.
     */
    private fun settle(ms: Long = 500) = repeat((ms / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * AlertDialog content lives in its own window, so adding the showing dialogs' decor views is
     * what lets the helpers reach dialog fields and buttons.
     */
    private fun roots() = listOf(controller.get().window.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

    /**
     * The merged tree folds a button's text into its clickable node, which click needs. texts uses
     * the unmerged tree to see each text on its own.
     */
    private fun nodes(merged: Boolean = true): List<SemanticsNode> = roots()
        .flatMap(::views).filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(merged) }

    /**
     * Content descriptions count as words, so icon buttons such as Buscar, Editar or Eliminar can
     * be found by label.
     */
    private fun SemanticsNode.words() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /**
     * Editable text is included so values typed into fields, such as the name on the profile tab,
     * are found.
     */
    private fun texts() = nodes(false).flatMap { it.words() + listOfNotNull(it.config.getOrNull(SemanticsProperties.EditableText)?.text) }

    private fun all(label: String) = nodes().filter { label in it.words() }

    private fun click(label: String, index: Int = 0) {
        // The index counts only clickable matches. For example, click("Eliminar", 1) hits the
        // second row's delete, and a missing match throws.
        all(label).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }[index].config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** Types into the last field with this label, so a dialog's field wins over the screen's. */
    private fun type(label: String, text: String, ms: Long = 500) {
        all(label).last { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle(ms)
    }

    private fun signUp(name: String, phone: String, address: String) {
        type("Nombre", name); type("Teléfono", phone); type("Dirección", address)
        click("Registrarme")
    }

    private fun webViews() = roots().flatMap(::views).filterIsInstance<WebView>()
    private fun scripts(web: WebView) = Shadow.extract<RecordingWebView>(web).scripts

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signUpShowsTabsAndProfileAndSignOutStartsClean() {
        assertTrue("Crea tu cuenta" in texts())
        signUp("Ana", "5551234", "Calle 5")
        assertTrue(texts().containsAll(listOf("Tienda", "Carrito", "Órdenes", "Perfil")))
        click("Perfil")
        assertTrue(texts().containsAll(listOf("Ana", "5551234", "Calle 5")))
        val root = controller.get().window.decorView  // the start command's picture of the app
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        File("target/app.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Profile.update { it.copy(addresses = listOf(MTAddress(label = "Oficina"))) }
        settle()
        assertTrue("Oficina" in texts())
        click("Cerrar sesión")
        assertTrue("Crea tu cuenta" in texts())
        // After sign-out, a new user with empty phone and address must get only the new name, the
        // Casa home label and no addresses, so nothing from the first account survives.
        signUp("Luis", "", "")
        click("Perfil")
        val p = Profile.current
        assertEquals(listOf("Luis", "", "Casa", "", 0), listOf(p.name, p.phone, p.homeAddress.label, p.homeAddress.address, p.addresses.size))
        assertFalse("Oficina" in texts() || "Ana" in texts())
    }

    @Test fun storeLoadsScriptsSearchesCountsCartAndShowsPopups() {
        signUp("Ana", "5551234", "Calle 5")
        val web = webViews().single()
        assertEquals(Store.url("/"), shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(shadowOf(web).getJavascriptInterface(JS_BRIDGE) is MTJsBridge)
        // Shadow WebViews load no pages, so page completion is reported by hand. The store tab
        // must run the hide script, then the cart counter.
        web.webViewClient.onPageFinished(web, Store.url("/"))
        assertEquals(listOf(HIDE_JS, CART_COUNT_JS), scripts(web))

        type("Buscar en la tienda", "pan dulce")
        click("Buscar")
        // single() is called again because the new url made key(url) build a fresh WebView.
        assertEquals(Store.searchUrl("pan dulce"), shadowOf(webViews().single()).lastLoadedUrl)

        // Calls the bridge the way the page's counter script would. The cart tab badge should then
        // read 3.
        MTJsBridge().cartCount(3)
        settle()
        assertTrue("3" in texts())
        click("Carrito")
        val cart = webViews().single()
        cart.webViewClient.onPageFinished(cart, Store.url("/"))
        assertEquals(listOf(HIDE_JS, OPEN_CART_JS, CART_COUNT_JS), scripts(cart))

        // A Message carrying a WebViewTransport is what a WebView passes with a new-window
        // request. Returning true means the chrome client took the request.
        val msg = Message.obtain(android.os.Handler(Looper.getMainLooper()))
        msg.obj = cart.WebViewTransport()
        assertTrue(cart.webChromeClient!!.onCreateWindow(cart, false, true, msg))
        settle()
        val child = webViews().last()
        assertEquals(2, webViews().size)
        child.webChromeClient!!.onCloseWindow(child)
        settle()
        assertEquals(listOf(cart), webViews())
    }

    @Test fun checkoutFillsSenderAndPicksDeliveryAddress() {
        signUp("Ana", "5551234", "Calle 5")
        val home = MTAddress(label = "Casa Rosa", recipientName = "Rosa", city = "La Habana", country = "CU")
        // Both kinds of quote in the name check that JSON quoting carries the value into the
        // script unchanged.
        val work = MTAddress(label = "Trabajo", recipientName = "Luis \"el 'Flaco'\"", address = "Av. 1")
        Profile.update { it.copy(addresses = listOf(home, work)) }
        val web = webViews().single()
        web.webViewClient.onPageFinished(web, Store.url("/checkout/"))
        web.webViewClient.onPageFinished(web, Store.url("/cart"))
        // Neither /checkout/ with its trailing slash nor /cart may autofill the sender or open the
        // picker.
        assertFalse(senderAutofillJs() in scripts(web) || "Trabajo" in texts())

        web.webViewClient.onPageFinished(web, Store.url("/checkout"))
        settle()
        assertTrue(scripts(web).last().let { "\"Ana\"" in it && "\"5551234\"" in it })
        assertTrue(texts().containsAll(listOf("Casa Rosa", "Trabajo", work.getDeliveryDetails())))
        click("Trabajo")
        // Choosing in the picker also stores the selection, then runs the delivery fill and closes
        // the dialog.
        assertEquals(work.id, Profile.current.selectedAddressID)
        val fill = scripts(web).last()
        assertEquals(fillDeliveryJs(work), fill)
        assertTrue(JSONObject.quote(work.recipientName) in fill && JSONObject.quote(work.getDeliveryDetails()) in fill)
        assertFalse("Trabajo" in texts())

        // A payment page reopens the picker. Dismissing it with Cerrar must leave the earlier
        // selection in place.
        web.webViewClient.onPageFinished(web, Store.url("/paypal-checkout"))
        settle()
        click("Cerrar")
        assertFalse("Trabajo" in texts())
        assertEquals(work.id, Profile.current.selectedAddressID)
    }

    @Test fun ordersListTheUsersOrdersLive() {
        signUp("Ana", "5551234", "Calle 5")
        val orders = FirebaseFirestore.getInstance().collection("users")
            .document(FirebaseAuth.getInstance().currentUser!!.uid).collection("orders")
        // Order a has quantities 2 and 1, making 3 articles, and its total of 12.5 shows as
        // $12.50. Order b has only a number, so the defaults Confirmada, Tu orden and $0.00 · 0
        // art. are expected.
        orders.document("a").set(mapOf("status" to "completada", "orderNumber" to "1001", "recipientName" to "Rosa",
            "total" to 12.5, "items" to listOf(mapOf("quantity" to 2), mapOf("quantity" to 1))))
        orders.document("b").set(mapOf("orderNumber" to "1002"))
        click("Órdenes")
        assertTrue(texts().toString(), texts().containsAll(listOf("Orden #1001", "Completada", "Para Rosa", "$12.50 · 3 art.",
            "Orden #1002", "Confirmada", "Tu orden", "$0.00 · 0 art.")))
        // Written after the tab opened, so seeing it proves the list is live. The item without a
        // quantity counts as 1, giving 2 + 1 = 3 articles.
        orders.document("c").set(mapOf("orderNumber" to "1003", "items" to listOf(mapOf("quantity" to 2), mapOf<String, Any>())))
        settle()
        assertTrue(texts().containsAll(listOf("Orden #1003", "$0.00 · 3 art.")))
    }

    @Test fun profileEditsSyncAndManageAddresses() {
        signUp("Ana", "5551234", "Calle 5")
        val doc = FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
        settle(1000)
        val writes = ArrayList<Map<String, Any?>>()
        val reg = doc.addSnapshotListener { snap, _ -> writes += snap!!.data!! }
        click("Perfil")
        // The phone is typed 300 ms after the name. 700 ms later only the listener's initial
        // snapshot is in writes, and 200 ms after that a single write holds both fields, so the
        // two edits were merged into one delayed write.
        type("Nombre", "Ana María", 300)
        type("Teléfono", "5550000", 700)
        assertEquals(listOf("Ana María", "5550000"), listOf(Profile.current.name, Profile.current.phone))
        assertEquals(1, writes.size)
        settle(200)
        assertEquals(2, writes.size)
        assertEquals(listOf("Ana María", "5550000", "Ana María"),
            listOf(writes[1]["name"], writes[1]["phone"], JSONObject(writes[1]["profileJSON"] as String)["name"]))
        reg.remove()

        // Only Mamá gets cross streets and the Cuba chip. Trabajo keeps the default country, which
        // shows as Trinidad y Tobago.
        for ((label, city, country) in listOf(Triple("Mamá", "La Habana", "Cuba"), Triple("Trabajo", "Arima", "Trinidad y Tobago"))) {
            click("Agregar dirección")
            type("Etiqueta", label); type("Recibe", "Rosa"); type("Dirección", "Calle 8"); type("Ciudad", city)
            if (label == "Mamá") { type("Entre calles", "A y B"); click("Cuba") }
            click("Guardar")
        }
        assertTrue(texts().containsAll(listOf("Rosa, Calle 8, entre A y B, La Habana, Cuba", "Rosa, Calle 8, Arima, Trinidad y Tobago")))
        // Edits the first row. Ciudad resolves to the dialog's field because type picks the last
        // match.
        click("Editar")
        type("Ciudad", "Matanzas")
        click("Guardar")
        val (first, second) = Profile.current.addresses
        assertEquals(listOf("Mamá", "Matanzas", "Trabajo"), listOf(first.label, first.city, second.label))
        click("Trabajo")
        assertEquals(second.id, Profile.current.selectedAddressID)
        // Deletes the second row, the selected one, which must clear the selection and keep only
        // the first address.
        click("Eliminar", 1)
        assertNull(Profile.current.selectedAddressID)
        assertEquals(listOf(first), Profile.current.addresses)

        doc.set(mapOf("profileJSON" to MTProfile(name = "Remota").toJson().toString()))
        settle()
        assertTrue("Remota" in texts())

        val names = ArrayList<Any?>(); doc.addSnapshotListener { s, _ -> names += s!!.data!!["name"] }
        Profile.update { it.copy(name = "Ana B") }
        FirebaseAuth.getInstance().signInAnonymously()  // another account before the 800 ms write
        settle(1000)
        // The pending write still lands on the old account's document with the new name, and no
        // document appears for the new uid.
        assertEquals("Ana B", names.last())
        assertNull(FirebaseFirestore.getInstance().docs["users/" + FirebaseAuth.getInstance().currentUser!!.uid])
    }
}
