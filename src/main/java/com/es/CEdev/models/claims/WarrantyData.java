package com.es.CEdev.models.claims;

import com.es.CEdev.models.warranty.registration.address.InstallAddress;

import java.io.Serializable;

/**
 * installAddress must itself be Serializable, or serializing this object throws
 * NotSerializableException.
 */
public class WarrantyData implements Serializable{

    public String modelNumber;

    public InstallAddress installAddress;

    public String serialNumber;

    public String installDate;

    public String firstName;

    public String lastName;
}
