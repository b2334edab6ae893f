/*
 * Network kinds reported by ConnectionHelper; TYPE_NOT_CONNECTED stops HttpHelper before it
 * connects.
 */
package ru.jalnezo.simedpatientcommon.core.network;

public enum ConnectionStatusType {
    TYPE_WIFI,
    TYPE_MOBILE,
    TYPE_OTHER,
    TYPE_NOT_CONNECTED
}
