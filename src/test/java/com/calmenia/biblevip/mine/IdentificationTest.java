/*
 * Drives the church identification form through the app's own screens against the test server and
 * checks what the server stored. Each field opens its own edit screen, dialog or popup. The helper
 * edit fills a text field by tapping it, writing on IdentifyEditActivity and handing that screen's
 * result back to the form with result. Every child screen that finishes, the referee list
 * included, must have its result passed back this way before the form shows the value. The other
 * two tests seed a stored application on the server and check how the Me tab and the form show it.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.identification.IdentificationActivity;
import com.calmenia.biblevip.mine.identification.IdentifyEditActivity;
import com.calmenia.biblevip.mine.identification.SuggestActivity;
import com.calmenia.biblevip.utils.PersonalPre;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Church identification: applied for with every field, a referee asked to vouch. */
public class IdentificationTest extends MineTestBase {

    @Test
    public void applyForChurchIdentification() throws Exception {
        // The submitted application is looked up later under this same account id on the server.
        signIn("100001");
        // Opened from the reader's own page (its identification bar).
        IdentificationActivity form = start(new Intent(app, IdentificationActivity.class));
        edit(form, R.id.real_name, "Lin Chen");
        tap(form.findViewById(R.id.communicate_way));
        // The contact field opens a phone-verification dialog, not an edit screen.
        Dialog phone = dialog();
        ((TextView) phone.findViewById(R.id.phone_input)).setText("13800000001");
        tap(phone.findViewById(R.id.get_code));
        // The code button disables itself once the request has gone out, so the server holds a
        // code for this number by the next line.
        waitUntil(() -> !phone.findViewById(R.id.get_code).isEnabled());
        ((TextView) phone.findViewById(R.id.code_input)).setText(server.accounts.lastCode("008613800000001"));
        tap(phone.findViewById(R.id.confirm_button));
        // The number reaches the form only after the confirm round trip, so this waits instead of
        // asserting at once.
        waitUntil(() -> "13800000001".equals(text(form, R.id.phone_num)));
        tap(form.findViewById(R.id.wash_time));
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(2010, 3, 4);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        edit(form, R.id.faith_history, "Came to faith in college.");
        edit(form, R.id.church_name, "Grace Church");
        tap(form.findViewById(R.id.serve_part));
        // The serving role is chosen from a popup window, not a dialog, so its row is searched for
        // in the latest popup's content view.
        tapRow(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), R.id.pop_function_list, "Teacher");
        tap(form.findViewById(R.id.church_local));
        Dialog local = dialog();
        ((TextView) local.findViewById(R.id.local_input)).setText("Hangzhou");
        tap(local.findViewById(R.id.confirm_button));
        edit(form, R.id.pastor_name, "Pastor Wang");
        edit(form, R.id.pastor_phone, "13800000009");
        edit(form, R.id.church_back, "A church of two hundred.");
        tap(form.findViewById(R.id.suggest_person));
        SuggestActivity referees = followTo(SuggestActivity.class);
        // The referee list is filled from the server, so the row may not be there yet when the
        // screen opens.
        waitUntil(() -> rowShown(referees, R.id.reference_persons, "Evening Reader"));
        tapRow(referees, R.id.reference_persons, "Evening Reader");
        tap(referees.findViewById(R.id.confirm_choose));
        // Hands the chosen referee back to the form, as is done for each edit screen.
        result(form, referees);

        tap(form.findViewById(R.id.support_apply));
        // The list is taken before the wait and then polled, so the wait sees the submission
        // arrive in it.
        List<JsonObject> applied = server.accounts.byId("100001").list("identify");
        waitUntil(() -> applied.size() == 1);
        JsonObject application = applied.get(0);
        assertEquals("Lin Chen", application.get("userName").getAsString());
        assertEquals("Teacher", application.get("serveName").getAsString());
        assertEquals("Hangzhou", application.get("address").getAsString());
        // The referee shown as "Evening Reader" is account 100002 on the server.
        assertEquals("100002", application.getAsJsonArray("references").get(0).getAsJsonObject().get("userId").getAsString());
        // Naming a referee leaves exactly one authentication notice in that referee's account.
        assertEquals(1, server.accounts.byId("100002").list("authenticationNotice").size());
    }

    /** The Me tab shows the status of the reader's stored application, here one that review has passed. */
    @Test
    public void meTabShowsTheApplicationsStatus() throws Exception {
        // Status 3 is the stored value that the Me tab shows as already identified.
        signIn("100001").list("identify").add(StubServer.obj("cerId", 5000, "status", 3));
        MainActivity main = openMine();
        waitUntil(() -> str(R.string.already_identify).equals(text(main, R.id.identify_text)));
    }

    /** A stored pastor name longer than the edit screen's 40-character cap opens there cut to the cap. */
    @Test
    public void longStoredPastorNameOpensForEditing() throws Exception {
        // 42 characters, two over the edit screen's 40-character cap.
        String name = "Pastor Alexander Benjamin Christopher Wang";
        signIn("100001").list("identify").add(StubServer.obj("cerId", 5000, "status", 2, "msg", "",
                "shepherdName", name, "references", new ArrayList<>()));
        // The local status is made to match the seeded one before the form opens.
        PersonalPre.saveIdentifyStatus(2);
        IdentificationActivity form = start(new Intent(app, IdentificationActivity.class));
        // The form itself shows the full name; only the edit screen cuts it.
        waitUntil(() -> name.equals(text(form, R.id.pastor_name_text)));
        tap(form.findViewById(R.id.pastor_name));
        IdentifyEditActivity edit = followTo(IdentifyEditActivity.class);
        assertEquals(str(R.string.pastor_name), text(edit, R.id.top_title));
        // substring(0, 40) drops the last two characters, leaving "Pastor Alexander Benjamin
        // Christopher Wa".
        assertEquals(name.substring(0, 40), text(edit, R.id.user_edit));
    }

    /** Fills one field on its own edit screen. */
    private void edit(IdentificationActivity form, int field, String value) throws Exception {
        tap(form.findViewById(field));
        IdentifyEditActivity edit = followTo(IdentifyEditActivity.class);
        TextView input = edit.findViewById(R.id.user_edit);
        // Some fields show a second input instead, so the hidden one is skipped and the text goes
        // where the screen shows it.
        if (input.getVisibility() != android.view.View.VISIBLE) input = edit.findViewById(R.id.other_edit);
        input.setText(value);
        // Completing finishes the edit screen, and the next line hands its result back to the
        // form.
        tap(edit.findViewById(R.id.complete_info));
        result(form, edit);
    }
}
