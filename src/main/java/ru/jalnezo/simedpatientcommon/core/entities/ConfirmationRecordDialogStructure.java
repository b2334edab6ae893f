package ru.jalnezo.simedpatientcommon.core.entities;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.reception.DialogStep;

/**
 * Steps of the visit confirmation dialog (setting ConfirmationRecordDialogStructure, JSON).
 */
public class ConfirmationRecordDialogStructure {
    public List<DialogStep> steps;
}
