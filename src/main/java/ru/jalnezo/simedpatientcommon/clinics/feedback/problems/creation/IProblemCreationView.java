/*
 * Callbacks the creation presenter uses to drive the form: switch the loading state on and off,
 * report the created problem, and fill in the category choices.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.creation;

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.CreateProblemResponseModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;

/**
 * Форма нового обращения для ProblemCreationPresenter.
 */
public interface IProblemCreationView {
    void showLoading();

    void hideLoading();

    void onSuccessfulMessageSending(CreateProblemResponseModel model);

    void setProblemCategoriesView(ProblemCategory[] categories);
}
