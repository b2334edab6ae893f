/*
 * Shows one stored notification in full, identified by the integer id passed to newInstance. When
 * the view is created, the notification is flagged as shown in the local database, read back and
 * rendered: header, linked content text, an optional action button, an image and a delete control.
 * If the image is flagged but not yet stored, it is fetched over HTTP once, and the notification
 * is re-read and re-rendered when that request finishes. The unread counter in the activity-scoped
 * UnreadMessagesViewModel is refreshed. A read mark is sent to the server when a user is assigned
 * and the message has a positive remote id.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.StaticMethods;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordDescriptionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel;
import ru.jalnezo.simedpatientcommon.clinics.promotion.RecordImpl;
import ru.jalnezo.simedpatientcommon.core.ApplicationNotificationType;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessageRequest;
import ru.jalnezo.simedpatientcommon.notifications.models.MarkAsReadedRequest;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageDBRepository;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageHttpRepository;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageRepositoryManager;

public class NotificationInformationFragment extends Fragment {

    private static final String TAG = "NotificationInformationFragment";
    private static final String ARG_NOTIFICATION_ID = "notification_id";

    /**
     * Local database id of the notification. It stays 0 when the fragment was created without
     * arguments.
     */
    private int mNotificationId;
    /**
     * Reloaded from the database on each render pass. It is null when no row matched, in which
     * case rendering and the read mark are skipped.
     */
    private NotificationApp mNotification;
    private TextView header;
    private TextView content;
    private Button record;
    private ImageView ivRemove;
    private ImageView imageView;
    private UnreadMessagesViewModel unreadMessagesViewModel;
    private NotificationViewModel notificationViewModel;
    /**
     * Guards startImageLoading so each created view sends at most one image request, even though
     * every finished load re-renders and may call it again.
     */
    private boolean mImageLoadingStarted;

    @Override
    public void onResume() {
        super.onResume();
    }

    public static NotificationInformationFragment newInstance(int notificationId) {
        NotificationInformationFragment fragment = new NotificationInformationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NOTIFICATION_ID, notificationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNotificationId = getArguments().getInt(ARG_NOTIFICATION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_notification_full, container, false);

        header = v.findViewById(R.id.comm_message_header);
        content = v.findViewById(R.id.comm_message_text);
        imageView = v.findViewById(R.id.comm_iv);
        ivRemove = v.findViewById(R.id.iv_delete);
        record = v.findViewById(R.id.comm_btn_record);
        // Stays hidden until updateNotificationInformationView finds that the notification allows
        // a record or asks for a review.
        record.setVisibility(View.INVISIBLE);
        // Kept so the anonymous click listener can hand the fragment itself, not the listener, to
        // RecordImpl.
        NotificationInformationFragment thisFragment = this;
        record.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both review types open the reception record screen instead of recording.
                // mNotification is read at click time, and it is non-null then because the button
                // is only made visible after a notification was rendered.
                if(ApplicationNotificationType.getValue(mNotification.objectType) == ApplicationNotificationType.DocumentForReviewAdvanced
                        || ApplicationNotificationType.getValue(mNotification.objectType) == ApplicationNotificationType.DocumentForReview) {
                    startDocumentForReviewAdvancedFragment();
                    return;
                }
                // For other notifications the button press is reported first. Then the remote
                // message id is set on the NOTIFICATION record constant, and RecordImpl starts a
                // record for the notification's clinic and record object.
                sendStatistic();
                RecordImpl.OutRecord record = RecordImpl.OutRecord.NOTIFICATION;
                record.objectId = mNotification.remoteMessageId;
                RecordImpl newRecord = new RecordImpl(thisFragment, record);
                newRecord.record(mNotification.clinicId, mNotification.recordObjectType, mNotification.recordObjectID);

            }
        });


        // Reset before the first render so an image request can start for this view.
        mImageLoadingStarted = false;
        // A failure while marking or reading is only logged. The render call below then returns
        // early if no notification was read.
        try {
            getNotificationInformationAndMarcAsShown(v.getContext(), mNotificationId);
        }catch (Exception ex){
            SLogger.e(getTag(), ex.toString());
        }
        // Runs before the view models are assigned. The delete listener set during this render
        // reads those fields only inside its completion callback, after they are assigned below.
        updateNotificationInformationView(v.getContext());
        // Both view models are scoped to the activity, so the counter and the removed-notification
        // event are shared with other fragments of that activity.
        unreadMessagesViewModel = new ViewModelProvider(requireActivity()).get(UnreadMessagesViewModel.class);
        notificationViewModel = new ViewModelProvider(requireActivity()).get(NotificationViewModel.class);
        unreadMessagesViewModel.updateUnreadMessagesCount(v.getContext());

        markMessageAsReaded(v.getContext());
        return v;
    }

    private void sendStatistic(){
        // Reports the record button press with the notification's clinic id and remote message id.
        StatisticNotification statistic = new StatisticNotification(getContext());
        statistic.goBtnStatisticHttpRecord(getContext(), mNotification.clinicId, mNotification.remoteMessageId);
    }

    private void updateNotificationInformationView(Context context) {
        if (mNotification == null)
            return;

        // When title and content are both non-empty and identical, the header is blanked so the
        // text appears once. For example, title "Reminder" and content "Reminder" leave the header
        // empty.
        if (!TextUtils.isEmpty(mNotification.title) && !TextUtils.isEmpty(mNotification.content) && mNotification.content.equals(mNotification.title))
            header.setText("");
        else
            header.setText(mNotification.title);

        content.setText(mNotification.content);
        // allowRecord takes precedence. The review types show the button only when recording is
        // not allowed, and then replace its label.
        if (mNotification.allowRecord) {
            record.setVisibility(View.VISIBLE);
        }
        else if(ApplicationNotificationType.getValue(mNotification.objectType) == ApplicationNotificationType.DocumentForReviewAdvanced
                || ApplicationNotificationType.getValue(mNotification.objectType) == ApplicationNotificationType.DocumentForReview) {
            record.setVisibility(View.VISIBLE);
            record.setText("Оценить прием");
        }

        StaticMethods.setUiLinkText(content, this.getContext());

        // If the stored string yields no bitmap, the image view is hidden and a load is started.
        // An empty string starts a load without touching visibility. Either way, completion
        // re-reads the row and runs this method again.
        if (mNotification.isImageExist) {
            if (!TextUtils.isEmpty(mNotification.image)) {
                Bitmap bitmap = mNotification.getImage();
                if (bitmap == null) {
                    imageView.setVisibility(View.GONE);
                    startImageLoading(context);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }

            } else {
                startImageLoading(context);
            }
        }
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local row is removed first. A server removal request is sent only when the
                // remote id is positive.
                MessageDBRepository messageDBRepository = new MessageDBRepository();
                messageDBRepository.RemoveNotificationFromDB(context,mNotification);
                if(mNotification.remoteMessageId>0) {
                    MessageRepositoryManager notificationRemoveRepository = new MessageRepositoryManager();
                    notificationRemoveRepository.startHttpNotificationRemoving(context,
                            messageDBRepository.getRequestModelToDeleteNotificationAllUsers(context, mNotification),
                            new MessageRepositoryManager.ProcessingCallback() {
                                @Override
                                public void started() {

                                }

                                @Override
                                public void finished() {
                                    // Once the server request ends, publishes the removal to the
                                    // activity-scoped view model and refreshes the unread count.
                                    notificationViewModel.postRemovedNotification(mNotification);
                                    unreadMessagesViewModel.updateUnreadMessagesCount(context);
                                }
                            });
                }

                // Navigates back at once, without waiting for the server request.
                getActivity().onBackPressed();
            }});
    }

    private void startDocumentForReviewAdvancedFragment(){
        IFragmentChangingObserver listener = (IFragmentChangingObserver)getActivity();

        // objectId must hold a decimal integer; otherwise parseInt throws NumberFormatException
        // and the screen does not open.
        int externalReceptionId = Integer.parseInt(mNotification.objectId);
        String barcode = mNotification.userBarcode;

        ReceptionRecordsViewModel viewModel = new ViewModelProvider(requireActivity()).get(ReceptionRecordsViewModel.class);
        viewModel.setForOneUser(requireContext(), externalReceptionId, barcode);
        // Each value emitted by receptionRecord, while this view's lifecycle is at least started,
        // asks the host activity to show the reception record screen for the same id and barcode.
        // The host must implement IFragmentChangingObserver, or the cast above fails.
        viewModel.receptionRecord.observe(getViewLifecycleOwner(),
        reception -> {
            Fragment receptionRecordFragment  = ReceptionRecordDescriptionFragment.newInstance(externalReceptionId,
                    barcode);
            listener.ChangeFragment(receptionRecordFragment, TAG, true);
        });
    }

    private void startImageLoading(Context context) {
        if (mImageLoadingStarted) {
            return;
        }
        mImageLoadingStarted = true;
        GetMessageRequest model = new GetMessageRequest();
        // A non-positive clinic id on the notification falls back to the application's clinic id.
        // For example, clinicId 0 sends the application clinic's id as medorgId.
        model.medorgId = mNotification.clinicId;
        if (model.medorgId <= 0) {
            model.medorgId = ClinicDataManager.getInstance(context).getApplicationClinicId();
        }
        UserDataModel currentUser = UserDataManager.getInstance(context).getCurrentUser();
        // Without a current user, the phone and barcode fields stay unset and the request carries
        // only the clinic and message ids.
        if (currentUser != null) {
            model.phone = currentUser.Phone;
            model.barcode = UserDataManager.getInstance(context).getBarcodeObserver(model.medorgId, currentUser.PatientId);
        }
        model.messageId = mNotification.remoteMessageId;

        MessageRepositoryManager imageLoadingRepository = new MessageRepositoryManager();
        imageLoadingRepository.setListener(
                new MessageRepositoryManager.ProcessingCallback() {
                    @Override
                    public void started() {

                    }


                    @Override
                    public void finished() {

                        // Re-reads the row and renders it again. If the image is still missing,
                        // the flag keeps this render from starting another request.
                        MessageDBRepository messageDBRepository = new MessageDBRepository();
                        updateLocalNotificationInformation(context, messageDBRepository);

                    }
                });
        imageLoadingRepository.startHttpNotificationImageLoading(context, model);
    }

    private void getNotificationInformationAndMarcAsShown(Context context, int notificationId) {
        MessageDBRepository messageDBRepository = new MessageDBRepository();
        // The row is flagged as shown before it is read back, so the rendered object already
        // carries that flag.
        messageDBRepository.EditShown(context, notificationId, true);
        updateLocalNotificationInformation(context, messageDBRepository);
    }

    private void updateLocalNotificationInformation(Context context, MessageDBRepository messageDBRepository) {
        // Reads by the mNotificationId field, not by a parameter, and replaces mNotification,
        // possibly with null.
        mNotification = messageDBRepository.GetNotificationAtId(context, mNotificationId);
        updateNotificationInformationView(context);
    }

    private void markMessageAsReaded(Context context) {
        UserDataManager userDataManager = UserDataManager.getInstance(context).LoadFromDB();
        if (userDataManager.getCurrentUser() == null) {
            return; //Пользователь не был назначен
        }

        if (mNotification == null || mNotification.remoteMessageId <= 0) {
            return;
        }

        // The read mark uses the application's clinic id rather than the notification's own
        // clinicId.
        int applicationClinicId = ClinicDataManager.getInstance(context).getApplicationClinicId();

        MessageHttpRepository.markAsReaded(context,
                MarkAsReadedRequest.getRequestForAllUser(getContext(), applicationClinicId, mNotification.remoteMessageId),
                new OnAsynchronousProcessingChangesListener<String>() {
                    @Override
                    public void onPreExecute() {
                        SLogger.i("NotifyInform", "onPreExecute");
                    }


                    @Override
                    public void doInBackground() {
                        SLogger.i("NotifyInform", "doInBackground");
                    }


                    @Override
                    public void onPostExecute(String result) {
                        SLogger.i("NotifyInform", "onPostExecute " + result);
                    }


                    @Override
                    public void onCancelled() {
                        SLogger.i("NotifyInform", "onCancelled");
                    }


                    @Override
                    public void onError(Exception ex) {
                        SLogger.i("NotifyInform", "onError");
                    }
                });
    }

}
