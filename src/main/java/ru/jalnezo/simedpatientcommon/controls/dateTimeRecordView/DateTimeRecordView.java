/*
 * Shows a one-week row of date chips, with arrows that page the week seven days at a time, and a
 * second row of time chips for the chosen date. Free dates come from setFreeDates or
 * updateFreeDates and decide which date chips are enabled. Picking a date stores it as a short
 * formatted string and notifies the date listener; times then arrive through setTimes or
 * updateTimes. The chosen times are kept in a map keyed by start time and reported to the time
 * listener after each rebuild or click. When the selected doctor in the shared
 * ReceptionRecordViewModel records without time, an administrator message replaces the time chips.
 */
package ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.AllBranches;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerFreeDayHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;

public class DateTimeRecordView extends LinearLayout implements  IDateTimeRecordView {
    private final Context mContext;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    private ChipGroup mChipGroupDate;
    private ChipGroup mChipGroupTime;
    private ProgressBar mPbDate;
    private ProgressBar mPbTime;
    /**
     * Start of the visible week; all seven date chips are derived from it. setStartDate moves it
     * back to a Monday, but the arrows and the constructor do not realign it.
     */
    private DateTimeHelper mFirstDate;
    private List<String> mFreeDates;
    /**
     * Selection as a short formatted date string, compared by equals with mFreeDates and with each
     * chip's date; null means nothing is chosen.
     */
    private String mSelectedFreeDate;
    /**
     * Position of mSelectedFreeDate in mFreeDates, or -1 when it is not listed; updateDatesView
     * clears the times whenever this is negative.
     */
    private int mSelectedFreeDateIndex;
    private List<DateTimeReceptionRecordCell> mTimes;
    /**
     * Keyed by time_start, so a later cell with the same start time replaces an earlier one;
     * timeIsSelected also requires the cell's date to equal the selected date before a chip shows
     * as checked.
     */
    private Map<String, DateTimeReceptionRecordCell> mSelectedTimes;
    /**
     * False means a click on a time clears every other chosen time; true lets clicks add to the
     * map.
     */
    private boolean mMultiSelectionTime = false;
    private TextView tvFreeDay;
    private TextView tvTime;
    /**
     * Taken from the store of the context, so it holds the selected doctor and branch that other
     * parts of the screen read as well.
     */
    ReceptionRecordViewModel receptionRecordViewModel ;

