/*
 * Shows a clinic branch's web page in a WebView. The fragment takes a clinic id and a branch id as
 * arguments and looks the clinic up in locally stored data. When the branch is found among the
 * clinic's branches, it starts an HttpClinicInformation task with itself as the listener. The
 * task's result arrives in onPostExecute, which loads either the page address returned by the
 * server or a fallback page built from the server URL. A back label pops the activity's fragment
 * back stack.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.about;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicWEBInformationModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

/**
 * The fragment receives the task callbacks itself; only onPostExecute acts on them.
 */
public class AboutClinicFragment extends Fragment implements OnAsynchronousProcessingChangesListener {
    private static final String ARG_CLINIC_ID = "arg_clinicId";
    private static final String ARG_BRANCH_ID = "arg_branchId";
    private View mView;
    IFragmentChangingObserver mListener;
    private WebView mWebView;
    private TextView mTvBack;
    private int mClinicId = 0;
    private int mBranchId = 0;
    private ClinicDataModel mClinic;
    private BranchDataModel mCurrentBranch;


    public AboutClinicFragment() {
        // Required empty public constructor
    }

    public static AboutClinicFragment newInstance(int clinicId, int branchId) {
        AboutClinicFragment fragment = new AboutClinicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_BRANCH_ID, branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle set by newInstance; getInt gives 0 for an id whose key is
        // absent.
        mClinicId = getArguments().getInt(ARG_CLINIC_ID);
        mBranchId = getArguments().getInt(ARG_BRANCH_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_about_clinic, container, false);
        initUI();
        // initUI must run first because onPostExecute loads into mWebView, which initUI assigns.
        initData();
        return mView;
    }

    /**
     * Picks the first branch whose branchId equals mBranchId; for example, branches with ids 1, 2,
     * 3 and mBranchId 2 stop the loop at the second. If the clinic is not stored locally, has no
     * branch list, or no id matches, no request is sent and the WebView stays empty.
     */
    private void initData() {
        mClinic = ApplicationDataManager.getInstance(getContext()).getClinicManager().getLocalClinic(mClinicId);
        if(mClinic != null && mClinic.Branches != null){
            for(BranchDataModel branch : mClinic.Branches){
                if(branch.branchId == mBranchId){
                    mCurrentBranch = branch;
                    break;
                }
            }
            if(mCurrentBranch != null){
                // The view's context is used to build the request URL, and this fragment receives
                // the callbacks.
                new HttpClinicInformation(mView.getContext(), this, mClinicId, mBranchId).execute();
            }
        }
    }

    private void initUI() {
        mTvBack = mView.findViewById(R.id.comm_clinicAbout_back);
        mWebView = mView.findViewById(R.id.comm_clinic_about_webview);

        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // Pops only when an entry exists; with an empty back stack the click does nothing.
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IFragmentChangingObserver, otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof IFragmentChangingObserver) {
            this.mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    /**
     * The start, background, cancel and error callbacks do nothing here; only onPostExecute
     * changes the screen.
     */
    @Override
    public void onPreExecute() {

    }

    @Override
    public void doInBackground() {

    }

    @Override
    public void onPostExecute(Object result) {
        // The fallback address is the server URL followed by the no_clinic_web_information string
        // resource. A null result, or any object that is not a ClinicWEBInformationModel, fails
        // the instanceof test and loads this fallback.
        String defaultUrl = DataPathDefault.getServerUrl(mView.getContext()) + mView.getContext().getResources().getString(R.string.no_clinic_web_information);
        if(result instanceof ClinicWEBInformationModel){
            ClinicWEBInformationModel information = (ClinicWEBInformationModel)result;
            // A url that is null, empty or only whitespace also falls back. JavaScript is switched
            // off only before loading the server-supplied address.
            if(!StringHelper.IsNullOrWhiteSpace(information.url)){
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.loadUrl(information.url);
            }
            else{
                mWebView.loadUrl(defaultUrl);
            }
        }
        else{
            mWebView.loadUrl(defaultUrl);
        }
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onError(Exception e) {

    }
}
