/*
 * Shows the document file from the shared EMRViewModel as a vertical stack of page images. Each
 * time savingFileState changes, the old pages are removed and every page of the new file is
 * rendered to a bitmap as wide as the screen. If the state or file is missing, the title shows a
 * not-found message instead. A failure while opening or rendering shows an error title.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.SavingFileState;

/**
 * Просмотр PDF-документа приёма внутри приложения: страницы файла из EMRViewModel.savingFileState
 * рисуются картинками одна под другой.
 */
public class PdfViewerFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_pdf_title);
        LinearLayout llPages = view.findViewById(R.id.ll_pdf_pages);
        EMRViewModel viewModel = new ViewModelProvider(requireActivity()).get(EMRViewModel.class);
        // The observer is bound to the view lifecycle and stops when the view is destroyed.
        // LiveData replays its last value, so a recreated view redraws the current file.
        viewModel.savingFileState.observe(getViewLifecycleOwner(), state -> showFile(state, tvTitle, llPages));
        return view;
    }

    private void showFile(SavingFileState state, TextView tvTitle, LinearLayout llPages) {
        // Clearing first makes a new state replace the pages rather than append to them, and the
        // not-found case also ends up with an empty list.
        llPages.removeAllViews();
        if (state == null || state.file == null || !state.file.exists()) {
            tvTitle.setText(R.string.pdf_not_found);
            return;
        }
        tvTitle.setText(state.fileName);
        // The value is kept at least 1 because Bitmap.createBitmap rejects a zero size.
        int width = Math.max(getResources().getDisplayMetrics().widthPixels, 1);
        // try-with-resources closes both the renderer and the descriptor, even when rendering
        // throws.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(state.file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer lets only one page be open at a time, so each page is closed before
                // the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // This keeps the page's aspect ratio. For a 1080-pixel screen and a 595×842
                    // page, 1080*842/595 = 1528.
                    int height = Math.max(width * page.getHeight() / Math.max(page.getWidth(), 1), 1);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // The bitmap starts transparent; filling it with white makes areas the page
                    // leaves unpainted show as paper.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(requireContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    llPages.addView(image);
                }
            }
        } catch (Exception e) {
            // Pages added before the failure stay on screen under the error title.
            tvTitle.setText(R.string.pdf_not_opened);
        }
    }
}
