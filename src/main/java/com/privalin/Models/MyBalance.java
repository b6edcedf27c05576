/*
 * Carries the opening and closing credit and debit balances as four strings, all set by the
 * constructor and each exposed through a getter and setter; nothing here parses or computes them,
 * so any number format is whatever the caller passed in.
 */
package com.privalin.Models;

public class MyBalance {
    private String opening_credit_balance, opening_debit_balance, closing_debit_balance,closing_credit_balance;

    /**
     * Parameters come in the order opening credit, opening debit, closing debit, closing credit,
     * so the closing pair is given debit first, unlike the opening pair, and callers must pass
     * them in that order.
     */
    public MyBalance(String opening_credit_balance, String opening_debit_balance, String closing_debit_balance, String closing_credit_balance) {
        this.opening_credit_balance = opening_credit_balance;
        this.opening_debit_balance = opening_debit_balance;
        this.closing_debit_balance = closing_debit_balance;
        this.closing_credit_balance = closing_credit_balance;
    }

    public String getOpening_credit_balance() {
        return opening_credit_balance;
    }

    public void setOpening_credit_balance(String opening_credit_balance) {
        this.opening_credit_balance = opening_credit_balance;
    }

    public String getOpening_debit_balance() {
        return opening_debit_balance;
    }

    public void setOpening_debit_balance(String opening_debit_balance) {
        this.opening_debit_balance = opening_debit_balance;
    }

    public String getClosing_debit_balance() {
        return closing_debit_balance;
    }

    public void setClosing_debit_balance(String closing_debit_balance) {
        this.closing_debit_balance = closing_debit_balance;
    }

    public String getClosing_credit_balance() {
        return closing_credit_balance;
    }

    public void setClosing_credit_balance(String closing_credit_balance) {
        this.closing_credit_balance = closing_credit_balance;
    }
}
