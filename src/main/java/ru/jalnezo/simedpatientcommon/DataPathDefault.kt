/*
 * Supplies the clinic id, branch id and server URLs from string resources, picking values by a
 * work mode that is read once from R.string.work_mode. Each value is cached in a private field on
 * first call, so later calls ignore the Context passed in. In WORK mode the ids and URLs come from
 * the production resources. In TEST and AUTO modes the ids are fixed and the test URLs are used.
 */
package ru.jalnezo.simedpatientcommon

import android.content.Context

object DataPathDefault {
    const val WORK = 1
    const val TEST = 2
    const val AUTO = 3

    /**
     * A value of -1, or an empty string for the URLs, means not loaded yet. A resource that itself
     * holds -1 is therefore read again on every call.
     */
    private var clinicId = -1
    private var branchId = -1
    private var serverUrl = ""
    private var serverAuthorizationUrl = ""
    private var isDebug = -1

    @JvmStatic
    fun getIsDebug(context: Context): Int {
        // The resource is parsed with toInt, so a non-numeric value throws NumberFormatException.
        if (isDebug == -1) {
            isDebug = context.resources.getString(R.string.work_mode).toInt()
        }
        return isDebug
    }

    /**
     * Clinic id lookup: WORK parses the given resource, TEST and AUTO return 1, and any other mode
     * throws.
     */
    private fun readIsDebug(context: Context, resourcesString: Int): Int {
        return when (getIsDebug(context)) {
            WORK -> context.resources.getString(resourcesString).toInt()
            TEST, AUTO -> 1
            else -> throw RuntimeException("Work mode not found " + getIsDebug(context))
        }
    }

    /**
     * Same as readIsDebug, but TEST and AUTO return branch id 0.
     */
    private fun readBranchIsDebug(context: Context, resourcesString: Int): Int {
        return when (getIsDebug(context)) {
            WORK -> context.resources.getString(resourcesString).toInt()
            TEST, AUTO -> 0
            else -> throw RuntimeException("Work mode not found " + getIsDebug(context))
        }
    }

    @JvmStatic
    fun clinicIdLoadFromXml(context: Context): Int {
        if (clinicId == -1) {
            clinicId = readIsDebug(context, R.string.clinic_identificator)
        }
        return clinicId
    }

    @JvmStatic
    fun branchIdLoadFromXml(context: Context): Int {
        if (branchId == -1) {
            branchId = readBranchIsDebug(context, R.string.branch_identificator)
        }
        return branchId
    }

    @JvmStatic
    fun getServerUrl(context: Context): String {
        if (serverUrl.isEmpty()) {
            // A mode other than WORK, TEST or AUTO leaves the URL empty, so the lookup runs again
            // on the next call.
            when (getIsDebug(context)) {
                WORK -> serverUrl = context.getString(R.string.server_url)
                TEST, AUTO -> serverUrl = context.getString(R.string.server_url_for_test)
            }
        }
        return serverUrl
    }

    @JvmStatic
    fun getServerAuthorizationUrl(context: Context): String {
        if (serverAuthorizationUrl.isEmpty()) {
            when (getIsDebug(context)) {
                WORK -> serverAuthorizationUrl = context.getString(R.string.server_authorization_url)
                TEST, AUTO -> serverAuthorizationUrl =
                    context.getString(R.string.server_authorization_url_for_test)

            }
        }
        return serverAuthorizationUrl
    }
}
