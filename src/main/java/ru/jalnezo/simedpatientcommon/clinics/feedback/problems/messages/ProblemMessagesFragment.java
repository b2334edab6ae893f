/*
 * Shows one feedback problem filed with a clinic: its status, category name, text and message
 * thread, and lets the user reply with text or a picked image. onCreate reads the clinic and
 * problem ids from the arguments. initData then takes an activity-scoped ViewModel, observes its
 * LiveData and asks it to load categories and problem details. The observers store results in
 * fields, and updateProblemInformation renders only once both are present. Each render rebuilds
 * the adapter, filling in image data cached in the ViewModel. A picked image is resized and kept
 * in the ViewModel, and sending chooses text or Base64-image type before clearing the input and
 * reloading.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.messages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.ProblemMessagesRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.ProblemsRepository;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemCategory;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemInfo;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.ProblemMessageInformationRequest;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.UserInformationRequestModel;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper;

public class ProblemMessagesFragment extends BaseFragment implements ILoadingView
{
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_CLINIC_ID = "clinic_id";
    public static final String ARG_PROBLEM_ID = "problem_id";

    /**
     * Request code passed with the storage permission requests made from the attach button.
     */
    private static final int REQUEST_PERMISSIONS = 200;

    /**
     * Stays 0 when the argument is absent.
     */
    private int mClinicId;
    /**
     * Boxed, so it stays null when the argument is absent.
     */
    private Long mProblemId;

    private TextView mTvStatus;
    private TextView mTvCategory;
    private TextView mTvMessage;
    private ImageView mIvSend;
    private ImageView mIvAddFile;
    private ImageView mIvSampleImage;
    private ImageView mIvRemoveImage;
    private EditText mEtMessage;
    private NestedScrollView mNestedScrollView;
    private RecyclerView mRv;
    /**
     * Replaced on every setRVAdapter call; callbacks read the current instance at the time they
     * run.
     */
    private ProblemMessagesRVAdapter adapter;

    /**
     * Scoped to the activity, so its LiveData values outlive this fragment's view and are replayed
     * to new observers.
     */
    private ProblemMessagesViewModel vm;

    /**
     * Latest values delivered by the observers; updateProblemInformation renders nothing until
     * both are non-null.
     */
    private ProblemCategory[] problemCategories;
    private ProblemInfo mProblemInfo;

    /**
     * Built lazily by getUserInformationRequestModel and reused for every request from this
     * fragment.
     */
    private UserInformationRequestModel userInformationRequestModel;

    /**
     * Stores the ids in the arguments Bundle, which survives fragment recreation, rather than in
     * fields.
     */
    public static ProblemMessagesFragment newInstance(int clinicId, long problemId)
    {
        ProblemMessagesFragment fragment = new ProblemMessagesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putLong(ARG_PROBLEM_ID, problemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            if (getArguments().containsKey(ARG_CLINIC_ID))
                mClinicId = getArguments().getInt(ARG_CLINIC_ID);

            if (getArguments().containsKey(ARG_PROBLEM_ID))
                mProblemId = getArguments().getLong(ARG_PROBLEM_ID);
            System.out.println();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_problem_messages;
    }

    /**
     * Clears the header texts and the list before re-rendering from the cached fields. If either
     * field is still null, the cleared state stays until the observers deliver.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mTvMessage.setText("");
        mTvStatus.setText("");
        mTvCategory.setText("");
        // setRVAdapter reads the ViewModel's image cache, so vm must already be assigned here.
        setRVAdapter(new ArrayList<>());
        updateProblemInformation();

    }

    @Override
    protected void initUI(final View view)
    {
        mTvMessage = view.findViewById(R.id.tv_message);
        mTvStatus = view.findViewById(R.id.tv_status);
        mTvCategory = view.findViewById(R.id.tv_category);
        mIvSend = view.findViewById(R.id.iv_send);
        mIvAddFile = view.findViewById(R.id.iv_add_file);
        mEtMessage = view.findViewById(R.id.et_input_message);
        mRv = view.findViewById(R.id.rv_messages);
        mRv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRv.setNestedScrollingEnabled(true);
        mIvRemoveImage = view.findViewById(R.id.iv_delete);
        mIvSampleImage = view.findViewById(R.id.iv_image);
        mNestedScrollView = view.findViewById(R.id.nsv);

        mIvRemoveImage.setVisibility(View.GONE);

        // Send starts hidden; the watcher below shows it only while the input is non-empty.
        mIvSend.setVisibility(View.INVISIBLE);
        mEtMessage.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only a zero-length text hides Send; whitespace-only input still shows it.
                if(TextUtils.isEmpty(s.toString()))
                {
                    mIvSend.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mIvSend.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData(final View view)
    {
        // The same ViewModel instance is shared with anything else in this activity that requests
        // this class.
        vm = new ViewModelProvider(requireActivity()).get(ProblemMessagesViewModel.class);

        // Ошибка, сохранённая до создания этого представления, уже была показана.
        final Exception staleException = vm.getLastException().getValue();
        vm.getLastException().observe(getViewLifecycleOwner(), new Observer<Exception>()
        {
            @Override
            public void onChanged(Exception ex)
            {
                // LiveData replays its current value to a new observer, so an exception stored
                // before this view existed arrives again. The identity check skips that replay,
                // and any different exception object is still shown.
                if (ex != null && ex != staleException)
                {
                    ToastMaster.Message(view.getContext(), "Ошибка: " + ex.getLocalizedMessage());
                }
                // Logs on every delivery, including the replayed value.
                SLogger.e(this.getClass().getSimpleName(), "Возникала ошибка во время обработки сообщений обращения. " + ex);
            }
        });

        vm.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean aBoolean)
            {
                // Both branches call methods that are empty in this class, so loading changes have
                // no visible effect here.
                if (aBoolean)
                {
                    showLoading();
                }
                else
                {
                    hideLoading();
                }
            }
        });

        vm.getProblemCategories().observe(getViewLifecycleOwner(), new Observer<ProblemCategory[]>()
        {
            @Override
            public void onChanged(ProblemCategory[] problemCategories)
            {
                // Both this observer and the problem-info one call updateProblemInformation, so
                // rendering happens when the second value arrives, whichever comes first.
                ProblemMessagesFragment.this.problemCategories = problemCategories;
                updateProblemInformation();
            }
        });

        vm.getProblemInformation().observe(getViewLifecycleOwner(), new Observer<ProblemInfo>()
        {
            @Override
            public void onChanged(ProblemInfo problemInfo)
            {
                ProblemMessagesFragment.this.mProblemInfo = problemInfo;
                updateProblemInformation();
            }
        });

        vm.getImageBitmap().observe(getViewLifecycleOwner(), new Observer<Bitmap>()
        {
            @Override
            public void onChanged(Bitmap bitmap)
            {
                // Clearing the image restores the draft saved in mMessage and re-enables typing.
                // For example, type "hello", attach an image, then remove it: the input shows
                // "hello" again.
                if (bitmap == null)
                {
                    mIvSampleImage.setVisibility(View.GONE);
                    mIvRemoveImage.setVisibility(View.GONE);
                    mEtMessage.setText(mMessage);
                    mEtMessage.setEnabled(true);
                }
                else
                {
                    mIvSampleImage.setImageBitmap(bitmap);
                    mIvSampleImage.setVisibility(View.VISIBLE);
                    mIvRemoveImage.setVisibility(View.VISIBLE);
                    // Saves the draft before overwriting it. The placeholder text is non-empty, so
                    // the watcher makes Send visible for the image.
                    mMessage = mEtMessage.getText().toString();
                    mEtMessage.setText("Прикреплено изображение");
                    mEtMessage.setEnabled(false);
                }
            }
        });


        // Starts both loads; results come back only through the observers registered above.
        vm.updateProblemCategories(view.getContext(), mClinicId);
        vm.updateProblemInformation(view.getContext(), getUserInformationRequestModel(), mProblemId);

        mIvSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Message type 1 sends the input text; type 2 sends the attached bitmap converted
                // to bytes and then to Base64.
                if(vm.getImageBitmap().getValue() == null)
                {
                    // When the bitmap becomes null, the observer writes mMessage back into the
                    // input, so clearing it here keeps sent text from reappearing. After an image
                    // send, the draft typed before attaching is left in mMessage.
                    mMessage = "";
                    vm.sendMessage(view.getContext(), getUserInformationRequestModel(), mProblemId, mEtMessage.getText().toString(), 1);
                }
                else
                {
                    vm.sendMessage(view.getContext(), getUserInformationRequestModel(), mProblemId, ImageHelper.BytesToBase64(ImageHelper.BitmapToByteArray(vm.getImageBitmap().getValue())), 2);
                }

                mEtMessage.setText("");
                vm.setImageBitmap(null);
                mIvRemoveImage.setVisibility(View.GONE);
                // Reloads the problem so the thread is re-rendered through the observers.
                vm.updateProblemInformation(view.getContext(), getUserInformationRequestModel(), mProblemId);
            }
        });


        mIvRemoveImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Through the bitmap observer this hides the preview and restores the saved draft.
                vm.setImageBitmap(null);
            }
        });


        mIvAddFile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                }, REQUEST_PERMISSIONS);

                try
                {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                // The picker opens only when at least one of the two storage permissions is
                // granted.
                // С Android 13 этих разрешений нет, а выбор файла (ACTION_GET_CONTENT) их не требует.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) || !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);

                    }
                }
                else
                {
                    selectImage();
                }

            }
        });
    }



    /**
     * Built once from the current user and cached. A change of current user during this fragment's
     * life is not reflected. The barcode is looked up by clinic id and the user's patient id.
     */
    public UserInformationRequestModel getUserInformationRequestModel()
    {
        if (userInformationRequestModel == null)
        {
            UserDataModel userData = UserDataManager.getInstance(getContext()).getCurrentUser();
            String barcode = UserDataManager.getInstance(getContext()).getBarcodeObserver(mClinicId, userData.PatientId);

            userInformationRequestModel = new UserInformationRequestModel();
            userInformationRequestModel.barcode = barcode;
            userInformationRequestModel.medorgId = mClinicId;
            userInformationRequestModel.phone = userData.Phone;
        }

        return userInformationRequestModel;
    }

    /**
     * Holds the typed draft while an image occupies the input field.
     */
    private String mMessage = "";

    /**
     * Given to each new adapter. It marks messages read, loads image content for a message, and
     * applies edited items.
     */
    ProblemMessagesRVAdapter.IMessageListener onReadedListener = new ProblemMessagesRVAdapter.IMessageListener()
    {
        @Override
        public void onMessageRead(MessageDialog msg, int position)
        {
            // Each request carries the shared user data plus the id of the message being handled.
            final ProblemMessageInformationRequest request = new ProblemMessageInformationRequest(getUserInformationRequestModel());
            request.problemMessageId = msg.getMessageId();

            ProblemsRepository.markMessageAsReaded(getContext(), request, new OnAsynchronousProcessingChangesListener<String>()
            {
                @Override
                public void onPreExecute()
                {
                    
                }
    
                @Override
                public void doInBackground()
                {
                    
                }
    
                @Override
                public void onPostExecute(String s)
                {
                    SLogger.i("ProblemMessages", "Результат прочтения сообщения c ID=" + request.problemMessageId + ": " + s);
                    // The adapter may have been replaced while the request was running. The view
                    // is marked only if the adapter's id at that position still equals the
                    // requested message id.
                    if(adapter != null && adapter.getItemId(position) == request.problemMessageId)
                    {
                        adapter.markViewAsReaded(position);
                    }
                }
    
                @Override
                public void onError(Exception e)
                {
    
                }
    
                @Override
                public void onCancelled()
                {
    
                }
            });
    
        }

        @Override
        public MessageDialog imageLoadingTask(MessageDialog msg, int position)
        {
            ProblemMessageInformationRequest request = new ProblemMessageInformationRequest(getUserInformationRequestModel());
            request.problemMessageId = msg.getMessageId();

            msg = ProblemsRepository.getImageSynchronously(getContext(), request);

            // A non-empty message text here is the image content. It is cached in the ViewModel by
            // message id so setRVAdapter can fill it in after later rebuilds.
            if(!TextUtils.isEmpty(msg.getMessage()))
            {
                vm.postProblemImagesItem(msg.getMessageId(), msg.getMessage());
            }
            return msg;
        }

        @Override
        public void editItem(int position, MessageDialog msg)
        {
            // View.post runs the edit on the main thread, against whichever adapter is current
            // when it runs.
            mRv.post(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.editItem(position, msg);
                }
            });
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // Code 2 is the one selectImage starts the chooser with.
                case 2:
                    Uri dat = data.getData();
                    Bitmap bitmap = null;
                    try
                    {
                        // On an IOException a toast is shown and the current attachment is left as
                        // it was.
                        bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), dat);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        ToastMaster.Message(getContext(), "Ошибка: " + e.getLocalizedMessage());
                        return;
                    }

                    // Scales so the longer side is 1000 pixels; see getResizedBitmap.
                    bitmap = getResizedBitmap(bitmap, 1000);

                    vm.setImageBitmap(bitmap);

                    break;
            }
        }
    }

    /**
     * Decodes with default options; BitmapFactory returns null when the file cannot be decoded.
     */
    public Bitmap getBitmap(String path)
    {
        Bitmap b = null;
        File f = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        return b;
    }

    public String bitMapToString(Bitmap bitmap)
    {
        // A null bitmap yields an empty string instead of encoded data.
        if(bitmap == null)
        {
            return  "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 60.
        bitmap.compress(Bitmap.CompressFormat.PNG, 60 , baos);
        String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return temp;
    }

    /**
     * Sets the longer side to maxSize and keeps the aspect ratio, enlarging small images too. For
     * example, 4000x3000 has ratio 1.33 and becomes 1000x750. 3000x4000 has ratio 0.75 and becomes
     * 750x1000. 500x400 becomes 1000x800. A square image takes the else branch and becomes
     * 1000x1000.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize)
    {
        if(image == null)
        {
            return null;
        }
        Bitmap bitmap = image;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1)
        {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        }
        else
        {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true); //bitmap scale
    }


    /**
     * Needs both the categories and the problem details; otherwise it leaves the views as they
     * are.
     */
    private void updateProblemInformation()
    {

        if(problemCategories == null || mProblemInfo == null)
        {
            return;
        }

        mTvStatus.setText(mProblemInfo.state.stateName);
        mTvMessage.setText(mProblemInfo.message);

        String category = "";
        // Linear search by id; with no match the category label is set to an empty string.
        for(ProblemCategory problemCategory : this.problemCategories)
        {
            if(problemCategory.id == mProblemInfo.categoryId)
            {
                category = problemCategory.name;
                break;
            }
        }
        mTvCategory.setText(category);

        // Passes the problem's own list, whose items setRVAdapter may modify with cached image
        // data.
        setRVAdapter(mProblemInfo.messages);

    }

    private void selectImage()
    {
        Intent gintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        // The action is replaced with ACTION_GET_CONTENT, while the internal images URI set above
        // stays as the intent data.
        gintent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(gintent, "Select Picture"), 2);

    }


    /**
     * Rebuilds the adapter from scratch on every call, so read marks and image edits made on the
     * old adapter are lost unless they live in the data.
     */
    public void setRVAdapter(List<MessageDialog> messages)
    {
        if(messages == null)
        {
            // A null list is treated as an empty thread.
            messages = new ArrayList<>();
        }

        /*
        Забираем данные по изображениям из ViewModel-и и подставляем по их ID-шникам
         */
        HashMap<Long, String> images = vm.getProblemImages().getValue();
        // For each message whose id has a cached image, its text is replaced with that image data.
        // This mutates the caller's message objects in place.
        for(int i = 0; i < messages.size(); i++)
        {
            if (images.containsKey(messages.get(i).getMessageId()))
            {
                messages.get(i).setMessage(images.get(messages.get(i).getMessageId()));
            }
        }

        adapter = new ProblemMessagesRVAdapter(getContext(), messages);
        adapter.setOnReadListener(onReadedListener);
        mRv.setAdapter(adapter);
        // Scrolls to the last message. The outer scroll view is posted so that it scrolls after
        // the new adapter's items are laid out.
        if (messages.size() > 0)
        {
            mRv.scrollToPosition(messages.size() - 1);
            mNestedScrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mNestedScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Left empty, so the loading LiveData has no visible effect in this fragment.
     */
    @Override
    public void showLoading()
    {

    }

    /**
     * Left empty like showLoading.
     */
    @Override
    public void hideLoading()
    {

    }



}
