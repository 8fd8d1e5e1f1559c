/*
 * Checks that RecordAdapter's row at a position shows the licence at that same index within the
 * account at that index.
 */
package com.prilara.hughjarrams.sssq;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapterTest extends Screens {

    @Test
    public void rowIShowsLicenceIOfAccountI() {
        Account first = new Account("Ann", "Admin", "ann@hill.test", 0, "Hill School");
        first.licenceList.add(new Licence("", "", 0, 5, 2, "", "", "", "AAAA-1"));
        Account second = new Account("Bob", "Admin", "bob@hill.test", 0, "Dale School");
        second.licenceList.add(new Licence("", "", 0, 1, 1, "", "", "", "BBBB-1"));
        second.licenceList.add(new Licence("", "", 0, 8, 3, "", "", "", "BBBB-2"));
        RecordAdapter adapter = new RecordAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(List.of(first, second)));
        // Position 1 is the second account and its licence at index 1, BBBB-2; remaining is
        // purchased minus redeemed, 8 - 3 = 5, while the first account's licence and BBBB-1 are
        // skipped.
        View row = adapter.getView(1, null, null);
        String shown = "";
        for (int id : new int[] {R.id.licence_view, R.id.purchased_view, R.id.redeemed_view, R.id.remaining_view}) {
            shown += ((TextView) row.findViewById(id)).getText() + " ";
        }
        assertEquals("BBBB-2 8 3 5 ", shown);
    }
}
