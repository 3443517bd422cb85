package com.quavador.app

/**
 * Catálogo de países (código ISO alfa-2 y nombre). Trinidad y Tobago (`TT`) va primero y es el
 * país por defecto.
 */
data class MTCountry(val code: String, val name: String)

object Countries {
    val list: List<MTCountry> = listOf(
        MTCountry("TT", "Trinidad y Tobago"),
        MTCountry("CU", "Cuba"),
        MTCountry("US", "Estados Unidos"),
        MTCountry("ES", "España"),
        MTCountry("MX", "México"),
        MTCountry("CA", "Canadá"),
        MTCountry("VE", "Venezuela"),
        MTCountry("CO", "Colombia"),
        MTCountry("PA", "Panamá"),
        MTCountry("DO", "República Dominicana"),
    )

    /**
     * Keep TT as the first entry, since the default is taken from the list's first item.
     */
    val default: MTCountry get() = list.first()

    /**
     * Returns null for an unlisted code, and callers then leave the country out.
     */
    fun name(code: String): String? = list.firstOrNull { it.code == code }?.name
}
