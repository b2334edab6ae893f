package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

import java.util.List;

/**
 * Обращения пациента (переписка в элементах списка не нужна).
 */
public class ProblemListResponse {
    public List<ProblemInfo> problems;
}
