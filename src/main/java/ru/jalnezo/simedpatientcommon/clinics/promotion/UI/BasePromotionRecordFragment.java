/*
 * Base for promotion screens that can start a reception booking. Subclasses set clinic_id and call
 * record with the displayed promotion. If the promotion carries a numeric record object id, the
 * booking goes straight to RecordImpl after a statistics request. Otherwise it stores predefined
 * values in the activity-scoped ReceptionRecordViewModel and opens a user picker followed by
 * doctor selection.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion.UI;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionFragments;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.promotion.RecordImpl;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.Promotion;
import ru.jalnezo.simedpatientcommon.clinics.promotion.request.StatisticPromotion;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.NextFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

public abstract class BasePromotionRecordFragment extends BaseFragment {
    public static final String TAG = "BasePromotionRecordFragment";

    private int objectId;
    /**
     * Set by subclasses in onCreate; both booking paths send it as the clinic id.
     */
    protected int clinic_id;
    IFragmentChangingObserver mListener;
    protected ReceptionRecordViewModel mReceptionViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Branch and reception kind are fixed at 0 here. The values go into the activity-scoped
     * ReceptionRecordViewModel so that the doctor-selection screen opened later, in the same
     * activity, can read them.
     */
    private void startRecordFragment(int promotionId) {
        ReceptionRecordViewModel.PredefinedValues pv = new ReceptionRecordViewModel.PredefinedValues();
        pv.medorgId = clinic_id;
        pv.branchId = 0;
        pv.reception_kind = 0;
        pv.promotionId = promotionId;
        new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class).setPredefinedValues(pv);

        SelectUserFragment f = new SelectUserFragment();
        // Runs after the user is picked. It relies on mListener, which record assigns before
        // calling this method.
        f.setNextFragment(new NextFragment() {
            @Override
            public void startNextFragment() {
                DoctorSelectionFragment fragment = ReceptionFragments.getDoctorSelectionFragment(0);
                mListener.ChangeFragment(fragment, BasePromotionRecordFragment.TAG, true);
            }
        });
        f.show(getActivity().getSupportFragmentManager(), TAG);

    }

    protected void record(Promotion promotion) {
        mReceptionViewModel = new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class);
        // The host activity must implement IFragmentChangingObserver, or this cast throws
        // ClassCastException.
        mListener = (IFragmentChangingObserver) getContext();
        if (!promotion.allowRecord) {
            return;
        }
        String recordObjectId = promotion.recordObjectId;
        // Any failure to parse, such as null or non-numeric text, falls back to the generic
        // booking flow carrying the promotion id. For example, "42" takes the direct path with
        // objectId 42.
        try {
            objectId = Integer.valueOf(recordObjectId);
        } catch (Exception e) {
            startRecordFragment(promotion.id);
            return;
        }

        // The statistics request is sent only on the direct path, before RecordImpl starts the
        // booking.
        StatisticPromotion stat = new StatisticPromotion(getContext());
        stat.startStatisticHttpRecordFromPromotion(getContext(), clinic_id, promotion.id);
        RecordImpl.OutRecord outRecord = RecordImpl.OutRecord.PROMOTION;
        outRecord.objectId = promotion.id;
        RecordImpl recordImpl = new RecordImpl(this, outRecord);
        recordImpl.record(clinic_id, promotion.recordObjectType, objectId);

    }


}
