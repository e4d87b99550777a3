/*
 * Serializable holder of model and serial numbers, install date, install address and a name;
 * serializing it succeeds only if Address is Serializable too.
 */
package com.selveno.domain.models.claims;

import com.selveno.domain.models.search.warrantyEntitlement.success.Address;

import java.io.Serializable;

public class WarrantyData implements Serializable{

    public String modelNumber;

    public Address installAddress;

    public String serialNumber;

    public String installDate;

    public String firstName;

    public String lastName;
}
