/*
 * Runs the profile-creation step of the authorization chain. It prefills and locks the phone field
 * from the stored account, and lets the user open and accept the personal-data consent document.
 * It reports success to the host's IChainManager once a current user exists and the phone is
 * confirmed. initData wires the views. Tapping the consent text starts PersonalAgreementPresenter,
 * whose callbacks arrive in personalAgreementLoadingView and open UserConsentDialog. The chain
 * manager must be captured in onAttach before ProcessingButtonClicks or the completion methods
 * run.
 */
package ru.jalnezo.simedpatientcommon.start.authorizationChain;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.HashMap;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.clinics.UserConsentDialog;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.CreateOrderRequestResponse;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.core.businessLogic.chain.IChainManager;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;
import ru.jalnezo.simedpatientcommon.profile.newProfile.BaseNewProfileFragment;

public class AuthorizationFragment extends BaseNewProfileFragment implements IChainManager.IChainElement {

    public static final String ARG_IS_CLEAR ="isClear";
    boolean isClear;
    private IChainManager mChainManager;
    private ConfirmationViewModel phoneViewModel;
    private TextView mTvUserConsent;
    private UserConsentDialog consentDialog;
    private TextView mTvUserAccept;
    protected LinearLayout llCheckBoxLines;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_profilecreation;
    }

    /**
     * Stores the flag in the fragment arguments rather than a field, so it is restored when the
     * system recreates the fragment; onCreate reads it back.
     */
    public static AuthorizationFragment newInstance(boolean isClear) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_CLEAR, isClear);
        AuthorizationFragment fragment = new AuthorizationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance; isClear then keeps
        // its default false.
        if(getArguments()!=null){
            isClear = getArguments().getBoolean(ARG_IS_CLEAR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoRegister runs on every resume, not only the first.
        autoRegister();
    }

    @Override
    public void initData(View view) {

        // The view model is scoped to this fragment, so its phone state is separate from any
        // activity-scoped ConfirmationViewModel.
        phoneViewModel = new ViewModelProvider(this).get(ConfirmationViewModel.class);
        AuthPreferences authPreferens = new AuthPreferences(getContext());
        phoneViewModel.setPhoneValue(authPreferens.getAccountName());
        // The phone is marked confirmed unconditionally here, so the check below really depends on
        // IsInitialized and on the stored account name being non-blank.
        phoneViewModel.setIsPhoneConfirmed(true);
        if(phoneViewModel.IsInitialized&&phoneViewModel.getIsPhoneConfirmed().getValue()&&!StringHelper.IsNullOrWhiteSpace(phoneViewModel.getPhone().getValue())){
            // The field is filled with the stored phone and disabled, so it cannot be edited on
            // this screen.
            mEtPhone.setEnabled(false);
            mEtPhone.setText(phoneViewModel.getPhone().getValue());
            Log.i("NewProfileFragment", " getModelPhone " + phoneViewModel.getPhone());
            Log.i("NewProfileFragment", "authoPreferens" + authPreferens.getAccountName());
        }
        mTvUserAccept = view.findViewById(R.id.andromeda_tv_user_accept);
        mTvUserConsent = view.findViewById(R.id.andromeda_tv_user_consent);
        llCheckBoxLines = view.findViewById(R.id.lineConfirm);


        mTvUserConsent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PersonalAgreementPresenter presenter = new PersonalAgreementPresenter(v.getContext(), personalAgreementLoadingView);
            int clinicId =  DataPathDefault.clinicIdLoadFromXml(v.getContext());
            // The presenter reports loading and the loaded document back through
            // personalAgreementLoadingView.
            presenter.startPersonalAgreement(v.getContext(), clinicId, getPatientData());
        }
    });

        mTvUserAccept.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // Runs on every layout pass: once the consent text wraps past one line, the checkbox
            // row is stacked vertically.
            if (mTvUserConsent.getLineCount() > 1) {
                llCheckBoxLines.setOrientation(LinearLayout.VERTICAL);
            } else if (llCheckBoxLines.getOrientation() == LinearLayout.HORIZONTAL) {
                llCheckBoxLines.setOrientation(LinearLayout.HORIZONTAL);
            }

        }
    });
    }

    /**
     * Receives the presenter's callbacks: the progress bar is shown and hidden around loading, and
     * a loaded document opens the consent dialog.
     */
    IPersonalAgreementLoadingView personalAgreementLoadingView = new IPersonalAgreementLoadingView() {
        @Override
        public void loadedDocument(CreateOrderRequestResponse document) {
            // A null document only gets a toast asking to check the connection, and no dialog is
            // opened.
            if (document == null) {
                ToastMaster.Message(getContext(), "Документ заказа не получен. Проверьте подключение к интернету");
                return;
            }
            consentDialog = new UserConsentDialog();
            // The dialog is pointed at doc.html in the app's files directory; the response object
            // itself is only checked for null.
            String absolutePathToDocumentFile = "file:///" + getContext().getFilesDir() + File.separator + "doc.html";
            consentDialog.setUrl(absolutePathToDocumentFile);
            consentDialog.setOriginalDocumentInClinicTextVisibility(false);
            consentDialog.setOnYesNoBtnClickListener(new UserConsentDialog.OnYesNoButtonClicListener() {

                @Override
                public void onYesButtonClick() {
                    // Only the Yes button records agreement; No closes the dialog and leaves the
                    // reaction unchanged.
                    setUserAgreementReaction(true);
                    consentDialog.dismiss();
                }

                @Override
                public void onNoButtonClick() {
                    consentDialog.dismiss();
                }

            });

            consentDialog.show(getActivity().getSupportFragmentManager(), "ConsentDialogFragment");
        }

        public void onAgreeClick() {

        }

        public void onDisagreeClick() {

        }

        @Override
        public void showLoading() {
            showProgressBar();
        }

        @Override
        public void hideLoading() {
            hideProgressBar();
        }

        @Override
        public void onError(Exception ex) {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement IChainManager leaves mChainManager null, since this
        // method does not throw.
        if (context instanceof IChainManager) {
            mChainManager = (IChainManager) context;
        }
    }

    @Override
    public void ProcessingButtonClicks() {
        // The step counts as done only when the user manager has a current user and the phone is
        // flagged confirmed.
        boolean isUserExist = this.manager.getUserManager().getCurrentUser() != null;
        boolean pfoneIsConfirmed = phoneViewModel.getIsPhoneConfirmed().getValue();

        // Success is reported under the name NewProfileFragment; otherwise the click does nothing
        // here.
        if(isUserExist && pfoneIsConfirmed) {
            this.successfulCompletion("NewProfileFragment", null);
        }
    }

    @Override
    public void successfulCompletion(String className, HashMap<String, String> data) {
        mChainManager.onSuccessfulCompletion(className, data);
    }

    @Override
    public void failedCompleteon(String className, String errorMessage) {
        mChainManager.onFailedCompleteon(className, errorMessage);
    }
}
