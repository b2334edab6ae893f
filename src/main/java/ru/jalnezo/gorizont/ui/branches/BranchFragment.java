/*
 * Shows one clinic branch: its text details, a map, a promotion carousel, and buttons for booking,
 * staff and services. The clinic and branch ids come from the stored settings in DataPathDefault,
 * not from the arguments. The click handlers read them again before each move to another screen.
 * The text fields are filled from the local database. Promotions go through the activity-scoped
 * PromotionViewModel: initPromotionRequest loads the list, its listener writes it to LiveData, and
 * the observer rebuilds the adapter and requests each promotion's details. Those details are then
 * written into the shared Promotion objects. getClinic and getBranch give the embedded call button
 * the branch to dial.
 */
package ru.jalnezo.gorizont.ui.branches;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.gorizont.R;
import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.clinics.baseFragments.BaseClinicFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.promotion.PromotionRVAdapterAutoType;
import ru.jalnezo.simedpatientcommon.clinics.promotion.UI.AdvertisingPromotionFragment;
import ru.jalnezo.simedpatientcommon.clinics.promotion.UI.PromotionHistoryFragment;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.GetPromotionsRequest;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.GetPromotionsRequestResponse;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.Promotion;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.PromotionViewModel;
import ru.jalnezo.simedpatientcommon.clinics.promotion.request.PromotionHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.promotion.request.StatisticPromotion;
import ru.jalnezo.simedpatientcommon.clinics.service.ClinicDoctorsFragment;
import ru.jalnezo.simedpatientcommon.clinics.yandexMap.YandexMapFragment;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;
import ru.jalnezo.simedpatientcommon.quicklyIntent.PhoneCallArgument;

/**
 *Класс отвечает за отображение фрагмента с информацией о филиале.
 */
public class BranchFragment extends BaseClinicFragment implements PhoneCallArgument {
    //Поля
    public static final String TAG= "BranchFragment";

    //Кнопка для записи на прием
    private Button mBtnRecord;
    //Кнопка для отображения фрагмента с информацией о работниках
    private Button mBtnWorkers;
    //Кнопка для отображения фрагмента с информацией об услугах
    private Button mBtnServices;
    //Кнопка для отправки пользователя на стартовый фрагмент
    private Button mBtnHome;

    /**
     * Activity-scoped, so the promotion list is shared with any other fragment of the same
     * activity that asks the provider for PromotionViewModel.
     */
    private PromotionViewModel pvm;
    //TextView - имя клиники

    private TextView clinicName;
    //TextView - адрес
    private TextView clinicAddress;
    //TextView - телефон
    private TextView clinicPhone;
    //TextView - режим работы
    private TextView clinicWorkingPeriod;
    //TextView - описание
    private TextView clinicDescription;
    //TextView - email
    private TextView clinicEmail;
    //RecyclerView - акции
    private RecyclerView promotionRecyclerView;

    /**
     * Rebuilt on every change of the promotion list. OnProcessingOne uses the current instance to
     * refresh single items.
     */
    private PromotionRVAdapterAutoType promotionAdapter;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private LinearLayoutManager horizontalLayout;



    public BranchFragment() {
        // Required empty public constructor
    }

