/*
 * Round-trips a TenderModel through a Parcel and checks that the item days and code come back
 * unchanged.
 */
package com.obveren.base.tmp.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TenderModelTest {

    @Test
    public void parcelKeepsTheCode() {
        TenderModel model = new TenderModel();
        model.setItemDays("30");
        model.setCode("T-1");
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the first byte written.
        parcel.setDataPosition(0);

        TenderModel copy = TenderModel.CREATOR.createFromParcel(parcel);
        assertEquals("30", copy.getItemDays());
        assertEquals("T-1", copy.getCode());
    }
}
