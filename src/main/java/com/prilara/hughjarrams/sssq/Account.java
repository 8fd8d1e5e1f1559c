/*
 * Holds one account's name, email, opening time and organisation, plus a licence list that
 * AccountInfo fills from the database; fields start as empty strings, zero and an empty list.
 */
package com.prilara.hughjarrams.sssq;

import java.util.ArrayList;

public class Account {

    public String FirstName = "";
    public String Surname = "";
    public String Email = "";
    public long AccountOpened = 0;
    ArrayList<Licence> licenceList = new ArrayList<Licence>();
    public String Organisation = "";

    public Account() {

    }

    public Account(String firstname, String surname, String email, long dateOfPurchase, String org) {
        this.FirstName = firstname;
        this.Surname = surname;
        this.Email = email;
        this.AccountOpened = dateOfPurchase;
        this.Organisation = org;
    }

}
