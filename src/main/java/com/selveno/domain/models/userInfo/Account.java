package com.selveno.domain.models.userInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A customer account of the signed-in user: id, account number, ship-to numbers and the logins
 * that use it.
 */
public class Account {

    public Long id;

    public String number;

    @SerializedName("account_number")
    public String accountNumber;

    @SerializedName("ship_to")
    public String shipTo = "";

    @SerializedName("ship_to_numbers")
    public List<String> shipToNumbers = new ArrayList<>();

    public List<Object> logins = new ArrayList<>();

    @SerializedName("company_name")
    public String companyName;
}
