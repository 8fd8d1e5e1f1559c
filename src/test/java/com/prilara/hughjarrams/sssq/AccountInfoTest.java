package com.prilara.hughjarrams.sssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

public class AccountInfoTest extends Screens {

    /**
     * Reads every row's cells in order, trimmed, with a space after the first three and a newline
     * after the cell at index 3, so a row reads like "MINE-2001 4 0 4\n" and an empty table gives
     * "".
     */
    static String cells(AccountInfo screen) {
        TableLayout table = screen.findViewById(R.id.table_layout);
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(((TextView) row.getChildAt(c)).getText().toString().trim()).append(c < 3 ? " " : "\n");
            }
        }
        return cells.toString();
    }

    @Test
    public void tableShowsTheAdminsLicencesAlone() throws Exception {
        Intent mine = licence("MINE-2001", now(), 4);
        // A second admin's licence of 9, which must not appear on the first admin's table.
        licence("THEM-2001", now(), 9);
        AccountInfo screen = start(AccountInfo.class, mine);
        assertEquals("MINE-2001 4 0 4\n", cells(screen));
        assertEquals("The following are the licences that have been applied to your account:",
                ((TextView) screen.findViewById(R.id.activateLabel)).getText().toString());
    }

    @Test
    public void redeemWritesTheLicenceAndRedrawsTheTable() throws Exception {
        long created = now() - 60;
        // The email is in mixed case and the code in lower case. The licence read back has the
        // email lower-cased and the key upper-cased, and its post code "AB12CD" comes from the
        // booking's "AB1 2.CD" with space and dot removed, not from the admin's own.
        booking("redm-3001", "Redeem@Hill.test", created, "\"total_licences\":\"6\"");
        AccountInfo screen = redeem(register("redeem@hill.test", "RD1 1AA"), "redm-3001");
        Map<?, ?> licence = (Map<?, ?>) read("Licence/REDM-3001");
        assertEquals("redeem@hill.test", licence.get("Email"));
        assertEquals(created, licence.get("DateOfPurchase"));
        assertEquals(6L, licence.get("NumberPurchased"));
        assertEquals(0L, licence.get("NumberRedeemed"));
        assertEquals("AB12CD", licence.get("PostCode"));
        assertEquals("REDM-3001 6 0 6\n", cells(screen));
        click(screen, R.id.btnExit);
        opened(screen, StartActivity.class);
    }

    @Test
    public void anotherEmailsBookingIsNotRedeemed() throws Exception {
        // The booking's email differs from the registering admin's, so redeem polls for its full 5
        // s and no licence ever appears.
        booking("OTHR-4001", "someone@else.test", now(), "\"total_licences\":\"6\"");
        AccountInfo screen = redeem(register("other@hill.test", "OT1 1AA"), "OTHR-4001");
        assertNull(read("Licence/OTHR-4001"));
        assertEquals("", cells(screen));
    }

    @Test
    public void quantityComesFromTheFirstMetaFieldPresentInEachBooking() throws Exception {
        // Booking 4002 carries both quantity fields and yields 7, the first one; 4003 has only the
        // unlimited field and yields 9.
        booking("QNTY-4002", "qty@hill.test", now(), "\"total_licences_c\":\"7\",\"total_licences_unlimited\":\"99\"");
        booking("QNTY-4003", "qty@hill.test", now(), "\"total_licences_unlimited\":\"9\"");
        AccountInfo screen = redeem(register("qty@hill.test", "QT1 1AA"), "QNTY-4002");
        // The same screen is reused, so its table ends up listing both licences in redemption
        // order.
        redeem(screen, "QNTY-4003");
        assertEquals(7L, read("Licence/QNTY-4002/NumberPurchased"));
        assertEquals(9L, read("Licence/QNTY-4003/NumberPurchased"));
        assertEquals("QNTY-4002 7 0 7\nQNTY-4003 9 0 9\n", cells(screen));
    }
}
