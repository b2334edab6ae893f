package ru.jalnezo.simedpatientcommon.core;

/**
 * Callbacks of a background operation: start, work in the background, result, cancel, error.
 */
public interface OnAsynchronousProcessingChangesListener<T> {
    void onPreExecute();

    void doInBackground();

    void onPostExecute(T result);

    void onCancelled();

    void onError(Exception ex);
}
