/*
 * Shows the licences bought under the email passed in the launching intent, and lets the user
 * redeem a booking code. onCreate reads postcode, email and organisation from the intent extras
 * and loads API credentials from Organisation/Safeguarding, then calls GetAdmin. GetAdmin reads
 * the Admin and Licence trees, builds adminAccount and renders its licences with DisplayTable.
 * Redeeming asks for a code and fetches the booking over HTTP with OkHttp. When the booking email
 * matches, it writes a Licence under Licence/<code> and reloads through Redraw. The email field
 * ties the steps together, since the admin match, the licence filter and the booking check all
 * compare against it, ignoring case.
 */
package com.prilara.hughjarrams.sssq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo extends AppCompatActivity {

    ScrollView scrollViewPackages;
    TextView textViewPurchasedLabel, textViewActivateLabel, textViewYourAccount, textViewLicLabel,
    textViewRedeemedLabel, textViewRemainingLabel;
    Button btnRedeem, btnExit;
    /**
     * Credentials and base URL read from Organisation/Safeguarding. They stay empty strings until
     * that read returns, and QueryCheckfront uses them as the Basic auth user, the password and
     * the URL prefix.
     */
    String cfk, cfs, cfu;
    /**
     * bcLong holds the last code typed in the redeem dialog. email, taken from the intent extras,
     * is the value every lookup and booking check matches against, ignoring case.
     */
    String uidString, pwd, host, bcLong, server, email;

    Long createdDate;
    String fnm, snm, org, postCode, custName;
    Long acOpened;
    String region;
    String product;
    /**
     * Raw quantity fields from the booking meta, reset to empty before each booking is read; the
     * first non-empty one, in QueryCheckfront's order, becomes qty.
     */
    String qtyString, qtyAAString, qtyAString, qtyBString, qtyCString, qtyDString, qtyEString,
            qtyFString, qtyUString;
    /**
     * qty is the quantity of the latest redeemed booking; totalLicences adds qty up over every
     * redemption made while this activity lives.
     */
    long qty, totalLicences;

    /**
     * Built by the Admin read in GetAdmin; the Licence read then replaces its licenceList with a
     * copy of licenceList before display.
     */
    Account adminAccount;
    ArrayList<Licence> licenceList;
    Licence lic;

    /**
     * Every string field starts empty and every number at zero, so the equals("") checks and text
     * building have non-null values before any data loads.
     */
    public AccountInfo() {
        cfk = "";
        cfs = "";
        cfu = "";
        pwd = "";
        host = "";
        bcLong = "";
        server = "";
        createdDate = 0L;
        fnm = "";
        snm = "";
        email = "";
        org = "";
        postCode = "";
        custName = "";
        acOpened = 0L;
        region = "";
        product = "";
        qtyString = "";
        qtyAAString = "";
        qtyAString = "";
        qtyBString = "";
        qtyCString = "";
        qtyDString = "";
        qtyEString = "";
        qtyFString = "";
        qtyUString = "";
        qty = 0;
        totalLicences = 0;
        uidString = "";

        licenceList = new ArrayList<Licence>();
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_info);

        //set up Views
        textViewYourAccount = findViewById(R.id.yourAccountLabel);
        textViewActivateLabel = findViewById(R.id.activateLabel);
        btnRedeem = findViewById(R.id.btn_redeem_packages);
        btnExit = findViewById(R.id.btnExit);

        // Both buttons are live before any database read has returned, so a redeem can start while
        // cfk, cfs and cfu are still empty.
        btnRedeem.setOnClickListener(view -> RedeemButtonPressed());
        btnExit.setOnClickListener(view -> ExitButtonPressed());

        final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        Intent intent = getIntent();
        Bundle extras = getIntent().getExtras();

        // Each extra overwrites the empty default only when it is present and non-empty, so a
        // missing org or postCode leaves an empty string rather than null.
        if ((extras.getString("postCode") != null) && (!extras.getString("postCode").isEmpty())) {
            postCode = extras.getString("postCode");
        }

        if ((extras.getString("email") != null) && (!extras.getString("email").isEmpty())) {
            email = extras.getString("email");
        }

        if ((extras.getString("org") != null) && (!extras.getString("org").isEmpty())) {
            org = extras.getString("org");
        }

        //set up Views
        textViewLicLabel = findViewById(R.id.licence_label);
        textViewPurchasedLabel = findViewById(R.id.purchased_label);
        textViewRedeemedLabel = findViewById(R.id.num_redeemed_label);
        textViewRemainingLabel = findViewById(R.id.num_remaining_label);

        //get the Checkfront API credentials
        db.child("Organisation/Safeguarding")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Each credential is copied only when its child exists, and a missing
                        // child keeps the empty default. Firebase delivers this callback on the
                        // main thread, the same thread on which the redeem dialog reads these
                        // fields.
                        if ((dataSnapshot.child("CFK").getValue()) != null) {
                            cfk = (String) dataSnapshot.child("CFK").getValue();
                        }

                        if ((dataSnapshot.child("CFS").getValue()) != null) {
                            cfs = (String) dataSnapshot.child("CFS").getValue();
                        }

                        if ((dataSnapshot.child("CFU").getValue()) != null) {
                            cfu = (String) dataSnapshot.child("CFU").getValue();
                        }

                        if (!uidString.equals("")) {
                            if (!pwd.equals("")) {
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        // Called right after the credential read is registered, not after it completes, so the
        // admin and licence loading runs alongside it.
        GetAdmin();
    }

    /**
     * Registers two single-shot reads, one on Admin and one on Licence. Each callback runs once
     * with the current snapshot, and the Licence callback ends by drawing the table, so calling
     * this again, as Redraw does, refreshes the screen from the database.
     */
    private void GetAdmin() {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        DatabaseReference db2 = FirebaseDatabase.getInstance().getReference();
        //find the administrator's details for this organisation

        db.child("Admin")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String adminEmail, firstNameAdmin, surnameAdmin;
                        long accountOpenedAdmin;

                        // Admin is two levels deep: the outer key is the organisation and each
                        // inner child is one admin record. A record whose Email equals the
                        // activity email, ignoring case, becomes adminAccount with the outer key
                        // as its organisation. If several records match, the last one visited
                        // wins. The local org shadows the field, so the activity's org is left
                        // unchanged.
                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            for (DataSnapshot childSnapshotUID : childSnapshot.getChildren()) {
                                adminEmail = (String) childSnapshotUID.child("Email").getValue();
                                if (adminEmail.equalsIgnoreCase(email)) {
                                    firstNameAdmin = (String) childSnapshotUID.child("FirstName").getValue();
                                    surnameAdmin = (String) childSnapshotUID.child("Surname").getValue();
                                    accountOpenedAdmin = (Long) childSnapshotUID.child("AccountOpened").getValue();
                                    String org = childSnapshot.getKey();
                                    adminAccount = new Account(firstNameAdmin, surnameAdmin, adminEmail,
                                                    accountOpenedAdmin, org);
                                }

                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        db2.child("Licence")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String licCode, licEmail;
                        Long licDOP;
                        long licQuantity, licApplied;

                        // Both lists are emptied first because a refresh reuses them; without
                        // this, each redraw would append every licence again.
                        if (!licenceList.isEmpty()) {
                            licenceList.clear();
                        }

                        if (!adminAccount.licenceList.isEmpty()) {
                            adminAccount.licenceList.clear();
                        }

                        // Licence is flat and keyed by code, and each key becomes the licence
                        // code. Only entries whose Email matches the activity email, ignoring
                        // case, are kept.
                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            licCode = childSnapshot.getKey();
                            licEmail = (String) childSnapshot.child("Email").getValue();

                            // Organisation, postcode and region come from the activity fields
                            // rather than from the stored entry, and the product passed is the
                            // fixed text Safeguarding.
                            if (licEmail.equalsIgnoreCase(email)) {
                                licDOP = (Long) childSnapshot.child("DateOfPurchase").getValue();
                                licQuantity = (Long) childSnapshot.child("NumberPurchased").getValue();
                                licApplied = (Long) childSnapshot.child("NumberRedeemed").getValue();

                                //add to the lic-list belonging to this org. Then assign lic-list to adminAccnt
                                lic = new Licence(licEmail, org, licDOP, licQuantity, licApplied,
                                        "Safeguarding", postCode, region, licCode);
                                licenceList.add(lic);
                            }

                        }

                        // clone gives adminAccount its own shallow list, so clearing licenceList
                        // on the next refresh does not empty the displayed list; the Licence
                        // objects themselves are shared.
                        adminAccount.licenceList = (ArrayList<Licence>) licenceList.clone();
                        DisplayTable(adminAccount);

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    private void Redraw(){
        GetAdmin();
    }

    /**
     * Rebuilds the table from act.licenceList, one row per licence showing code, purchased,
     * redeemed and remaining counts. The heading text changes only when at least one licence
     * exists; otherwise it keeps the layout's text.
     */
    private void DisplayTable(Account act) {
        //for each of the org licences with this buyer's email, set up a row in the table
        if (act.licenceList.size()>0) {
            textViewActivateLabel.setText("The following are the licences that have been applied to your account:");
        }

        TableLayout table = findViewById(R.id.table_layout);
        //start from blank
        table.removeAllViews();

        for (int i = 0; i < act.licenceList.size(); i++) {
            TableRow row = new TableRow(this);
            TextView tv1 = new TextView(this);
            TextView tv2 = new TextView(this);
            TextView tv3 = new TextView(this);
            TextView tv4 = new TextView(this);
            String textCode = act.licenceList.get(i).Code;
            long textPurchVal = act.licenceList.get(i).NumberPurchased;
            long textUsedVal = act.licenceList.get(i).NumberRedeemed;
            // Remaining is purchased minus redeemed; for example, 10 purchased and 4 redeemed
            // shows 6.
            long textRemVal = act.licenceList.get(i).NumberPurchased - act.licenceList.get(i).NumberRedeemed;
            // Trailing spaces pad the first three cells to push the columns apart; the last cell
            // needs none.
            tv1.setText(textCode + "            ");
            tv2.setText((Long.toString(textPurchVal) + "                    "));
            tv2.setGravity(Gravity.CENTER);
            tv3.setText(Long.toString(textUsedVal) + "                    ");
            tv3.setGravity(Gravity.CENTER);
            tv4.setText(Long.toString(textRemVal));
            tv4.setGravity(Gravity.CENTER);
            row.addView(tv1);
            row.addView(tv2);
            row.addView(tv3);
            row.addView(tv4);
            table.addView(row);
        }
    }

    /**
     * Opens StartActivity; this activity is not finished here.
     */
    private void ExitButtonPressed(){
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a dialog with a single-line text field. OK stores the entry in bcLong and starts the
     * booking lookup with the activity email and the stored credentials; Cancel only closes the
     * dialog.
     */
    private void RedeemButtonPressed(){

        //ask user to input the code from their email for the package
        //first set up the dialogBox
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter code");
        builder.setMessage("Please enter the redemption code you received in your email");
        //set up the EditText input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                bcLong = input.getText().toString();
                QueryCheckfront(email, cfk, cfs, cfu);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Fetches the booking for bcLong from CFURL followed by the code, using an HTTP Basic header
     * built from CKFront and CFSecret. The response is parsed on the UI thread. Only a booking
     * whose customer_email equals uid, ignoring case, is saved as a new Licence entry, after which
     * the table is reloaded.
     */
    private void QueryCheckfront(String uid, String CKFront, String CFSecret, String CFURL){

        String credential = Credentials.basic(CKFront, CFSecret);
        OkHttpClient client = new OkHttpClient();
        // The URL uses the code exactly as typed; the upper-cased form set next is what names the
        // Licence entry and is stored as its code.
        String base_url = CFURL + bcLong;
        bcLong = bcLong.toUpperCase();
        Request req = new Request.Builder()
                .url(base_url)
                .header("Authorization", credential)
                .addHeader("content-type","application/json")
                .build();

        // enqueue runs the call off the main thread and delivers callbacks on an OkHttp worker
        // thread. That is why the body is read there, while all parsing and view work moves into
        // runOnUiThread.
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once, and the final str is captured for the
                // UI-thread lambda.
                final String str = response.body().string();
                AccountInfo.this.runOnUiThread(() -> {

                    JSONObject jObject = null;
                    try {
                        jObject= new JSONObject(str);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //the response was not valid JSON
                    if (jObject == null) {
                        return;
                    }

                    JSONObject booking = null;
                    JSONObject booking_meta = null;
                    JSONObject booking_meta_items = null;

                    // getJSONObject throws when a key is missing, so a response without booking,
                    // booking.meta or booking.items "1" ends in the outer catch with nothing
                    // saved.
                    try {
                        booking = jObject.getJSONObject("booking");
                        booking_meta = jObject.getJSONObject("booking").getJSONObject("meta");
                        booking_meta_items = jObject.getJSONObject("booking").getJSONObject("items").getJSONObject("1");

                        if (booking != null) {
                            host = jObject.getString("host_id");

                            try {
                                String e_mail = booking.getString("customer_email");
                                //only save the details if this is coming from the registered email
                                if (e_mail.equalsIgnoreCase(uid)){
                                    createdDate = booking.getLong("created_date");
                                    custName = booking.getString("customer_name");
                                    org = booking_meta.getString("company_user_id");
                                    postCode = booking.getString("customer_postal_zip");
                                    // Spaces and dots are stripped from the postcode, so "AB1
                                    // 2.CD" becomes "AB12CD".
                                    postCode = postCode.replaceAll(" ","");
                                    postCode = postCode.replace(".","");
                                    region = booking.getString("customer_region");
                                    product = booking_meta_items.getString("name");

                                    //find out the quantity from this booking alone
                                    qtyString = qtyAAString = qtyAString = qtyBString = qtyCString = "";
                                    qtyDString = qtyEString = qtyFString = qtyUString = "";
                                    // isNull is true for both absent and JSON-null keys, so those
                                    // fields stay empty and drop out of the selection below.
                                    if (!booking_meta.isNull(("total_licences"))){
                                        qtyString = booking_meta.getString("total_licences");
                                    }
                                    if (!booking_meta.isNull(("licences"))){
                                        qtyAAString = booking_meta.getString("licences");
                                    }
                                    if (!booking_meta.isNull(("total_licences_a"))){
                                        qtyAString = booking_meta.getString("total_licences_a");
                                    }
                                    if (!booking_meta.isNull(("total_licences_b"))){
                                        qtyBString = booking_meta.getString("total_licences_b");
                                    }
                                    if (!booking_meta.isNull(("total_licences_c"))){
                                        qtyCString = booking_meta.getString("total_licences_c");
                                    }
                                    if (!booking_meta.isNull(("total_licences_d"))){
                                        qtyDString = booking_meta.getString("total_licences_d");
                                    }
                                    if (!booking_meta.isNull(("total_licences_e"))){
                                        qtyEString = booking_meta.getString("total_licences_e");
                                    }
                                    if (!booking_meta.isNull(("total_licences_f"))){
                                        qtyFString = booking_meta.getString("total_licences_f");
                                    }
                                    if (!booking_meta.isNull(("total_licences_unlimited"))){
                                        qtyUString = booking_meta.getString("total_licences_unlimited");
                                    }

                                    //set up qty variable
                                    if (!qtyString.equals("")) {
                                        // The first non-empty field sets qty, checked in this
                                        // order: total_licences, licences, total_licences_a
                                        // through _f, then total_licences_unlimited. For example,
                                        // licences "5" with total_licences_b "3" gives qty 5.
                                        qty = Long.parseLong(qtyString);
                                    } else if (!qtyAAString.equals("")){
                                        qty = Long.parseLong(qtyAAString);
                                    } else if (!qtyAString.equals("")){
                                        qty = Long.parseLong(qtyAString);
                                    } else if (!qtyBString.equals("")){
                                        qty = Long.parseLong(qtyBString);
                                    } else if (!qtyCString.equals("")){
                                        qty = Long.parseLong(qtyCString);
                                    } else if (!qtyDString.equals("")){
                                        qty = Long.parseLong(qtyDString);
                                    } else if (!qtyEString.equals("")){
                                        qty = Long.parseLong(qtyEString);
                                    } else if (!qtyFString.equals("")){
                                        qty = Long.parseLong(qtyFString);
                                    } else if (!qtyUString.equals("")){
                                        qty = Long.parseLong(qtyUString);
                                    }

                                    // Redeeming bookings of 5 and then 3 in the same activity
                                    // leaves totalLicences at 8.
                                    totalLicences = totalLicences + qty;

                                    //create a new licence object and store in the Licence database...
                                    DatabaseReference db02 = FirebaseDatabase.getInstance().getReference();
                                    String path = "Licence/" + bcLong;
                                    Licence licAccount = new Licence(email, org, createdDate, qty,
                                            0, "Safeguarding", postCode, region, bcLong);
                                    // setValue replaces whatever is stored under that code, so
                                    // redeeming the same code again overwrites the record instead
                                    // of adding a second one.
                                    db02.child(path).setValue(licAccount);

                                    // Redraw re-runs GetAdmin, so the table is rebuilt from the
                                    // database, which now holds the entry just written.
                                    Redraw();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

        });

    }

}
