/*
 * Shows a clinic's services for one doctor as a searchable list and sends taps to a service screen
 * or a doctors list. initUI binds the views, builds the adapter and connects the search box to the
 * filterText of a fragment-scoped ClinicServicesViewModel. It then sets filterText and doctorId
 * and observes services and exception. initData reads the selected doctor's name from an
 * activity-scoped ClinicDoctorsViewModel. Both kinds of navigation go through
 * mListener.ChangeFragment with true as the last argument.
 */
package ru.jalnezo.simedpatientcommon.clinics

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.jalnezo.simedpatientcommon.IMainActivity
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.adapters.ServiceRVAdapter
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragment
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.BaseServicesFragment
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicDoctorsViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicServiceFragment
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicServicesViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel

class AndromedaServicesFragment : BaseServicesFragment() {
    /**
     * These view references are filled in initUI, and the code reads them with !!, so they must
     * not be used before initUI runs.
     */
    private var mTvDoctor: TextView? = null
    private var mBtnAllDoctors: Button? = null
    private lateinit var rv: RecyclerView
    private lateinit var serviceAdapter: ServiceRVAdapter

    private var mEtSearch: EditText? = null
    private var mIvSearch: ImageView? = null
    private var mBtnHome: Button? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_clinic_services
    }

    override fun initUI(view: View)
    {
        rv = view.findViewById(R.id.comm_doctors_rv)
        mBtnAllDoctors = view.findViewById(R.id.comm_doctors_btn_all_doctors)
        mTvDoctor = view.findViewById(R.id.comm_services_tv_doctor_name)
        mEtSearch = view.findViewById(R.id.comm_service_et_search)

        mBtnAllDoctors!!.setOnClickListener(onDoctorWorkersBtnClickListener)

        initAdapter()

        mBtnHome = view.findViewById(R.id.comm_btn_home)
        // Goes back to the main screen only when the attached activity implements IMainActivity;
        // otherwise the tap does nothing.
        mBtnHome!!.setOnClickListener{
            if (activity != null)
            {
                if (activity is IMainActivity)
                {
                    val mActivity = activity as IMainActivity
                    mActivity.goToMainFragment()
                }
            }
        }

        // The box is cleared before the watcher is attached, so clearing it does not send a value
        // to vm, which is not assigned until further down.
        mEtSearch!!.setText("")
        mEtSearch!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            // Each keystroke sends the whole current text, not the changed part, as the new
            // filter.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                vm.filterText.value = mEtSearch!!.text.toString()
            }
        })

        mIvSearch = view.findViewById(R.id.comm_service_iv_search)

        vm = ViewModelProvider(this).get(ClinicServicesViewModel::class.java)
        vm.filterText.value = ""
        // Sets the filter to empty and sets the doctor id before observing, so the first list the
        // observers get uses these values.
        vm.doctorId.value = mDoctorId

        // The observers are tied to viewLifecycleOwner, so they stop delivering once this
        // fragment's view is destroyed.
        vm.services.observe(viewLifecycleOwner) {services ->
            serviceAdapter.submitList(services)
        }

        vm.exception.observe(viewLifecycleOwner) { exception ->
            Toast.makeText(view.context, exception, Toast.LENGTH_LONG).show()
        }
    }

    private fun initAdapter() {
        // The second vertical manager replaces the first one.
        rv.layoutManager = LinearLayoutManager(requireContext())
        val llm = LinearLayoutManager(context)
        llm.orientation = RecyclerView.VERTICAL
        rv.setLayoutManager(llm)

        // This manager is used only for its default vertical orientation, which sets the divider
        // direction.
        var layoutManager = LinearLayoutManager(context)

        val mDividerItemDecoration = DividerItemDecoration(
            context,
            layoutManager.orientation
        )
        rv.addItemDecoration(mDividerItemDecoration)

        serviceAdapter = ServiceRVAdapter()
        rv.adapter = serviceAdapter

        // Keeps up to 10 recycled rows of view type 0 in the pool.
        rv.getRecycledViewPool().setMaxRecycledViews(0, 10);

        // vm is only read when a row is tapped, so it is assigned by then even though initAdapter
        // runs before vm is set. For example, an item with serv_type_id 14 opens
        // ClinicServiceFragment with serviceType 2, and any other item opens it with 1.
        serviceAdapter.onItemClick = { clinicItem ->
            vm.SelectedService = clinicItem
            var serviceType = 1

            if (clinicItem.serv_type_id == 14) serviceType = 2

            mListener.ChangeFragment(
                ClinicServiceFragment.newInstance(
                    mClinicId, mDoctorId, clinicItem, mBranchId, serviceType),
                "ClinicServicesFragment",
                true
            )
        }
    }

    var onDoctorWorkersBtnClickListener: View.OnClickListener = View.OnClickListener { onDoctorWorkersBtnClick() }

    /**
     * The WorkersViewModel is scoped to the activity, so the doctor id written here outlives this
     * fragment and other fragments in the same activity can read it.
     */
    fun onDoctorWorkersBtnClick() {
        var workersViewModel: WorkersViewModel? = null
        workersViewModel = ViewModelProvider(requireActivity()).get(
            WorkersViewModel::class.java
        )

        workersViewModel.predefinedDoctorId = mDoctorId
        workersViewModel.selectedDoctorIndex.setValue(mDoctorId)

        mListener.ChangeFragment(
            WorkersFragment.newInstance(mClinicId, mBranchId, mDoctorId),
            "AndromedaServicesFragment",
            true
        )
    }

    /**
     * Reads mTvDoctor with !!, so initUI has to run first. If no doctor is selected, the name
     * label keeps its layout text.
     */
    override fun initData(view: View) {
        var clinicDoctorsViewModel: ClinicDoctorsViewModel? = ViewModelProvider(
            requireActivity()
        ).get(ClinicDoctorsViewModel::class.java)

        if (clinicDoctorsViewModel!!.SelectedDoctor != null)
        {
            var mSelectedDoctor = clinicDoctorsViewModel!!.SelectedDoctor
            mTvDoctor!!.text = mSelectedDoctor!!.name
        }

    }


    companion object {
        private const val TAG = "ClinicServicesFragment"

        /**
         * The three ids are stored in the arguments Bundle, so they are restored when the system
         * recreates the fragment.
         */
        @JvmStatic
        fun newInstance(clinicId: Int, doctorId: Int, branchId: Int): AndromedaServicesFragment {
            val fragment = AndromedaServicesFragment()
            val args = Bundle()
            args.putInt("arg_clinicId", clinicId)
            args.putInt("arg_doctorId", doctorId)
            args.putInt("arg_branchId", branchId)
            fragment.arguments = args
            return fragment
        }
    }
}
