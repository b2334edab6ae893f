/*
 * Plays a promotion as a sequence of timed segments, with one horizontal progress bar and one
 * HTTP-loaded content item per segment. A java.util.Timer ticks every 40 ms on its own thread. It
 * advances a global tick counter in which every 100 ticks make one segment, and it pauses while an
 * item loads or the user holds a tap zone. Right and left tap zones jump forward or back by
 * rewriting the same counter under the fragment's monitor. Loaded items flow through the view
 * model's content-item LiveData to the observer that draws header, text and image. After the last
 * segment, the record button appears, or the screen closes if recording is not allowed.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion.UI;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.StaticMethods;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.Promotion;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.PromotionContentItem;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.PromotionViewModel;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

public class PromotionHistoryFragment extends BasePromotionRecordFragment {
    public static final String TAG = "PromotionHistoryFragment";


    private static final String CLINIC_ID = "Clinic_id";
    private static final String PROMOTION_ARRAY_ID = "Promotion_array_id";


    /**
     * This shadows the base class field of the same name, so onCreate also writes super.clinic_id
     * for record to use.
     */
    private int clinic_id;
    private int promotion_id;
    /**
     * Position inside the current segment, 0 to 99, derived as realTimerValue % 100.
     */
    private int timerValue = 0;
    /**
     * Index of the current segment, into both timerProgressBars and promotion.Items.
     */
    private int numBlock;
    private Promotion promotion;
    private ArrayList<ProgressBar> timerProgressBars;
    private Timer timer;
    /**
     * Volatile because touch and load callbacks flip it without taking the lock that the timer
     * thread holds. It starts false, so no ticks count until the first item has loaded.
     */
    private volatile boolean isTimerRunning;

    private LinearLayout progressBarLayout;
    private TextView tvTitle;
    private TextView tvText;
    private Button butRecord;
    private ImageView imageView;
    private LinearLayout leftLayoutClick;
    private LinearLayout rightLayoutClick;
    private ProgressBar progressBar;
    private Context context;
    private int colorProgressBar;
    private PromotionViewModel pvm;

    public PromotionHistoryFragment() {
        super();

    }

    public static PromotionHistoryFragment newInstance(int clinicId, int promotionArrayId) {
        PromotionHistoryFragment fragment = new PromotionHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(CLINIC_ID, clinicId);
        args.putInt(PROMOTION_ARRAY_ID, promotionArrayId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clinic_id = (getArguments().getInt(CLINIC_ID));
            promotion_id = (getArguments().getInt(PROMOTION_ARRAY_ID));
            super.clinic_id = clinic_id;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_promotion_history;
    }

    @Override
    protected void initUI(View mFragmentUI) {
        progressBarLayout = mFragmentUI.findViewById(R.id.promotion_history_layout);
        tvTitle = mFragmentUI.findViewById(R.id.promotion_history_title);
        tvText = mFragmentUI.findViewById(R.id.promotion_history_text);
        imageView = mFragmentUI.findViewById(R.id.advertising_block_image);
        progressBar = mFragmentUI.findViewById(R.id.pb_promotion_history);
        butRecord = mFragmentUI.findViewById(R.id.btn_record);
        leftLayoutClick = mFragmentUI.findViewById(R.id.left_layout_click);
        rightLayoutClick = mFragmentUI.findViewById(R.id.rigth_layout_click);
        colorProgressBar = getResources().getColor(R.color.colorPrimary);

        // Resets the counters and cancels the timer so that no further ticks advance the story
        // while the booking flow runs.
        butRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerValue = 0;
                realTimerValue = 0;
                numBlock = 0;
                record(promotion);
                timer.cancel();
            }
        });
        context = getContext();

        timerClick();
    }

    private void timerClick() {
        // A tap moves to the next segment. Touch down pauses the counter and touch up resumes it,
        // so holding the zone freezes playback.
        rightLayoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTimerTic();
            }
        });
        // Consuming the long click stops a click from also firing after a hold, so holding only
        // pauses.
        rightLayoutClick.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Returning false lets the click and long-click listeners still receive the gesture.
        rightLayoutClick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTimerRunning = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTimerRunning = true;
                }
                return false;
            }
        });
        leftLayoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTimerTic();
            }
        });
        leftLayoutClick.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        leftLayoutClick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTimerRunning = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTimerRunning = true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData(View mFragmentUI) {
        ArrayList<Promotion> promotions;
        pvm = new ViewModelProvider(getActivity()).get(PromotionViewModel.class);

        if (pvm.getPromotions() != null && pvm.getPromotions().getValue() != null) {
            promotions = pvm.getPromotions().getValue();
            // There is no break, so if ids repeat, the last match wins.
            for (Promotion p : promotions) {
                if (p.id == promotion_id) {
                    promotion = p;
                }
            }
            // One bar per content item, added in item order, and then the timer starts.
            timerProgressBars = newListProgressBars(promotion.Items.size());
            ticTimer(timerProgressBars);
        }
        // Each loaded item replaces the text and image and hides the loading spinner.
        pvm.getPromotionContentItem().observe(getViewLifecycleOwner(), new Observer<PromotionContentItem>() {
            @Override
            public void onChanged(PromotionContentItem pci) {
                if (pci != null) {
                    tvTitle.setText(pci.header);
                    tvText.setText(pci.text);
                    progressBar.setVisibility(View.GONE);
                    tvText.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);

                    // INVISIBLE keeps the button's space while hiding it; the timer reveals it
                    // after the last segment.
                    if (promotion.allowRecord) {
                        butRecord.setVisibility(View.INVISIBLE);
                    } else {
                        butRecord.setVisibility(View.GONE);
                    }
                    StaticMethods.setUiLinkText(tvText,getContext());
                    // When the item has an image it is decoded over the default background
                    // resource; otherwise the plain background is used.
                    if (pci.hazImage) {
                        imageView.setImageBitmap(StaticMethods.getLogo(getContext(), R.mipmap.promotion_background_history, pci.image));
                    } else {
                        imageView.setImageResource(R.mipmap.promotion_background_history);
                    }

                }
            }
        });
    }

    /**
     * Total running ticks since the start, across all segments: value / 100 is the segment and
     * value % 100 the position in it.
     */
    int realTimerValue = 0;

    private ArrayList<ProgressBar> newListProgressBars(int n) {
        ArrayList<ProgressBar> progressBars = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            progressBars.add(addProgressBar());
        }
        return progressBars;
    }

    /**
     * Moves the counter to one tick before the end of the current segment, so the next running
     * tick reaches 99 and advances. For example, 130 + (99 - 30) - 1 = 198, the next tick gives
     * 199, and segment 2 starts.
     */
    private synchronized void nextTimerTic() {
        realTimerValue = realTimerValue + (99 - (realTimerValue % 100)) - 1;
    }

    /**
     * Shares the fragment's monitor with the timer task, so the counter and numBlock change
     * atomically with respect to ticks.
     */
    private synchronized void backTimerTic() {
        isTimerRunning = false;
        // Case where the last segment has finished: step back to the start of the previous one.
        // For example, with 3 items and a counter of 299, 299 - 199 = 100, which is the start of
        // segment 1.
        if (timerValue == 99 && timerProgressBars.size() - 1 == numBlock && numBlock > 0) {
            realTimerValue = realTimerValue - 199;
            timerProgressBars.get(numBlock).setProgress(0);
            numBlock--;
            timerValue = 0;

            timerNextProgressBar();
            isTimerRunning = true;
        } else if (realTimerValue >= 200) {
            realTimerValue = realTimerValue - (realTimerValue % 100) - 100;
            timerProgressBars.get(numBlock).setProgress(0);
            numBlock = realTimerValue / 100;
            timerValue = 99;
            timerNextProgressBar();
        } else if (realTimerValue >= 100) {
            realTimerValue = 0;
            timerValue = 0;
            timerProgressBars.get(1).setProgress(0);
            numBlock = 0;
            timerNextProgressBar();
        } else {
            realTimerValue = 0;
        }
        isTimerRunning = true;
    }

    /**
     * Item 0 is requested first; ticks stay paused until its load callback sets isTimerRunning.
     */
    private void ticTimer(final ArrayList<ProgressBar> progressBars) {
        numBlock = 0;
        timerValue = 0;
        timer = new Timer();
        timerNextProgressBar();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Same monitor as the synchronized tap handlers, so a jump cannot interleave with
                // a tick's reads and writes.
                synchronized (PromotionHistoryFragment.this) {

                // While paused, the bar is still redrawn with the unchanged timerValue.
                if (isTimerRunning) {
                    realTimerValue++;
                    timerValue = realTimerValue % 100;
                }
                progressBars.get(numBlock).setProgress(timerValue);

                if (timerValue == 99) {

                    // On the last segment the record button is shown on the UI thread, or the
                    // activity goes back when recording is not allowed. The timer is kept alive
                    // only when recording is allowed.
                    if (numBlock == progressBars.size() - 1) {
                        isTimerRunning = false;
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (promotion.allowRecord)
                                    butRecord.setVisibility(View.VISIBLE);
                                else getActivity().onBackPressed();
                            }
                        });
                        if (!promotion.allowRecord) timer.cancel();
                        return;
                    }
                    // The next segment index comes from the counter. For example, 199 + 1 = 200
                    // and 200 / 100 = 2. Ticks pause until that item's load completes.
                    numBlock = (realTimerValue + 1) / 100;
                    timerValue = 0;
                    isTimerRunning = false;

                    timerNextProgressBar();

                }
                progressBars.get(numBlock).setProgress(timerValue);
                }
            }
        };
        // A zero delay and a 40 ms period give about 4 seconds per 100-tick segment of running
        // time.
        timer.schedule(timerTask, 00, 40);
    }

    /**
     * Clearing the shared content item stops the next screen from seeing this one's last item. If
     * the timer never started it is null, and the resulting exception is logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            timer.cancel();
            pvm.getPromotionContentItem().setValue(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A numBlock past the item list returns without loading.
     */
    private void timerNextProgressBar() {
        PromotionContentItem p = null;
        try {
            p = promotion.Items.get(numBlock);
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        // The result returns through loadContentItemListener, which resumes the ticks.
        pvm.startHttpLoaderOneItem(context, clinic_id, p.itemId, loadContentItemListener);


    }

    OnAsynchronousProcessingChangesListener<PromotionContentItem> loadContentItemListener = new OnAsynchronousProcessingChangesListener<PromotionContentItem>() {


        // Posting hands the item to the observer on the main thread. Resuming here ends the pause
        // that was set when the segment changed.
        @Override
        public void onPostExecute(PromotionContentItem promotionContentItem) {
            pvm.getPromotionContentItem().postValue(promotionContentItem);
            isTimerRunning = true;
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onCancelled() {
        }

        // Resuming on error keeps playback moving even though the previous item's text stays on
        // screen.
        @Override
        public void onError(Exception ex) {
            isTimerRunning = true;
        }

        @Override
        public void onPreExecute() {
        }
    };

    /**
     * The bar is wrapped in the horizontal AppCompat progress style. Weight 1 makes all bars share
     * the row equally, and they are tinted with the primary color.
     */
    private ProgressBar addProgressBar() {
        ProgressBar pb = new ProgressBar(new ContextThemeWrapper(getContext(), androidx.appcompat.R.style.Base_Widget_AppCompat_ProgressBar_Horizontal), null, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        pb.setLayoutParams(layoutParams);
        pb.setPadding(5, 5, 5, 5);
        pb.getProgressDrawable().setColorFilter(colorProgressBar, PorterDuff.Mode.SRC_IN);
        progressBarLayout.addView(pb);
        return pb;
    }

    OnAsynchronousProcessingChangesListener<Promotion> OnProcessingOne = new OnAsynchronousProcessingChangesListener<Promotion>() {

        @Override
        public void onPostExecute(Promotion promotion) {
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(Exception ex) {
        }

        @Override
        public void onPreExecute() {
        }
    };


}