    /**
     * Получить фрагмент с информацией о филиале
     *
     * @param clinicId id клиники
     * @param branchId id филиала
     *
     */
    public static BranchFragment newInstance(int clinicId, int branchId){
        // Stores the ids under the arg_clinicId and arg_branchId keys. onCreate below loads
        // mClinicId and mBranchId from the stored settings instead.
        BranchFragment fragment = new BranchFragment();
        Bundle args = new Bundle();
        args.putInt("arg_clinicId", clinicId);
        args.putInt("arg_branchId", branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first creation only. When the fragment is recreated from saved state, the ids
        // are not reloaded here.
        if (savedInstanceState == null) {
            this.mClinicId = DataPathDefault.clinicIdLoadFromXml(getContext());
            this.mBranchId = DataPathDefault.branchIdLoadFromXml(getContext());
        }
    }

    @Override
    protected void initUI(View view) {
        mBtnHome = view.findViewById(R.id.andromeda_btn_home);
        mBtnWorkers = view.findViewById(R.id.andromeda_branch_btn_workers);
        mBtnServices = view.findViewById(R.id.andromeda_branch_btn_services);
        clinicName = view.findViewById(R.id.clinic_name);
        clinicAddress = view.findViewById(R.id.clinic_address);
        clinicPhone = view.findViewById(R.id.clinic_phone);
        clinicWorkingPeriod = view.findViewById(R.id.clinic_working_period);
        clinicDescription = view.findViewById(R.id.clinic_description);
        clinicEmail = view.findViewById(R.id.clinic_mail);
        promotionRecyclerView = view.findViewById(R.id.recycler_promotion);
        recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        promotionRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        horizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // This replaces the vertical manager set two lines above, so the carousel scrolls
        // horizontally.
        promotionRecyclerView.setLayoutManager(horizontalLayout);

        mBtnRecord = view.findViewById(R.id.andromeda_clinics_btn_record);
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastMaster.Debug(v.getContext(),"Запись на приём");

                //Перейти к фрагменту выбора врача

                //id клиники
                int clinic = DataPathDefault.clinicIdLoadFromXml(getContext());
                //id филиала
                mBranchId = DataPathDefault.branchIdLoadFromXml(getContext());

                // Activity scope lets DoctorSelectionFragment read the same
                // ReceptionRecordViewModel. init runs before setBranchId so the branch is set on
                // the freshly initialised booking state.
                ReceptionRecordViewModel viewModel = new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class);
                viewModel.init();
                viewModel.setBranchId(mBranchId);
                // The doctor selection gets the clinic id read in this handler and the branch id
                // just stored in mBranchId.
                showPreFragment(DoctorSelectionFragment.newInstance(clinic ,mBranchId));

            }
        });

        //При нажатии на кнопку Работники
        mBtnWorkers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared WorkersViewModel keeps its state between visits. The next two lines
                // reset it so the staff list opens with no preset doctor, at index 0.
                WorkersViewModel viewModel = new ViewModelProvider(getActivity()).get(WorkersViewModel.class);

                //id клиники
                mClinicId = DataPathDefault.clinicIdLoadFromXml(getContext());
                //id филиала
                mBranchId = DataPathDefault.branchIdLoadFromXml(getContext());
                viewModel.predefinedDoctorId = 0;
                viewModel.selectedDoctorIndex.setValue(0);
                // Ids are re-read from the stored settings just before navigation, so the staff
                // screen gets the current clinic and branch even if they changed since onCreate.
                mListener.ChangeFragment(WorkersFragment.newInstance(mClinicId, mBranchId), TAG, true);
            }
        });

        mBtnServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //id клиники
                mClinicId = DataPathDefault.clinicIdLoadFromXml(getContext());
                //id филиала
                mBranchId = DataPathDefault.branchIdLoadFromXml(getContext());

                // Same reload-then-navigate pattern as the staff button, opening the services
                // screen for the current ids.
                mListener.ChangeFragment(ClinicDoctorsFragment.newInstance(mClinicId, mBranchId), TAG, true);
            }
        });

        // Runs at the end of initUI, so the map uses whatever mClinicId and mBranchId hold at that
        // point.
        startYandexMapFragment();
    }

    private void startYandexMapFragment(){
        YandexMapFragment yandexMapFragment = YandexMapFragment.newInstance(mClinicId,mBranchId);
        // Hands the map fragment a reference back to this fragment.
        yandexMapFragment.mStartYandexFragment = this;
        //Показать карту в контейнере
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any map already in the container, so views created again do not stack
        // map fragments. The transaction goes through the parent fragment manager, which must host
        // map_fragment_container.
        transaction.replace(R.id.map_fragment_container, yandexMapFragment);
        transaction.commit();
    }

    @Override
    protected void initData(View view) {

        pvm = new ViewModelProvider(getActivity()).get(PromotionViewModel.class);
        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        // LiveData also delivers the current list at once if the view model already holds one.
        pvm.getPromotions().observe(getViewLifecycleOwner(), new Observer<List<Promotion>>() {
            @Override
            public void onChanged(List<Promotion> promotions) {
                // The adapter gets a new list with the same Promotion objects. Banner images
                // written later into pvm's elements therefore show up in the adapter's items too.
                setPromotionAdapter(new ArrayList<Promotion>(promotions));
                for (Promotion promotion : promotions) {
                    if (promotion != null) {
                        // One detail request per non-null promotion. Each reply goes to
                        // OnProcessingOne, so a list of five promotions starts five requests.
                        pvm.startHttpLoadingOnePromotion(getContext(), mClinicId, promotion.id, OnProcessingOne);
                    }
                }
            }
        });

        //Если клиника существует
        if (mClinicId > 0) {
            // The branch id is re-read here because the lookup below must match the stored
            // settings.
            this.mBranchId = DataPathDefault.branchIdLoadFromXml(getContext());


            DBHelper dbHelper = new DBHelper(view.getContext());
            // The text fields below each show "-" when the value is null or blank. Otherwise the
            // two-character text backslash-n is turned into a real line break. A stored
            // "Mon-Fri\n9-18" with a literal backslash and n becomes two lines.
            BranchDataModel branchData = dbHelper.ReadClinicBranch(mClinicId, mBranchId);

            //Вывести в поле адреса адрес
            //Если адреса не существует
            if (StringHelper.IsNullOrWhiteSpace(branchData.address))
                this.clinicAddress.setText("-");
            //В противном случае - вывести адрес
            else
                this.clinicAddress.setText(branchData.address.replace("\\n", System.getProperty("line.separator")));

            //Вывести в поле телефона номер телефона
            //Если телефона не существует
            if (StringHelper.IsNullOrWhiteSpace(branchData.phone))
                this.clinicPhone.setText("-");
            //В противном случае - вывести телефон
            else
                this.clinicPhone.setText(branchData.phone.replace("\\n", System.getProperty("line.separator")));
            //Вывести в поле рабочего дня время работы
            //Если времени работы не существует
            if (StringHelper.IsNullOrWhiteSpace(branchData.working_period))
                this.clinicWorkingPeriod.setText("-");
            //В противном случае - вывести время работы
            else
                this.clinicWorkingPeriod.setText(branchData.working_period.replace("\\n", System.getProperty("line.separator")));
            //Вывести в поле описания описание
            //Если описания не существует
            if (StringHelper.IsNullOrWhiteSpace(branchData.description))
                this.clinicDescription.setText("-");
            //В противном случае - вывести описание
            else
                this.clinicDescription.setText(branchData.description.replace("\\n", System.getProperty("line.separator")));

            //Вывести в поле e-mail e-mail
            //Если e-mail`а не существует
            if (StringHelper.IsNullOrWhiteSpace(branchData.email))
                this.clinicEmail.setText("-");
            //В противном случае - вывести e-mail
            else
                this.clinicEmail.setText(branchData.email.replace("\\n", System.getProperty("line.separator")));

            // Unlike the other fields, the name is set as stored, without the "-" fallback or the
            // line break conversion.
            this.clinicName.setText(branchData.name);

        }
        //Выполнить HTTP запрос, для получения акций
        initPromotionRequest();// Обработка акций
    }
    private void setPromotionAdapter(ArrayList<Promotion> promotions) {
        // Called from the observer on every list change, so a new adapter replaces the old one
        // each time.
        promotionAdapter = new PromotionRVAdapterAutoType(promotions, getContext());
        promotionAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null entries are kept in the list so positions match, but tapping one does
                // nothing.
                if (promotions.get(position) == null)
                    return;
                // Records a show statistic for the promotion before its action runs, so the
                // statistic is sent even if the action throws.
                new StatisticPromotion(getContext()).startHttpPromotionShow(getContext(), mClinicId, promotions.get(position).id);
                // Errors from the action, such as a link that no installed app can open, are
                // logged so the tap does not crash the fragment.
                try {
                    getPromotionAction(promotions.get(position));
                } catch (Exception e) {
                    Log.e("TAG", e.toString());
                }
            }
        });
        promotionRecyclerView.setAdapter(promotionAdapter);
    }
    /**
     * Receives the promotion list request. Its onPostExecute writes the list into the view model,
     * which triggers the observer in initData.
     */
    OnAsynchronousProcessingChangesListener<GetPromotionsRequestResponse> onPromotionHttpLoaderListener = new OnAsynchronousProcessingChangesListener<GetPromotionsRequestResponse>() {
        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(GetPromotionsRequestResponse result) {
            if (pvm != null && pvm.getPromotions() != null) {
                // LiveData.setValue has to be called on the main thread. The observer then
                // rebuilds the adapter and starts the per-promotion loads.
                pvm.getPromotions().setValue(result.promotions);
            }
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(Exception ex) {
        }
    };


    /**
     * Receives one promotion's details and copies its banner image into every list entry with the
     * same id.
     */
    OnAsynchronousProcessingChangesListener<Promotion> OnProcessingOne = new OnAsynchronousProcessingChangesListener<Promotion>() {
        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(Promotion result) {
            // The null check on the list guards the case where a reply arrives before any list has
            // been published.
            if ((result != null) && pvm.getPromotions().getValue() != null) {
                for (int i = 0; i < pvm.getPromotions().getValue().size(); i++) {
                    if (pvm.getPromotions().getValue().get(i) != null && pvm.getPromotions().getValue().get(i).id == result.id) {
                        // Only bannerImage is copied; the other fields of the list entry stay as
                        // the list request returned them.
                        pvm.getPromotions().getValue().get(i).bannerImage = result.bannerImage;
                        // Index i in pvm's list is also the adapter position, because the adapter
                        // was built from a copy of that list in the same order.
                        promotionAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception ex) {

        }
    };

    private void getPromotionAction(Promotion promotion) {
        // contentType 1 opens the link, 2 opens the advertising screen and 3 the history screen.
        // Any other value does nothing.
        switch (promotion.contentType) {
            case (1): {
                // Uri.parse throws on a null link. startActivity throws when no app handles the
                // URI. The caller's try block logs both.
                Uri promotionLink = Uri.parse(promotion.link);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(promotionLink);
                getContext().startActivity(intent);
                break;
            }
            case (2): {
                AdvertisingPromotionFragment promotionFragment = AdvertisingPromotionFragment.newInstance(mClinicId, promotion.id);
                mListener.ChangeFragment(promotionFragment, "AdvertisingPromotionFragment", true);
                break;
            }
            case (3): {
                PromotionHistoryFragment promotionHistoryFragment = PromotionHistoryFragment.newInstance(mClinicId, promotion.id);
                mListener.ChangeFragment(promotionHistoryFragment, "PromotionHistoryFragment", true);
                break;
            }
        }
    }

    private void initPromotionRequest() {
        // The request uses the current user's phone and that user's barcode for this clinic. It
        // runs whether or not mClinicId is positive.
        UserDataModel user = UserDataManager.getInstance(getContext()).getCurrentUser();
        // Запрос
        String barcode = UserDataManager.getInstance(getContext()).getBarcodeObserver(mClinicId, user.PatientId);
        GetPromotionsRequest getPromotionsRequest = new GetPromotionsRequest();
        getPromotionsRequest.barcode = barcode;
        getPromotionsRequest.medorgId = mClinicId;
        getPromotionsRequest.phone = user.Phone;
        // The two zero fields are sent as given; what they select is decided by the server.
        getPromotionsRequest.promotionType = 0;
        getPromotionsRequest.location = 0;
        //Получить акции
        new PromotionHTTPLoader(getContext(), getPromotionsRequest, onPromotionHttpLoaderListener).execute();
    }




    @Override
    protected int getLayoutId() {
        return R.layout.fragment_branch;
    }

    // Кнопка звонка (PhoneCallFragment) в разметке набирает телефон этого филиала.
    @Override
    public int getClinic() {
        // Holds the value from onCreate or the latest reload by a click handler.
        return mClinicId;
    }

    @Override
    public int getBranch() {
        // initData and the button handlers may have overwritten this with the value from the
        // stored settings.
        return mBranchId;
    }
}
