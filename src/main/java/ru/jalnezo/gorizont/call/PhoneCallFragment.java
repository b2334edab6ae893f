/*
 * Shows a button that opens the phone dialer with a clinic number. The parent fragment must
 * implement PhoneCallArgument, because getBranch and getClinic read the clinic and branch ids from
 * it. A branch of 0 dials the first line of the clinic phones resource. Any other branch dials the
 * phone stored for that clinic and branch in the local database.
 */
package ru.jalnezo.gorizont.call;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import ru.jalnezo.gorizont.R;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.quicklyIntent.PhoneCallArgument;

public class PhoneCallFragment extends BaseFragment implements PhoneCallArgument {

    /**
     * Кнопка звонка
     */
    private Button telephone_call;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_call;
    }

    @Override
    protected void initUI(View view) {
        telephone_call = view.findViewById(R.id.phone_call);
        telephone_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mCallNumber;
                // With branch 0 there is no branch row to read. For a resource text of two lines,
                // "A\nB", split gives ["A", "B"] and A is dialed.
                if (getBranch() == 0) {
                    // Первый номер из списка телефонов клиники
                    String clinic_phines = getContext().getResources().getString(R.string.clinic_phones);
                    mCallNumber = clinic_phines.split("\n")[0];
                } else {
                    DBHelper dbHelper = new DBHelper(getContext());
                    mCallNumber = dbHelper.ReadClinicBranch(getClinic(), getBranch()).phone;
                }
                // Uri.fromParts encodes the number as the tel scheme part, and ACTION_DIAL only
                // opens the dialer with it filled in, so the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mCallNumber, null));
                startActivity(intent);

            }
        });
    }

    @Override
    protected void initData(View view) {

    }

    @Override
    public int getBranch() {
        // The cast throws ClassCastException if this fragment sits under a parent that does not
        // implement PhoneCallArgument.
        PhoneCallArgument argument = (PhoneCallArgument) getParentFragment();
        return argument.getBranch();
    }

    @Override
    public int getClinic() {
        PhoneCallArgument argument = (PhoneCallArgument) getParentFragment();
        return argument.getClinic();
    }
}
