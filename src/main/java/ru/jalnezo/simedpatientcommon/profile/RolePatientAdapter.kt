/*
 * Turns each "key.role" string from a resource array into parallel key and role lists, so a role
 * and its integer key can be looked up from each other through their shared position.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.content.Context

import ru.jalnezo.simedpatientcommon.R

class RolePatientAdapter(context: Context)  {

    private val listRolePatient: Array<String> = context.resources.getStringArray(R.array.who_new_patient)
    var roleList = ArrayList<String>()
        private set
    private var keyList = ArrayList<Int>()

    init {
        // Each entry has the form "<key>.<role>"
        for (i in listRolePatient.indices) {
            // For example, "2.Son" gives key 2 and role "Son"; an entry with no dot or a
            // non-numeric key throws during construction.
            val role = listRolePatient[i].split(".")
            val key = role[0]
            roleList.add(role[1])
            keyList.add(key.toInt())
        }
    }

    fun getRole(key: Int): String {
        val index = keyList.indexOf(key)
        return roleList[index]
    }

    fun getKeyForIndex(role: String): Int {
        // An unknown role falls back to index 0, which returns the first key.
        val index = roleList.indexOf(role).coerceAtLeast(0)
        return keyList[index]
    }

    fun getKeyForIndex(index: Int): Int {
        return keyList[index]
    }
}
