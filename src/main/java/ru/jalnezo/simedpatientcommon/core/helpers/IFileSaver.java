package ru.jalnezo.simedpatientcommon.core.helpers;

import android.content.Context;

/**
 * Keeps the bytes of a downloaded file somewhere (database, disk).
 */
public interface IFileSaver {
    void save(Context context, byte[] data);
}
