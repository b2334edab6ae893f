/*
 * Shows one step of a reception-booking chain, in which the patient picks services from a list
 * loaded over HTTP for the chosen clinic, branch, doctor, worker and reception kind. The host
 * activity is bound as the chain listener in onAttach. initUI binds the views, then initData reads
 * the activity-scoped ReceptionRecordViewModel, decides whether booking without services is
 * offered, and starts ReceptionServicesHTTPLoader. The loader's callbacks build one checkbox per
 * service and re-check earlier or predefined choices, and a checkbox listener keeps a map of the
 * picked services. Next or Later writes the outcome to the view model and reports success to the
 * chain listener.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection

import android.content.Context
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.OnClickListener
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.BaseRecordFragment
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.IRecordChainListener
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel

class ServiceSelectionFragment : BaseRecordFragment() {
    private lateinit var mReceptionRecordVM: ReceptionRecordViewModel
    /**
     * Last service list passed to setServiceModel; its order matches the checkbox order in
     * mLlChbGroup, which recoverState relies on when it looks up children by index.
     */
    private var mServices: Array<ServiceModel?>? = null
    /**
     * Picked services keyed by service id, so checking the same id twice keeps one entry; being a
     * HashMap, its iteration order need not match the on-screen order.
     */
    private var mSelectedServices: MutableMap<Int, ServiceModel> = HashMap()
    private var mTvBack: TextView? = null
    private var mBtnNext: Button? = null
    private var mLlChbGroup: LinearLayout? = null
    private var worker: WorkersHTTPLoader.WORKER? = null
    private var mPbServices: ProgressBar? = null
    private var mBtnSelectLater: Button? = null
    private val onServiceCheckBoxChackedListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            // the checkbox id is the service id shifted by 1010
            val serviceId = buttonView.id - 1010
            // Adds on check and removes on uncheck. For example, checking the box with id 1015
            // looks up service 5 in mServices and stores it; unchecking it removes key 5. A
            // checked id that is absent from mServices adds nothing.
            if (mSelectedServices.containsKey(serviceId)) {
                if (!isChecked) {
                    mSelectedServices.remove(serviceId)
                }
            } else {
                if (isChecked) {
                    val services = mServices
                    if (services != null) {
                        for (model in services) {
                            if (model!!.id == serviceId) {
                                mSelectedServices[serviceId] = model
                                break
                            }
                        }
                    }
                }
            }
            // Next is shown only while at least one service is picked, so an empty selection
            // cannot be sent through onNextBtnClick.
            if (mSelectedServices.isNotEmpty()) {
                mBtnNext!!.visibility = VISIBLE
            } else {
                mBtnNext!!.visibility = INVISIBLE
            }
        }
    /**
     * Copies the picked services into a list for the view model, then advances the chain under
     * this fragment's TAG.
     */
    var onNextBtnClick: OnClickListener = OnClickListener {
        val servicesList: MutableList<ServiceModel> =
            ArrayList()
        for (entry in mSelectedServices.entries) {
            val service = entry.value
            servicesList.add(service)
            val serviceName = service.name
        }
        mReceptionRecordVM.setSelectedServices(servicesList)
        onRecordChainSuccess(
            TAG
        )
    }
    var onBackClickListener: OnClickListener = OnClickListener { view -> onBackPressed() }
    /**
     * Books without services: an empty list plus the no-services flag, then advances the chain
     * just as Next does.
     */
    var onLaterClickListener: OnClickListener = OnClickListener {
        mReceptionRecordVM.setSelectedServices(
            ArrayList()
        )
        mReceptionRecordVM.setNoServicesFlag(true)
        onRecordChainSuccess(
            TAG
        )
    }
    /**
     * The loader's callbacks: the progress bar replaces the checkbox group while loading, and on
     * an empty result, cancellation or error the group is cleared through fillCheckBoxes with an
     * empty array.
     */
    private var onServicesLoadingListener: OnAsynchronousProcessingChangesListener<Array<ServiceModel?>> =
        object : OnAsynchronousProcessingChangesListener<Array<ServiceModel?>> {
            override fun onPreExecute() {
                mPbServices!!.visibility = VISIBLE
                mLlChbGroup!!.visibility = INVISIBLE
            }

            override fun doInBackground() {}
            // A non-empty result goes through setServiceModel, which stores it, builds the boxes
            // and restores the selection.
            override fun onPostExecute(result: Array<ServiceModel?>) {
                if (result.isNotEmpty()) {
                    setServiceModel(result)
                } else {
                    fillCheckBoxes(arrayOf())
                }
                mPbServices!!.visibility = INVISIBLE
                mLlChbGroup!!.visibility = VISIBLE
            }

            override fun onCancelled() {
                fillCheckBoxes(arrayOf())
            }

            override fun onError(ex: Exception) {
                fillCheckBoxes(arrayOf())
            }
        }

    override fun getLayoutId(): Int = R.layout.fragment_service_selection

    /**
     * Next starts hidden and the progress bar stays hidden until the loader's onPreExecute shows
     * it.
     */
    override fun initUI(view: View) {
        mTvBack = view.findViewById(R.id.tv_back)
        mBtnNext = view.findViewById(R.id.btn_next)
        mBtnNext!!.setOnClickListener(onNextBtnClick)
        mPbServices = view.findViewById(R.id.pb_services)
        mPbServices!!.setVisibility(INVISIBLE)
        mLlChbGroup = view.findViewById(R.id.ll_checkboxgroup)
        mTvBack!!.setOnClickListener(onBackClickListener)
        mBtnSelectLater = view.findViewById(R.id.btn_later)
        mBtnSelectLater!!.setOnClickListener(onLaterClickListener)
        mBtnNext!!.setVisibility(INVISIBLE)
    }

    /**
     * Every id read here uses !!, so a missing branch, organization, doctor or worker value in the
     * view model throws before any loading starts.
     */
    override fun initData(view: View) {
        mReceptionRecordVM = ViewModelProvider(requireActivity()).get(
            ReceptionRecordViewModel::class.java
        )
        val branchId =
            mReceptionRecordVM.branchId.value!!
        val clinicId =
            mReceptionRecordVM.medorganizationId.value!!
        val userId =
            mReceptionRecordVM.doctorId.value!!
        val workerId = mReceptionRecordVM.workerId.value!!
        val receptionKind = mReceptionRecordVM.receptionKind
        worker = mReceptionRecordVM.getSelectedWorker().value
        // Later is shown only when the clinic setting allows booking without services (true when
        // unset) and the selected worker is not marked onlyPrepaid; a null worker counts as not
        // prepaid.
        if (SettingsManager.getBooleanOption(
                view.context,
                clinicId,
                SettingsManager.SettingType.AllowRecordWithoutServices.toString(),
                true
            )
        ) {
            //проверка на разрешение пользователю записываться на прием без выбора услуг
            if (worker?.onlyPrepaid != true) {
                mBtnSelectLater!!.visibility = View.VISIBLE
            } else {
                mBtnSelectLater!!.visibility = View.GONE
            }
        } else {
            mBtnSelectLater!!.visibility = View.GONE
        }
        // The loader reports back only through onServicesLoadingListener; initUI must have run
        // first because the callbacks use the views with !!.
        val loader = ReceptionServicesHTTPLoader(
            view.context,
            onServicesLoadingListener,
            clinicId,
            userId,
            workerId,
            receptionKind,
            branchId
        )
        loader.execute()
    }

    /**
     * The host must implement IRecordChainListener, otherwise attaching throws;
     * onRecordChainSuccess later forwards to this listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IRecordChainListener) {
            mRecordChainListener = context
        } else {
            throw RuntimeException("$context must implement IRecordChainListener")
        }
    }

    /**
     * Rebuilds the checkbox group from scratch and hides Next. A box is added only when mServices
     * is already non-empty, so setServiceModel must assign mServices before calling this.
     */
    private fun fillCheckBoxes(services: Array<ServiceModel?>?) {
        mLlChbGroup!!.removeAllViews()
        mBtnNext!!.setVisibility(INVISIBLE)
        if (mServices != null && (mServices!!.isNotEmpty())) {
            for (i in services!!.indices) {
                val chb = createServiceCheckBox(services[i])
                chb.setOnCheckedChangeListener(onServiceCheckBoxChackedListener)
                mLlChbGroup!!.addView(chb)
            }
        }
    }

    //Метод восстановления состояния.
    //Особенность состояния данного фрагмента в том что изначально нет никакого состояния,
    //оно появляется только после того как какая-то услуга выбрана, значит при восстановлении просто
    //включаем те CheckBox которые соответствуют ранее выбранным услугам
    private fun recoverState() {
        // The listener is attached in fillCheckBoxes before this runs, so setting isChecked to
        // true fires onServiceCheckBoxChackedListener, which fills mSelectedServices and shows
        // Next.
        var stateExist = false
        if (mLlChbGroup!!.childCount > 0) {
            //checkboxgroup действительно заполнен
            if (mLlChbGroup!!.childCount == mServices!!.size) {
                //checkboxgroup заполнен, и содержит все потенциально доступные услуги
                if (mReceptionRecordVM.selectedServices?.value?.isNotEmpty() == true) {
                    // Matches the view model's selected services against mServices by id and
                    // checks the child at the same index.
                    for (i in mServices!!.indices) {
                        val selectedServices: List<ServiceModel?> =
                            mReceptionRecordVM
                                .selectedServices
                                .value!!
                        for (model in selectedServices) {
                            if (model!!.id == mServices!![i]!!.id) {
                                //этот чекбокс был включен ранее
                                val chbx = mLlChbGroup!!.getChildAt(i) as CheckBox
                                chbx.isChecked = true
                                stateExist = true
                            }
                        }
                    }
                } else if (mReceptionRecordVM.predefinedValues != null
                    && mReceptionRecordVM.predefinedValues.services != null
                    && (mReceptionRecordVM.predefinedValues.services.isNotEmpty())
                ) {
                    // Used only when no services are selected in the view model: predefined
                    // service ids are matched against mServices by id in the same way, and null
                    // ids are skipped.
                    for (i in mServices!!.indices) {
                        val preSelectedServices: List<Int?> =
                            mReceptionRecordVM
                                .predefinedValues
                                .services
                        for (serviceId in preSelectedServices) {
                            if (serviceId != null && serviceId == mServices!![i]!!.id) {
                                //эта услуга указана в pre selection и значит должна быть включена
                                val chbx = mLlChbGroup!!.getChildAt(i) as CheckBox
                                chbx.isChecked = true
                                stateExist = true
                            }
                        }
                    }
                }
            }
        }
        // Shows Next again because fillCheckBoxes hid it, in case restoring did not already show
        // it through the listener.
        if (stateExist) {
            mBtnNext!!.setVisibility(VISIBLE)
        }
    }

    private fun recoverSelectedServicesArray() {
        mSelectedServices = HashMap()
        val recoverArray: List<ServiceModel?> =
            mReceptionRecordVM
                .selectedServices
                .value!!
        for (model in recoverArray) {
            mSelectedServices[model!!.id] = model
        }
    }

    /**
     * Builds one checkbox per service. A price of 1500 gives the label "Name - 1500 ₽", while a
     * price of 0 or below shows the name alone.
     */
    private fun createServiceCheckBox(service: ServiceModel?): CheckBox {
        val serviceName = service!!.name
        //создание стандартного вида для всех CheckBox которые будут отображать услуги
        var cbText = serviceName
        val servicePrice = service.price
        if (servicePrice > 0) {
            cbText = "$cbText - $servicePrice ₽"
        }
        val chb = CheckBox(context)
        chb.buttonTintList = resources.getColorStateList(R.color.colorPrimary)
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            1.0f
        )
        chb.setLayoutParams(lp)
        chb.text = cbText
        chb.tag = service.id
        // The id is 1010 plus the service id, which the checked-change listener reverses to find
        // the service; the tag holds the plain service id.
        chb.id = 1010 + service.id
        chb.setPadding(0, 7, 0, 7)
        return chb
    }

    /**
     * Called only with a non-empty result from onPostExecute; the order store, build and then
     * restore is required by fillCheckBoxes and recoverState.
     */
    private fun setServiceModel(serviceModel: Array<ServiceModel?>?) {
        //если загрузка списка услуг прошла успешно, то
        //обновим элементы управления отображающие этот список
        mServices = serviceModel
        fillCheckBoxes(serviceModel)
        recoverState()
        mPbServices!!.setVisibility(INVISIBLE)
        mLlChbGroup!!.setVisibility(VISIBLE)
    }

    /**
     * Forwards to the listener set in onAttach, doing nothing if it is null.
     */
    override fun onRecordChainSuccess(tag: String) {
        if (null != mRecordChainListener) {
            (mRecordChainListener as IRecordChainListener).onRecordChainSuccess(tag)
        }
    }

    companion object {
        private const val TAG = "ServiceSelectionF"
    }
}
