/*
 * Shows one worker's name, photo, specialization names and description, with a back control that
 * pops the fragment back stack. newInstance stores a worker id in the arguments and onCreate reads
 * it back, but the shown data comes only from the WorkerDataModel passed to setWorker. Both
 * setWorker and onCreateView call initData, which does nothing until a worker and the views both
 * exist, so the screen fills in at whichever of the two calls comes second.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.doctor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

public class DoctorFragment extends Fragment {
    private String TAG = "DoctorFragment";

    private static String ARG_WORKER_ID = "worker_id";

    private int workerId;

    private TextView back;
    private TextView mShortDescription;
    private TextView mFullDescription;
    private ImageView mImage;
    private TextView mTitle;
    private View view;


    private WorkerDataModel worker;


    public DoctorFragment(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, workerId keeps its default of 0.
        if (getArguments() != null) {
            workerId = getArguments().getInt(ARG_WORKER_ID);
        }

    }

    /**
     * Putting the id in the arguments Bundle lets it survive when the framework recreates the
     * fragment through the empty constructor.
     */
    public static DoctorFragment newInstance(int workerId){
        DoctorFragment fragment = new DoctorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WORKER_ID, workerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_doctor, container, false);

        // initUI must run before initData, which returns early while mTitle is still null.
        initUI();
        initData();

        return view;
    }

    public void setWorker(WorkerDataModel worker) {
        this.worker = worker;
        initData();
    }

    private void initUI(){
        back = view.findViewById(R.id.comm_doctor_back);
        back.setOnClickListener(onBackToClinicListClickListener);
        mShortDescription = view.findViewById(R.id.comm_doctor_description1);
        mFullDescription = view.findViewById(R.id.comm_doctor_description2);
        mImage = view.findViewById(R.id.comm_doctor_imageView);
        mTitle = view.findViewById(R.id.comm_doctor_title);
    }

    private void initData(){
        if(worker == null || mTitle == null || view == null) return;

        mTitle.setText(worker.GetFIO());

        Bitmap bubiPhotoBitmap = worker.GetLogoNotDefault(view.getContext(), true);
        // A null bitmap leaves the image the layout already shows.
        if (bubiPhotoBitmap != null){
            mImage.setImageBitmap(bubiPhotoBitmap);
        }
        // Each name gets a "; " suffix, so names "A" and "B" give "A; B; ", trailing separator
        // included.
        final StringBuilder specializations = new StringBuilder();
        if(worker.doctors != null){
            for (DoctorModel specialization : worker.doctors) {
                specializations.append(specialization.name).append("; ");
            }
        }
        String s = specializations.toString();
        // With no doctors entries the text is empty, so the line is hidden rather than shown
        // blank.
        if(StringHelper.IsNullOrWhiteSpace(s)){
            mShortDescription.setVisibility(View.GONE);
        } else{
            mShortDescription.setVisibility(View.VISIBLE);
            mShortDescription.setText(specializations.toString());
        }
        mFullDescription.setText(worker.description);
    }

    private View.OnClickListener onBackToClinicListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            // With an empty back stack the click does nothing.
            if(count > 0) fm.popBackStack();
        }
    };
}
