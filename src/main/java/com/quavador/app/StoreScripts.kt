package com.quavador.app

import org.json.JSONObject

/** Nombre con el que el JS de la tienda ve a [MTJsBridge]. */
const val JS_BRIDGE = "QuavadorApp"

/** Oculta la cabecera y el pie propios del sitio, que la app sustituye. */
const val HIDE_JS = "(function(){var s=document.getElementById('mt-hide')||document.createElement('style');" +
    "s.id='mt-hide';s.textContent='header,footer,.site-header,.site-footer{display:none!important}';" +
    "document.head.appendChild(s)})()"

/** Abre el carrito de la página pulsando su botón. */
const val OPEN_CART_JS = "(function(){var b=document.querySelector('.cart-toggle');if(b)b.click()})()"

/** Informa del número del contador del carrito, ahora y cada vez que cambia. */
const val CART_COUNT_JS = "(function(){if(window.mtCart)return;var last=-1;function r(){" +
    "var e=document.querySelector('.cart-count'),n=e?parseInt(e.textContent,10)||0:0;" +
    "if(n!=last){last=n;$JS_BRIDGE.cartCount(n)}}window.mtCart=new MutationObserver(r);" +
    "window.mtCart.observe(document.body,{childList:true,subtree:true,characterData:true});r()})()"

/** Rellena cada campo (selector CSS) con su valor; los valores llegan como JSON, nunca pegados. */
private fun fillFieldsJs(fields: JSONObject) =
    "(function(f){for(var s in f){var e=document.querySelector(s);if(e){e.value=f[s];" +
        "e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}))}}})($fields)"

/** El remitente del checkout: nombre, teléfono y dirección de casa del perfil. */
fun senderAutofillJs(): String = Profile.current.let { p ->
    fillFieldsJs(JSONObject().put("#sender-name", p.name).put("#sender-phone", p.phone)
        .put("#sender-address", p.homeAddress.address))
}

/** La entrega del checkout, desde la dirección elegida. */
fun fillDeliveryJs(a: MTAddress): String = fillFieldsJs(
    JSONObject().put("#delivery-name", a.recipientName).put("#delivery-phone", a.phone)
        .put("#delivery-address", a.address).put("#delivery-between", a.betweenStreets).put("#delivery-city", a.city)
        .put("#delivery-country", a.country).put("#delivery-details", a.getDeliveryDetails())
)
