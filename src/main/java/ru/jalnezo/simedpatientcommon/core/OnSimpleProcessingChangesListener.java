package ru.jalnezo.simedpatientcommon.core;

/**
 * Listener with empty callbacks: subclasses override only the ones they need.
 */
public class OnSimpleProcessingChangesListener<T> implements OnAsynchronousProcessingChangesListener<T> {
    @Override
    public void onPreExecute() {
    }

    @Override
    public void doInBackground() {
    }

    @Override
    public void onPostExecute(T result) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onError(Exception ex) {
    }
}
