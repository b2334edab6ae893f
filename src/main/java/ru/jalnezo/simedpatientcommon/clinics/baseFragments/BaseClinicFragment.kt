/*
 * Serves as the base for clinic screens. It reads clinic id, branch id and branch mode from the
 * fragment arguments, requires the host activity to implement IFragmentChangingObserver for
 * fragment switches, and opens the full map screen in a way chosen by the branch mode. Subclasses
 * call showPreFragment to have the user picked in a dialog before the next fragment is shown.
 */
package ru.jalnezo.simedpatientcommon.clinics.baseFragments

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.yandexMap.StartYandexFragment
import ru.jalnezo.simedpatientcommon.clinics.yandexMap.YandexMapFullFragment
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment

abstract class BaseClinicFragment: BaseFragment(), StartYandexFragment {

    @JvmField
    protected var mListener: IFragmentChangingObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mClinicId = it.getInt(ARG_CLINIC_ID)
            // With no branch id in the arguments the default comes from
            // DataPathDefault.branchIdLoadFromXml, while a missing clinic id becomes 0.
            mBranchId = it.getInt(ARG_BRANCH_ID, DataPathDefault.branchIdLoadFromXml(requireContext()))
            branchMode = it.getString(ARG_MODE_BRANCH, "one_branch")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an IFragmentChangingObserver makes attaching throw, so mListener is
        // set from onAttach until onDetach.
        if (context is IFragmentChangingObserver) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement IFragmentChangingObserver")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    protected fun showPreFragment(nextFragment: Fragment){
        SelectUserFragment().apply {
            // mListener is read when SelectUserFragment runs this callback, not when it is set, so
            // the switch goes through whatever host is attached then.
            setNextFragment{ this@BaseClinicFragment.mListener!!.ChangeFragment(nextFragment, TAG, true) }
            show(this@BaseClinicFragment.requireActivity().supportFragmentManager, TAG)
        }
    }

    companion object{
        @JvmField
        protected var TAG = "ClinicMenuFragment"
        const val ARG_CLINIC_ID = "arg_clinicId"
        protected const val ARG_MODE_BRANCH = "arg_branch_mode"
        const val ARG_BRANCH_ID = "arg_branchId"
    }

    @JvmField
    protected var mClinicId: Int = 0
    @JvmField
    protected var mBranchId: Int = 0
    protected var branchMode: String = "one_branch"

    override fun startFullFragment(){
        // "MORE_BRANCH" swaps in a new map fragment through the host, "one_branch" navigates with
        // the navigation graph, and any other mode does nothing; the mode strings are compared
        // case-sensitively.
        if (branchMode == "MORE_BRANCH") {
            val nextFragment = YandexMapFullFragment.newInstance(mClinicId, mBranchId)
            mListener!!.ChangeFragment(nextFragment, TAG, true)
        } else if (branchMode == "one_branch"){
            findNavController().navigate(
                R.id.yandexMapFullFragment,
                YandexMapFullFragment.newBundle(mClinicId, mBranchId))
        }
    }
}
