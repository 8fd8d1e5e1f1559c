/*
 * Plain value holder for a user's name, email, organisation, postcode and role; the empty
 * constructor leaves all six fields as empty strings, and the other sets each from its arguments.
 */
package com.prilara.hughjarrams.sssq;

public class AppUser {

    public String FirstName = "";
    public String Surname = "";
    public String Email = "";
    public String Organisation = "";
    public String PostCode = "";
    public String Role = "";

    public AppUser() {

    }

    public AppUser(String fname, String suname, String email, String org, String postcode, String role) {
        this.FirstName = fname;
        this.Surname = suname;
        this.Email = email;
        this.Organisation = org;
        this.PostCode = postcode;
        this.Role = role;
    }

}
