package com.quavador.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Host de la app: una sola Activity que muestra el contenido Compose.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI is the MainContentView composable hosted in this single Activity.
        setContent {
            MainContentView()
        }
    }
}
