/*
 * Login screen. Login signs in through Firebase Auth with the typed email and password, and on
 * success opens AccountInfo with the email and the current postCode, org and region values. Forgot
 * Password asks Firebase to send a reset email to the typed address. Admin opens CreateAccount and
 * Cancel opens StartActivity. QueryCheckfront sends an authenticated GET for /booking/<bcLong>
 * with OkHttp and, back on the UI thread, copies the booking's created_date into createdDate when
 * its customer_email matches the given email.
 */
package com.prilara.hughjarrams.sssq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class OpeningScreen extends AppCompatActivity {

    EditText editTextEmail;
    EditText editTextPassword;
    Button btnLogin, btnForgotPassword, btnAdmin, btnCancel;
    FirebaseAuth auth;
    Quiz quiz, selectedQuiz;
    ArrayList<Question> questions = new ArrayList<>();
    boolean testing = false;
    /**
     * Of these fields, LoginButtonPressed reads postCode, org and region, and QueryCheckfront
     * reads bcLong and writes createdDate.
     */
    String bookingCode = "";
    String bcLong = "";
    String quizCode = "";
    String action = "";
    String org = "";
    String postCode = "";
    String region = "";
    HashMap<String, String> codeDict = new HashMap<String, String>();
    long currentQuestion = 0;
    long hintPenaltyCount = 0;
    long wrongPenaltyCount = 0;
    long passPenaltyCount = 0;
    AppUser fuser = new AppUser();
    Date date = new Date();
    long createdDate = 0;

    private static final String TAG = "Forgot Password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening_screen);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        btnLogin = findViewById(R.id.btn_login);
        btnForgotPassword = findViewById(R.id.btn_forgot_password);
        btnAdmin = findViewById(R.id.btn_admin);
        btnCancel = findViewById(R.id.btnCancel);

        btnLogin.setOnClickListener((view) -> {
            LoginButtonPressed();
        });
        btnForgotPassword.setOnClickListener((view) -> {
            ForgotPasswordButtonPressed();
        });
        btnAdmin.setOnClickListener((view) -> {
            AdminButtonPressed();
        });
        btnCancel.setOnClickListener((view) -> {
            CancelButtonPressed();
        });

        FirebaseDatabase.getInstance().getReference();

        btnAdmin.setVisibility(View.VISIBLE);
        btnForgotPassword.setVisibility(View.VISIBLE);

        getIntent();
        getIntent().getExtras();
    }

    /**
     * Opens StartActivity without finishing this screen.
     */
    private void CancelButtonPressed() {
        Intent i = new Intent(OpeningScreen.this, StartActivity.class);
        startActivity(i);
    }

    /**
     * Passes an empty Bundle, so CreateAccount receives no extras from here.
     */
    private void AdminButtonPressed() {
        Intent i = new Intent(OpeningScreen.this, CreateAccount.class);
        Bundle b = new Bundle();
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Uses the email box trimmed and lowercased; an empty box shows instructions instead of
     * calling Firebase.
     */
    private void ForgotPasswordButtonPressed() {

        auth = FirebaseAuth.getInstance();
        String loginName = editTextEmail.getText().toString().toLowerCase().trim();
        if (!loginName.isEmpty()) {
            auth.sendPasswordResetEmail(loginName)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only success produces a dialog; if sending fails, the callback shows
                            // nothing.
                            if (task.isSuccessful()) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(OpeningScreen.this);
                                alert.setCancelable(false);
                                alert.setTitle("Forgot password");
                                alert.setMessage("A password reset link has been sent to you by email.");
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alrt = alert.create();
                                alrt.show();
                            }
                        }
                    });
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(OpeningScreen.this);
            alert.setCancelable(false);
            alert.setTitle("Forgot password");
            alert.setMessage("Please enter your email address. You will be sent a link to reset your password.");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alrt = alert.create();
            alrt.show();
        }
    }

    private void LoginButtonPressed() {
        auth = FirebaseAuth.getInstance();

        final String uidString = editTextEmail.getText().toString().toLowerCase().trim();
        final String password = editTextPassword.getText().toString().trim();

        if (uidString.equals("") || password.equals("")) {
            return;
        } else {
            auth.signInWithEmailAndPassword(uidString, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            if (!task.isSuccessful()) {
                                Toast.makeText(OpeningScreen.this, "Authentication failed", Toast.LENGTH_LONG).show();
                            } else {
                                // AccountInfo gets the typed email plus whatever postCode, org and
                                // region hold in this activity at that moment.
                                Intent i = new Intent(OpeningScreen.this, AccountInfo.class);
                                Bundle b = new Bundle();
                                b.putString("email", uidString);
                                b.putString("postCode", postCode);
                                b.putString("org", org);
                                b.putString("region", region);
                                i.putExtras(b);
                                startActivity(i);
                            }
                        }
                    });
        }
    }

    /**
     * Asynchronous: returns at once and sets createdDate later. The booking id comes from the
     * bcLong field, not a parameter; uidString is the email the booking must belong to.
     */
    private void QueryCheckfront(String uidString, String tech, String username, String password, String urlString) {
        String url = urlString;
        OkHttpClient client = new OkHttpClient();
        // Credentials.basic Base64-encodes "username:password" after a "Basic " prefix for HTTP
        // Basic authentication.
        String authString = Credentials.basic(username, password);
        Request request = new Request.Builder()
                .url(url + "/booking/" + bcLong)
                .header("Authorization", authString)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue runs the request on an OkHttp worker thread; a network failure is ignored and
        // createdDate keeps its previous value.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Reads the body here on the worker thread, because string() does blocking I/O and
                // a body can be consumed only once; only the text is handed to the UI thread.
                final String res = response.body().string();

                // Parsing and the createdDate write run on the main thread, so they happen in the
                // same thread as the activity's UI callbacks.
                runOnUiThread(() -> {
                    JSONObject jb = null;
                    try {
                        jb = new JSONObject(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Needs booking, booking.meta, booking.items and the item keyed "1" to be
                        // present; if any is missing, the JSONException is caught and nothing is
                        // stored.
                        JSONObject ji = jb.getJSONObject("booking");
                        jb.getJSONObject("booking").getJSONObject("meta");
                        JSONObject jitems = jb.getJSONObject("booking").getJSONObject("items");
                        JSONObject c = jitems.getJSONObject("1");

                        if (ji != null) {
                            try {
                                if (ji.getString("customer_email").equalsIgnoreCase(uidString)) {
                                    createdDate = ji.getLong("created_date");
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
