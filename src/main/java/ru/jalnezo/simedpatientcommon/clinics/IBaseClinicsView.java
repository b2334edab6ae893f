package ru.jalnezo.simedpatientcommon.clinics;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;

/**
 * Представления экрана списка клиник для ClinicsPresenter.
 */
public interface IBaseClinicsView {

    /**
     * Список филиалов с фильтром по городу.
     */
    interface ICommonClinicsView {
        /** Города для фильтра; первым идёт ClinicsPresenter.ALL_TOWNS, список изменяемый. */
        void setTowns(List<String> towns);

        /** Филиалы, прошедшие фильтр. */
        void setRVData(List<BranchDataModel> branches);
    }
}
