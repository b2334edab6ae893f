package ru.jalnezo.simedpatientcommon.core.entities;

import java.io.File;

/**
 * State of a document being downloaded and saved.
 */
public class SavingFileState {
    public enum FileState {
        LOADING,
        LOADED,
        SAVED,
        ERROR
    }

    public File file;
    public String fileName;
    public FileState state;
}
