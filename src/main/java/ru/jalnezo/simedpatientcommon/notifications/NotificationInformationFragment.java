/*
 * Displays one stored notification in full and lets the user delete it or book an appointment from
 * it. newInstance puts the local id in the arguments and onCreate reads it. onCreateView marks the
 * record as shown, loads it from the local database and fills the views. When the image is missing
 * locally, it is fetched from the server and the views are refilled after a fresh database read.
 * Activity-scoped view models share unread counts and removals with other screens, and a
 * mark-as-read request is sent to the server.
 */
package ru.jalnezo.simedpatientcommon.notifications;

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

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.StaticMethods;
import ru.jalnezo.simedpatientcommon.clinics.promotion.RecordImpl;
import ru.jalnezo.simedpatientcommon.clinics.promotion.RecordTo;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NotificationInformationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NotificationInformationFragment extends Fragment{
    private static final String ARG_NOTIFICATION_ID = "notification_id";

    /**
     * Local database id of the notification; stays 0 when no arguments were set.
     */
    private int mNotificationId;

    private TextView header;
    private TextView content;
    private ImageView imageView;
    private ImageView ivRemove;
    private Button record;
    /**
     * Reloaded from the database on every refresh; when the lookup gives null,
     * updateNotificationInformationView leaves the views unfilled.
     */
    private NotificationApp mNotification;
    private UnreadMessagesViewModel unreadMessagesViewModel;
    private NotificationViewModel notificationViewModel;
    /**
     * Guards startImageLoading so at most one server fetch starts per created view, because
     * refreshing the view after the fetch calls back into the image check.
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
        View view = inflater.inflate(R.layout.fragment_notification_full, container, false);
        header = view.findViewById(R.id.comm_message_header);
        content = view.findViewById(R.id.comm_message_text);
        imageView = view.findViewById(R.id.comm_iv);
        ivRemove = view.findViewById(R.id.iv_delete);
        record = view.findViewById(R.id.comm_btn_record);
        // Hidden until updateNotificationInformationView finds allowRecord set, so clicks only
        // arrive once mNotification is loaded.
        record.setVisibility(View.INVISIBLE);
        NotificationInformationFragment fragment = this;
        record.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendStatistic();
                        // objectId is set on the NOTIFICATION constant on each click, just before
                        // RecordImpl receives it.
                        RecordImpl.OutRecord outRecord = RecordImpl.OutRecord.NOTIFICATION;
                        outRecord.objectId = mNotification.remoteMessageId;
                        RecordTo recordTo = new RecordImpl(fragment, outRecord);
                        recordTo.record(mNotification.clinicId, mNotification.recordObjectType, mNotification.recordObjectID);
                    }
                }
        );
        // Reset before loading so each newly created view may start its own image fetch.
        mImageLoadingStarted = false;
        try {
            // Errors from the database read are logged, and the view is then filled with whatever
            // mNotification holds.
            getNotificationInformationAndMarcAsShown(view.getContext(), mNotificationId);
        }
        catch (Exception e) {
            SLogger.e(getTag(), e.toString());
        }
        // This refresh repeats the one already done inside the previous call; mImageLoadingStarted
        // keeps it from starting a second image fetch.
        updateNotificationInformationView(view.getContext());
        // Scoped to the activity so other fragments of the same activity see the same unread count
        // and removal events; they are assigned here, before the user can press delete, whose
        // callback uses them.
        unreadMessagesViewModel = new ViewModelProvider(getActivity()).get(UnreadMessagesViewModel.class);
        notificationViewModel = new ViewModelProvider(getActivity()).get(NotificationViewModel.class);
        // Recounts unread messages after the record was marked as shown above.
        unreadMessagesViewModel.updateUnreadMessagesCount(view.getContext());

        markMessageAsReaded(view.getContext());
        return view;
    }



    /**
     * Reports the record-button click for the notification's clinic and remote message id.
     */
    private void sendStatistic(){
        StatisticNotification statisticNotification = new StatisticNotification(getContext());
        statisticNotification.goBtnStatisticHttpRecord(getContext(), mNotification.clinicId, mNotification.remoteMessageId);
    }

    private void updateNotificationInformationView(final Context context) {
        if (mNotification != null) {
            // The header is blanked only when title and content are both non-empty and equal; for
            // example, title "Hi" and content "Hi" give an empty header, while "Hi" and "Hello"
            // show "Hi".
            if (TextUtils.isEmpty(mNotification.title) || TextUtils.isEmpty(mNotification.content)
            || !mNotification.content.equals(mNotification.title)) {
                header.setText(mNotification.title);
            }
            else {
                header.setText("");
            }
            content.setText(mNotification.content);

            if(mNotification.allowRecord){
                record.setVisibility(View.VISIBLE);
            }
            StaticMethods.setUiLinkText(content, getContext());
            // With isImageExist set, an empty image string, or one for which getImage gives null,
            // starts a server fetch; in the null case the image view is hidden until the refresh
            // after the fetch shows it.
            if (mNotification.isImageExist) {
                if (!TextUtils.isEmpty(mNotification.image)) {
                    Bitmap image = mNotification.getImage();
                    if (image == null) {
                        // load from server
                        imageView.setVisibility(View.GONE);
                        startImageLoading(context);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(image);
                    }
                } else {
                    startImageLoading(context);
                }
            }
            // Deletes locally first; a message with a remote id above 0 is also removed on the
            // server for all users, and the activity goes back without waiting for that request.
            ivRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    MessageDBRepository repository = new MessageDBRepository();
                    repository.RemoveNotificationFromDB(context, mNotification);
                    if (mNotification.remoteMessageId > 0) {
                        MessageRepositoryManager repoManager = new MessageRepositoryManager();
                        repoManager.startHttpNotificationRemoving(context, repository.getRequestModelToDeleteNotificationAllUsers(context, mNotification), new MessageRepositoryManager.ProcessingCallback() {
                            @Override
                            public void started() {

                            }

                            @Override
                            public void finished() {
                                // notify view model
                                notificationViewModel.postRemovedNotification(mNotification);
                                unreadMessagesViewModel.updateUnreadMessagesCount(context);
                            }
                        });
                    }
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Builds the request from the notification's clinic id, or from the application clinic id when
     * that is 0 or less. The phone and barcode are added only when a current user exists.
     */
    private void startImageLoading(final Context context) {
        if (mImageLoadingStarted) {
            return;
        }
        mImageLoadingStarted = true;
        GetMessageRequest model = new GetMessageRequest();
        model.medorgId = mNotification.clinicId;
        if (model.medorgId <= 0) {
            model.medorgId = ClinicDataManager.getInstance(context).getApplicationClinicId();
        }
        UserDataModel user = UserDataManager.getInstance(context).getCurrentUser();
        if (user != null) {
            model.phone = user.Phone;
            model.barcode = UserDataManager.getInstance(context).getBarcodeObserver(model.medorgId, user.PatientId);
        }
        model.messageId = mNotification.remoteMessageId;
        MessageRepositoryManager manager = new MessageRepositoryManager();
        manager.setListener(new MessageRepositoryManager.ProcessingCallback() {
            @Override
            public void started() {

            }

            @Override
            public void finished() {
                MessageDBRepository dbRepository = new MessageDBRepository();
                updateLocalNotificationInformation(context, dbRepository);
            }
        });
        manager.startHttpNotificationImageLoading(context, model);
    }

    /**
     * Marks the record as shown before reading it and filling the views.
     */
    private void getNotificationInformationAndMarcAsShown(final Context context, int notificationId) {
        MessageDBRepository dbRepository = new MessageDBRepository();
        dbRepository.EditShown(context, notificationId, true);
        updateLocalNotificationInformation(context, dbRepository);
    }

    private void updateLocalNotificationInformation(final Context context, MessageDBRepository dbRepository) {
        mNotification = dbRepository.GetNotificationAtId(context, mNotificationId);
        updateNotificationInformationView(context);
    }

    private void markMessageAsReaded(Context context) {
        // LoadFromDB refreshes the user manager before the current user is read.
        UserDataModel user = UserDataManager.getInstance(context).LoadFromDB().getCurrentUser();
        // Only messages known to the server (remote id above 0) are marked. The requests use the
        // application clinic id rather than the notification's own, in the list built by
        // getRequestForAllUser.
        if (user != null && mNotification != null && mNotification.remoteMessageId > 0) {
            int medorgId = ClinicDataManager.getInstance(context).getApplicationClinicId();
            List<MarkAsReadedRequest> markAsReadedRequests = MarkAsReadedRequest.getRequestForAllUser(getContext(), medorgId, mNotification.remoteMessageId);
            // The callback only logs; neither success nor failure changes the screen.
            MessageHttpRepository.markAsReaded(context, markAsReadedRequests, new OnAsynchronousProcessingChangesListener<String>() {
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
}
