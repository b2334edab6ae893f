package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.jalnezo.simedpatientcommon.IMainActivity;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;

/**
 * Шаг записи на приём. Хозяин-активность, если умеет, становится слушателем цепочки
 * (IRecordChainListener) и главным экраном (IMainActivity); завершённый шаг сообщает о себе через
 * onRecordChainSuccess.
 */
public abstract class BaseRecordFragment extends BaseFragment implements IRecordChainListener {
    protected IRecordChainListener mRecordChainListener;
    protected IMainActivity mMainActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IRecordChainListener)
            mRecordChainListener = (IRecordChainListener) context;
        if (context instanceof IMainActivity)
            mMainActivity = (IMainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRecordChainListener = null;
        mMainActivity = null;
    }

    @Override
    public void onRecordChainSuccess(String tag) {
        if (mRecordChainListener != null)
            mRecordChainListener.onRecordChainSuccess(tag);
    }

    /** Назад — как системная кнопка «Назад» (хозяин снимает выбор оставляемого шага). */
    public void onBackPressed() {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }
}
