/*
 * Registers a new administrator for an organisation. Submit checks the password length, then that
 * the two passwords match, then that all five text fields are filled. It then reads the Admin node
 * once and stops if a key already equals the normalised post code. Otherwise it creates a Firebase
 * Auth user. Only after that succeeds does it push an Account under Admin/<postcode> and an
 * AppUser under Users/Users, then open AccountInfo with the details in a Bundle. The auth field
 * set in onCreate is shared with CreateAdminUser, and Cancel goes back to OpeningScreen.
 */
package com.prilara.hughjarrams.sssq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;

public class CreateAccount extends AppCompatActivity {

    /**
     * SubmitButtonPressed and NewUser read these fields when they run, so edits made while the
     * Admin lookup is still pending end up in what gets saved.
     */
    EditText editTextFirstName, editTextSurname, editTextEmail, editTextOrganisation, editTextPostCode, editTextPassword, editTextConfirmPassword;
    Button btnSubmit, btnCancel;
    /**
     * Set once in onCreate and used by CreateAdminUser, so the sign-up path depends on onCreate
     * having run first.
     */
    private FirebaseAuth auth;
    private static final String TAG = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        editTextFirstName = findViewById(R.id.editTextFirstName);
        editTextSurname = findViewById(R.id.editTextSurname);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextOrganisation = findViewById(R.id.editTextOrganisation);
        editTextPostCode = findViewById(R.id.editTextPostCode);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        btnSubmit = findViewById(R.id.btn_submit);
        btnCancel = findViewById(R.id.btnCancel);

        btnSubmit.setOnClickListener((view) -> {
            SubmitButtonPressed();
        });

        btnCancel.setOnClickListener((view) -> {
            CancelButtonPressed();
        });

        auth = FirebaseAuth.getInstance();

