/*
 * Shows a searchable list of doctors for one clinic branch and opens the services screen for the
 * doctor tapped. When no arguments are given, the ids come from stored defaults. initUI wires the
 * list, the search field and the click handler, and initData starts loading and feeds each sorted
 * result to the adapter. Typed text goes into doctorViewModel's filter, which the adapter also
 * holds. The chosen doctor is saved in the activity-wide ClinicDoctorsViewModel before navigation.
 */
package ru.jalnezo.simedpatientcommon.clinics.service

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filter

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.ToastMaster
import ru.jalnezo.simedpatientcommon.adapters.DoctorListAdapter
import ru.jalnezo.simedpatientcommon.adapters.itemDiffCallback.DoctorItemDiffCallback
import ru.jalnezo.simedpatientcommon.clinics.AndromedaServicesFragment
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.BaseClinicDoctorsFragment
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicDoctorsViewModel
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.quicklyIntent.PhoneCallArgument

   class ClinicDoctorsFragment : BaseClinicDoctorsFragment(), AdapterView.OnItemClickListener,
                              PhoneCallArgument {
    /**
     * Scoped to the activity, so other fragments of the same activity can read the selected
     * doctor. doctorViewModel below lives only as long as this fragment.
     */
    private val vm: ClinicDoctorsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ClinicDoctorsViewModel::class.java)
    }
    private val doctorViewModel: DoctorViewModel by lazy {
        ViewModelProvider(this).get(DoctorViewModel::class.java)
    }
     
    private lateinit var adapter2: DoctorListAdapter;
    /**
     * список, который отображает специальности
     */
    private lateinit var rv: RecyclerView;
    /**
     * список специальностей
     */
    private lateinit var mDoctors: List<DoctorModel>
    /**
     * edittext поиска
     */
    private lateinit var mEtSearch: EditText
    /**
     * кнопка поиска
     */
    private lateinit var mIvSearch: ImageView
    /**
     * скролвью на весь фрагмент
     */
    private lateinit var mNestedSV: NestedScrollView

    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With arguments present, this method leaves mClinicId and mBranchId untouched.
        if (arguments == null) {
            mClinicId = DataPathDefault.clinicIdLoadFromXml(requireContext())
            mBranchId = DataPathDefault.branchIdLoadFromXml(requireContext())
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_clinic_doctors
    }

    override fun initUI(view: View) {
        rv = view.findViewById(R.id.andromeda_doctors_rv)
        mEtSearch = view.findViewById(R.id.andromeda_doctors_et_search)
        mIvSearch = view.findViewById(R.id.andromeda_doctors_iv_search)
        mNestedSV = view.findViewById(R.id.nestedscrollview)

        // добавляем разделитель
        val dividerItemDecoration = DividerItemDecoration(
            rv.context,
            LinearLayoutManager(activity).orientation
        )

        // The orientation comes from a throwaway LinearLayoutManager, whose default is vertical,
        // so dividers go between rows.
        rv.addItemDecoration(dividerItemDecoration)

        adapter2 =  DoctorListAdapter(DoctorItemDiffCallback())
        // The adapter shares the same filter object that onTextChanged below writes into.
        adapter2.filterFlow = doctorViewModel.filter
        rv.adapter = adapter2

        // Stores the tapped doctor in the activity-scoped model first, then replaces this screen
        // with AndromedaServicesFragment for this clinic, doctor id and branch, under TAG.
        adapter2.onDoctorItemClick = {
            ToastMaster.Debug(context, "Выбрана специальность ${it.name}")
            vm.SelectedDoctor = it
            mListener.ChangeFragment(
                AndromedaServicesFragment.newInstance(mClinicId, it.id, mBranchId)
                , TAG, true
            )
        }

        vm.exception.observe(viewLifecycleOwner, Observer {
        })
        //
        // Каллбак на текст поиска
        //
        mEtSearch.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Текст поиска — фильтр модели: она отдаёт специальности, у которых совпало
                // название или название одной из услуг.
                doctorViewModel.filter.value = s.toString()
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun initData(view: View) {
        Log.d(TAG, "load")
        // Loading is keyed by branch only; mClinicId is not passed.
        doctorViewModel.load(mBranchId)

        // The collector is tied to the view lifecycle and runs on the main thread. adapter2 must
        // already be set by initUI, or the lateinit read throws.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            doctorViewModel.doctorsFlow.filter { true }
                .collect { doctor ->
                    val newDoctors = doctor.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
                    adapter2.submitList(newDoctors)
                }
        }
    }

    /**
     * The AdapterView path reads the doctor from mDoctors rather than from the adapter, then
     * repeats the same selection and navigation.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val doctor = mDoctors[position]
        ToastMaster.Debug(context, "Выбрана специальность ${doctor.name}")
        vm.SelectedDoctor = doctor
        //
        // Переходим на следующий фрагмент
        //
        mListener.ChangeFragment(
            AndromedaServicesFragment.newInstance(mClinicId, doctor.id, mBranchId)
            , TAG, true
        )
    }

    /**
     * getBranch and getClinic hand the current ids to PhoneCallArgument users.
     */
    override fun getBranch(): Int {
        return mBranchId
    }

    override fun getClinic(): Int {
        return mClinicId
    }

    companion object {
        private const val TAG = "ClinicDoctorsFragment"

        /**
         * Фабричный метод создания фрагмента.
         * @param clinicId - код клиники.
         * @param branchId - код отделения.
         * @return ClinicDoctorsFragment
         */
        @JvmStatic
        fun newInstance(clinicId: Int, branchId: Int) =
            ClinicDoctorsFragment().apply {
                // Only the two ids go into the bundle. Their presence stops onCreate from loading
                // the stored defaults.
                arguments = Bundle().apply {
                    putInt("arg_clinicId", clinicId)
                    putInt("arg_branchId", branchId)
                }
            }
    }
}
