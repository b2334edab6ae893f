package ru.jalnezo.simedpatientcommon.clinics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

/**
 * Список филиалов всех клиник из локальной базы с фильтрами по группе и городу.
 * Группа MY — только клиники, где пациент авторизован; любая другая (ALL) — все.
 */
public class ClinicsPresenter {
    public static final String ALL_TOWNS = "Все города";
    public static final String GROUP_MY = "MY";

    private final IBaseClinicsView.ICommonClinicsView view;
    private final Context context;
    private String group = "ALL";
    private String town = ALL_TOWNS;
    private List<BranchDataModel> shownBranches = new ArrayList<>();
    private List<String> towns = new ArrayList<>();

    public ClinicsPresenter(IBaseClinicsView.ICommonClinicsView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /** Город на позиции списка городов; вне списка — все города. */
    public String getTownAt(int position) {
        if (position < 0 || position >= towns.size()) {
            return ALL_TOWNS;
        }
        return towns.get(position);
    }

    /** Филиал на позиции показанного списка или null. */
    public BranchDataModel getBranchAt(int position) {
        if (position < 0 || position >= shownBranches.size()) {
            return null;
        }
        return shownBranches.get(position);
    }

    public void updateRVData(String group, String town) {
        this.group = group == null ? "ALL" : group;
        this.town = town == null ? ALL_TOWNS : town;
        updateRVData();
    }

    /** Перечитывает филиалы из базы с текущими фильтрами и отдаёт их представлению. */
    public void updateRVData() {
        List<BranchDataModel> result = new ArrayList<>();
        for (BranchDataModel branch : new DBHelper(context).ReadAllBranches()) {
            if (GROUP_MY.equals(group) && !branch.isAuthorized) {
                continue;
            }
            if (!ALL_TOWNS.equals(town) && !town.equalsIgnoreCase(branch.town)) {
                continue;
            }
            result.add(branch);
        }
        shownBranches = result;
        view.setRVData(result);
    }

    /** Города всех филиалов по алфавиту, первым — «Все города». */
    public void UpdateSpinner() {
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (BranchDataModel branch : new DBHelper(context).ReadAllBranches()) {
            if (!StringHelper.IsNullOrWhiteSpace(branch.town)) {
                names.add(branch.town);
            }
        }
        towns = new ArrayList<>();
        towns.add(ALL_TOWNS);
        towns.addAll(names);
        view.setTowns(towns);
    }
}
