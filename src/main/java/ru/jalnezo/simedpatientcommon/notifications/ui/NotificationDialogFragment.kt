/*
 * Shows a scripted notification dialog as a chat. A RecyclerView lists the view model's messages,
 * and two buttons plus an optional text field act on the current dialog step. onCreate reads a
 * NotificationAppViewModel from the arguments. onCreateView then wires the views in initUI and
 * subscribes to LiveData in initData, so the model must be set before initData runs. Each click
 * posts answers to the view model and advances to the step named by the current step, and the
 * dialogStep observer decides which controls are visible.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.adapters.MessageDialogRVAdapter
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel
import ru.jalnezo.simedpatientcommon.notifications.models.ConfirmRecordRequest

class NotificationDialogFragment : Fragment() {
    private lateinit var mBtnLeft: Button
    private lateinit var mBtnRight: Button
    private lateinit var mEtInputUserMessage: EditText

    private lateinit var mButtonLinerLayout: LinearLayout
    private lateinit var mEditConstraintLayout: LinearLayout

    private lateinit var mRcyclerView: RecyclerView

    private lateinit var messageAdapter: MessageDialogRVAdapter

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the dialog survives view
     * re-creation; it is created lazily on first use in initUI.
     */
    private val viewModel: NotificationDialogViewModel by lazy {
        ViewModelProvider(this).get(NotificationDialogViewModel::class.java)
    }

    /**
     * Set only from the arguments; without arguments this lateinit stays unset and reading it in
     * initData throws.
     */
    private lateinit var model: NotificationAppViewModel

    /**
     * Fallback labels that setValueOrGone applies when a step supplies an empty button text.
     */
    private val leftBtnDefault = "Отправить"
    private val rightBtnDefault = "Без комментариев"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bundle lacking the key makes getParcelable return null, which is turned into a
        // RuntimeException here.
        arguments?.let {
            this.model =
                it.getParcelable(ARG_NOTIFICATION_APP_VIEW_MODEL) ?: throw RuntimeException("Not arg")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_notification_dialog, container, false)
        initUI(rootView)
        initData()

        return rootView
    }

    fun initUI(view: View) {
        mRcyclerView = view.findViewById(R.id.comm_clinicMessages_reciclerView)
        mBtnLeft = view.findViewById(R.id.notif_btn_left)
        mBtnRight = view.findViewById(R.id.notif_btn_right)
        mButtonLinerLayout = view.findViewById(R.id.notifi_linerlayout)
        mEditConstraintLayout = view.findViewById(R.id.edit_cl)
        mEtInputUserMessage = view.findViewById(R.id.et_input_message)

        setupRecyclerView()


        // The click handlers read this LiveData's value at click time, and the !! requires a step
        // to have been posted before any click.
        val dialogStep = viewModel.dialogStep
        mBtnLeft.setOnClickListener {
            // A visible input field marks a step that takes free text; left sends the typed text
            // with the Disagree state, posts no user bubble, and then saves state.
            if(mEtInputUserMessage.isVisible){
                viewModel.sendUserHttpAnswer(mEtInputUserMessage.text.toString(),
                    ConfirmRecordRequest.ConfirmationState.Disagree)
                dialogStep.value!!.leftButtonActionText?.let { viewModel.sendClinicMessage(it) }
                viewModel.nextStep(viewModel.dialogStep.value!!.leftButtonNextStep)

                viewModel.writeState()
            }
            else {
                dialogStep.value!!.leftButtonText?.let { viewModel.sendUserAnswer(it) }
                dialogStep.value!!.leftButtonActionText?.let { viewModel.sendClinicMessage(it) }

                viewModel.nextStep(dialogStep.value!!.leftButtonNextStep)
            }
        }
        mBtnRight.setOnClickListener {
            // In a free-text step, right posts its label as the user answer and sends a null
            // comment with Disagree before advancing and saving state.
            if(mEtInputUserMessage.isVisible) {
                dialogStep.value!!.rightButtonText?.let { viewModel.sendUserAnswer(it) }
                dialogStep.value!!.rightButtonActionText?.let { viewModel.sendClinicMessage(it) }
                viewModel.sendUserHttpAnswer(null,
                    ConfirmRecordRequest.ConfirmationState.Disagree)
                viewModel.nextStep(viewModel.dialogStep.value!!.rightButtonNextStep)

                viewModel.writeState()
            }
            else {
                dialogStep.value!!.rightButtonText?.let { viewModel.sendUserAnswer(it) }
                dialogStep.value!!.rightButtonActionText?.let { viewModel.sendClinicMessage(it) }

                viewModel.nextStep(dialogStep.value!!.rightButtonNextStep)
            }
        }

    }

    private fun setupRecyclerView() {
        messageAdapter = MessageDialogRVAdapter()
        mRcyclerView.adapter = messageAdapter
        // Pool sizes for the adapter's view types 1..4
        mRcyclerView.recycledViewPool.setMaxRecycledViews(1, 10)
        mRcyclerView.recycledViewPool.setMaxRecycledViews(2, 10)
        mRcyclerView.recycledViewPool.setMaxRecycledViews(3, 10)
        mRcyclerView.recycledViewPool.setMaxRecycledViews(4, 10)

        // Both callbacks scroll to the last item so the newest message stays in view after
        // submitList changes the list.
        messageAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                mRcyclerView.scrollToPosition(messageAdapter.itemCount - 1)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                mRcyclerView.scrollToPosition(messageAdapter.itemCount - 1)
            }
        })
    }

    fun initData() {

        // The saved state is read before isRead is observed; a new dialog starts only when that
        // reports false. A re-created view keeps the dialog that the view model already holds.
        if (viewModel.messages.value == null) viewModel.readState(model)

        viewModel.isRead.observe(viewLifecycleOwner) {
            // A new dialog starts only when reading reports false and no messages are held yet, so
            // restored messages are not replaced.
            if (!it && viewModel.messages.value == null) {
                viewModel.startDialog(model)
            }
        }
        viewModel.messages.observe(viewLifecycleOwner) {
            messageAdapter.submitList(it)
        }
        viewModel.dialogStep.observe(viewLifecycleOwner) {
            // The field is shown only for a step that allows input and is not the last; otherwise
            // the field and both buttons are hidden. The next lines re-show a button only when its
            // text is non-empty. For example, a last step with leftButtonText "OK" hides the
            // field, shows left labelled "OK", and leaves right hidden if its text is null.
            if(it.allowUserInput && !it.lastStep) {
                mEtInputUserMessage.isVisible = true
                mEtInputUserMessage.hint = it.userInputFieldPlaceholder

            }
            else {
                mEtInputUserMessage.isVisible = false
                mBtnLeft.isVisible = false
                mBtnRight.isVisible = false
            }
            it.leftButtonText?.let { text -> setValueOrGone(mBtnLeft, text, leftBtnDefault) }
            it.rightButtonText?.let { text -> setValueOrGone(mBtnRight, text, rightBtnDefault) }
        }

    }

    /**
     * Empty text only swaps in the fallback label and leaves visibility as it was; non-empty text
     * also makes the button visible.
     */
    private fun setValueOrGone(button: Button, text: String, textIfEmpty: String) {
        if (text == "") {
            button.text = textIfEmpty
        } else {
            button.isVisible = true
            button.text = text
        }
    }

    companion object {
        private const val ARG_NOTIFICATION_APP_VIEW_MODEL = "notificationAppViewModel"

        /**
         * Packs the model into the arguments bundle, which onCreate later reads back.
         */
        @JvmStatic
        fun newInstance(model: NotificationAppViewModel) =
            NotificationDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_NOTIFICATION_APP_VIEW_MODEL, model)
                }
            }
    }
}