        // If no view has focus yet, getCurrentFocus returns null and this step does nothing;
        // unlike hideKeyboard, it does not create a view to get a window token.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts OpeningScreen without finishing this activity, so this screen stays on the back
     * stack.
     */
    private void CancelButtonPressed() {
        Intent i = new Intent(CreateAccount.this, OpeningScreen.class);
        startActivity(i);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: password length, password match,
     * empty fields, then the duplicate post code lookup. So a completely empty form reports the
     * 6-character rule rather than the missing fields.
     */
    private void SubmitButtonPressed() {
        // length() counts the raw text including spaces, so a 5-character entry is rejected while
        // "12345 " (six characters with a trailing space) passes.
        if (editTextPassword.length() < 6) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setTitle("Error");
            alert.setMessage("Passwords must contain a minimum of 6 characters");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alrt = alert.create();
            alrt.show();
        } else if (!editTextPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setTitle("Error");
            alert.setMessage("Passwords must match");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alrt = alert.create();
            alrt.show();
        } else  {
            // Only a completely empty field counts as missing; a field holding just spaces passes
            // this test.
            if (editTextEmail.getText().toString().equals("")) {
                IncompleteRegistration();
            } else if (editTextFirstName.getText().toString().equals("")) {
                IncompleteRegistration();
            } else if (editTextSurname.getText().toString().equals("")) {
                IncompleteRegistration();
            } else if (editTextOrganisation.getText().toString().equals("")) {
                IncompleteRegistration();
            } else if (editTextPostCode.getText().toString().equals("")) {
                IncompleteRegistration();
            } else {
                DatabaseReference db = FirebaseDatabase.getInstance().getReference();
                // Removes spaces and full stops so differently typed post codes compare equal;
                // "AB1 2CD" and "AB1 2.CD" both become "AB12CD", the same form CreateAdminUser
                // uses as the Admin key.
                String finalPc = editTextPostCode.getText().toString().replace(" ", "").replace(".", "");
                ArrayList<String> pcList = new ArrayList<>();
                // Reads the whole Admin node once. CreateAdminUser writes its keys as normalised
                // post codes, and the callback runs later on the main thread, so the rest of
                // registration continues inside it.
                db.child("Admin").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                            String pc = postSnapshot.getKey();
                            pcList.add(pc);
                        }
                        // A match means an admin entry already exists for that post code, so
                        // registration stops here. The comparison is exact, so letter case in the
                        // post code is not folded.
                        if (pcList.contains(finalPc)) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccount.this);
                            alert.setCancelable(false);
                            alert.setTitle("Error");
                            alert.setMessage("An account for this school already exists in the system");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears every field except the post code, leaving the code
                                    // that caused the clash on screen.
                                    editTextFirstName.setText("");
                                    editTextSurname.setText("");
                                    editTextEmail.setText("");
                                    editTextOrganisation.setText("");
                                    editTextPassword.setText("");
                                    editTextConfirmPassword.setText("");
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alrt = alert.create();
                            alrt.show();
                        } else {
                            NewUser(editTextFirstName.getText().toString(), editTextSurname.getText().toString(), editTextEmail.getText().toString(), editTextOrganisation.getText().toString(), editTextPassword.getText().toString(), editTextConfirmPassword.getText().toString());
                        }
                    }
                    // If the read is cancelled, nothing is shown and no account is created.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            }
        }
    }

    /**
     * One shared message for any empty required field; it does not say which field was empty.
     */
    private void IncompleteRegistration() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle("Error");
        alert.setMessage("Please complete all of the registration fields");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alrt = alert.create();
        alrt.show();
    }

    /**
     * Rebuilds the normalised post code with the same replace steps as SubmitButtonPressed and
     * passes it, with the current field texts, on to CreateAdminUser.
     */
    private void NewUser(String firstName, String surname, String email, String organisation, String password, String confirmPassword) {
        String postCode = editTextPostCode.getText().toString().replace(" ", "").replace(".", "");
        CreateAdminUser(editTextFirstName.getText().toString(), editTextSurname.getText().toString(), editTextEmail.getText().toString(), editTextOrganisation.getText().toString(), postCode, editTextPassword.getText().toString(), editTextConfirmPassword.getText().toString());
    }

    /**
     * Creates the Auth user first and writes to the database only in the success branch, so a
     * failed sign-up leaves no Admin or Users entry.
     */
    private void CreateAdminUser(String fnm, String snm, String eml, String org, String pc, String pw, String cpw) {
        DatabaseReference acAdd = FirebaseDatabase.getInstance().getReference().child("Admin/" + pc);
        DatabaseReference userAdd = FirebaseDatabase.getInstance().getReference().child("Users/Users");

        new AppUser(fnm, snm, eml, org, pc, "Admin");

        // Binding the listener to this activity removes it if the activity stops before the task
        // completes.
        auth.createUserWithEmailAndPassword(eml, pw).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());

                if (!task.isSuccessful()) {
                    Log.d(TAG, "Account creation failed." + task.getException());

                    AlertDialog.Builder alert = new AlertDialog.Builder(CreateAccount.this);
                    alert.setCancelable(false);
                    alert.setTitle("Error");
                    // Chooses the message by searching the exception's toString text for the
                    // duplicate-email wording; any other failure shows that raw exception text.
                    if (task.getException().toString().contains("The email address is already in use by another account.")) {
                        alert.setMessage("An account already exists with this email address. Please either login with this email address or register a new one.");
                    } else {
                        alert.setMessage(task.getException().toString());
                    }
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alrt = alert.create();
                    alrt.show();
                } else {
                    Toast.makeText(getApplicationContext(), "You are successfully Registered", Toast.LENGTH_SHORT).show();
                    // Creation time in whole seconds since the epoch, e.g. 1700000000123 ms
                    // becomes 1700000000. The same value is stored in the Account and passed to
                    // AccountInfo.
                    long acOpened = new Date().getTime()/1000;
                    Account a = new Account(fnm, snm, eml, acOpened, org);
                    // push() adds a child under a generated unique key, so each registration
                    // appends to Admin/<postcode> and Users/Users rather than replacing an earlier
                    // entry.
                    acAdd.push().setValue(a);
                    AppUser u = new AppUser(fnm, snm, eml, org, pc, "Admin");
                    userAdd.push().setValue(u);
                    Intent i = new Intent(CreateAccount.this, AccountInfo.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fnm", fnm);
                    bundle.putString("snm", snm);
                    bundle.putString("email", eml);
                    bundle.putString("org", org);
                    bundle.putString("postCode", pc);
                    bundle.putLong("acOpened", acOpened);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            }
        });
    }
}
