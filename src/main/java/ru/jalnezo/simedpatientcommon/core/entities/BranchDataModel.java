package ru.jalnezo.simedpatientcommon.core.entities;

import android.content.Context;
import android.graphics.Bitmap;

import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper;

/**
 * Branch of a clinic (BRANCH table).
 */
public class BranchDataModel {
    public int branchId;
    public int medorgId;
    public String name;
    public String address;
    public String phone;
    public String town;
    public String description;
    public String email;
    public String working_period;
    public double latitude;
    public double longitude;
    public String clinicName;
    public boolean isAuthorized;
    public transient Bitmap logo;

    /**
     * Decodes the clinic's logo (base64) for this branch, scaled for a list item.
     */
    public void SetLogo(Context context, String base64) {
        logo = ImageHelper.getResizedBitmapFromBase64(context, base64, 128, 128);
    }
}
