/*
 * Plain data holder for one licence record. Every field is public with an empty-string or zero
 * default, the empty constructor keeps those defaults, and the second constructor sets all nine
 * fields in declaration order.
 */
package com.prilara.hughjarrams.sssq;

@SuppressWarnings("FieldCanBeLocal")
public class Licence {

    public String Email = "";
    public String Organisation = "";
    public long DateOfPurchase = 0;
    public long NumberPurchased = 0;
    public long NumberRedeemed = 0;
    public String QuizType = "";
    public String PostCode = "";
    public String Region = "";
    public String Code = "";

    public Licence() {
    }

    public Licence(String email, String org, long dop, long np, long nr, String qt, String pc,
                   String r, String c) {
        this.Email = email;
        this.Organisation = org;
        this.DateOfPurchase = dop;
        this.NumberPurchased = np;
        this.NumberRedeemed = nr;
        this.QuizType = qt;
        this.PostCode = pc;
        this.Region = r;
        this.Code = c;
    }
}
