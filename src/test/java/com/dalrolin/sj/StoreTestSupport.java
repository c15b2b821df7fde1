package com.dalrolin.sj;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import static org.robolectric.Shadows.shadowOf;

/** Login as LoginActivity saves it, and what the store-operation tests do as a person would. */
public abstract class StoreTestSupport extends ServerTest {
    @Before
    public void loggedIn() {
        logIn();
    }

    static void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    /** A tap on the list's row i (the list's header is position 0). */
    static void tapRow(ListView lv, int i) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lv.performItemClick(rows(lv).get(i), i + 1, i);
        waitForReplies();
    }

    /** Picks a day in the date dialog the last tap opened. */
    static void pickDate(LocalDate d) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(), d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    /** n copies of a seeded row under new ids, dated yesterday at 09:00 in the given field. */
    static void copies(String table, String id, String dateField, int n) {
        for (int i = 0; i < n; i++) {
            JsonObject copy = row(table, id).deepCopy();
            copy.addProperty("id", String.valueOf(server.newId()));
            copy.addProperty(dateField, LocalDate.now().minusDays(1) + " 09:00");
            server.db.getAsJsonArray(table).add(copy);
        }
    }
}
