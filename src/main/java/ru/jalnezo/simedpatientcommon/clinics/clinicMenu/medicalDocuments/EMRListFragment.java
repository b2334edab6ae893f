/*
 * Shows the documents attached to one reception record taken from an EMRViewModel shared across
 * the activity, and lets the user request them from the server, open them, or save a copy to the
 * Downloads folder. initData observes three LiveData values: reloaded user records, which
 * re-select the matching record with documents read from the local database; the selected record,
 * which fillControls turns into header text, button state and the list adapter; and a loading flag
 * for the progress bar. A download click runs a GetMedicalDataRequestAction on a new thread whose
 * callbacks post button updates to the main looper. While the fragment is resumed, a broadcast
 * receiver asks the view model to reload records, which feeds back into the first observer.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.EMRDocumensRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecords;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.actions.action.medicalData.GetMedicalDataRequestAction;
import ru.jalnezo.simedpatientcommon.core.actions.action.medicalData.NecessityUpdateReceptionDocuments;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.ReceptionRecordDocumentsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.SavingFileState;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.FileHelper;

public class EMRListFragment extends BaseFragment {
    /**
     * Request code sent with the storage permission requests made in checkPermissions.
     */
    private final static int REQUEST_PERMISSIONS = 200;

    private RecyclerView mRv;
    private ProgressBar mPb;
    private Button mBtnDownload;
    private Button mBtnUpdate;
    private TextView mTvBranch;
    private TextView mTvDoctor;
    private TextView mTvWroker;
    private TextView mTvTitle;
    /**
     * Set only between registerBroadcastReceiver and unregisterBroadcastReceiver; a new instance
     * is created on each onResume.
     */
    private NecessityUpdateReceptionDocuments receiver;

    private EMRViewModel mViewModel;

    public static EMRListFragment newInstance() {
        return new EMRListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_e_m_r;
    }

    @Override
    protected void initUI(View v) {
        mRv = v.findViewById(R.id.rv_emr);
        mPb = v.findViewById(R.id.pb);
        mTvTitle = v.findViewById(R.id.tv_title);
        mTvBranch = v.findViewById(R.id.tv_branch);
        mTvDoctor = v.findViewById(R.id.tv_doctor);
        mTvWroker = v.findViewById(R.id.tv_worker);
        mBtnDownload = v.findViewById(R.id.btn_download);
        mBtnUpdate = v.findViewById(R.id.btn_update);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Adds a divider between rows, oriented like a vertical linear list.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRv.getContext(), layoutManager.getOrientation());
        mRv.addItemDecoration(itemDecoration);
    }

    @Override
    protected void initData(View v) {
        // Scoped to the activity, so the record selected by another fragment of the same activity
        // is visible here and the state outlives this fragment.
        mViewModel = new ViewModelProvider(requireActivity()).get(EMRViewModel.class);
        mViewModel.getUserRecords().observe(getViewLifecycleOwner(), new Observer<UserRecords>() {
            @Override
            public void onChanged(UserRecords records) {
                // Runs when records are reloaded, whether by the broadcast receiver or by
                // setDownloadButtonsEnabled reposting them. The record with the same
                // internetEntryGUID as the selected one gets its documents re-read from the
                // database and becomes the selected record again, which fires the selected-record
                // observer and rebuilds the screen with the fresh list.
                if(records.history != null && mViewModel.getSelectedReceptionRecord().getValue() != null){
                    for (ReceptionRecord selectedRecord: records.history) {
                        if(selectedRecord.internetEntryGUID.equals(mViewModel.getSelectedReceptionRecord().getValue().internetEntryGUID)) {
                            if(getContext()!= null){
                                ReceptionRecordDocumentsDBHelper documentsDBHelper = new ReceptionRecordDocumentsDBHelper(getContext());
                                selectedRecord.medicalData = documentsDBHelper.readSavedDocumentsAtReceptionRecordGUID(selectedRecord.internetEntryGUID);
                                mViewModel.setSelectedRecord(selectedRecord);
                            }
                            // Stops at the first match; if no context is available the selection
                            // is left unchanged.
                            return;
                        }
                    }

                }
            }
        });

        mViewModel.getSelectedReceptionRecord().observe(getViewLifecycleOwner(), new Observer<ReceptionRecord>() {
            @Override
            public void onChanged(ReceptionRecord receptionRecord) {
                // Every new selection rebuilds the header, the buttons and the document list.
                fillControls(receptionRecord);
            }
        });

        mViewModel.getIsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean){
                    mPb.setVisibility(View.VISIBLE);
                }else {
                    mPb.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openPdfFile(File file){
        // Paths containing this marker go straight to the in-app viewer; other files are first
        // offered to external apps.
        if(file.getPath().contains("simplex48")){
            SavingFileState savingFileState = new SavingFileState();
            savingFileState.state = SavingFileState.FileState.LOADED;
            savingFileState.file = file;
            savingFileState.fileName = file.getName();
            // The chosen file is published as LOADED through the shared view model before the
            // viewer fragment is shown. The cast needs the host activity to implement
            // IFragmentChangingObserver, or it throws ClassCastException.
            mViewModel.savingFileState.postValue(savingFileState);
            ((IFragmentChangingObserver) getActivity()).ChangeFragment(new PdfViewerFragment(), "EMR", true);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is shared through the app's FileProvider authority with a one-time read
            // grant so another app can open it.
            intent.setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file) , "application/pdf");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mPb.setVisibility(View.GONE);
            Intent chooser = Intent.createChooser(intent, "Open File");
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                // The extension for the message is the text after the last dot: "docs/report.pdf"
                // gives "pdf", and a path without a dot gives an empty string.
                String[] split = file.getPath().split("\\.");
                String extension = "";
                if(split.length > 1) extension = split[split.length -1];
                Toast.makeText(getContext(),
                        "Не установлено приложение для просмотра " + extension + " файлов. ",
                        Toast.LENGTH_LONG).show();
                // When no external app can handle the file, it falls back to the in-app viewer the
                // same way as the marker branch.
                SavingFileState savingFileState = new SavingFileState();
                savingFileState.state = SavingFileState.FileState.LOADED;
                savingFileState.file = file;
                savingFileState.fileName = file.getName();
                mViewModel.savingFileState.postValue(savingFileState);
                ((IFragmentChangingObserver) getActivity()).ChangeFragment(new PdfViewerFragment(), "EMR", true);
            }
        }
    }

    /**
     * r must not be null. setDownloadButton runs before updateRVData, so an empty document list
     * ends with the Update button INVISIBLE whatever setDownloadButtonsVisibility chose.
     */
    private void fillControls(ReceptionRecord r) {
        mTvBranch.setText(r.branchName);
        mTvDoctor.setText(r.doctorName);
        mTvWroker.setText(r.workerName);
        DateTimeHelper dateTimeHelper = new DateTimeHelper();
        dateTimeHelper.Parce(r.date);
        mTvTitle.setText("Посещение " + dateTimeHelper.getShortDottedDate());
        setDownloadButton(r);
        updateRVData(r.medicalData);
    }

    private void setDownloadButton(ReceptionRecord r) {
        // Both buttons start the same request; the listeners are replaced on every fill so they
        // capture the record currently shown.
        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(v, r);
            }
        });
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(v, r);
            }
        });

        setDownloadButtonsVisibility(r);

        // An unfinished request for this record stored in the actions database keeps both buttons
        // disabled, so reopening the screen during a download cannot start a second one.
        if(isLoadingDocumentsAlreadyRunning(r)) {
            mBtnDownload.setEnabled(false);
            mBtnUpdate.setEnabled(false);
        } else {
            mBtnDownload.setEnabled(true);
            mBtnUpdate.setEnabled(true);
        }
    }

    /**
     * Does nothing when there is no current user. The request carries the record's medorgId, the
     * barcode observer for that organization and patient, the user's phone and the record GUID.
     * The action runs on a plain Thread, so its callbacks arrive off the main thread and each one
     * posts its view changes through a Handler on the main looper.
     */
    private void onDownloadClick(View v, final ReceptionRecord r){
        UserDataManager udm = ApplicationDataManager.getInstance(getContext()).getUserManager();
        UserDataModel userDataModel = udm.getCurrentUser();

        if(userDataModel != null){
            String observer = udm.getBarcodeObserver(getContext(), r.medorgId, userDataModel.PatientId);
            GetMedicalDataRequestAction action = new GetMedicalDataRequestAction(
                    getContext(),
                    new BaseActionRequestModel(r.medorgId,observer,userDataModel.Phone),
                    r.internetEntryGUID)
                    .setlistener(new OnSimpleProcessingChangesListener<ActionEntity>() {
                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();

                            // The buttons are disabled as soon as the request begins.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setDownloadButtonsVisibility(r);
                                    setDownloadButtonsEnabled(false);
                                }
                            });
                        }

                        @Override
                        public void onPostExecute(ActionEntity result) {
                            super.onPostExecute(result);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // After the request ends, the database is checked again: if an
                                    // action for this record is still unfinished, the buttons stay
                                    // disabled, otherwise they are re-enabled.
                                    setDownloadButtonsVisibility(r);
                                    setDownloadButtonsEnabled(true);

                                    if(isLoadingDocumentsAlreadyRunning(r)) {
                                        setDownloadButtonsEnabled(false);
                                    } else {
                                        setDownloadButtonsEnabled(true);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancellation and error both re-enable the buttons so the
                                    // user can try again.
                                    setDownloadButtonsVisibility(r);
                                    setDownloadButtonsEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            super.onError(e);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setDownloadButtonsVisibility(r);
                                    setDownloadButtonsEnabled(true);
                                }
                            });
                        }
                    });

            Thread actionRequestThread = new Thread(action);
            actionRequestThread.start();
        }

    }

    /**
     * Besides toggling the buttons, reposts the current records, which makes the records observer
     * re-read this record's documents from the database and refresh the list after a download.
     */
    private void setDownloadButtonsEnabled(boolean is){
        mBtnDownload.setEnabled(is);
        mBtnUpdate.setEnabled(is);

        mViewModel.postUserRecords(mViewModel.getUserRecords().getValue());
    }

    private void setDownloadButtonsVisibility(ReceptionRecord r){
        // Both buttons start hidden, and neither is shown for a null record or one with
        // medicalDataCount of 0 or less.
        mBtnDownload.setVisibility(View.GONE);
        mBtnUpdate.setVisibility(View.GONE);

        if(r == null || r.medicalDataCount <= 0) return;

        // Update appears only when every expected document is stored: with medicalDataCount 3,
        // three stored documents show Update, while one or a null list shows Download.
        if(r.medicalData != null && r.medicalData.size() >= r.medicalDataCount){
            mBtnUpdate.setVisibility(View.VISIBLE);
        } else {
            mBtnDownload.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLoadingDocumentsAlreadyRunning(ReceptionRecord r){
        // With no context it returns true, which leaves the buttons disabled.
        if(getContext() == null) return true;

        List<ActionEntity> entityList;
        ActionsDBHelper actionsDBHelper = new ActionsDBHelper(getContext());
        // Looks through unfinished actions of the medical-data request and response types and
        // returns true if any has this record's GUID as objectID.
        entityList = actionsDBHelper.readUnfinishedActions(PatientActionType.get_medical_data_request, PatientActionType.get_medical_data_response);
        if(entityList != null && entityList.size() != 0){
            for (ActionEntity entity: entityList) {
                if(entity.objectID.equals(r.internetEntryGUID)) return true;
            }
        }

        return false;
    }

    private boolean checkPermissions() {
        // Asks for both storage permissions at once, then asks again with request code 1 if read
        // access is not granted; an exception from that check is printed and ignored.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);

        try {
            int result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns false only when both write and read access are denied, so one granted permission
        // is enough to return true. In that case it asks again unless a rationale should be shown
        // for both permissions.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
            }
            return false;
        }

        return true;
    }

    /**
     * lst may be null or empty; the adapter gets it as is, and the Update button is hidden in that
     * case.
     */
    private void updateRVData(final List<ReceptionDocumentEntity> lst) {
        if (lst == null || lst.size() == 0) {
            mBtnUpdate.setVisibility(View.INVISIBLE);
        }

        EMRDocumensRVAdapter adapter = new EMRDocumensRVAdapter(getContext(), lst);
        adapter.setListener(new EMRDocumensRVAdapter.IDocumentItemButtons() {
            @Override
            public void onSaveButtonClick(int position, ReceptionDocumentEntity r) {
                boolean permitionSuccess = Build.VERSION.SDK_INT >= 29 || checkPermissions(); // с API 29 запись в «Загрузки» идёт через MediaStore без разрешений
                if (permitionSuccess) {
                    // Here the file is read fully into memory and handed to FileHelper as a PDF
                    // for the Downloads collection. The result callback hides the progress bar,
                    // then either opens the returned Uri through a chooser or reports that saving
                    // failed.
                    if (Build.VERSION.SDK_INT >= 29) {
                        try {
                            String fileName = "file";
                            // The name defaults to "file", otherwise it is taken from r.
                            if(r.fileName != null) fileName = r.fileName;
                            FileHelper.saveBytesInDownloadFolder(getContext(), FileHelper.readContentIntoByteArray(new File(r.documentPath)), "application/pdf", fileName,
                                    new OnSimpleProcessingChangesListener<Uri>() {
                                        @Override
                                        public void onPreExecute() {
                                            super.onPreExecute();
                                            mPb.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onPostExecute(Uri result) {
                                            super.onPostExecute(result);
                                            mPb.setVisibility(View.GONE);

                                            if (result != null) {
                                                Toast.makeText(
                                                        getContext(),
                                                        "Файл сохранён в папку \"Загрузки\"",
                                                        Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(result , "application/pdf");
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                mPb.setVisibility(View.GONE);
                                                Intent chooser = Intent.createChooser(intent, "Open File");
                                                try {
                                                    startActivity(chooser);
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(getContext(),
                                                            "Не установлено приложение для просмотра PDF файлов",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(),
                                                        "Не удалось сохранить файл",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(),
                                    "Не удалось сохранить файл",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Before API 29 the copy is written straight into the public Downloads
                        // directory under the document's own fileName, with no "file" default.
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        FileHelper.writeFile(dir,
                                FileHelper.readContentIntoByteArray(new File(r.documentPath)), r.fileName, new OnSimpleProcessingChangesListener<File>() {
                                    @Override
                                    public void onPreExecute() {
                                        super.onPreExecute();
                                        mPb.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onPostExecute(File result) {
                                        super.onPostExecute(result);
                                        mPb.setVisibility(View.GONE);
                                        if (result != null) {
                                            Toast.makeText(getContext(),
                                                    "Файл сохранён в папку \"Загрузки\"",
                                                    Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // The written file lives outside the app's private
                                            // storage, so it is again shared through the
                                            // FileProvider with a read grant.
                                            intent.setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", result) , "application/pdf");
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            mPb.setVisibility(View.GONE);
                                            Intent chooser = Intent.createChooser(intent, "Open File");
                                            try {
                                                startActivity(chooser);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(getContext(),
                                                        "Не установлено приложение для просмотра PDF файлов",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(getContext(),
                                                    "Не удалось сохранить файл",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, false);
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the list captured when the adapter was built, so position must index into
                // that same list.
                ReceptionDocumentEntity selectedDocument = lst.get(position);
                openPdfFile(new File(selectedDocument.documentPath));
            }
        });

        mRv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // The receiver is registered before super.onResume and removed in onPause, so broadcasts
        // sent while the fragment is paused are not received.
        Context context = getContext();

        if(context != null) {
            registerBroadcastReceiver(context);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        Context context = getContext();

        if(context != null) {
            unregisterBroadcastReceiver(context);
        }

        super.onPause();
    }

    /**
     * Exceptions such as the IllegalArgumentException raised for a receiver that is not registered
     * are printed and ignored, and the field is cleared either way.
     */
    public void unregisterBroadcastReceiver(Context context){
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        receiver = null;
    }

    private void registerBroadcastReceiver(final Context context){
        // Removing an earlier receiver first keeps at most one registered instance.
        if(receiver != null) {
            unregisterBroadcastReceiver(context);
        }
        try {
            receiver = new NecessityUpdateReceptionDocuments();
            receiver.setListener(new NecessityUpdateReceptionDocuments.INecessityUpdateReceptionDocumentsListener() {
                @Override
                public void onReceive() {
                    if(mViewModel != null){
                        // Reloads records using the context from the onResume call; the result
                        // reaches the records observer in initData and refreshes the selected
                        // record.
                        mViewModel.startRecordsLoading(context);
                    }
                }
            });
            // The receiver fires only for broadcasts carrying this exact action string.
            final IntentFilter intentFilter = new IntentFilter("ru.jalnezo.reception_record_documents");
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
