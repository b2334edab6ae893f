/*
 * Shows the notifications as a swipeable list bound to the activity-scoped NotificationViewModel.
 * onCreateView inflates the layout, attaches the observers and starts the HTTP load for the
 * current user. Each posted list is sorted and becomes a new adapter, and swipe handling is
 * attached again. Swiping left hides an item and schedules its deletion after a delay that the
 * snackbar's undo can cancel; swiping right toggles its read flag in memory and in the store.
 * Clicking an item marks it shown, saves its position and asks the host activity to open the
 * single-notification screen; onResume then refreshes that item from the store.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.NotificationsDataRVAdapter;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class NotificationsFragment extends Fragment implements ILoadingView {

    private static final String TAG = "NotificationFragment";

    /**
     * Bundle key for the clinic id; the presence of arguments, not their value, puts the fragment
     * in single-clinic mode.
     */
    private static final String ARG_CLINIC_ID = "arg_clinicId";
    private int mClinicId;
    private boolean isAllClinics;
    private int mBranchId;
    private Paint paint = new Paint();
    private ItemTouchHelper itemTouchHelper;
    private View view;
    private IFragmentChangingObserver mListener;
    private RecyclerView recyclerView;
    private MessagesRemovingHandler removeHandler;
    private UnreadMessagesViewModel mUnreadMessagesCountViewModel;
    private NotificationsDataRVAdapter adapter;
    private NotificationViewModel viewModel;


    /**
     * Builds a fragment limited to one clinic; the id is passed through arguments, so it is
     * restored when the fragment is recreated.
     */
    public static NotificationsFragment getInstance(int mClinicId) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, mClinicId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Has no arguments, so onCreate leaves isAllClinics true.
     */
    public static NotificationsFragment getInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAllClinics = true;
        // Any non-empty arguments bundle counts as a clinic filter. Without one, mClinicId stays
        // 0, which setClinicId also reads as all clinics.
        if (getArguments() != null && !getArguments().isEmpty()) {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            isAllClinics = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notifications, container, false);

        // initUI has to run before the observers, and initObservers before startHttpLoading, which
        // uses the viewModel it obtains.
        initUI(view);
        initObservers(view);

        UserDataManager userDataManager = UserDataManager.getInstance(view.getContext());
        UserDataModel user = userDataManager.LoadFromDB().getCurrentUser();
        // Made once per view; each pending removal uses the viewModel captured when its timer
        // starts.
        removeHandler = new MessagesRemovingHandler(view.getContext());
        // Each new view starts a fresh server load; the result reaches setNotifications through
        // the notifications observer after the store is read again.
        viewModel.startHttpLoading(view.getContext(), user);

        return view;
    }


    /**
     * Both ViewModels are scoped to the activity, so the list, loading flag and selected index
     * outlive this fragment's views and are shared with other fragments of that activity. The
     * observers are tied to the view lifecycle, so they are removed when the view is destroyed.
     */
    private void initObservers(View view) {
        ViewModelStoreOwner activity = getActivity();
        if (activity != null) {
            mUnreadMessagesCountViewModel = new ViewModelProvider(activity).get(UnreadMessagesViewModel.class);
            viewModel = new ViewModelProvider(activity).get(NotificationViewModel.class);
            // Passes on this fragment's clinic mode, where 0 means all clinics; because the
            // ViewModel is shared, the last fragment to call this sets the filter.
            viewModel.setClinicId(mClinicId);
        }

        viewModel.getLoading().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }
        });

        // Every posted list rebuilds the adapter from scratch.
        viewModel.getnotifications().observe(this.getViewLifecycleOwner(), new Observer<List<NotificationAppViewModel>>() {
            @Override
            public void onChanged(List<NotificationAppViewModel> notificationAppViewModels) {
                setNotifications(notificationAppViewModels);
            }
        });

        viewModel.getEditedNotification().observe(this.getViewLifecycleOwner(), new Observer<NotificationViewModel.KeyValue>() {
            @Override
            public void onChanged(NotificationViewModel.KeyValue kv) {
            }
        });
        // Fires after the server confirms a removal; the row's position is found by notificationId
        // in the adapter's current contents.
        viewModel.getRemovedNotification().observe(this.getViewLifecycleOwner(), new Observer<NotificationApp>() {
            @Override
            public void onChanged(NotificationApp notificationData) {
                if(notificationData!=null && adapter!=null) {
                    int pos = adapter.getNotificationPositionAtId(notificationData.notificationId);
                    adapter.removeItem(pos);
                    Log.i(TAG, "removeItem with viewModel  " + pos);
                }
            }
        });
    }

    private void initUI(View view) {
        recyclerView = view.findViewById(R.id.notifications_reciclerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops references on destroy; onResume rebuilds the observers whenever viewModel is null.
        view = null;
        viewModel = null;
        recyclerView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the reference was cleared, gets the ViewModel and the observers again, then refreshes
        // the item opened last, so it shows its current stored state after its detail screen
        // closes.
        if (viewModel == null) {
            initObservers(getView());
        }
        viewModel.UpdateAtSelectedNotificationIndex(getContext());
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement IFragmentChangingObserver, because item clicks use it to
        // switch screens; any other host throws here.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }


    private void scrollToSelectedNotification() {
        // Index 0 is skipped because the list already starts there; an index beyond the item
        // count, such as 7 with 5 items, is ignored.
        if (viewModel != null && viewModel.getSelectedNotificationIndex() != 0 && recyclerView != null) {
            int selectedNotificationIndex = viewModel.getSelectedNotificationIndex();
            if (recyclerView.getAdapter().getItemCount() > selectedNotificationIndex) {
                recyclerView.getLayoutManager().scrollToPosition(selectedNotificationIndex);
            }
        }
    }


    /**
     * Sorts the given list in place by the items' natural order, so the ViewModel's own list is
     * reordered too and click positions index it correctly. A null list becomes an empty one.
     * mClinicId is also reloaded from stored settings here.
     */
    public void setNotifications(List<NotificationAppViewModel> notifications) {
        if (notifications == null) {
            notifications = new ArrayList<>();
        }

        Collections.sort(notifications);
        mClinicId = DataPathDefault.clinicIdLoadFromXml(getContext());
        adapter = new NotificationsDataRVAdapter(view.getContext(), notifications);

        Log.i(TAG, "InitAdapter  " + notifications.size());


        // click on an item opens the notification
        adapter.setOnItemClickListener((parent, view, position, id) -> {

            // Uses the adapter position as an index into the ViewModel's list, which
            // setNotifications sorted in place.
            NotificationAppViewModel notify = viewModel.getnotifications().getValue().get(position);
            viewModel.setSelectedNotificationIndex(position);
            // Marks the item shown in memory only; nothing is written to the store here.
            notify.notificationData.isShown = true;
            adapter.notifyItemChanged(position);

            Log.i(TAG, "notifyItemChanged  " + position);
            // Opens the notification by its id; the saved position stays set for onResume.
            this.mListener.ChangeFragment(ApplicationDataManager.CommonApplicationFragments.GetNotificationFragment(notify.notificationData.notificationId), "NotificationF", true);


        });

        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Список приходит не один раз: разделитель и обработчик свайпов добавляются однократно.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(itemDecoration);

        // The helper and its callback are created once per fragment; later lists only attach it
        // again.
        enableSimpleSwipe();
        scrollToSelectedNotification();

    }


    /**
     * Keeps the first item for each remoteMessageId, in order; ids 5, 0, 5, 0, for example, keep
     * the items at positions 0 and 1.
     */
    private List<NotificationAppViewModel> removeDuplication(List<NotificationAppViewModel> notifications) {

        Set<Integer> set = new HashSet<Integer>();
        List<NotificationAppViewModel> newList = new ArrayList<NotificationAppViewModel>();
        for (NotificationAppViewModel el : notifications) {
            if (set.add(el.notificationData.remoteMessageId)) {
                newList.add(el);
            }
        }
        return newList;
    }

    /**
     * Keeps items that have no barcode or exactly the given barcode; with a null barcode only the
     * items without a barcode are kept.
     */
    private List<NotificationAppViewModel> filter(List<NotificationAppViewModel> notification, String barcode) {
        List<NotificationAppViewModel> out = new ArrayList<>();
        for (NotificationAppViewModel item : notification) {
            if (item.notificationData.userBarcode == null || item.notificationData.userBarcode.equals(barcode)) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Delays deletions so the snackbar's undo can cancel them. remove adds the item to a pending
     * list and starts a timer, undo only takes it off that list, and when the timer fires the
     * deletion runs only if the item is still pending.
     */
    private class MessagesRemovingHandler {

        /**
         * Delay in milliseconds before a pending removal is carried out.
         */
        private static final int DURATION = 3100;
        private List<NotificationAppViewModel> toRemove;
        private final Context context;

        public MessagesRemovingHandler(Context context) {
            this.context = context;
            // Synchronized because timer threads read the list while the main thread adds and
            // removes items.
            toRemove = Collections.synchronizedList(new ArrayList<>());
        }

        public void undo(NotificationAppViewModel model) {
            removeFromToRemoveList(model);
        }

        public void remove(NotificationAppViewModel model) {
            addInToRemoveList(model);
            startTimer(model);
        }

        private void startTimer(NotificationAppViewModel model) {

            // One Timer, and so one background thread, per removal; the task cancels its timer
            // after running, which ends that thread.
            Timer timer = new Timer();
            NotivicationRemoveTimerTask timerTask = new NotivicationRemoveTimerTask(model);
            // Captures the viewModel now, so the task still has it if the fragment's field is
            // cleared before the timer fires.
            timerTask.setPresenter(viewModel);
            timerTask.timer = timer;
            timer.schedule(timerTask, DURATION);
        }

        private void addInToRemoveList(NotificationAppViewModel model) {
            toRemove.add(model);
        }

        private void removeFromToRemoveList(NotificationAppViewModel model) {
            toRemove.remove(model);
        }

        class NotivicationRemoveTimerTask extends TimerTask {
            private final NotificationAppViewModel model;
            private NotificationViewModel presenter;
            private Timer timer;

            public NotivicationRemoveTimerTask(NotificationAppViewModel model) {
                this.model = model;
            }

            @Override
            public void run() {


                // Runs on the timer thread. contains relies on the model's equals, and the model
                // also needs a positive notificationId.
                if (toRemove.contains(model) && model != null && model.notificationData != null && model.notificationData.notificationId > 0)
                {
                    presenter.removeNotificationFromServerAndDB(context, model);
                    // Releases the ViewModel once it has been used.
                    presenter = null;
                }
                // Cancels whether or not the item was undone, so no timer thread is left running.
                timer.cancel();

            }

            public void setPresenter(NotificationViewModel presenter) {
                this.presenter = presenter;
            }
        }

    }

    /**
     * Creates the helper on the first call and only attaches it again afterwards; ItemTouchHelper
     * does nothing when attached again to the same RecyclerView.
     */
    private void enableSimpleSwipe() {
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(recyclerView);
            return;
        }


        // No drag directions; swipes are allowed to the left and to the right.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be reordered by dragging.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                final int position = viewHolder.getAdapterPosition();

                // Only LEFT deletes; the other allowed direction, RIGHT, toggles the read state.
                if (i == ItemTouchHelper.LEFT) {
                    NotificationAppViewModel model = viewModel.getnotifications().getValue().get(position);
                    final NotificationAppViewModel deletedModel = model;
                    final int deletedPosition = position;
                    removeHandler.remove(model);
                    // The row leaves the adapter at once, but the data stays in the store until
                    // the timer fires; undo puts the same model back at its old position.
                    adapter.removeItem(position);
                    Log.i(TAG, "removeItem " + position);
                    Snackbar snackbar = Snackbar.make(view, "Сообщение будет удалено!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Отменить", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeHandler.undo(deletedModel);
                            adapter.restoreItem(deletedModel, deletedPosition);
                        }
                    });

                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.show();
                } else {
                    NotificationAppViewModel model = viewModel.getnotifications().getValue().get(position);
                    // A right swipe flips the read flag in both directions, so a read message
                    // becomes unread; the store, the unread counter and the row are then updated
                    // to match.
                    model.notificationData.isShown = !model.notificationData.isShown;
                    viewModel.getnotifications().getValue().get(position).notificationData.isShown = model.notificationData.isShown;
                    viewModel.MarkAsRead(view.getContext(), model.notificationData.notificationId, model.notificationData.isShown);
                    mUnreadMessagesCountViewModel.updateUnreadMessagesCount(view.getContext());
                    adapter.editItem(position, model);
                    Log.i(TAG, "read message " + position);
                }
            }


            // Paints behind the row being swiped: a read-coloured strip from the left edge to dX
            // when it moves right, and a removal-coloured strip from the right edge inward when it
            // moves left. After 140 pixels of travel an icon is drawn in the middle third of the
            // row height; a 120 px row, for example, gives a 40 px square placed 40 px from the
            // edge.
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (itemView.getBottom() - itemView.getTop()) / 3f;
                    if (dX > 0) {
                        paint.setColor(requireContext().getResources().getColor(R.color.notificationPaintRead));
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, paint);
                        if (dX > 140) {
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.right_accessory);
                            RectF icon_dest = new RectF(itemView.getLeft() + height, itemView.getTop() + height, itemView.getLeft() + 2 * height, itemView.getBottom() - height);
                            c.drawBitmap(icon, null, icon_dest, paint);
                        }
                    } else {

                        paint.setColor(requireContext().getResources().getColor(R.color.notificationPaintRemoval));
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);
                        if (dX < -140) {
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_cancel);
                            RectF icon_dest = new RectF(itemView.getRight() - 2 * height, itemView.getTop() + height, itemView.getRight() - height, itemView.getBottom() - height);
                            c.drawBitmap(icon, null, icon_dest, paint);
                        }
                    }
                }
                // The default drawing still runs and moves the row itself by dX over the painted
                // background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * The loading observer calls these methods, but they draw nothing.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Replaces the row at the given position only if the adapter exists and has that many rows;
     * any other position is ignored.
     */
    public void updateNotificationAtPosition(int selectedNotificationIndex, NotificationAppViewModel value) {
        if (this.adapter != null && adapter.getItemCount() > selectedNotificationIndex) {
            adapter.editItem(selectedNotificationIndex, value);
            Log.i(TAG, "updateNotificationAtPosition " + selectedNotificationIndex + " " + value.notificationData.title);
        }
    }
}
