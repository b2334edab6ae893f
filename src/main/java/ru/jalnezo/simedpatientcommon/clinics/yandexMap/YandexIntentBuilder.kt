/*
 * Builds ACTION_VIEW intents with yandexmaps URIs from the one stored point: one shows it as a
 * marker, and the other asks for a car route that ends there.
 */
package ru.jalnezo.simedpatientcommon.clinics.yandexMap

import android.content.Intent
import android.net.Uri

import com.yandex.mapkit.geometry.Point

class YandexIntentBuilder(private val placemark: Point) {

    val intentPoint: Intent
        get() {
            val uri = Uri.parse(urlBuildMarker())
            return Intent(Intent.ACTION_VIEW, uri)
        }

    fun getIntentRoute(): Intent {
        val uri = Uri.parse(urlBuildRoute())
        return Intent(Intent.ACTION_VIEW, uri)
    }

    private fun urlBuildRoute(): String {
        var urlBuild = "yandexmaps://maps.yandex.ru/?rtext="
        urlBuild += addRoute(placemark)
        urlBuild += "&rtt=auto"
        return urlBuild
    }

    private fun urlBuildMarker(): String {
        var urlBuild = "yandexmaps://maps.yandex.ru/?pt="
        urlBuild += addPlacemark(placemark)
        urlBuild += "&l=map"
        return urlBuild
    }

    private fun addPlacemark(point: Point): String {
        // The pt parameter takes longitude first, so latitude 55.7 and longitude 37.6 give
        // pt=37.6,55.7.
        return point.longitude.toString() + "," + point.latitude
    }

    private fun addRoute(point: Point): String {
        // The rtext parameter takes latitude first, after a leading tilde, so the same point
        // becomes ~55.7,37.6.
        return "~" + point.latitude + "," + point.longitude
    }
}
