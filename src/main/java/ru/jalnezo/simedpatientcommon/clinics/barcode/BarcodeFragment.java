/*
 * Shows the user's barcode card: a Code128 image, a header and a panel with discount and bonus
 * points. onCreateView finds the views, draws an initial code, then hands itself to a presenter
 * and asks it to update the view. The IAndromedaBarcodeView methods below are the callbacks such a
 * presenter uses to fill the screen. setCardInformation controls what the panel shows for the
 * response it gets, and exception hides the panel and tells the user.
 */
package ru.jalnezo.simedpatientcommon.clinics.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequestResponse;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.Code128;

public class BarcodeFragment extends Fragment implements IAndromedaBarcodeView {

    //Контейнер, содержащий информацию об остатке бонусных баллов и размере скидки
    private LinearLayout mLlCardInformation;
    //Изображение с штрих-кодом
    private ImageView mIvBarcodeImage;
    //TextView - заголовок
    private TextView mTvHeader;
    //TextView - ФИО пользователя
    private TextView mTvFIO;
    //TextView - размер скидки
    private TextView mTvDiscount;
    //TextView - Заголовок: Скидка (размер скидки)
    private TextView mTvDiscountTitle;
    //TextView - Заголовок: Бонусные баллы
    private TextView mTvPointsTitle;
    //TextView - Бонусные баллы
    private TextView mTvPoints;

    public BarcodeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_barcode, container, false);

        mLlCardInformation = view.findViewById(R.id.ll_card_information);

        mIvBarcodeImage = view.findViewById(R.id.code128_barcode);
        // mIvBarcodeImage is found on the line above, which this call needs. The header and other
        // views are not found yet, so this first render touches only the image.
        setBarcode(view.getContext(), "1234567891231");

        mTvHeader = view.findViewById(R.id.comm_barcode_tv_header);

        mTvFIO = view.findViewById(R.id.comm_barcode_tv_fio);
        mTvDiscount = view.findViewById(R.id.tv_discount);
        mTvDiscountTitle = view.findViewById(R.id.tv_discount_title);
        mTvPoints = view.findViewById(R.id.tv_points);
        mTvPointsTitle = view.findViewById(R.id.tv_points_title);

        // The separate FIO view stays hidden. setUserData writes the name into the header instead.
        mTvFIO.setVisibility(View.GONE);

        // The presenter is created after all the views are found, so callbacks that arrive during
        // updateView can use every field.
        AndromedaBarcodePresenter presenter = new AndromedaBarcodePresenter(this);
        presenter.updateView(view.getContext());

        return view;
    }

    @Override
    public void setBarcode(Context context, String barcode) {
        Code128 gen= new Code128(context);
        gen.setData(barcode);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The code is 80% of the screen width and 200 pixels tall. On a 1080-pixel-wide screen
        // that is 864 by 200.
        int width = (int) (metrics.widthPixels * 0.8);


        Bitmap bitmap = gen.getBitmap(width,200);
        mIvBarcodeImage.setImageBitmap(bitmap);
    }

    @Override
    public void setCardInformation(ClientCardInfoRequestResponse response) {
        // The panel starts hidden and is made visible only when a response arrives.
        mLlCardInformation.setVisibility(View.INVISIBLE);
        if(response != null){
            mLlCardInformation.setVisibility(View.VISIBLE);
            // The discount text is set even when it will be hidden. A discount of 0 hides both the
            // value and its title.
            mTvDiscount.setText(response.discount +"%");
            if(response.discount > 0){
                mTvDiscount.setVisibility(View.VISIBLE);
                mTvDiscountTitle.setVisibility(View.VISIBLE);
            }
            else{
                mTvDiscount.setVisibility(View.GONE);
                mTvDiscountTitle.setVisibility(View.GONE);
            }
            if(response.useBonusPoints){
                mTvPointsTitle.setVisibility(View.VISIBLE);
                mTvPoints.setVisibility(View.VISIBLE);
                // Bonus points hide with INVISIBLE rather than GONE, so they keep their space in
                // the layout, unlike the discount.
                mTvPoints.setText(response.bonusPoints + "");
            }
            else{
                mTvPointsTitle.setVisibility(View.INVISIBLE);
                mTvPoints.setVisibility(View.INVISIBLE);
            }
        }
        else{
            mLlCardInformation.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void exception(Exception exception) {
        // Сведения о карте не получены: панель скрыта, пользователь видит причину.
        mLlCardInformation.setVisibility(View.INVISIBLE);
        // A callback can arrive after the fragment is detached, when getContext returns null. The
        // toast is skipped then, but the panel is still hidden.
        if (getContext() != null) {
            ToastMaster.Message(getContext(), "Не удалось получить сведения о карте. Проверьте подключение к интернету");
        }
    }

    @Override
    public void setUserData(String userData) {
        if(!TextUtils.isEmpty(userData)) {
            mTvHeader.setText(userData);
        } else {
            // An empty or null name shows a dash placeholder, so the header is never left blank.
            mTvHeader.setText("- - -");
        }
    }
}
