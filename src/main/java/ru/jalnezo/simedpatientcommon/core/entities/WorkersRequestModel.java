package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Request of the specialists of a clinic's branch.
 */
public class WorkersRequestModel {
    public int medorgId;
    public int branchId;
}