    public DateTimeRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Needs a context that is a ViewModelStoreOwner, or the cast throws ClassCastException; it
        // must run before updateDatesView, whose path into updateTimesView reads the selected
        // doctor without a null check.
        receptionRecordViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(ReceptionRecordViewModel.class);
        mFirstDate = new DateTimeHelper();
        initContentView();
        // First render: with mFreeDates still null every date chip is disabled, and with no
        // selection mTimes and mSelectedTimes are created empty, so setSelectedTimeList can rely
        // on the map after construction.
        updateDatesView();
    }

    public interface OnTimeSelectionChanged{
        void onTimeSelection(List<DateTimeReceptionRecordCell> dateTimeReceptionRecordCells);
    }
    public interface OnDateSelectionChanged{
        void onDateSelection(String date );
    }

    public interface OnDateWithoutTimeChanged{
        void onDateWithoutTime(String date );
    }

    private OnTimeSelectionChanged onTimeSelectionChangedListener;
    private OnDateSelectionChanged onDateSelectionChangedListener;

    private OnDateWithoutTimeChanged onDateWithoutTimeChangedListener;

    /**
     * A null date shows the free-day text and hides the time frame; otherwise the week moves to
     * the Monday on or before the date, so a Wednesday walks back two days and a Monday stays as
     * it is.
     */
    public void setStartDate(Date date){
        if (tvFreeDay == null) tvFreeDay = findViewById(R.id.tv_frame_free_date);
        if (tvTime == null) tvTime = findViewById(R.id.tv_frame_time);


        if (date != null) {
            tvFreeDay.setVisibility(GONE);
            tvTime.setVisibility(VISIBLE);
            DateTimeHelper mFirstDate = new DateTimeHelper();
            mFirstDate.getCalendar().setTime(date);
            while (mFirstDate.getCalendar().get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
                mFirstDate.getCalendar().add(Calendar.DAY_OF_MONTH, -1);
            this.mFirstDate = mFirstDate;
            updateDatesView();
        } else {
            tvTime.setVisibility(GONE);
            tvFreeDay.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike updateFreeDates, this drops the current selection, so the rebuild finds no chosen
     * date and clears the times.
     */
    public void setFreeDates(List<String> freeDates) {
        this.mFreeDates = freeDates;
        mSelectedFreeDate = null;
        mSelectedFreeDateIndex = -1;
        updateDatesView();
    }

    /**
     * Rebuilds the time chips and reports the current selection again, just as updateTimes does.
     */
    public void setTimes(List<DateTimeReceptionRecordCell> times) {
        this.mTimes = times;
        updateTimesView();
    }

    /**
     * Only clicks made afterwards use the new mode; times already in the map are kept.
     */
    public void setMultiselectionTime(boolean multiselect) {
        mMultiSelectionTime = multiselect;
    }

    public void setOnDateSelectionChangedListener(OnDateSelectionChanged listener) {
        onDateSelectionChangedListener = listener;
    }

    public void setOnDateWithoutTimeChangedListener(OnDateWithoutTimeChanged listener) {
        onDateWithoutTimeChangedListener = listener;
    }

    public void setOnWorkerFreeDayListener() {
    }

    public void setOnTimeSelectionChangedListener(OnTimeSelectionChanged listener) {
        onTimeSelectionChangedListener = listener;
    }

    @Override
    public void updateFreeDates(List<String> freeDates) {
        this.mFreeDates = freeDates;
        updateDatesView();
    }
    @Override
    public void updateTimes(List<DateTimeReceptionRecordCell> times) {
        this.mTimes = times;
        updateTimesView();
    }

    @Override
    public void datesLoadingStateChanged(boolean isProcessing) {
        if (isProcessing){
            mPbDate.setVisibility(VISIBLE);
            mChipGroupDate.setVisibility(INVISIBLE);
            timesLoadingStateChanged(isProcessing);

        } else{
            mPbDate.setVisibility(INVISIBLE);
            mChipGroupDate.setVisibility(VISIBLE);
        }
    }

    @Override
    public void timesLoadingStateChanged(boolean isProcessing) {
        // For a doctor who records without time, both the progress bar and the time chips stay
        // hidden whatever isProcessing is; each link of the chain is checked because the LiveData
        // value may not be set yet.
        if (receptionRecordViewModel != null
                && receptionRecordViewModel.getSelectedDoctor() != null
                && receptionRecordViewModel.getSelectedDoctor().getValue() != null
                && receptionRecordViewModel.getSelectedDoctor().getValue().recordWithoutTime) {
            mPbTime.setVisibility(INVISIBLE);
            mChipGroupTime.setVisibility(INVISIBLE);
        } else {
            if (isProcessing) {
                mPbTime.setVisibility(VISIBLE);
                mChipGroupTime.setVisibility(INVISIBLE);
            } else {
                mPbTime.setVisibility(INVISIBLE);
                mChipGroupTime.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Inflates the layout into this view itself, so findViewById below searches its children; both
     * arrows share one listener that tells them apart by id.
     */
    private void initContentView(){
        inflate(mContext, R.layout.view_date_time_record, this);
        mIvLeft = findViewById(R.id.iv_left);
        mIvRight = findViewById(R.id.iv_right);
        mChipGroupDate = findViewById(R.id.chipGroup_date);
        mChipGroupTime = findViewById(R.id.chipGroup_time);
        mPbDate = findViewById(R.id.pb_date);
        mPbTime = findViewById(R.id.pb_time);
        tvFreeDay = findViewById(R.id.tv_frame_free_date);
        tvTime = findViewById(R.id.tv_frame_time);
        mChipGroupDate.removeAllViews();
        mChipGroupTime.removeAllViews();
        mIvLeft.setOnClickListener(onDateNavicationClickListener);
        mIvRight.setOnClickListener(onDateNavicationClickListener);
        // Starts with the date and time chips shown and both progress bars hidden.
        datesLoadingStateChanged(false);
        timesLoadingStateChanged(false);
    }

    /**
     * Reads the first working day of the first worker in the response and shows it as dd.MM.yyyy;
     * a null response, empty lists or any other exception in that path falls back to the
     * no-appointment message.
     */
    OnAsynchronousProcessingChangesListener<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse> onWorkerFreeDay = new OnSimpleProcessingChangesListener<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse>() {
        @Override
        public void onPostExecute(WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse response) {
            super.onPostExecute(response);
            try {
                Date dateTimeRecord = response.WorkerWorkingDaysList.get(0).WorkingDayList.get(0).FreeDay;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                tvFreeDay.setText("Ближайшая запись на прием " + simpleDateFormat.format(dateTimeRecord));
            } catch (Exception e) {
                tvFreeDay.setText("Записи на ближайшее время нет");
            }
        }
        @Override
        public void onError(Exception e) {
            super.onError(e);
        }
    };

    /**
     * Moves the week by seven days in either direction without touching the selected date; if that
     * date leaves the visible week, updateDatesView clears the times.
     */
    View.OnClickListener onDateNavicationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_left){
                mFirstDate = previousFirstDate();
                updateDatesView();
            } else if (view.getId() == R.id.iv_right){
                mFirstDate = nextFirstDate();
                updateDatesView();
            }
        }
    };

    /**
     * Scans the whole list, so if a date appears twice the last match sets the index; a date not
     * in the list clears both the index and the string.
     */
    private void setSelectedFreeDate(String dateShort){
        boolean found = false;
        for (int i = 0; i < mFreeDates.size(); i++) {
            if (mFreeDates.get(i).equals(dateShort)){
                setSelectedFreeDateIndex(i);
                mSelectedFreeDate = mFreeDates.get(i);
                found = true;
            }
        }
        if (!found){
            mSelectedFreeDateIndex = -1;
            mSelectedFreeDate = null;
        }
    }

    //Выбор даты без валидации
    public void setSelectedDateWithoutValidation(String selectedDate){
        this.mSelectedFreeDate = selectedDate;
        //Двигать первую дату в календаре пока не дойдем до выделенной, а также не до 100й итерации
        for (int i = 0; i < 100 && !shiftFirstDateAtSelectedDate(); i ++) {
            Log.d("DataTimteRecordView", "setSelectedDate0");
        }
        updateDatesView();
    }

    /**
     * Replaces the whole selection; cells sharing a time_start collapse into the last one, and a
     * null list just clears it.
     */
    public void setSelectedTimeList(List<DateTimeReceptionRecordCell> selectedTimeList){
        mSelectedTimes.clear();
        if (selectedTimeList != null){
            for (DateTimeReceptionRecordCell time: selectedTimeList) {
                mSelectedTimes.put(time.time_start, time);
            }
        }
        updateTimesView();
    }

    /**
     * Recomputes the index after the free dates change; unlike setSelectedFreeDate it keeps the
     * string when it is not found, so the chip can stay checked while the index is -1.
     */
    private void updateSelectedFreeDateIndex(){
        if (mFreeDates == null){
            mFreeDates = new ArrayList<>();
        }
        boolean found = false;
        for (int i = 0; i < mFreeDates.size(); i++) {
            if (mFreeDates.get(i).equals(mSelectedFreeDate)){
                setSelectedFreeDateIndex(i);
                found = true;
            }
        }
        if (!found){
            mSelectedFreeDateIndex = -1;
        }
    }

    private void setSelectedFreeDateIndex(int selectedFreeDateIndex) {
        // Only the upper bound is checked; both callers pass an index taken from a loop over
        // mFreeDates.
        if (mFreeDates.size() > selectedFreeDateIndex) {
            this.mSelectedFreeDateIndex = selectedFreeDateIndex;
            this.mSelectedFreeDate = mFreeDates.get(selectedFreeDateIndex);
        } else {
            this.mSelectedFreeDateIndex = -1;
            this.mSelectedFreeDate = null;
        }
    }

    /**
     * True only when one of the seven visible dates formats to the selected string; a null
     * selection always gives false.
     */
    private boolean selectedDateIsInCalendar(){
        boolean result = false;
        ArrayList<DateTimeReceptionRecordStruct> calendarDates = getCalendarDateList();
        for (DateTimeReceptionRecordStruct date:calendarDates) {
            if (date.dateTimeHelper.getShortFormattedDate().equals(mSelectedFreeDate))
                result = true;
        }
        return result;
    }

    /**
     * One week forward from the current start; the date chips change only once the result is
     * stored in mFirstDate and updateDatesView runs.
     */
    private DateTimeHelper nextFirstDate(){
        return mFirstDate.addDays(7);
    }

    /**
     * One week back, used by the left arrow and by shiftFirstDateAtSelectedDate.
     */
    private DateTimeHelper previousFirstDate(){
        return mFirstDate.addDays(- 7);
    }

    //Сдвигает первую дату на неделю к выбранной; true, если выбранная дата уже в текущей неделе
    private boolean shiftFirstDateAtSelectedDate() {
        // Parce reads the stored string into a helper so it can be compared with week starts
        // through CompareDate.
        DateTimeHelper selectedDate = new DateTimeHelper();
        selectedDate.Parce(mSelectedFreeDate);
        if (selectedDateIsInCalendar())
            return true;
        else {
            // Steps forward when CompareDate of next week's start against the selected date is at
            // most zero, then steps back when the current start compares above zero; if neither
            // holds, the week stays and the caller keeps looping.
            if (nextFirstDate().CompareDate(selectedDate) <= 0 ){
                mFirstDate = nextFirstDate();
            }
            if (mFirstDate.CompareDate(selectedDate) > 0 ){
                mFirstDate = previousFirstDate();
            }
            return false;
        }
    }

    /**
     * Rebuilds all seven date chips. Each chip gets its check listener before it may be checked,
     * so checking the selected date here also turns its text white. Selection is kept single by
     * the click handler, not by the ChipGroup.
     */
    private void updateDatesView(){
        ArrayList<DateTimeReceptionRecordStruct> calendarDates = getCalendarDateList();
        mChipGroupDate.removeAllViews();
        for (DateTimeReceptionRecordStruct date:calendarDates) {
            Chip chip = createNewDateChip(date);
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Chip tempChip = (Chip)buttonView;
                    updateChipTextColor(tempChip, isChecked);
                    // Unchecking a date drops the selection and empties the times, which also
                    // clears the chosen times and reports an empty list.
                    if (!isChecked){
                        mSelectedFreeDate = null;
                        mTimes.clear();
                        updateTimesView();
                    }
                }
            });
            if (date.dateTimeHelper.getShortFormattedDate().equals(mSelectedFreeDate)){
                chip.setChecked(true);
                // Fires on every rebuild while the selected date is visible, including after
                // paging or updateFreeDates, not only on a user click.
                if (onDateSelectionChangedListener != null){
                    onDateSelectionChangedListener.onDateSelection(mSelectedFreeDate);
                }
            }
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Other checked chips are unchecked first; each uncheck runs its listener,
                    // which clears mSelectedFreeDate, so the new selection must be stored after
                    // this loop or it would be wiped.
                    if (((Chip)v).isChecked()) {
                        for (int i = 0; i < mChipGroupDate.getChildCount(); i++) {
                            Chip t = (Chip) mChipGroupDate.getChildAt(i);
                            if (t.isChecked()) {
                                // Tags are compared by reference; each chip holds its own struct,
                                // so only the clicked chip matches.
                                if (t.getTag() != ((Chip) v).getTag()) {
                                    t.setChecked(false);
                                }
                            }
                        }
                        setSelectedFreeDate(((DateTimeReceptionRecordStruct)v.getTag()).dateTimeHelper.getShortFormattedDate());
                        if (onDateSelectionChangedListener != null){
                            onDateSelectionChangedListener.onDateSelection(mSelectedFreeDate);
                        }
                    }
                }
            });
            mChipGroupDate.addView(chip);
        }
        // Once the chips are built, times are cleared if the selection is not in the free list or
        // not in the visible week; mTimes is created here if a date change comes before any times.
        updateSelectedFreeDateIndex();
        if (mSelectedFreeDateIndex < 0 || !selectedDateIsInCalendar()){
            if (mTimes == null){
                mTimes = new ArrayList<>();
            }
            mTimes.clear();
            updateTimesView();
        }
    }

    private void updateChipTextColor(Chip chip, boolean isChecked){
        // White text on checked chips, dark text otherwise; setChipStyle sets a grey text for
        // chips that are not free.
        if (isChecked){
            chip.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            chip.setTextColor(getResources().getColor(R.color.colorBlackText));
        }
    }

    private boolean timeIsSelected(DateTimeReceptionRecordCell dateTimeReceptionRecordCell){
        boolean result = false;
        // A cell with no date can never show as selected.
        if (dateTimeReceptionRecordCell == null || TextUtils.isEmpty(dateTimeReceptionRecordCell.date)){
            return false;
        }
        if (mSelectedTimes == null){
            mSelectedTimes = new HashMap<>();
        }
        // Matches on the date string and the start time together, so a time chosen on another day
        // is not shown checked here.
        if (dateTimeReceptionRecordCell.date.equals(mSelectedFreeDate)){
            if (mSelectedTimes.containsKey(dateTimeReceptionRecordCell.time_start)){
                result = true;
            }
        }
        return result;
    }

    private void initializationTimesView(){
        // Очищает список кнопок времени, при пустом списке сбрасывает выбор
        mChipGroupTime.removeAllViews();
        if (mTimes == null){
            mTimes = new ArrayList<>();
        }
        // An empty time list also empties the selection and tells the listener at once.
        if (mTimes.size() == 0){
            if (mSelectedTimes == null) {
                mSelectedTimes = new HashMap<>();
            }
            mSelectedTimes.clear();
            callbackOnTimeSelectionChanged();
        }
    }


    /**
     * Used instead of time chips when the doctor records without time; it shows the administrator
     * message, hides the progress, and passes the selected date, which may be null, to its
     * listener.
     */
    private void dateNoTime(){
        if (tvTime == null) {
            tvTime = findViewById(R.id.tv_frame_time);
        }
        if (mPbTime == null) mPbTime = findViewById(R.id.pb_time);
        tvTime.setText("Для согласования времени приема с Вами свяжется администратор медицинского центра");
        mPbTime.setVisibility(INVISIBLE);
        if (onDateWithoutTimeChangedListener != null) {
            onDateWithoutTimeChangedListener.onDateWithoutTime(mSelectedFreeDate);
        }
    }

    //Перестраивает кнопки выбора времени
    private void updateTimesView(){
        // Always clears the old chips first, so the without-time path leaves the time row empty.
        initializationTimesView();
        if (receptionRecordViewModel.getSelectedDoctor().getValue() != null && receptionRecordViewModel.getSelectedDoctor().getValue().recordWithoutTime) {
            dateNoTime();
            return;
        }
        // mTimes is non-null here because initializationTimesView creates it.
        for (DateTimeReceptionRecordCell dateTimeReceptionRecordCell: mTimes) {
            Chip chip = createNewTimeChip(dateTimeReceptionRecordCell);//Подготавливает кнопку времени
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Chip tempChip = (Chip)buttonView;
                    updateChipTextColor(tempChip, isChecked);
                }
            });
            // Checked after the check listener is attached, so a chosen time gets its white text.
            if (timeIsSelected(dateTimeReceptionRecordCell))
                chip.setChecked(true);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedTimes == null)
                        mSelectedTimes = new HashMap<>();

                    Chip c = (Chip)v;
                    if (c.getTag() instanceof DateTimeReceptionRecordCell) {
                        // Reads the cell back from the chip's tag; it is the same chip as v
                        // because the listener belongs to it.
                        DateTimeReceptionRecordCell tag = (DateTimeReceptionRecordCell) chip.getTag();
                        if (c.isChecked()) {
                            if (mMultiSelectionTime) {
                                if (!mSelectedTimes.containsKey(tag.time_start)) {
                                    mSelectedTimes.put(tag.time_start, tag);
                                }
                            } else {
                                // Single mode keeps exactly one entry: the map is cleared, then
                                // the clicked cell is added.
                                mSelectedTimes.clear();
                                mSelectedTimes.put(tag.time_start, tag);

                                Chip t;
                                for (int i = 0; i < mChipGroupTime.getChildCount(); i++) {
                                    t = (Chip) mChipGroupTime.getChildAt(i);
                                    if (t.isChecked()) {
                                        //TODO проверить
                                        receptionRecordViewModel.setBranchId(dateTimeReceptionRecordCell.branch_id);
                                        receptionRecordViewModel.setSelectedBranch(AllBranches.getModelOnId(dateTimeReceptionRecordCell.branch_id));
                                        if (t.getTag() != c.getTag()) {
                                            t.setChecked(false);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Unchecking removes that start time from the map; in multi mode the
                            // other times stay.
                            if (mSelectedTimes.containsKey(tag.time_start)) {
                                mSelectedTimes.remove(tag.time_start);
                            }
                        }
                    }
                    // Reports after every click, including clicks on chips whose tag is not a
                    // cell.
                    callbackOnTimeSelectionChanged();
                }
            });
            mChipGroupTime.addView(chip);
        }
        // Reports once more after a rebuild, even when the selection did not change.
        callbackOnTimeSelectionChanged();
    }

    // Передаёт слушателю выбранное свободное время
    private void callbackOnTimeSelectionChanged(){
        // Only entries whose free flag is true are reported; cells chosen on other dates are
        // included too, and the order follows the HashMap, not the time of day.
        List<DateTimeReceptionRecordCell> list = new ArrayList<>();
        for (Map.Entry<String, DateTimeReceptionRecordCell> entry :mSelectedTimes.entrySet()){
            if (entry.getValue().free) {
                list.add(entry.getValue());
            }
        }

        // The listener receives a new list on every call.
        if (onTimeSelectionChangedListener != null) {
            onTimeSelectionChangedListener.onTimeSelection(list);
        }
    }

    // Функция для создания кнопки времени с данными и стилем
    private Chip createNewTimeChip(DateTimeReceptionRecordCell dateTimeReceptionRecordCell){
        // The cell is stored as the tag so the click handler can read it back; free must be
        // non-null because it is unboxed into the style flag.
        Chip result = new Chip(mContext);
        result.setText(dateTimeReceptionRecordCell.time_start);
        result.setTag(dateTimeReceptionRecordCell);
        setChipStyle(result, dateTimeReceptionRecordCell.free );
        return result;
    }

    //Функция инициализации вида кнопки
    private Chip setChipStyle(Chip result, boolean dateTimeReceptionRecordCell) {
        // A free slot gives a raised, enabled, checkable chip; any other gives a flat, disabled,
        // grey one that can't be checked.
        if (dateTimeReceptionRecordCell) {
            result.setCheckable(true);
            result.setTextColor(getResources().getColor(R.color.colorBlackText));
            result.setEnabled(true);
            result.setElevation(3);
        } else {
            result.setCheckable(false);
            result.setEnabled(false);
            result.setTextColor(getResources().getColor(R.color.colorLine));
            result.setElevation(0);
        }
        // Weight 1 with wrap-content size; the check icon is hidden so only color shows the state.
        result.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1F));
        result.setCheckedIconVisible(false);
        ShapeAppearanceModel shapeAppearanceModel = result.getShapeAppearanceModel();
        // Corner radius is a fixed 5 whatever the chip bounds are.
        shapeAppearanceModel = shapeAppearanceModel.withCornerSize(new CornerSize() {
            @Override
            public float getCornerSize(RectF bounds) {
                return 5;
            }
        });
        result.setShapeAppearanceModel(shapeAppearanceModel);
        result.setChipBackgroundColorResource(R.color.chip_background_colors);
        return result;
    }

    // Функция для создания кнопки с датой, днем недели
    private Chip createNewDateChip(DateTimeReceptionRecordStruct dateTimeReceptionRecordStruct){
        // The tag holds the struct, so the click handler gets the date without parsing the chip
        // text.
        Chip result = new Chip(mContext);
        result.setTag(dateTimeReceptionRecordStruct);
        // The label comes from getWeeklyDate; the chip is enabled only when that date is in
        // mFreeDates.
        String weekDate = dateTimeReceptionRecordStruct.dateTimeHelper.getWeeklyDate();
        result.setText(weekDate);
        setChipStyle(result, dateTimeReceptionRecordStruct.isFree);
        return result;
    }

    private ArrayList<DateTimeReceptionRecordStruct> getCalendarDateList(){
        // The visible week always comes from mFirstDate, so every date method follows the arrows
        // and setStartDate.
        return getWeekDateList(mFirstDate);
    }

    // Функция добавления дней недели и даты
    private ArrayList<DateTimeReceptionRecordStruct> getWeekDateList(DateTimeHelper firstWeekDate){
        // Создаем список из семи дней, начиная с первой даты
        DateTimeHelper date1 = firstWeekDate.addDays(1);
        // Each day is built from the one before it, so the list runs through seven days in a row
        // starting from firstWeekDate.
        DateTimeHelper date2 = date1.addDays(1);
        DateTimeHelper date3 = date2.addDays(1);
        DateTimeHelper date4 = date3.addDays(1);
        DateTimeHelper date5 = date4.addDays(1);
        DateTimeHelper date6 = date5.addDays(1);
        ArrayList<DateTimeReceptionRecordStruct> result =new ArrayList<>();
        // Whether a day is free is fixed when the list is built, so new free dates only show after
        // updateDatesView runs again.
        DateTimeReceptionRecordStruct data0 = new DateTimeReceptionRecordStruct(firstWeekDate, inFreeDates(firstWeekDate));
        DateTimeReceptionRecordStruct data1 = new DateTimeReceptionRecordStruct(date1, inFreeDates(date1));
        DateTimeReceptionRecordStruct data2 = new DateTimeReceptionRecordStruct(date2, inFreeDates(date2));
        DateTimeReceptionRecordStruct data3 = new DateTimeReceptionRecordStruct(date3, inFreeDates(date3));
        DateTimeReceptionRecordStruct data4 = new DateTimeReceptionRecordStruct(date4, inFreeDates(date4));
        DateTimeReceptionRecordStruct data5 = new DateTimeReceptionRecordStruct(date5, inFreeDates(date5));
        DateTimeReceptionRecordStruct data6 = new DateTimeReceptionRecordStruct(date6, inFreeDates(date6));
        result.add(data0);
        result.add(data1);
        result.add(data2);
        result.add(data3);
        result.add(data4);
        result.add(data5);
        result.add(data6);
        return result;
    }

    //Проверяет, есть ли дата среди свободных
    private boolean inFreeDates(DateTimeHelper date){
        // A null list means no date is free; matching compares short formatted strings, so both
        // sides must use the same format.
        boolean result = false;
        if (mFreeDates != null) {
            for (String t: mFreeDates) {
                if (t.equals(date.getShortFormattedDate())) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * One visible day plus whether it was free when built; it is an inner class, so each instance
     * refers to this view.
     */
    public class DateTimeReceptionRecordStruct {
        public DateTimeHelper dateTimeHelper;
        public boolean isFree;
        public DateTimeReceptionRecordStruct(DateTimeHelper dateTime, boolean isFree){
            this.dateTimeHelper = dateTime;
            this.isFree = isFree;
        }
    }

    /**
     * One time slot. time_start is both the chip text and the selection key, date must match the
     * short format of the selected date, and branch_id sets the view model's branch when the slot
     * is picked.
     */
    public static class DateTimeReceptionRecordCell{
        public String time_start;
        public String time_end;
        public String date;
        public Boolean free;

        public int branch_id;
    }
}
