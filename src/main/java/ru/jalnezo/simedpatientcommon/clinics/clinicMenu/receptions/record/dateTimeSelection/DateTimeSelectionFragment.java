/*
 * Drives one step of a reception-record chain in which the user picks a date and time slot. initUI
 * takes the ReceptionRecordViewModel shared through the activity and wires the DateTimeRecordView
 * callbacks, and initData starts two loads from the ids earlier steps stored there: one marks free
 * dates from today to a year ahead, the other sets the view's start date. Choosing a date starts a
 * one-day times load, whose result fills the view and reapplies any saved time selection. Next is
 * visible only while a non-blank date and a non-empty time list are held, and pressing it writes
 * both back to the view model before reporting success up the chain.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.dateTimeSelection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.BaseRecordFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerFreeDayHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView.DateTimeRecordView;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

public class DateTimeSelectionFragment extends BaseRecordFragment {

    private static final String TAG = "DateTimeSelectionFr";

    private TextView mTvBack;
    private DateTimeRecordView mDateTimeRecordView;
    private Button mBtnNext;
    /**
     * Date string exactly as reported by DateTimeRecordView; it is sent unchanged to the times
     * loader and stored in the view model on Next.
     */
    private String mSelectedDate;
    /**
     * Current time selection; an empty list means nothing is chosen and Next stays hidden.
     */
    private List<DateTimeRecordView.DateTimeReceptionRecordCell> mSelectedTimeList;
    private ReceptionRecordViewModel receptionRecordViewModel;

    /**
     * Four-digit year, month and day joined by hyphens, used to build the request range; it uses
     * the default locale and time zone.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_date_time_selection;
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    protected void initUI(View view){
        // Scoped to the activity so the ids chosen in earlier steps of the chain are read from the
        // same instance; initData also relies on this field being set here.
        receptionRecordViewModel = new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class);

        mTvBack = view.findViewById(R.id.tv_back);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDateTimeRecordView = view.findViewById(R.id.dateTimeRecordView);
        // Both areas show loading until their loaders report back through onDateLoading or
        // onTimeLoadingListener.
        mDateTimeRecordView.datesLoadingStateChanged(true);
        mDateTimeRecordView.timesLoadingStateChanged(true);
        mBtnNext = view.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(onNextBtnClick);
        // Hidden until both a date and at least one time are held.
        mBtnNext.setVisibility(View.INVISIBLE);
        mDateTimeRecordView.setOnDateSelectionChangedListener(new DateTimeRecordView.OnDateSelectionChanged() {
            @Override
            public void onDateSelection(String date_start) {
                // The previous time list is not cleared here, so Next can reappear at once if an
                // earlier non-empty selection is still held.
                mSelectedDate = date_start;
                mBtnNext.setVisibility(View.INVISIBLE);
                if (!StringHelper.IsNullOrWhiteSpace(mSelectedDate) && mSelectedTimeList != null && mSelectedTimeList.size() > 0) {
                    mBtnNext.setVisibility(View.VISIBLE);
                }

                // getValue() is unboxed to int, so any id left unset by earlier steps throws a
                // NullPointerException here.
                int branchId = receptionRecordViewModel.getBranchId().getValue();
                int medorgId = receptionRecordViewModel.getMedorganizationId().getValue();
                int doctorId = receptionRecordViewModel.getDoctorId().getValue();
                int workerId = receptionRecordViewModel.getWorkerId().getValue();
                int receptionKind = receptionRecordViewModel.getReceptionKind();

                ReceptionTimesHTTPLoader.ReceptionTimesRequestModel requestModel =
                        new ReceptionTimesHTTPLoader.ReceptionTimesRequestModel();
                requestModel.branch_id = branchId;
                requestModel.doctor_id = doctorId;
                requestModel.medorg_id = medorgId;
                requestModel.worker_id = workerId;
                requestModel.date_start = date_start;
                // Start and end are the same date, so the request covers a single day.
                requestModel.date_end = date_start;
                requestModel.reception_kind = receptionKind;

                ReceptionTimesHTTPLoader loader = new ReceptionTimesHTTPLoader(getContext(),
                        onTimeLoadingListener, requestModel);
                loader.execute();
            }
        });
        mDateTimeRecordView.setOnTimeSelectionChangedListener(new DateTimeRecordView.OnTimeSelectionChanged() {
            @Override
            public void onTimeSelection(List<DateTimeRecordView.DateTimeReceptionRecordCell> selectedTimeList) {
                // A non-empty list replaces the selection; null or empty resets it to a fresh
                // empty list and hides Next.
                if (selectedTimeList != null && selectedTimeList.size() > 0) {
                    mSelectedTimeList = selectedTimeList;
                    mBtnNext.setVisibility(View.INVISIBLE);
                    if (!StringHelper.IsNullOrWhiteSpace(mSelectedDate) && mSelectedTimeList != null && mSelectedTimeList.size() > 0) {
                        mBtnNext.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    mSelectedTimeList = new ArrayList<>();
                    mBtnNext.setVisibility(View.INVISIBLE);
                }
            }
        });
        mDateTimeRecordView.setOnDateWithoutTimeChangedListener(new DateTimeRecordView.OnDateWithoutTimeChanged() {
            @Override
            public void onDateWithoutTime(String date) {
                mSelectedDate = date;
                mSelectedTimeList = new ArrayList<>();
                if (!StringHelper.IsNullOrWhiteSpace(mSelectedDate) && mSelectedTimeList != null && mSelectedTimeList.size() > 0) {
                    mBtnNext.setVisibility(View.VISIBLE);
                }

                // A date with no time slots becomes one cell with empty start and end times, so
                // the list is non-empty and the date alone can pass the Next check.
                List<DateTimeRecordView.DateTimeReceptionRecordCell> list = new ArrayList<>();
                DateTimeRecordView.DateTimeReceptionRecordCell cell =
                        new DateTimeRecordView.DateTimeReceptionRecordCell();
                cell.date = date;
                cell.time_start = "";
                cell.time_end = "";
                list.add(cell);
                mSelectedTimeList = list;
                if (!StringHelper.IsNullOrWhiteSpace(mSelectedDate)) {
                    mBtnNext.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Handles the single-day times load started from the date callback; its progress and failure
     * only toggle the times loading indicator.
     */
    OnAsynchronousProcessingChangesListener onTimeLoadingListener =
            new OnAsynchronousProcessingChangesListener<List<DateTimeRecordView.DateTimeReceptionRecordCell>>(){
        @Override
        public void doInBackground() {

        }

        @Override
        public void onPreExecute() {
            if (mDateTimeRecordView != null) {
                mDateTimeRecordView.timesLoadingStateChanged(true);
            }
        }

        @Override
        public void onPostExecute(List<DateTimeRecordView.DateTimeReceptionRecordCell> dataArray) {
            // A null result is handed to setTimes as null rather than as an empty list.
            List<DateTimeRecordView.DateTimeReceptionRecordCell> list = null;
            if (dataArray != null)
                list = dataArray;
            mDateTimeRecordView.setTimes(list);
            mDateTimeRecordView.timesLoadingStateChanged(false);

            // Runs after setTimes so the saved selection is applied to the cells that were just
            // loaded.
            restoreTimeState();
        }

        @Override
        public void onCancelled() {
            if (mDateTimeRecordView != null) {
                mDateTimeRecordView.timesLoadingStateChanged(false);
            }
        }
        @Override
        public void onError(Exception ex) {
            if (mDateTimeRecordView != null) {
                mDateTimeRecordView.timesLoadingStateChanged(false);
            }
        }
    };

    View.OnClickListener onNextBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeats the visibility condition, so a click while the state is incomplete does
            // nothing.
            if (!StringHelper.IsNullOrWhiteSpace(mSelectedDate)
                    && mSelectedTimeList != null
                    && mSelectedTimeList.size() > 0) {
                onNextClick();
            }
        }
    };

    /**
     * Reapplies a date saved in the view model by an earlier pass through this step; null or empty
     * dates are skipped, and the date is set without checking it against the free dates.
     */
    private void restoreDateState(){
        if (receptionRecordViewModel != null) {
            if (receptionRecordViewModel.getSelectedReceptionRecordDate() != null
                    && receptionRecordViewModel.getSelectedReceptionRecordDate().getValue() != null){
                if (receptionRecordViewModel.getSelectedReceptionRecordDate().getValue() != null){
                    mSelectedDate = receptionRecordViewModel.getSelectedReceptionRecordDate().getValue();
                    if (!TextUtils.isEmpty(mSelectedDate)) {
                        mDateTimeRecordView.setSelectedDateWithoutValidation(mSelectedDate);
                    }
                }
            }
        }
    }
    /**
     * Passes the saved time list to the view as is, including null when nothing was saved.
     */
    private void restoreTimeState(){
        if (receptionRecordViewModel != null) {
            List<DateTimeRecordView.DateTimeReceptionRecordCell> list =
                    receptionRecordViewModel.getSelectedReceptionRecordTime().getValue();
            mDateTimeRecordView.setSelectedTimeList(list);
        }
    }

    /**
     * Handles the full-range load from initData; its result feeds the free-date set and clears
     * both loading indicators.
     */
    OnAsynchronousProcessingChangesListener onDateLoading =
            new OnAsynchronousProcessingChangesListener<ReceptionTimesHTTPLoader.ReceptionTimesResponseModel>() {
        @Override
        public void doInBackground() {

        }

        @Override
        public void onPreExecute() {
            if (mDateTimeRecordView != null) {
                mDateTimeRecordView.timesLoadingStateChanged(true);
                mDateTimeRecordView.datesLoadingStateChanged(true);
            }
        }

        @Override
        public void onPostExecute(ReceptionTimesHTTPLoader.ReceptionTimesResponseModel dataArray) {
            // dates of the first worker's schedule that have at least one free cell
            Set<String> list = new HashSet<>();
            // Only the first worker's schedule is used; for each schedule day the scan stops at
            // the first free cell. Example: day A with cells busy, free and day B with only busy
            // cells gives just A. The HashSet drops duplicate dates and does not keep their order.
            if (dataArray != null && dataArray.workers.size() > 0) {
                for (ReceptionTimesHTTPLoader.ResponseSchedule schedule : dataArray.workers.get(0).schedule) {
                    for (DateTimeRecordView.DateTimeReceptionRecordCell cell : schedule.cells) {
                        if (cell.free) {
                            list.add(schedule.date);
                            break;
                        }
                    }
                }
            }
            List<String> dates = new ArrayList<>(list);
            if (mDateTimeRecordView != null) {
                mDateTimeRecordView.setFreeDates(dates);
                mDateTimeRecordView.timesLoadingStateChanged(false);
                mDateTimeRecordView.datesLoadingStateChanged(false);

                // Called after setFreeDates so a restored date is selected among the loaded free
                // dates.
                restoreDateState();
            }
        }

        @Override
        public void onCancelled() {
            if (mDateTimeRecordView != null) {
                mDateTimeRecordView.timesLoadingStateChanged(false);
                mDateTimeRecordView.datesLoadingStateChanged(false);
            }
        }
        @Override
        public void onError(Exception ex) {
            if (mDateTimeRecordView != null) {
                mDateTimeRecordView.timesLoadingStateChanged(false);
                mDateTimeRecordView.datesLoadingStateChanged(false);
            }
        }
    };

    /**
     * Stores the selection in the shared view model before the chain advances, so later steps and
     * a return to this step can read it.
     */
    private void onNextClick(){
        receptionRecordViewModel.setSelectedReceptionDate(mSelectedDate);
        receptionRecordViewModel.setSelectedTimeList(mSelectedTimeList);
        this.onRecordChainSuccess(getTag());
    }

    @Override
    protected void initData(View view){
        // Same unboxing as in the date callback: an unset id throws here.
        int branchId = receptionRecordViewModel.getBranchId().getValue();
        int medorgId = receptionRecordViewModel.getMedorganizationId().getValue();
        int doctorId = receptionRecordViewModel.getDoctorId().getValue();
        int workerId = receptionRecordViewModel.getWorkerId().getValue();
        int receptionKind = receptionRecordViewModel.getReceptionKind();

        WorkersHTTPLoader.WORKER selectedWorker = receptionRecordViewModel.getSelectedWorker().getValue();

        ReceptionTimesHTTPLoader.ReceptionTimesRequestModel requestModel =
                new ReceptionTimesHTTPLoader.ReceptionTimesRequestModel();
        requestModel.branch_id = branchId;
        requestModel.doctor_id = doctorId;
        requestModel.medorg_id = medorgId;
        requestModel.worker_id = workerId;
        // Range runs from today to the same day one year later, both formatted with df.
        requestModel.date_start = getDate();
        requestModel.date_end = getEndDate();
        requestModel.reception_kind = receptionKind;
        // Both loaders are started one after the other without waiting, so their callbacks may
        // arrive in either order.
        ReceptionTimesDateHTTPLoader dateLoader = new ReceptionTimesDateHTTPLoader(getContext(),
                onDateLoading, requestModel);
        dateLoader.execute();

        WorkerFreeDayHTTPLoader loader = new WorkerFreeDayHTTPLoader(getContext(),
                onWorkerFreeDay, medorgId, branchId, doctorId, workerId, 0);
        loader.execute();
    }

    /**
     * Formats the current moment with df.
     */
    private String getDate(){
        Date date = new Date();
        return df.format(date);
    }

    // today plus one year
    private String getEndDate(){
        String currDate = getDate();

        // Parsing the formatted date back gives midnight of today; if parsing fails, the calendar
        // keeps the current time and the year is still added.
        Calendar c = Calendar.getInstance();
        Date parsedDate = null;
        try {
            parsedDate = df.parse(currDate);
            c.setTime(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar adds the year leniently; for example, the 29th of February moves to the 28th of
        // February in a non-leap year.
        c.add(Calendar.YEAR, 1);
        return df.format(c.getTime());
    }

    /**
     * Uses the first working day of the first worker in the response as the view's earliest
     * selectable date.
     */
    OnAsynchronousProcessingChangesListener<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse> onWorkerFreeDay =
            new OnSimpleProcessingChangesListener<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse>(){
        @Override
        public void onPostExecute(WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse worker) {
            super.onPostExecute(worker);
            try {
                // A null response, a missing list or an empty list all throw here and fall through
                // to the catch, which clears the start date.
                Date freeDate = worker.WorkerWorkingDaysList.get(0).WorkingDayList.get(0).FreeDay;
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                mDateTimeRecordView.setStartDate(freeDate);
            } catch (Exception ex) {
                mDateTimeRecordView.setStartDate(null);
            }
        }
        @Override
        public void onError(Exception ex) {
            super.onError(ex);
        }
    };

    @Override
    public void onRecordChainSuccess(String tag) {
        // Forwards the tag to the chain listener when one is attached; with no listener the step
        // ends silently.
        if (mRecordChainListener != null) {
            mRecordChainListener.onRecordChainSuccess(tag);
        }
    }
}
